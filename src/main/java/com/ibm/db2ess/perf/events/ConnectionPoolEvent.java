/*
 * Takes a snapshot of one connection pool as a statistics event. The StatsEvent totals come from
 * the pool, which is passed up as its Stats. The constructor then copies the pool's database name
 * and its max, idle, in-use and waiting counts into the inherited PoolEvent fields, so toString
 * renders the XML with no further calls.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.mobileservices.adapter.rdb.ConnectionPool;

/**
 * An event for DB2eSS Connection Pool statistics.
 * 
 */
public class ConnectionPoolEvent extends PoolEvent
{
	//------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------

	// Fields
	// ---------------------------------------------------------------------------------------
	private int totalCount   = -1;
	private int runningCount = -1;
	private int waitingCount = -1;

	

	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------

	// Public Operations
	// ---------------------------------------------------------------------------------------
	/**
	 * Constructor.
	 * 
	 * @param cPool   the <code>ConnectionPool</code> to be measured
	 */
	public ConnectionPoolEvent(ConnectionPool cPool)
	{
		// The pool is passed up as a Stats, so StatsEvent reads its execution and wait totals
		// here, once, before any of the counts below.
		super(cPool);
		
		// Replaces the thread-pool task id that the PoolEvent constructor set, so the event is
		// tagged as a connection pool.
		this.setTaskID(TASKID_CONN_POOL);
		// Sets the timestamp again, after the superclass work, so it marks the moment this pool
		// was read.
		this.setTimeStamp(System.currentTimeMillis());
		this.setType(0);
		
		// Becomes the Name element that StatsEvent.toString writes.
		this.setName(cPool.getShortDbName());
		
		this.setMaxCount(cPool.getMaxConnections());
		this.setIdleCount(cPool.getIdleConnections());
		this.setInUseCount(cPool.getInUseConnections());
		// Waiting is the sum of the pool's two waiting-request counts, e.g. 3 and 2 give
		// WaitingCount 5; setWaitingCount stores it in PoolEvent's field.
		this.setWaitingCount(cPool.getWaitingHPRequests() + cPool.getWaitingLPRequests());
	
	}



}
