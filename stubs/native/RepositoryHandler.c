/*
 * Stand-in for the native repository library (RepositoryHandler.so): implements the 13 natives of mellevex.util.RepositoryHandler over plain folders.
 *
 * A repository is a folder; key mountPoints of <repository>/repository.cfg (Java-properties style)
 * lists mount folders below it (default: the repository itself is the one mount). A resource is a
 * relative path; its location is <abs repository>/<mount>/<resource>. A directory holding a
 * ".dirty" file is DIRTY (1), anything else OK (0). No aged storage: every resource is unaged.
 */
#define _XOPEN_SOURCE 700
#include <jni.h>
#include <ctype.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <ftw.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <unistd.h>

#define MAX_MOUNTS 64
#define ST_OK 0
#define ST_DIRTY 1
#define FN(name) Java_mellevex_util_RepositoryHandler_##name

/* root: absolute repository path; cfg: the mountPoints value, split in place into mnt[0..n-1];
 * a NULL mount name is the default mount (the repository itself). */
typedef struct { char root[PATH_MAX], cfg[4096], *mnt[MAX_MOUNTS]; int n; } Repo;

/* Copies a jstring into a malloc'd C string (UTF chars released at once); NULL for null. */
static char *dup_jstr(JNIEnv *env, jstring s) {
  const char *u; char *c;
  if (s == NULL || (u = (*env)->GetStringUTFChars(env, s, NULL)) == NULL) return NULL;
  c = strdup(u);
  (*env)->ReleaseStringUTFChars(env, s, u);
  return c;
}

/* A resource without leading and trailing '/'; NULL when null or empty. */
static char *get_res(JNIEnv *env, jstring s) {
  char *c = dup_jstr(env, s), *b; size_t len;
  if (c == NULL) return NULL;
  for (b = c; *b == '/'; b++) {}
  len = strlen(b);
  while (len > 0 && b[len - 1] == '/') b[--len] = '\0';
  memmove(c, b, len + 1);
  if (len == 0) { free(c); c = NULL; }
  return c;
}

static char *trim(char *s) {
  char *e;
  while (*s && isspace((unsigned char)*s)) s++;
  for (e = s + strlen(s); e > s && isspace((unsigned char)e[-1]);) *--e = '\0';
  return s;
}

/* Resolves the repository path and reads its mounts; 0 on failure (null repository etc.). */
static int load_repo(JNIEnv *env, jstring jrepo, Repo *r) {
  char *s = dup_jstr(env, jrepo), cwd[PATH_MAX], path[PATH_MAX + 16], line[4096], *k, *v, *save;
  int ok = 0, have = 0; size_t kl; FILE *f;
  r->n = 0;
  if (s == NULL || *s == '\0') goto out;
  if (s[0] == '/') ok = snprintf(r->root, sizeof r->root, "%s", s) < (int)sizeof r->root;
  else if (realpath(s, r->root) != NULL) ok = 1;
  else ok = getcwd(cwd, sizeof cwd) != NULL
            && snprintf(r->root, sizeof r->root, "%s/%s", cwd, s) < (int)sizeof r->root;
  if (!ok) goto out;
  if (snprintf(path, sizeof path, "%s/repository.cfg", r->root) < (int)sizeof path
      && (f = fopen(path, "r")) != NULL) {
    while (fgets(line, sizeof line, f) != NULL) {
      k = trim(line);
      if (*k == '\0' || *k == '#' || *k == '!') continue;
      kl = strcspn(k, "=: \t\f"); /* the key ends at '=', ':' or whitespace */
      v = k + kl + strspn(k + kl, " \t\f");
      if (*v == '=' || *v == ':') v++;
      v = trim(v);
      k[kl] = '\0';
      if (strcmp(k, "mountPoints") == 0) { /* the last occurrence wins, as in Properties */
        snprintf(r->cfg, sizeof r->cfg, "%s", v);
        have = 1;
      }
    }
    fclose(f);
  }
  if (have)
    for (k = strtok_r(r->cfg, ",", &save); k && r->n < MAX_MOUNTS; k = strtok_r(NULL, ",", &save))
      if (*(k = trim(k)) != '\0') r->mnt[r->n++] = k;
  if (r->n == 0) r->mnt[r->n++] = NULL; /* the default single mount */
out:
  free(s);
  return ok;
}

static int mount_path(const Repo *r, int i, char *out) {
  if (r->mnt[i] == NULL) return snprintf(out, PATH_MAX, "%s", r->root) < PATH_MAX;
  return snprintf(out, PATH_MAX, "%s/%s", r->root, r->mnt[i]) < PATH_MAX;
}

