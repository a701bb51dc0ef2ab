package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.lf.LookupFiltering;
import com.ibm.db2ess.metadata.exceptions.CannotBlockMirrorException;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.exceptions.CannotReplicateException;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.Replicate;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * A target database fed by exactly one master. Every included subscription must use that master.
 * The class also caches the sync window version and each table's maximum tuple version.
 */
public abstract class Mirror extends DataSource implements RDbInfo {

    private static final String CLASSNAME = "Mirror";

    /** Default sync window. */
    protected int syncWindow_;

    /** Default maximum number of clients to sync at a time. */
    protected int syncMaxClients_;

    /** Source database for this mirror. */
    protected Master master_;

    /** Version of the sync window at last load from mirror configuration. */
    protected int syncWindowVersion_ = -1;

	/** engine to accomplish replication */
	protected Replicate replicate_;

    public int getSyncMaxClients() {
        return syncMaxClients_;
    }

    public int getSyncWindow() {
        return syncWindow_;
    }

    public void setSyncMaxClients(int syncMaxClients) {
        syncMaxClients_ = syncMaxClients;
    }

    public void setSyncWindow(int syncWindow) {
        syncWindow_ = syncWindow;
    }

    public void requestReplication(
        Connection conToDsyCtldb) throws CannotConnectToDatabaseException, CannotReplicateException {

		// Ask the database to replicate
		DSYDatabase dsydb = connect();

		// A null from connect() means the mirror database could not be reached.
		if(dsydb == null)
			throw new CannotConnectToDatabaseException(this);

		// The engine is created lazily and kept after use, so unblock() can release the block that
		// this same object took.
		if (replicate_ == null)
			replicate_ = new Replicate();

		try {
			replicate_.requestReplication(getDatabase(), conToDsyCtldb, DSYDatabase.isRunningInServer());
		} catch (Exception e) {
			// dump it to the trace
			DSYUtilities.traceException(CLASSNAME,"requestReplication",e);
			// Every failure is traced first and then wrapped, with the original exception passed
			// along.
			throw new CannotReplicateException(this, e);
		}
    }

    public void block() throws CannotConnectToDatabaseException, CannotBlockMirrorException {
		// Ask for a block on the database
		DSYDatabase dsydb = connect();

		if(dsydb == null)
			throw new CannotConnectToDatabaseException(this);

		if (replicate_ == null)
			replicate_ = new Replicate();

		try {
			replicate_.block(getDatabase(), DSYDatabase.isRunningInServer());
		} catch (Exception e) {
			// dump it to the trace
			DSYUtilities.traceException(CLASSNAME,"block",e);
			// Here the original exception reaches only the trace; the thrown exception does not
			// carry it.
			throw new CannotBlockMirrorException(this);
		}
    }

    public void unblock() throws SQLException {
		// Release the block on the database
		if (replicate_ != null)
			replicate_.unblock();
		// Clearing the engine makes the next block or replication request start a fresh one.
		// Calling unblock with no engine does nothing.
		replicate_ = null;
    }

    public String getDatabaseName() {
        return getDatabase();
    }

    /**
     * Delegates to the master. If the master is unknown, throws an
     * UnsupportedOperationException that carries the tables, subscriptions
     * and a stack trace.
     */
    public String getReplicationEngineClassName() {
        // master_ is only set by includeSub, so a mirror with no subscriptions has no master.
        if (getMaster() == null) {
            // The exception is thrown and caught at once only to capture a stack trace for the
            // message.
            try {
            	throw new Exception("Master of this Mirror is null. Mirror is "+
					getClass().getName());
            } catch (Exception e) {
				StringWriter s = new StringWriter();
				PrintWriter p = new PrintWriter(s);
				e.printStackTrace(p);
                throw new UnsupportedOperationException(
                    "\nTables of this mirror are: "
                        + DSYUtilities.toString(getTables())
                        + (("\n"
                            + "Subscriptions of this mirror are: "
                            + DSYUtilities.toString(getSubs()))
                            + e.getMessage())
                        + (". This RDbInfo represents "
                            + ("the mirror database <" + getDatabase())
                            + ">"
                            + ("" + " not a subscription. ")
                            + ("It needs know the master database "
                                + ("to decide what ReplicationEngineClassName"
                                    + ("" + " to return. "))
                                + ("Master for this Mirror is null. Stack trace="
                                    + s.toString()))));
            }
        }
        return getMaster().getReplicationEngineClassName();
    } // getReplicationEngineClassName()

