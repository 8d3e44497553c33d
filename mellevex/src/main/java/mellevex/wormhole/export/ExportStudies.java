/*
 * Parses the options, then either starts a session, choosing a FileProvider, SimpleProvider or
 * DBProvider and recording its settings in an ExportInfo, or resumes one by loading its info file
 * and taking replica, batch size, wait and threads from it. The replica is looked up by id, the
 * provider initialised and its position saved, and export sends batches until none remain, logging
 * each study's result. A finished session deletes its info file, a stopped one keeps it for -r,
 * and -l only lists sessions.
 */
package mellevex.wormhole.export;

import com.calretro.iface.wormhole.ImportStudiesResponse;
import com.calretro.iface.wormhole.ImportStudiesResponse.ImportResult;

import mellevex.imsession.IMEnvBase;
import mellevex.util.GetOpt;
import mellevex.util.Helper;
import mellevex.wormhole.replica.ReplicaDevice;
import mellevex.wormhole.replica.ReplicaDeviceList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * Exports studies to a replica in batches: from the database, from a list file or the UIDs given
 * on the command line. A stopped export is resumed with -r from its info file in $TMP.
 */
public class ExportStudies {

	/**
	 * Defaults for -b, -w (seconds) and -t when a new session does not give them.
	 */
	static final int DEFAULT_BATCH_SIZE = 100;
	static final int DEFAULT_WAIT = 5;
	static final int DEFAULT_THREADS = 4;

	static final String USAGE = "Usage: ExportStudies -d REPLICA [-b BATCH] [-w WAIT_SECONDS] [-t THREADS]"
			+ " [-q FILTER] [-n] | -f LISTFILE | UID...\n"
			+ "       ExportStudies -r SESSION\n"
			+ "       ExportStudies -l";

	public static void main(String[] args) {
		System.exit(run(args));
	}

	/**
	 * Runs the program; returns its exit code: 0 done, 1 stopped or failed, 2 bad usage
	 */
	static int run(String[] args) {
		String replicaId = null, filter = null, listFile = null, session = null;
		boolean defaultFilters = true, list = false;
		int batchSize = DEFAULT_BATCH_SIZE, wait = DEFAULT_WAIT, threads = DEFAULT_THREADS;
		GetOpt opts = new GetOpt(args, "d:b:w:t:q:nf:r:l");
		String opt;
		try {
			while (null != (opt = opts.getNextOption())) {
				if ("d".equals(opt)) replicaId = opts.getArgument();
				else if ("b".equals(opt)) batchSize = Integer.parseInt(opts.getArgument());
				else if ("w".equals(opt)) wait = Integer.parseInt(opts.getArgument());
				else if ("t".equals(opt)) threads = Integer.parseInt(opts.getArgument());
				else if ("q".equals(opt)) filter = opts.getArgument();
				else if ("n".equals(opt)) defaultFilters = false;
				else if ("f".equals(opt)) listFile = opts.getArgument();
				else if ("r".equals(opt)) session = opts.getArgument();
				else if ("l".equals(opt)) list = true;
			}
		} catch (NumberFormatException e) {
			// A non-numeric -b, -w or -t clears opts, which the usage check below reports as bad
			// usage; it also keeps uids from being read.
			opts = null;
		}
		// Whatever follows the last option is taken as the list of UIDs.
		String[] uids = opts == null ? null : Arrays.copyOfRange(args, opts.getOptind(), args.length);
		// Usage needs a positive batch size and thread count, a wait of zero or more, a replica
		// unless listing or resuming, and no UIDs beside a list file.
		if (opts == null || opts.getError() != 0 || batchSize <= 0 || wait < 0 || threads <= 0
				|| (!list && session == null && replicaId == null)
				|| (listFile != null && uids.length > 0)) {
			System.err.println(USAGE);
			return 2;
		}
		// -l takes precedence over every other option once the usage check has passed.
		if (list) return list();

		File tmp = new File(IMEnvBase.getEnv("TMP"));
		tmp.mkdirs();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		ExportInfo info;
		ListProvider<?> provider;
		try {
			if (session != null) {
				// On resume the saved replica, batch size, wait and threads replace whatever -d,
				// -b, -w and -t gave.
				info = new ExportInfo(session, infoFile(tmp, session));
				info.load();
				provider = info.toListProvider();
				replicaId = info.get(InfoField.REPLICA);
				batchSize = provider.batchSize;
				wait = Integer.parseInt(info.get(InfoField.WAIT_TIME));
				threads = Integer.parseInt(info.get(InfoField.NUM_THREADS));
				info.set(InfoField.LAST_RESUMED, now);
			} else {
				// The session id is the current time in milliseconds; it also names the info file.
				session = Long.toString(System.currentTimeMillis());
				info = new ExportInfo(session, infoFile(tmp, session));
				// A list file comes first, then command-line UIDs; with neither the database is
				// queried with the filter.
				if (listFile != null) provider = new FileProvider(listFile);
				else if (uids.length > 0) provider = new SimpleProvider(Arrays.asList(uids));
				else provider = new DBProvider(filter, defaultFilters);
				info.set(InfoField.STARTED, now);
				info.set(InfoField.REPLICA, replicaId);
				info.set(InfoField.BATCH_SIZE, Integer.toString(batchSize));
				info.set(InfoField.WAIT_TIME, Integer.toString(wait));
				info.set(InfoField.NUM_THREADS, Integer.toString(threads));
			}
		} catch (Exception e) {
			Helper.ERRORLOG("ExportStudies", "Cannot resume export session " + session + ": " + e);
			return 1;
		}

		ReplicaDevice replica = null;
		try {
			// The loop does not stop at a match, so if an id repeats the last device with it is
			// used.
			for (ReplicaDevice device : ReplicaDeviceList.get().getReplicaDevices()) {
				if (device.getId().equals(replicaId)) replica = device;
			}
		} catch (Exception e) {
			Helper.ERRORLOG("ExportStudies", "Reading the replica devices failed: " + e);
			return 1;
		}
		if (replica == null) {
			Helper.ERRORLOG("ExportStudies", "Unknown replica device: " + replicaId);
			return 1;
		}

		System.out.println("Export session " + session);
		// logged before init, which puts a fresh export at an empty cursor
		provider.logInfoMessage("Export to " + replicaId + ": " + provider.toLogString(true));
		try {
			provider.init(info, batchSize);
			provider.toInfo(info);
			info.set(InfoField.PID, Long.toString(ProcessHandle.current().pid()));
			// The info file is written only for providers that can resume; otherwise a stopped
			// export cannot be taken up with -r.
			if (provider.saveSupported()) info.save();
		} catch (Exception e) {
			Helper.ERRORLOG("ExportStudies", "Starting the export failed: " + e);
			return 1;
		}

		// On a stop the info file is left in place, which is what -r and -l read.
		if (!export(provider, replica, threads, wait)) {
			provider.logErrorMessage("Export session " + session + " stopped"
					+ (provider.saveSupported() ? "; resume it with -r " + session : ""));
			return 1;
		}
		info.delete();
		provider.logInfoMessage("Export session " + session + " finished");
		return 0;
	}

