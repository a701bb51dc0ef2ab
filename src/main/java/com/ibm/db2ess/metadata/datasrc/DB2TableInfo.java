/*
 * Mirror table info for DB2 that, after the inherited control-db initialization, looks up the
 * changed-data table registered for its target table in ASN.IBMSNAP_REGISTER on the mirror
 * database and stores it as owner.table. The source change view name is only held here and set
 * from outside. cloneToMirror hands back the same object.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DB2TableInfo extends MirrorTableInfo {
    protected String changedDataTableName_;
    protected String sourceChangeViewName_;

	public static final String copyrightNotice = "Licensed Materials - "
		+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003     "
		+ "All Rights Reserved.  US Government Users Restricted "
		+ "Rights - Use, duplication or disclosure restricted by GSA ADP Schedule "
		+ "Contract with IBM Corp.";

    /**
     * Connects to the mirror through the subscription; if that fails the name is left unchanged.
     * Any exception from the query is only traced, so initialization continues, and the finally
     * block closes the result object and shuts the connection down.
     */
    private void initChangedDataTableName(){
		DSYDatabase db = getDbInfo().getSub().getMirror().connect();
		if(null == db){
			if(DSYUtilities.tracingError()){
				DSYUtilities.traceError(getClass().getName(), "initChangedDataTableName", "failed to connect to mirror database " + db);
			}
			return;
		}
		if(DSYUtilities.tracingEntry()){
			DSYUtilities.traceEntry(getClass().getName(), "initChangedDataTableName", null);
		}
		DSYDatabaseObject mdobj = null;
		try{
			// quotes in the names are doubled so they stay inside the SQL literals
			String sql = "SELECT CD_OWNER,CD_TABLE FROM ASN.IBMSNAP_REGISTER "
				+ "WHERE (SOURCE_OWNER='" + String.valueOf(getTargetSchema()).replace("'", "''")
				+ "' AND SOURCE_TABLE='" + String.valueOf(getTargetTable()).replace("'", "''") + "')";
			if(DSYUtilities.tracingSQL()){
				DSYUtilities.traceSQL(getClass().getName(), "initChangedDataTableName", null, sql);
			}
			mdobj = db.execute(sql);
			ResultSet rs = mdobj.getResultSet();
			// Only the first registered row is used; no row leaves the name as it was.
			if(rs != null && rs.next()){
				String rs1 = rs.getString(1);
				if(rs1 != null) {
					rs1 = rs1.trim();
				}
				String rs2 = rs.getString(2);
				if(rs2 != null) {
					rs2 = rs2.trim();
				}
				// Both parts are trimmed first, so owner "OWN " and table "CDT " give OWN.CDT; a
				// null owner stores the table part alone.
				if(rs1 != null) {
					setChangedDataTableName(rs1 + '.' + rs2);
				} else {
					setChangedDataTableName(rs2);
				}
			}
		}catch(Exception e){
			if(DSYUtilities.tracingException()){
				DSYUtilities.traceException(getClass().getName(), "initChangedDataTableName", e);
			}
		}finally{
			db.close(mdobj);
			db.shutdown();
		}
		if(DSYUtilities.tracingExit()){
			DSYUtilities.traceExit(getClass().getName(), "initChangedDataTableName", null);
		}
	}
	
	public String getChangedDataTableName() {
	    return changedDataTableName_;
	}
	
	public void setChangedDataTableName(String param) {
	    changedDataTableName_ = param;
	}
	
	public String getSourceChangeViewName() {
	    return sourceChangeViewName_;
	}
	
	public void setSourceChangeViewName(String param) {
	    sourceChangeViewName_ = param;
	}
	
    /**
     * Runs the inherited initialization first, then the lookup, which reads the target schema and
     * table.
     */
    public void initWithDataFromControlDb(Connection con) throws SQLException {
		super.initWithDataFromControlDb(con);
		initChangedDataTableName();
    }
    
    public MirrorTableInfo cloneToMirror(){
    	// Returns the same instance, not a copy, so changes through the result affect this object.
    	return this;
    }
}
