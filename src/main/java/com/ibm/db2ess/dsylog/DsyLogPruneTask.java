/*
 * Trims the dsy.log records held by the DSYDatabase singleton as a TimerTask. The constructor
 * reads the keep-days count from the control database properties and falls back to 7 when the
 * value is missing, not numeric or negative. Each run first prunes overflow records by size. When
 * the keep-days count is above zero, it then purges records older than that many days, tracing any
 * count above zero.
 */
package com.ibm.db2ess.dsylog;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.util.TimerTask;

public class DsyLogPruneTask
extends TimerTask
{
	private static final String	dsyClassName					= "DsyLogPruneTask";
	private static final int	PURGE_INTERVAL_DAYS_DEFAULT		= 7;
	private static final String	PROP_LOG_KEEPDAYS				= "Log.KeepDays";

	private int					purgeIntervalDays				= PURGE_INTERVAL_DAYS_DEFAULT;
	
	public final static String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";	

	public DsyLogPruneTask()
	{
		String	dbProperty	= null;
		try
		{
			dbProperty = CtrlDBPropertiesLoader.getInstance().getProperty(PROP_LOG_KEEPDAYS);

			purgeIntervalDays = Integer.parseInt(dbProperty);
			if (purgeIntervalDays < 0)
			{
				// A negative count goes to the catch block, so it gets the same default and trace
				// as a parse failure.
				throw new IllegalArgumentException();
			}
		}
		catch (Exception ex)
		{
			purgeIntervalDays = PURGE_INTERVAL_DAYS_DEFAULT;
			TraceMgr.traceException(ex,
					"Unable to retieve valid numeric value '" + dbProperty
							+ "' for property '" + PROP_LOG_KEEPDAYS
							+ "' from control database, using default value '"
							+ purgeIntervalDays);
		}
	}

	/**
	 * This is the action called back by the Timer scheduler
	 */
	public void run()
	{
		
		Thread	thisThread		= Thread.currentThread();
		String	origThreadName	= thisThread.getName();

		try
		{
			// The hash suffix tells task instances apart in trace output; the finally block
			// restores the timer thread's name even if pruning throws.
			thisThread.setName("PruneLogTask@"
					+ Integer.toHexString(this.hashCode()));
			
			// Truncate overflow records fist
			int	numPruned	= 0;
			numPruned = DSYDatabase.getSingleInstance().logPruneToSize();
			if (numPruned > 0)
			{
				TraceMgr.traceInfo("run", dsyClassName,
						"Pruned " + numPruned
								+ " overflow records from dsy.log");
			}

			// Truncate records based on purgeIntervalDays
			// no pruning if purgeIntervalDays == 0
			if (purgeIntervalDays > 0)
			{
				numPruned = DSYDatabase.getSingleInstance().logPurgeOlderThan(purgeIntervalDays);
				if (numPruned > 0)
				{
					TraceMgr.traceInfo("run", dsyClassName,
							"Pruned " + numPruned
									+ " old records from dsy.log");
				}
			}
		}
		finally
		{
			thisThread.setName(origThreadName);
		}
	}
}	// class DsyLogPruneTask
