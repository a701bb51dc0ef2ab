/*
 * Takes the only connection of a one-connection Derby pool, then starts a second thread that asks
 * for another one with argument 0. That thread is interrupted, and the test checks that it ends
 * within five seconds without a connection. The finally block releases the held connection and
 * shuts the pool down before the last join, so that join can return even if the interrupt did not
 * end the wait.
 */
package com.ibm.db2ess.conpool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import org.junit.Test;

/** A thread waiting without a time limit for a connection of a full pool can be interrupted. */
public class ConnectionPoolTest {

    @Test
    public void anInterruptedWaiterStopsWaiting() throws Exception {
        ConnectionPool pool = new ConnectionPool("org.apache.derby.jdbc.EmbeddedDriver",
                                                 "jdbc:derby:memory:cptest;create=true", 1);
        // This takes the pool's only connection, so the next request has to wait.
        Connection held = pool.getHighPriorityConnection(-1);
        final Connection[] got = new Connection[1];
        Thread waiter = new Thread() {
            public void run() {
                try {
                    got[0] = pool.getHighPriorityConnection(0);
                } catch (Exception expected) {
                }
            }
        };
        try {
            waiter.start();
            // The pause gives the waiter time to block inside the pool before it is interrupted.
            Thread.sleep(500);
            waiter.interrupt();
            waiter.join(5000);
            assertFalse(waiter.isAlive());
            assertNull(got[0]);
        } finally {
            pool.releaseConnection(held);
            pool.shutdown();
            waiter.join();
        }
    }
}
