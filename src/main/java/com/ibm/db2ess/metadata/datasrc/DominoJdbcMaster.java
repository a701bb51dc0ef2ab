/*
 * Describes a JDBC master whose identifiers keep their case. Its name handler unquotes a name only
 * when quotes were present and otherwise leaves it untouched. It also swaps in
 * RDbColumnInfoDomino, RDbTableInfoDomino and a DominoTriggerReplicationEngine for the base
 * JdbcMaster types.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.DominoTriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

public class DominoJdbcMaster extends JdbcMaster
{
  /**
   * One handler shared by all instances. A null name becomes the string "NULL" in both unescape
   * and escape.
   */
  static IdentifierStringHandler dominoNameHandler = new IdentifierStringHandler ()
    {      
      public String unescape(String name)
      {
        if(name == null) return "NULL";
        String temp = Util.unQuote(name);
        // A length change from Util.unQuote means quotes were removed, and the unquoted form is
        // used. Otherwise the original string comes back unchanged, with no case folding.
        if(temp.length()!= name.length())
          return temp;
        else
          return name;
      }
      public String escape(String name)
      {
        if(name == null) return "NULL";
        // The handler passes itself to Util.quote, so quoting goes through this handler's own
        // rules.
        return Util.quote(name, this);
      }

      public String toDefaultCase(String name)
      {
        return name;
      }
    };
 
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM " +
    "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or" +
    " disclosure restricted by GSA ADP Schedule Contract with " +
    "IBM Corp.";

  public IdentifierStringHandler getIdentifierStringHandler()
  {
    return dominoNameHandler;
  }
  
  public RDbColumnInfo createColumn()
  {
    return new RDbColumnInfoDomino();
  }
  
  public RDbTableInfo createTable()
  {
    return new RDbTableInfoDomino();
  }

  public TriggerReplicationEngine createReplicationEngine()
  {
    return new DominoTriggerReplicationEngine();
  }
}
