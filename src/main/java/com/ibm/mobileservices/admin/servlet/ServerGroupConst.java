/*
 * Constants shared with ServerGroup: the Status values for dead and unknown servers, and the name
 * of the table that holds the server list.
 */
package com.ibm.mobileservices.admin.servlet;

public interface ServerGroupConst {
   public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   public static final int DEAD = 0;
   public static final int UNKNOWN = 999;

   public static final String SG_TABLE = "DSY.Servers";
}