static int res_path(const Repo *r, int i, const char *res, char *out) {
  char m[PATH_MAX];
  return mount_path(r, i, m) && snprintf(out, PATH_MAX, "%s/%s", m, res) < PATH_MAX;
}

/* Index of the first mount (cfg order) holding the resource, its location in out; -1 if none. */
static int find(const Repo *r, const char *res, char *out) {
  struct stat st; int i;
  for (i = 0; i < r->n; i++)
    if (res_path(r, i, res, out) && stat(out, &st) == 0) return i;
  return -1;
}

/* Loads the repository and finds the resource in one step. */
static int locate(JNIEnv *env, jstring jrepo, jstring jres, char *out) {
  Repo r; char *res = get_res(env, jres);
  int i = res != NULL && load_repo(env, jrepo, &r) ? find(&r, res, out) : -1;
  free(res);
  return i;
}

static int status_of(const char *p) {
  struct stat st; char d[PATH_MAX + 8];
  if (stat(p, &st) != 0) return -1;
  return S_ISDIR(st.st_mode) && snprintf(d, sizeof d, "%s/.dirty", p) < (int)sizeof d
         && access(d, F_OK) == 0 ? ST_DIRTY : ST_OK;
}

/* mkdir -p with mode 0755; 0 when the whole path is a directory afterwards. */
static int mkdir_p(const char *p) {
  char b[PATH_MAX], *s, c; struct stat st;
  if (snprintf(b, sizeof b, "%s", p) >= (int)sizeof b) return -1;
  for (s = b + 1;; s++) {
    if (*s != '/' && *s != '\0') continue;
    c = *s;
    *s = '\0';
    if (mkdir(b, 0755) != 0 && (errno != EEXIST || stat(b, &st) != 0 || !S_ISDIR(st.st_mode)))
      return -1;
    if (c == '\0') return 0;
    *s = c;
  }
}

static int rm_entry(const char *p, const struct stat *sb, int flag, struct FTW *ftw) {
  (void)sb; (void)flag; (void)ftw;
  return remove(p);
}

/* The mount with most free space (ties: first in cfg order); -1 when none qualifies. */
static int choose_mount(const Repo *r, jboolean skipStorageCheck) {
  char m[PATH_MAX]; struct stat st; struct statvfs v;
  unsigned long long best_free = 0, fr; int i, best = -1;
  for (i = 0; i < r->n; i++) {
    if (!mount_path(r, i, m)) continue;
    if (!skipStorageCheck && (stat(m, &st) != 0 || !S_ISDIR(st.st_mode) || access(m, W_OK) != 0))
      continue;
    fr = statvfs(m, &v) == 0 ? (unsigned long long)v.f_bavail * v.f_frsize : 0;
    if (best < 0 || fr > best_free) { best = i; best_free = fr; }
  }
  return best;
}

static jobject make_result(JNIEnv *env, const char *loc, int status) {
  jclass c = (*env)->FindClass(env, "mellevex/repohandler/ResourceLocationResult");
  jmethodID ctor; jstring s = NULL; jobject o = NULL;
  if (c == NULL) return NULL;
  if ((ctor = (*env)->GetMethodID(env, c, "<init>", "(Ljava/lang/String;I)V")) != NULL
      && (s = (*env)->NewStringUTF(env, loc)) != NULL)
    o = (*env)->NewObject(env, c, ctor, s, (jint)status);
  if (s != NULL) (*env)->DeleteLocalRef(env, s);
  (*env)->DeleteLocalRef(env, c);
  return o;
}

/* Shared by createDirectory (is_dir) and createLocation (parent folders only). */
static jobject create(JNIEnv *env, jstring jrepo, jstring jres, jboolean skip, int is_dir) {
  Repo r; char p[PATH_MAX], d[PATH_MAX], *sl, *res = get_res(env, jres);
  jobject out = NULL; int i;
  if (res != NULL && load_repo(env, jrepo, &r)) {
    if (find(&r, res, p) >= 0) {
      out = make_result(env, p, status_of(p));
    } else if ((i = choose_mount(&r, skip)) >= 0 && res_path(&r, i, res, p)) {
      strcpy(d, p);
      sl = strrchr(d, '/'); /* p is absolute: there is a '/' */
      if (!is_dir) sl[sl == d ? 1 : 0] = '\0'; /* a file: only its parent folders are made */
      if (mkdir_p(d) == 0) out = make_result(env, p, is_dir ? status_of(p) : ST_OK);
    }
  }
  free(res);
  return out;
}

static int cmp_str(const void *a, const void *b) {
  return strcmp(*(char *const *)a, *(char *const *)b);
}

