/*
 * Abstract base for statistics events. The constructor reads four totals from a Stats object into
 * primitive fields, so the event is a snapshot and later activity does not change it. Subclasses
 * set the name and task id, and toString appends the name and the four totals as Property elements
 * after the base event's XML.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.stats.Stats;
import com.ibm.mobileservices.admin.server.events.SyncServerEventImpl;

/**
 * An event for DB2eSS statistics.
 * 
 */
public abstract class StatsEvent extends SyncServerEventImpl
{
	//------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//------------------------------------------------------------------------------------------------------------

	// Fields	 
	// ---------------------------------------------------------------------------------------
	public static final String TASKID_CONN_POOL = "CONN_POOL";
	/**
	 * Task id strings; EventMonitorServlet.snapshot compares its type parameter to these, ignoring
	 * case.
	 */
	public static final String TASKID_THRD_POOL = "THRD_POOL";


	//------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------

	// Fields
	// ---------------------------------------------------------------------------------------
	private String name         = null;
	private long totalNumExec   = -1;
	private long totalExecTime  = -1;
	private long totalNumWaits  = -1;
	private long totalWaitTime  = -1;


	

	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------

	// Public Operations
	// ---------------------------------------------------------------------------------------

	/**
	 * @param stats	the <code>Stats</code> to be measured
	 */
	public StatsEvent(Stats stats)
	{
		// Read once, in this order; the -1 field defaults are replaced here before any subclass
		// code runs.
		this.totalNumExec = stats.total();
		this.totalExecTime = stats.executionTime();
		this.totalNumWaits = stats.totalWaits();
		this.totalWaitTime = stats.waitTime();
	}

	/**
	 * Protected so subclasses supply the name; if none does, toString writes <Name>null</Name>.
	 */
	protected void setName(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(super.toString());
		
		sb.append("<Name>");
		sb.append(name);
		sb.append("</Name>");

		// Each total renders as a Property, e.g. 7 waits give
		// <Property><Name>num_of_waits</Name><Value>7</Value></Property>.
		sb.append("<Property>");
		sb.append("<Name>");
		sb.append("num_of_executions");
		sb.append("</Name>");
		sb.append("<Value>");
		sb.append(totalNumExec);
		sb.append("</Value>");
		sb.append("</Property>");
		
		sb.append("<Property>");
		sb.append("<Name>");
		sb.append("total_execution_time");
		sb.append("</Name>");
		sb.append("<Value>");
		sb.append(totalExecTime);
		sb.append("</Value>");
		sb.append("</Property>");
		
		sb.append("<Property>");
		sb.append("<Name>");
		sb.append("num_of_waits");
		sb.append("</Name>");
		sb.append("<Value>");
		sb.append(totalNumWaits);
		sb.append("</Value>");
		sb.append("</Property>");
		
		sb.append("<Property>");
		sb.append("<Name>");
		sb.append("total_wait_time");
		sb.append("</Name>");
		sb.append("<Value>");
		sb.append(totalWaitTime);
		sb.append("</Value>");
		sb.append("</Property>");
		
		return sb.toString();		
	}


}
