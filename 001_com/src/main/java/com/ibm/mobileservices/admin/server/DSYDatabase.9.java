package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicator;
import com.ibm.mobileservices.admin.servlet.InterServerCommunicatorFactory;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.subscription.Subscription;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.Vector;

public class DSYDatabase implements ConnectionFactory {
	
	private static String CLASSNAME = "DSYDatabase";

	/**
	 * Both caching capabilities default to on, and the cached state defaults to off.
	 */
	private boolean isCached 						= false;
	private boolean supportsCachingRDbInfo 		= true;
	private boolean supportsCachingSubscription 	= true;

	private static DSYCacheManager cacheManager;
		
	
	
	private void processConstraints(String sql, String tabschema, String tabname, Vector constraints) {
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"processConstraints", new Object[] {sql, tabschema, tabname, DSYUtilities.toString(constraints)});
		
		DSYDatabaseObject mdobj = null;

		try {
			mdobj = this.execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String columnName   = rs.getString(1);
					if (columnName != null)
						columnName = columnName.trim();
					String checkClause  = rs.getString(2);
					if (checkClause != null)
						checkClause = checkClause.trim();
					String constraintName = rs.getString(3);
					if (constraintName != null)
						constraintName = constraintName.trim();
					
					// An empty or null clause is kept as is rather than wrapped, so an entry can
					// read "COL=" or "COL=null".
					if (checkClause != null && !checkClause.equals(""))
						checkClause = "check("+checkClause+')';
					
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME,"processConstraints", "added constraint "+tabschema+"."+tabname+"."+columnName+" constraint "+checkClause);
					