    /**
     * If this is ever true, then it can be cast to this type.
     */
    public boolean isMirror() {
        return true;
    }

    /**
     * Since this is a mirror, it can cast itself into this type.
     */
    public Mirror getMirror() {
        return this;
    }

    /**
     * Gets the source database for this mirror (all of the associated
     * subscriptions should point to this one source).
     */
    public Master getMaster() {
        return master_;
    }

    /**
     * Overridden so that the mirror keeps track of its source database; all
     * subscriptions must share the same source.
     */
    public void includeSub(RDbSub sub) {
        // Every subscription must name its master before it can join a mirror.
        Master aMaster = sub.getMaster();
        if (aMaster == null) {
            throw new UnsupportedOperationException(
                "Unknown master for subscription " + sub.getName());
        }
        if (master_ == null) {
            master_ = aMaster;
        } else if (!master_.getDatabaseUrl().equalsIgnoreCase(aMaster.getDatabaseUrl())) {
            throw new UnsupportedOperationException(
                "This mirror is already associated with the source database "
                + master_.getDatabaseUrl()
                + ". It cannot be associated with subscription "
                + sub.getName() + " which uses different source database "
                + aMaster.getDatabaseUrl());
        }
        master_ = aMaster;

        // The cached version is reset below, so the next getSyncWindowVersion call recomputes the
        // maximum tuple versions, which may now cover more tables.
        super.includeSub(sub);

        // Adding another subscription invalidates sync window cache.
        syncWindowVersion_ = -1;

    } // includeSub(sub)

    /**
     * Removes the rows of the given clients from the client view tables
     * (DSY.CV*) of this mirror.
     *
     * @param listOfClients  list of Strings describing devices who should be
     *                       removed from client view tables
     *
     * @throws SQLException if a database exception occurs
     */
    public void resetDevices(List listOfClients)
        throws SQLException {

        // Empty out the view tables for a mirror database.
        Connection con = null;
        ResultSet rs = null;
        ConnectionFactory iDb = null;
        try {
            iDb = connect();
            if (iDb == null)
                throw new CannotConnectToDatabaseException(this);
            con = iDb.getConnection();
            if (con == null)
                throw new CannotConnectToDatabaseException(this);

            // Get views from the meta data of this target database. The views
            // of a mirror are all prefixed with "CV".
            DatabaseMetaData metaData = con.getMetaData();
            // Catalog and types are not restricted: this lists every table or view in schema DSY
            // whose name starts with CV.
            rs = metaData.getTables(null, "DSY", "CV%", null);
            while (rs.next()) {
                String table = rs.getString(3);
                
                // Delete the rows of each listed client from this view table.
                String tStr = "DELETE FROM DSY." + table;
                PreparedStatement ps = null;
                try {
					// Every CV table is expected to have a CLIENT column.
					tStr += " WHERE CLIENT = ?";
					ps = con.prepareStatement(tStr);
					// The statement is prepared once per table and run once per client. An empty
					// list deletes nothing.
					int n = listOfClients.size();
                    for (int i = 0; i < n; i++) {
                        String devName = (String) listOfClients.get(i);
                        ps.setString(1, devName);
                        ps.executeUpdate();
                    }
                } finally {
					// Closed for each table even when a delete fails, before moving to the next
					// table.
					Util.close(ps);
                }
            }
        } finally {
			Util.close(rs);
            // The connection goes back only if a factory was obtained; con may still be null here.
            if (iDb != null)
                iDb.release(con);
        }
    } // resetDevices(listOfClients)

