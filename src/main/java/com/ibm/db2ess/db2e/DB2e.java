package com.ibm.db2ess.db2e;

/**
 * Holds the copyright notice that the db2ess classes refer to.
 */
public final class DB2e
{
  public static final String copyright =
    "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private DB2e() {}
}
