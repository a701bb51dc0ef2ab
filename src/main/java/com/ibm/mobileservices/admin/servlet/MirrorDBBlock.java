package com.ibm.mobileservices.admin.servlet;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.trace.TraceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

//
// "Blocking" is implemented in the following way:
// While clients sync, a connection selects from the dsy.lock table with RS:
//  "SELECT locked from dsy.lock WITH RS"
// Two connections are kept for this: the work connection, which holds the lock,
// and a swap connection.
//
// After swapLimit syncs, the swap connection selects the row before the old
// connection is rolled back, so the lock is held throughout the swap.
// The lock is released when the last sync thread leaves the block.
//

public class MirrorDBBlock {

	Mirror mirror;

	// The original connection used for blocking cleanup
	private Connection origConnection = null;
	// The "old" connection that is being replaced by the work connection
	private Connection swapConnection = null;
	// The connection used currently to select a row on the metadata table.
	private Connection workConnection = null;
	private ConnectionFactory mirrorConnectionFactory = null;

	private static final int REPLICATION_WAITING = 8;
	private static final int REPLICATION_INACTIVE = 0;

	private static final int NUM_CONNECTIONS = 2;

	// RefCount of threads accessing this block
	private int refCount = 0;
	private int swapCount = 0;
	private int swapLimit = 2;

	// Monitor on which Swapping is done.
	private Object swapMonitor = new Object();

	private static final String sqlLockRS = "SELECT locked from dsy.lock WITH RS";

	private static final String CLASSNAME = "MirrorDBBlock";
	/**
	 * Constructor.
	 */
	public MirrorDBBlock(Mirror mir) throws SQLException {
		mirror = mir;
		try {
			setupConnectionsForBlocking();
		} catch (SQLException e) {
			TraceMgr.traceException(e, null);
			throw e;
		}
	}

	private synchronized void setupConnectionsForBlocking() throws SQLException {
		mirrorConnectionFactory = ((DataSource) mirror).connect();

		// Obtain NUM_CONNECTIONS connections for blocking
		Connection[] conns = mirrorConnectionFactory.getConnections(NUM_CONNECTIONS);

		if (conns == null || conns.length != NUM_CONNECTIONS) {
			throw new SQLException("Could not obtain Connections for mirror Blocking..");
		} else {
			origConnection = conns[0];
			swapConnection = conns[1];
		}

		if (origConnection == null || swapConnection == null) {
			throw new SQLException("Could not obtain connections for mirrror blocking ..");
		}

		try {
			origConnection.setAutoCommit(false);
			swapConnection.setAutoCommit(false);
		} catch (SQLException se) {
			mirrorConnectionFactory.release(origConnection);
			mirrorConnectionFactory.release(swapConnection);
			throw se;
		}
		// By default the work connection is the origConnection
		workConnection = origConnection;
	}

	private void reObtainConnectionForBlocking(Connection connection, boolean isSwapping)
		throws SQLException {
		connection = mirrorConnectionFactory.swapConnection(connection);
		if (connection == null) {
			throw new SQLException("Could not obtain connections for mirrror blocking ..");
		}

		try {
			connection.setAutoCommit(false);
			String query = sqlLockRS;
			if (isSwapping) {
				swapConnection = connection;
			} else {
				workConnection = connection;
				origConnection = connection;
			}
		} catch (SQLException se) {
			mirrorConnectionFactory.release(connection);
			TraceMgr.traceException(se, null);
			throw se;
		}
	}

	public void incrementRefCount() throws SQLException, IllegalReplicationStateException {
		boolean did_swap = false;

		synchronized (swapMonitor) {
			try {
				if (swapCount > swapLimit - 1) {
					lockRow(swapConnection, true, true);
					did_swap = true;
				}
				
			} finally {
				try {

					synchronized (mirror) {
						refCount++;
						swapCount++;
						if (did_swap) {
							unlockRow(origConnection, true);
							//Swap connections
							workConnection = swapConnection;
							swapConnection = origConnection;
							origConnection = workConnection;
							swapCount = 1;
						}

						if (refCount == 1) {
							lockRow(workConnection, false, true);
						}
						TraceMgr.traceInfo(
							"incrementRefCount",
							this.CLASSNAME,
							"RDBSyncThreads="
								+ refCount
								+ ", ObjectId="
								+ this.hashCode());

						//Refuse to sync if the last replication failed.
						if (!checkReplicationState(workConnection)) {
							throw new IllegalReplicationStateException("The last replication on "
								+ ((DataSource) mirror).getName()
								+ "failed. Cannot Sync..");
						}
					}
				} catch (SQLException e) {
					TraceMgr.traceException(e, null);
					throw e;
				}
			}
		}
	}

	public void decrementRefCount() throws Exception {
		synchronized (mirror) {
			refCount--;
			if (refCount < 0) {
				refCount = 0;
				TraceMgr.traceInfo(
					"decrementRefCount",
					this.CLASSNAME,
					"ALERT ::::  Refcount = " + refCount);
			}

			TraceMgr.traceInfo(
				"decrementRefCount",
				this.CLASSNAME,
				"RDBSyncThreads=" + refCount + ", ObjectId=" + this.hashCode());

			if (refCount == 0) {
				swapCount = 0;

				//Unlock the connection currently in use
				unlockRow(workConnection, false);
			}
		}
	}

	private void lockRow(Connection conn, boolean isSwapping, boolean tryAgain) throws SQLException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			pStmt = conn.prepareStatement(sqlLockRS);
			rs = pStmt.executeQuery();
		} catch (SQLException se) {
			TraceMgr.traceException(
				se,
				"isSwapping=" + isSwapping + ", OS= " + System.getProperty("os.name"));

			if (tryAgain) {
				//Re-obtain the connections.
				reObtainConnectionForBlocking(conn, isSwapping);
				TraceMgr.traceInfo(
					"lockRow",
					CLASSNAME,
					"Handling stale connections. Re-acquiring the connections for Blocking");
				if (isSwapping) {
					lockRow(swapConnection, isSwapping, false);
				} else {
					lockRow(origConnection, isSwapping, false);
				}
			} else {
				throw se;
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException se) {
				}
			if (pStmt != null)
				try {
					pStmt.close();
				} catch (SQLException se) {
				}
		}
	}

	private void unlockRow(Connection conn, boolean isSwapping) throws SQLException {
		try {
			conn.rollback();
		} catch (SQLException se) {
			TraceMgr.traceInfo(
				"unlockRow",
				CLASSNAME,
				"Might be Stale conn while unlocking.. Expect to get new ones in lockRow"
					+ " : swapping = "
					+ isSwapping);
			TraceMgr.traceException(se, null);
		}
	}

	private boolean checkReplicationState(Connection conn) throws SQLException {
		//Count the replication states that are waiting or inactive; exactly one is expected.
		int replicationState = REPLICATION_INACTIVE;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			String query =
				"SELECT COUNT(*) FROM DSY.REPLICATIONSTATE "
					+ " WHERE STATE = "
					+ REPLICATION_WAITING
					+ " OR STATE = "
					+ REPLICATION_INACTIVE;

			pstmt = conn.prepareStatement(query);
			rs = pstmt.executeQuery();
			if (rs.next() == false) {
				rs.close();
				pstmt.close();
				return false;
			}
			replicationState = rs.getInt(1);
			rs.close();
			pstmt.close();
		} catch (SQLException se) {
			TraceMgr.traceException(se, null);
			throw se;
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException se) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (SQLException se) {
				}
		}

		return (replicationState == 1) ? true : false;
	}
}
