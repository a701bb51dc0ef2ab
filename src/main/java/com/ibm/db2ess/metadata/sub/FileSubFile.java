/*
 * Holds the state of one file inside a file subscription: the owning subscription id, source and
 * target file names, version, reject code and change type. It extends Domain, but its row reader
 * and XML builders are empty and its statement and exception hooks return null. Its values
 * therefore come only from the setters.
 */
package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.Domain;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FileSubFile extends Domain
{

	/**
	 * The getter and setter share this array without copying it.
	 */
	byte[] fileSubId_;
	String sourceFileName_, targetFileName_;
	int version_, rejectCode_, changeType_;
	public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

	public void construct(ResultSet rs, int offset) throws SQLException
	{
	}

	public int getChangeType()
	{
		return changeType_;
	}

	public void getDropXML(StringBuffer buff, int indent)
	{
	}

	public void getAddXML(StringBuffer buff, int indent)
	{
	}

	public Object getGUI()
	{
		return null;
	}

	public int getRejectCode()
	{
		return rejectCode_;
	}

	public String getSourceFileName()
	{
		return sourceFileName_;
	}

	public String getTargetFileName()
	{
		return targetFileName_;
	}

	public int getVersion()
	{
		return version_;
	}

	public void setChangeType(int changeType)
	{
		changeType_ = changeType;
	}

	public void setRejectCode(int rejectCode)
	{
		rejectCode_ = rejectCode;
	}

	public void setSourceFileName(String sourceFileName)
	{
		sourceFileName_ = sourceFileName;
		// Also sets the inherited name_, so the Domain name follows the source file name;
		// setTargetFileName does not touch name_.
		name_ = sourceFileName;
	}

	public void setTargetFileName(String targetFileName)
	{
		targetFileName_ = targetFileName;
	}

	public void setVersion(int version)
	{
		version_ = version;
	}

	public byte[] getFileSubId()
	{
		return fileSubId_;
	}

	public void setFileSubId(byte[] fileSubId)
	{
		fileSubId_ = fileSubId;
	}

	protected PreparedStatement getDeleteStmt(Connection conn)
		throws SQLException
	{
		return null;
	}

	public SQLException createAlreadyExistsException(SQLException ex)
	{
		// Returns null rather than a wrapped exception, as createDoesNotExistException does too.
		return null;
	}

	public SQLException createDoesNotExistException(SQLException ex)
	{
		return null;
	}

	protected PreparedStatement getInsertStmt(Connection conn)
		throws SQLException
	{
		return null;
	}

	protected PreparedStatement getLoadIdStmt(Connection conn)
		throws SQLException
	{
		return null;
	}

	protected PreparedStatement getLoadStmt(Connection conn)
		throws SQLException
	{
		return null;
	}

	protected PreparedStatement getUpdateStmt(Connection conn)
		throws SQLException
	{
		return null;
	}

}
