/*
 * Converts subscriptions from the old admin model, with a DPropr or JDBC payload, into the new
 * metadata subscription model. createReplSub and createJdbcSub each check the payload type and
 * borrow one connection from MetaDataFactory. Through that connection they look up the adapter,
 * master and mirror, copy the scalar settings, and then call convertTables. convertTables builds
 * each table and, in turn, its columns, indexes and custom logic. The connection is released in a
 * finally block. Debug output records the old and new forms around each step.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.utils.Debug;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.SubscriptionDPropr;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Convert from the old replication sub model to the new replication sub model
 */
public final class Compatibility 
{
    public static final String copyrightNotice = "Licensed Materials - Property of " +
    "Northwind (c) Copyright Northwind Systems 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Northwind Systems.";

    /**
     * Create new style sub from old style sub
     * @param s old style sub
     * @return new style sub
     * @throws SQLException errors to be logged
     */
    public static DProprSub createReplSub(Subscription s) throws SQLException
    {   
        Debug.print("\nOld subscription is:");
        Debug.print(String.valueOf(s));
        
        // The type check runs before any connection is taken, and a wrong type fails with an
        // unchecked IllegalStateException rather than an SQLException.
        if (!s.isTypeDPropr())
        {
            throw new IllegalStateException("Subscription type must be dpropr.");
        }
                        
	    SubscriptionDPropr sd = s.getObjectAsDPropr();
	    DProprSub newSub = null;
	    Connection con = null;
	    try
	    {
	        // The call is inside the try, so the finally block runs even when a later lookup
	        // throws. If getConnection itself throws, con is still null when release is called.
	        con = MetaDataFactory.getConnection();
		    // get the adapter		   
		    Adapter adp = MetaData.getAdapterById( con, 
		        s.getAdapter_id() );
		    // Passing true matches what createJdbcSub passes for pull subscriptions. The cast
		    // requires the factory to return a DProprSub for this adapter, otherwise a
		    // ClassCastException escapes after the connection is released.
		    newSub = (DProprSub) MetaDataFactory.getSubFactory().
		    		createRDbSub( adp, true );
		    
		    // Only the exact string "Y" turns blocking on; null, "y" or "N" all give false.
		    newSub.setBlock("Y".equals(s.getBlock()));
		    newSub.setId (s.getId());
		    newSub.setDescription (s.getDescription());		
		    newSub.setDeviceTypes (s.getDevice_types());
            newSub.setEncryptionLevel(s.getEncryptionLevel());
            
            // Timestamp.valueOf needs the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...] and
            // throws IllegalArgumentException on any other text. A null timestamp leaves the new
            // sub's value unset.
            if (s.getTimestamp() != null)
            {
                newSub.setTimestamp(Timestamp.valueOf (s.getTimestamp()));
            }
		        
	        newSub.setTargetDatabase(sd.getTarget_database());
	        // lookup the master and mirror objects in the target database
	        Master master = MetaDataFactory.getMasterFactory().
	                        getReplMaster(con,
	                            sd.getMasterAs().getSystem(), // node
	                            sd.getMasterAs().getInstance(), // dsname
	                            ((SubscriptionDatasourceObject) sd.getMasterAs()).getDatabase()); // dsdb
	        
	        // The master is found by node, instance name and database, while the mirror is found
	        // by its database alone. Both casts require the datasource objects to be
	        // SubscriptionDatasourceObject.
	        Mirror mirror = MetaDataFactory.getMirrorFactory().
	                        getReplMirror(con,
	                            ((SubscriptionDatasourceObject) sd.getMirrorAs()).getDatabase()); // dsdb
	        
	        newSub.setMaster(master);
	        newSub.setMirror(mirror);
	        newSub.setBlockUntilReplicate(s.isBlockUntilReplicate());
	        // Tables are converted last because convertTables reads the sub's byte id and
	        // factories and sets the sub as each table's parent and db info.
	        newSub.setTables(convertTables(newSub, sd.getDb2DbInfo().getTables()));
	    }
	    finally
	    {
	        MetaDataFactory.release(con);
	    }
        // This is reached only if the try block completed, so newSub is non-null here.
        Debug.print("\nSubscription is:");
	    Debug.print(newSub.toStringVerbose());  
	    return newSub;
    }
	
