/*
 * Holds one index definition of a replicated subscription table and moves it between the
 * DSY.RDB_SUB_INDEXES catalog and the target database. populateIndexes reads every catalog row for
 * a table's sub-table id and appends an instance to that table's index vector, insert writes one
 * instance back as a catalog row, and getCreateIndexSQL turns the column list into a CREATE INDEX
 * statement on the table's target name. The constructor marks the DSYIX index as special, and
 * insert then skips it. Names are kept in upper case, and isChanged compares two instances by name
 * and column list only.
 */
package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.Context;
import common.SQLExecute;

import java.sql.ResultSet;
import java.util.Vector;

public class RDbIndexInfo {

    private String repl_sub_table_id = null;
    private String id = null;
    private String name = null;
    private String colnames = null;
    /**
     * Computed only in the constructor; calling setName or setColnames afterwards does not
     * recompute it.
     */
    private boolean isSpecialDB2eIndex = false;

    //DB2Everywhere
    public final static int MAX_INDEXES = 14; //DB2e limit for indexes
    public final static int MAX_COLUMNS = 8; //DB2e limit for index columns
    public final static String DSYIX_PREFIX = "DSYIX";
    public final static String DSYIX_COLNAMES = "+$dirty;";

    public static final String copyrightNotice =
    "Licensed Materials -- Property of IBM\n" +
    "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with IBM Corp.";

    public RDbIndexInfo(String aRepl_sub_table_id,
                        String aId,
                        String aName,
                        String aColnames) {

        this.setRepl_sub_table_id(aRepl_sub_table_id);
        this.setId(aId);
        this.setName(aName);
        this.setColnames(aColnames);

        // The name must be DSYIX followed by 13 more characters (5 + 13 = 18) and the column list
        // must be exactly DSYIX_COLNAMES; any other name length leaves the index ordinary.
        if (getName() != null
         && getName().startsWith(DSYIX_PREFIX)
         && getName().length() == 18
         && getColnames() != null
         && getColnames().equals(DSYIX_COLNAMES))
            isSpecialDB2eIndex = true;
    }

    /**
     * Goes back through the constructor, so the special-index flag is derived again from the
     * copied name and column list rather than copied.
     */
    public RDbIndexInfo cloneIt() {
        return new RDbIndexInfo(getRepl_sub_table_id(),
                                getId(),
                                getName(),
                                getColnames());
    }

    public String getSQLId() {
        return getSQLId(getId());
    }
    /**
     * The static forms quote raw values for callers without an instance; ids go through quoteId
     * while name and colnames go through quote.
     */
    public static String getSQLId(String value) {
        return DSYUtilities.quoteId(value, false);
    }

    public String getSQLRepl_sub_table_id() {
        return getSQLRepl_sub_table_id(getRepl_sub_table_id());
    }
    public static String getSQLRepl_sub_table_id(String value) {
        return DSYUtilities.quoteId(value, false);
    }

    public String getSQLName() {
        return getSQLName(getName());
    }
    public static String getSQLName(String value) {
        return DSYUtilities.quote(value, false);
    }

    public String getSQLColnames() {
        return getSQLColnames(getColnames());
    }
    public static String getSQLColnames(String value) {
        return DSYUtilities.quote(value, false);
    }

    public void insert(Context context) {

        // The special index is never written to the catalog.
        if (isSpecialDB2eIndex())
            return;

        String sql = "INSERT INTO DSY.RDB_SUB_INDEXES("
                        + "REPL_SUB_TABLE_ID, "
                        + "ID, "
                        + "NAME, "
                        + "COLNAMES"
                        + ") VALUES(";
        sql += getSQLRepl_sub_table_id() + ',';

        // A null id is replaced in the SQL by a freshly generated unique value; this object's id
        // stays null afterwards.
        if (getId() == null)
            sql += DSYUtilities.generateUnique() + ',';
        else
            sql += getSQLId() + ',';

        sql += getSQLName() + ',';
        sql += getSQLColnames() + ')';

        if (DSYUtilities.tracingSQL()) {
            DSYUtilities.traceSQL(RDbIndexInfo.class.getName(), "insert", new Object[] { context }, sql);
        }

        // The statement must be set on the context before SQLExecute is built from it and run.
        context.setSQL(sql);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
    }

