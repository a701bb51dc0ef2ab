/*
 * Reads a publication definition file that names tables, inspects each table through JDBC metadata
 * on a source connection, and writes an XML script. The script adds a master and a mirror, a
 * subscription with one AddTable entry per listed table, a subscription set, a group and users.
 * genXML runs the steps in order: parseArgs fills the fields, then fillTableMetaData runs once per
 * table, filling a CSTableMetaData and registering a TableInfo in allTis and in one of norefs,
 * root, leafs or tiv. Only after every table is loaded do the walks assign levels and Order
 * values; they share the maxLevel field and find tables by name in allTis, so a referenced table
 * missing from the input file is skipped. writeTableToFile must run after ordering, because it
 * reads each TableInfo's order.
 */
package com.ibm.mobileservices.isync.db2j;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Generates an XML script that defines a sync subscription for the tables
// listed in a publication definition file.
public class MigrateCloudSync 
{
	private static final boolean Debug = false;
	
	// --------- fields	
	private Connection  conn;
	// default is Derby/Cloudscape
	private String		driver = "com.ibm.db2j.jdbc.DB2jDriver";
	/**
	 * URL of that metadata connection, which is opened with user and password.
	 */
	private String		jdbcUrl = "jdbc:db2j:acmesrc;create=true";
	/**
	 * XMLdriver and XMLjdbcUrl are only written into the script as the master database; this
	 * program does not connect with them.
	 */
	private String		XMLdriver = "com.ibm.db2.jcc.DB2Driver";
	// localhost
	private String		XMLjdbcUrl = "jdbc:db2j:net://localhost:1527//work/dbs/acmesrc";
	/**
	 * user and password serve twice: they open the metadata connection and are written as the
	 * master credentials.
	 */
	private String		user = "APP";
	private String		password = "APP";
	/**
	 * Credentials written into AddJdbcMirror.
	 */
	private String		mirrorUser = "db2admin";
	private String		mirrorPassword = "db2admin";
	
	/**
	 * The second positional argument replaces outFile and the first replaces tablesFile.
	 */
	private String		outFile = "migrate.xml";
	private String		tablesFile = "Tables";
	/**
	 * When true, readTables keeps only ADD TABLE lines and takes their last word; when false,
	 * every line is a table name.
	 */
	private boolean readingPublicationDef = true;
	// subSetName and subName set by arguments
	private String		subSetName = "Acme4SubSet";
	private String		subName = 	"acme subscription";
	/**
	 * Mirror database name, written after the jdbc:db2: prefix.
	 */
	private String		mirror = "m_mirror";
	/**
	 * Filled from the positional arguments after the first two; each one becomes an AddUser in
	 * group.
	 */
	private Vector 		users = new Vector();
	private String		group = "AcmeGroup";
	

	/**
	 * fillTableMetaData puts each table in exactly one of norefs, root, leafs or tiv: neither
	 * referencing nor referenced, referencing only, referenced only, or both.
	 */
	private Vector 	norefs = new Vector();
	private Vector  root = new Vector();
	private Vector 	leafs = new Vector();
	
	private Vector 	tiv = new Vector();	
	/**
	 * Maps each table name to its TableInfo; the ordering walks find referenced tables here by the
	 * names the driver returns.
	 */
	private Hashtable allTis = new Hashtable();
	/**
	 * Deepest reference level seen so far, raised by recurseRef and recurseDeptFirst and printed
	 * after the walks.
	 */
	private int maxLevel;
	private Vector reserved1;
	private Vector reserved2;
	private Vector reserved3;
	private Vector reserved4;
	private Vector reserved5;
	private Vector reserved6;
	private Vector reserved7;
	private Vector reserved8;
	private Vector reserved9;
	private Vector reserved10;
	private Vector reserved11;
	private Vector reserved12;	


	public static void main (String[] args)
	{
		MigrateCloudSync example = new MigrateCloudSync();
		// Any failure ends here with a message and a stack trace, including the exception that
		// usage throws for bad arguments.
		try { 
			example.genXML(args); 
		}
		catch (Exception e) 
		{ 
			System.out.println("Failed "+e.toString()); 
			e.printStackTrace();
		}
	}

