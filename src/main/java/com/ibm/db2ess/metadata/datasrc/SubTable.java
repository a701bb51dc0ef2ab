package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Specifies options for an object that is a member of a subscription set.
 */
public abstract class SubTable extends CustomLogicHolder 
{
    /** Default value for {@link #isDeleteAuth()}. */
    public static final String DEFAULT_DELETEAUTH = "Y";

    /** Default value for {@link #isInsertAuth()}. */
    public static final String DEFAULT_INSERTAUTH = "Y";

    /** Default value for {@link #isSelectAuth()}. */
    public static final String DEFAULT_SELECTAUTH = "Y";

    /** Default value for {@link #isUpdateAuth()}. */
    public static final String DEFAULT_UPDATEAUTH = "Y";

    /** Default value for {@link #isEncrypt()}. */
    public static final String DEFAULT_ENCRYPT = "N";

    /** Default value for {@link #getJoinFilter()}. */
    public static final int DEFAULT_JOINFILTER = 2;

    /** associated subscription */
    protected byte[] subId_;

    /** associated subscription */
    protected RDbSub parentSub_;

    /** Specifies the schema name of the source table. */
    private String sourceSchema_;

    /** Specifies the name of the source table. */
    private String sourceTable_;

    /** Specifies the schema name of the target table. */
    private String targetSchema_;

    /** Specifies the name of the target table. */
    private String targetTable_;

    /** specifies the delete authority */
    protected boolean deleteAuth_ = true;

    /** specifies the insert authority */
    protected boolean insertAuth_ = true;

    /** specifies the select authority */
    protected boolean selectAuth_ = true;

    /** specifies the update authority */
    protected boolean updateAuth_ = true;

    /** specifies that columns in this table should be encrypted */
    protected boolean encrypt_ = false;

    /** specifies the join filter */
    protected int joinFilter_ = DEFAULT_JOINFILTER;

    /** The table space for the mirror table. */
    protected String mirrorTableSpace_;

    /** The table space of the source table. */
    protected String sourceTableSpace_;

    /** specifies appropriate expressions for Mirror to Target batches */
    protected String whereClauseMirrorToTarget_ = "";

    /**  specifies appropriate expressions for the Master to Mirror Batches */
    protected String whereClauseMasterToMirror_ = "";

    /** specifies the sort key */
    protected int order_;

    /** specifies this tables naming pair, joined by a period,
     * if schema is empty this is just the same as sourceTable */
    protected String fullSourceTableName_;

    /** specifies this tables naming pair, joined by a period */
    protected String fullTargetTableName_;

    // ========================================================================
    // SQL Statements
    // ========================================================================

    /** Deletes tables by replication member id */
    static final String SQL_DELETE_TABLE_BY_ID =
        "delete from dsy.repl_sub_tables where id=?";

    /** Deletes tables by subscription id and two-part name */
    static final String SQL_DELETE_TABLE_BY_SUB_ID_AND_TARGET_SCHEMA_AND_TARGET_TABLE =
        "delete from dsy.repl_sub_tables " + 
        "where subscription_id=? and target_schema=? and target_table=?";

    /** Inserts a new table */
    static final String SQL_INSERT_TABLE =
        "insert into dsy.repl_sub_tables" + 
        "(subscription_id, target_schema, target_table, " + 
        "source_schema, source_table, deleteauth, insertauth, updateauth, " +
        "where_clause, selectauth, id, where_clause2, order, encrypt, tablespace, " +
        "joinfilter, source_tablespace) " + 
        "values(?,?,?,?,?,?,?,?,?,?,GENERATE_UNIQUE(),?,?,?,?,?,?)";
            
    /** Loads a replication member id by two-part name and subscription id */
    static final String SQL_LOAD_TABLE_ID =
        "select id from dsy.repl_sub_tables " + 
        "where subscription_id=? and target_schema=? and target_table=? " + 
        "fetch first row only for read only";

