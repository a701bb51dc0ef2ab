package com.ibm.mobileservices.admin.subscription.rdb;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcSubTable;

import common.Context;
import common.SQLExecute;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class SubscriptionRDbSubTable 
{

    // Database column defaults
    public static final String DEFAULT_DELETEAUTH = "Y";
    public static final String DEFAULT_INSERTAUTH = "Y";
    public static final String DEFAULT_SELECTAUTH = "Y";
    public static final String DEFAULT_UPDATEAUTH = "Y";
    public static final String DEFAULT_ENCRYPT = "N";
    /**
     * Used when only the four-argument constructor runs. getJoinfilterToString maps this value to
     * "".
     */
    public static final int DEFAULT_JOINFILTER = 2;
  
    // member variables
    private String source_schema = null;
    private String source_table = null;
    private String target_schema = null;
    private String target_table = null;
    private String deleteauth = DEFAULT_DELETEAUTH;
    private String insertauth = DEFAULT_INSERTAUTH;
    private String selectauth = DEFAULT_SELECTAUTH;
    private String updateauth = DEFAULT_UPDATEAUTH;
    private String id= null;
    private String encrypt = DEFAULT_ENCRYPT;
    private int joinfilter = DEFAULT_JOINFILTER;
    private Vector customLogic = new Vector();

    private String where_clause = "";
    private String where_clause2 = "";
    private String sourceTablespace = null;
    private String mirrorTablespace = null;

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp.\nAll Rights Reserved.";

    public SubscriptionRDbSubTable(
        String aSourceSchema, String aSourceTable
        , String aTargetSchema, String aTargetTable
        ) {
        setSource_schema(aSourceSchema);
        setSource_table(aSourceTable);
        setTarget_schema(aTargetSchema);
        setTarget_table(aTargetTable);
    }


    public SubscriptionRDbSubTable(
        String aSourceSchema, String aSourceTable
        , String aTargetSchema, String aTargetTable
        , String aDeleteauth, String aInsertauth
        , String aSelectauth, String aUpdateauth
        , String aWhereClause
        , String aId
        , String aWhereClause2
        , String aEncrypt
        , String aTablespace
        , int aJoinfilter
        , String aSourceTablespace
        ) {
        this(aSourceSchema, aSourceTable
            , aTargetSchema, aTargetTable
            );
        setDeleteauth(aDeleteauth);
        setInsertauth(aInsertauth);
        setSelectauth(aSelectauth);
        setUpdateauth(aUpdateauth);
		// Null where clauses become "" so that objects built through this constructor hold
		// non-null clauses. getSQLWhere_clause turns "" back into null when it formats the value
		// for SQL.
		if (aWhereClause == null) {
			aWhereClause = "";
		}
		if (aWhereClause2 == null) {
			aWhereClause2 = "";
		}          
        setWhere_clause(aWhereClause);
        setWhere_clause_MasterToMirror(aWhereClause2);
        setId(aId);
        setEncrypt(aEncrypt);
        setMirrorTablespace(aTablespace);
        setJoinfilter(aJoinfilter);

        // Retrieve custom logic entries associated with the table
        if (CustomLogicInstance.isSupported()) {
            // Must come after setId, because the lookup is keyed on getId(). When custom logic is
            // not supported, the vector stays as the empty one created by the field initializer.
            setCustomLogic(CustomLogicInstance.retrieveInstances(getId()));
        }

        setSourceTablespace(aSourceTablespace);
    }





    public SubscriptionRDbSubTable cloneIt() {
        // Create clone of this object
        SubscriptionRDbSubTable rst = new SubscriptionRDbSubTable(
            getSource_schema(), getSource_table()
            , getTarget_schema(), getTarget_table()
            , getDeleteauth()
            , getInsertauth()
            , getSelectauth()
            , getUpdateauth()
            , getWhere_clause()
            , getId()
            , getWhere_clause_MasterToMirror() 
            , getEncrypt()
            , getMirrorTablespace()
            , getJoinfilter()
            , getSourceTablespace()
            );

        // The constructor call above has already filled the clone's custom logic vector. It is
        // replaced by clones of this object's entries, so the clone holds its own instances
        // rather than sharing them with this object.
        Vector newItems = new Vector();
        Vector items = getCustomLogic();
        int nItems = items.size();
        for (int i=0; i<nItems; i++) {
            newItems.addElement(((CustomLogicInstance)items.elementAt(i)).cloneIt());
        }
        rst.setCustomLogic(newItems);
        return(rst);
    }


    public String getSourceName() {
        String schema = getSource_schema();
        if (schema == null) {
            // When there is no schema, the bare table name is returned, without a leading dot.
            return(getSource_table());
        } else {
            return(
                new StringBuffer()
                .append(schema)
                .append('.')
                .append(getSource_table())
                .toString()
                );
        }
    }

    public String getTargetName() {
        return(
            new StringBuffer()
            .append(getTarget_schema())
            .append('.')
            .append(getTarget_table())
            .toString()
            );
    }

    public boolean supportsDelete() { return(DSYUtilities.isY(getDeleteauth())); }
    public boolean supportsInsert() { return(DSYUtilities.isY(getInsertauth())); }
    public boolean supportsSelect() { return(DSYUtilities.isY(getSelectauth())); }
    public boolean isEncrypted()    { return(DSYUtilities.isY(getEncrypt())); }
    
    /**
     * True only when insert is permitted and select, update and delete all are not.
     */
    public boolean isInsertOnly() {
        if (supportsInsert()
        && !supportsSelect()
        && !supportsUpdate()
        && !supportsDelete()
        ) {
            return(true);
        } else {
            return(false);
        }
    }

    public boolean supportsUpdate() { return(DSYUtilities.isY(getUpdateauth())); }

    public String getSQLSource_schema() {
        // Double quotes are stripped from the stored name before quoting. The schema, table and
        // auth helpers pass false to quote, while the tablespace and where clause helpers pass
        // true.
        return(getSQLSource_schema(DSYUtilities.stripDoubleQuotes(getSource_schema())));
    }
    public static String getSQLSource_schema(String s)
    {
        return(DSYUtilities.quote(s, false));
    }

    public String getSQLSource_table() {
      return(getSQLSource_table(DSYUtilities.stripDoubleQuotes(getSource_table())));
    }
    public static String getSQLSource_table(String s)
    {
      return(DSYUtilities.quote(s, false));
    }

    public String getSQLTarget_schema() {
        // getTarget_schema already returns the name in uppercase, so the quoted value is uppercase
        // too.
        return(getSQLTarget_schema(DSYUtilities.stripDoubleQuotes(getTarget_schema())));
    }
    public static String getSQLTarget_schema(String s)
    {
        return(DSYUtilities.quote(s, false));
    }


    public String getSQLTarget_table() {
        return(getSQLTarget_table(DSYUtilities.stripDoubleQuotes(getTarget_table())));
    }
    public static String getSQLTarget_table(String s)
    {
        return(DSYUtilities.quote(s, false));
    }

    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the deleteauth value 
     */
    public String getSQLDeleteauth() {
        return(getSQLDeleteauth(getDeleteauth()));
    }
    public static String getSQLDeleteauth(String s)
    {
        return(DSYUtilities.quote(s, false));
    }


    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the insertauth value 
     */
     
    public String getSQLInsertauth() {
        return(getSQLInsertauth(getInsertauth()));
    }
    public static String getSQLInsertauth(String s)
    {
        return(DSYUtilities.quote(s, false));
    }

    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the selectauth value 
     */
    public String getSQLSelectauth() {
        return(getSQLSelectauth(getSelectauth()));
    }
    public static String getSQLSelectauth(String s)
    {
        return(DSYUtilities.quote(s, false));
    }

    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the updateauth value 
     */
    public String getSQLUpdateauth() {
        return(getSQLUpdateauth(getUpdateauth()));
    }
    public static String getSQLUpdateauth(String s)
    {
        return(DSYUtilities.quote(s, false));
    }

    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the encrypt value 
     */
    public String getSQLEncrypt() {
        return(getSQLEncrypt(getEncrypt()));
    }
    public static String getSQLEncrypt(String s)
    {
        return(DSYUtilities.quote(s, false));
    }

    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the mirror tablespace value 
     */
    public String getSQLMirrorTablespace() {
        return(getSQLMirrorTablespace(getMirrorTablespace()));
    }
    public static String getSQLMirrorTablespace(String s)
    {
        return(DSYUtilities.quote(s, true));
    }

    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the source tablespace value 
     */
    public String getSQLSourceTablespace() {
        return(getSQLSourceTablespace(getSourceTablespace()));
    }
    public static String getSQLSourceTablespace(String s)
    {
        return(DSYUtilities.quote(s, true));
    }

 
    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the joinfilter value 
     */
    public String getSQLJoinfilter() {
        return(getSQLJoinfilter(getJoinfilter()));
    }
    public static String getSQLJoinfilter(int s)
    {
        // The join filter is written as an unquoted decimal number, for example 2 gives "2".
        return(""+s);
    }

    public String toString() {
        return(
            new StringBuffer()
            .append("source=").append(getSourceName())
            .append("; target=").append(getTargetName())
            .append("; I=").append(supportsInsert())
            .append("; U=").append(supportsUpdate())
            .append("; D=").append(supportsDelete())
            .append("; where_clause=").append(getWhere_clause())
            .append("; where_clause_MasterToMirror=").append(getWhere_clause_MasterToMirror())
            .append("; encrypt=").append(isEncrypted())
            .append("; source tablespace=").append(getSourceTablespace())
            .append("; mirror tablespace=").append(getMirrorTablespace())
            .append("; joinfilter=").append(getJoinfilter())
            .append("; customLogic=").append(DSYUtilities.toString(getCustomLogic()))
            .toString()
            );
    }


    /***********************************
     * Member variable accessor methods
     ***********************************/

    /**
     * Access source_schema
     * @return the current value of source_schema
     */
    public String getSource_schema() {
        return source_schema;
    }
    
    /**
     * Set the value of source_schema
     * @param param New value of source_schema
     */
    public void setSource_schema(String param) {
        this.source_schema = param;
    }
    

    
    /**
     * Access source_table
     * @return the current value of source_table
     */
    public String getSource_table() {
        return source_table;
    }
    
    /**
     * Set the value of source_table
     * @param param New value of source_table
     */
    public void setSource_table(String param) {
        this.source_table = param;
    }
    

    
    /**
     * Access target_schema
     * @return the current value of target_schema
     */
    public String getTarget_schema() {
        // Uppercases on read as well as on write, so the returned name is uppercase.
        if (this.target_schema != null) {
            return(this.target_schema.toUpperCase());
        } else {
            return(this.target_schema);
        }
    }
    
    /**
     * Set the value of target_schema
     * @param param New value of target_schema
     */
    public void setTarget_schema(String param) {
        // Target names are kept uppercase. The getters uppercase again, and toCompareString reads
        // the fields directly, so both paths see the same case.
        if (param != null) { param = param.toUpperCase(); }
        this.target_schema = param;
    }
    

    
    /**
     * Access target_table
     * @return the current value of target_table
     */
    public String getTarget_table() {
        // Same rule as getTarget_schema: the returned name is uppercase.
        if (this.target_table != null) {
            return(this.target_table.toUpperCase());
        } else {
            return(this.target_table);
        }
    }
    
    /**
     * Set the value of target_table
     * @param param New value of target_table
     */
    public void setTarget_table(String param) {
        if (param != null) { param = param.toUpperCase(); }
        this.target_table = param;
    }
    

    /**
     * Access where_clause 
     * @return the current value of where_clause 
     */
     public String getWhere_clause()
     {
       return where_clause;
     }
    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the where_clause 
     * value 
     */
     public String getSQLWhere_clause()
     {
       return(getSQLWhere_clause(getWhere_clause()));
     }
     public static String getSQLWhere_clause(String s)
     {
         // Store null instead of 0 length string
         if ((s != null) && (s.length() == 0)) {s = null;}
         return(DSYUtilities.quote(s, true));
     }
    /**
     * Set the value of where_clause
     * @param param New value of where_clause 
     */
          public void setWhere_clause(String param)
     {
       where_clause = param;
     }


    /**
     * Get constructed string for use in an SQL statement
     * @return formatted string representing the id 
     * value 
     */
     public String getSQLId()
     {
       return(getSQLId(getId()));
     }
     public static String getSQLId(String s)
     {
       // The id is formatted with quoteId, not quote as the other columns are.
       return(DSYUtilities.quoteId(s, true));
     }


	/**
	 * Access where clause 2  
	 * @return the current value of where_clause2 
	 */
	public String getWhere_clause_MasterToMirror()
	{
		// This field is read by getWhere_clause_MasterToMirror, and written by the constructor and
		// setWhere_clause_MasterToMirror.
		return where_clause2;
	}
	/**
	 * Get constructed string for use in an SQL statement
	 * @return formatted string representing the where_clause2 
	 * value 
	 */
	public String getSQLWhere_clause_MasterToMirror()
	{
		return(getSQLWhere_clause_MasterToMirror(getWhere_clause_MasterToMirror()));
	}
	
	public static String getSQLWhere_clause_MasterToMirror(String s)
	{
		// Store null instead of 0 length string
		if ((s != null) && (s.length() == 0)) {s = null;}
		return(DSYUtilities.quote(s, true));
	}

	/**
	 * Set the value of where_clause2	
	 * @param param New value of where_clause2 
	 */
	public void setWhere_clause_MasterToMirror(String param)
	{
		where_clause2 = param;
	}

	/**
	 * Retrieve a vector of SubscriptionRDbSubTable objects
     * @param parent The parent subscription
	 */
     
	public static Vector getRepl_sub_tables(Subscription parent)
	{
		Vector subtables = new Vector();
    
		// With a null or empty subscription id no query is run, and an empty vector is returned.
		if ((parent.getId() == null) || (parent.getId().length() == 0)) {
			if (DSYUtilities.tracingWarning()) {
				DSYUtilities.traceWarning(
					SubscriptionRDbSubTable.class.getName()
					, "getRepl_sub_tables"
					, "not retrieving sub tables as id is null"
					);
			}
			return(subtables);
		}
    
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry(
			  SubscriptionRDbSubTable.class.getName()
			  ,"getRepl_sub_tables"
			  ,new Object[]{parent});
		}
    
		DSYDatabase db = DSYDatabase.getSingleInstance();
		DSYDatabaseObject mdobj = null;
		String sql = new StringBuffer()
                       .append("select "
                               +"source_schema,source_table,target_schema,target_table"
                               +",deleteauth,insertauth,selectauth,updateauth,where_clause"
                               +",id,where_clause2,encrypt,tablespace,joinfilter,source_tablespace "
                               +"from DSY.repl_sub_tables "
                               )
                       .append(DSYUtilities.whereId("SUBSCRIPTION_ID",parent.getId(),false))
                       .append(" order by order")
                       .toString();

		try {
			mdobj = db.execute(sql);
			ResultSet rs = mdobj.getResultSet();

			if (rs != null) {
				while (rs.next()) {
					// Every column is trimmed so that values padded by fixed-length CHAR columns
					// compare equal to the unpadded names used elsewhere, such as
					// lookupSubTableByTarget and the compare strings.
					String rs1 = rs.getString(1);
					if (rs1 != null) {
						rs1 = rs1.trim();
					}
					String rs2 = rs.getString(2);
					if (rs2 != null) {
						rs2 = rs2.trim();
					}
					String rs3 = rs.getString(3);
					if (rs3 != null) {
						rs3 = rs3.trim();
					}
					String rs4 = rs.getString(4);
					if (rs4 != null) {
						rs4 = rs4.trim();
					}
					String rs5 = rs.getString(5);
					if (rs5 != null) {
						rs5 = rs5.trim();
					}
					String rs6 = rs.getString(6);
					if (rs6 != null) {
						rs6 = rs6.trim();
					}
					String rs7 = rs.getString(7);
					if (rs7 != null) {
						rs7 = rs7.trim();
					}
					String rs8 = rs.getString(8);
					if (rs8 != null) {
						rs8 = rs8.trim();
					}
					String rs9 = rs.getString(9);
					if (rs9 != null) {
						rs9 = rs9.trim();
					}
					String rs10 = rs.getString(10);
					if (rs10 != null) {
						rs10 = rs10.trim();
					}
					String rs11 = rs.getString(11);
					if (rs11 != null) {
						rs11 = rs11.trim();
					}
					String rs12 = rs.getString(12);
					if (rs12 != null) {
						rs12 = rs12.trim();
					}
					String rs13 = rs.getString(13);
					if (rs13 != null) {
						rs13 = rs13.trim();
					}
					String rs14 = rs.getString(14);
					if (rs14 != null) {
						rs14 = rs14.trim();
					}
					String rs15 = rs.getString(15);
					if (rs15 != null) {
						rs15 = rs15.trim();
					}
					// Result columns are listed in the constructor's parameter order. Column 13
					// (tablespace) becomes the mirror tablespace, column 14 is parsed as the int
					// join filter, and column 15 is the source tablespace.
					SubscriptionRDbSubTable srst = new SubscriptionRDbSubTable(
						  rs1
						  ,rs2
						  ,rs3
						  ,rs4
						  ,rs5
						  ,rs6
						  ,rs7
						  ,rs8
						  ,rs9
						  ,rs10
						  ,rs11
						  ,rs12
						  ,rs13
						  ,Integer.parseInt(rs14)
						  ,rs15);
					subtables.addElement(srst);
				}
			}
		} catch (SQLException e) {
			// An SQLException is only traced. The returned vector then holds whatever rows were
			// read before the failure, possibly none.
			if (DSYUtilities.tracingException()) {
				DSYUtilities.traceException(
				  "com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRdbSubTable"
				  ,"getRepl_sub_tables",e);
			}
		}
		// Runs after the try block whether or not an SQLException was caught, so the database
		// object is released on both paths.
		db.close(mdobj);

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit(
				SubscriptionRDbSubTable.class.getName()
				,"getRepl_sub_tables"
				,new Object[]{DSYUtilities.toString(subtables)}
				);
		}
		
		return(subtables);
	}
    

	/**
	 * List of tables should not have two tables going to same target table 
	 * @param sub_tables List of SubscriptionRDbSubTable instances to act as sub_tables 
	 */
	public static boolean targetTablesUnique(Vector sub_tables) {
		int size = sub_tables.size();
		// An empty or single-entry list is always unique.
		if (size < 2) {
			return(true);
		}
		// Pre-sized to the list size, since one target table name is added per entry.
		Vector targetTables = new Vector(size);
		for (int i=0; i<size; i++) {
			SubscriptionRDbSubTable st = (SubscriptionRDbSubTable) sub_tables.elementAt(i);
			// Only the target table name is collected, not the schema. So "A.T1" and "B.T1" count
			// as duplicates.
			targetTables.addElement(st.getTarget_table());
		}
		return(DSYUtilities.uniqueStrings(targetTables));		
	}

	/**
	 * Lookup sub table to target 
	 * @param sub_tables List of SubscriptionJdbcSubTable or SubscriptionRDbSubTable instances to act as sub_tables 
	 * @param schema target schema 
	 * @param tableName Target table 
	 */
	public static SubscriptionRDbSubTable lookupSubTableByTarget(
	  Vector sub_tables
	  , String schema
	  , String tableName
	) {
		SubscriptionRDbSubTable rst = null;
		int size = sub_tables.size();
		String fullTableName = new StringBuffer()
				.append(schema)
				.append('.')
				.append(tableName)
				.toString();
			
		for (int i=0; i<size; i++) {
			Object obj = sub_tables.elementAt(i);
			// The vector may mix JDBC wrappers and plain sub tables. Wrappers are unwrapped to the
			// sub table they hold before comparing.
			if (obj instanceof SubscriptionJdbcSubTable) {
				rst = ((SubscriptionJdbcSubTable)obj).getSubscriptionRDbSubTable();
			} else {
				rst = (SubscriptionRDbSubTable) obj;
			}
			// With no schema, only the table name is matched. The match is a case-sensitive equals
			// against the uppercased stored name, so the caller's tableName must already be
			// uppercase to match. The first matching entry is returned.
			if (schema == null) {
				if (rst.getTarget_table().equals(tableName)) {
						return(rst);
				}
			} else {
				// With a schema, "SCHEMA.TABLE" is compared against getTargetName(). For example,
				// schema "S1" and table "T1" give "S1.T1".
				if (rst.getTargetName().equals(fullTableName)) {
					return(rst);
				}
			}
		}
		return(null);
	}


	/**
	 * Lookup this subtable to see if it has persisted and if so, what ID it has 
	 * @param context Context object to run SQL with
     * @param subscription_id subscription's ID
	 */
	public String lookupId(Context context, String subscription_id) {
		String tid = null;
		
		String sql = new StringBuffer()
			.append("SELECT ID FROM DSY.REPL_SUB_TABLES WHERE(")
			.append(" SUBSCRIPTION_ID=").append(Subscription.getSQLId(subscription_id))
			.append(" AND SOURCE_SCHEMA=").append(getSQLSource_schema())
			.append(" AND SOURCE_TABLE=").append(getSQLSource_table())
			.append(" AND TARGET_SCHEMA=").append(getSQLTarget_schema())
			.append(" AND TARGET_TABLE=").append(getSQLTarget_table())
			.append(')')
			.toString();

		if (DSYUtilities.tracingSQL()) {
			DSYUtilities.traceSQL(getClass().getName(), "lookupId", new Object[]{context, subscription_id}, sql);
		}

		// The value formatting matches the getSQL helpers, so the WHERE clause matches rows
		// written with the same formatting.
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
        
		ResultSet rs = context.getResultSet();
		// A null result set means the statement failed. The error held by the context is reported,
		// and null is returned.
		if (rs == null) {
			DSYUtilGUI.handleException(context); // reports the error held by the context
			return(tid);
		}

		try {
			// Only the first matching row is read. With no row, or on an SQLException, the method
			// returns null.
			if (rs.next()) {
				String rs1 = rs.getString(1);
				if (rs1 != null) {
					rs1 = rs1.trim();
				}
				tid = rs1;
			}
			rs.close();
		} catch (SQLException e) {
			DSYUtilGUI.handleException(e);
		}

		return(tid);
	}

	public String getWhere_clause_MirrorToTarget()
	{
		// The mirror-to-target clause is the same value as where_clause. There is no separate
		// field for it.
		return getWhere_clause();
	}


    /**
     * Returns a String containing only the values which associated with each subscription table
     * @return String representation
     */
    public String toCompareString() {
        // Reads the fields directly rather than through the getters. Target names appear as
        // stored, which the setters keep uppercase.
        return(
            new StringBuffer()
            .append("SubscriptionRDbSubTable.toCompareString: ")
            .append("id=").append(id)
            .append("; source schema=").append(source_schema)
            .append("; source table=").append(source_table)
            .append("; target schema=").append(target_schema)
            .append("; target table=").append(target_table)
            .append("; encrypt=").append(encrypt)
            .append("; where clause=").append(where_clause)
            .append("; where clause2=").append(where_clause2)
            .append("; source tablespace=").append(sourceTablespace)
            .append("; mirror tablespace=").append(mirrorTablespace)
            .append("; joinfilter=").append(joinfilter)
            .toString()
            );
    }
    
    
    /**
     * Returns a String containing only the values which are relevant to replication
     * @return String representation
     */
    public String toReplicationCompareString() {
        // Unlike toCompareString, this omits encrypt and where_clause2. A change to only those two
        // fields leaves this string unchanged.
        return(new StringBuffer()
            .append("SubscriptionRDbSubTable.toReplicationCompareString: ")
            .append("id=").append(id)
            .append("; source schema=").append(source_schema)
            .append("; source table=").append(source_table)
            .append("; target schema=").append(target_schema)
            .append("; target table=").append(target_table)
            .append("; where clause=").append(where_clause)
            .append("; source tablespace=").append(sourceTablespace)
            .append("; mirror tablespace=").append(mirrorTablespace)
            .append("; joinfilter=").append(joinfilter)
            .toString()
            );
    }
    
    
    /**
     * Compare subscription tables parameters
     * @param sub subscription table to which this will be compared
     * @return whether they are equivalent
     */
    public boolean isChanged(SubscriptionRDbSubTable sub) {
        // True when the two compare strings are equal. The id, names, encrypt flag, both where
        // clauses, both tablespaces and the join filter are compared. Auth flags and custom logic
        // are not.
        return(toCompareString().equals(sub.toCompareString()));
    }
    
    
    /**
     * Access sourceTablespace 
     * @return the current value of sourceTablespace 
     */
    public String getSourceTablespace() {
        return sourceTablespace;
    }
    
    /**
     * Set the value of sourceTablespace, empty string is stored as null 
     * @param param New value of sourceTablespace 
     */
    public void setSourceTablespace(String param) {
        sourceTablespace = param;
        // "" and null are both stored as null, so getSQLSourceTablespace never receives an empty
        // string.
        if (sourceTablespace != null && sourceTablespace.equals("")) {
            sourceTablespace = null;
        }
    }

    /**
     * Access mirrorTablespace 
     * @return the current value of mirrorTablespace 
     */
    public String getMirrorTablespace() {
        return mirrorTablespace;
    }
    
    /**
     * Set the value of mirrorTablespace, empty string is stored as null 
     * @param param New value of mirrorTablespace 
     */
    public void setMirrorTablespace(String param) {
        mirrorTablespace = param;
        // Same rule for the mirror tablespace: "" is stored as null.
        if (mirrorTablespace != null && mirrorTablespace.equals("")) {
            mirrorTablespace = null;
        }
    }
    
    	public String getJoinfilterToString() {
		// Only 0 and 1 map to pooled display strings. The default value 2, and any other value,
		// gives "".
		switch(getJoinfilter()) {
			case 0:
				return(DSYStringPool.get(123));			
			case 1:
				return(DSYStringPool.get(176));
			default:
				return("");
		}
	}

    /**
     * Access deleteauth column
     * @return the current value of deleteauth 
     */
    public String getDeleteauth() {
        return deleteauth;
    }
    
    /**
     * Set the value of deleteauth  column
     * @param param New value of deleteauth 
     */
    public void setDeleteauth(String param) {
        this.deleteauth = param;
    }
    

    
    /**
     * Access insertauth column
     * @return the current value of insertauth 
     */
    public String getInsertauth() {
        return insertauth;
    }
    
    /**
     * Set the value of insertauth  column
     * @param param New value of insertauth 
     */
    public void setInsertauth(String param) {
        this.insertauth = param;
    }
    

    
    /**
     * Access selectauth column
     * @return the current value of selectauth 
     */
    public String getSelectauth() {
        return selectauth;
    }
    
    /**
     * Set the value of selectauth  column
     * @param param New value of selectauth 
     */
    public void setSelectauth(String param) {
        this.selectauth = param;
    }
    

    
    /**
     * Access updateauth column
     * @return the current value of updateauth 
     */
    public String getUpdateauth() {
        return updateauth;
    }
    
    /**
     * Set the value of updateauth  column
     * @param param New value of updateauth 
     */
    public void setUpdateauth(String param) {
        this.updateauth = param;
    }
    


    /**
     * Access id column
     * @return the current value of id 
     */
    public String getId() {
        return id;
    }
    
    /**
     * Set the value of id  column
     * @param param New value of id 
     */
    public void setId(String param) {
        this.id = param;
    }
    

    /**
     * Access encrypt column
     * @return the current value of encrypt 
     */
    public String getEncrypt() {
        return encrypt;
    }
    
    /**
     * Set the value of encrypt  column
     * @param param New value of encrypt 
     */
    public void setEncrypt(String param) {
        this.encrypt = param;
    }
    

    /**
     * Access joinfilter column
     * @return the current value of joinfilter 
     */
    public int getJoinfilter() {
        return joinfilter;
    }
    
    /**
     * Set the value of joinfilter  column
     * @param param New value of joinfilter 
     */
    public void setJoinfilter(int param) {
        this.joinfilter = param;
    }
    

    /**
     * Access customLogic
     * @return the current value of customLogic 
     */
    public Vector getCustomLogic() {
        return customLogic;
    }
    
    /**
     * Set the value of customLogic
     * @param param New value of customLogic 
     */
    public void setCustomLogic(Vector param) {
        this.customLogic = param;
    }
    
    
}
