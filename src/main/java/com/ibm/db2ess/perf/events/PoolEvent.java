/*
 * Statistics event for a pool. It adds max, idle, in-use and waiting counts to the totals and name
 * that StatsEvent renders. Each count starts at -1 and changes only through the protected setters,
 * which subclasses call in their constructors. The constructor tags the event as a thread pool,
 * and subclasses may replace that tag afterwards, as ConnectionPoolEvent does.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.stats.Stats;

/**
 * An event for pool statistics.
 */
public class PoolEvent extends StatsEvent
{
	//------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------

	// Fields
	// ---------------------------------------------------------------------------------------
	private int maxCount     = -1;
	private int idleCount    = -1;
	private int inUseCount   = -1;
	private int waitingCount = -1;

	

	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------

	// Public Operations
	// ---------------------------------------------------------------------------------------

	/**
	 * @param stats	the <code>Stats</code> to be measured
	 */
	public PoolEvent(Stats stats)
	{
		// StatsEvent reads the execution and wait totals from stats here.
		super(stats);
		
		// Default tag; a subclass constructor runs after this and may set its own task id.
		this.setTaskID(TASKID_THRD_POOL);
		this.setTimeStamp(System.currentTimeMillis());
		this.setType(0);
	}

	public String toString()
	{
		// The superclass XML comes first, then the four counts in fixed order. A count no subclass
		// set renders as -1, e.g. <MaxCount>-1</MaxCount>.
		StringBuffer sb = new StringBuffer(super.toString());
		
		sb.append("<MaxCount>");
		sb.append(maxCount);
		sb.append("</MaxCount>");

		sb.append("<IdleCount>");
		sb.append(idleCount);
		sb.append("</IdleCount>");
		
		sb.append("<InUseCount>");
		sb.append(inUseCount);
		sb.append("</InUseCount>");
		
		sb.append("<WaitingCount>");
		sb.append(waitingCount);
		sb.append("</WaitingCount>");


		return sb.toString();
		
	}


    public int getIdleCount()
    {
        return this.idleCount;
    }

    public int getInUseCount()
    {
        return this.inUseCount;
    }

    public int getMaxCount()
    {
        return this.maxCount;
    }

    public int getWaitingCount()
    {
        return this.waitingCount;
    }


	//------------------------------------------------------------------------------------------------------------
	//  Protected Class Operations
	//------------------------------------------------------------------------------------------------------------

	// Protected Operations
	// ---------------------------------------------------------------------------------------
	protected void setIdleCount(int count)
	{
		this.idleCount = count;
	}    

	protected void setInUseCount(int count)
	{
		this.inUseCount = count;
	}    

	protected void setMaxCount(int count)
	{
		this.maxCount = count;
	}    

	protected void setWaitingCount(int count)
	{
		this.waitingCount = count;
	}    

}
