/*
 * Supplies a JDBC master with Oracle rules for identifier names and an Oracle trigger replication
 * engine. One shared handler in a static field, returned by getIdentifierStringHandler, unquotes
 * names, quotes them through Util.quote, and folds unquoted names to upper case.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.OracleTriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

class OracleJdbcMaster extends JdbcMaster
{
	/** handles quoting, unQuoting, and case for Oracle */
	static IdentifierStringHandler orclNameHandler =
		new IdentifierStringHandler() {
			public String unescape (String name)
			{
				if (name==null)
					return "NULL";
				
				String temp = Util.unQuote(name);
				// If unquoting changed the length, the unquoted text is returned with its case
				// kept; a name left unchanged is folded to upper case.
				if (temp.length()!=name.length())
					return temp;
				
				return name.toUpperCase();
			}
			
			public String escape (String name)
			{
				if (name==null)
					return "NULL";
				
				return Util.quote(name, this);
			}
			
			public String toDefaultCase (String name)
			{
				// String.valueOf turns null into "null", which becomes "NULL", the same result
				// unescape and escape give for null.
				return String.valueOf(name).toUpperCase();
			}
		};

	public IdentifierStringHandler getIdentifierStringHandler () 
	{
		return orclNameHandler;
	}

	/** Depending on driver, get the correct replication engine. */
	public TriggerReplicationEngine createReplicationEngine() {
		return new OracleTriggerReplicationEngine();
	}

    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
            + "     All Rights Reserved.  US Government Users Restricted Rights - Use,"
            + " duplication or disclosure restricted by GSA ADP Schedule Contract"
            + " with IBM Corp.";
}
