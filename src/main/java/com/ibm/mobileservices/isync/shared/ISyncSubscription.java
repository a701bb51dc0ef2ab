/*
 * Declares the view of a subscription: its names, id, target and adapter, its type and directory,
 * a sync mode and flag bits, and the TableMetaData entries for its tables, which can be looked up
 * by name or added one at a time.
 */
package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.midp.TableMetaData;

import java.util.Vector;

public interface ISyncSubscription {

    /**
     * Three subscription type codes; SUB_NORMAL is 0, which is also an int field's default value.
     */
    public static final int SUB_NORMAL = 0;
    public static final int SUB_UPLOAD     = 1;
    public static final int SUB_FILE       = 2;

    static public final String CONFIG_ADAPTER      = "ConfigAdapter";
    static public final String RDB_ADAPTER      = "rdbadapter";

    /**
     * Same bit, 0x0040, as the DIFF_CONF_OP flags in CSuProtocol.
     */
    static public final int SUB_SYNC_TRUE       = 0x0040;

    /**
     * The name of the subscription.
     */
	public java.lang.String getName();
	public java.lang.String getRealName();

    /**
     * Vector of TableMetaData objects.
     */
    public Vector getTableMetaDataVector();
    /**
     * The Vector is untyped, so each element needs a cast to TableMetaData when read.
     */
    public void   setTableMetaDataVector(Vector v);
    
    /**
     * The subscription id for this subscription.
     */
	public java.lang.String getId();
	
	/**
	 * The target name.
	 */
	
	public java.lang.String getTarget();

	
	public java.lang.String getAdapterName();
    
    public int    getSubsType();

    /**
     * Set the type of subscription.
     */
    public void setSubscriptionType(int subsType);
    public int  getSubscriptionType();
    public String getSubscriptionDir();
    public void setSubscriptionDir(String SubName);

    public String getSubsDirJdbcUrl();
    public void   setSubsDirJdbcUrl(String jdbcUrl);

    public void setOperation(String s);
    public String getOperation();
    // If this subscription is actively involved in a sync.
    public void setSyncMode(int flag);
    public int  getSyncMode();
    
    public void setFlag(int flag);
    public void clearFlag(int flag);
    public boolean flagIsSet(int flag);

    public TableMetaData getTableMetaDataByName(String name);
    public void          addTableMetaData(TableMetaData tmd);
    public double        tablePercentComplete(TableMetaData tmd);
    
}
