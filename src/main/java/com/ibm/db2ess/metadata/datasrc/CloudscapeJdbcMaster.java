/*
 * JDBC master for Cloudscape that supplies a shared identifier handler and a Cloudscape trigger
 * replication engine. Quoted names keep their case, unquoted names fold to upper case, and null
 * becomes the text NULL.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.CSTriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

public class CloudscapeJdbcMaster extends JdbcMaster {
	static IdentifierStringHandler cloudscapeNameHandler = new IdentifierStringHandler(){
		public String unescape(String name){
			if(null == name){
				return "NULL";
			}
			// If unQuote shortens the name, it is taken as quoted and returned unchanged in case;
			// otherwise it is upper-cased, so mytab becomes MYTAB.
			String temp = Util.unQuote(name);
			if(temp.length() != name.length()){
				return temp;
			}
			return name.toUpperCase();
		}
		
		public String escape(String name){
			if(null == name){
				return "NULL";
			}
			return Util.quote(name, this);
		}
		
		public String toDefaultCase(String name){
			// String.valueOf turns null into "null", which then upper-cases to NULL.
			return String.valueOf(name).toUpperCase();
		}
	};

	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 "
		+ "    All Rights Reserved.  US Government Users Restricted Rights "
		+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
		+ "Contract with IBM Corp.";

	
	public IdentifierStringHandler getIdentifierStringHandler(){
		return cloudscapeNameHandler;
	}
	
	/**
	 * Each call returns a new engine instance.
	 */
	public TriggerReplicationEngine createReplicationEngine(){
		return new CSTriggerReplicationEngine();
	}
}
