package com.ibm.mobileservices.isync.midp;

import com.ibm.mobileservices.isync.debug.Debug;

import java.util.Vector;

/**
Base ISyncSubscription class. <br>

ISyncSubscription specifies an adapter target and any tables for synchronization<br>

*/
public class ISyncSubscription {
	protected String subName ;          // subscription name
	protected String id ;           // subscription id
	protected String target ;   /* adapter name */
	protected Vector tables ;
	public static final int SUB_NORMAL = 0;
	public static final int SUB_UPLOAD = 1;
	public static final int SUB_FILE  = 2;
	
	protected int subType = SUB_NORMAL ;	

	/*--------defines for adapters----------*/
	protected static final String CONFIG_ADAPTER = "ConfigAdapter";
	protected static final String RDB_ADAPTER = "rdbadapter";
	
	/**
	 * Create a new ISyncSubscription with no database tables.
	 * @param name subscription name
	 * @param id subscription id 
	 */
	public ISyncSubscription( String name, String id) {
		doConstructor(name, id);	
	}
	
	/**
	 * This is shared by both constructors. A null name selects the CONFIG_ADAPTER target, and any
	 * other name, including an empty one, selects RDB_ADAPTER.
	 */
	private final void doConstructor( String name, String id) {
		subName = name;
		this.id = id;
		if( name == null ) target = CONFIG_ADAPTER;
		else target = RDB_ADAPTER ;					
	}
	/** Create a new ISyncSubscription with database tables.
	 * @param name subscription name
	 * @param id subscription Id  
	 * @param ResultSets Vector of TableMetaData 
	 */
	public ISyncSubscription( String name, String id, Vector ResultSets) {
		doConstructor(name, id);
		// The caller's Vector is kept by reference, so later changes to it show up here. A null
		// argument leaves tables null until addTableMetaData creates one.
		if( ResultSets != null ) tables = ResultSets;
	}
	/**
	 * @return the subscription name
	 */
	public String getName() { 
		return subName;
	}
	
	/**
	 * @return the subscription Id
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the adapter target name
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * It is okay for subscription and adapter name to be different
	 * @return the adapter name
	 */
	public String getAdapterName() {
		// A named subscription gets null here, not its target.
		if( subName == null ) return "CONFIG" ;
		return null;
	}
	
	
	/**
	 * Gets the TableMetaData for this ISyncSubscription with a given table name
	 * @param tableName table name
	 * @return the TableMetaData for this ISyncSubscription, if it exists
	 */
   public TableMetaData getTableMetaDataByName( String tableName ) {
		// Each stored TableMetaData needs a non-null table name, because equals is called on it. A
		// null tableName argument matches nothing.
		for( int t = 0; tables != null && t < tables.size(); t++ ) {
			TableMetaData  rs = (TableMetaData ) tables.elementAt(t);
				if( rs.getTableName().equals(tableName) ) return rs;
		}
		return null;
		
	}

	
	/**
	 * Adds a TableMetaData to this ISyncSubscription.
	 * @param rs TableMetaData
	 */
	public void addTableMetaData(TableMetaData rs) {
		// The Vector is created on first use, so a subscription built without tables can still
		// take them.
		if( tables == null ) tables = new Vector();
		tables.addElement(rs);
	}

	/**
	 * This may return null when no tables were ever given or added.
	 */
	public Vector getTableMetaDataVector() {
		return tables;
	}

	
	
	/**
	 * @return  a String representation of this ISyncSubscription.
	 */
	public String toString() {
		// Without Debug.DEBUG this returns just the name, which is null for a config subscription.
		if( Debug.DEBUG ) {
			String s = "name="+subName+" id="+id+" target="+target;
			if( tables != null ) {
				s +=" tables=";
				for( int t = 0; t < tables.size(); t++ ) {
					TableMetaData  rs = (TableMetaData ) tables.elementAt(t);
					s += rs.getTableName() + " ";
				}
			}
			return s;
		}
		return subName;
	}
	
	public void setSubscriptionType( int type ) {
		subType = type;
	}
		
	public int getSubscriptionType() {
		return subType ;
	}
}
