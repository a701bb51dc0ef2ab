/*
 * A table-information type that adds nothing to RDbTableInfo except a notice constant.
 */
package com.ibm.db2ess.metadata.datasrc;

public class SrcTableInfo extends RDbTableInfo
{
  public static final String copyrightNotice = 
      "Licensed Materials - Property of Example "
    + "(c) Copyright Example Corp. 1999, 2003 " 
    + "    All Rights Reserved. "
    + " US Government Users Restricted Rights - Use, duplication or "
    + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
