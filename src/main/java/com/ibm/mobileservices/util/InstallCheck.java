/*
 * Command-line check that the control database jdbc:db2:dsyctldb can be reached with a given user
 * and password, writing the outcome to a log file. main() takes the log path, user and password,
 * and asks getConnection() for a connection. It picks one of three messages from whether a
 * connection came back and what text getConnection() left in exceptionState. With any argument
 * count other than three, or a log file that can't be opened, it returns without writing anything.
 */
package com.ibm.mobileservices.util;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;

public class InstallCheck
{
    private static final String copyrightNotice = 
        "Licensed Materials - Property of Example Vendor " +
        "(c) Copyright Example Vendor 2001, 2003     All Rights Reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Vendor.";
    private static String dsyClassName_ = "InstallCheck";
    static String exceptionState;

	public static void main(String[] args)
	{
		BufferedWriter log = null;
		Connection conn = null;

		if (args.length == 3)
		{
			try
			{
				log = new BufferedWriter(new FileWriter(args[0]));
			}
			catch (Exception e)
			{
				log = null;
				return;
			}

			try
			{
				conn = getConnection(args[1], args[2]);
				// The credential branch must come before the plain null check. A null connection
				// whose message contains SQL1403N or SQL30082N after its first character is
				// reported as a bad user or password, with the raw message on the next line.
				if (conn == null &&
					(exceptionState.indexOf("SQL1403N") > 0 ||
					 exceptionState.indexOf("SQL30082N") > 0))
				{
				    log.write("Invalid username/password.");
					log.newLine();
					log.write(exceptionState);
				}
				else if (conn == null)
				{
				    // Any other null connection is reported as a missing database, again followed
				    // by the stored message.
				    log.write("Database does not exist.");
					log.newLine();
					log.write(exceptionState);
				}
				else
				{
					log.write("Control database creation successful!");
				}
			}
			catch (IOException ie)
			{
			}
			finally
			{
			    try
			    {
					if (conn != null) conn.close();
					conn = null;
			    }
			    catch (SQLException e)
				{
				}

			    // The log is flushed and closed in its own try, so a failure closing the
			    // connection does not stop the message from being written out.
			    try
			    {
					if (log!= null)
					{
						log.flush();
						log.close();
					}
				}
				catch (IOException e1)
				{
				}
			}
		}
    }

    static Connection getConnection(String iUser, String iPw)
    {
	    try
	    {
	        // Find db2jdbc driver.
    	    Class tDriverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        	Enumeration tEnum = DriverManager.getDrivers();
           	boolean tHaveDriver = false;
        	while ( tEnum.hasMoreElements() )
        	{
            	if ( tEnum.nextElement().getClass().equals(tDriverClass) )
            	{
            		tHaveDriver = true;
               		break;
            	}
        	}
        	if (!tHaveDriver)
        	{
            	// The driver is registered only when DriverManager holds no instance of that class
            	// yet.
            	DriverManager.registerDriver( (Driver)tDriverClass.newInstance() );
        	}

        	// Get connection to the database, iUser password iPw.
        	return DriverManager.getConnection("jdbc:db2:dsyctldb", iUser, iPw);
	    }
	    catch (SQLException e)
	    {
	    	// The message is kept in exceptionState for main() to match the error codes against.
	    	exceptionState = e.getMessage();
	    	return null;
    	}
    	catch (Exception e)
	    {
	    	// Unlike in the SQLException case, any other failure, such as a missing driver class,
	    	// also records its toString() in exceptionState, so main() has text to print for it
	    	// too.
	    	e.printStackTrace();
	    	exceptionState = e.toString();
	        return null;
		}
	}
}
