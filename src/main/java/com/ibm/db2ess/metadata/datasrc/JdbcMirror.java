package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.exceptions.JdbcMirrorAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.JdbcMirrorDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A mirror whose settings are kept in one row of dsy.jdbc_mirror. The row is found by its
 * generated id once that is known, and otherwise by the pair of database and driver.
 */
public class JdbcMirror extends Mirror {

	static final String SQL_DELETE_JDBC_MIRROR_BY_ID
		= "delete from dsy.jdbc_mirror where id=?";

	static final String SQL_DELETE_JDBC_MIRROR_BY_DATABASE_DRIVER
		= "delete from dsy.jdbc_mirror where database=? and driver=?";

	/**
	 * The id is made by the database through generate_unique(), so marker 1 is the database and
	 * every marker sits one place lower than its column. The new id is only known after reading it
	 * back with the load-id statement.
	 */
	static final String SQL_INSERT_JDBC_MIRROR
		= "insert into dsy.jdbc_mirror(id, database, driver, userid, password, sync_window, sync_max_clients) values(generate_unique(),?,?,?,?,?,?)";

	/**
	 * Database and driver together stand in for the id before it is known; only the first matching
	 * row is read.
	 */
	static final String SQL_SELECT_JDBC_MIRROR_ID
		= "select id from dsy.jdbc_mirror where database=? and driver=? fetch first row only for read only";

	/**
	 * This order fixes the positions read in construct: id 1, database 2, driver 3, userid 4,
	 * password 5, sync_window 6, sync_max_clients 7.
	 */
	static final String JDBC_MIRROR_COLUMNS = " jmir.id, jmir.database, jmir.driver, jmir.userid, jmir.password, jmir.sync_window, jmir.sync_max_clients ";
	/**
	 * Must stay equal to the number of columns listed in JDBC_MIRROR_COLUMNS.
	 */
	static final int JDBC_MIRROR_COLUMN_COUNT = 7;
	
	static final String SQL_SELECT_JDBC_MIRROR_BY_ID
		= "select "+JDBC_MIRROR_COLUMNS+" from dsy.jdbc_mirror jmir where id=? fetch first row only for read only";

	static final String SQL_SELECT_JDBC_MIRROR_BY_DATABASE_DRIVER
		= "select "+JDBC_MIRROR_COLUMNS+" from dsy.jdbc_mirror jmir where database=? and driver=? fetch first row only for read only";

	static final String SQL_UPDATE_JDBC_MIRROR
		= "update dsy.jdbc_mirror set database=?, driver=?, userid=?, password=?, sync_window=?, sync_max_clients=? where id=?";

	static final String ADD_TAG_START = "<AddJdbcMirror>";
	static final String ADD_TAG_END = "</AddJdbcMirror>";

	static final String RM_TAG_START = "<RemoveJdbcMirror>";
	static final String RM_TAG_END = "</RemoveJdbcMirror>";

	/**
	 * Initialize the object with data from <code>rs</code>. Calls should be of
	 * the following form:
	 * <pre>
	 * stmt = con.prepareStatement(SQL_SELECT_JDBC_MIRROR_BY_ID);
     * stmt.setBytes(1, byteIds[i]);
	 * ResultSet rs = stmt.executeQuery();
     * if (rs.next()) {
     *    JdbcMirror obj = factory.createJdbcMirror();
     *    obj.construct(rs, JDBC_MIRROR_COLUMN_COUNT);
     *  ...
     * </pre>
	 *
	 * @param rs  ResultSet which was created with one of the queries defined in
	 *            this class.
	 * @param offset  offset in the ResultSet from where to get values
	 *
	 * @throws SQLException if a database exception occurs
	 */
	public void construct(ResultSet rs, int offset) throws SQLException {
		// Values are read by fixed position in the order of JDBC_MIRROR_COLUMNS, so adding or
		// reordering a column means changing both places.
		byteId_ = rs.getBytes(1);
		// id_ is the hex text of the same bytes, so the two forms always agree after a load.
		id_ = DSYUtilities.toHex(byteId_);
		// Text values are kept trimmed of surrounding blanks.
		database_ = StrUtil.trim(rs.getString(2));
		driver_ = StrUtil.trim(rs.getString(3));
		userid_ = StrUtil.trim(rs.getString(4));
		password_ = StrUtil.trim(rs.getString(5));
		syncWindow_ = rs.getInt(6);
		syncMaxClients_ = rs.getInt(7);
	}