	/**
	 * Create new style sub from old style sub
	 * @param s old style sub
	 * @return new style sub
	 * @throws SQLException errors to be logged
	 */
    public static JdbcSub createJdbcSub(Subscription s) throws SQLException
    {	
        Debug.print("\nOld subscription is:");
        Debug.print(String.valueOf(s));
        
        if (!s.isTypeJdbc())
        {
            throw new IllegalStateException("Subscription type must be jdbc.");
        }
	    SubscriptionJdbc sj = s.getObjectAsJdbc();
	    JdbcSub newSub = null;
	    Connection con = null;
	    try
	    {
	        con = MetaDataFactory.getConnection();
		    // get the adapter
		    Adapter adp = MetaData.getAdapterById( con, 
		        s.getAdapter_id() );
		    
		    // A put subscription (push) gets false from the factory and a get subscription (pull)
		    // gets true. The result must be a JdbcSub in both cases.
		    if (sj.isPut())
            {
                // push
		        newSub = (JdbcSub) MetaDataFactory.getSubFactory().
		        	createRDbSub( adp, false );
            }
            else
            {
                // pull
		        newSub = (JdbcSub) MetaDataFactory.getSubFactory().
		        	createRDbSub( adp, true );
            }
		    
			newSub.setBlock("Y".equals(s.getBlock()));
			newSub.setId (s.getId());
			newSub.setDescription (s.getDescription());		
			newSub.setDeviceTypes (s.getDevice_types());
            newSub.setEncryptionLevel(s.getEncryptionLevel());
            
            if (s.getTimestamp() != null)
            {
                newSub.setTimestamp(Timestamp.valueOf (s.getTimestamp()));
            }
            
            newSub.setTargetDatabase(sj.getTarget_database());
            
            // lookup the master and mirror objects in the target database
            Master master = MetaDataFactory.getMasterFactory().
            getJdbcMaster(con,
                ((SubscriptionDatasourceObject) sj.getMasterAs()).getDatabase(), // dsdb
                ((SubscriptionDatasourceObject) sj.getMasterAs()).getDriver()); // driver
            
            // Unlike the DPropr path, the JDBC master and mirror are both looked up by database
            // and driver.
            Mirror mirror = MetaDataFactory.getMirrorFactory().
            getJdbcMirror(con,
                ((SubscriptionDatasourceObject) sj.getMirrorAs()).getDatabase(), // dsdb
                ((SubscriptionDatasourceObject) sj.getMirrorAs()).getDriver() ); // driver
            
            
            newSub.setMaster(master);
            newSub.setMirror(mirror);
            newSub.setBlockUntilReplicate(s.isBlockUntilReplicate());
            // The JDBC payload supplies its table list directly, whereas the DPropr path reads it
            // from its DB2 database info.
            newSub.setTables(convertTables(newSub, sj.getAllRDbTableInfo()));
	    }
	    finally
	    {
	        MetaDataFactory.release(con);
	    }
		Debug.print("\nSubscription is:");
        Debug.print(newSub.toStringVerbose());  
		return newSub;
	}
	
	/**
	 * Convert old style tables to new style tables
	 * @param sub subscription containing tables
	 * @param oldStyleTables old style tables
	 * @return new style tables
	 */
	public static RDbTableInfo[] convertTables(RDbSub sub, List oldStyleTables)
	{	    
	    // The result has exactly one entry per old table, so an empty list yields an empty array.
	    // Each element must be the old server RDbTableInfo, otherwise the cast fails.
	    RDbTableInfo[] tables = new RDbTableInfo[oldStyleTables.size()];
	    
		for (int i = 0; i < tables.length; i++)
		{
		    com.ibm.mobileservices.admin.server.RDbTableInfo old = 
				(com.ibm.mobileservices.admin.server.RDbTableInfo) oldStyleTables.get(i); 
			// The table gets the sub as both parent and db info before init. Later column and
			// index conversion reaches the sub's factories through getDbInfo().getSub().
			RDbTableInfo t = sub.getTableFactory().createTable();
			t.setParentSub(sub);
	        t.setDbInfo(sub);
	        // The id is null when the old table has no sub table or its sub table has no id.
	        // Otherwise the old id is converted to its byte form.
	        byte[] id = (old.getSub_table() == null || old.getSub_table().getId() == null ?
				    null : DSYUtilities.toDecimal(old.getSub_table().getId()));
	        // The sub's byte id is passed as the parent id. The sequence is the table's position
	        // in the old list, so the third old table gets seq 2.
	        t.init(id, 
		            sub.getByteId(),
		            old.getTargetSchemaName(), 
		            old.getTargetTableName(),
		            old.getSourceSchemaName(),
		            old.getSourceTableName(),
		            old.supportsDelete(),
		            old.supportsInsert(),
		            old.supportsSelect(),
		            old.supportsUpdate(),
		            old.getWhere_clause_MirrorToTarget(),
		            old.getWhere_clause_MasterToMirror(),
		            i, // seq
		            old.isEncrypted(),
		            old.getMirrorTablespace(),
		            old.getJoinFilteringSetting(),
		            old.getSourceTablespace());
            // Columns and indexes are converted only after init and setDbInfo, because both
            // helpers depend on the table's db info and indexes take the table's byte id.
            t.setColumns(convertColumns(t, old.getColumns()));
		    t.setIndexes(convertIndexes(t, old.getIndexes()));
		    // An old table without a sub table passes null, which makes convertCustomLogics return
		    // at once and leave the table's custom logic as it was.
		    convertCustomLogics(t, old.getSub_table() == null ?
		            null : old.getSub_table().getCustomLogic());
			tables[i] = t;	
		}
        Debug.print("\nTables are:");
        Debug.print(tables);
        
	    return tables;
	}
	
