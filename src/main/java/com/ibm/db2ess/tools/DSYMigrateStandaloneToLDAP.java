/*
 * Moves groups and users kept only in the database onto LDAP and then rewrites their database rows
 * with the LDAP identity. main opens one auto-commit connection and reads the groups whose names
 * start with the configured prefix and that are not yet migrated. Using that list, it reads the
 * users that pass the name and password checks and belong to one of those groups, unless -ALLUSERS
 * is given. It then migrates each group and each user, creating the LDAP entry only when a lookup
 * finds none, and updates the row by its hex id. Static counters gather skipped, successful and
 * failed totals for the final summary.
 */
package com.ibm.db2ess.tools;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.ac.WPSLDAPServices;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.pvc.ent.us.Member;
import com.ibm.pvc.ent.us.User;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * DSYMigrateStandaloneToLDAP
 */

public class DSYMigrateStandaloneToLDAP {
	public static final String CLASSNAME = DSYMigrateStandaloneToLDAP.class.getName();
	
	/**
	 * The skipped counters are raised while rows are read, and the successful and failed counters
	 * are raised in main.
	 */
	static int groupsSkipped=0;
	static int groupsSuccessful=0;
	static int groupsFailed=0;
	
	static int usersSkipped=0;
	static int usersSuccessful=0;
	static int usersFailed=0;
	
	/**
	 * Set in main and read in getDSYCTLDBClients to accept users without checking group
	 * membership.
	 */
	static boolean allusers = false;
	
	public static final String copyrightNotice =
		"Licensed Materials - Property of Acme Software Ltd. (c) Copyright Acme Software Ltd. 1999, 2004" +
		"     All Rights Reserved.  US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract " +
		"with Acme Software Ltd.";
	
