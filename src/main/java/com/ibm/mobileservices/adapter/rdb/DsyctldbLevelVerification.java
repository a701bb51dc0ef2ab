package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYIdfltProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

/**
* Verifies the version/release/modification of the dsyctldb database/schema
*/
public class DsyctldbLevelVerification
{
	private static String dsyClassName_="DsyctldbLevelVerification";
	public static final String copyrightNotice = "Licensed Materials - " + 
		"Property of IBM (c) Copyright IBM Corp. 1999, 2003  " +
		"   All Rights Reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule " +
		"Contract with IBM Corp.";
	/**
	* Main entry point to the program. The program never throws in an
	* exception; it merely exits with an exit code of 0.
	* 
	* @param args a String[] of arguments to the program. The following
	* is the order of the arguments expected:<BR>
	* <UL>
	*    <LI>logFilename - name of the file to write to if verification
	*    passes</LI>
	*    <LI>user - JDBC user id used to connect to the dsyctldb 
	*    database</LI>
	*    <LI>pw - JDBC password used to connect to the dsyctldb 
	*    database</LI>
	*    <LI>version - expected version number of the dsyctldb database</LI>
	*    <LI>release - expected release number of the dsyctldb database</LI>
	*    <LI>modification - expected modification number of the dsyctldb 
	*    database</LI>
	* </UL>
	*/
	public static void main(String[] args)
	{
		boolean verificationOK = false;
		File logFile = null;
		FileWriter log = null;

		// Exactly six arguments are required; with any other count the program exits with status 0
		// and creates no log file.
		if (args.length == 6)
		{
			try
			{
				logFile = new File(args[0]);
				// The log file is created or truncated here, before verification, so a failed
				// check leaves it empty; only a match writes text into it.
				log = new FileWriter(logFile);
			}
			catch (Exception e)
			{
				log = null;
				logFile = null;
				// The exit status is 0 on every path, so callers learn the result only from the
				// log file's content.
				System.exit(0);
			}
		}
		else
		{
			System.exit(0);
		}

		try
		{
			verificationOK = verify(args[1], args[2], args[3], args[4], args[5]);
			if(verificationOK)
			{
				try
				{
					log.write("dsyctldb verification ok");
					log.flush();
				}
				catch(IOException e)
				{
				}
			}
		}
		finally
		{
			try
			{
				if (log != null)
					log.close();
			}
			catch (IOException e)
			{
			}
		}
		
		System.exit(0);
	}
	
	/**
	* Verifies the version/release/modification of the dsyctldb database
	* which is defined in the DSYIdfltproperties object for the system
	* 
	* @param iUser JDBC user to connect to the database
	* @param iPw JDBC password to connect to the database
	* @param iVer expected version number of the dsyctldb database
	* @param iRel expected release number of the dsyctldb database
	* @param iMod expected modifization number of the dsyctldb database
	* 
	* @return true if the version/release/modification of the dsyctldb database
	* matches the version/release/modification parameters passed to this method,
	* false otherwise
	*/
	public static boolean verify(String iUser, String iPw, String iVer, String iRel, String iMod)
	{
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		// Read all needed table records in one round trip
		String query = "SELECT NAME,VALUE FROM DSY.PROPERTIES WHERE " +
			"NAME='dsyctldb.version' OR " + 
			"NAME='dsyctldb.release' OR " +
			"NAME='dsyctldb.modification'";
		// One entry per queried property name; if a NAME repeats, the last row read wins.
		Hashtable props = new Hashtable(3);
		
		try
		{
			conn = getConnection(iUser, iPw);
			if (conn == null)
				return false;

			stmt = conn.createStatement();

			rs = stmt.executeQuery(query);
			// Add the querried values to the hash table
			while(rs.next()) {
				String tName = rs.getString("NAME");
				String tValue = rs.getString("VALUE");
				if (tValue == null)
					props.remove(tName);
				else
					props.put(tName, tValue);
			}

		}
		catch (SQLException e) 
		{
			// A connection or query failure gives false, the same as a version mismatch.
			return false;
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (SQLException e)
			{	
			}
		}

		// Check the hash table to compare the querried values against the expected values
		String tStr;
		// Exact string comparison: a stored value of "08" does not match an expected "8". A
		// missing row or a null VALUE also fails.
		if ((tStr=(String)props.get("dsyctldb.version"))==null || !tStr.equals(iVer)) {
			return false;

		} else if ((tStr=(String)props.get("dsyctldb.release"))==null || !tStr.equals(iRel)) {
			return false;

		} else if ((tStr=(String)props.get("dsyctldb.modification"))==null || !tStr.equals(iMod)) {
			return false;

		}
		return true;


	}
       
	/**
	* Checks a JDBC connection to the dsyctldb database defined in the 
	* DSYIdfltProperties object for the system
	* 
	* @param iUser JDBC user for the connection
	* @param iPw JDBC password for the connection
	* @return true if connection can be established, false otherwise
	*/
	public static boolean checkConnect(String iUser, String iPw)
	{
		boolean ret = false;
		Connection tConn;

		// True only if the connection both opens and closes without error.
		tConn = getConnection(iUser, iPw);
		if (tConn != null)
		{
			try
			{
				tConn.close();
				tConn = null;
				ret = true;
			}
			catch(SQLException e)
			{
			}
		}

		return ret;
	}

	//Return null on failure	
	static Connection getConnection(String iUser,String iPw)
	{
		// Any exception, including a missing driver class or a refused connection, is swallowed
		// and reported as a null return.
		try
		{
			// The driver is registered only when DriverManager holds no instance of this exact
			// class, so repeated calls add no duplicates.
			Class tDriverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
			Enumeration tEnum = DriverManager.getDrivers();
			boolean tHaveDriver = false;
			while (tEnum.hasMoreElements())
			{
				if (tEnum.nextElement().getClass().equals(tDriverClass))
				{
					tHaveDriver=true;
					break;
				}
			}
			if (!tHaveDriver)
				DriverManager.registerDriver((Driver) tDriverClass.newInstance());
			
			
	        return DriverManager.getConnection("jdbc:db2:" + DSYIdfltProperties.getSingleInstance().getDSYCTLDB(),
	        								   iUser, iPw);
		}
		catch (Exception e)
		{}
	
		return null;
	}
}