    /**
     * Column positions here are fixed: construct reads them as offset+1 through offset+17, with id
     * at 11 and where_clause2 at 12. The trailing space lets "from" be appended directly.
     */
    public static final String SELECT_TABLE =
        "select t.subscription_id, t.target_schema, t.target_table, " + 
        "t.source_schema, t.source_table, t.deleteauth, t.insertauth, t.selectauth, " + 
        "t.updateauth, t.where_clause, t.id, t.where_clause2, t.order, t.encrypt, " +
        "t.tablespace, t.joinfilter, t.source_tablespace ";

    /** Loads a table by replication member id */
    static final String SQL_LOAD_TABLE_BY_ID =
        SELECT_TABLE + "from dsy.repl_sub_tables t " + 
        "where id=? fetch first row only for read only";

    /** Loads a table by two-part name and subscription id */
    static final String SQL_LOAD_TABLE_BY_SUB_ID_AND_TARGET_SCHEMA_AND_TARGET_TABLE =
        SELECT_TABLE + "from dsy.repl_sub_tables t " + 
        "where subscription_id=? and target_schema=? and target_table=? " + 
        "fetch first row only for read only";

    /** Updates a table by replication member id */
    static final String SQL_UPDATE_TABLE =
        "update dsy.repl_sub_tables " + 
        "set subscription_id=?, " + 
        "target_schema=?, target_table=?, " + 
        "source_schema=?, source_table=?, " +  
        "deleteauth=?, insertauth=?, updateauth=?, " + 
        "where_clause=?, selectauth=?, where_clause2=?, order=?, encrypt=?, " + 
        "tablespace=?, joinfilter=?, source_tablespace=? " + 
        "where id=?";

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " + 
        "All Rights Reserved.  US Government Users Restricted Rights - Use, " + 
        "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     *  accessor method of the join filter
     */
    public int getJoinFilter()
    {
        return joinFilter_;
    }

    /*
     * accessor method of the source schema
     */ 
    public String getSourceSchema()
    {
        return sourceSchema_;
    }

    /**
     * Wraps the value in double quotes. For example, ORDERS becomes "ORDERS".
     */
    public String getQuotedSourceSchema()
    {
        return new StringBuffer().append('"').
         append(sourceSchema_).append('"').toString();
    }

    public String getQuotedSourceTable()
    {
        return new StringBuffer().append('"').
         append(sourceTable_).append('"').toString();
    }

    /*
     * accessor method of the source table name
     */ 
    public String getSourceTable()
    {
        return sourceTable_;
    }


    /**
     * accessor method of the table space name
     */
    public String getMirrorTableSpace()
    {
        return mirrorTableSpace_;
    }

    /**
     * accessor method of the target schema name
     * 
     */ 
    public String getTargetSchema()
    {
        return targetSchema_;
    }

    /**
     * accessor method of the target table name
     * 
     */ 
    public String getTargetTable()
    {
        return targetTable_;
    }

    /*
     * Accessor method of Master To Mirror where clause
     */
    public String getWhereClauseMasterToMirror()
    {
        return whereClauseMasterToMirror_;
    }
    
    /*
     * Accessor method of Mirror To Target where clause
     */
    public String getWhereClauseMirrorToTarget()
    {
        return whereClauseMirrorToTarget_;
    }

    /**
     * set the join filter
     */
    public void setJoinFilter(final int joinFilter)
    {
        // Each setter calls resetDerivedFields before changing state, so an overriding subclass
        // can drop values computed from the old state.
        resetDerivedFields();
        joinFilter_ = joinFilter;
    }

    /**
     * set the source schema name
     */
    public void setSourceSchema(String sourceSchema)
    {
        resetDerivedFields();
        sourceSchema_ = sourceSchema;
        // Example: "SALES" and "ORDERS" give "SALES.ORDERS". A null or empty schema gives the
        // table name alone. setSourceTable applies the same rule.
        if (sourceSchema_ != null && sourceSchema_.length() > 0)
            fullSourceTableName_ = new StringBuffer().append(getSourceSchema()).append('.').append(getSourceTable()).toString();
        else
            fullSourceTableName_ = getSourceTable();
    }