	/**
	 * main
	 */
	public static void main(String[] args) {
		
		String prefix = DSYLDAPProperties.getSingleInstance().getPrefix();
		
		System.out.println(CLASSNAME+" - migrate existing DB2 Everyplace Sync Server v8.1.4+ "+prefix+"* groups and users to WebSphere LDAP v5+");
		System.out.println();
		System.out.println("  {-ALLUSERS} to force all existing DSYCTLDB users to be migrated, even if they do not belong to a group or the group is not flagged to be migrated.");
		System.out.println();
		System.out.println("Notes:");
		System.out.println("  - only DSYCTLDB groups with names that begin with '"+prefix+"' will be migrated");
		System.out.println("  - only DSYCTLDB users with names >= 3 characters and defined passwords >= 6 characters will be migrated");
		System.out.println("  - groups and users that already exist in WebSphere LDAP will be migrated from WebSphere LDAP to DSYCTLDB");
		System.out.println("  - groups and users that do not exist in WebSphere LDAP will be inserted into WebSphere LDAP and migrated from WebSphere LDAP to DSYCTLDB");
		System.out.println("  - inserted WebSphere LDAP users will automatically have a givenName and sn of 'DSY'");
		System.out.println("  - ignore any 'SecurityName not found' errors as these are part of the WebSphere LDAP lookup");
		System.out.println();
		
		// Both flags test args[0] only, so just one of -ALLUSERS or -TRACE can take effect per
		// run.
		if (args != null && args.length>0 && args[0].equalsIgnoreCase("-ALLUSERS")) {
			allusers = true;
		}
		
		boolean trace = false;
		if (args != null && args.length>0 && args[0].equalsIgnoreCase("-TRACE")) {
			trace = true;
		}
		TraceMgr.getSingleInstance(trace);
				
		Connection con = null;
		try {
			con=MetaDataFactory.getConnection();
			// With auto-commit on, each row update is committed on its own, so rows migrated
			// before a later failure stay migrated.
			con.setAutoCommit(true);
		} catch (Exception exc) {
			System.out.println(CLASSNAME+".main: exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"main",exc);
			return;
		}
		
		// get all DSYCTLDB groups that begin with prefix
		List groups = getDSYCTLDBGroups(con);
		// Must follow the group read, because the user filter checks membership against this list.
		List clients = getDSYCTLDBClients(con,groups);

		// migrate groups to LDAP
		System.out.println();
		System.out.println("Migrating groups: "+groups);
		// Groups go before users, so each user can be added to its group on LDAP.
		for (int i=0; i<groups.size(); i++) {
			Group g = (Group) groups.get(i);
			System.out.print("Migrate group '"+g.getName()+"'");
			
			// A failed group is only counted; its users are still migrated.
			boolean successful = migrateGroup(con, g);
			if (successful) {
				groupsSuccessful++;
				System.out.println("...successful");
			} else
				groupsFailed++;
			
		}
		
		// migrate clients to LDAP
		System.out.println();
		System.out.println("Migrating users: "+clients);
		for (int i=0; i<clients.size(); i++) {
			Client c = (Client) clients.get(i);	
			System.out.print("Migrate user '"+c.getName()+"'");
			
			boolean successful = migrateClient(con, c, groups);
			if (successful) {
				usersSuccessful++;	
				System.out.println("...successful");
			} else
				usersFailed++;
		}
		
		// Released only here, after both loops; the early return above happens before any
		// connection exists.
		MetaDataFactory.release(con);
		
		// print summary
		System.out.println();
		System.out.println("Migration of groups: "+groupsSuccessful+" successful, "+groupsFailed+" failed, "+groupsSkipped+" skipped");
		System.out.println("Migration of users:  "+usersSuccessful+" successful, "+usersFailed+" failed, "+usersSkipped+" skipped");
	}
    
    /**
	 * getDSYCTLDBGroups
	 */
	private static List getDSYCTLDBGroups(Connection con) { 

		String prefix = DSYLDAPProperties.getSingleInstance().getPrefix();
		
		List groups = new ArrayList(20);
		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = execute(con, "select id,name,ldap_securityname from dsy.groups order by name");
		
			// handle results
			rs = statement.getResultSet();
            if (rs != null) {
				while (rs.next()) {
					
					String id  = trim(rs.getString(1));	
					String name = trim(rs.getString(2));
					String ldap_securityname = trim(rs.getString(3));
					
					// This check comes first, so a row that is already migrated is skipped
					// whatever its name.
					if (ldap_securityname != null) {
						groupsSkipped++;
						System.out.println("...skipping group '"+ldap_securityname+"' -- already migrated");
					}
					else if (name.startsWith(prefix)) {
						// Only the id and name are set, which is all the later lookup, create and
						// update steps read.
						Group group = MetaDataFactory.getGroupFactory().createGroup();
						group.setId(id);
						group.setName(name);
						
						groups.add(group);
						System.out.println("...marking group '"+group.getName()+"' for migration");
					}
					else {
						groupsSkipped++;
						System.out.println("...skipping group '"+name+"' -- name does not begin with '"+prefix+"'");
					}
				}
			}

		} catch (Exception exc) {
			System.out.println(CLASSNAME+".getDSYCTLDBGroups: exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"getDSYCTLDBGroups",exc);
		}
		// Runs after the catch too, so the caller gets a possibly partial list and the statement
		// is always closed.
		close(statement,rs);
		
		return groups;
	}
	
	/**
	 * migrateGroup
	 */
	private static boolean migrateGroup(Connection con, Group g) {
		
		// look for existing LDAP group
		List existingLDAPGroups = WPSLDAPServices.getSingleInstance().getGroupsBySecurityNamePattern(g.getName());
		
		// An existing LDAP group is reused as is, and only the database row is rewritten.
		if (existingLDAPGroups != null && existingLDAPGroups.size()>0)
			return migrateExistingDSYCTLDBGroup(con, g);
		
		try {
			// Creation throwing counts as a failure; on success the next call looks the group up
			// again to get its identifiers.
			WPSLDAPServices.getSingleInstance().createGroupOnLDAP(g);
			return migrateExistingDSYCTLDBGroup(con, g);
		} catch (Exception exc) {
			System.out.println("...failed; exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrateGroup",exc);
			return false;
		}
	}
	
	/**
	 * migrateExistingDSYCTLDBGroup
	 */
	private static boolean migrateExistingDSYCTLDBGroup(Connection con, Group g) {
		
		// look for existing LDAP group
		List existingLDAPGroups = WPSLDAPServices.getSingleInstance().getGroupsBySecurityNamePattern(g.getName());
		// A second lookup is made here because this method is also reached right after creation,
		// and the first match is the one used.
		if (existingLDAPGroups == null || existingLDAPGroups.size()==0)
			return false;
		
		com.ibm.pvc.ent.us.Group existingLDAPGroup = (com.ibm.pvc.ent.us.Group) existingLDAPGroups.get(0);
			
		int count=0;
		try {
			// Both name and ldap_UID take the LDAP unique identifier, and the group is also set to
			// enabled.
			count = executeUpdate(con, "update dsy.groups set name='"+escapeSql(((Member) existingLDAPGroup).getUniqueIdentifier())+"', enabled='Y', ldap_UID='"+escapeSql(((Member) existingLDAPGroup).getUniqueIdentifier())+"', ldap_securityname='"+escapeSql(((Member) existingLDAPGroup).getSecurityName())+"' where(id=x'"+g.getId()+"')");
		} catch (Exception exc) {
			System.out.println("...failed; exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrateExistingDSYCTLDBGroup",exc);
			return false;
		}
		// 0 means no row matched the hex id.
		if (count > 0) 
			return true;
		else {
			System.out.println("...failed");
			return false;
		}
	}
	
	/**
	 * getDSYCTLDBClients
	 */
	private static List getDSYCTLDBClients(Connection con, List groups) { 

		List clients = new ArrayList(20);
		Statement statement = null;
		ResultSet rs = null;

		try {
			statement = execute(con, "select id,name,password,ldap_securityname, group_id from dsy.clients order by name");
						
			// handle results
			rs = statement.getResultSet();
            if (rs != null) {
				while (rs.next()) {
					
					String id  = trim(rs.getString(1));	
					String name = trim(rs.getString(2));
					String password = trim(rs.getString(3));
					String ldap_securityname = trim(rs.getString(4));
					String group_id = trim(rs.getString(5));
					
					// The checks run in order and the first one that matches gives the skip
					// reason; for example, name ab with a valid password is skipped for its name
					// length.
					if (ldap_securityname != null) {
						usersSkipped++;
						System.out.println("...skipping user '"+ldap_securityname+"' -- already migrated");
					} 
					else if (name != null && name.length()<3) {
						usersSkipped++;
						System.out.println("...skipping user '"+name+"' -- name < 3 characters in length");
					}
					else if (password == null || password.equals("")) {
						usersSkipped++;
						System.out.println("...skipping user '"+name+"' -- no password specified");
					}
					else if (password.length()<6) {
						usersSkipped++;
						System.out.println("...skipping user '"+name+"' -- password < 6 characters in length");
					}
					else if (allusers || isMember(groups, group_id)) {
						
						Client client = MetaDataFactory.getClientFactory().createClient();
						client.setId(id);
						client.setName(name);	
						client.setPassword(password);
						// The hex group id is stored in decimal form, and migrateClient turns it
						// back with toHex to find the group.
						client.setGroupId(DSYUtilities.toDecimal(group_id));
						
						clients.add(client);
						System.out.println("...marking user '"+client.getName()+"' for migration");
					}
					else {
						usersSkipped++;
						System.out.println("...skipping user '"+name+"' -- not a member of a group to migrate");
					}
				}
			}

		} catch (Exception exc) {
			System.out.println(CLASSNAME+".getDSYCTLDBClients: exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"getDSYCTLDBClients",exc);
		}
		close(statement,rs);
		
		return clients;
	}

	/**
	 * isMember
	 */	
	private static boolean isMember(List groups, String group_id) {
		// Compares the trimmed hex text exactly, with case mattering, while migrateClient compares
		// ignoring case.
		if (group_id == null) return false;
		
		for (int i=0; i<groups.size(); i++) {
			Group g = (Group) groups.get(i);
			if (g.getId() != null && g.getId().equals(group_id))
				return true;
		}
			
		return false;
	}

	/**
	 * migrateClient
	 */
	private static boolean migrateClient(Connection con, Client c, List groups) {
	
		// look for existing LDAP client
		User existingLDAPUser = WPSLDAPServices.getSingleInstance().getUserBySecurityName(c.getName());
		// An existing LDAP user is not added to any group here; only its row is rewritten.
		if (existingLDAPUser != null)
			return migrateExistingDSYCTLDBClient(con, c);
			
		boolean created=false;
		try {
			// If creation throws, the user's row is left unchanged.
			WPSLDAPServices.getSingleInstance().createUserOnLDAP(c);
			created=true;
		} catch (Exception exc) {
			System.out.println("...failed; exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrateClient",exc);
			return false;
		}
		
		// assign new user to its group if the group name begins with prefix
		String prefix = DSYLDAPProperties.getSingleInstance().getPrefix();
			
		// the group as read before its DSYCTLDB row was renamed to its LDAP id, so with its own name
		for (int i=0; i<groups.size(); i++)
			if (((Group) groups.get(i)).getId().equalsIgnoreCase(DSYUtilities.toHex(c.getGroupId())))
				c.setGroup((Group) groups.get(i));
			
		// created is always true at this point, because a failed creation returned above; the
		// group must also have a name that starts with the prefix.
		if ( created && 
			 c != null && 
			 c.getName() != null &&
			 c.getGroup() != null && 
			 c.getGroup().getName() != null && 
			 c.getGroup().getName().startsWith(prefix)) {
				 
				try { 
					// A failed group assignment is only reported, and the user's row is still
					// migrated below.
					boolean successful = WPSLDAPServices.getSingleInstance().addUserToGroup(c);
					if (!successful)
						System.out.println("...failed to assign client to group");
				} catch (Exception exc) {
					System.out.println("...failed to assign client to group; exception="+exc);
					if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrateClient",exc);
				}
			}
			
		if (created)
			return migrateExistingDSYCTLDBClient(con, c);
		else
			return false;
	}

	/**
	 * migrateExistingDSYCTLDBClient
	 */
	private static boolean migrateExistingDSYCTLDBClient(Connection con, Client c) {
		
		// look for existing LDAP client
		User existingLDAPUser = WPSLDAPServices.getSingleInstance().getUserBySecurityName(c.getName());
		// Looked up again, so a user whose creation has not become visible yet counts as a
		// failure.
		if (existingLDAPUser == null)
			return false;
		
		int count=0;
		try {
			// As with groups, name and ldap_UID both take the LDAP unique identifier.
			count = executeUpdate(con, "update dsy.clients set name='"+escapeSql(((Member) existingLDAPUser).getUniqueIdentifier())+"', ldap_UID='"+escapeSql(((Member) existingLDAPUser).getUniqueIdentifier())+"', ldap_securityname='"+escapeSql(((Member) existingLDAPUser).getSecurityName())+"' where(id=x'"+c.getId()+"')");
		} catch (Exception exc) {
			System.out.println("...failed; exception="+exc);
			if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"migrateExistingDSYCTLDBClient",exc);
			return false;
		}
		if (count > 0) 
			return true;
		else {
			System.out.println("...failed");
			return false;
		}
	}

	//-------------------------------------------------------------------------
	// EXECUTE
	//-------------------------------------------------------------------------
	
	/**
	 * execute
	 */
	private static Statement execute(Connection con, String sql) throws SQLException {
		
		// Tracing gets the connection and SQL text before execution.
		if (DSYUtilities.tracingSQL()) DSYUtilities.traceSQL(CLASSNAME,"execute",new Object[]{con,sql},null);
		
		// The statement is returned open so the caller can read its result set, and the caller
		// must close it.
		Statement statement = con.createStatement();
		statement.execute(sql);
		
		return statement;
	}
	
	/**
	 * executeUpdate
	 */
	private static int executeUpdate(Connection con, String sql) throws SQLException {
		
		if (DSYUtilities.tracingSQL()) DSYUtilities.traceSQL(CLASSNAME,"executeUpdate",new Object[]{con,sql},null);
		
		Statement statement = con.createStatement();
		try {
			statement.execute(sql);
			// getUpdateCount is read before finally closes the statement.
			return statement.getUpdateCount();
		} finally {
			// Passing a null result set makes its close throw, which close ignores.
			close(statement,null);
		}
	}
	
	/**
	 * close
	 */
	private static void close(Statement statement, ResultSet rs) {
		// Each close has its own try, so a null or failing statement does not stop the result set
		// from being closed.
		try {
			statement.close();
		} catch (Exception exc) {}
		try {
			rs.close();
		} catch (Exception exc) {}
	}
		
	/**
	 * trim
	 */
	private static String trim(String s) {
		// Null passes through unchanged, so the callers' null checks still work on trimmed values.
		if (s == null) return s;
		return s.trim();
	}
	
	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 */
	private static String escapeSql(Object value) {
		// String.valueOf turns a null identifier into the text "null"; for example, O'Neil becomes
		// O''Neil.
		return String.valueOf(value).replace("'", "''");
	}
}