					boolean exists      = false;
					for (int i=0; i<constraints.size(); i++) {
						String constraint = (String)constraints.elementAt(i);
						if (DSYUtilities.getPropertyName(constraint).equals(columnName)) {
							// A second check on the same column is appended to that column's
							// entry, for example "AGE=check(AGE>0);check(AGE<150)".
							constraint = constraint+';'+checkClause;
							constraints.setElementAt(constraint,i);
							exists      = true;
							break;
						}
					}	
					if (!exists)
						constraints.addElement(columnName+'='+checkClause);
				}	
			}	
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"processConstraints",e);
		}
		
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"processConstraints",null);
		
		this.close(mdobj);
	}

	public Vector getConstraints(String tabschema, String tabname) {
		
		Vector constraints = new Vector();

		// Only DB2 catalogs are queried. Any other database gets an empty list.
		if (!isDB2())		
			return constraints;
		
		// quotes are doubled so that the names stay inside the SQL string literals
		String schemaLiteral = tabschema == null ? null : tabschema.replace("'", "''");
		String nameLiteral = tabname == null ? null : tabname.replace("'", "''");
		
		// The two branches read different system catalogs, but both return column, check text and
		// constraint name in that order, which processConstraints relies on.
		if (isDB2400()) {
			this.processConstraints(
					"select qsys2.syscstcol.system_column_name,qsys2.syschkcst.check_clause,qsys2.syschkcst.constraint_name from qsys2.syscstcol,qsys2.syschkcst " +
					"where (qsys2.syschkcst.constraint_schema = qsys2.syscstcol.constraint_schema and qsys2.syschkcst.constraint_name = qsys2.syscstcol.constraint_name " +
					"and qsys2.syscstcol.system_table_schema = '"+schemaLiteral+"' and qsys2.syscstcol.system_table_name = '"+nameLiteral+"')", 
					tabschema,tabname, constraints);
		} else {
			this.processConstraints(
					"SELECT SYSCAT.COLCHECKS.COLNAME,SYSCAT.CHECKS.TEXT,SYSCAT.CHECKS.CONSTNAME FROM SYSCAT.CHECKS,SYSCAT.COLCHECKS " +
					"WHERE ((SYSCAT.COLCHECKS.TABSCHEMA = SYSCAT.CHECKS.TABSCHEMA AND SYSCAT.COLCHECKS.TABNAME = SYSCAT.CHECKS.TABNAME AND SYSCAT.COLCHECKS.CONSTNAME = SYSCAT.CHECKS.CONSTNAME) "+
					"AND (SYSCAT.COLCHECKS.TABSCHEMA='"+schemaLiteral+"' AND SYSCAT.CHECKS.TABNAME = '"+nameLiteral+"'))",tabschema,tabname, constraints);
		}	
		
		return constraints;
	}
  

	public Vector importIndexes (String tabschema, String tabname) {
		Vector indexes = new Vector(); // Vector of RDbIndexInfo
		
		DSYDatabaseObject mdobj = null;
		
		try {
			
			mdobj = this.getDatabaseMetaData();
			// With unique=false all indexes are listed, not only unique ones. JDBC orders the rows
			// by index name and then column position, so each index's columns are appended in key
			// order.
			ResultSet rs = mdobj.getMetaData().getIndexInfo (
					null,
					tabschema,
					tabname,
					false,
					false
				);
			if (rs != null) {
				while (rs.next()) {
					// Columns 6, 9 and 10 are INDEX_NAME, COLUMN_NAME and ASC_OR_DESC. A null sort
					// order counts as ascending.
					String indexName  = rs.getString(6);
					if (indexName != null)
						indexName = indexName.trim();
					String columnName = rs.getString(9);
					if (columnName != null)
						columnName = columnName.trim();
					String sortOrder  = rs.getString(10);
					if (sortOrder != null)
						sortOrder = sortOrder.trim();
					
					if (indexName != null && columnName != null) {
						
						//Determine if an index with the name already exists
						int foundIndexPos = -1;
						for (int i=0; i<indexes.size(); i++) {
							RDbIndexInfo index = (RDbIndexInfo) indexes.elementAt(i);
							// Rows are grouped into one entry per index, and names are compared
							// without regard to case.
							if (index.getName().equalsIgnoreCase(indexName)) {
								foundIndexPos = i;
								break;
							}
						}
						if (foundIndexPos == -1) {
							indexes.addElement(new RDbIndexInfo(null,null,indexName,null));
							foundIndexPos = indexes.size()-1;
						}
						
						RDbIndexInfo index = (RDbIndexInfo) indexes.elementAt(foundIndexPos);
						
						String col = "+";
						if (sortOrder != null && sortOrder.equalsIgnoreCase("D"))
							col = "-";
						// colnames grows as "+COL1;-COL2;", with a sign for the direction and a
						// semicolon after every column.
						col = col+columnName+';';
						
						String colnames = index.getColnames();
						
						if (colnames == null) {
							colnames = col;
						} else {
							colnames = colnames+col;
						}
					
						index.setColnames(colnames);
					}
				}
			}	
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"getIndexes",e);
		}	
		
		// Padding runs after close and also after an exception, on whatever indexes were read by
		// then.
		this.close(mdobj);
		
		// short index names are padded with a generated key up to 18 characters
		for (int i=0; i<indexes.size(); i++) {
			RDbIndexInfo index = (RDbIndexInfo) indexes.elementAt(i);
			// A 3-character name such as "IX1" gets a 15-character generated key. Names of 18 or
			// more characters are left unchanged.
			int keylen = 18 - index.getName().length();
			if (keylen > 0) {
				index.setName(  index.getName() +DSYUtilities.generateKey(keylen) );
			}
		}
		
		return indexes;
	}

	public Vector getUniqueReplMirrorDatabaseNames()
	{
		String replSql = "select distinct database from dsy.repl_mirror where id in (select repl_mirror_id from dsy.repl_subscriptions)";
		return getUniqueMirrorDatabaseNames(replSql);
	}

	public Vector getUniqueJdbcMirrorDatabaseNames()
	{
		String jdbcSql = "select distinct database from dsy.jdbc_mirror where id in (select jdbc_mirror_id from dsy.jdbc_subscriptions)";
		return getUniqueMirrorDatabaseNames(jdbcSql);
	}

	private Vector getUniqueMirrorDatabaseNames(String sql)
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"getUniqueMirrorDatabaseNames", new Object[] {sql});

		Vector databases = new Vector();
		
		DSYDatabaseObject mdobj = null;
		
		try {
			mdobj = this.execute(sql);
			ResultSet rs = mdobj.getResultSet();
			if (rs != null) {
				while (rs.next()) {
					String databaseName  = rs.getString(1);
					if (databaseName != null)
						databaseName = databaseName.trim();
					// The prefix test ignores case, but the returned name keeps its stored case.
					// Because DISTINCT applies to the stored values, a name stored with and
					// without the prefix is returned twice.
					String upperName = databaseName.toUpperCase();

					// Names stored with a "JDBC:DB2:" prefix are
					// returned without it; the stored value is unchanged.
					if (upperName.startsWith("JDBC:DB2:"))
						databaseName = databaseName.substring("JDBC:DB2:".length());

					databases.addElement(databaseName);
				}
			}
		} catch (Exception e) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME,"getUniqueMirrorDatabaseNames",e);
		}

		this.close(mdobj);

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"getUniqueMirrorDatabaseNames", new Object[] {DSYUtilities.toString(databases)});
		
		return databases;
	}

	public boolean isValidMirrorDatabaseNameNotUsingSource(String currentSourceName, String currentMirrorName)
	{
		if (currentSourceName != null)
			currentSourceName = currentSourceName.toUpperCase();
		if (currentMirrorName != null)
		{
			// Both names are upper-cased and the mirror loses its prefix so that they match the
			// form used in the list built below.
			currentMirrorName = currentMirrorName.toUpperCase();
			if (currentMirrorName.startsWith("JDBC:DB2:"))
				currentMirrorName = currentMirrorName.substring("JDBC:DB2:".length());
		}

		Vector currentMirrors = getExistingMirrorDatabaseNamesNotUsingSource(currentSourceName);

		// The point being, if these mirror names exist under a different source
		// we cannot use them.
		return(!DSYUtilities.contains(currentMirrors, currentMirrorName));
	}

	public Vector getExistingMirrorDatabaseNamesNotUsingSource(String currentSourceName)
	{
		// With no source, no mirror counts as a conflict.
		if (currentSourceName == null)
			return new Vector();

		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME,"getExistingMirrorDatabaseNamesNotUsingSource", new Object[] {currentSourceName});

		Vector allSubscriptions = getSubscriptionRDbAll();

		Vector mirrorDatabaseNames = new Vector();

		// Go through all the subscriptions and extract the mirror databases
		// that are not under this source
		for (int i=0; i<allSubscriptions.size(); i++)
		{
			Subscription subscription = (Subscription)allSubscriptions.elementAt(i);
			String sourceDatabaseName = null;
			String mirrorDatabaseName = null;

			if (subscription.isTypeDPropr())
			{
				try {
					sourceDatabaseName = subscription.getObjectAsDPropr().getMasterAs().getSID().toUpperCase();
					mirrorDatabaseName = subscription.getObjectAsDPropr().getMirror().getDatabase().toUpperCase();
				}
				catch (Exception e)
				{
					// incomplete subscriptions leave the names unset
				}
			}
			else if (subscription.isTypeJdbc())
			{
				try {
					sourceDatabaseName = subscription.getObjectAsJdbc().getMaster().getDatabase().toUpperCase();
					mirrorDatabaseName = subscription.getObjectAsJdbc().getMirror().getDatabase().toUpperCase();
				}
				catch (Exception e)
				{
					// incomplete subscriptions leave the names unset
				}
			}

			// Mirrors under the same source are no conflict, so they are
			// not added to the list of mirror name conflicts.
			if (sourceDatabaseName == null || sourceDatabaseName.equalsIgnoreCase(currentSourceName))
				continue;

			if (mirrorDatabaseName == null)
				continue;

			// Remove JDBC:DB2: when inserting it into the vector of strings
			if (mirrorDatabaseName.startsWith("JDBC:DB2:"))
				mirrorDatabaseName = mirrorDatabaseName.substring("JDBC:DB2:".length());

			// Be sure to add only a mirror name one time
			if (!mirrorDatabaseNames.contains(mirrorDatabaseName))
				mirrorDatabaseNames.addElement(mirrorDatabaseName);
		}

		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME,"getExistingMirrorDatabaseNamesNotUsingSource", new Object[] {DSYUtilities.toString(mirrorDatabaseNames)});

		return mirrorDatabaseNames;
	}

	public boolean getIsCached() {
		return isCached;
	}

	public void setIsCached(boolean param) {
		isCached = param;
	}

	public boolean getSupportsCachingRDbInfo() {
		return supportsCachingRDbInfo;
	}

	public void setSupportsCachingRDbInfo(boolean param) {
		this.supportsCachingRDbInfo = param;
	}

	public boolean getSupportsCachingSubscription() {
		return supportsCachingSubscription;
	}

	public void setSupportsCachingSubscription(boolean param) {
		this.supportsCachingSubscription = param;
	}


	private final String trim (String s) {
		if (s == null)
			return null;
		else
			return s.trim();
	}
	
	static Class [] stringClass = new Class [] {String.class};

	public void registerRemoteMethods() throws NoSuchMethodException {		
		registerRemoteMethod ("removeSubscriptionFromCache", 1);
		registerRemoteMethod ("removeApplicationFromCache", 1);
		registerRemoteMethod ("flushCache", 0);
	}
	
	/* int: 0 means no param, 1 means one String param */
	private void registerRemoteMethod (String methodName, int numParams) throws NoSuchMethodException {
		try {
			InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator ();
			
			if (isc == null) {
				if (DSYUtilities.tracingWarning()) {
					DSYUtilities.traceWarning(CLASSNAME,"registerRemoteMethod","InterServerCommunicator is null.");
					DSYUtilities.traceWarning(CLASSNAME,"registerRemoteMethod","Could not register method <"+methodName+"> for remote calls.");
				}
				// Without a communicator, registration is skipped with a warning and no exception.
				return;
			}
			
			Method method = null;
			if (numParams == 1) 
				method = this.getClass().getMethod (methodName, stringClass);
			else if (numParams == 0)
				method = this.getClass().getMethod (methodName);
			else
				throw new IllegalArgumentException ("registerRemoteMethod int parameter should either be 0 or 1.");

			isc.publishService (methodName, this, method);
		} catch (NoSuchMethodException ex) {
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException (CLASSNAME, "registerRemoteMethod", ex);
			throw ex;
		}
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo (CLASSNAME, "registerRemoteMethod",	"Registered method <"+methodName+"> for remote calls.");
	}
	
	public static boolean executeOnAllAliveServers (String methodName, Object [] param) {
		if (param == null)
			param = new Object [0];			
		
		Vector servers = new Vector();

		Vector failedServers = new Vector ();
		
		try {
			servers = ServerGroupFactory.getServerGroup ().getAliveServers();
			
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "executing method <"+methodName+">, parameter: "+DSYUtilities.toString(param)+" on servers: "+DSYUtilities.toString(servers));			
						
			// The loop repeats until every remaining server returns true. Only a null result or an
			// exception stops it with false.
			do {
				Object [] retValues = InterServerCommunicatorFactory.executeOnTheseServers (servers,methodName,param);
				
				if (DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "retValues: "+DSYUtilities.toString(retValues));
				
				/* checking for exceptions */
				if (retValues != null) {
					
					failedServers = new Vector();
					// does keeping track of servers for which remote call failed 
					for (int i = 0; i < retValues.length; i++) {
						if (retValues[i] == null) {
							failedServers.addElement (servers.elementAt(i));
						}
					}
					if (failedServers.size() > 0) {
						if (DSYUtilities.tracingError())
							DSYUtilities.traceError (CLASSNAME, "executeOnAllAliveServers", "remote execution of method <"+methodName+"> failed on servers: "+DSYUtilities.toString(failedServers)+"; returing");					
						return false;
					}
					
					/* Keeping track of servers which failed.	*/				
					for (int i = 0; i < retValues.length; i++) {
						Boolean b = (Boolean) retValues[i];
						if (!b.booleanValue())
							failedServers.addElement (servers.elementAt(i));
					}				
				}
				// When retValues is null, failedServers keeps its previous contents. On the first
				// pass that list is empty, so the loop ends and reports success. On a later pass
				// the same servers are called again.
				servers = failedServers;			
				if (failedServers.size() > 0 && DSYUtilities.tracingWarning())
					DSYUtilities.traceWarning (CLASSNAME, "executeOnAllAliveServers", "remote method <"+methodName+"> invocation failed on servers: "+DSYUtilities.toString(servers));
			} while (failedServers.size() > 0);
		} catch (Exception ex) {
			if (DSYUtilities.tracingException()) 
				DSYUtilities.traceException(CLASSNAME,"executeOnAllAliveServers",ex);
			if (DSYUtilities.tracingInfo()) 
				DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "remote method execution failed on one or more servers: method <"+methodName+">, parameter: "+DSYUtilities.toString(param)+", servers: "+DSYUtilities.toString(servers)+", failedServers: "+DSYUtilities.toString(failedServers));
			
			return false;
		}			
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo (CLASSNAME,"executeOnAllAliveServers", "execution succeeded: remote method <"+methodName+">, parameter: "+DSYUtilities.toString(param));
		
		return true;
	}

	public CacheEventProvider getCacheEventProvider() {
		return cacheManager;
	}	
	

	/**
	 * LDAP is supported when the WPS property is set to 1
	 */
	static Boolean ldapSupported = null;

	public static boolean isLDAPSupported() {
		// The WPS property is read once. Later changes to it are not seen.
		if (ldapSupported == null)
			ldapSupported = DSYIdfltProperties.getSingleInstance().getString("WPS", "0").equals("1") ? Boolean.TRUE : Boolean.FALSE;
		return ldapSupported.booleanValue();
	}

	public Vector getTablespaceNames()
	{
		Vector names = new Vector();

		if (!supportsTablespaces())
			return names;

		DSYDatabaseObject mdobj = null;

		try {
			// Temporary and catalog table spaces are left out. Errors are swallowed, so a failing
			// query counts the same as an empty result.
			mdobj = this.execute("SELECT TBSPACE FROM SYSIBM.SYSTABLESPACES WHERE (TBSPACE NOT LIKE 'TEMPSPACE%' AND TBSPACE NOT LIKE 'SYSCAT%') ORDER BY TBSPACE");
			ResultSet rs = mdobj.getResultSet();
			if (rs != null)
			{
				while (rs.next())
				{
					names.addElement(rs.getString(1).trim());
				}
			}
								
		}
		catch (Exception e)
		{
		}

		close (mdobj);

		if (names.size() != 0)
		{
			if (DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo(CLASSNAME,"getTablespaceNames",names.toString());
			return names;
		}

		// The other catalog form is tried only when the first query returned nothing. There, names
		// are built as "DBNAME.NAME".
		try {
			mdobj = this.execute("SELECT NAME,DBNAME FROM SYSIBM.SYSTABLESPACE WHERE CREATOR NOT LIKE 'SYSIBM' ORDER BY DBNAME,NAME");
			ResultSet rs = mdobj.getResultSet();
			String fullName = null;
			if (rs != null)
			{
				while (rs.next())
				{
					fullName = rs.getString(2).trim() + "." + rs.getString(1).trim();
					names.addElement(fullName);
				}
			}
								
		}
		catch (Exception e)
		{
		}

		close (mdobj);

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(CLASSNAME,"getTablespaceNames",names.toString());

		return names;
	}

	public boolean supportsTablespaces()
	{
		// Only these two driver class names count as supporting table spaces.
		if ((getJdbcDriver() != null) && (getJdbcDriver().equals("COM.ibm.db2.jdbc.app.DB2Driver")|| getJdbcDriver().equals("COM.ibm.db2.jdbc.net.DB2Driver")))
			return true;
		return false;
	}


}
