/*
 * Converts identifier names between quoted and plain forms and to a default letter case. Each
 * master class returns its own implementation from getIdentifierStringHandler.
 */
package com.ibm.db2ess.metadata.datasrc;

public interface IdentifierStringHandler
{
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or" +
    " disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

  public String unescape(String name);
  public String escape(String name);
  public String toDefaultCase(String name);
}
