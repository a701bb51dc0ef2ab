/*
 * Collects events in memory like its parent and writes them in batches to a gzip-compressed XML
 * file. setLogging(true) also turns monitoring on and opens the file in the directory named by the
 * Trace.Path property, writing the XML declaration and an opening Root. Each incoming event is
 * stored, and once more than MAX_LOGING_SIZE events are held the batch is marked, written and
 * dropped. setLogging(false) stops monitoring, flushes what remains, closes Root and closes the
 * file. Writes go through pw, which exists only between those two calls.
 */
package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.PropertiesLoader;
import com.ibm.mobileservices.admin.server.events.SyncServerEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

/**
 * Event monitor that writes the collected events to a gzipped xml log file.
 */
public class LogEventMonitor extends MemoryEventMonitor
{
	//------------------------------------------------------------------------------------------------------------
	// CONSTANTS
	//------------------------------------------------------------------------------------------------------------

	// Fields	 
	// ---------------------------------------------------------------------------------------
	private static final int MAX_LOGING_SIZE = 50;


	//------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------

	// Fields
	// ---------------------------------------------------------------------------------------

	private boolean isLogging = false;
	/**
	 * Bare file name; the directory is looked up each time logging starts.
	 */
	private String logFile    = null;
	/**
	 * Null until logging is first started, so logEvents must not write unless isLogging is true.
	 */
	private PrintWriter pw    = null;

	
	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	//------------------------------------------------------------------------------------------------------------

	// Public Operations
	// ---------------------------------------------------------------------------------------

	/**
	 * Constructor.
	 */
	public LogEventMonitor(String logFile)
	{
		this.logFile = logFile;
	}

	/**
	 * Handles the reported event.
	 */
	public void taskEvent(SyncServerEvent event)
	{
		// The parent stores the event only while monitoring is on.
		super.taskEvent(event);

		// With the limit of 50, the 51st stored event triggers a flush: mark becomes 51, all 51
		// are written, and reset removes them, leaving an empty list.
		if (events.size() > MAX_LOGING_SIZE)
		{
			// Marking first fixes the batch size, so logEvents and reset both act on exactly the
			// same leading events.
			this.mark();
			// When logging is off this writes nothing, so reset then drops the batch unwritten.
			this.logEvents();	
			this.reset();
		}		
	}

	/**
	 * Logs the current event list.
	 */
	public void logEvents()
	{
		if (isLogging)
		{
			StringBuffer sb = new StringBuffer();

			// Only events before the mark are written; later arrivals wait for the next flush.
			int j = mark;
			
			for (int i=0; mark > 0 && i < j; ++i)
			{
				Object event =  events.get(i);
	
				// The inherited filter applies, so a filter set on this monitor also limits what
				// reaches the file.
				if (filter.isInstance(event))
				{
					sb.append("<Event>");
					sb.append(event.toString());
					sb.append("</Event>");
				}
			}
			
			// Appends the batch's Event elements inside the Root opened by setLogging; no
			// declaration or Root is added here.
			pw.print(sb.toString());
		}
	}

	/**
	 * Returns true if the system is logging.
 	 */
	public boolean isLogging()
	{
		return isLogging;
	}

	/**
	 * Set the logging state.
	 * 
	 * @param b	true if logging is to be on, otherwise false 
 	 */
	public void setLogging(boolean b)
	{
		// Only a change from off to on opens a file; a repeated true call skips both branches and
		// just stores the flag.
		if (!isLogging && b)
		{
			try
			{
				super.setMonitoring(b);
			
				// The log directory comes from the Trace.Path property in the listed properties
				// resource.
				String logDir = PropertiesLoader.getInstance("/com/ibm/mobileservices/DSYGdflt.properties").getProperty("Trace.Path");	
				// The false flag makes the stream overwrite any existing file of that name, so
				// each new logging run starts a fresh log.
				pw = new PrintWriter(new GZIPOutputStream(new FileOutputStream((new File(logDir, logFile)).getAbsolutePath(), false)), true);
				pw.print("<?xml version=\"1.0\"?>");
				// The opening Root stays open until logging is turned off, so the file is only
				// well-formed after setLogging(false).
				pw.print("<Root>");
			}
			catch(IOException ex)
			{
				TraceMgr.traceException(ex, null);
				// Monitoring was turned on just above, so it is turned off again when the file
				// cannot be opened.
				super.setMonitoring(false);
				// Returning skips the flag update, so isLogging stays false and pw is not used.
				return;
			}		
		}
		else if (isLogging && !b)
		{
			// Monitoring stops first, so no event can arrive between the final flush and closing
			// the file.
			super.setMonitoring(b);
			// mark, logEvents and reset flush events not yet written; this runs while isLogging is
			// still true, because logEvents writes nothing otherwise.
			this.mark();
			this.logEvents();
			this.reset();
			pw.print("</Root>");
			// Closing the gzip stream writes its trailer; without it the file cannot be fully
			// decompressed.
			pw.close();
		}
		
		isLogging  = b;
	}

}
