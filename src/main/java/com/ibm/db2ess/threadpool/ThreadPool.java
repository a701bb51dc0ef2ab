package com.ibm.db2ess.threadpool;

import com.ibm.db2ess.stats.Stats;
import com.ibm.db2ess.trace.TraceMgr;

/**
 * ThreadPool creates a ThreadGroup with a fixed number of threads to execute
 * units of work. Use ThreadPoolFactory, which keeps one ThreadPool per name,
 * to obtain instances.
 *
 */
public class ThreadPool extends ThreadGroup implements Stats {

    /**
     * This starts at the requested count and drops by one each time a thread exits during quiesce.
     */
    private int numThreads;
    /**
     * This counts units handed out by getWorkUnit and not yet passed back through ran. It is
     * guarded by this pool's lock.
     */
    private int numRunning = 0;

    private WorkUnitQueue queue;

    private boolean quiescing = false;

    // Stats
    private long numWorkUnitsQueued = 0;
    /**
     * These counters are cleared by reset after every report. numWorkUnitsQueued counts only the
     * submissions made while every thread was busy.
     */
    private long numWorkUnitsRan = 0;
    private long totalExecTime = 0;
    private long totalQueueTime = 0;

    /**
    ThreadPool is the protected constructor that should get called via
    ThreadPoolFactory.getInstance.
    @param name a name to uniquely identify this ThreadPool from others
    @param numThreads the number of Threads in the ThreadPool
    @param queue the queue of work units to run
     */
    protected ThreadPool(String name, int numThreads, WorkUnitQueue queue) {

        // The ThreadGroup is named after the pool. Argument checks can only follow super, so a
        // group is created even when the arguments are rejected.
        super(name);

        if (numThreads <= 0) {
            throw new IllegalArgumentException("There must be a positive number " +
                                               "of threads in this pool.");
        }

        if (queue == null) {
            throw new NullPointerException("WorkUnitQueue must not be null.");
        }

        this.numThreads = numThreads;
        this.queue = queue;

        // Thread names are the pool name plus an index, so pool "sync" with 3 threads gives sync0,
        // sync1 and sync2. The threads start inside the constructor.
        String prefix = name;
        for (int i = 0; i < numThreads; i++) {
            new ThreadPoolThread(this, prefix + String.valueOf(i)).start();
        }
    }

    /**
    getWorkUnit gets the next work unit for a ThreadPoolThread to execute.
    Only ThreadPoolThreads should be calling this.
    @return the next work unit to run
     */
    protected synchronized WorkUnit getWorkUnit() {
        // During quiesce threads never wait. They drain the queue, and the thread that finds it
        // empty marks itself shut down. That cast requires the caller to be a ThreadPoolThread.
        if (quiescing) {
            if (queue.totalWorkUnits() == 0) {
                ((ThreadPoolThread)Thread.currentThread()).shutdown();
                numThreads--;
                return null;
            }
            else {
                WorkUnit ret = queue.getNextWorkUnit();
                // This returns null when only blocked units remain; the calling thread then asks
                // again.
                if (ret != null) { numRunning++; }
                return ret;
            }
        }
        else {
            // After waking, the queue may be empty again or hold only blocked units, so null can
            // be returned. The caller just loops. A wake-up caused by quiesce takes the quiescing
            // branch on the next call.
            if (queue.totalWorkUnits() == 0) {
                try { wait(); }
                catch(InterruptedException ie) { TraceMgr.traceException(ie, null); }
            }

            WorkUnit ret = queue.getNextWorkUnit();
            if (ret != null) { numRunning++; }
            return ret;
        }
    }

    /**
    run accepts a Runnable, wraps it in a work unit, and queues it up
    to run when a ThreadPoolThread can execute it.
    @param r the Runnable to queue up for execution
    @return a new WorkUnit that is queued to run
     */
    synchronized public WorkUnit run(Runnable r) {
        return run(r, true);
    }

    /**
    run accepts a Runnable, wraps it in a work unit, and queues it up
    to run when a ThreadPoolThread can execute it.
    @param r the Runnable to queue up for execution
    @param readyToRun <CODE>true</CODE> if the Runnable is ready to run immediately,
    <CODE>false</CODE> if the Runnable will unblock later.
    @return a new WorkUnit that is queued to run
     */
    synchronized public WorkUnit run(Runnable r, boolean readyToRun) {

        if (quiescing) {
            throw new IllegalStateException("The pool is no longer accepting new threads.");
        }

        // The thread woken here cannot get back into getWorkUnit until this synchronized method
        // has added the unit.
        notify();

        // A submission counts as a wait only if every thread is busy at that moment. For example,
        // with 4 threads all running, each new unit adds one wait.
        if (numRunning == numThreads) {
            numWorkUnitsQueued++;
        }

        // A unit added with readyToRun false stays in the queue until setReady(true) and
        // checkForMoreWorkUnits are called.
        return queue.addRunnable(r, readyToRun);
    }

