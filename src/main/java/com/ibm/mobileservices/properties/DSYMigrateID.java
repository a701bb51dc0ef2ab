/*
 * Reads the INSTALL.DSYINSTANCEID value from DSY.PROPERTIES in dsyctldb, drops and re-creates that
 * table with a unique (TYPE,NAME) constraint, and inserts the value back under type DSYIdflt. main
 * opens the log writer first, then asks getConnection for a connection. When getConnection fails
 * it returns null and leaves the exception text in the static exceptionState for main to log. Each
 * SQL text is written to the log just before it runs, so the log shows how far the sequence got.
 */
package com.ibm.mobileservices.properties;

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

/*
 * Carries the instance ID over into a re-created DSY.PROPERTIES table in dsyctldb.
 * Arguments: user, password, log file.
 */

public class DSYMigrateID {
    public  static final String    copyrightNotice = 
        "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  " +
        "US Government Users Restricted Rights - Use, duplication or disclosure" +
        " restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static String dsyClassName_ = "DSYMigrateID";
    /**
     * Set by getConnection, or by main's SQLException handler, and read when main writes its
     * failure messages.
     */
    static String exceptionState;

    /**
     * Takes exactly three arguments: user, password and log file path. With any other count, or a
     * log file that cannot be opened, it exits at once and writes nothing. Every path ends with
     * exit status 0, so outcomes show only in the log, or on standard error if the log cannot be written.
     */
    public static void main( String[] args) {
	
        boolean success = false;        
        File logFile = null;
        FileWriter fOut = null;
        // Inserted as the instance ID when the SELECT returns no rows, so an empty table yields
        // the value 'Installation corrupted'.
        String oldID = "Installation corrupted";
	Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = null;

        // Any argument count other than three exits before args[2] or args[0] is touched.
        if (args.length == 3) {
           try {
                logFile = new File(args[2]);
                fOut = new FileWriter(logFile);
            } catch (Exception e){
                logFile = null;
		fOut = null;
		System.exit(0);
            }
        }
        else {
            System.exit(0);
        }

        try {        
	    conn = getConnection(args[0], args[1]); 
	    if (conn != null) {
                query = "SELECT VALUE FROM DSY.PROPERTIES WHERE NAME='INSTALL.DSYINSTANCEID'";
		fOut.write(query); 
                stmt = conn.createStatement();
                rs = stmt.executeQuery(query);

		// With several matching rows, the last one read is the one carried over.
		while (rs.next()) {
                    oldID = rs.getString("VALUE");
                }

		// drop and recreate properties table
		query = "DROP TABLE DSY.PROPERTIES";
		fOut.write(query);
		stmt = conn.createStatement();
		stmt.executeUpdate(query);

		query = "create table DSY.PROPERTIES(" +
				    "TYPE varchar(255) NOT NULL, " +
				    "NAME varchar(255) NOT NULL, " +
				    "VALUE varchar(1024), " +
				    "DESCRIPTION varchar(1024), " +
				    "constraint UN_TYPENAME unique(TYPE,NAME))";
	 	fOut.write(query);
                stmt = conn.createStatement();
                stmt.executeUpdate(query);

		// Quotes are doubled, so an ID of O'X is written as 'O''X'. A NULL VALUE makes the
		// conditional yield null, which concatenates as the text null inside the quotes.
		query =	"insert into DSY.PROPERTIES(TYPE, NAME, VALUE) values ('DSYIdflt', 'INSTALL.DSYINSTANCEID','" + (oldID == null ? null : oldID.replace("'", "''"))  + "')";
		fOut.write(query);
            	stmt = conn.createStatement();
            	stmt.executeUpdate(query);
		fOut.close();
	    } 
	    else {
		// exceptionState holds the description of the exception that made getConnection fail.
		fOut.write("Could not connect to dsyctldb. Exception is : " + exceptionState);
		fOut.flush();
	    }

        } catch( SQLException e ) {
            exceptionState = e.getMessage();
	    try{
                // The SQLException message is tested for SQL0204N at any position past its first
                // character.
                if (exceptionState.indexOf("SQL0204N") > 0) {
		    fOut.write("Properties table doesnt exist. Exception is : " + exceptionState);
		}
		else {
		    fOut.write("Error executing SQL statement. Exception is : " + exceptionState);
		}
		fOut.flush();
	    } 
	    catch (java.io.IOException ioe) {}
        } 
        catch (java.io.IOException ioe) {
            // Reached when a log write fails; query then holds the statement that was about to be
            // logged.
            System.err.println("Could not write log file " + args[2] + " at statement: " + query + " : " + ioe);
        }
	finally {
	    try {
                if (rs != null) {
                   rs.close();
		   rs = null;
		}
                if (stmt != null) {
                   stmt.close(); 
                   stmt = null; 
                }
                if (conn != null) {
                   conn.close(); 
                   conn = null; 
		}
 	    }
	    catch (SQLException e) {}
        }
                
	System.exit(0);
    }

/**
 * Loads the DB2 app driver class and registers a new instance only if DriverManager holds no
 * driver of exactly that class. It then connects to jdbc:db2:dsyctldb. An SQLException stores its
 * message and any other exception stores its toString in exceptionState, and both cases return
 * null.
 */
static Connection getConnection( String iUser, String iPw ) {
    Connection tResult = null;
    try {
        Class tDriverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
        boolean tHaveDriver = false;
        Enumeration tEnum = DriverManager.getDrivers();
        while (tEnum.hasMoreElements()) {
            Object tElement = tEnum.nextElement();
            if (tElement.getClass().equals(tDriverClass)) {
                tHaveDriver = true;
                break;
            }
        }
        if (!tHaveDriver) {
            DriverManager.registerDriver((Driver)(tDriverClass.newInstance()));
        }
        tResult = DriverManager.getConnection("jdbc:db2:dsyctldb",iUser,iPw);
    }
    catch( SQLException e1 ) {
        exceptionState = e1.getMessage();
	return null;
    }
    catch( Exception e3 ) {
        exceptionState = e3.toString();
    }
    return tResult;
}

}