	/**
	 * Gets the SQL statement to delete this mirror. The statement is prepared
	 * with the values for its markers: the id if it is known, otherwise
	 * database and driver.
	 *
	 * @return DELETE statement
	 *
	 * @throws SQLException if a database exception occurs
	 */
	protected PreparedStatement getDeleteStmt(Connection con) throws SQLException {
		PreparedStatement pStmt;
		// A null byteId_ means the row has not been loaded yet, so database and driver are used to
		// match it.
		if (byteId_ != null) {
			pStmt = con.prepareStatement(SQL_DELETE_JDBC_MIRROR_BY_ID);
			pStmt.setBytes(1, this.byteId_);
		} else {
			pStmt = con.prepareStatement(SQL_DELETE_JDBC_MIRROR_BY_DATABASE_DRIVER);
			pStmt.setString(1, database_);
			pStmt.setString(2, driver_);
		}
		return pStmt;
	}

	/**
	 * Stub; there is no GUI object for this mirror.
	 *
	 * @return always null
	 */
	public Object getGUI() {
		return null;
	}

	/**
	 * Gets the SQL statement to insert this mirror, prepared with the values
	 * for its markers:
	 * <ol>
	 * <li>database
	 * <li>driver
	 * <li>userid
	 * <li>password
	 * <li>sync_window
	 * <li>sync_max_clients
	 * </ol>
	 *
	 * @return INSERT statement
	 *
	 * @throws SQLException if a database exception occurs
	 */
	protected PreparedStatement getInsertStmt(Connection con) throws SQLException {
		// Markers 1 to 6 follow the column list after id, in the same order as the update
		// statement.
		PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_JDBC_MIRROR);
		pStmt.setString(1, database_);
		pStmt.setString(2, driver_);
		pStmt.setString(3, userid_);
		pStmt.setString(4, password_);
		pStmt.setInt(5, syncWindow_);
		pStmt.setInt(6, syncMaxClients_);
		return pStmt;
	}

	/**
	 * Gets the SQL statement to get the internal id from the other two values
	 * of this mirror, prepared with the values for its markers:
	 * <ol>
	 * <li>database
	 * <li>driver
	 * </ol>
	 *
	 * @return SELECT statement
	 *
	 * @throws SQLException if a database exception occurs
	 */
	protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException {
		PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_JDBC_MIRROR_ID);
		pStmt.setString(1, database_);
		pStmt.setString(2, driver_);
		return pStmt;
	}

	/**
	 * Gets the SQL statement to load this mirror from the database. The
	 * statement is prepared with the values for its markers: the id if it is
	 * known, otherwise database and driver.
	 *
	 * @return SELECT statement
	 *
	 * @throws SQLException if a database exception occurs
	 */
	protected PreparedStatement getLoadStmt(Connection con) throws SQLException {
		PreparedStatement pStmt;
		if (byteId_ != null) {
			pStmt = con.prepareStatement(SQL_SELECT_JDBC_MIRROR_BY_ID);
			pStmt.setBytes(1, byteId_);
		} else {
			pStmt = con.prepareStatement(SQL_SELECT_JDBC_MIRROR_BY_DATABASE_DRIVER);
			pStmt.setString(1, database_);
			pStmt.setString(2, driver_);
		}
		return pStmt;
	}

	/**
	 * Gets the SQL statement to update this mirror, prepared with the values
	 * for its markers:
	 * <ol>
	 * <li>database
	 * <li>driver
	 * <li>userid
	 * <li>password
	 * <li>sync_window
	 * <li>sync_max_clients
	 * <li>id
	 * </ol>
	 *
	 * @return UPDATE statement
	 *
	 * @throws SQLException if a database exception occurs
	 */
	protected PreparedStatement getUpdateStmt(Connection con) throws SQLException {
		PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_JDBC_MIRROR);
		pStmt.setString(1, database_);
		pStmt.setString(2, driver_);
		pStmt.setString(3, userid_);
		pStmt.setString(4, password_);
		pStmt.setInt(5, syncWindow_);
		pStmt.setInt(6, syncMaxClients_);
		// The id comes last because it belongs to the where clause. With a null byteId_ the
		// condition id = NULL is never true in SQL, so no row is updated.
		pStmt.setBytes(7, this.byteId_);
		return pStmt;
	}

	/**
	 * Gets XML needed to add myself from scratch.
	 *
	 * @param buff  StringBuffer to which to append this data
	 * @param indent  level where this is at (used to figure out spacing)
	 */
	public void getAddXML(StringBuffer buff, int indent) {
		// Each indent level adds one copy of Util.xmlspace. Attributes go one level deeper than
		// the tags.
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_START);
		char[] space2 = Util.repeat(indent+1, Util.xmlspace);
		XMLUtil.addAttrib(buff, "Database", database_, space2);
		XMLUtil.addAttrib(buff, "Driver", driver_, space2);
		XMLUtil.addAttrib(buff, "UserId", userid_, space2);
		XMLUtil.addAttrib(buff, "Password", password_, space2);
		XMLUtil.addAttrib(buff, "SyncWindow", String.valueOf(syncWindow_), space2);
		// Custom logic XML is nested one level deeper and comes before the closing tag.
		appendCustomLogicXML(buff, indent+1);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(ADD_TAG_END);
	}

	/**
	 * Gets XML needed to drop myself
	 *
	 * @param buff  StringBuffer to which to append this data
	 * @param indent  level where this is at (used to figure out spacing)
	 */
	public void getDropXML(StringBuffer buff, int indent) {
		char[] space = Util.repeat(indent, Util.xmlspace);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_START);
		char[] space2 = Util.repeat(indent+1, Util.xmlspace);
		// Database and driver are enough to identify the row, so nothing else is written.
		XMLUtil.addAttrib(buff, "Database", database_, space2);
		XMLUtil.addAttrib(buff, "Driver", driver_, space2);
		buff.append(Util.CRLF);
		buff.append(space);
		buff.append(RM_TAG_END);
	}

	static final String SQL_SELECT_JDBC_MIRROR_SUB_IDS = "select js.id from dsy.jdbc_subscriptions js where js.jdbc_mirror_id=?";

	protected PreparedStatement getSubIdStmt(Connection con) throws SQLException {
		// byteId_ has to be loaded first. With a null id no subscription row matches.
		PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_JDBC_MIRROR_SUB_IDS);
		pStmt.setBytes(1, byteId_);
		return pStmt;
	}

	public IdentifierStringHandler getIdentifierStringHandler() {
		// Mirror identifiers follow the same DB2 naming rules as a JDBC master.
		return JdbcMaster.db2NameHandler;
	}

	public SQLException createAlreadyExistsException(SQLException e) {
		return new JdbcMirrorAlreadyExistsException(this, e);
	}

	public SQLException createDoesNotExistException(SQLException e) {
		return new JdbcMirrorDoesNotExistException(this, e);
	}

    public void update(Connection conn) throws SQLException {
		// The stored state is read before super.update runs, so updateCustomLogic gets the values
		// as they were before this update.
		JdbcMirror old = MetaDataFactory.getMirrorFactory().getJdbcMirrorById(conn, getId());
		super.update(conn);
		updateCustomLogic(conn, old);
    }

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use,"
            + " duplication or disclosure restricted by GSA ADP Schedule Contract"
            + " with IBM Corp.";

}
