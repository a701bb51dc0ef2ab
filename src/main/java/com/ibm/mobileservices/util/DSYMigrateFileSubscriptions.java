/*
 * Command-line migration that rewrites the DEVICE_TYPES list of each subscription referenced from
 * DSY.FILE_SUBSCRIPTIONS, replacing device type 3 with device type 8. main() takes a log file
 * path, a user and a password, and connects through getConnection(). It reads all matching rows,
 * builds one UPDATE per row to change, runs the updates, and writes a one-line result to the log.
 * When the connection fails with an SQLException, getConnection() leaves its text in the static
 * exceptionState for main() to inspect. The process ends with System.exit(0) on every path.
 */
package com.ibm.mobileservices.util;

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
import java.util.Vector;

public class DSYMigrateFileSubscriptions
{
	private static final String copyrightNotice =
			"Licensed Materials - Property of Example Vendor " +
			"(c) Copyright Example Vendor 2001, 2003     All Rights Reserved. " +
			"US Government Users Restricted Rights - Use, duplication or disclosure " +
			"restricted by GSA ADP Schedule Contract with Example Vendor.";
			
    private static String dsyClassName_ = "DSYMigrateFileSubscriptions";
    /**
     * Set only when getConnection() catches an SQLException; it stays null when the connection
     * fails for any other reason.
     */
    static String exceptionState;

	public static void main(String[] args)
	{
		boolean succeeded = false;
		File logFile      = null;
		FileWriter log    = null;
		Connection conn   = null;
		Statement stmt    = null;
		ResultSet rs      = null;
		String query      = "SELECT ID, DEVICE_TYPES FROM DSY.SUBSCRIPTIONS WHERE ID IN (SELECT SUBSCRIPTION_ID FROM DSY.FILE_SUBSCRIPTIONS)";
        // UPDATE statements are gathered here while the query result is still open, and i counts
        // them.
        Vector updateQuery = new Vector();
        int i = 0;
        boolean success = true;

		// Exactly three arguments are expected: log file path, user and password. Any other count
		// exits before anything is logged.
		if (args.length == 3)
		{
			try
			{
				logFile = new File(args[0]);
				log = new FileWriter(logFile);
			}
			catch (Exception e)
			{
				log = null;
				logFile = null;
				System.exit(0);
			}
		}
		else
		{
			System.exit(0);
		}

		try
		{
			conn = getConnection(args[1], args[2]);
			
			if (conn != null)
			{
			    stmt = conn.createStatement();
			    rs = stmt.executeQuery(query);
			    while (rs.next())
			    {
			        String device_types = rs.getString("DEVICE_TYPES");
			        String id = rs.getString("ID");
			        
			        // replace device type 3 by device type 8 unless 8 is already present
			        if (device_types.indexOf('3') >= 0 &&
			                device_types.indexOf('8') < 0)
			        {
			            // Only the first '3' is handled, and the two characters starting there are
			            // dropped before "8;" is appended. For example, "1;3;5;" has its '3' at
			            // index 2, giving "1;" + "5;" + "8;" = "1;5;8;".
			            int s = device_types.indexOf('3');
			            device_types = device_types.substring(0, s) + device_types.substring(s+2) + "8;";
			            // The row's ID text is embedded inside a hexadecimal literal x'...' in the
			            // WHERE clause.
			            updateQuery.add("UPDATE DSY.SUBSCRIPTIONS SET DEVICE_TYPES = '" +
			                    device_types + "' WHERE ID = x'" + id + "'");
			            i++;
			        }
			    }
			    // Updates run only after the result set is exhausted, because executing another
			    // statement on stmt would close rs mid-iteration.
			    if (i > 0)
				{
				    for (int ctr = 0; ctr < i; ctr++)
				    {
				        // Each update has its own try. One failed row sets success to false and
				        // writes a failure line, but the remaining updates still run, so the
				        // failure line can appear more than once.
				        try
				        {
				            stmt.executeUpdate((String)updateQuery.elementAt(ctr));
				        }
				    	catch (SQLException se)
						{
					        success = false;
							log.write("Failed to migrate File subscriptions.");
						}
				    }
				}
				if (success)
				{
					log.write("File Subscription migration successful.");
				}
			}
			else if (exceptionState != null && exceptionState.indexOf("SQL1403N") > 0)
			{
				// A null connection whose stored message contains SQL1403N past its first
				// character is reported as bad credentials.
				log.write("Invalid username / password. Exiting....");
			}
			else
			{
				// Any other null connection, including one where exceptionState is still null,
				// logs the success message.
				log.write("File Subscription migration successful.");
			}
		}
		catch (SQLException e)
		{
			try
			{
                // A failure of the SELECT itself lands here, so none of the updates run.
                e.printStackTrace();
				log.write("Failed to migrate File subscriptions.");
			}
			catch (IOException ie)
			{
			}
		}
		catch (IOException ie)
		{
		}
		finally
		{
		    try
		    {
		        // Closes run in reverse order of creation: result set, statement, connection. A
		        // close failure skips the remaining closes in this block.
		        if (rs != null) rs.close();
				rs = null;
		    	if (stmt != null) stmt.close();
				stmt = null;
				if (conn != null) conn.close();
				conn = null;
		    }
		    catch (SQLException e)
			{
			}

			try
			{
				// The log has its own try, so it is closed even if a JDBC close throws.
				if (log!= null) log.close();
			}
			catch (IOException e1)
			{
			}
		}
			    
		System.exit(0);
    }

    static Connection getConnection(String iUser, String iPw)
    {
	    try
	    {
	        // Find db2jdbc driver.
    	    Class tDriverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        	// The driver is registered only if no instance of its class is already known to
        	// DriverManager, so repeated calls don't add duplicates.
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
            	DriverManager.registerDriver( (Driver)tDriverClass.newInstance() );
        	}

        	// Get connection to the database, iUser password iPw.
        	return DriverManager.getConnection("jdbc:db2:dsyctldb", iUser, iPw);
	    }
	    catch (SQLException e)
	    {
	    	// The message is kept for main() to match against, and the null return signals
	    	// failure.
	    	exceptionState = e.getMessage();
	    	return null;
    	}
    	catch (Exception e)
	    {
	        // Other failures, such as the driver class not being found, return null without
	        // setting exceptionState.
	        return null;
		}
	}
}
