/*
 * Node subclass that fixes the type code to TYPE_FILE (2) and passes the property map and list
 * through to the Node constructor unchanged.
 */
package com.ibm.db2ess.engines.mdsp.config;

import java.util.List;
import java.util.Map;

/**
 * Config node of type TYPE_FILE.
 */
public class FileNode extends Node
{
    public static final String copyrightNotice =
      "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     "+
      "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or "+
      "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


  public FileNode(Map properties, List list) {
    super(properties, list, TYPE_FILE);
  }
}