/* Names of the regular files (want_dir 0) or directories (want_dir 1) directly below every
 * mount, sorted, each once; dot names and the default mount's repository.cfg are skipped. */
static jobjectArray list(JNIEnv *env, jstring jrepo, int want_dir) {
  Repo r; char m[PATH_MAX], p[PATH_MAX], **names = NULL, **tmp;
  size_t n = 0, cap = 0, j, u = 0; struct dirent *e; struct stat st; DIR *d; int i;
  jclass sc; jobjectArray arr = NULL; jstring s;
  if (!load_repo(env, jrepo, &r)) return NULL;
  for (i = 0; i < r.n; i++) {
    if (!mount_path(&r, i, m) || (d = opendir(m)) == NULL) continue;
    while ((e = readdir(d)) != NULL) {
      if (e->d_name[0] == '.' || (r.mnt[i] == NULL && strcmp(e->d_name, "repository.cfg") == 0)
          || snprintf(p, sizeof p, "%s/%s", m, e->d_name) >= (int)sizeof p || stat(p, &st) != 0
          || (want_dir ? !S_ISDIR(st.st_mode) : !S_ISREG(st.st_mode))) continue;
      if (n == cap) {
        if ((tmp = realloc(names, (cap ? cap * 2 : 64) * sizeof *names)) == NULL) break;
        names = tmp;
        cap = cap ? cap * 2 : 64;
      }
      if ((names[n] = strdup(e->d_name)) != NULL) n++;
    }
    closedir(d);
  }
  if (n > 0) qsort(names, n, sizeof *names, cmp_str);
  for (j = 0; j < n; j++) /* a name found on several mounts is listed once */
    if (u > 0 && strcmp(names[u - 1], names[j]) == 0) free(names[j]);
    else names[u++] = names[j];
  if ((sc = (*env)->FindClass(env, "java/lang/String")) != NULL
      && (arr = (*env)->NewObjectArray(env, (jsize)u, sc, NULL)) != NULL) {
    for (j = 0; j < u; j++) {
      if ((s = (*env)->NewStringUTF(env, names[j])) == NULL) {
        (*env)->DeleteLocalRef(env, arr);
        arr = NULL;
        break;
      }
      (*env)->SetObjectArrayElement(env, arr, (jsize)j, s);
      (*env)->DeleteLocalRef(env, s);
    }
  }
  if (sc != NULL) (*env)->DeleteLocalRef(env, sc);
  for (j = 0; j < u; j++) free(names[j]);
  free(names);
  return arr;
}

/* The lock file .<basename>.lock next to the resource (on the mount holding it, else on the
 * first mount); with make_parent its parent folders are created. */
static int lock_path(JNIEnv *env, jstring jrepo, jstring jres, char *out, int make_parent) {
  Repo r; char p[PATH_MAX], *sl, *res = get_res(env, jres); int ok = 0;
  if (res != NULL && load_repo(env, jrepo, &r) && (find(&r, res, p) >= 0 || res_path(&r, 0, res, p))) {
    sl = strrchr(p, '/');
    *sl = '\0';
    ok = snprintf(out, PATH_MAX, "%s/.%s.lock", p, sl + 1) < PATH_MAX
         && (!make_parent || mkdir_p(p[0] ? p : "/") == 0);
  }
  free(res);
  return ok;
}

JNIEXPORT jobject JNICALL FN(createDirectoryNative)(JNIEnv *env, jobject self, jstring repo,
                                                    jstring dir, jboolean skipStorageCheck) {
  (void)self; return create(env, repo, dir, skipStorageCheck, 1);
}

JNIEXPORT jobject JNICALL FN(createLocationNative)(JNIEnv *env, jobject self, jstring repo,
                                                   jstring fileName, jboolean skipStorageCheck) {
  (void)self; return create(env, repo, fileName, skipStorageCheck, 0);
}

JNIEXPORT jobject JNICALL FN(getLocationNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  char p[PATH_MAX];
  (void)self;
  return locate(env, repo, resource, p) >= 0 ? make_result(env, p, status_of(p)) : NULL;
}

/* 0 when the repository and every mount are directories, -1 otherwise. */
JNIEXPORT jint JNICALL FN(getRepositoryStatusNative)(JNIEnv *env, jobject self, jstring repo) {
  Repo r; char m[PATH_MAX]; struct stat st; int i;
  (void)self;
  if (!load_repo(env, repo, &r) || stat(r.root, &st) != 0 || !S_ISDIR(st.st_mode)) return -1;
  for (i = 0; i < r.n; i++)
    if (!mount_path(&r, i, m) || stat(m, &st) != 0 || !S_ISDIR(st.st_mode)) return -1;
  return 0;
}

