package com.ibm.db2ess.threadpool;

/**
 * WorkUnitQueue is an interface to a queue of WorkUnit objects.
 * Anyone implementing this interface should ensure that all methods of the
 * implementation are synchronized.  (<I>The use of synchronization is not mandated
 * by the interface because the ThreadPool already synchronizes its access to its
 * internal WorkUnitQueue.  However, if someone uses a WorkUnitQueue outside of a
 * ThreadPool, then it is that developer's responsibility to synchronize on the
 * queue to ensure thread safeness.</I>)
 * This can be implemented to provide different
 * types of queues (e.g., FIFO, LIFO, priority-based, etc) for a ThreadPool.
 *
 */
public interface WorkUnitQueue {

    /**
    addRunnable should add a new WorkUnit to the end of the queue.
    @param r the Runnable to wrap in a WorkUnit
    @param readyToRun whether the new WorkUnit is ready to run
    @return the WorkUnit created from the specified Runnable
     */
    WorkUnit addRunnable(Runnable r, boolean readyToRun);

    /**
    getNextWorkUnit should get and remove the next WorkUnit that can run.
    @return the next WorkUnit to run, or <CODE>null</CODE>
     */
    WorkUnit getNextWorkUnit();

    /**
    totalWorkUnits should return the total number of unrun WorkUnits in the queue.
    This number includes both blocked and unblocked WorkUnits.
    @return the total number of unrun WorkUnits in the queue
     */
    int totalWorkUnits();

    /**
    workUnitsBlocked should return the number of WorkUnits in the queue that are
    <I>not</I> ready to run.
    @return the number of WorkUnits in the queue that are not ready to run
     */
    int workUnitsBlocked();

    /**
    workUnitsUnblocked should return the number of WorkUnits in the queue that are
    ready to run.
    @return the number of WorkUnits in the queue that are ready to run
     */
    int workUnitsUnblocked();

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