	/**
	 * Sends the batches of the provider until there are none left
	 * @return false if the export stopped on a failure
	 */
	static boolean export(ListProvider<?> provider, ReplicaDevice replica, int threads, int wait) {
		String id = replica.getId();
		try {
			Batch<?> batch;
			// Zero so the first batch goes at once; every later batch, retries included, waits
			// wait seconds, e.g. -w 5 gives 5000 ms.
			long pause = 0;
			while (null != (batch = provider.getCurrentBatch(replica, threads))) {
				// waits between batches and before retrying a batch the replica was too busy for
				Thread.sleep(pause);
				pause = wait * 1000L;
				ImportStudiesResponse resp = batch.call();
				// a null response means no study of the batch could be prepared: nothing was sent
				if (resp != null && !"OK".equals(resp.getResult())) {
					if ("HIGH".equalsIgnoreCase(resp.getLoadStatus())) {
						provider.logErrorMessage("Replica " + id + " is busy; retrying in " + wait + " s");
						// Skips batchCompleted, so this batch's results are not logged and the
						// loop comes round again after the pause.
						continue;
					}
					provider.logErrorMessage("ImportStudies at " + id + " failed: " + resp.getErrorMessage());
					// Any other failed result ends the whole export without calling batchCompleted
					// for this batch.
					return false;
				}
				for (String uid : batch.getExporter().getSkippedStudies()) {
					provider.logErrorMessage("Study " + uid + ": export to " + id + " failed at local (origin) server");
				}
				if (resp != null) {
					for (ImportResult result : resp.getImportResult()) {
						if (result.isImportStatus()) {
							provider.logInfoMessage("Study " + result.getUid() + ": exported to " + id);
						} else {
							provider.logErrorMessage("Study " + result.getUid() + ": export to " + id
									+ " failed at remote (replica) server");
						}
					}
				}
				// Called only after the batch's skipped and remote results have been logged.
				provider.batchCompleted();
			}
			return true;
		} catch (Exception e) {
			// Covers anything thrown while fetching, sending or sleeping, including an interrupted
			// sleep.
			provider.logErrorMessage("Export to " + id + " failed: " + e);
			return false;
		}
	}

	static File infoFile(File tmp, String session) {
		// Session 42, for example, gives whexport.42.info; list relies on this prefix and suffix.
		return new File(tmp, "whexport." + session + ".info");
	}

	/**
	 * Prints every export session found in $TMP, and whether it is running
	 */
	static int list() {
		File[] files = new File(IMEnvBase.getEnv("TMP")).listFiles();
		// listFiles returns null when TMP is missing or not a folder, which then lists nothing.
		if (files == null) files = new File[0];
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName();
			if (!name.startsWith("whexport.") || !name.endsWith(".info")) continue;
			// 9 and 5 are the lengths of "whexport." and ".info": whexport.42.info gives session
			// 42.
			String session = name.substring(9, name.length() - 5);
			ExportInfo info = new ExportInfo(session, file);
			try {
				info.load();
			} catch (Exception e) {
				System.out.println("Session " + session + ": unreadable: " + e);
				continue;
			}
			System.out.println("Session " + session + ", running: "
					+ (Boolean.TRUE.equals(info.isRunning()) ? "yes" : "no"));
			info.print(System.out, "  ");
			System.out.println();
		}
		return 0;
	}
}
