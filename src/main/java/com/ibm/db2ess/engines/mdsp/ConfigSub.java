/*
 * Represents the configuration subscription as one shared Sub object with a fixed name and id.
 * getType reports SUB_TYPE_CONFIG, every create, drop or edit call is refused with an
 * SQLException, and getAddXML contributes nothing to generated XML.
 */
package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.util.ProgressListener;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * This class holds information for a configuration subscription.
 */

public class ConfigSub extends Sub
{
  /**
   * Created when the class loads; the constructor is private, so this is the only instance the
   * class makes.
   */
  public static final ConfigSub CONFIG_SUB_SINGLETON = new ConfigSub();

  private static final String CONFIG_SUB_NAME = "Configuration";
  public static final String CONFIG_SUB_ID = "00000000000000000000000000";

  public static final String copyrightNotice = "Licensed Materials - Property of Example (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  
  private ConfigSub() {
    super();
    setName(CONFIG_SUB_NAME);
    setId(CONFIG_SUB_ID);
  }
  
  public int getType() {
    return SUB_TYPE_CONFIG;
  }

  /**
   * The connection and listener are ignored; callers get an exception instead of a database
   * change.
   */
  public void create(Connection conn, ProgressListener pl) throws SQLException {
    throw new SQLException("Cannot create configuration subscription");
  }
  
  public void drop(Connection conn, ProgressListener pl) throws SQLException {
    throw new SQLException("Cannot drop configuration subscription");
  }

  public void edit(Connection conn, ProgressListener pl) throws SQLException {
    throw new SQLException("Cannot edit configuration subscription");
  }

  /**
   * Leaves the buffer untouched, so any surrounding XML is written without a configuration entry.
   */
  public void getAddXML(StringBuffer xml, int indent) {
    // The configuration subscription adds nothing to the XML.
  }
}
