/*
 * A pool worker thread loops asking its ThreadPool for a work unit, runs it, and reports it back
 * through ran. The pool's quiesce path sets shutdown on this thread when the queue is empty, which
 * ends the loop.
 */
package com.ibm.db2ess.threadpool;

import com.ibm.db2ess.trace.TraceMgr;

public class ThreadPoolThread extends Thread {

    private ThreadPool parent = null;
    private boolean shutdown = false;

    protected ThreadPoolThread(ThreadPool parent, String name) {
        super(parent, name);
        this.parent = parent;
    }

    public ThreadPool getThreadPool() {
        return parent;
    }

    protected void shutdown() {
        shutdown = true;
    }

    public void run() {
        WorkUnit wu = null;

        while (!shutdown) {
            // Any Throwable from a unit is caught and traced, so one failing unit does not end
            // the thread.
            try {
                wu = parent.getWorkUnit();
                if (wu != null) {
                    wu.run();
                }
            }
            catch (Throwable t) { TraceMgr.traceException(t, null); }
            finally {
                // ran runs even when the unit threw, so the pool's running count drops for every
                // unit it counted. Clearing wu stops a unit from being reported twice if the next
                // getWorkUnit call throws.
                if (wu != null) {
                    parent.ran(wu);
                    wu = null;
                }
            }
        }
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";

}
