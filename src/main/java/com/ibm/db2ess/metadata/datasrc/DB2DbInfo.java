/*
 * Extends relational database info with DB2-specific accessors for apply qualifiers and the
 * instance name, plus generation of a password file, either at a default location or a given path.
 */
package com.ibm.db2ess.metadata.datasrc;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public interface DB2DbInfo extends RDbInfo {
	public static final String copyrightNotice = 
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
		"     All Rights Reserved.  US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";

	public String getApplyQualifier();
	public String getCSDbInstanceName();
	public List getApply_qualifiers() throws SQLException;

	public String generateDPROPRPasswordFile() throws SQLException, FileNotFoundException, IOException;
	/**
	 * Same as the no-argument form but writes to the given path.
	 */
	public String generateDPROPRPasswordFile(String passwordFile) throws SQLException, FileNotFoundException, IOException;
}
