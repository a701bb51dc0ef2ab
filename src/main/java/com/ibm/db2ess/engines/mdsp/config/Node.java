/*
 * Holds a property map, a list and an int type code, all set once by the constructor and read
 * through getters; each shown subclass passes one of the TYPE_ constants.
 */
package com.ibm.db2ess.engines.mdsp.config;

import java.util.List;
import java.util.Map;

/**
 * Abstract base class for a config node.
 */
public abstract class Node
{
    /**
     * Type codes 0 to 3, chosen by the subclasses, though the public constructor accepts any int.
     */
    public static final int TYPE_SUB    = 0;
    public static final int TYPE_REL    = 1;
    public static final int TYPE_FILE   = 2;
    public static final int TYPE_CUSTOM = 3;

    private Map properties;
    private List list;
    private int type;
    public static final String copyrightNotice =
      "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     "+
      "All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or "+
      "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


  /**
   * Stores the references as given, so later changes to the map or list show through the getters.
   */
  public Node(Map properties, List list, int type) {
    this.properties = properties;
    this.list = list;
    this.type = type;
  }


  public List getList() {
    return list;
  }


  public Map getProperties() {
    return properties;
  }


  public int getType() {
    return type;
  }


  /**
   * Formats as {PROPS=..., LIST=..., TYPE=n}, with the type as its number and null fields printed
   * as null.
   */
  public String toString() {
    return new StringBuffer("{PROPS=").append(properties).append(", LIST=").append(list).append(", TYPE=").append(type).append("}").toString();
  }
}