JNIEXPORT jint JNICALL FN(checkResourceStatusNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  char p[PATH_MAX];
  (void)self;
  return locate(env, repo, resource, p) >= 0 ? status_of(p) : -1;
}

/* Removes the resource recursively from every mount: 0 when something was removed, -1 when
 * nothing was found or a removal failed. */
JNIEXPORT jint JNICALL FN(removeResourceNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  Repo r; char p[PATH_MAX], *res = get_res(env, resource); struct stat st;
  int i, removed = 0, failed = 0;
  (void)self;
  if (res != NULL && load_repo(env, repo, &r))
    for (i = 0; i < r.n; i++)
      if (res_path(&r, i, res, p) && lstat(p, &st) == 0) {
        if (nftw(p, rm_entry, 16, FTW_DEPTH | FTW_PHYS) == 0) removed = 1;
        else failed = 1;
      }
  free(res);
  return removed && !failed ? 0 : -1;
}

/* No aged storage here: every resource is unaged, so the unaged flag does not change the list. */
JNIEXPORT jobjectArray JNICALL FN(listFilesNative)(JNIEnv *env, jobject self, jstring repo, jboolean unaged) {
  (void)self; (void)unaged; return list(env, repo, 0);
}

JNIEXPORT jobjectArray JNICALL FN(listDirsNative)(JNIEnv *env, jobject self, jstring repo, jboolean unaged) {
  (void)self; (void)unaged; return list(env, repo, 1);
}

/* {upper 32 bits, lower 32 bits} of the modification time in ms since the epoch. */
JNIEXPORT jintArray JNICALL FN(getTimePropertiesNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  char p[PATH_MAX]; struct stat st; jintArray a = NULL; jint v[2]; int64_t ms;
  (void)self;
  if (locate(env, repo, resource, p) >= 0 && stat(p, &st) == 0) {
    ms = (int64_t)st.st_mtim.tv_sec * 1000 + st.st_mtim.tv_nsec / 1000000;
    v[0] = (jint)(ms >> 32);
    v[1] = (jint)(uint32_t)((uint64_t)ms & 0xffffffffu);
    if ((a = (*env)->NewIntArray(env, 2)) != NULL) (*env)->SetIntArrayRegion(env, a, 0, 2, v);
  }
  return a;
}

/* Sets modification and access time; a no-op when not found or the array is not of length 2. */
JNIEXPORT void JNICALL FN(setTimePropertiesNative)(JNIEnv *env, jobject self, jstring repo,
                                                   jstring resource, jintArray time) {
  char p[PATH_MAX]; jint v[2]; int64_t ms; struct timespec ts[2];
  (void)self;
  if (time == NULL || (*env)->GetArrayLength(env, time) != 2 || locate(env, repo, resource, p) < 0)
    return;
  (*env)->GetIntArrayRegion(env, time, 0, 2, v);
  ms = (int64_t)(((uint64_t)(uint32_t)v[0] << 32) | (uint32_t)v[1]);
  ts[0].tv_sec = (time_t)(ms / 1000);
  ts[0].tv_nsec = (long)(ms % 1000) * 1000000L;
  if (ts[0].tv_nsec < 0) { ts[0].tv_nsec += 1000000000L; ts[0].tv_sec--; }
  ts[1] = ts[0];
  utimensat(AT_FDCWD, p, ts, 0);
}

/* Nothing is ever aged here: the resource stays where it is and its location is returned. */
JNIEXPORT jstring JNICALL FN(unAgeNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  char p[PATH_MAX];
  (void)self;
  return locate(env, repo, resource, p) >= 0 ? (*env)->NewStringUTF(env, p) : NULL;
}

/* true when the lock file was created, false when it exists already or cannot be made. */
JNIEXPORT jboolean JNICALL FN(lockResourceNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  char lp[PATH_MAX]; int fd;
  (void)self;
  return lock_path(env, repo, resource, lp, 1)
         && (fd = open(lp, O_WRONLY | O_CREAT | O_EXCL, 0644)) >= 0 && close(fd) == 0 ? JNI_TRUE : JNI_FALSE;
}

/* true when the lock file was removed, false when it was not there. */
JNIEXPORT jboolean JNICALL FN(unlockResourceNative)(JNIEnv *env, jobject self, jstring repo, jstring resource) {
  char lp[PATH_MAX];
  (void)self;
  return lock_path(env, repo, resource, lp, 0) && unlink(lp) == 0 ? JNI_TRUE : JNI_FALSE;
}