    /**
     * Returns silently when the table, its sub-table or the sub-table id is null. Rows are
     * appended without clearing the vector first, so a second call adds duplicates.
     */
    public static void populateIndexes(RDbTableInfo tinfo) {

        if (tinfo == null)
            return;
        if (tinfo.getSub_table() == null)
            return;
        if (tinfo.getSub_table().getId() == null)
            return;

        DSYDatabase db = DSYDatabase.getSingleInstance();
        String column = null;
        DSYDatabaseObject mdobj = null;
        try {
        	mdobj = db.execute(new StringBuffer()
            		.append("SELECT REPL_SUB_TABLE_ID, ID, NAME, COLNAMES FROM DSY.RDB_SUB_INDEXES ")
            		.append(DSYUtilities.whereId("REPL_SUB_TABLE_ID", tinfo.getSub_table().getId(), false))
            		.toString());
        
	        ResultSet rs = mdobj.getResultSet();
	
	        if (rs != null) {   
	            // get all the rows
	            while (rs.next() == true) {
	                // Each non-null value is trimmed, so surrounding blanks never reach the names
	                // that isChanged and getCreateIndexSQL use.
	                String _repl_sub_table_id = rs.getString(1);
		            if (_repl_sub_table_id != null)
		                _repl_sub_table_id = _repl_sub_table_id.trim();
		        column = rs.getString(2);
		        if (column != null)
		            column = column.trim();
                    String _id = column;
		        column = rs.getString(3);
		        if (column != null)
		            column = column.trim();
                    String _name = column;
		        column = rs.getString(4);
		        if (column != null)
		            column = column.trim();
                    String _colnames = column;
	                RDbIndexInfo ind = new RDbIndexInfo(_repl_sub_table_id,
	                                                    _id,
	                                                    _name,
	                                                    _colnames);
	                tinfo.getIndexes().addElement(ind);
		      }
		    }
        } catch (Exception e) {
            // Failures are only traced; rows added before the failure stay in the table's index
            // vector.
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(RDbIndexInfo.class.getName(), "populateIndexes", e);
            }
        }
    	
        // Reached after both normal completion and a caught exception.
        db.close(mdobj);
    }

    public Vector getColnamesAsVector() {
        return DSYUtilities.getPropertiesAsVector(getColnames());
    }

    public String getCreateIndexSQL(RDbTableInfo tinfo) {
        String sql = "CREATE INDEX ";
        sql += getName()+ " ON ";
        sql += tinfo.getTargetTableName();
        sql += '(';

        // Each element carries a sort marker as its first character: with elements "+ID" and "-TS"
        // the result ends "(ID ASC,TS DESC)". Any marker other than '-' yields ASC, and the first
        // character is always dropped.
        Vector v = getColnamesAsVector();
        int size = v.size();
        for (int i = 0; i < size; i++) {
            String col = (String) v.elementAt(i);
            // each column name carries a leading '+' (ascending) or '-' (descending)
            if (col.startsWith("-")) {
                sql += col.substring(1)+" DESC";
            } else {
                sql += col.substring(1)+" ASC";
            }
            if (i < size-1)
                sql += ',';
        }
        sql += ')';

        return sql;
    }

    /**
     * setName already stores upper case, so this only repeats the conversion; null passes through
     * unchanged.
     */
    public String getName() {
        if (name != null)
            return name.toUpperCase();
        else
            return name;
    }
    public void setName(String param) {
        if (param != null) {
            name = param.toUpperCase();
        } else {
            name = param;
        }
    }

    public boolean isSpecialDB2eIndex() {
        return isSpecialDB2eIndex;
    }

    public String toString() {
        return "name: "+getName()
              +"; colnames="+getColnames()
              +"; id="+getId()
              +"; repl_sub_table_id="+getRepl_sub_table_id();
    }

    /**
     * Uses the raw fields, so a null name or column list appears as "null"; the id and sub-table
     * id play no part in the comparison.
     */
    public String toCompareString() {
        return name+';'+colnames;
    }

    /**
     * The argument must be non-null; the result is true when the name or the column list differs.
     */
    public boolean isChanged(RDbIndexInfo ind) {
        return !toCompareString().equals(ind.toCompareString());
    }


    /**
     * Getter for property repl_sub_table_id.
     * @return Value of property repl_sub_table_id.
     */
    public String getRepl_sub_table_id() {
        return this.repl_sub_table_id;
    }
    /**
     * Setter for property repl_sub_table_id.
     * @param param New value of property repl_sub_table_id.
     */
    public void setRepl_sub_table_id(String param) {
        this.repl_sub_table_id = param;
    }

    /**
     * Getter for property id.
     * @return Value of property id.
     */
    public String getId() {
        return this.id;
    }

    /**
     * Setter for property id.
     * @param param New value of property id.
     */
    public void setId(String param) {
        this.id = param;
    }

    /**
     * Getter for property colnames.
     * @return Value of property colnames.
     */
    public String getColnames() {
        return this.colnames;
    }

    /**
     * Setter for property colnames.
     * @param param New value of property colnames.
     */
    public void setColnames(String param) {
        this.colnames = param;
    }
}