    /**
     * set the source table name
     */
    public void setSourceTable(String sourceTable)
    {
        resetDerivedFields();
        sourceTable_ = sourceTable;
        if (sourceSchema_ != null && sourceSchema_.length() > 0)
            fullSourceTableName_ = new StringBuffer().append(getSourceSchema()).append('.').append(getSourceTable()).toString();
        else 
            fullSourceTableName_ = getSourceTable();
    }

    /**
     * set the table space name
     */
    public void setMirrorTableSpace(String tableSpace)
    {
        resetDerivedFields();
        mirrorTableSpace_ = tableSpace;
    }

    /**
     * set the target schema name
     */
    public void setTargetSchema(String targetSchema)
    {
        resetDerivedFields();
        if (targetSchema != null)
        {
            // Target names are stored in upper case. For example, "dsy" and "t1" give "DSY.T1". If
            // the upper-cased value equals the current one, the full name is left unchanged.
            targetSchema = targetSchema.toUpperCase();
            if (!targetSchema.equals(targetSchema_))
            {
                targetSchema_ = targetSchema;
                fullTargetTableName_ = new StringBuffer().append(targetSchema_).append('.').
                    append(targetTable_).toString();
            }
        }
        else
        {
            // Without a schema, the full target name is just the table name.
            targetSchema_ = null;
            fullTargetTableName_ = targetTable_;
        }
    }
    
    /**
     * set the target table name
     */
    public void setTargetTable(String targetTable)
    {
        resetDerivedFields();
        if (targetTable != null)
        {
            targetTable = targetTable.toUpperCase();
            if (!targetTable.equals(targetTable_))
            {
                targetTable_ = targetTable;
                fullTargetTableName_ = (targetSchema_ == null) ? targetTable_ :
                    new StringBuffer().append(targetSchema_).append('.').
                    append(targetTable_).toString();
            }
        }
        else
        {
            targetTable_ = null;
            // Clearing the table clears the full target name, even when a schema is set.
            fullTargetTableName_ = null;
        }
    }

    /**
     * set the where clause for the master to mirror batches
     */
    public void setWhereClauseMasterToMirror(final String whereClauseMasterToMirror)
    {
        resetDerivedFields();
        // Null is stored as "", matching what init does with database nulls.
        whereClauseMasterToMirror_ =
            (whereClauseMasterToMirror == null) ? "" : whereClauseMasterToMirror;
    }

    /**
     * set the where clause for the mirror to target batches
     */
    public void setWhereClauseMirrorToTarget(final String whereClauseMirrorToTarget)
    {
        resetDerivedFields();
        whereClauseMirrorToTarget_ =
            (whereClauseMirrorToTarget == null) ? "" : whereClauseMirrorToTarget;
    }
    
    /**
     * Initializes this table from a result set row whose columns, starting after
     * offset, are in the order of SELECT_TABLE.
     * 
     * Remember that this method does not set the parent sub as a back pointer.
     * Use setParentSub(RDbSub sub) appropriately.
     */
    public void construct(final ResultSet rs,
        final int offset)
            throws SQLException
    {
        // The offset is the number of result set columns before SELECT_TABLE's first column. With
        // offset 0, columns 1..17 are read. Column 11 (id) is passed first as the table id. A flag
        // is true only for exactly "Y", so null or "N" gives false. getInt returns 0 for SQL NULL.
        init(rs.getBytes(11 + offset), 
            rs.getBytes(1 + offset),
            rs.getString(2 + offset),
            rs.getString(3 + offset), 
            rs.getString(4 + offset), 
            rs.getString(5 + offset),
            "Y".equals(rs.getString(6 + offset)), "Y".equals(rs.getString(7 + offset)), 
            "Y".equals(rs.getString(8 + offset)), "Y".equals(rs.getString(9 + offset)),
            rs.getString(10 + offset), rs.getString(12 + offset), rs.getInt(13 + offset),
            "Y".equals(rs.getString(14 + offset)),
            rs.getString(15 + offset),
            rs.getInt(16 + offset),
            rs.getString(17 + offset));
    }

