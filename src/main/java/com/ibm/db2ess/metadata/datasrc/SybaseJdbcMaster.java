/*
 * Adapts the JDBC master for Sybase: every instance hands out one shared identifier handler that
 * quotes and unquotes names through Util and keeps their case, and it builds a Sybase trigger
 * replication engine.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.SybTriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

class SybaseJdbcMaster extends JdbcMaster
{

    static IdentifierStringHandler sybNameHandler = new IdentifierStringHandler()
        {
            @Override
            public String unescape(String name)
            {
                // A null name comes back as the text "NULL", not as null.
                if (null == name)
                    return "NULL";
                String temp = Util.unQuote(name);
                // When Util.unQuote shortened the name, its result is used; otherwise the original
                // name is returned.
                if (temp.length() != name.length())
                    return temp;
                else 
                    return name;
            }
            @Override
            public String escape(String name)
            {
                if (null == name)return "NULL";
                return Util.quote(name, this);
            }
            @Override
            public String toDefaultCase(String name)
            {
                // String.valueOf turns null into lowercase "null", unlike escape and unescape;
                // other names pass through unchanged.
                return String.valueOf(name);
            }
        };

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     " + 
        "All Rights Reserved.  US Government Users Restricted Rights - Use, " + 
        "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";


    @Override
    public IdentifierStringHandler getIdentifierStringHandler()
    {
        return sybNameHandler;
    }

    @Override
    public TriggerReplicationEngine createReplicationEngine()
    {
        return new SybTriggerReplicationEngine();
    }
}
