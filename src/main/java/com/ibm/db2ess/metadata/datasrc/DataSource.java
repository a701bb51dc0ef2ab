/*
 * Base for a relational data source: it holds connection settings, the subscriptions using the
 * source with the union of their tables, and a lazily loaded cache of tables the database reports.
 * Setters trim input and drop the cache, and connect hands out a cached database only when all
 * four settings are non-empty and it is connected. The table list and map are filled together by
 * reloadTables, and a null list means not loaded. Subclasses supply identifier handling, the
 * mirror, the sync window and the mirror flag.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.exceptions.CustomLogicInstantiationException;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.util.TableName;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.TriggerReplicationEngine;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class DataSource extends CustomLogicHolder implements TableHolder, RDbInfo {
	private static final String CLASSNAME = "DataSource";
	protected String database_ = "";
    protected String driver_ = "";
    protected String userid_ = "";
    protected String password_ = "";
    /**
     * Also serves as the lock in includeSub, which keeps subs_ and tables_ in step with it.
     */
    protected Hashtable subsById_ = new Hashtable();
    protected RDbSub [] subs_ = Util.EMPTY_RDBSUB_ARRAY;
    protected RDbTableInfo [] tables_ = Util.EMPTY_TABLE_INFO_ARRAY;
    /**
     * Null means not loaded; setters and failed connects set it back to null so the next request
     * reloads.
     */
    protected List availableTables_;
    protected Map availableTablesByFullName_;

	/**
	 * Returns null when settings are incomplete, no cached database exists, or it is not
	 * connected; the first and last cases also clear the table cache, and an unconnected database
	 * is shut down first.
	 */
	public DSYDatabase connect(){
		if(!isValid()) {
			availableTables_ = null;
			return(null);
		}
		DSYDatabase db = DSYDatabase.getCachedDatabase(getDatabase(), getDriver(), getUserid(), getPassword());
		if (null == db){
			return(null);
		}
		if(!db.isConnected()){
			availableTables_ = null;
			db.shutdown();
			return(null);
		}
		return db;
	}
	
	public boolean isValid(){
		// A setting that is empty, such as an empty password, makes the source invalid.
		return ((getDatabase() != null && getDatabase().length() > 0) &&
			(getDriver() != null && getDriver().length() > 0) &&
			(getUserid() != null && getUserid().length() > 0) &&
			(getPassword() != null && getPassword().length() > 0));
	}

    /**
	 * return the database (URL, alias...)
	 */
	public String getDatabase(){
		return database_;
	}

	/**
	 * return driver name
	 */
	public String getDriver(){
		return driver_;
	}

    /**
	 * return the password
	 */
	public String getPassword(){
		return password_;
	}

	/**
	 * return the userid
	 */
	public String getUserid(){
		return userid_;
	}

    /**
	 * Change the database
	 */
	public void setDatabase(String database){
		database_ = StrUtil.trim(database);
		availableTables_ = null;
	}

    /**
	 * Change the driver name
	 */
	public void setDriver(String driver){
		driver_ = StrUtil.trim(driver);
		availableTables_ = null;
	}

    /**
	 * Change the password
	 */
	public void setPassword(String password){
		password_ = StrUtil.trim(password);
		availableTables_ = null;
	}

	/**
	 * Change the userid
	 */
	public void setUserid(String userid){
		userid_ = StrUtil.trim(userid);
		availableTables_ = null;
	}

	/**
	 * An existing id replaces the old array entry and rebuilds tables_ from every held
	 * subscription, since the old one's tables may no longer apply. A new id only appends and
	 * merges its tables into the current set by name.
	 */
	public void includeSub(RDbSub sub){
		synchronized(subsById_){
			if (subsById_.containsKey(sub.getId())) {
				subsById_.put(sub.getId(), sub);
				int oldSubIndex = Util.findDomainById(subs_, sub.getId());
				if (oldSubIndex > -1) {
					subs_ = (RDbSub[])Util.remove(subs_, oldSubIndex);
				}
				subs_ = (RDbSub[])Util.grow(subs_, sub);
				Enumeration enumeration = subsById_.elements();
				List temp = Collections.EMPTY_LIST;
				while (enumeration.hasMoreElements()) {
					RDbSub aSub = (RDbSub)enumeration.nextElement();
					temp = Util.union(temp.toArray(), aSub.getTables(), Domain.comparatorByName);
				}
				tables_ = (RDbTableInfo[])temp.toArray(new RDbTableInfo[temp.size()]);
			} else { 
				subsById_.put(sub.getId(), sub);
				subs_ = (RDbSub[])Util.grow(subs_, sub);
		    	List l = Util.union(tables_, sub.getTables(), Domain.comparatorByName);
		    	tables_ = (RDbTableInfo[])l.toArray(new RDbTableInfo[l.size()]);
			}
		}
	}

	/**
	 * @return RDbTableInfo[] gets all the tables for the source db
	 */
	public RDbTableInfo[] getTables(){
		return tables_;
	}
	public RDbTableInfo getTable(String schemaName, String tableName) {
		if((null == schemaName) || (null == tableName) || 
			(0 == schemaName.length() || (0 == tableName.length()))) {
			return null;
		}
		// Example: ("S", "T") looks up "S.T"; a null or empty part returns null without searching.
		return getTable(schemaName + '.' + tableName);
	}

	/**
	 * @param schematableName the table name or schema.table name, case sensitive
	 */
	public RDbTableInfo getTable(String schematableName){
		if(null == schematableName || schematableName.length() == 0){
			return null;
		}
		RDbTableInfo [] tables = getTables();
		RDbTableInfo table = null;
		// Linear scan with case-sensitive equals; the first table whose bare or full target name
		// matches wins.
		for (int i = 0, n = tables.length; i < n; i++) {
			table = tables[i];
			if (table.getTargetTable().equals(schematableName) ||
					table.getFullTargetTableName().equals(schematableName)) {
				return table;
			}
		}
		return null;
	}
	public RDbInfo getUniqueRDbInfo(){
		return this;
	}
	public abstract IdentifierStringHandler getIdentifierStringHandler();
	/**
	 * Null asks JDBC getTables for every table type.
	 */
	static final String[] TABLE_TYPES = null; 
	public static final String copyrightNotice = 
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
		"     All Rights Reserved.  US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";
		
	/**
	 * Connects only when nothing is loaded; a failed connect throws with the database name, and
	 * the connection is released in finally.
	 */
	public synchronized Map getMapOfAvailableTables() throws SQLException{
		if(availableTables_ == null){
			DSYDatabase db = connect();
			if(db == null){
				throw new SQLException(Messages.getText(Messages.DSYG003E, new String[]{getDatabase()}));
			}
			Connection con = null;
			try{
				con = db.getConnection();
				DatabaseMetaData metadata = con.getMetaData();
				getMapOfAvailableTables(metadata);
			}finally{
				db.release(con);
			}
		}
		return availableTablesByFullName_;
	}

	public synchronized Map getMapOfAvailableTables(DatabaseMetaData metadata) throws SQLException{
		if(availableTables_ == null){
			reloadTables(metadata);
		}
		return availableTablesByFullName_;
	}

	public synchronized void reloadTables(DatabaseMetaData metadata) throws SQLException{
		ResultSet rs = null;
		ArrayList listOfTables;
		HashMap mapOfTables;
		try{
			// Null catalog and "%" patterns fetch every schema and table; columns 2 and 3 are the
			// JDBC schema and table names.
			rs = metadata.getTables(null, "%", "%", TABLE_TYPES);
			listOfTables = new ArrayList();
			mapOfTables = new HashMap();
			while(rs.next()){
				TableName tn = new TableName(rs.getString(2), rs.getString(3));
				listOfTables.add(tn);
				mapOfTables.put(tn, tn);
			}
		}finally{
			Util.close(rs);
		}
		// Assigned only after the whole result is read, so a failure leaves the earlier state; the
		// map is set before the list, so a non-null list implies a ready map.
		availableTablesByFullName_ = mapOfTables;
		availableTables_ = listOfTables;
	}

	public synchronized List getListOfAvailableTables() throws SQLException{
		if(availableTables_ == null){
			// Goes through the full connect path when nothing is loaded.
			getMapOfAvailableTables();
		}
		return availableTables_;
	}
	public String getDatabaseUrl(){
	   return getDatabase();
	}

	public com.ibm.db2ess.metadata.sub.RDbSub getSub() {
		// Always throws, since a data source has no single subscription.
		throw new UnsupportedOperationException("This RDbInfo represents a mirror not a subscription.");
	}
	
	public RDbSub[] getSubs(){
		return this.subs_;
	}

	public boolean isCachedValid(){
		return true;
	}
	public String getReplicationEngineClassName(){
		try{
			// Any exception is traced and null returned.
			return TriggerReplicationEngine.getReplicationEngineClassName(getDriver());
		}catch(Exception ex){
			DSYUtilities.traceException(CLASSNAME, "getReplicationEngineClassName", ex);
		}
		return null;
	}
	public String getName(){
		return getDatabase();
	}
	/**
	 * Only CustomLogicInstantiationException is swallowed; SQLException still propagates.
	 */
	public void loadCustomLogic(Connection conn) throws SQLException {
		try{
			super.loadCustomLogic(conn);
		}catch(CustomLogicInstantiationException ex){
			// deliberately ignored
		}
	}
	public abstract Mirror getMirror();
	public abstract int getSyncWindow();

	/**
	 * The returned text masks the password.
	 */
	public String toString(){
		// Fields are joined with ';' in order: inherited text, database, driver, userid, then a
		// fixed mask.
		return super.toString() + ';'
			+ database_ + ';'
			+ driver_ + ';'
			+ userid_ + ';'
			+ "********";
	}
	public abstract boolean isMirror();
}
