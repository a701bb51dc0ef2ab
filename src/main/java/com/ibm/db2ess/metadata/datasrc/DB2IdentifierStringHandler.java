/*
 * Identifier rules for DB2: quoted names keep their case, unquoted names fold to upper case, null
 * becomes NULL.
 */
package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.util.Util;

public class DB2IdentifierStringHandler implements IdentifierStringHandler {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 "
		+ "    All Rights Reserved.  US Government Users Restricted Rights "
		+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
		+ "Contract with IBM Corp.";

	public String unescape(String name){
		if(null == name){
			return "NULL";
		}
		String temp = Util.unQuote(name);
		// A length change after unQuote marks the name as quoted; then its case is kept.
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
		// Null input becomes "null" through String.valueOf and then NULL.
		return String.valueOf(name).toUpperCase();
	}
}
