package com.ibm.db2ess.threadpool;

import java.util.LinkedList;

/**
 * FIFOWorkUnitQueue is a queue implementation for a ThreadPool.
 *
 */
public class FIFOWorkUnitQueue implements WorkUnitQueue {

    /**
     * Units are kept in insertion order. Every access goes through a method synchronized on this
     * queue.
     */
    private LinkedList workUnits;

    public FIFOWorkUnitQueue() {
        workUnits = new LinkedList();
    }

    /**
    addRunnable adds a new Runnable to the queue.
    @param r the Runnable to add
    @param readyToRun whether the new WorkUnit is ready to run
    @return a new WorkUnit which wraps the passed Runnable
     */
    synchronized public WorkUnit addRunnable(Runnable r, boolean readyToRun) {
        // The WorkUnit constructor throws NullPointerException for a null r before anything is
        // added to the list.
        WorkUnit ret = new WorkUnit(r);
        ret.setReady(readyToRun);
        workUnits.addLast(ret);
        return ret;
    }

    /**
    getNextWorkUnit removes and returns the next WorkUnit to be run.
    @return the next WorkUnit to be run, or <CODE>null</CODE>
     */
    synchronized public WorkUnit getNextWorkUnit() {

        WorkUnit ret = null;

        int size = workUnits.size();
        // The scan starts at the head and takes the first unit that can run. Blocked units keep
        // their place, so for [A blocked, B ready] this returns B and leaves [A].
        for (int i = 0; i < size; i++) {

            ret = (WorkUnit) workUnits.get(i);
            // tryToRun marks the unit as running in the same step that accepts it, so one unit is
            // never handed to two threads.
            if (ret.tryToRun()) {
                workUnits.remove(i);
                break;
            }
            // This clears the rejected candidate, so null is returned when no unit is ready,
            // including when the queue is empty.
            ret = null;
        }

        return ret;
    }

    /**
    totalWorkUnits returns the total number of WorkUnits in the queue.
    @return total number of WorkUnits in the queue
     */
    synchronized public int totalWorkUnits() {
        return workUnits.size();
    }

    /**
    workUnitsBlocked returns the total number of blocked WorkUnits in the queue
    (those that are not ready to run).
    @return total number of WorkUnits queued that are not ready to run
     */
    synchronized public int workUnitsBlocked() {
        int ret = 0;

        int size = workUnits.size();
        for (int i = 0; i < size; i++) {
            // The count is a snapshot. Readiness is guarded by each WorkUnit's own lock and can
            // change right after this returns.
            if (!((WorkUnit)workUnits.get(i)).isReady()) {
                ret++;
            }
        }

        return ret;
    }

    /**
    workUnitsUnblocked returns the total number of unblocked WorkUnits in the queue
    (those that are ready to run).
    @return total number of WorkUnits queued that are ready to run
     */
    synchronized public int workUnitsUnblocked() {
        int ret = 0;

        int size = workUnits.size();
        for (int i = 0; i < size; i++) {
            if (((WorkUnit)workUnits.get(i)).isReady()) {
                ret++;
            }
        }

        return ret;
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
