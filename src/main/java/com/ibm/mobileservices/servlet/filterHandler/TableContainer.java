/*
 * Holds a session's uploaded rows as one TableUploadRows per table name, kept in a Vector in the
 * order the tables first appeared. getTURByName looks a table up by exact name and can create it
 * when it is missing. This ensures each name maps to a single rows object.
 */
package com.ibm.mobileservices.servlet.filterHandler;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Trace;

import java.util.Vector;

public class TableContainer {
    private Vector  tabUploadRows;
    
    private Log log;
    
    /**
     * Package-private, so instances are made inside this package, as the handler does on the first
     * table start.
     */
    TableContainer(Log log){
        tabUploadRows = new Vector();
        this.log = log;
    }
    
    public TableUploadRows getTURByName(String tableName, boolean create) {
        // A linear scan that returns the first exact, case-sensitive match. Names stay unique
        // because a new entry is added only after the scan finds none.
        for(int t = 0; t < tabUploadRows.size(); t++){
            TableUploadRows tur = (TableUploadRows)tabUploadRows.elementAt(t);
            if(tur.getName().equals(tableName)){
                if(ServletDebug.DEBUG & ServletDebug.LEVEL > 5) Trace.traceln(".TableContainer","getTURByName",">>>>>>> getTURByName found tur " + tur);
                return tur;
            }
        }
        
        // With create false, a missing name gives null and the container is left unchanged.
        if(create) {
            TableUploadRows tur = new TableUploadRows(tableName, log);
            if(ServletDebug.DEBUG & ServletDebug.LEVEL > 5) Trace.traceln(".TableContainer","getTURByName", "getTURByName: create new tur");
            tabUploadRows.addElement(tur);
            return tur;
        }
        else {
            return null;
        }        
    }
     
    public String toString() {
       // The result is a count line followed by one tab-indented line for each table's summary.
       String ret = "TableContainer for " + tabUploadRows.size() + " table stores";
       for(int i = 0; i < tabUploadRows.size(); i++) {
          ret += "\n\t" + (TableUploadRows)tabUploadRows.elementAt(i);
       }
       return ret;
    }

    private final void traceln(String method, String msg) {
        Trace.traceln(".CS2DB2j", method, msg);
    }   
   
}