    /**
    checkForMoreWorkUnits cause any threads waiting for more work units to
    wake up and check for more work.
    This should usually be called after making a blocked work unit non-blocked,
    but that is not in a ThreadPool's context.  So it is the caller's responsibility
    to call checkForMoreWorkUnits.
     */
    synchronized public void checkForMoreWorkUnits() {
        // notifyAll is used because several blocked units may have become ready at once, and each
        // may need a separate thread.
        notifyAll();
    }

    /**
    quiesce notifies all and waits for all threads to shutdown.  After this
    call, no new WorkUnits can be queued up for execution.
     */
    public void quiesce() {
        int ret = 0;
        Thread[] threads;

        // The flag and the thread snapshot are taken under one lock, so no unit can be accepted
        // after the snapshot. The joins run outside the lock, because exiting threads need it in
        // getWorkUnit and ran.
        synchronized (this) {
            quiescing = true;
            notifyAll();

            // Passing false enumerates only this group's own threads, not threads in subgroups.
            threads = new Thread[numThreads];
            ret = enumerate(threads, false);
        }

        // An interrupt ends the joins early and returns; the remaining threads keep draining the
        // queue.
        try {
            for (int i = 0; i < ret; i++) {
                threads[i].join();
            }
        }
        catch (InterruptedException ie) { }
    }

    /**
    waitingCount returns the total number of WorkUnits waiting to be run.
    @return the total number of WorkUnits queued but not yet running
     */
    public synchronized int waitingCount() {
        // This includes both blocked and ready units that are still queued, but not units already
        // running.
        return queue.totalWorkUnits();
    }

    /**
    inactiveCount returns the total number of ThreadPoolThreads not
    currently executing a WorkUnit.
    @return the total number of ThreadPoolThreads that are not executing WorkUnits
     */
    public synchronized int inactiveCount() {
        // For example, 5 threads with 2 running gives 3.
        return numThreads - numRunning;
    }

    /**
    runningCount returns the total number of ThreadPoolThreads that are currently
    running a WorkUnit.
    @return the total number of ThreadPoolThreads currently executing WorkUnits
     */
    public synchronized int runningCount() {
        return numRunning;
    }

    /**
    ran should be called after a ThreadPoolThread runs a WorkUnit.  This
    updates the numRunning count.
     */
    protected synchronized void ran(WorkUnit workUnit) {
        // This must be called exactly once for each unit returned by getWorkUnit, or numRunning
        // drifts.
        numRunning--;
        numWorkUnitsRan++;
        // Times are in milliseconds as measured in WorkUnit.run. A unit whose runnable threw keeps
        // an execution time of 0.
        totalExecTime += workUnit.getExecTime();
        totalQueueTime += workUnit.getQueueTime();
    }


    /**
     * size return the total number of threads in the pool.<br>
     */
    public int size() {
        // This falls as threads shut down during quiesce.
        return numThreads;
    }


    /**
     * executionTime return the total execution time.<br>
     */
    public long executionTime() {
        return totalExecTime;
    }


    /**
     * reset resets all statistics.<br>
     */
    public synchronized void reset() {
        // Only the statistics are cleared; numThreads and numRunning, which drive scheduling, are
        // left untouched.
        numWorkUnitsQueued = 0;
        numWorkUnitsRan = 0;
        totalExecTime = 0;
        totalQueueTime = 0;
    }


    /**
     * total return the total number of operations.<br>
     */
    public long total() {
        // This counts units finished since the last reset, including units whose runnable threw.
        return numWorkUnitsRan;
    }


    /**
     * totalWaits return the total number of waits.<br>
     */
    public long totalWaits() {
        return numWorkUnitsQueued;
    }


    /**
     * waitTime return the total wait time so far.<br>
     */
    public long waitTime() {
        return totalQueueTime;
    }


    /**
     * getDescription returns a string describing stats for this object.<br>
     */
    public String getDescription() {
        return ("ThreadPool Runtime Statistics");
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
