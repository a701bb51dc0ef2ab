/*
 * These tests work on the MasterRDbAdapter singleton's replication-manager map and its static pool
 * map, both keyed by database name. Entries put there ("DB", "REG") stay for the rest of the JVM.
 * The shutdown test hands each adapter the one connection of a pool and checks that the pool gets
 * it back. The other tests count register calls and check that threads waiting on two separate
 * flags are released one at a time.
 */
package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static com.ibm.mobileservices.TestSupport.derby;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.common.MsgId;
import java.lang.reflect.Field;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The adapter (the base class and the quick-sync one) hands its connection back to the pool on shutdown,
 * registers once for its build reply, and wakes each thread waiting on its own flag.
 */
public class RDbDbAdapterTest {

    /**
     * Runs once for the class, before any test, instead of once per test.
     */
    @BeforeClass
    public static void controlDatabaseForTheTracer() throws Exception {
        controlDb();
    }

    /**
     * Only the database name is set; it is the key the adapter uses with both static maps.
     */
    private static AllTablesInfo tables(String db) {
        AllTablesInfo info = new AllTablesInfo();
        info.setDatabaseName(db);
        return info;
    }

    private static RDbInfo info(final String db) {
        return new RDbInfo() {
            public String getName() {
                return db;
            }
        };
    }

    @Test
    public void shutdownHandsTheLiveConnectionBackToThePool() throws Exception {
        // The pool runs on a Derby database with empty user and password.
        ConnectionPool pool = new ConnectionPool("org.apache.derby.jdbc.EmbeddedDriver", derby("RDBADAPTER"), "", "", 1);
        // The static pool map is reached through reflection, and the pool is stored under DB to
        // match tables("DB") below.
        Field pools = MasterRDbAdapter.class.getDeclaredField("dbConnPoolProp_");
        pools.setAccessible(true);
        ((Properties) pools.get(null)).put("DB", pool);
        MasterRDbAdapter.getInstance().getDPMgrProperties().put("DB", new ReplicationMgr(info("DB")));
        QSRDbDbAdapter qs = new QSRDbDbAdapter(new MsgId("c_1", 1), 0);
        qs.clientSessionRecoveryMgr_ = new QSClientSessionRecoveryMgr(null, qs);
        // Both adapters share one pool; the anonymous subclass supplies an empty process so the
        // base class can be built.
        RDbDbAdapter[] adapters = {qs, new RDbDbAdapter(new MsgId("c_1", 1), 0) {
            protected void process(int operation) {
            }
        }};
        for (RDbDbAdapter adapter : adapters) {
            adapter.allTablesInfo_ = tables("DB");
            // getConnectionHP takes the pool's single connection, so one connection is in use
            // before shutdown.
            adapter.allTablesInfo_.setConnection(pool.getConnectionHP());
            adapter.shutdown();
            // The loop reuses one pool, so the second adapter passes only if the first one's
            // shutdown returned the connection: 0 in use, 1 idle each time.
            assertEquals(0, pool.getInUseConnections());
            assertEquals(1, pool.getIdleConnections());
        }
    }

    @Test
    public void buildReplyRegistersTheAdapterOnce() throws Exception {
        final int[] registered = new int[1];
        // The single-element array lets the anonymous override count register calls; the final
        // count must be exactly 1.
        MasterRDbAdapter.getInstance().getDPMgrProperties().put("REG", new ReplicationMgr(info("REG")) {
            public int register(RDbDbAdapter iAdapter) {
                return ++registered[0];
            }
        });
        QSRDbDbAdapter adapter = new QSRDbDbAdapter(new MsgId("c_1", 1), 0);
        adapter.allTablesInfo_ = tables("REG");
        adapter.registerBuildReplyMsg();
        assertEquals(1, registered[0]);
    }

    @Test
    public void settingOneFlagWakesItsWaiterWhileAnotherFlagIsAwaited() throws Exception {
        final RDbDbAdapter adapter = new RDbDbAdapter(new MsgId("c_1", 1), 0) {
            protected void process(int operation) {
            }
        };
        Thread results = new Thread() {
            public void run() {
                adapter.waitForResultSetsGathered();
            }
        };
        Thread staging = new Thread() {
            public void run() {
                adapter.waitForStagingTablesLoaded();
            }
        };
        // Daemon threads cannot keep the JVM alive if a flag is never set and a thread stays
        // blocked.
        results.setDaemon(true);
        staging.setDaemon(true);
        results.start();
        // Polling until WAITING makes sure each thread is already blocked on its flag before any
        // flag is set, so the release is really tested.
        while (results.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        staging.start();
        while (staging.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        // Only the staging flag is set, while the results thread is still waiting; staging must
        // finish within 5 seconds.
        adapter.setStagingTablesLoaded();
        staging.join(5000);
        assertFalse(staging.isAlive());
        // This releases the results thread that is still waiting.
        adapter.setResultSetsGathered();
    }
}
