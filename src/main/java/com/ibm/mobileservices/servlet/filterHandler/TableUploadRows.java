/*
 * Collects one table's uploaded rows in three Vectors: delete, replace and insert. addRow picks
 * the list from the protocol command id, and rows keep their arrival order within each list. The
 * getters return the live Vector, or null when that kind has no rows.
 */
package com.ibm.mobileservices.servlet.filterHandler;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Trace;

import java.util.Vector;

public class TableUploadRows {

   private String tableName;
   private Vector deleteRows;
   private Vector updateRows;
   private Vector insertRows;
   
   private Log log;
   
   public TableUploadRows(String name, Log log) {
    deleteRows = new Vector();
    updateRows = new Vector();
    insertRows = new Vector();
    tableName = name; 
    this.log = log;
    
    // traceln here checks no debug flag, so every construction is traced.
    traceln("init", name);
   }
        
   public String getName() {
       return tableName;
   }
   
   /**
    * Only -22, -21 and -23 are stored; any other command id is ignored without error.
    */
   public void addRow(int commandId, UploadRow row) {
       if(commandId == -22 ) { // row delete
           deleteRows.addElement(row);
           if(ServletDebug.DEBUG & ServletDebug.LEVEL > 5) traceln("addRow", "Add delete Row: now have " + deleteRows.size());
       } else if(commandId == -21 ) { // row replace
           updateRows.addElement(row);
           if(ServletDebug.DEBUG & ServletDebug.LEVEL > 5) traceln("addRow", "Add update Row: now have " +updateRows.size());
       } else if(commandId == -23) { // row insert
           insertRows.addElement(row);
           if(ServletDebug.DEBUG & ServletDebug.LEVEL > 5) traceln("addRow", "Add insert Row: now have " +insertRows.size());
       }
   }
   
   /**
    * The getters return null rather than an empty Vector. A table with only inserts, for instance,
    * gives null for both deletes and updates, so callers must check for null.
    */
   public Vector getDeleteRows() {
       if(deleteRows.isEmpty())
          return null;
       return deleteRows;
   }
   
   public Vector getUpdateRows() {
       if(updateRows.isEmpty())
          return null;
       return updateRows;
   }
   
   public Vector getInsertRows() {
       if(insertRows.isEmpty()) 
          return null;
       return insertRows;
   }  
   
   /**
    * For example, a table "T" with one delete, no replaces and two inserts shows as
    * "TableUploadRows : T delete 1 update 0 insert 2".
    */
   public String toString() {
      return "\tTableUploadRows : " + tableName + " delete " + deleteRows.size() + " update " + updateRows.size() + " insert " + insertRows.size(); 
   }
   
   private final void traceln(String method, String msg) {
        Trace.traceln(".TableUpdateRows", method, msg);
   }   
}