	/**
	 * Returns the cached version and refreshes each table's max tuple version only when the mirror
	 * reports a newer one. With no tables nothing is queried, and the cached value is returned (-1
	 * until first set).
	 */
	public int getSyncWindowVersion() throws SQLException
	{
		Connection mirrCon = null;
		ConnectionFactory conFact = null;

		try 
		{
			// Sync this with sub activity so that tables don't get added during
			// this operation.
			synchronized(subsById_)
			{
				// A mirror without tables needs no connection.
				if (tables_.length > 0) 
				{
					// Connect in order to get latest sync window version
					// durring each load
					conFact = connect();
					if (conFact == null)
					{
						throw new CannotConnectToDatabaseException(this);
					}
					mirrCon = conFact.getConnection();
					if (mirrCon == null)
					{
						throw new CannotConnectToDatabaseException(this);
					}
					// Now load the version into the tables.
					ROMirrorReplState roMirrRS = new ROMirrorReplState(true, mirrCon);
					int latestSyncWindowVersion = roMirrRS.getSWVer(mirrCon);

					// If the latest sync window version is higher than the last one we
					// got, then get the new max tuple version for each table.
					if (syncWindowVersion_ < latestSyncWindowVersion)
					{
						// Work is done only when the version moves forward. For example, a cache
						// of 3 and a mirror value of 5 refresh every table and store 5; a cache of
						// 5 refreshes nothing.
						for (int i = 0; i < tables_.length; i++) {
							int version = getMaxTVForTable(mirrCon, tables_[i]);
							
							// IF LookupFiltering is enabled on this table, search
							// the LookupFiltering tables for MaxTVs and then
							// Compare the table.MaxTV to the LookupFiltering.MaxTV
							// and reset table.MaxTV to the higer for the two. 
							//
							
							LookupFiltering lf = tables_[i].getLookupFiltering();
							
							if(lf != null)
							{
								List lfTableFullNames = lf.getLookupTableVect();
								if (lfTableFullNames!=null && lfTableFullNames.size()>0)
								{
									for (int k=0; k < lfTableFullNames.size(); k++)
									{
										String fullTableName = (String)lfTableFullNames.get(k);
										RDbTableInfo anLFTable = getTable(fullTableName);
										// A table's MaxTV is the highest of its own and its lookup
										// tables' values. For example, 10 with a lookup table at
										// 12 gives 12.
										int v = getMaxTVForTable(mirrCon, anLFTable);
										if (v > version)
										{
											version = v;
										}
									}						
								}
							}

							tables_[i].setMaxTV(version);
						}
						// Stored only after every table has been set. If an exception is thrown
						// first, the old version stays and the next call tries again.
						syncWindowVersion_ = latestSyncWindowVersion;
					}
				}
			}
		}
		finally
		{
			if (conFact != null)
			{
				// Released on every path, including when an exception is thrown.
				conFact.release(mirrCon);
			}
		}
		return syncWindowVersion_;
	} // getSyncWindowVersion()


	// Get each table's max tuple version from the mirror
	private int getMaxTVForTable(Connection mirrCon, RDbTableInfo table) throws SQLException
	{
		// The mirror table is found through the table's mirror suffix.
		ROMirrorTV roMirrorTV = new ROMirrorTV(table.getMirrorTableSuffix(), false, null);
		return roMirrorTV.getMaxTupleVersion(mirrCon);
	}

	/**
	 * Setting -1 forces the next getSyncWindowVersion call to refresh the tables.
	 */
	public void setSyncWindowVersion(int syncWindowVersion)
	{
		syncWindowVersion_ = syncWindowVersion;
	}
	
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use,"
            + " duplication or disclosure restricted by GSA ADP Schedule Contract"
            + " with IBM Corp.";
}