    /** 
     * Initialize a table from the database information.
     * 
     */
    public void init(final byte[] tableid, 
                     final byte[] subid, 
                     final String targetSchema,
                     final String targetTable,
                     final String sourceSchema,
                     final String sourceTable,
                     final boolean deleteAuth, 
                     final boolean insertAuth, 
                     final boolean selectAuth,
                     final boolean updateAuth, 
                     final String whereClauseMirrorToTarget, 
                     final String whereClauseMasterToMirror,
                     final int    order,
                     final boolean encrypt,
                     final String tableSpace,
                     final int joinFilter,
                     final String sourceTableSpace)
    {

        subId_ = subid;
        
        // The target schema is set before the target table. The full target name is then rebuilt
        // last from the new table and the already stored new schema.
        setTargetSchema(targetSchema);
        setTargetTable(targetTable);

        // sourceSchema_ is assigned directly before setSourceTable. That way the full source name
        // is built once, from the new schema and new table. setSourceSchema would combine the new
        // schema with the previous table.
        sourceSchema_ = sourceSchema;
        setSourceTable(sourceTable);

        deleteAuth_ = deleteAuth;
        insertAuth_ = insertAuth;
        selectAuth_ = selectAuth;
        updateAuth_ = updateAuth;
        // Null where clauses are stored as "" so statement binding and compare strings never see
        // null.
        whereClauseMirrorToTarget_ = (whereClauseMirrorToTarget == null) ? "" : whereClauseMirrorToTarget;
        byteId_ = tableid;
        // id_ is the hex text form of byteId_ and must change together with it.
        id_ = DSYUtilities.toHex(byteId_);
        whereClauseMasterToMirror_ = (whereClauseMasterToMirror == null) ? "" : whereClauseMasterToMirror;
        order_ = order;
        encrypt_ = encrypt;
        mirrorTableSpace_ = tableSpace;
        joinFilter_ = joinFilter;
        sourceTableSpace_ = sourceTableSpace;
    }

    protected PreparedStatement getDeleteStmt(final Connection con)
        throws SQLException
    {
        PreparedStatement pStmt;

        // A stored row is addressed by its id when known. Otherwise it is addressed by
        // subscription id plus the upper-cased target schema and table.
        if (byteId_ != null)
        {
            pStmt = con.prepareStatement(SQL_DELETE_TABLE_BY_ID);
            pStmt.setBytes(1, byteId_);
        }
        else
        {
            pStmt = con.prepareStatement(SQL_DELETE_TABLE_BY_SUB_ID_AND_TARGET_SCHEMA_AND_TARGET_TABLE);
            pStmt.setBytes(1, subId_);
            pStmt.setString(2, targetSchema_);
            pStmt.setString(3, targetTable_);
        }

        return pStmt;
    }

    public Object getGUI()
    {
        return MetaDataFactory.getGUIFactory().getTableGUI();
    }

