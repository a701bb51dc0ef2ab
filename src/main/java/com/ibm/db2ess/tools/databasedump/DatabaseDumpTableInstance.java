package com.ibm.db2ess.tools.databasedump;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Vector;

/**
* <ol>
* An instance of a database table.
* </ol>
**/
public class DatabaseDumpTableInstance {
    private static final String CLASSNAME = "com.ibm.db2ess.tools.databasedump.DatabaseDumpTableInstance";
    
    private String schema = null;    // Internal name of the table's schema.
    private String name = null;      // Internal name of the table.
    private Vector columns = new Vector();    // Columns on the database table.
    
    private String javaScriptName = null;    // Name used in JavaScript.
    
    private boolean hasIDColumn = false;    // Internal flag indicating if this table has a unique id column.
    
    public static final String copyrightNotice =
        "Licensed Materials -- Property of Example Vendor\n"
            + "(c) Copyright Example Vendor Inc., 2000-2003.\n"
            + "All Rights Reserved.\n"
            + "US Government Users Restricted Rights -\n"
            + "Use, duplication or disclosure restricted by\n"
            + "GSA ADP Schedule Contract with Example Vendor Inc.";
            
    /**
     * <ol>
     * Initializes a table.
     * </ol>
     *
     * @param aSchema The owning schema as it appears in the database.
     * @param aName The table name as it appears in the database.
     *
     */
    public DatabaseDumpTableInstance(String aSchema, String aName) {
        // Upper-casing lets getFullname match fixed names such as "DSY.LOG" whatever case is
        // passed in. A null schema or name throws NullPointerException here.
        setSchema(aSchema.toUpperCase());
        setName(aName.toUpperCase());
        
        javaScriptName = DSYUtilities.replace(getFullname(), ".", "_");    // Allows use of the table in JavaScript.
    }
    
    /**
     * <ol>
     * Returns the database tables for a given database connection.
     * </ol>
     *
     * @param aMetaData The database's meta data.
     * @param aSchemaPattern Used in argument to DatabaseMetaData.getTables(...).
     * @param aTablePattern Used in argument to DatabaseMetaData.getTables(...).
     *
     * @return Vector The database tables.
     *
     */
    public static Vector getTables(DatabaseMetaData aMetaData, String aSchemaPattern, String aTablePattern) {
        Vector tables = new Vector();
        ResultSet rs = null;
        
        // Any failure ends the scan. It is traced, and the tables built so far are returned, so
        // the result may be partial or empty.
        try {
            // A null catalog and null types select every catalog and table type, so only the two
            // patterns narrow the result.
            rs =  aMetaData.getTables(null, aSchemaPattern, aTablePattern, null);
            
            while (rs.next()) {
                // Columns 2 and 3 of the JDBC getTables result are TABLE_SCHEM and TABLE_NAME.
                // They are trimmed so padding does not end up in the full or JavaScript names.
                String schema = rs.getString(2);
                
                if (schema != null) {
                    schema = schema.trim();
                }
                
                String name = rs.getString(3);
                
                if (name != null) {
                    name = name.trim();
                }
                
                DatabaseDumpTableInstance table =
                    new DatabaseDumpTableInstance(
                        schema,
                        name);

                // Columns must be set first, because initHasIDColumn reads them.
                table.setColumns(DatabaseDumpColumnInstance.getColumns(table, aMetaData));
                table.setHasIDColumn(initHasIDColumn(table));

                tables.add(table);
            }
            
        } catch (Exception exc) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "getTables", exc);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception exc) {
                    if (DSYUtilities.tracingException()) {
                        DSYUtilities.traceException(CLASSNAME, "getTables", exc);
                    }
                }
            }
        }
        
        return tables;
    }
    
    /**
     * <ol>
     * Qualifies if the given table has a unique id column.
     * </ol>
     *
     * @param aTable The table to search.
     *
     * @return boolean Whether or not the table has a column which serves as its unique identifier.
     */
    private static boolean initHasIDColumn(DatabaseDumpTableInstance aTable) {
        // The comparison relies on the upper-cased names from the constructor. A table counts as
        // having an ID column if any one column is an ID. An empty column list gives false.
        if (aTable.getFullname().equals("DSY.LOG")) {
            return false;   // The log table is never treated as having an id column.
        } else {
            for (int i = 0; i < aTable.getColumns().size(); i++) {
                if (((DatabaseDumpColumnInstance)aTable.getColumns().get(i)).isID()) {
                    return true;
                }
            }
            
            return false;
        }
    }
    
    /**
     * <ol>
     * Translates the table to a more descriptive text.
     * </ol>
     *
     * @return String The details for the table.
     */
    public String toDetails() {
        // "\\n" and "\\t" produce a backslash and a letter, not control characters, so the text
        // can sit inside a JavaScript string literal. For columns A and B this gives
        // S.T\n\n\tA\n\tB, with no separator after the last column.
        String details = getFullname() + "\\n\\n";
        
        for (int i = 0; i < getColumns().size(); i++) {
            DatabaseDumpColumnInstance column = (DatabaseDumpColumnInstance)getColumns().get(i);
            
            details += "\\t" + column.toDetails();
            
            if (i < getColumns().size() - 1) {
                details += "\\n";
            }
        }
        
        return details;
    }
    
    /**
     * <ol>
     * Returns the name utilized by JavaScript.
     * </ol>
     *
     * @return String The JavaScript name for the table.
     */
    public String getJavaScriptName() {
        return javaScriptName;
    }
    
    public String getFullname() {
        return getSchema() + '.' + getName();
    }
    
    public Vector getColumns() {
        return this.columns;
    }
    
    public void setColumns(Vector aColums) {
        this.columns = aColums;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setName(String aName) {
        this.name = aName;
    }
    
    public String getSchema() {
        return this.schema;
    }
    
    public void setSchema(String aSchema) {
        this.schema = aSchema;
    }
    
    public boolean hasIDColumn() {
        return this.hasIDColumn;
    }
    
    public void setHasIDColumn(boolean aFlag) {
        this.hasIDColumn = aFlag;
    }
}
