/*
 * Rewrites group and client rows that still hold a numeric unique id so that they hold the string
 * unique identifier returned by the LDAP services. main starts tracing, checks the shared database
 * connection, creates the LDAP services instance and then runs migrate for GROUPS and then
 * CLIENTS. migrate selects the rows that still need work, looks up each identifier, and updates
 * the row by its id. The two static counters are added to across both tables, and main prints them
 * as the final summary.
 */
package com.ibm.db2ess.tools;

import com.ibm.db2ess.metadata.ac.WPSLDAPServices;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.ResultSet;

/**
 * DSYMigrateLDAPToWEAv5
 */

public class DSYMigrateLDAPToWEAv5 {
	public static final String CLASSNAME = DSYMigrateLDAPToWEAv5.class.getName();
	
	/**
	 * Count of rows whose update changed exactly one row; summed over both tables.
	 */
	static int migrationSuccessful=0;
	/**
	 * Count of rows that had no identifier from the lookup, whose update did not change exactly
	 * one row, or whose processing threw.
	 */
	static int migrationFailed=0;
	
	public static final String copyrightNotice =
		"Licensed Materials -- Property of Acme Software Ltd.\n" +
		"(c) Copyright Acme Software Ltd., 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Acme Software Ltd."; 
	
	/**
	 * main
	 */
	public static void main(String[] args) {
		
		 System.out.println(CLASSNAME+" - migrate from WEA UserGroupInfoWebServices v4.3 BIGINT numericUniqueId to v5.0 String uniqueIdentifier");
		 System.out.println();
		System.out.println("Notes:");
		System.out.println();
		
		boolean trace = false;
		// Only the first argument is examined; any other value leaves tracing off.
		if (args != null && args.length>0 && args[0].equalsIgnoreCase("-TRACE")) {
			trace = true;
		}
		TraceMgr.getSingleInstance(trace);
		
		DSYDatabase db = DSYDatabase.getSingleInstance();
		
		// Stops before any table is read, so the counters are never printed on a failed
		// connection.
		if ( !db.isConnected() ) {
			System.out.println("...connection to "+db+" failed");
			return;
		}
		
		// the static LDAP lookups need the services' factory, which the instance creates
		WPSLDAPServices.getSingleInstance();
		
		// migrate groups	
		migrate("GROUPS");
		
		// migrate clients	
		migrate("CLIENTS");
		
		System.out.println("\nMigration complete -- migrated: "+migrationSuccessful+"; failed: "+migrationFailed);
    }
    
    /**
	 * migrate
	 */
	private static void migrate(String tableName) {
		
		// Uses the same shared instance that main checked for a connection.
		DSYDatabase db = DSYDatabase.getSingleInstance();
		
		DSYDatabaseObject dbobj = null;
		try {
			
			// read db 
			dbobj = db.execute("select id,ldap_securityName,ldap_numericUniqueId from dsy."+tableName+" where(ldap_numericUniqueId<>0 and ldap_uid is null)");
			
			// Each row's update is run and closed inside this loop while this result set is still
			// open.
			ResultSet rs = dbobj.getResultSet();
            if (rs != null) {
				while (rs.next()) {
					
					// The id is later placed inside an x'...' literal, so it is expected as
					// hexadecimal text.
					String id  = trim(rs.getString(1));	
					String name = trim(rs.getString(2));
					long numericUniqueId = rs.getLong(3);
					
					String ldap_uid = null;
						
					try {
						
						ldap_uid = WPSLDAPServices.getUniqueIdentifierFromNumericUniqueId(numericUniqueId);
				
						// A null lookup result counts as a failure but prints no message.
						if (ldap_uid != null) {
							// Setting ldap_numericUniqueId to 0 takes the row out of the select's
							// where clause, so rerunning the tool skips rows that were already
							// migrated.
							DSYDatabaseObject update = db.executeUpdate("update dsy."+tableName+" set ldap_uid='"+escapeSql(ldap_uid)+"', ldap_numericUniqueId=0 where(id=x'"+id+"')");
						
							// Any count other than 1, including 0 when no row has the id, is
							// reported as a failure.
							if (update.getUpdateCount()==1) {
								System.out.println("...migrated "+name+"; old numericUnqiueId: "+numericUniqueId+"; new uniqueIdentifier: "+ldap_uid);
								migrationSuccessful++;
							}
							else {
								System.out.println("...failed to migrate "+name+"; numericUnqiueId: "+numericUniqueId);
								migrationFailed++;
							}
							// its own object: dbobj keeps the select's connection, whose result set is still read
							db.close(update);
						}
						else {
							migrationFailed++;
						}
					} catch (Exception exc) {
						if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrate",exc);
						migrationFailed++;
					}
					
				}
			}
		}
		catch (Exception exc) {
			// Reached when the select itself fails or reading the result set throws, and the
			// message points at the database level.
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrate",exc);
			
			System.out.println("...migration failed; check that DSYCTLDB is at the correct level and try again. If this is a new DSYCTLDB, no migration is necessary.");
		}
		// Runs after both normal completion and the outer catch.
		db.close(dbobj);
	}
	
	//-------------------------------------------------------------------------
	// SUPPORT
	//-------------------------------------------------------------------------
	
	
	/**
	 * trim
	 */
	private static String trim(String s) {
		if (s == null) return s;
		return s.trim();
	}
	
	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 */
	private static String escapeSql(Object value) {
		// String.valueOf turns a null value into the text "null"; for example, O'Neil becomes
		// O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
}
