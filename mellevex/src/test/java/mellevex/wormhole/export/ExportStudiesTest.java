/*
 * Stores seven imstudy rows with repository directories, leaving 1.6 without one, and registers
 * ReplicaServer instances as replicas. ExportStudies then runs in-process and as child processes.
 * Tests cover the three sources of uids: a database query, a list file and uids on the command
 * line. Another test stops a session and resumes it from its whexport.<session>.info file. The
 * rest exercise DBProvider and FileProvider paging and the info file round trip directly. data()
 * runs once, so all tests share these rows.
 */
package mellevex.wormhole.export;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.TestSupport;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;
import stubs.replica.ReplicaServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExportStudiesTest {

	static final File TMP = new File(IMEnvBase.getEnv("TMP"));

	@BeforeAll
	static void data() throws Exception {
		TestSupport.resetDb();
		// Columns are uid, folder, date, time, modality and Dcstudy_D; 1.4 has Dcstudy_D set and
		// 1.5 sits in folder F1.
		String[][] rows = { { "1.1", "", "20240101", "100000", "CT", "" }, { "1.2", "", "20240102", "100000", "MR", "" },
				{ "1.3", "", "20240102", "100000", "CT", "" }, { "1.7", "", "20240102", "090000", "CT", "" },
				{ "1.4", "", "20240103", "080000", "MR", "yes" }, { "1.5", "F1", "20240104", "080000", "CT", "" },
				{ "1.6", "", "20240105", "120000", "CT", "" } };
		for (String[] r : rows) {
			TestSupport.sql("insert into imstudy (STYIUID, FOLDER, THEDATE, THETIME, MODALITY, Dcstudy_D) values (?,?,?,?,?,?)",
					(Object[]) r);
			// 1.6 is missing from the repository
			File dir = new File(TestSupport.dir("REPOSITORY_DICOM_DATA"), r[0]);
			// deleteDir also clears a 1.6 directory left by an earlier run, so it has a row but no
			// files.
			if (r[0].equals("1.6")) Helper.deleteDir(dir);
			else dir.mkdirs();
		}
		TMP.mkdirs();
	}

	static ReplicaServer replica(String id, int capacity) throws Exception {
		ReplicaServer server = ReplicaServer.start(TestSupport.freePort(), capacity);
		TestSupport.sql("insert into replica (ID, URL) values (?, ?)", id, server.getUrl());
		return server;
	}

	static void assertHolds(ReplicaServer server, String held, String notHeld) {
		for (String uid : held.split(" ")) assertTrue(server.holds(uid), uid);
		for (String uid : notHeld.split(" ")) assertFalse(server.holds(uid), uid);
	}

	static File list(String text) throws Exception {
		// The name comes from the text length, so lists of different lengths get their own files.
		File file = new File(TMP, "list" + text.length() + ".txt");
		Files.writeString(file.toPath(), text);
		return file;
	}

	static String java(String... args) throws Exception {
		Process p = TestSupport.java(Map.of(), ExportStudies.class.getName(), args);
		// Reads the child's output until it closes, then waits for its exit.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}

	@Test
	void database() throws Exception {
		ReplicaServer a = replica("DB1", 100), b = replica("DB2", 100);
		assertEquals(0, ExportStudies.run(new String[] { "-d", "DB1", "-b", "2", "-w", "0" }));
		// Without -n, 1.4 (Dcstudy_D yes) and 1.5 (folder F1) are not sent, and 1.6 has no
		// directory.
		assertHolds(a, "1.1 1.2 1.3 1.7", "1.4 1.5 1.6");
		assertEquals(0, ExportStudies.run(new String[] { "-d", "DB2", "-b", "1", "-w", "0", "-n", "-q", "MODALITY='MR'" }));
		// With -n and the MR filter, 1.4 is sent as well.
		assertHolds(b, "1.2 1.4", "1.1 1.3");
		// A finished run leaves no whexport.* file behind.
		assertEquals(0, TMP.list((d, n) -> n.startsWith("whexport.")).length);
	}

	@Test
	void listFile() throws Exception {
		ReplicaServer a = replica("LF", 100);
		// Comment lines and blank lines are skipped and spaces around "1.3" are trimmed; "#1.2" is
		// a comment.
		File file = list("# first\n1.1\n\n  1.3 \n#1.2\n1.6\n1.7\n");
		assertEquals(0, ExportStudies.run(new String[] { "-d", "LF", "-b", "2", "-w", "0", "-f", file.getPath() }));
		assertHolds(a, "1.1 1.3 1.7", "1.2");
	}

	@Test
	void uids() throws Exception {
		ReplicaServer a = replica("UID", 100);
		assertEquals(0, ExportStudies.run(new String[] { "-d", "UID", "1.2", "1.7" }));
		assertHolds(a, "1.2 1.7", "1.1");
		// An unknown device makes run return 1.
		assertEquals(1, ExportStudies.run(new String[] { "-d", "NOPE", "1.2" }));
	}

	@Test
	void stopAndResume() throws Exception {
		// the replica takes the first batch only and then answers HIGH: the export waits
		replica("SR", 2);
		File file = list("1.1\n1.2\n1.3\n1.7\n");
		Process p = TestSupport.java(Map.of(), ExportStudies.class.getName(),
				"-d", "SR", "-b", "2", "-w", "1", "-f", file.getPath());
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while (!(line = out.readLine()).startsWith("Export session "));
		// 15 is the length of "Export session ", so the rest of the line is the session id.
		String session = line.substring(15);
		File info = new File(TMP, "whexport." + session + ".info");
		// Waits up to 30 s (300 × 100 ms) for the info file to record a UID= position before
		// checking the session.
		for (int i = 0; i < 300 && !(info.exists() && Files.readString(info.toPath()).contains("UID=")); i++) Thread.sleep(100);
		assertTrue(java("-l").contains("Session " + session + ", running: yes"));
		// Killing the process forcibly leaves its info file in place for -r.
		p.destroyForcibly().waitFor();
		assertTrue(java("-l").contains("Session " + session + ", running: no"));

		ReplicaServer b = ReplicaServer.start(TestSupport.freePort(), 100);
		// SR now points to a replica with room; resuming sends only 1.3 and 1.7, the batch after
		// the saved position.
		TestSupport.sql("update replica set URL=? where ID='SR'", b.getUrl());
		assertEquals(0, ExportStudies.run(new String[] { "-r", session }));
		assertHolds(b, "1.3 1.7", "1.1 1.2");
		assertFalse(info.exists());
	}

	@Test
	void dbPaging() throws Exception {
		// same date and time: the uid breaks the tie
		DBProvider p = new DBProvider("THEDATE='20240102'", false);
		p.init(new ExportInfo("t", new File(TMP, "t.info")), 1);
		List<String> all = new ArrayList<String>();
		for (DBCursor c = new DBCursor(); c != null; ) {
			List<String> page = new ArrayList<String>();
			c = p.fillNextBatch(page, c);
			all.addAll(page);
		}
		// 1.3 and 1.2 share date and time, and the higher uid comes first; 1.7 at 090000 follows
		// them. Batch size 1 gives one uid per page until the cursor is null.
		assertEquals(List.of("1.3", "1.2", "1.7"), all);
	}

	@Test
	void fileResume() throws Exception {
		FileProvider p = new FileProvider(list("# c\n1.1\n\n1.3\n1.6\n").getPath());
		p.init(new ExportInfo("t", new File(TMP, "t.info")), 2);
		List<String> page = new ArrayList<String>();
		FileCursor c = p.fillNextBatch(page, new FileCursor());
		assertEquals(List.of("1.1", "1.3"), page);
		// 13 bytes cover "# c\n1.1\n\n1.3\n" (4 + 4 + 1 + 4), the four lines read so far.
		assertEquals(13, c.offset);
		assertEquals(4, c.lineNumber);
		page.clear();
		c = p.fillNextBatch(page, c);
		assertEquals(List.of("1.6"), page);
		assertEquals(5, c.lineNumber);
		// Once the file is exhausted the next call returns a null cursor.
		assertNull(p.fillNextBatch(new ArrayList<String>(), c));
	}

	@Test
	void infoRoundTrip() throws Exception {
		File file = new File(TMP, "t.info");
		ExportInfo info = new ExportInfo("t", file);
		info.set(InfoField.BATCH_SIZE, "2");
		new DBProvider("MODALITY='MR'", false).toInfo(info);
		new DBCursor("20240102", "100000", "1.3").toInfo(info);
		info.save();
		ExportInfo loaded = new ExportInfo("t", file);
		loaded.load();
		ListProvider<?> p = loaded.toListProvider();
		assertEquals("Source: Database; Apply default filters: false; Custom filter: MODALITY='MR'; "
				+ "at position date 20240102, time 100000, uid 1.3", p.toLogString(true));
		assertEquals(2, p.batchSize);

		info = new ExportInfo("t", file);
		info.set(InfoField.BATCH_SIZE, "5");
		new FileProvider("x.txt").toInfo(info);
		new FileCursor(13, 4, "1.3").toInfo(info);
		info.save();
		// Reloading the same object replaces its database fields with the file source just saved.
		loaded.load();
		assertEquals("Source: File; File: x.txt; at position offset 13, line 4, uid 1.3",
				loaded.toListProvider().toLogString(true));
		file.delete();
	}
}
