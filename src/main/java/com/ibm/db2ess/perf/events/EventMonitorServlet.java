package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.threadpool.ThreadPool;
import com.ibm.db2ess.threadpool.ThreadPoolFactory;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.events.SyncServerEventHandler;
import com.ibm.mobileservices.http.DispatchServlet;

import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Holds one in-memory monitor and one log monitor, created and registered in init and shared by
 * all requests, so both are null until init has run.
 */
public class EventMonitorServlet extends DispatchServlet
{
	//------------------------------------------------------------------------------------------------------------
	// VARIABLES
	//------------------------------------------------------------------------------------------------------------

	// Fields
	// ---------------------------------------------------------------------------------------

	private MemoryEventMonitor eMon = null;
	private LogEventMonitor eLog = null;

	// Public Operations
	// ---------------------------------------------------------------------------------------

	/**
	 * Returns the event list for this server.
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 * @throws IOException
	 */
	public synchronized void getEvents(HttpServletRequest req, HttpServletResponse resp)
		throws IOException
	{
		// The log monitor is a separate instance with its own filter, so changing the filter here
		// never changes what is logged.
		resp.setContentType("text/xml");
		PrintStream ps = new PrintStream(resp.getOutputStream());

		String type = req.getParameter("type");

		// The filter stays set on the shared monitor after this request. A missing, "ALL" or
		// unknown type all give the unfiltered list. Only events before the last mark are written,
		// so nothing shows until mark has been called.
		if (type == null || type.equalsIgnoreCase("ALL"))
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_NONE);
			ps.println(eMon.toString());
		}
		else if (type.equalsIgnoreCase("SYNC"))
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_SYNC);
			ps.println(eMon.toString());
		}
		else if (type.equalsIgnoreCase("REPL"))
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_REPL);
			ps.println(eMon.toString());
		}
		else if (type.equalsIgnoreCase("STAG"))
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_STAG);
			ps.println(eMon.toString());
		}
		else if (type.equalsIgnoreCase("CPOOL"))
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_CPOOL);
			ps.println(eMon.toString());
		}
		else if (type.equalsIgnoreCase("TPOOL"))
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_TPOOL);
			ps.println(eMon.toString());
		}
		else
		{
			eMon.setFilter(MemoryEventMonitor.FILTER_NONE);
			ps.println(eMon.toString());
		}
	}


	/**
	 * Turns the event monitor on for this server.
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void turnOn(HttpServletRequest req, HttpServletResponse resp)
	{
		eMon.setMonitoring(true);
	}

	/**
	 * Turns the event monitor off for this server.
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void turnOff(HttpServletRequest req, HttpServletResponse resp)
	{
		eMon.setMonitoring(false);
	}

	/**
	 * Marks the event list
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void mark(HttpServletRequest req, HttpServletResponse resp)
	{
		eMon.mark();
	}

	/**
	 * Resets the event list.
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void reset(HttpServletRequest req, HttpServletResponse resp)
	{
		eMon.reset();
	}

	/**
	 * Starts event logging
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void logOn(HttpServletRequest req, HttpServletResponse resp)
	{
		eLog.setLogging(true);

	}

	/**
	 * Stops event logging
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void logOff(HttpServletRequest req, HttpServletResponse resp)
	{
		eLog.setLogging(false);
	}


	/**
	 * Fires pool statistics events of the requested type.
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void snapshot(HttpServletRequest req, HttpServletResponse resp)
	{
		// Type values are matched without case against "ALL" and the task ids. Any other value
		// fires nothing, and no body is written.
		String type = req.getParameter("type");
		
		if (type == null || type.equalsIgnoreCase("ALL"))
		{
			fireThreadPoolEvent();
			fireConnectionPoolEvents();
		}
		else if (type.equalsIgnoreCase(StatsEvent.TASKID_THRD_POOL))
		{
			fireThreadPoolEvent();
		}
		else if (type.equalsIgnoreCase(StatsEvent.TASKID_CONN_POOL))
		{
			fireConnectionPoolEvents();
		}
	}

	/**
	 * Fires a statistics event for the server connection pool and for each
	 * distinct mirror and master database of the RDb subscriptions.
	 */
	public void fireConnectionPoolEvents()
	{
		try
		{
			SyncServerEventHandler eventHandler = SyncServerEventHandler.getInstance();
	
			ConnectionPool cPool = DSYDatabase.getSingleInstance().getConnectionPool();
			eventHandler.newSyncServerEvent(new ConnectionPoolEvent(cPool));
			
			// Keyed by database name, with null values, so a database used by several
			// subscriptions is reported only once.
			Map done       = new HashMap();
			List subs      = MetaData.getSubs();
			int iMax       = subs.size();
			
			// The catch is outside the loop, so the first failure stops the remaining pools from
			// being reported.
			for (int i=0; i<iMax; ++i)
			{
				Sub sub = (Sub)subs.get(i);
				
				if (!sub.isTypeRDb())
					continue;
				
				RDbSub rdbSub = (RDbSub)sub;
				
				DataSource ds = rdbSub.getMirror();
				if (ds != null && !done.containsKey(ds.getDatabase()))
				{
					cPool = ds.connect().getConnectionPool();
					eventHandler.newSyncServerEvent(new ConnectionPoolEvent(cPool));
					done.put(ds.getDatabase(), null);
				}
				
				ds = rdbSub.getMaster();
				if (ds != null && !done.containsKey(ds.getDatabase()))
				{
					cPool = ds.connect().getConnectionPool();
					eventHandler.newSyncServerEvent(new ConnectionPoolEvent(cPool));
					done.put(ds.getDatabase(), null);
				}
			}
		}
		catch(Throwable ex)
		{
			// Failures are traced, not thrown, so a snapshot request never fails on a bad pool.
			TraceMgr.traceException(ex, "WARNING: Unable to create connection pool statistics event");
		} 
	}
	
	/**
	 * Fires a statistics event for the server thread pool.
	 */
	public void fireThreadPoolEvent()
	{
		try
		{
			// The pool is looked up by the name "DB2eSS".
			ThreadPool tPool = ThreadPoolFactory.getInstance("DB2eSS");
			SyncServerEventHandler.getInstance().newSyncServerEvent(new ThreadPoolEvent(tPool));
		}
		catch(Throwable ex)
		{
			TraceMgr.traceException(ex, "WARNING: Unable to create thread pool statistics event");
		}
	}

	// Protected Operations
	// ---------------------------------------------------------------------------------------

	/**
	 * Answers unknown requests with a bad request error.
	 */
	protected void handleControllerNotFound(HttpServletRequest req,
		HttpServletResponse resp)
	{
		try
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		catch (IOException ex)
		{
			// Wrapped because this method cannot throw the checked IOException.
			throw new RuntimeException("IOException occured: " + ex.toString());
		}
	}


	/**
	 * Not implemented; answers with a bad request error.
	 * 
	 * @param req		the http request
	 * @param resp	the http response
	 */
	public void handleRequest(HttpServletRequest req, HttpServletResponse resp)
	{
		try
		{
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		catch (IOException ex)
		{
			// Wrapped because this method cannot throw the checked IOException.
			throw new RuntimeException("IOException occured: " + ex.toString());
		}

	}

	// Callbacks
	// ---------------------------------------------------------------------------------------

	/**
	* Stops logging and removes the event monitor from the SyncServerEventHandler listeners.
	* Invoked by app server when the servlet is unloaded.
	*/
	public void destroy()
	{
		// Turning logging off first writes the pending events and closes the gzip file with its
		// closing Root element.
		eLog.setLogging(false);	
		SyncServerEventHandler.getInstance().removeSyncServerListener(eMon);
		SyncServerEventHandler.getInstance().removeSyncServerListener(eLog);
		super.destroy();
	}

	/**
	 * Called by the servlet container to indicate to a servlet that the
	 * servlet is being placed into service.
	 *
	 * @exception ServletException if an exeption occurs
	 */
	public void init()
		throws ServletException
	{
		super.init();

		try
		{
			// Only the value "true", in any case, enables either monitor. A missing property
			// counts as off.
			boolean startLogging = System.getProperty("EventLog", "false").equalsIgnoreCase("true");
			boolean startMonitor = System.getProperty("EventMonitor", "false").equalsIgnoreCase("true");
			eMon = new MemoryEventMonitor();
			eMon.setMonitoring(startMonitor);
		   // Both monitors are registered whatever their state, and they only keep events while
		   // monitoring is on.
		   SyncServerEventHandler.getInstance().addSyncServerListener(eMon);
			
			eLog = new LogEventMonitor("dsyevents.xml.gz");
			eLog.setLogging(startLogging);			
		   SyncServerEventHandler.getInstance().addSyncServerListener(eLog);
		}
		catch(Exception ex)
		{
			// Wrapping makes the container fail the servlet load, rather than run with null
			// monitors.
			throw new ServletException(ex);
		}
	}

}
