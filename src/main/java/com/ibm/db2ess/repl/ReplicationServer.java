package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicator;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * The replication server (started by the ReplWrapper servlet): one ReplicationMgr per mirror
 * database in use, each replicating on its timer, a recovery manager that recovers the databases
 * it is alerted about, and replication on demand published for the other servers.
 */
public class ReplicationServer extends HttpServlet
{
	private static final String CLASSNAME = "ReplicationServer";
	/** How often the recovery manager runs, in milliseconds. */
	private static final long RECOVERY_INTERVAL = 60000L;

	private static ReplicationServer singleInstance_ = null;

	/** ReplicationMgr by mirror database name. */
	private Hashtable repMgrs_ = new Hashtable();
	private ReplicationRecoveryMgr recoveryMgr_ = null;
	private Timer timer_ = null;

	public ReplicationServer() throws SQLException
	{
		singleInstance_ = this;
	}

	public static ReplicationServer getSingleInstance()
	{
		return singleInstance_;
	}

	public void init(ServletConfig iConfig) throws ServletException
	{
		if (iConfig != null)
			super.init(iConfig);
		recoveryMgr_ = new ReplicationRecoveryMgr(this);
		timer_ = new Timer("ReplicationServer", true);
		timer_.schedule(recoveryMgr_, RECOVERY_INTERVAL, RECOVERY_INTERVAL);
		try {
			List mirrors = MetaData.getMirrorsInUse();
			for (Iterator it = mirrors.iterator(); it.hasNext();) {
				Mirror mirror = (Mirror) it.next();
				ReplicationMgr repMgr = new ReplicationMgr(mirror);
				try {
					repMgr.initialize();
					repMgr.start(false);
				} catch (Exception e) {
					TraceMgr.traceException(e, null);
				}
				// kept even when the start failed, so the recovery manager can restart it
				repMgrs_.put(repMgr.getDatabaseName(), repMgr);
			}
		} catch (SQLException se) {
			destroy();
			throw new ServletException("Cannot read the mirror databases from the control database.", se);
		}
		try {
			InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator();
			if (isc != null)
				isc.publishService("replicateOnDemand", this,
					getClass().getMethod("replicateOnDemand", new Class[] { String.class, Integer.class }));
		} catch (Exception e) {
			DSYUtilities.traceException(CLASSNAME, "init", e);
		}
	}

	/** The ReplicationMgr of a mirror database, or null when the database is no mirror in use. */
	public ReplicationMgr getReplicationMgr(String iDatabaseName)
	{
		return (ReplicationMgr) repMgrs_.get(iDatabaseName);
	}

	/** Queues the database for recovery by the recovery manager. */
	public void alertRecoveryMgr(String iDatabaseName)
	{
		recoveryMgr_.enable(iDatabaseName);
	}

	/** Published for remote calls; replicates the mirror now. */
	public boolean replicateOnDemand(String iMirrorDatabaseName, Integer iTimeout)
	{
		ReplicationTimer.replicateOnDemand(iMirrorDatabaseName, iTimeout);
		return true;
	}

	public void destroy()
	{
		if (timer_ != null)
			timer_.cancel();
		for (Iterator it = repMgrs_.values().iterator(); it.hasNext();)
			((ReplicationMgr) it.next()).shutdown();
		repMgrs_.clear();
		singleInstance_ = null;
	}
}