    protected PreparedStatement getInsertStmt(Connection con)
        throws SQLException
    {
        // Bind order follows SQL_INSERT_TABLE's column list, not SELECT_TABLE: updateauth comes
        // before where_clause, and selectauth is at 10. The id is produced by GENERATE_UNIQUE in
        // the database, so only 16 values are bound. Null names are stored as empty strings.
        PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_TABLE);
        pStmt.setBytes(1, subId_);
        pStmt.setString(2, (targetSchema_ == null) ? "" : targetSchema_);
        pStmt.setString(3, (targetTable_ == null) ? "" : targetTable_);
        pStmt.setString(4, (sourceSchema_ == null) ? "" : sourceSchema_);
        pStmt.setString(5, (sourceTable_ == null) ? "" : sourceTable_);
        pStmt.setString(6, deleteAuth_ ? "Y" : "N");
        pStmt.setString(7, insertAuth_ ? "Y" : "N");
        pStmt.setString(8, updateAuth_ ? "Y" : "N");
        pStmt.setString(9, whereClauseMirrorToTarget_);
        pStmt.setString(10, selectAuth_ ? "Y" : "N");
        pStmt.setString(11, whereClauseMasterToMirror_);
        pStmt.setInt(12, order_);
        pStmt.setString(13, encrypt_ ? "Y" : "N");
        pStmt.setString(14, mirrorTableSpace_);
        pStmt.setInt(15, joinFilter_);
        pStmt.setString(16, sourceTableSpace_);
        return pStmt;
    }

    protected PreparedStatement getLoadIdStmt(Connection con)
        throws SQLException
    {
        // Finds the database-generated id by subscription and target two-part name, as used for
        // rows whose id is not yet known.
        PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_TABLE_ID);
        pStmt.setBytes(1, subId_);
        pStmt.setString(2, targetSchema_);
        pStmt.setString(3, targetTable_);
        return pStmt;
    }

    protected PreparedStatement getLoadStmt(Connection con)
        throws SQLException
    {
        PreparedStatement pStmt;

        if (byteId_ != null)
        {
            pStmt = con.prepareStatement(SQL_LOAD_TABLE_BY_ID);
            pStmt.setBytes(1, byteId_);
        }
        else
        {
            pStmt = con.prepareStatement(SQL_LOAD_TABLE_BY_SUB_ID_AND_TARGET_SCHEMA_AND_TARGET_TABLE);
            pStmt.setBytes(1, subId_);
            pStmt.setString(2, targetSchema_);
            pStmt.setString(3, targetTable_);
        }
        return pStmt;
    }

    protected PreparedStatement getUpdateStmt(Connection con)
        throws SQLException
    {
        // Binds values 1 to 16 in the same order as the insert. The id is bound at 17 for the
        // where clause, so byteId_ must be set.
        PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_TABLE);
        pStmt.setBytes(1, subId_);
        pStmt.setString(2, (targetSchema_ == null) ? "" : targetSchema_);
        pStmt.setString(3, (targetTable_ == null) ? "" : targetTable_);
        pStmt.setString(4, (sourceSchema_ == null) ? "" : sourceSchema_);
        pStmt.setString(5, (sourceTable_ == null) ? "" : sourceTable_);
        pStmt.setString(6, deleteAuth_ ? "Y" : "N");
        pStmt.setString(7, insertAuth_ ? "Y" : "N");
        pStmt.setString(8, updateAuth_ ? "Y" : "N");
        pStmt.setString(9, whereClauseMirrorToTarget_);
        pStmt.setString(10, selectAuth_ ? "Y" : "N");
        pStmt.setString(11, whereClauseMasterToMirror_);
        pStmt.setInt(12, order_);
        pStmt.setString(13, encrypt_ ? "Y" : "N");
        pStmt.setString(14, mirrorTableSpace_);
        pStmt.setInt(15, joinFilter_);
        pStmt.setString(16, sourceTableSpace_);
        pStmt.setBytes(17, byteId_);
        return pStmt;
    }

            
    public byte[] getSubId()
    {
        return subId_;
    }

    /**
     * The previous parent may not own the new id, so the back pointer is dropped.
     */
    public void setSubId(byte[] subId)
    {
        subId_ = subId;
        parentSub_ = null;
    }

    public int getOrder()
    {
        return order_;
    }

    public void setOrder(int order)
    {
        resetDerivedFields();
        order_ = order;
    }

    /**
     * return this object's encoded source table name
     */
    public String getFullSourceTableName()
    {
        return fullSourceTableName_;
    }

    /**
     * return this object's encoded target table name
     */
    public String getFullTargetTableName()
    {
        return fullTargetTableName_;
    }
    
    /*
     * Accessor methods for the authority
     */
    public boolean isDeleteAuth()
    {
        return deleteAuth_;
    }

    public boolean isEncrypt()
    {
        return encrypt_;
    }
    
    public boolean isInsertAuth()
    {
        return insertAuth_;
    }
    
    public boolean isSelectAuth()
    {
        return selectAuth_;
    }
    
    public boolean isUpdateAuth()
    {
        return updateAuth_;
    }
    
    /*
     * set the Delete Authority flag
     */
    public void setDeleteAuth(final boolean deleteAuth)
    {
        resetDerivedFields();
        deleteAuth_ = deleteAuth;
    }

    /*
     * set the encrypt flag
     */    
    public void setEncrypt(final boolean encrypt)
    {
        resetDerivedFields();
        encrypt_ = encrypt;
    }

    /*
     * set the Insert Authority flag
     */
    public void setInsertAuth(final boolean insertAuth)
    {
        resetDerivedFields();
        insertAuth_ = insertAuth;
    }

    /*
     * set the Select Authority flag
     */
    public void setSelectAuth(final boolean selectAuth)
    {
        resetDerivedFields();
        selectAuth_ = selectAuth;
    }

    /*
     * set the Update Authority flag
     */
    public void setUpdateAuth(final boolean updateAuth)
    {
        resetDerivedFields();
        updateAuth_ = updateAuth;
    }
    
    public boolean isInsertOnly()
    {
        // True only when insert is the sole authority granted.
        return insertAuth_ && !(selectAuth_ | deleteAuth_ | updateAuth_);
    }

    protected void resetDerivedFields()
    {
    }

    /**
     * Concatenates every persisted field in a fixed order, without separators. Null fields appear
     * as the text "null". The content equals toDropReCreateString's fields plus toUpdateString's
     * fields.
     */
    public String toCompareString()
    {
        return new StringBuffer().
            append(DSYUtilities.toHex(subId_)).
            append(targetSchema_).append(targetTable_).append(sourceSchema_).
            append(sourceTable_).append(DSYUtilities.toYN(deleteAuth_)).
            append(DSYUtilities.toYN(insertAuth_)).
            append(DSYUtilities.toYN(selectAuth_)).
            append(DSYUtilities.toYN(updateAuth_)).
            append(whereClauseMirrorToTarget_).
            append(id_).
            append(whereClauseMasterToMirror_).
            append(order_).
            append(DSYUtilities.toYN(encrypt_)).
            append(mirrorTableSpace_).
            append(joinFilter_).
            append(sourceTableSpace_).toString();
    }

    /**
     * Covers only the four authority flags and the sort order, which are exactly the fields
     * toDropReCreateString leaves out.
     */
    public String toUpdateString()
    {
        return new StringBuffer().
            append(DSYUtilities.toYN(deleteAuth_)).
            append(DSYUtilities.toYN(insertAuth_)).
            append(DSYUtilities.toYN(selectAuth_)).
            append(DSYUtilities.toYN(updateAuth_)).
            append(order_).toString();
    }

    /**
     * Covers every compared field except the authority flags and the sort order.
     */
    public String toDropReCreateString()
    {
        return new StringBuffer().
            append(DSYUtilities.toHex(subId_)).
            append(targetSchema_).append(targetTable_).append(sourceSchema_).
            append(sourceTable_).
            append(whereClauseMirrorToTarget_).
            append(id_).
            append(whereClauseMasterToMirror_).
            append(DSYUtilities.toYN(encrypt_)).
            append(mirrorTableSpace_).
            append(joinFilter_).
            append(sourceTableSpace_).toString();
    }

    /** returns the sub this table belongs to. */
    public RDbSub getParentSub()
    {
        return parentSub_;
    }

    /** specifies the sub this table belongs to */
    public void setParentSub(RDbSub parentSub)
    {
        // Keeps subId_ in step with the parent's byte id. A null parent clears both.
        parentSub_ = parentSub;
        subId_ = (parentSub == null) ? null : parentSub.getByteId();
    }

    /**
     * accessor method of the source table space name
     */
    public String getSourceTableSpace()
    {
        return sourceTableSpace_;
    }

    /**
     * set the source table space name
     */
    public void setSourceTableSpace(String sourceTableSpace)
    {
        sourceTableSpace_ = sourceTableSpace;
    }
}
