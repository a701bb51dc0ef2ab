/*
 * Declares a single entry point for a service object that takes an array of arguments, returns one
 * result and may throw any exception.
 */
package com.ibm.mobileservices.admin.servlet;

public interface RemoteServiceObject
{
   public static final String  copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   public Object execute(Object[] inputArgs) throws Exception;
}
