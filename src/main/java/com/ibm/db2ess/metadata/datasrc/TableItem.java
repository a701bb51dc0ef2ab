package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.Domain;

/**
 * Domain object which references a table.
 * 
 */
public abstract class TableItem
    extends Domain 
{
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " + 
        "All Rights Reserved.  US Government Users Restricted Rights - Use, " + 
        "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Standard get method
     * @return Returns the table.
     */
    public RDbTableInfo getTable()
    {
        return table_;
    }
    /**
     * @param table The table to set.
     */
    public void setTable(RDbTableInfo table)
    {
        // The stored id changes only for a non-null table. Passing null keeps the previous
        // replSubTableId_.
        table_ = table;
        if (table != null)
        {
            replSubTableId_ = table.getByteId();
        }
        // Runs after assignment so the reset reaches the new table. With a null table it does
        // nothing.
        resetDerivedFields();
    }
    
    /**
     * Resets the derived fields of the referenced table
     */
    public void resetDerivedFields()
    {
        if (null != table_)
            table_.resetDerivedFields();
    }

    
    /** the id of the associated table */
    protected byte[] replSubTableId_;

    protected RDbTableInfo table_;
}