	public void genXML(String[] args) throws Exception
	{
		// parseArgs must run first, because it may replace the driver, URL and credentials used
		// just below, and usage throws to stop on bad arguments.
		parseArgs(args);
		try
		{
			// If the driver fails to load or the connection fails, the method returns before the
			// output file is created.
			Class.forName(driver).newInstance();
		}
		catch (Exception e)
		{
			System.err.println("Could not load driver - please check your CLASSPATH " +
						driver + " " + e.getMessage()
			);
			return;
		}
		try
		{
			conn = DriverManager.getConnection(jdbcUrl, user, password);
		}
		catch (SQLException sqle)
		{
			System.out.println("Can't create connection to "+jdbcUrl);
			// Walks the chain of SQLExceptions so that every chained driver error is shown.
			for (; sqle != null; sqle = sqle.getNextException())
			{
				System.out.println("error: "+sqle.toString());
			}
			return;
		}
		
		PrintWriter pw = null;
		try {
		// Written as UTF-8 to agree with the encoding named in the XML declaration.
		pw = createOutputFile(outFile);
		String dtd ="mdas3.dtd";
		pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pw.println("<!DOCTYPE Root SYSTEM \""+dtd+"\">");
		pw.println("<Root>");
		pw.println("<AlterProperty>");
		pw.println("<Type>DSYGdflt</Type>");
		pw.println("<Name>target.column.maxlength</Name>");
		pw.println("<Property>");
		pw.println("<Value>30</Value>");
		pw.println("</Property>");
		pw.println("</AlterProperty>");
		pw.println("  <AddJdbcMaster>");
		// The URL, user ids, passwords and subscription name pass through escapeXml, so characters
		// such as & stay valid XML.
		pw.println("    <Database>"+escapeXml(XMLjdbcUrl)+"</Database>");
			pw.println("    <Driver>"+XMLdriver+"</Driver>");
		pw.println("    <UserId>"+escapeXml(user)+"</UserId>");
		pw.println("    <Password>"+escapeXml(password)+"</Password>");
		pw.println("  </AddJdbcMaster>");
		pw.println("  <AddJdbcMirror>");
		pw.println("    <Database>jdbc:db2:"+mirror+"</Database>");
		pw.println("    <Driver>COM.ibm.db2.jdbc.app.DB2Driver</Driver>");
		pw.println("    <UserId>"+escapeXml(mirrorUser)+"</UserId>");
		pw.println("    <Password>"+escapeXml(mirrorPassword)+"</Password>");
		pw.println("    <SyncWindow>0</SyncWindow>");
		pw.println("  </AddJdbcMirror>");      
		pw.println("  <AddJdbcSubscription Replicate=\"FALSE\">");
		pw.println("    <Name>"+escapeXml(subName)+"</Name>");
		pw.println("    <Description></Description>");
		pw.println("    <SubAdapter>DSYJDBC</SubAdapter>");
		pw.println("    <EncryptionLevel>0</EncryptionLevel>");
		pw.println("    <Block>N</Block>");
		pw.println("    <MasterDb>"+escapeXml(XMLjdbcUrl)+"</MasterDb>");
			pw.println("    <MasterDriver>"+XMLdriver+"</MasterDriver>");
		pw.println("    <MirrorDb>jdbc:db2:"+mirror+"</MirrorDb>");
			pw.println("    <MirrorDriver>COM.ibm.db2.jdbc.app.DB2Driver</MirrorDriver>");

		// Phase one: every listed table is read for metadata before any ordering starts, because
		// the walks look up referenced tables in allTis.
		Vector tablesV = readTables(tablesFile);
		String[] tables = vecToStrArray(tablesV);
		CSTableMetaData[] csrsS = new CSTableMetaData[tables.length];
		tiv = new Vector(tables.length);
		for (int i = 0; i < tables.length; i++) {
			CSTableMetaData csrs = new CSTableMetaData(tables[i], null);
			// Also registers the table's TableInfo and places it in norefs, root, leafs or tiv.
			fillTableMetaData(i, csrs, pw);
			csrsS[i] = csrs; 
		} // for each table in input file
		//====================================================
		// order tables and find dependencies
		maxLevel = 1;
		// Phase two: levels. Each entry of root and norefs starts at level 1, and every table it
		// reaches keeps the deepest level at which it was reached.
		walkRoot(root);
		walkRoot(norefs);
		// Reports tables whose level is still 0, that is, tables reached from no entry in root or
		// norefs.
		checkAllSet(allTis);
		System.out.println(" MAX level is "+maxLevel);
		
		int order = 1 ; // order in which Tables are added to subscription
		// Leaves take orders 1, 2 and so on in list order. depthFirst continues from the returned
		// value so that, outside cycles, a referenced table is ordered before the table that
		// references it. verifyOrder only prints violations. Tables in norefs are touched by
		// neither pass and keep order 0.
		order = assignTableOrder(order, maxLevel, leafs);
		order=depthFirst(root, order);
		verifyOrder(root);
		
		// Phase three: tables are written in input-file order; the Order element, not their
		// position in the file, carries the sequence.
		for (int i = 0; i < tables.length; i++) {
			CSTableMetaData csrs = csrsS[i];
			writeTableToFile(csrs, pw);
		} // for each table in input file

		pw.println("   </AddJdbcSubscription>");
		pw.println("   <AddSubscriptionSet>");
		pw.println("      <Name>"+subSetName+"</Name>");
		pw.println("      <IncludeSubscription>");
		pw.println("         <Name>"+escapeXml(subName)+"</Name>");
		pw.println("      </IncludeSubscription>");
		pw.println("   </AddSubscriptionSet>");
		// The group and users follow the subscription set; the users come from the extra
		// positional arguments.
		addGroup(group, pw);
		addUsers(users, group, pw);
		pw.println("</Root>");
		pw.close();
		} finally {
			if (pw != null) pw.close();
			conn.close();
		}
	}

