package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;

/**
 * this is the interface to a single change to be made to a single table from
 * a single event. the client adapter will implement it
 */
public interface RelationalAction {

   /**
    * The converter recognises 'D', 'U' and 'I'; it logs any other char and sends a placeholder
    * verb.
    */
   char getVerb ();
   /**
    * Consecutive actions are grouped into one block only when this flag, the verb and the target
    * table match.
    */
   boolean isError ();


   /**
    * These tell the iterator what kind of action this is since this logic is
    * hidden in the implementation side of the interface
    */
   void setVerb (char verb);

   /**
   * get a value for a particular column, typed according to the
   * RDbColumnInfo
   */
   Object getValueForColumn (RDbColumnInfo column);

   /**
   * set the value for a particular column
   */
   void setValueForColumn (Object value, RDbColumnInfo column);

   /**
    * These get and set the table we're working on
    */
   void                setTableInfo (RDbTableInfo table);
   RDbTableInfo      getTableInfo();

   /**
   * what kind of error  this is if this is an error
   */
   String getErrorType();
 
   /**
    * Why it was an error if this is an error.
    */
    
    String getErrorDescription();

   public  static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

}
