/*
 * Describes a JDBC master whose unquoted identifiers fold to lower case. It plugs its own name
 * handler and an IfxTriggerReplicationEngine into the JdbcMaster methods.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.IfxTriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

public class InformixJdbcMaster extends JdbcMaster
{
  static IdentifierStringHandler ifmxNameHandler = new IdentifierStringHandler ()
    {      
      public String unescape(String name)
      {
        if(name == null) return "NULL";
        String temp = Util.unQuote(name);
        // When Util.unQuote returns a string of the same length, the name counts as unquoted and
        // is lowered, e.g. MyTab becomes mytab. A changed length means quotes were removed, and
        // the case is kept.
        if(temp.length()!= name.length())
          return temp;
        else
          return name.toLowerCase();
      }
      public String escape(String name)
      {
        if(name == null) return "NULL";
        return Util.quote(name, this);
      }

      public String toDefaultCase(String name)
      {
        // String.valueOf turns null into "null", so this returns "null" instead of throwing,
        // unlike the "NULL" returned by unescape and escape.
        return String.valueOf(name).toLowerCase();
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
    return ifmxNameHandler;
  }

  public TriggerReplicationEngine createReplicationEngine()
  {
    return new IfxTriggerReplicationEngine();
  }

}
