package com.ibm.db2ess.threadpool;

public class WorkUnit implements Runnable {

    private Runnable runnable;

    /**
     * A new unit is ready by default. It moves from ready to running to ran, and each step is
     * guarded by this object's lock.
     */
    private boolean ready = true;
    private boolean running = false;
    private boolean ran = false;

    /**
     * Queue time is measured from construction, not from when the unit was added to a queue.
     */
    private long creationTime = -1;
    private long queueTime = 0;
    private long execTime = 0;

    /**
    Constructs a WorkUnit from a Runnable.
    Generally this won't be called.  Use ThreadPool.run(Runnable) to queue up
    work in a thread pool.
    @param origRunnable the Runnable to include in this WorkUnit
     */
    protected WorkUnit(Runnable origRunnable) {

        if (origRunnable == null) {
            throw new NullPointerException("Cannot create a WorkUnit out of a null Runnable");
        }

        this.runnable = origRunnable;
        creationTime = System.currentTimeMillis();
    }

    /**
    Sets the readiness of a WorkUnit.
    WorkUnits which are not ready will not be run in a ThreadPool.
    @param readyToRun <CODE>true</CODE> if the WorkUnit is ready to run,
    <CODE>false</CODE> otherwise
    @return <CODE>true</CODE> if the ready status was updated,
    <CODE>false</CODE> otherwise
     */
    synchronized public boolean setReady(boolean readyToRun) {

        // If the work unit has run or if it is running, you can't
        // change whether or not it can run
        if (ran || running) {
            // Readiness is frozen once the unit has started, so this returns false from then on.
            return false;
        }

        ready = readyToRun;
        return true;
    }

    /**
    run executes the Runnable.
    This method should only be called by a ThreadPoolThread when it picks up
    a new WorkUnit to run.
     */
    public void run() {

        // Do a quick check to see if this WorkUnit is ready to run
        synchronized (this) {
            // tryToRun must have succeeded first, so calling run directly on a fresh unit throws
            // IllegalStateException.
            if (!ready ||
                !running ||
                ran) {
                throw new IllegalStateException("Cannot run now. Ready: " + String.valueOf(ready) +
                                                " Running: " + String.valueOf(running) +
                                                " Ran: " + String.valueOf(ran));
            }
        }

        // Do not synchronize the run so that the state can change during execution
        if (runnable != null) {
            long start = System.currentTimeMillis();
            // A unit created at 1000 ms and started at 1250 ms gets a queue time of 250 ms.
            queueTime = start - creationTime;

            // The runnable runs outside the lock, so the state getters do not block during
            // execution. If it throws, running stays true and ran stays false.
            runnable.run();

            execTime = System.currentTimeMillis() - start;
        }

        synchronized (this) {
            // After this, tryToRun always fails, so a unit runs at most once.
            ready = false;
            running = false;
            ran = true;
        }
    }

    /**
    isReady returns whether or not this WorkUnit is ready for execution.
    @return <CODE>true</CODE> if the WorkUnit is ready for execution,
    <CODE>false</CODE> otherwise
     */
    synchronized public boolean isReady() {
        return ready;
    }

    /**
    hasRan returns whether or not this WorkUnit has been executed.
    @return <CODE>true</CODE> if this WorkUnit has been executed, <CODE>false</CODE>
    otherwise
     */
    synchronized public boolean hasRan() {
        return ran;
    }

    /**
    isRunning returns whether or not this WorkUnit is running.
    @return <CODE>true</CODE> iff this WorkUnit is running
     */
    synchronized public boolean isRunning() {
        return running;
    }

    /**
    tryToRun determines whether a ThreadPoolThread should run this unit of work.
    If the unit of work can be run by a thread, it is marked as running and
    <CODE>true</CODE> is returned.
    @return <CODE>true</CODE> if the WorkUnit can be run, <CODE>false</CODE>
    otherwise
     */
    synchronized public boolean tryToRun() {
        // The check and the mark happen under one lock, so only one caller can win.
        if ((ready) &&
            (!running) &&
            (!ran)) {

            running = true;
            return true;
        }
        return false;
    }

    /**
    getCreationTime gets the time that this WorkUnit was created.
    @return the creation time of this WorkUnit
     */
    public long getCreationTime() {
        return creationTime;
    }

    /**
    getExecTime gets the execution time of this WorkUnit (i.e. how long
    it took to run the contained Runnable).
    @return the execution time of this WorkUnit
     */
    public long getExecTime() {
        // This stays 0 until the runnable returns normally.
        return execTime;
    }

    /**
    getQueueTime gets the queue time of this WorkUnit (i.e. how long
    this WorkUnit waited for a ThreadPoolThread to run it).
    @return the queue time of this WorkUnit
     */
    public long getQueueTime() {
        return queueTime;
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";

}