    /**
     * Convert old style column to new style column
     * @param table table with columns
     * @param oldStyleColumns old style columns
     * @return new style columns
     */
    private static RDbColumnInfo[] convertColumns(RDbTableInfo table, 
        List oldStyleColumns
    )
    {
        // Columns come from the factory of the sub reached through the table, so the table's db
        // info must already be set.
        RDbColumnInfo[] columns = new RDbColumnInfo[oldStyleColumns.size()];
        for (int i = 0; i < columns.length; i++)
        {
            com.ibm.mobileservices.admin.server.RDbColumnInfo old = 
                (com.ibm.mobileservices.admin.server.RDbColumnInfo) oldStyleColumns.get(i);
            RDbColumnInfo c = table.getDbInfo()
                                    .getSub()
                                    .getColumnFactory().
                                        createColumn();
            // init carries the source column's type, size, default and nullability. The target
            // name, key, replicate and subscribe flags are copied separately below.
            c.init(  old.getName(),
                old.getType(),
	            old.getTypeName(),
                old.getLength(),
                old.getScale(),
                old.getDefaultValue(),
                old.getCharOctetLength(),
                old.isNullable());
                    
            c.setTargetName(old.getTargetName());
            c.setTargetKey(old.isTargetKey());
            c.setReplicate(old.isReplicated());
            c.setSubscribe(old.isSubscribed());
 
            c.setConstraint(old.getConstraint());
            c.setDatafilter(old.getDatafilter());
            // The key sequence and original replicate setting are copied as they stand, with no
            // checks.
            c.setKeySeq(old.getKeySeq());
            c.setOrigReplicate(old.getOrigReplicate());
            
            columns[i] = c;       
        }
        Debug.print("\nColumns are:");
        Debug.print(columns);
        return columns;
    }
    
    /**
     * Convert old style custom logic to new style custom logic
     * @param clHolder custom logic holder 
     * @param oldStyleCL old style custom logic
     */
    public static void convertCustomLogics(CustomLogicHolder clHolder, 
            List oldStyleCL
        )
        {
        if(oldStyleCL == null)
        {
            return;
        }
        // Only a non-null list clears the holder with setCustomLogic(null) before adding. A null
        // list returns early without touching it.
        clHolder.setCustomLogic(null);
	    for(int j=0; j<oldStyleCL.size(); j++)
	    {
	        CustomLogicInstance customLogicInstance = (CustomLogicInstance)oldStyleCL.get(j);
	        // Entries whose class name is null or empty are skipped, so three old entries with one
	        // blank name produce two CustomLogic objects.
	        if(customLogicInstance.getClassName() != null && customLogicInstance.getClassName().length()!=0)
	        {
		        CustomLogic cl = new CustomLogic();
		        // setParent already copies the holder's byte id into objectId_. That id, together
		        // with the type, keys the dsy.cl_impl_map row and the policy cache.
		        cl.setParent(clHolder);
		        cl.setObjectId(clHolder.getByteId());
		        // setType also sets the name to the friendly type name, for example 3 becomes
		        // BeforeTableReplicatePolicy, and an out-of-range value becomes its digits.
		        cl.setType(customLogicInstance.getType());
		        cl.setClassName(customLogicInstance.getClassName());
		        cl.setEnabled(customLogicInstance.isEnabled());
		        clHolder.addCustomLogic(cl);
	        }
	    }
	    Debug.print("\nCustomLogics are:");
	    Debug.print(clHolder.getCustomLogic());
	    
    }

    /**
     * Convert old style index to new style index
     * @param table table with indexes
     * @param oldStyleIndexes old style index
     * @return new style index
     */
    private static RDbIndexInfo[] convertIndexes(RDbTableInfo table, 
        List oldStyleIndexes
    )
    {
        // Indexes follow the same one-for-one pattern as columns, with factories taken from the
        // sub behind the table.
        RDbIndexInfo[] indexes = new RDbIndexInfo[oldStyleIndexes.size()];
        for (int i = 0; i < indexes.length; i++)
        {
            com.ibm.mobileservices.admin.server.RDbIndexInfo old = 
                (com.ibm.mobileservices.admin.server.RDbIndexInfo) oldStyleIndexes.get(i);
            RDbIndexInfo index = table.getDbInfo()
                                    .getSub()
                                    .getIndexFactory().
                                        createIndex();
            index.setColNames(old.getColnames());
            index.setName(old.getName());
            // Each index is tied to its table by the table's byte id and object reference, while
            // its own id is carried over from the old index.
            index.setReplSubTableId(table.getByteId());
            index.setTable(table);
            index.setId(old.getId());
            indexes[i] = index; 
        }
        Debug.print("\nIndexes are:");
        Debug.print(indexes);
        return indexes;
    }
}
