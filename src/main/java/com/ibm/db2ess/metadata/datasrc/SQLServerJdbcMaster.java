/*
 * Adapts the JDBC master to SQL Server by supplying its own rules for quoting identifiers and a
 * SQL Server trigger replication engine.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.SQLServerTriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

class SQLServerJdbcMaster extends JdbcMaster
{
  public static final String copyrightNotice = 
      "Licensed Materials - Property of Example "
    + "(c) Copyright Example Corp. 1999, 2003 " 
    + "    All Rights Reserved. "
    + " US Government Users Restricted Rights - Use, duplication or "
    + "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * A null name becomes the literal text "NULL" in both directions. unescape returns the unquoted
   * form only when Util.unQuote shortened the string, and otherwise returns the name unchanged.
   * toDefaultCase keeps the name's case as given.
   */
  static IdentifierStringHandler sqlServerNameHandler = new IdentifierStringHandler() {
    public String unescape(String name) {
      if ( name == null ) return "NULL";
      String temp = Util.unQuote(name);
      if ( temp.length() != name.length() ) {
        return temp;
      }
      return name;
    }

    public String escape(String name) {
      if ( name == null ) return "NULL";
      return Util.quote(name, this);
    }

    public String toDefaultCase(String name) {
      return name;
    }
  };

  public IdentifierStringHandler getIdentifierStringHandler() {
    return sqlServerNameHandler;
  }

  /**
   * Builds a new engine on each call.
   */
  public TriggerReplicationEngine createReplicationEngine() {
    return new SQLServerTriggerReplicationEngine();
  }
}
