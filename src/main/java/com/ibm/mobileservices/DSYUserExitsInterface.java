/*
 * Callback contract for user-exit classes: DSYUserExitsProperties loads such a class through its
 * no-argument constructor and passes it the event id, the message text and the expanded command
 * string.
 */
package com.ibm.mobileservices;

public interface DSYUserExitsInterface
{
  public void handleDSYEvent(String id, String msgtext, String commandToExecute);

  public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor Co. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Co.";
}
