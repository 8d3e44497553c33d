/*
 * Queues the six WormholeCommand kinds into the whqueue table and runs QueueProcessor.pass against
 * two ReplicaServer instances, QUEUE1 and QUEUE2. Rows are written only while self.rec marks this
 * server as origin, and queueForAll writes one row per replica. pass returns two counts: rows
 * delivered and deleted first, rows refused and kept second. Other tests check that queueing
 * closes every statement it opens, that each command's JSON parameters round-trip, and that
 * Command is found again from its SQL name. origin() runs before each test so every test starts
 * with an empty queue and origin set.
 */
package mellevex.wormhole.queue;

import static org.junit.jupiter.api.Assertions.*;

import com.calretro.iface.wormhole.DeleteOper;
import com.calretro.iface.wormhole.ImportStudiesRequest;
import com.calretro.iface.wormhole.Record;

import mellevex.TestSupport;
import mellevex.imsession.IMEnv;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.replica.ReplicaServer;

class QueueProcessorTest
{
    static ReplicaServer q1, q2;

    /**
     * The order matters when processed as queued: the S1 calls need S1 held, DeleteStudy removes
     * S2 and CleanupStudy removes S1 last, so both replicas end holding nothing.
     */
    static final List<WormholeCommand> SIX = List.of(new StudyMovingCommand("S1"),
        new StoreDicomObjectCommand("S1", "O1", "m1", true), new RepohandlerCallbackCommand("data", "m1", false, "S1"),
        new CleanupObjectCommand("S1", "O1"), new DeleteStudyCommand("S2", "f", DeleteOper.NUKE, "20260101", "1200"),
        new CleanupStudyCommand("S1"));

    @BeforeAll
    static void start() throws Exception
    {
        TestSupport.resetDb();
        q1 = ReplicaServer.start(TestSupport.freePort(), 10);
        q2 = ReplicaServer.start(TestSupport.freePort(), 10);
        TestSupport.sql("insert into replica (ID, URL) values ('QUEUE1', ?), ('QUEUE2', ?)", q1.getUrl(), q2.getUrl());
    }

    @AfterAll
    static void stop()
    {
        q1.stop();
        q2.stop();
    }

    @BeforeEach
    void origin() throws Exception
    {
        TestSupport.sql("delete from whqueue");
        // The second argument marks this server as origin; notOriginQueuesNothing sets it false.
        TestSupport.selfRec("HUB1", true, "OBSOLETE");
    }

    static int rows() throws Exception
    {
        try (ResultSet rs = IMEnv.getDB().createStatement().executeQuery("select count(*) from whqueue")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void queuedCommandsRunOnEveryReplica() throws Exception
    {
        // Both replicas are given S1 and S2 directly, each with an empty but non-null record,
        // since a null record is not stored.
        for (ReplicaServer replica : List.of(q1, q2)) {
            ImportStudiesRequest request = new ImportStudiesRequest();
            for (String uid : List.of("S1", "S2")) {
                ImportStudiesRequest.Study study = new ImportStudiesRequest.Study();
                study.setUid(uid);
                study.setStudyRecord(new Record());
                request.getStudy().add(study);
            }
            replica.importStudies(request);
        }
        for (WormholeCommand command : SIX) {
            assertTrue(command.queueForAll());
        }
        // Six commands for two replicas give 12 rows.
        assertEquals(12, rows());

        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Stdout is captured because the replicas run in this JVM and print each request there.
        System.setOut(new PrintStream(seen, true));
        try {
            assertArrayEquals(new int[] {12, 0}, QueueProcessor.pass());
        }
        finally {
            System.setOut(out);
        }
        assertEquals(0, rows());
        String text = seen.toString();
        for (String request : List.of("StudyMoving transaction=system study=S1",
                "StoreDicomObject transaction=system study=S1 object=O1 mount=m1 dirty=true",
                "RepohandlerCallback transaction=system repository=data mount=m1 dirty=false study=S1",
                "CleanupObject transaction=system study=S1 object=O1",
                "DeleteStudy transaction=system study=S2 folder=f oper=NUKE invalidate=20260101 1200",
                "CleanupStudy transaction=system study=S1")) {
            // Three parts mean the request text appears exactly twice, once per replica; each
            // printed line ends with a newline, so no trailing empty part is lost.
            assertEquals(3, text.split(request).length, request);
        }
        assertFalse(text.contains("refused"));
        assertFalse(q1.holds("S1") || q1.holds("S2") || q2.holds("S1") || q2.holds("S2"));
    }

    @Test
    void refusedCommandStaysQueued() throws Exception
    {
        // QUEUE1 does not hold NOTHELD, so it answers an error and the row stays queued.
        assertTrue(new CleanupStudyCommand("NOTHELD").queueFor("QUEUE1"));
        PrintStream err = System.err;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // The refusal message is captured from stderr.
        System.setErr(new PrintStream(logged, true));
        try {
            assertArrayEquals(new int[] {0, 1}, QueueProcessor.pass());
        }
        finally {
            System.setErr(err);
        }
        assertTrue(logged.toString().contains("Study NOTHELD is not held by this replica"), logged.toString());
        assertEquals(1, rows());
    }

    @Test
    void notOriginQueuesNothing() throws Exception
    {
        TestSupport.selfRec("HUB2", false, "OBSOLETE");
        // With origin off, the queue calls still return true but write no rows.
        assertTrue(new CleanupStudyCommand("S1").queueFor("QUEUE1"));
        assertTrue(new CleanupStudyCommand("S1").queueForAll());
        assertEquals(0, rows());
    }

    @Test
    void queueingClosesItsStatements() throws Exception
    {
        Connection db = IMEnv.getDB();
        List<Statement> made = new ArrayList<Statement>();
        // Swaps IMEnv's private static connection for a proxy that records every Statement it
        // creates; the finally block restores it so later tests use the real one.
        Field shared = IMEnv.class.getDeclaredField("m_db");
        shared.setAccessible(true);
        shared.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            Object result = method.invoke(db, args);
            if (result instanceof Statement) made.add((Statement) result);
            return result;
        }));
        try {
            assertTrue(new CleanupStudyCommand("S1").queueForAll());
        }
        finally {
            shared.set(null, db);
        }
        assertFalse(made.isEmpty());
        for (Statement stmt : made) {
            assertTrue(stmt.isClosed());
        }
    }

    @Test
    void paramsRoundTrip()
    {
        for (WormholeCommand command : SIX) {
            // getCommand builds an empty command of the same kind from its SQL name; loading the
            // JSON must reproduce the same JSON, while a null study or non-JSON text is rejected.
            WormholeCommand back = WormholeCommand.getCommand(command.getCommand().getSqlName());
            assertTrue(back.jsonToParams(command.paramsToJson()));
            assertEquals(command.paramsToJson(), back.paramsToJson());
            assertFalse(back.jsonToParams("{\"study\":null}"));
            assertFalse(back.jsonToParams("not json"));
        }
    }

    @Test
    void fromSqlName()
    {
        for (Command command : Command.values()) {
            assertSame(command, Command.fromSqlName(command.getSqlName()));
        }
        // The lookup is case-sensitive: lowercase "deletestudy" gives null, as does null.
        assertEquals(Command.REPOHANDLER_CALLBACK_OBJECT, Command.fromSqlName("RepohandlerCallback"));
        assertNull(Command.fromSqlName("deletestudy"));
        assertNull(Command.fromSqlName(null));
    }
}
