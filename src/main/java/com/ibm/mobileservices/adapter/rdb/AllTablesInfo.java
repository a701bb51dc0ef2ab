/*
 * Collects what one sync session needs about its tables: a Properties map from a "schema
 * tableName" key to a TableInfo, plus session settings such as the connection, client and device
 * identity, operation, subscription and message limits. Callers fill the settings through the
 * setters and add tables with addTable. When the key already exists, addTable merges the new
 * table's vectors into the stored entry instead of replacing it. Readers walk the entries through
 * tableInfos, isEmpty and numberDataElems, or fetch one table with getTableInfo using the same key
 * form. resetAllTablesInfoProp swaps in a fresh map and leaves every session setting in place.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbInfo;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 *
 * <p>Title: AllTablesInfo</p>
 * <p>Description: Includes all the tables info related to a sync session
 *
 */
public class
    AllTablesInfo
	implements
	MdspConst,
	AdapterConst
{
	// Contents, keyed by "schema tableName"
	private Properties allTablesInfoProp_ = null;

	private String target_ = null;

	private String databaseName_;

    /**
     * The client id is set directly by setClient(String) or built by setDeviceNameId as
     * deviceName_deviceId; whichever of the two runs last wins.
     */
    private String client_;
	/**
	 * Admin client object, set by the setClient(Client) overload; it is separate from the client_
	 * string.
	 */
	private Client adminClient_ = null;

	private int session_;

	private Connection con_; 
	private int SWVersion_;
	/**
	 * Defaults to "1.0" until setMdspVersion replaces it.
	 */
	private String mdspVersion_ = "1.0";
	private String operation_;

	private Vector subscriptionReplSubTableVect_; 

	/**
	 * Default value until setMIBEnum is called; getMIBEnum returns it unchanged.
	 */
	private int MIBenum_ = 2252;

	private CumulativeErrorsInfo cumulativeErrorsInfo_;
    
    private RDbInfo rDbInfo_;
    protected String userName_ = null;
    protected String userPassword_ = null;

    private String deviceName_;
    private String deviceId_;
    protected com.ibm.mobileservices.util.TraceMgr tr_;

    
    protected Subscription subscription_; 	// RDb or DPropr subscription
    protected SubscriptionRDb subscriptionTable_; 	// RDb specific subscription
	protected int maxMsgSize_; // maximum message size
	protected boolean wbxml_;

	public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

    /**
     * Starts with an empty table map, the shared TraceMgr instance and WBXML enabled. Fields
     * without an initializer stay null or 0 until their setter runs.
     */
    public AllTablesInfo(){
		allTablesInfoProp_ = new Properties();
		tr_ = TraceMgr.getInstance();
		wbxml_ = true;
	}

	/*###########################################################*/
	protected void addTable(String schema, String tableName, TableInfo tableInfo) {
		if(DSYUtilities.tracingEntry()) {
			TraceMgr.traceEntry(1, 1, getClass().getName() + ".addTable", new Object[]{tableName, tableInfo}, null);
		}
		// Uses the same key form as getTableInfo; for example, schema SALES and table ORDERS give
		// "SALES ORDERS". A null schema becomes the text "null" through string concatenation.
		String fullTableName = schema + ' ' + tableName;
		Object element = allTablesInfoProp_.get(fullTableName);
		// Merges the two entries. For each index i of the existing entry's vector array, every
		// element of the input's vector i is appended in order to the existing vector i. For
		// example, existing [a],[b] plus input [c],[d,e] yields [a,c],[b,d,e]. The loop is bounded
		// by the existing array, so the input needs at least as many vectors. Duplicates are
		// appended again, not skipped, and the input TableInfo object itself is not stored.
		if (element != null) {  // add to the existing one
			TableInfo existingTableInfo = (TableInfo) element;
  			Vector[] existingTableInfoVect = null;
  			Vector[] inputTableInfoVect = null;
			existingTableInfoVect = existingTableInfo.getTableInfoVect();
			inputTableInfoVect = tableInfo.getTableInfoVect();
			for (int i=0; i<existingTableInfoVect.length; i++) {
				Vector existingVect = existingTableInfoVect[i];
				Vector inputVect = inputTableInfoVect[i];
				for (int j=0; j<inputVect.size(); j++)
					existingVect.addElement(inputVect.elementAt(j));
			}
		}
		else  // doesn't exist yet
			allTablesInfoProp_.put(fullTableName, tableInfo);
		if (DSYUtilities.tracingExit())
			TraceMgr.traceExit(1, 1, getClass().getName() + ".addTable", new Object[]{allTablesInfoProp_}, null);
	}
	/*###########################################################*/
	public Client getAdminClient() {
		return adminClient_;
	}
	/*###########################################################*/
	protected Properties getAllTablesInfoProp() {
		return allTablesInfoProp_;
	}
	/*###########################################################*/
	public String getClient() {
		return client_;
	}

	/*###########################################################*/
	public Connection getConnection() {
		return con_;
	}
	/*###########################################################*/
	public CumulativeErrorsInfo getCumulativeErrorsInfo() {
		return cumulativeErrorsInfo_;
	}
	/*###########################################################*/
	public String getDatabase() {
		return databaseName_;
	}
	/*###########################################################*/
	 public String getDeviceId() {
	     return deviceId_;
	 }

	 /*###########################################################*/
	 protected String getDeviceName() {
	     return deviceName_;
	 }

	/*###########################################################*/
	 public int getMaxMsgSize() {
	     return maxMsgSize_;
	 }

	 /*###########################################################*/
	protected String getMdspVersion() {
		return mdspVersion_;
	}
	/*###########################################################*/
	public int getMIBEnum() {
		return MIBenum_;
	}
	/*###########################################################*/
	public String getOperation() {
		return operation_;
	}
	/*###########################################################*/
	public int getOperationInt() {
		// A null operation gives 0. Only the exact, case-sensitive "SYNCHRONIZE" gives
		// C_OP_SYNCHRONIZE (1). Any other string, such as "REFRESH" or "synchronize", gives
		// C_OP_REFRESH (0), the same value as the null case.
		int result=0;
		if (operation_ != null) {
			if (operation_.equals("SYNCHRONIZE"))
				result = C_OP_SYNCHRONIZE;
			else result = C_OP_REFRESH;
		}
		 return result;
    }
	/*###########################################################*/
	protected RDbInfo getRDbInfo() {
		return rDbInfo_;
	}
	/*###########################################################*/
	public int getSession() {
		return session_;
	}
	/*###########################################################*/
	protected Subscription getSubscription() {
		return subscription_;
	}
	/*###########################################################*/
	protected Vector getSubscriptionReplSubTableVect() {
		return subscriptionReplSubTableVect_;
	}
	/*###########################################################*/
	protected SubscriptionRDb getSubscriptionTable() {
		return subscriptionTable_;
	}
	/*###########################################################*/
	protected int getSWVersion() {
		return SWVersion_;
	}
	/*###########################################################*/
	protected TableInfo getTableInfo(String schema, String tableName) {
		// Builds the key as in addTable; returns null when no table was added under that schema
		// and name.
		return (TableInfo) allTablesInfoProp_.get(schema + ' ' + tableName);
	}
	/*###########################################################*/
	public String getTargetSubscription() {
		return target_;
	}
	/*###########################################################*/
	protected String getUserName() {
		return userName_;
	}
	/*###########################################################*/
	protected String getUserPassword() {
		return userPassword_;
	}
	/*###########################################################*/
	protected boolean isEmpty() {
		// True when the map has no entries or every TableInfo reports itself empty; the loop stops
		// at the first non-empty table.
		boolean result=true;
		TableInfo tableInfo;
		Enumeration enAllTablesInfoProp = allTablesInfoProp_.elements();
		while (enAllTablesInfoProp.hasMoreElements()) {
			tableInfo = (TableInfo) enAllTablesInfoProp.nextElement();
			if (!tableInfo.isEmpty()) {
				result = false;
				break;
			}
		}
		return result;
	}

	/*###########################################################*/
	protected boolean isWbxml() {
		return true;
	}

	/*###########################################################*/
	protected int numberDataElems() {
		// Sums each table's data element count; an empty map gives 0.
		int result = 0;
  		TableInfo tableInfo;
		Enumeration enAllTablesInfoProp = allTablesInfoProp_.elements();
		while (enAllTablesInfoProp.hasMoreElements()) {
			tableInfo = (TableInfo) enAllTablesInfoProp.nextElement();
			result += tableInfo.numberDataElems();
		}
		return result;
	}

	/*###########################################################*/
	protected void resetAllTablesInfoProp() {
		// Replaces the map rather than clearing it, so a Properties object obtained earlier from
		// getAllTablesInfoProp keeps the old entries. Session settings are not touched.
		allTablesInfoProp_ = new Properties();
	}

	/*###########################################################*/
	public void setClient(Client c) {
		adminClient_ = c;
	}
	/*###########################################################*/	
	public void setClient(String s) {
		client_ = s;
	}

	/*###########################################################*/
	public void setConnection(Connection con) {
		con_ = con;
	}
	/*###########################################################*/
	public void setCumulativeErrorsInfo(CumulativeErrorsInfo cumErrInfo) {
		cumulativeErrorsInfo_ = cumErrInfo;
	}

	/*###########################################################*/
	public void setDatabaseName(String databaseName) {
		databaseName_ = databaseName;
	}
	
	/*###########################################################*/
	public String setDatabaseName(String client, String syncStore) {
		// Takes the name from rDbInfo_ rather than from the arguments, so setRDbInfo must be
		// called first; otherwise rDbInfo_ is null and this line throws NullPointerException.
		databaseName_ = rDbInfo_.getName();
		return databaseName_;
	}

	/*###########################################################*/
	
	public void setDeviceNameId( String deviceName, String deviceId ){
        // Also overwrites client_ with deviceName, '_' and deviceId; for example, "PDA" and "42"
        // give "PDA_42". A null part appears as the text "null".
        deviceId_ = deviceId;
        deviceName_ = deviceName;

        client_ = deviceName + '_' + deviceId_;
	}
	/*###########################################################*/
	
	public void setMaxMsgSize( int maxMsgSize ){
		maxMsgSize_ = maxMsgSize;
	}

	/*###########################################################*/
	protected void setMdspVersion( String s ){
		mdspVersion_ = s;
	}

	/*###########################################################*/
	public void setMIBEnum( int mibenum  ){
		MIBenum_ = mibenum;
	}
	/*###########################################################*/
	public void setOperation(String s) {
		operation_ = s;
	}
	/*###########################################################*/
	public void setRDbInfo(RDbInfo rDbInfo) {
		rDbInfo_ = rDbInfo;
	}
	/*###########################################################*/
	public void setSession(int session) {
		session_ = session;
	}
	
	/*###########################################################*/
	protected void setSubscription(Subscription sub) {  // RDb or DProp
		subscription_ = sub;
	}
	
	/*###########################################################*/
	protected void setSubscriptionReplSubTableVect(Vector v) {
		subscriptionReplSubTableVect_ = v;
	}
	/*###########################################################*/
	protected void setSubscriptionTable(SubscriptionDPropr st) {
		// SubscriptionDPropr must be assignable to SubscriptionRDb for this to compile, so both
		// overloads fill the same field and the last call wins.
		subscriptionTable_ = st;
	}
	/*###########################################################*/
	protected void setSubscriptionTable(SubscriptionRDb st) {
		subscriptionTable_ = st;
	}
	/*###########################################################*/
	protected void setSWVersion(int i) {
		SWVersion_ = i;
	}
	/*###########################################################*/
    public void setTargetSubscription(String target) {
		target_ = target;
	}
	/*###########################################################*/
	protected void setUserName(String s) {
		userName_ = s;
	}
	/*###########################################################*/
	protected void setUserPassword(String s) {
		userPassword_ = s;
	}
  	
	/*###########################################################*/
	
	public void setWbxml( boolean b ){
		wbxml_ = b;
	}

	/*###########################################################*/
	protected Enumeration tableInfos() {
		// Enumerates the map held at call time; after resetAllTablesInfoProp, an enumeration
		// obtained earlier still walks the old map.
		return allTablesInfoProp_.elements();
	}
	/*###########################################################*/
	public String toString()   {
		// A null database name or device id prints as empty text instead of "null"; session and
		// version are ints and print as numbers.
		String database = "";
		String deviceId = "";
		String version ="";
		if (databaseName_ != null)
			database = databaseName_;
		if (deviceId_ != null)
			deviceId = deviceId_;
		return "AllTablesInfo 'database:" + database + "   client: " +	deviceId + "   Session: " + session_ + "   version: " +	SWVersion_ + '\'';
	}
}
