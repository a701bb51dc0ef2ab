/*
 * Event listener that keeps received events in an in-memory list while monitoring is on and
 * renders part of that list as XML. mark() records the current list size. toString and
 * LogEventMonitor.logEvents render only events before that mark that are instances of the current
 * filter class. reset() then removes those marked events from the front, keeping any that arrived
 * after the mark. The filter constants are event classes loaded by name when the class
 * initialises; if one cannot be found, a NoClassDefFoundError stops initialisation.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.mobileservices.admin.server.events.SyncServerEvent;
import com.ibm.mobileservices.admin.server.events.SyncServerInfo;
import com.ibm.mobileservices.admin.server.events.SyncServerListener;

import java.util.ArrayList;
import java.util.List;

public class MemoryEventMonitor implements SyncServerListener
{
	/**
	 * The base event class, so isInstance matches every event of that class or any subclass, which
	 * leaves the list unfiltered.
	 */
	public static final Class FILTER_NONE;
	static
	{
		try
		{
			FILTER_NONE = Class.forName("com.ibm.mobileservices.admin.server.events.SyncServerEventImpl");
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public static final Class FILTER_SYNC;
	static
	{
		try
		{
			FILTER_SYNC = Class.forName("com.ibm.db2ess.perf.events.SyncEvent");
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public static final Class FILTER_REPL;
	static
	{
		try
		{
			FILTER_REPL = Class.forName("com.ibm.mobileservices.admin.server.events.SyncServerReplicationEvent");
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public static final Class FILTER_STAG;
	static
	{
		try
		{
			FILTER_STAG = Class.forName("com.ibm.db2ess.perf.events.StagingSyncEvent");
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public static final Class FILTER_TPOOL;
	static
	{
		try
		{
			FILTER_TPOOL = Class.forName("com.ibm.db2ess.perf.events.ThreadPoolEvent");
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	public static final Class FILTER_CPOOL;
	static
	{
		try
		{
			FILTER_CPOOL = Class.forName("com.ibm.db2ess.perf.events.ConnectionPoolEvent");
		}
		catch(ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}


	protected List events = null;
	/**
	 * Starts unfiltered until setFilter is called.
	 */
	protected Class filter = FILTER_NONE;
	protected SyncServerInfo info = null;
	/**
	 * Events are dropped until setMonitoring(true) is called.
	 */
	protected boolean isMonitoring = false;

	/**
	 * Count of leading events covered by the last mark; rendering and reset act only on these, and
	 * reset sets it back to 0.
	 */
	protected int mark = 0;	

	//------------------------------------------------------------------------------------------------------------
	//  Public Operations
	//------------------------------------------------------------------------------------------------------------
	public MemoryEventMonitor()
	{
		events = new ArrayList();
	}

	public void serverInfo(SyncServerInfo info)
	{
		this.info = info;
	}

	/**
	 * Handles the reported event.
	 */
	public void taskEvent(SyncServerEvent event)
	{
		if (this.isMonitoring)
			events.add(event);
	}

	/**
	 * Marks the current event list.
	 * Any new events will be added to the list.
	 */
	public void mark()
	{
		// Events added after this call stay out of rendering and reset until the next mark.
		mark = events.size();
	}

	/**
	 * Removes the marked events from the event list.
	 */
	public void reset()
	{
		// Removes from index 0 mark times. For example, with 5 events and mark 3 the first three
		// go and the two newer ones shift to indexes 0 and 1. This needs mark to be no larger than
		// the list size.
		for (int i=0; i<mark; ++i)
		{
			events.remove(0);
		}
		
		mark = 0;
	}

	/**
	 * Returns an xml representation of this event list
	 */
	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer("<?xml version=\"1.0\"?>");
		sb.append("<Root>");

		int j = mark;
		
		// With mark 0 the loop does not run and the result is only the declaration and an empty
		// Root.
		for (int i=0; mark > 0 && i < j; ++i)
		{
			Object event =  events.get(i);

			// Events that are not instances of the filter class are skipped but stay in the list,
			// so a later call with another filter can still show them.
			if (filter.isInstance(event))
			{
				sb.append("<Event>");
				sb.append(event.toString());
				sb.append("</Event>");
			}
		}
		
		sb.append("</Root>");

		return sb.toString();		
	}

	/**
	 * @return the event filter.	 
	 */
	public Class getFilter()
	{
		return filter;
	}

	/**
	 * Sets the event filter.	 
	 */
	public void setFilter(Class filter)
	{
		this.filter = filter;
	}

	/**
	 * Returns true if the monitor is monitoring.
	 */
	public boolean isMonitoring()
	{
		return isMonitoring;
	}

	/**
	 * Sets the monitors' current state.
	 */
	public void setMonitoring(boolean isMonitoring)
	{
		this.isMonitoring = isMonitoring;
	}

}