	/**
	 * Replaces &, <, > and double quote with entities, one character at a time, so an existing
	 * entity is escaped again: a<b&amp; becomes a&lt;b&amp;amp;. Apostrophes are passed through
	 * unchanged.
	 */
	private static String escapeXml(String s) {
		if (s == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c == '"') sb.append("&quot;");
			else sb.append(c);
		}
		return sb.toString();
	}

	private void addGroup(String group, PrintWriter pw) {
		pw.println("    <AddGroup>");
		pw.println("       <Name>"+group+"</Name>");
		pw.println("       <Enabled>Y</Enabled>");
		pw.println("    </AddGroup>");
	}

	/**
	 * Each user's Password element is the user's own name; a null vector writes nothing.
	 */
	private void addUsers(Vector users, String group, PrintWriter pw) {
		if (users == null) return;
		for (int i = 0; i < users.size(); i++) {
			String u = (String) users.elementAt(i);
			pw.println("    <AddUser>");
			pw.println("       <Name>"+u+"</Name>");
			pw.println("       <UserGroup>"+group+"</UserGroup>");
			pw.println("       <Description></Description>");
			pw.println("       <Password>"+u+"</Password>");
			pw.println("    </AddUser>");
		}
	}

	/**
	 * Only prints; a table left at level 0 is still ordered and written as usual.
	 */
	private void checkAllSet(Hashtable allTis) {
		Enumeration enumeration = allTis.elements();
		while (enumeration.hasMoreElements()) {
			TableInfo ti = (TableInfo) enumeration.nextElement();
			if (ti.maxLevel == 0) {
				System.out.println("level not set "+ti.tableName);
			}
		}
		
	}

	/**
	 * Turns levels counted from the roots into levels counted from the deepest table: with
	 * maxLevel 3, level 1 becomes 3 and level 3 becomes 1.
	 */
	private void invertLevels(int maxLevel, Hashtable allTis) {
		Enumeration enumeration = allTis.elements();
		while (enumeration.hasMoreElements()) {
			TableInfo ti = (TableInfo) enumeration.nextElement();
			System.out.print(ti.tableName+" "+ti.maxLevel+" -> ");
			ti.maxLevel = maxLevel + 1 - ti.maxLevel;
			System.out.println(ti.maxLevel)	;
		}
	}

	/**
	 * Numbers the leaves consecutively from order and returns the next free number; with order 1
	 * and three leaves, they get 1, 2 and 3 and 4 is returned. The maxLevel parameter is not
	 * consulted.
	 */
	private int assignTableOrder(int order, int maxLevel, Vector leafs) 
	{
		for (int i = 0 ; i < leafs.size(); i++) 
		{
			TableInfo ti = (TableInfo) leafs.elementAt(i);
			ti.order = order++;
			System.out.println("leaf "+ti.tableName+" o "+ti.order); 
		}
		return order;
	}
	
	/**
	 * Numbers the tables of v from o in list order, overwriting any order already set, and returns
	 * the next free number; a null vector returns o unchanged.
	 */
	private int setOrder(int o, Vector v) 
	{
		if (v == null) return o;
		for (int i = 0; i < v.size(); i++) 
		{
			TableInfo ti = (TableInfo) v.elementAt(i);
			System.out.println("setOrder level "+ti.maxLevel);
			ti.order = o++;
			System.out.println(ti.tableName+" order "+ti.order);
		}
		return o;
	}


	/*
	 * For each table in the list (roots have level 1), follow its references
	 * and raise the level of every referenced table to its depth below the root.
	 */
	private void walkRoot(Vector root) 
	{
		System.out.println("=========================================");
		int level = 1;
		for (int i = 0; i < root.size(); i++) {
			TableInfo ti = (TableInfo) root.elementAt(i);
			ti.setMaxLevel(level); 
			String name = ti.tableName;
			Vector iRef = ti.iRef;
			Vector refMe = ti.refMe;
			System.out.println("ROOT "+name);
			// Each root starts a fresh visited list, so a table reached from two roots is walked
			// from both and keeps the deeper level.
			String visited = recurseRef(name, iRef, level+1, "#");
			System.out.println("ROOT visited "+ visited);
		}
	}
	/*
	 * Recurse only on tables not yet in the visited list ("#name#name#"),
	 * stopping on cycles; returns the extended visited list.
	 */
	private	String recurseRef(String name, Vector refs, int level, String visited) 
	{
		// level is the level of the refs about to be visited, so maxLevel counts one past a table
		// with no references: a lone root already raises it to 2.
		if (level > maxLevel) maxLevel = level;
		if (refs == null || refs.size() == 0) return visited;
		for (int i = 0; i < refs.size(); i++) // visit each in "sibling" list
		{
			String refedName = (String) refs.elementAt(i);
			// Names are matched between # marks, so ORDER does not match inside #ORDERS#.
			if (visited.indexOf("#"+refedName+"#") > -1) 
			{
				System.out.println("RETURN: vistited "+refedName+visited);
				continue;
			}
			// The name is marked before recursing and the visited list comes back through the
			// return value, so a table reached through two siblings under one root is walked only
			// the first time. For example, if A refs B and C and B refs C, C gets level 3 through
			// B, and the later visit through A is skipped.
			visited = visited + refedName +"#";
			TableInfo ti = (TableInfo) allTis.get(refedName);
			if (ti == null) 
			{
				System.out.println("No matching ti for "+refedName);
			}
			else
			{
				System.out.println("\trefs "+ti.tableName+" LEVEL "+level);
				ti.setMaxLevel(level);
				// setMaxLevel only raises the level, so the deepest path found wins.
				visited = recurseRef(ti.tableName, ti.iRef, level+1, visited);
			}
		}
		return visited;
	}
	/*
	 * Depth first visit from each root: referenced tables get their order
	 * on the way back up the stack, the root itself last.
	 */
	private int depthFirst(Vector root, int order) 
	{
		System.out.println("deptFirst =========================================");
		int level = 1;
		int[] counters = new int[2]; // level and order, shared with the recursion
		for (int i = 0; i < root.size(); i++) {
			TableInfo ti = (TableInfo) root.elementAt(i);
			String name = ti.tableName;
			Vector iRef = ti.iRef;
			Vector refMe = ti.refMe;
			System.out.println("ROOT "+name);
			counters[0] = level+1;
			// The recursion advances counters[1] to the last order number it handed out.
			counters[1] = order;
			// Example: with 4 coming in, root R refs X, and X refs only leaf L (order 3). L keeps
			// 3, X gets 5 through the pre-increment, R gets 6, and 6 is returned.
			recurseDeptFirst(name, iRef, counters, "#");
			level = counters[0];
			order = counters[1];
			// The root takes the number after its referenced tables; if it already had an order,
			// setOrder returns order-1, so the next root reuses that number.
			order++;
			order = ti.setOrder(order);
			ti.setMaxLevel(1);
			System.out.println("ROOT end order "+order);
		}
		return order;
	}

	private void recurseDeptFirst(	String tableName, 
									Vector refs, 
									int[] counters, 
									String visited)
	{
		int level = counters[0];
		if (level > maxLevel) maxLevel = level;
		if (refs == null || refs.size() == 0) return;
		for (int i = 0; i < refs.size(); i++) // depth first
		{
			String refedName = (String) refs.elementAt(i);
			// visited is a String passed by value, so names added in a child call do not come back
			// here. Only the current path and earlier siblings at this level are excluded, which
			// means a table under two branches is visited twice but ordered once.
			if (visited.indexOf("#"+refedName+"#") > -1) 
			{
				System.out.println("CYCLE "+refedName+" in visited, RETURN "+visited);
			}
			else
			{   // NO cycle
				visited = visited + refedName +"#";
				TableInfo ti = (TableInfo) allTis.get(refedName);
				if (ti != null)
				{ 
					// Children are handled first, so a referenced table receives its number before
					// the table that references it.
					recurseDeptFirst(ti.tableName, ti.iRef, counters, visited);
					ti.setMaxLevel(counters[0]);
					// Only unordered tables take a number; leaves and tables ordered under an
					// earlier root keep theirs. Because of the pre-increment, the first new number
					// is one past the value passed in.
					if (ti.order == 0) 
						counters[1]= ti.setOrder(++counters[1]);
					System.out.println("\t"+tableName+" refs "+ti.tableName+" order "+ti.order+" level "+ti.maxLevel);
				}
			}
		} // for ti refMe
		return;
	} // recurseDeptFirst

	private void verifyOrder(Vector root) 
	{
		System.out.println("verifyOrder =========================================");
		for (int i = 0; i < root.size(); i++) {
			TableInfo ti = (TableInfo) root.elementAt(i);
			String name = ti.tableName;
			Vector iRef = ti.iRef;
			Vector refMe = ti.refMe;
			System.out.println("ROOT "+name+" order "+ti.order);
			// Each root's references are compared with the root's own order, then each referenced
			// table's references with that table's order, on down the tree.
			verifyDeptFirst(name, iRef, ti.order, "#");
			System.out.println("ROOT end "+name);
		}
	}

	private void verifyDeptFirst(	String tableName, 
			Vector refs, 
			int parentOrder,
			String visited)
	{
		if (refs == null || refs.size() == 0) return;
		for (int i = 0; i < refs.size(); i++) // depth first
		{
			String refedName = (String) refs.elementAt(i);
			if (visited.indexOf("#"+refedName+"#") > -1) 
			{
				System.out.println("CYCLE "+refedName+" in visited, RETURN "+visited);
			}
			else
			{   // NO cycle
				visited = visited + refedName +"#";
				TableInfo ti = (TableInfo) allTis.get(refedName);
				if (ti != null) 
				{
					// a referenced table must not be ordered after the table referencing it
					if (ti.order > parentOrder)
						System.out.println("@@@@@\t"+refedName+" o "+ti.order+" > parent "+tableName+" "+parentOrder);
					verifyDeptFirst(ti.tableName, ti.iRef, ti.order, visited);
				}
			}
		} // for ti refMe
		return;
	} // verify deptFirst

	private void parseArgs(String args[]) throws Exception {
	  // At least two arguments are required; usage prints and throws, so nothing after it runs.
	  if (args.length <2)
		usage("Too few arguments");
	  int posArg = 1; // next positional arg: 1 tables file, 2 output file, then users
	  for (int a = 0; a < args.length; a++) {
		// handle all the flags
		if (args[a].charAt(0)  == '-') {
		  // An argument starting with a dash is a flag. It is matched without the dash and
		  // ignoring case (for example -JdbcUrl), and every flag takes the next argument as its
		  // value.
		  String sel = args[a].substring(1);	
		  	if (sel.equalsIgnoreCase("user") ) {
		  		// The value is consumed by advancing a; a missing value makes usage throw.
		  		a++;
		  		if (a >= args.length) usage("Must supply user name with -user flag") ;
		  		user = args[a];
		  		System.out.println("user is "+user);
		  	}
		  	else
		  		if (sel.equalsIgnoreCase("password")) {
			  		a++;
			  		if (a >= args.length) usage("Must supply password with -password flag") ;
			  		password = args[a];
			  		System.out.println("password is set");
		  	}
		  	else
		  	if (sel.equalsIgnoreCase("mirrorUser") ) {
		  		a++;
		  		if (a >= args.length) usage("Must supply user name with -user flag") ;
		  		mirrorUser = args[a];
		  		System.out.println("mirrorUser is "+mirrorUser);
		  	}
		  	else
		  		if (sel.equalsIgnoreCase("mirrorPassword")) {
			  		a++;
			  		if (a >= args.length) usage("Must supply password with -password flag") ;
			  		mirrorPassword = args[a];
			  		System.out.println("mirrorPassword is set");
		  	}
			else
				if (sel.equalsIgnoreCase("driver")) {
				  	a++;
					if (a >= args.length)
					  usage("Must supply value with -driver flag") ;
					driver = args[a];
			  		System.out.println("driver is "+driver);

				}
				else 
					if (sel.equalsIgnoreCase("jdbcurl")) {
						a++;
						if (a >= args.length)
							usage("Must supply value with -jdbcurl flag") ;
						jdbcUrl = args[a];
				  		System.out.println("jdbcUrl is "+jdbcUrl);

					}
					else 
						if (sel.equalsIgnoreCase("xmldriver")) {
							a++;
							if (a >= args.length)
								usage("Must supply value with -xmldriver flag") ;
							XMLdriver = args[a];
					  		System.out.println("XMLdriver is "+XMLdriver);

						}
						else 
							if (sel.equalsIgnoreCase("xmljdbcurl")) {
								a++;
								if (a >= args.length)
									usage("Must supply value with -XMLjdbcurl flag") ;
								XMLjdbcUrl = args[a];
						  		System.out.println("XMLjdbcUrl is "+XMLjdbcUrl);

					}
		  else
			  if (sel.equalsIgnoreCase("mirror")) {
				a++;
				if (a >= args.length) 
					usage("Must supply value with -mirror flag") ;
				mirror = args[a];
		  		System.out.println("mirror is "+mirror);

			  }
			  else 
				 if (sel.equalsIgnoreCase("subname")) {
					a++;
					if (a >= args.length) 
						usage("Must supply value with -subname flag") ;
					subName = args[a];
		  			System.out.println("subName is "+subName);
				 }
				 else
					 if (sel.equalsIgnoreCase("subsetname")) {
							a++;
							if (a >= args.length) 
								usage("Must supply value with -subsetname flag") ;
							subSetName = args[a];
				  			System.out.println("subsetname is "+subSetName);
					 }
					 else  
						if (sel.equalsIgnoreCase("group")) {
						  	a++;
							if (a >= args.length) 
								usage("Must supply group with -group flag") ;
							group = args[a];
				  			System.out.println("group is "+group);

						}
						else usage("Bad flag -"+sel);
		}
		else
		{
			// Non-flag arguments are positional and may be mixed with flags: the first is the
			// tables file, the second the output file, and all further ones are users.
			if (posArg == 1)
			{
				tablesFile = args[a];
				System.out.println("tablesFile "+tablesFile);
				posArg++;
			}
			else 
			if (posArg == 2)
			{
				outFile = args[a];
				System.out.println("outfile "+outFile);
				posArg++;
			}
			else
			{
				users.addElement(args[a]);
			}
		}
	  }
	} // parseArgs(String[] args)

	private void writeTableToFile(CSTableMetaData csrs, PrintWriter pw) {
	    String tableName = csrs.getTableName();
	    String indent = "\t\t";
	    pw.println(indent+"<AddTable>");
	    indent += "\t";
	    // Schema APP is written for both source and target, the same schema the metadata lookups
	    // use.
	    pw.println(indent+"<TargetSchema>APP</TargetSchema>");
	    pw.println(indent+"<TargetTable>"+tableName+"</TargetTable>");
	    pw.println(indent+"<SourceSchema>APP</SourceSchema>");
	    pw.println(indent+"<SourceTable>"+tableName+"</SourceTable>");
	    pw.println(indent+"<DeleteAuth>Y</DeleteAuth>");
	    pw.println(indent+"<InsertAuth>Y</InsertAuth>");
	    pw.println(indent+"<UpdateAuth>Y</UpdateAuth>");
	    pw.println(indent+"<SelectAuth>Y</SelectAuth>");
	    pw.println(indent+"<WhereClauseMirrorToMobile></WhereClauseMirrorToMobile>");
	    pw.println(indent+"<WhereClauseMasterToMirror></WhereClauseMasterToMirror>");
	    pw.println(indent+"<JoinFilter>G</JoinFilter>");
	    // One table name gets its own table space; every other table gets the default one.
	    if (tableName.equalsIgnoreCase("JOB_TRACKING"))
		    pw.println(indent+"<TableSpace>DB2E8KTABLESPACE</TableSpace>");
	    else
		    pw.println(indent+"<TableSpace>ACMETABLESPACE</TableSpace>");
	    // Requires the TableInfo that fillTableMetaData registered under the same name; tables in
	    // norefs were never ordered and write 0.
	    TableInfo ti = (TableInfo) allTis.get(tableName); 
	    pw.println(indent+"<Order>"+ti.order+ "</Order>");
	    pw.println(indent+"<Encrypt>N</Encrypt>");
		// gather ALL column info
	    int numCols = csrs.getNumCols();
	    String[] colNames = csrs.getColNames();
		
	    String[] pkColNames = csrs.getPkColNames();
		for (int i = 0; i < numCols; i++) {
	    	String cc = colNames[i];
			pw.println(indent+"<AddColumn>");
				indent += "\t";
				pw.println(indent+"<SourceColumn>"+cc+"</SourceColumn>");
				pw.println(indent+"<TargetColumn>"+cc+"</TargetColumn>");
				pw.println(indent+"<Subscribe>Y</Subscribe>");
				pw.println(indent+"<Replicate>Y</Replicate>");
				// pkColNames holds a name only at the positions of primary key columns, as built
				// by reorderPkCols.
				if (pkColNames[i] != null)
					pw.println(indent+"<Key>Y</Key>");
				else 
					pw.println(indent+"<Key>N</Key>");
				// The indent is reset to a fixed three tabs rather than popped, so each element
				// closes at the table's inner depth.
				indent = "\t\t\t";
				pw.println(indent+"</AddColumn>");
		
	    } // for each column 
	  	    
		Vector indexes = csrs.getIndexes();
		for (int i = 0; indexes != null && i < indexes.size(); i++) 
		{
			CSIndex ind = (CSIndex) indexes.elementAt(i);
			String name = ind.getIndexName();
			Vector indColNames = ind.getIndexColumns();
			pw.println(indent+"<AddIndex>");
			// Index names are shortened with strip_vowels before they are written.
			name = strip_vowels(name);
			pw.println(indent+"<Name>"+name+"</Name>");
			indent += "\t";
			pw.print(indent+"<ColNames>");			
			for (int j = 0; indColNames != null && j < indColNames.size(); j++)
			{
				// Each column is written as +NAME; with no separator in between, so columns A and
				// B give +A;+B;.
				pw.print("+"+((String) indColNames.elementAt(j))+";");
			}
			pw.println("</ColNames>");
			indent = "\t\t\t";
			pw.println(indent+"</AddIndex>");
		}
        indent = "\t\t";
        pw.println(indent+"</AddTable>");

	}
	
	private void fillTableMetaData(int tiIndex, CSTableMetaData csrs
							, PrintWriter pw) 
		throws SQLException, Exception {

	    String tableName = csrs.getTableName();
	    String schema = csrs.getSchemaName();
	    // The query selects no rows (where 1=0); it runs only to obtain the result set metadata.
	    String cmd = "select * from ";
	    if (schema != null) {
	    	cmd += schema+".";
	    }
	    // The quoted name is matched case-sensitively; readTables upper-cases the names it
	    // returns.
	    cmd += "\""+tableName+"\" where 1=0";
	    System.out.println(tableName);
		int numPks = 0;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;
        try  {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(cmd);

		// gather ALL column info
			rsmd = rs.getMetaData();	
			int numCols = rsmd.getColumnCount();
	
			String colNames[] = 	new String[numCols];
			String typeNames[] = new String[numCols];
			short types[] = 		new short[numCols];
			int colLens[] = 		new int[numCols];
			int colFracs[] =		new int[numCols];
	
			for (int i = 0; i < numCols; i++) 
			{
			    colNames[i] =   rsmd.getColumnName(i + 1);
				types[i] =      (short)rsmd.getColumnType(i + 1);
				typeNames[i] =  rsmd.getColumnTypeName(i + 1);
				int prec =      rsmd.getPrecision(i + 1);
				int dispLen =   rsmd.getColumnDisplaySize(i + 1);
				// Precision is used as the length; when the driver reports none (zero or less),
				// the display size is used instead.
				colLens[i] = prec;
				if (prec <= 0) colLens[i] = dispLen;
				colFracs[i] =   rsmd.getScale(i + 1);
			
			}
			rs.close();
			// temp receives the primary key columns by key sequence; reorderPkCols then moves them
			// to column positions.
			String temp[] = new String[numCols];
			DatabaseMetaData dmd = conn.getMetaData();
			
			numPks = getPrimaryKeyInfo(csrs, dmd, tableName, numCols, temp);
			getIndexInfo(csrs, dmd, tableName); 
			Vector references = getImportedKeys(csrs, dmd, tableName, numCols);	
			// Only the sizes of the two vectors decide the list below; referenced holds this
			// table's own name once per exported key row.
			Vector referenced = getExportedKeys(csrs, dmd, tableName, numCols);
			TableInfo ti = new TableInfo(tableName,references,referenced);
			allTis.put(tableName, ti); 
			if (references.size() == 0) System.out.println("NO REFERENCES "+tableName);
			if (referenced.size() == 0) System.out.println("NO REFS to "+tableName);
			if (references.size() == 0 && referenced.size() == 0) {
				System.out.println("\t\t\tadd to norefs");
				norefs.addElement(ti);
			}
			else
			if (referenced.size() == 0) {
				System.out.println("\t\t\tadd to root");
				root.addElement(ti);
			}
			else
			if (references.size() == 0) {
				System.out.println("\t\t\tadd to leaf");
				ti.isLeaf = true;
				leafs.addElement(ti);
			}
			else {
				System.out.println("\t\t\tadd to tiv");
				tiv.addElement(ti);
			}
			
		    if (numPks == 0) 
		    {
		       System.out.println("\t\t\tNo primary keys "+tableName);
		    }

			// reorder tempPKCOlumn names
			String[] pkColNames = new String[numCols];
			// Example: columns ID, NAME, CODE with key (CODE, ID) give temp [CODE, ID, null] and
			// pkColNames [ID, null, CODE].
			reorderPkCols(numPks, numCols, colNames, temp, pkColNames);
			
			// Set metadata
			csrs.setMetaData(numCols,
						colNames,	typeNames,	types,
						colLens,	colFracs,	numPks,
						pkColNames		
					);
		} 
		catch (SQLException e)
		{
			System.out.println("cmd "+cmd);
			System.out.println("fillTableMetaData failed "+e.toString());
			printSQLExceptions(e);
			// The exception is rethrown after logging, so one failing table stops genXML, whose
			// finally block closes the file and the connection.
			throw e;
		}
		finally
		{
			if (rs != null) rs.close();
			closeStatement(stmt);
		}
	}
	
	private int getPrimaryKeyInfo(
			CSTableMetaData csrs, DatabaseMetaData dmd, String tableName, int numCols, String[] pkColNames
		) 
	throws SQLException, Exception
	{
		String func = "getPrimaryKeyInfo";
		ResultSet keyRs = null;
		int numPks = 0;
		try
		{
			String schemaName = csrs.getSchemaName();
			// The schema is fixed to APP; result column 4 is the key column name and column 5 its
			// 1-based position in the key.
			keyRs = dmd.getPrimaryKeys(null, "APP", tableName);
			if (keyRs == null) throw new SQLException("IMPOSSIBLE: no primary keys in "+tableName);
			int pkColNum = pkColNames.length;
			numPks = 0;
			int i = 0;
			while (keyRs.next()) 
			{
				numPks++;
				String colName = keyRs.getString(4);
				short seq = keyRs.getShort(5);
				if (seq-1 <0 || seq-1 > pkColNum) System.out.println("   getPrimKey index out of range "+seq
					+ " (seq -1 ) array size "+pkColNum
					+" pkName "+colName+" tableName "+tableName);
				// Names are stored by sequence, so the array ends up in key order, not column
				// order.
				pkColNames[seq-1] = colName;
				i++;
			}
		}
		catch (Exception e)
		{
			System.out.println(func+" failed "+e.toString());
	        e.printStackTrace();
			throw e;
		}
		finally
		{
			if (keyRs != null) keyRs.close();
		}
		return numPks;
	}

	private int getIndexInfo(
			CSTableMetaData csrs, DatabaseMetaData dmd, String tableName
		) 
	throws SQLException, Exception
	{
		String func = "getIndexInfo";
		ResultSet keyRs = null;
		int numInds = 0;
		try
		{
			String schemaName = csrs.getSchemaName();
			// Asks for all indexes, unique or not, with exact statistics; column 6 is the index
			// name, 8 the column's position in the index and 9 the column name.
			keyRs = dmd.getIndexInfo(null, "APP", tableName, false, false);			
			if (keyRs == null) return 0;
			numInds = 0;
			int i = 0;
			String lastIndexName = null;
			Vector colNames = null;
			String indName = null;
			CSIndex index = null;
			while (keyRs.next()) 
			{
				// Counts every row, including rows of indexes that are skipped.
				numInds++;
				indName = keyRs.getString(6);
				char first = indName.charAt(0);
				char second = indName.charAt(1);
				// An index is left out when its name's first two characters are digits or
				// lowercase a-f and it contains a dash after the start; every row of such an index
				// is skipped.
				if (isHex(first) && isHex(second) && indName.indexOf("-") > 0)
				{  // do not add this index
					 continue;
				}
				int seq = keyRs.getShort(8);
				String colName = keyRs.getString(9);
				// Rows of one index arrive together, so a change of name closes the previous
				// index: its column vector goes into a new CSIndex, and a fresh vector starts.
				if (	lastIndexName == null
						|| !lastIndexName.equals(indName)
					) 
				{ // new index, save last						
					if (lastIndexName != null) 
					{ // create already saved
						System.out.println("create new ind "+lastIndexName);
						index = new CSIndex(tableName, lastIndexName, colNames);
						csrs.addCreateIndex(index);
					}
					colNames = new Vector();
					lastIndexName = indName;
				} // first index
				colNames.addElement(colName);
				System.out.println("index "+indName+" col "+colName+" seq "+seq);
				i++;
			} // each index column returned
			// The loop never creates the index it is still collecting when the rows run out, so
			// that index is created here.
			if (	indName != null 
				&& lastIndexName != null
				&& (index == null || !index.getIndexName().equals(lastIndexName))
			) 
			{ // create the index still being collected
				char first = lastIndexName.charAt(0);
				char second = lastIndexName.charAt(1);
				if (!isHex(first) || !isHex(second) || lastIndexName.indexOf("-") <= 0)
				{
					System.out.println("create last ind "+lastIndexName);
					index = new CSIndex(tableName, lastIndexName, colNames);
					csrs.addCreateIndex(index);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println(func+" failed "+e.toString());
	        e.printStackTrace();
			throw e;
		}
		finally
		{
			if (keyRs != null) keyRs.close();
		}
		return numInds;
	}
	
	private Vector getImportedKeys(
			CSTableMetaData csrs, DatabaseMetaData dmd, String tableName, int numCols
		) 
	throws SQLException, Exception
	{
		String func = "getImportedKeys";
		ResultSet riRS = null;
		int numRIs = 0;
		Vector references = new Vector();
		try
		{
			String schemaName = csrs.getSchemaName();
			// Column 3 is the referenced table and columns 7 and 8 are this table's foreign key
			// side. The referenced table is added once per foreign key column, so names can
			// repeat, which the walks absorb through their visited lists.
			riRS = dmd.getImportedKeys(null, "APP", tableName);	
			if (riRS == null) 
			{ System.out.println("No Imported Keys for "+tableName); return null; }
			numRIs = 0;
			int i = 0;
			while (riRS.next()) 
			{
				numRIs++;
				String pk_table = riRS.getString(3);
				String pk_colName = riRS.getString(4);
				riRS.getString(12);
				String fk_table = riRS.getString(7);
				String fk_colName = riRS.getString(8);
				System.out.println(fk_table+" references "+pk_table+"("+pk_colName+")");
				references.addElement(pk_table);
				i++;
			}
		}
		catch (Exception e)
		{
			System.out.println(func+" failed "+e.toString());
	        e.printStackTrace();
			throw e;
		}
		finally
		{
			if (riRS != null) riRS.close();
		}
		return references;
	}
	
	private Vector getExportedKeys(
			CSTableMetaData csrs, DatabaseMetaData dmd, String tableName, int numCols
		) 
	throws SQLException, Exception
	{
		String func = "getExportedKeys";
		ResultSet riRS = null;
		int numRIs = 0;
		Vector referenced = new Vector();
		try
		{
			String schemaName = csrs.getSchemaName();
			// Column 3 of the exported keys is this table itself, so referenced ends up holding
			// this table's name once per referencing column; fillTableMetaData uses only its size.
			riRS = dmd.getExportedKeys(null, "APP", tableName);
			if (riRS == null) 
			{ System.out.println("No Exported Keys for "+tableName); return null; }
			numRIs = 0;
			int i = 0;
			while (riRS.next()) 
			{
				numRIs++;
				String pk_table = riRS.getString(3);
				String pk_colName = riRS.getString(4);
				riRS.getString(12);
				String fk_table = riRS.getString(7);
				String fk_colName = riRS.getString(8);
				System.out.println(pk_table+" refedby "+fk_table+"("+fk_colName+")");
				referenced.addElement(pk_table);
				i++;
			}
		}
		catch (Exception e)
		{
			System.out.println(func+" failed "+e.toString());
	        e.printStackTrace();
			throw e;
		}
		finally
		{
			if (riRS != null) riRS.close();
		}
		return referenced;
	}	

	/**
	 * For each key column in sequence order, finds the column with the same name and stores the
	 * name at that column's position; null entries are skipped.
	 */
	private void reorderPkCols(int numPks, int numCols, String[] colNames, String temp[], String pkColNames[])
	{
		for (int pk=0; pk < numPks; pk++) 
			{
				if (temp[pk] == null) continue; 
				for (int i = 0; i<numCols; i++) 
				{
					if (colNames[i].equals(temp[pk])) 
					{
						pkColNames[i] = colNames[i];
						break;
					}
				}
				//if not found pkColNames[i] remains null
			}
	}

	/** Close a statement, ignoring SQLExceptions */
	private void closeStatement(Statement stmt)
	{
		if (stmt == null) return;
		try
		{
			stmt.close();
		}
		catch (SQLException sqle)
		{
		}
	}

	private void printSQLExceptions(SQLException sqle)
	{
		for (; sqle != null; sqle = sqle.getNextException())
		{
			System.out.println("Error: "+sqle.toString());
		}
	}

	/**
	 * Prints the message, the syntax and the current defaults, then always throws, so the caller's
	 * processing stops.
	 */
	private void usage(String msg) throws Exception 
	{
		System.out.println(msg);
		String usage = "\n\tjava com.ibm.mobileservices.isync.db2j.MigrateCloudSync "+
					"[ -driver jdbcdriver ] [ -jdbcUrl url ] \\ \n" +
					"[ -user u ] [ -password p ] [ -group grp ] \\ \n" +
					"[ -mirrorUser u ] [ -mirrorPassword p ] \\ \n" +
					"[ -mirror mirr_db ] [ -subname subscriptionName ] \\ \n" +
					"[ -subsetname subscriptionsetName ] \\ \n" +
					" Publication_infile outFile";
		System.out.println(usage);
		System.out.println("driver defaults to "+driver);
		System.out.println("jdbcurl defaults to "+jdbcUrl);
		System.out.println("user defaults to "+user);
		System.out.println("password defaults to "+password);
		System.out.println("mirrorUser defaults to "+mirrorUser);
		System.out.println("mirrorPassword defaults to "+mirrorPassword);
		System.out.println("group defaults to "+group);
		System.out.println("subName defaults to "+subName+"\n");
		System.out.println("subSetName defaults to "+subSetName+"\n");
		throw new Exception(usage);
	}

	private PrintWriter createOutputFile(String outputFile) throws Exception
	{
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(outputFile);
		}
		catch (Exception e)
		{
			throw new Exception("Could not open output file: " + outputFile + "\n\t" + e.toString());
		}
		return new PrintWriter(new OutputStreamWriter(stream, "UTF-8"));
	}

	private Vector readTables(String name) throws IOException
	 {
		BufferedReader in = new BufferedReader(new FileReader(name));
		Vector v = new Vector(100);
		String s;
		try {
		while ((s = in.readLine()) != null) 
		{
			// Lines are trimmed and upper-cased. For example, add table orders; becomes ADD TABLE
			// ORDERS;, then the semicolon is removed and the last word, ORDERS, is kept.
			s = s.trim().toUpperCase();
			if (readingPublicationDef)
			{
				if (! s.startsWith("ADD TABLE")) continue; // skip the publication preamble
					if (s.endsWith(";")) s = s.substring(0, s.length()-1);
					System.out.println("table "+s);
					int spaceIndex = s.lastIndexOf(' ');
					if (spaceIndex < 0) continue;
					s = s.substring(spaceIndex + 1);
			}
			System.out.println("Add table '"+s+"'");
			v.addElement(s);
		}
		} finally {
			in.close();
		}
		return v;		
	}
	private String[] vecToStrArray(Vector t)
	{
		// Returns null, not an empty array, for a null or empty vector.
		if (t == null || t.size() < 1) return null;
		String tables[] = new String[t.size()];
		for (int i = 0; i < t.size(); i++) tables[i] = (String) t.elementAt(i);
		return tables;
	}
	private boolean tableInList(String tableName, String tables[])
	{
		// Compares ignoring case and prints whether a match was found.
		for (int i = 0; i < tables.length; i++) {
			String s = tables[i];
			if (s.equalsIgnoreCase(tableName)) 
			{
				System.out.println(" Matched");
				return true;
			}
		}
		System.out.println("No Match");
		return false;
	}
	//=====================================
	class TableInfo
	{
		String tableName;
		/**
		 * iRef holds the names of the tables this one references, from its imported keys; refMe
		 * holds this table's own name once per exported key row.
		 */
		Vector iRef;
		Vector refMe;
		int maxLevel = 0; // how many levels up stack of refs
		/**
		 * 0 means not yet ordered; setOrder writes only while it is 0.
		 */
		int order = 0;
		/**
		 * Set for the tables placed in leafs.
		 */
		boolean isLeaf = false; 
		public TableInfo(String n, Vector i, Vector me)
		{
			tableName = n;
			iRef = i;
			refMe = me;
		}

		/**
		 * Keeps the largest level ever offered, so calls in any order leave the deepest level;
		 * lower values are ignored.
		 */
		public void setMaxLevel(int newLevel) 
		{
			if (newLevel < maxLevel) return; 
			if (newLevel > maxLevel) {
				if (maxLevel > 0) 
					System.out.println("BUMPED level to "+newLevel);
				maxLevel = newLevel;
			}			
		}

		public int setOrder(int o) 
		{
			// already set: keep the current order
			if (order != 0) {
				System.out.println("\t\t## setOrder "+ tableName+" "+o+" current "+order);
				// o was not used, so hand back the previous value
				return o-1;
			}
			order = o;
			return o;
		}
		

	} // inner class TableInfo
    private boolean isHex(char ch) 
    {
    	// Accepts digits and lowercase a-f only; uppercase A-F return false.
    	if (!Character.isDigit(ch) && (ch < 'a' || ch > 'f')) return false;
    	else return true;
 	}

    // index names that are too long are replaced by shorter ones
	String[] bigNames = {
    	"ITRANSACTION_HIST_PARTNER_ID_TRANSACTION_DATE",
    	"ITRANSACTION_HIST_TRANSACTION_DATE",
    	"ITRANSACTION_MEMO_TRANSACTION_NO"};
	
	/**
	 * Parallel to bigNames: the replacement at the same index is used, so both arrays must keep
	 * the same length and order.
	 */
	String[] altBigNames = {
        "XAC_HI_PNER_ID_IXACT_DT",
        "XAC_HI_XAC_DATE",
        "IXAC_MEMO_XAC_NO"};
    private String strip_vowels(String n)
    {
    	// Upper-cases the name, swaps a listed long name for its replacement, then drops A, E, I,
    	// U, Y and underscore while keeping O; for example, IDX_ORDER_DATE becomes DXORDRDT.
    	byte vuart = (byte)'_';
    	n = n.toUpperCase();
    	for (int index = 0; index < bigNames.length; index++)
    	{  
    		if (n.equals(bigNames[index]))
    		{
    			System.out.println("altBigName "+altBigNames[index]);
    			n = altBigNames[index];
    			break;
    		}
    	}
    		
    	// Works on the bytes of the default charset; out is sized to the input, and j counts the
    	// bytes kept.
    	byte[] ba = n.getBytes();
    	byte[] out = new byte[ba.length];
    	int j = 0;
    	for (int i = 0; i < ba.length; i++)
    	{
    		byte ch = ba[i];
    		if (ch == 'A' || ch == 'E' 
    				|| ch == 'I' || ch == 'U' || ch == 'Y'
    				|| ch == vuart)	
    			continue;
    		out[j++] = ch;
    	}
		
    	return new String(out,0,j);
    }	
}
