/*
 * Describes one database table for the replication tooling, holding its schema, name, column list,
 * primary key and the index entries derived from it. Column, existence, capture and DDL work goes
 * through a live DPConnection, using DPColumns, DPMap and JDBC metadata. A static helper builds
 * timestamped, randomised object names for change-data, view, index and audit tables. A special
 * constructor creates a temporary view over a source table, reads the view's columns, adds
 * replication overhead columns and drops the view again. determineStructure and addOverheadColumns
 * share the same set of IBMSNAP_ column names: the first recognises a table kind from those
 * columns, the second appends them for a given kind.
 */
package repl;

import com.ibm.db2.tools.common.CommonTrace;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.MessageDialog;

import calbefen.DSDB2String;
import calbefen.DSDataString;
import calbefen.Host;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import navigator.NavTrace;
import navigator.ToolsSettingsObject;

public class DPTable extends DPBackEnd 
{
	/**
	 * One generator shared by every instance; it supplies the three random trailing digits in
	 * genSQLIdentifier.
	 */
	private static Random random = new Random(); 
	private String iSchema = null; 
	private String iName = null; 
	private String iType = "UNKNOWN"; 
	private DPColumns iColumns; 
	private boolean iCaptureChanges = false; 
	private String iPrimaryKey = null; 
	private String iSourceTable = null; 
	private DPMap iPlatform = null; 
	/**
	 * Filled by retrieveIndexes with one unique DPIndex per primary key column; createIndex emits
	 * one CREATE INDEX statement per entry.
	 */
	private Vector iIndexes = null; 
	/**
	 * Primary key column names from JDBC metadata, loaded lazily through getPrimaryKeyColumns.
	 */
	private Vector iPrimaryKeyColumns = null; 
	private boolean indexRetrieved = false; 
	/**
	 * Set once retrievePrimaryKeyColumns has run, even after an SQLException, so
	 * getPrimaryKeyColumns queries at most once per instance.
	 */
	private boolean primaryKeyColumnsRetrieved = false; 
	/**
	 * Hold only the most recent SQL failure: each catch block replaces both fields instead of
	 * appending.
	 */
	protected Exception lastException; 
	protected Vector messages; 
	/**
	 * Name kinds for generateName, each selecting the two-letter prefix of the generated name.
	 */
	public final static short GEN_IX = 0; 
	public final static short GEN_VW = 1; 
	public final static short GEN_CD = 2; 
	public final static short GEN_TS = 3;
	public final static short GEN_AT = 4;
	/**
	 * Table structure codes returned by determineStructure and accepted by addOverheadColumns.
	 */
	public final static short Type_IX = 0; 
	public final static short Type_SRC = 1; 
	public final static short Type_CD = 2; 
	public final static short Type_CCD = 3; 
	public final static short Type_PIT = 4; 
	public final static short Type_BAG = 5; 
	public final static short Type_CAG = 6; 
	public final static short Type_REP = 7; 
	public final static short Type_USR = 8; 
	/**
	 * Generated schema names are cut to this many characters, e.g. a 20-character user id keeps
	 * its first 18.
	 */
	public final static short MAX_REPL_SCHEMA=18;
    
  /**
   * Drops every reference held by the instance before delegating to Object.finalize, ignoring
   * anything that call throws.
   */
  public void finalize() 
  { 
    iSchema = null; 
    iName = null; 
    iType = null; 
    iColumns = null; 
    iPrimaryKey = null; 
    iSourceTable = null; 
    iPlatform = null; 
    iIndexes = null; 
    iPrimaryKeyColumns = null; 
    lastException = null; 
    messages = null; 
    try {
	super.finalize();
    } catch (Throwable t) {} 
  }
  
  /**
   * Builds a digit string from the date part of the timestamp, its milliseconds and three random
   * digits. For a month of 7 and a day of 3 the middle part is "0703". For nanos of 45000000 the
   * millisecond part is "045". A four-digit year gives 14 characters in all.
   */
  public static String genSQLIdentifier(Timestamp time) {
    int year, month, day, num;
    String yearString, monthString, dayString, fracString, s; 

    year = time.getYear() + 1900; 
    month = time.getMonth() + 1; 
    day = time.getDate();

    yearString = "" + year; 
    if (month < 10)
      monthString = "0" + month;
    else
      monthString = Integer.toString(month);
    if (day < 10)
      dayString = "0" + day;
    else
      dayString = Integer.toString(day);
    // Adding 1000000000 and dropping the leading "1" left-pads the nanos to nine digits. For
    // example, 45000000 becomes "045000000", whose first three characters are the milliseconds.
    fracString = String.valueOf(1000000000 + time.getNanos()).substring(1);
    // Taking the absolute value and then the remainder mod 1000 gives a value from 0 to 999, which
    // is padded below to exactly three digits, e.g. 7 becomes "007".
    num = random.nextInt(); 
    if (num < 0) 
      num *= -1; 
    s = Integer.toString(num % 1000);
    if (s.length() == 1)
      s = "00" + s;
    else if (s.length() == 2)
      s = "0" + s;

    return yearString + monthString + dayString + 
	fracString.substring(0,3) + s;
  }
  
  /**
   * Fills cdName with a schema in element 0 and a table name in element 1. For GEN_CD, element 0
   * and element 1 may already hold the source owner and table, which are used as a lookup key. A
   * saved default statement can supply the name. Otherwise the schema comes from the connection's
   * user id and the name is a prefix plus a time-based suffix.
   */
  public static void generateName(int type, DPConnection conn, String  
		  cdName[],int gen) {
    Timestamp curTime; 
    NavTrace navTrace = new NavTrace("DPTable", "generateName()");
    String schema;
    curTime = null; 
    
    // Tool setting 9 switches on the defaults file, whose location is tool setting 10. Only
    // change-data names are looked up there.
    if ((type == GEN_CD) && ToolsSettingsObject.getToolSetting(9).equals("1")) { 
	DPDefaultFile dftfl = new DPDefaultFile(ToolsSettingsObject.getToolSetting(10));
	dftfl.readDefaultStmtFromFile(); 
	// The lookup key combines "Register", the database alias, the incoming "owner.table" from
	// cdName and the generation number.
	DPDefaultStmt stmt = dftfl.getDefaultStmtWithKey("Register", conn.getDB().getAlias(),cdName[0]+"."+cdName[1],String.valueOf(gen));
	if ((stmt != null) && (stmt.getCDFQTable() != null) &&
	    (stmt.getCDFQTable().length() > 0)) {
	    // The stored CD table name is split into up to two tokens. The second token starts just
	    // past the first token's end.
	    DPToken firstToken = DPToken.getToken(stmt.getCDFQTable(), 0); 
	    DPToken secondToken = DPToken.getToken(stmt.getCDFQTable(), firstToken.getTail() + 1); 
	    // With a single token, only the table name is given, so the schema falls back to the same
	    // user-id rule used below.
	    if (secondToken == null) {
		schema = conn.getDB().getUserid().toUpperCase();
		if (schema.equals(""))
		    schema = Host.getSingleInstance().getToolUserid().toUpperCase();
		if (schema.length() <= MAX_REPL_SCHEMA)
		    cdName[0] = new String(schema);
		else
		    cdName[0] = new String(schema.substring(0,MAX_REPL_SCHEMA)); 
		cdName[1] = firstToken.getUndelimitedContent();
	    }
	    else {
		cdName[0] = firstToken.getUndelimitedContent(); 
		cdName[1] = secondToken.getUndelimitedContent();
	    }
	    navTrace.x(); 
	    return;
	}
    }
    
    // An empty connection user id is replaced by the tool's own user id. Both are upper-cased
    // before the length cut.
    schema = conn.getDB().getUserid().toUpperCase();
    if (schema.equals(""))
	schema = Host.getSingleInstance().getToolUserid().toUpperCase();
    if (schema.length() <= MAX_REPL_SCHEMA)
	cdName[0] = new String(schema);  
    else
	cdName[0] = new String(schema.substring(0,MAX_REPL_SCHEMA)); 
    
    // Timestamp-named objects get a short random hex suffix instead of the server-time identifier.
    if (type == GEN_TS){
      cdName[1] = "TS" + genShortSQLIdentifier();
    } else {
      // When ASN.IBMSNAP_CCPPARMS exists, the database's clock is read through it, so generated
      // names follow server time rather than the client clock.
      DPTable tab = new DPTable(conn, "ASN", "IBMSNAP_CCPPARMS");
      if (tab.queryExistence()) {
        try {
      	  String sqlStmt = "SELECT {FN NOW()} FROM ASN.IBMSNAP_CCPPARMS"; 
      	  Statement stmt = tab.iConnection.getConnect().createStatement(); 
      	  ResultSet rs = stmt.executeQuery(sqlStmt);
  	      if (rs != null)
  	        if (rs.next())
  	          curTime = rs.getTimestamp(1); 
      	  rs.close();
      	  stmt.close();
      	  tab.iConnection.freeConnect();
        }
        catch (SQLException e) {
    	  navTrace.write("SQLException " + e.getMessage());
        }
      } 
      // Falls back to the local clock when the control table is absent, returns no row or the
      // query fails.
      if (curTime == null) {
    	  curTime = new Timestamp(new Date().getTime());
      }

      if (type == GEN_IX)
    	  cdName[1] = new String("IX");
      else if (type == GEN_VW)
    	  cdName[1] = new String("VW"); 
      else if (type == GEN_CD)
    	  cdName[1] = new String("CD");
      else if (type == GEN_TS)
    	  cdName[1] = new String("TS");
      else if (type == GEN_AT)
    	  cdName[1] = new String("AX");
      else
    	  cdName[1] = new String("");
      // The result is, for example, "CD" followed by the 14-digit identifier, or "AX" for GEN_AT.
      cdName[1] = cdName[1] + genSQLIdentifier(curTime); 
    }
    navTrace.x(); 
  }
  
  public DPTable() 
  { 
    iColumns = new DPColumns(); 
    iIndexes = new Vector(); 
    iPrimaryKeyColumns = new Vector(); 
  }
  
  /**
   * Only this constructor and the view constructor attach a connection. The other constructors
   * leave retrieval methods returning without work.
   */
  public DPTable(DPConnection conn, String schema, String table)
  {
    super(conn);
    
    iSchema = schema; 
    iName = table; 
    iColumns = new DPColumns(conn); 
    iIndexes = new Vector(); 
    iPrimaryKeyColumns = new Vector();
  }
  
  public DPTable(String schema, String table) 
  { 
    iSchema = schema; 
    iName = table; 
    iColumns = new DPColumns(); 
    iIndexes = new Vector(); 
    iPrimaryKeyColumns = new Vector(); 
  }
  
  /**
   * Derives the target column layout of a subscription member. It creates a uniquely named view
   * over the source, with one column for each member column whose side flag is "S". It then reads
   * the view's columns through metadata, appends the overhead columns for the member's target
   * structure and drops the view. The instance's schema and name stay those of the generated view.
   */
  public DPTable(DPConnection conn, String schema, String table, 
		 DPSubMembrRow member, DPSubColRows colRows) 
  { 
    super(conn); 
    NavTrace navTrace = new NavTrace(this, "DPTable()");
    String vwName[] = new String[2];
    String createStmt, dropStmt;
    java.sql.Statement stmt;
    DPSubColRow col; 
    iColumns = new DPColumns(conn); 
    iIndexes = new Vector();
    iPrimaryKeyColumns = new Vector(); 
    String colList = "";
    String expList = ""; 
    // A fresh VW name keeps the temporary view from clashing with existing objects.
    generateName(GEN_VW, conn, vwName,0); 
    iSchema = vwName[0]; 
    iName = vwName[1]; 
    iPrimaryKey = ""; 
    
    // Only rows for this member's target owner and table are used, and of those only the ones
    // flagged "S".
    for (int i = 0; i < colRows.getRows().size(); i++) {
	col = (DPSubColRow)colRows.getRows().elementAt(i); 
	if (col.getTargetOwner().equals(member.getTargetOwner()) && 
	    col.getTargetTable().equals(member.getTargetTable()) && 
	    col.getWhosOnFirst().equals("S")) {
	    // Key columns are joined into iPrimaryKey in column order, e.g. "ID, REGION".
	    if (col.getIsKey().equals("Y")) { 
		if (iPrimaryKey.length() > 0)
		    iPrimaryKey += ", ";
		iPrimaryKey += col.getTargetName(); 
	    }
	    if (colList.length() > 0) 
		colList += ", "; 
	    colList += col.getTargetName();
	    if (expList.length() > 0)
		expList += ", ";
	    String expression = col.getExpression();

	    // We will prefix the column name with the IBMSNAP_UOW table name 
	    if (expression.indexOf('+') == -1 && 
	        expression.indexOf('-') == -1 &&
	        expression.indexOf('/') == -1 &&
	        expression.indexOf('*') == -1 &&
	        expression.indexOf(',') == -1 &&
	        expression.indexOf('(') == -1  &&
	        expression.indexOf(')') == -1 &&
	        expression.indexOf('|') == -1) {
	      // A plain expression naming an IBMSNAP_ column is qualified with ASN.IBMSNAP_UOW, since
	      // that table is joined for CCD targets. Expressions containing operators, commas,
	      // parentheses or "|" are copied as they are.
	      if (expression.indexOf("IBMSNAP_") != -1) {
            expList += "ASN.IBMSNAP_UOW.";
          }
          expList += expression;
        }
        else {
          expList += expression;
        }
	}
    }
    
    // The view lists the target column names and selects the matching expressions from the source
    // table.
    createStmt = 
	"CREATE VIEW " + vwName[0] + "." + vwName[1] + " ( " + colList + " ) " +
	"AS SELECT " + expList + " FROM " + schema + "." + table + " " ; 
    
    // For CCD targets, IBMSNAP_UOW is added to the FROM list so that qualified overhead
    // expressions resolve.
    if (member.getTargetStructure() == Type_CCD) {
      createStmt += ", ASN.IBMSNAP_UOW ";
    }

    // Predicates starting with "GROUP BY " are appended as they are. Any other non-empty predicate
    // text becomes a WHERE clause.
    if (member.getPredicates().length() > 0) {
      if (member.getPredicates().toUpperCase().startsWith("GROUP BY ")){
          createStmt += member.getPredicates();
      }
      else {
          createStmt += "WHERE " + member.getPredicates();
      }
    } 

    try {
    	stmt = this.iConnection.getConnect().createStatement();
    	stmt.executeUpdate(createStmt); 
    	stmt.close();
    }
    catch (SQLException e) {
      // A failed CREATE VIEW is shown to the user and recorded, but the constructor carries on
      // with column retrieval and the drop.
      new MessageDialog(null, new String[] { e.getMessage() }, 0, null, true);
      this.lastException = e;
      this.messages = new Vector(1);
      this.messages.addElement(e.getMessage());
      navTrace.write("SQLException " + e.getMessage());
    }
    
    // Add overhead columns before or after retrieving the view's columns
    if (member.getTargetStructure() == Type_CCD &&  
	member.getTargetStructure() == Type_BAG &&
	member.getTargetStructure() == Type_CAG) { 
	addOverheadColumns(member.getTargetStructure()); 
	retrieveColumns(); 
    }
    else {
	retrieveColumns();
	addOverheadColumns(member.getTargetStructure()); 
    }
    // The view is dropped after its columns have been read, so only the column descriptions
    // outlive this constructor.
    dropStmt = "DROP VIEW " + vwName[0] + "." + vwName[1];

    try {
	stmt = this.iConnection.getConnect().createStatement();
	stmt.executeUpdate(dropStmt); 
	stmt.close();
    }
    catch (SQLException e) {
	this.lastException = e; 
	this.messages = new Vector(1); 
	this.messages.addElement(e.getMessage()); 
	navTrace.write("SQLException " + e.getMessage());
    }
    
    navTrace.x();
  }  
  
  public String getSchema() 
  { 
    return iSchema; 
  }
  
  public String getName() { return iName; }
  
  public String getType() { return iType; }
  
  public DPColumns getColumns() { return iColumns; }
  
  public boolean getCaptureChanges() { return iCaptureChanges; }
  
  public String getPrimaryKey() { return iPrimaryKey; }
  
  public String getSourceTable() { return iSourceTable; }
  
  public void setSchema(String schema) { iSchema = schema; }
  
  public void setName(String name) { iName = name; }
  
  public void setType(String type) { iType = type; }
  
  public void setColumns(DPColumns columns) { iColumns = columns; }
  
  public void setCaptureChanges(boolean capture_changes) { iCaptureChanges = capture_changes; }
  
  public void setPrimaryKey(String PrimaryKey) { iPrimaryKey = PrimaryKey; }
  
  public void setSourceTable(String sourceTable) { iSourceTable = sourceTable; }
  
  /**
   * A table counts as change-data when a source table name has been set on it.
   */
  public boolean isCD() { return (iSourceTable != null) && (iSourceTable.length() > 0); }
  
  /**
   * Classifies the table from its IBMSNAP_ column names, using prefix matches. For example, UOWID,
   * INTENTSEQ and OPERATION give cd_count 3, so the result is Type_CD. INTENTSEQ, OPERATION,
   * COMMITSEQ and LOGMARKER give ccd_count 4, so the result is Type_CCD. When none of the counts
   * match, the prune-control table decides between replica and plain source.
   */
  public short determineStructure()
  {
    int pit_count = 0;
    int bag_count = 0;
    int cag_count = 0;
    int ccd_count = 0;
    int cd_count = 0;
    
    Vector colrows = getColumns().getRows();
    

    // Low and high log markers count towards CAG when not null and towards BAG otherwise.
    // IBMSNAP_LOGMARKER counts towards both PIT and CCD.
    for (int p = 0; p < colrows.size(); p++) {
	DPColumn col = (DPColumn)colrows.elementAt(p); 
	
	if (col.getColumnName().startsWith("IBMSNAP_LOGMARKER")) {
      pit_count++;
	  ccd_count++;
	}
	if (col.getColumnName().startsWith("IBMSNAP_LLOGMARKER")) {
      if (col.isNotNull()) {
    	cag_count++;
      }
      else {
    	bag_count++;
      }
	}
	if (col.getColumnName().startsWith("IBMSNAP_HLOGMARKER")) {
      if (col.isNotNull()) {
    	cag_count++;
      }
      else {
    	bag_count++;
      }
	}
	
	if (col.getColumnName().startsWith("IBMSNAP_INTENTSEQ") || col.getColumnName().startsWith("IBMSNAP_OPERATION")) {
      cd_count++;
	  ccd_count++;
	}
	if (col.getColumnName().startsWith("IBMSNAP_UOWID")) {
	  cd_count++;
	}
	if (col.getColumnName().startsWith("IBMSNAP_COMMITSEQ")) {
	  ccd_count++;
	}
    }
    // Order matters: a CCD table also has pit_count 1, so CCD must be tested before PIT.
    if (bag_count == 2) {
      return Type_BAG;
    }
    else if (cag_count == 2) {
      return Type_CAG;
    }
    else if (ccd_count == 4) {
      return Type_CCD;
    }
    else if (cd_count == 3) {
      return Type_CD;
    }
    else if (pit_count == 1) {
      return Type_PIT;
    }
    else {
      // A table listed in IBMSNAP_PRUNCNTL as source owner and table with side flag "F" is a
      // replica. A missing control table or no such row gives Type_SRC.
      DPTable tab = new DPTable(super.iConnection, "ASN", "IBMSNAP_PRUNCNTL");
      if (tab.queryExistence()) {
	DPPrunCntlRows pcrows = new DPPrunCntlRows(getConnection(), 10);
	pcrows.retrieve(""); 
	DPPrunCntlRow pc; 
	for (int i = 0; i < pcrows.getRows().size(); i++) {
	  pc = (DPPrunCntlRow)pcrows.getRows().elementAt(i);
	  if (getSchema().equals(pc.getSourceOwner()) && 
	      getName().equals(pc.getSourceTable()) && 
	      pc.getWhosOnFirst().equals("F"))
	    return Type_REP;
	}
	return Type_SRC;
      }
      else {
	return Type_SRC;
      }
    }
  }
  
  /**
   * Existence, capture, DDL and drop work are all delegated to a new DPMap built from this
   * connection and this table.
   */
  public boolean queryExistence()
  {
    DPMap tablemap = new DPMap(super.iConnection, this);
    return tablemap.queryExistence();
  }
  
  /**
   * Stores the capture setting read from the database in iCaptureChanges before returning it.
   */
  public boolean queryDatacapture()
  {
    DPMap tablemap = new DPMap(super.iConnection, this);
    setCaptureChanges(tablemap.queryDatacapture());
    return getCaptureChanges();
  }
  
  public String alterTabDatacap()
  {
    DPMap tablemap = new DPMap(super.iConnection, this);
    return tablemap.alterTabDatacap();
  }
  
  public void create(DPSQLFile sqlfl)
  {
    DPMap tablemap = new DPMap(super.iConnection, this);
    tablemap.createTable(sqlfl);
  }
  
  public String drop()
  {
    DPMap tablemap = new DPMap(super.iConnection, this);
    return tablemap.dropTable();
  }
    
  /**
   * Picks a one-character prefix that no column name starts with, tried in the order of
   * prefix_chars. For example, with columns "XCOL" and "ACOL" the result is "B". The result is
   * empty when all 52 candidates are taken.
   */
  public String uniquePrefix()
  { 
    String prefix_chars = "XABCDEFGHIJKLMNOPQRSTUVWYZxabcdefghijklmnopqrstuvwyz";
    int i;
    
    // Remove every character already used as the first letter of a column name
    for (i=0; i<getColumns().getRows().size(); i++) {      
      DPColumn col =(DPColumn)getColumns().getRows().elementAt(i); 
      DSDataString dataString = new DSDataString(col.getColumnName());
      // Delimited column names are compared by their undelimited first character, so a quoted
      // "Xcol" still removes X.
      int index = prefix_chars.indexOf((dataString.getStringAsNonDelimited()).substring(0,1)); 
      if (index>=0) {
	    prefix_chars = prefix_chars.substring(0,index)+
		prefix_chars.substring(index+1,prefix_chars.length());
      }  
    }
      
    if (prefix_chars.length() > 0)
      return prefix_chars.substring(0,1);
    else
      return prefix_chars;
  }
  
  /**
   * Appends the overhead columns of the given structure to the in-memory column list only; nothing
   * is written to the database. The CD, CCD and PIT sets use the names that determineStructure
   * counts, e.g. a CD table gains UOWID, INTENTSEQ and OPERATION. A true second argument to
   * setScale marks the scale as null, as restoreSourceColumns shows with isScaleNull.
   */
  public void addOverheadColumns(short source_structure) {
    Vector colrows = getColumns().getRows(); 
    DPColumn uowid, intentseq, operation, commitseq, logmarker,llogmarker,hlogmarker;

    switch (source_structure) { 
    case Type_SRC:
      /* do nothing */
      break; 
    case Type_REP:
      /* shouldn't be here. */
      break; 
    // Three columns are added, which is the count that determineStructure requires for Type_CD.
    case Type_CD:
      uowid = new DPColumn(); 
      uowid.setColumnName("IBMSNAP_UOWID", false);
      uowid.setDataType((short)-2, false); 
      uowid.setTypeName("CHAR", false);
      uowid.setLength(10, false);
      uowid.setScale((short)0, true); 
      uowid.setNullable((short)0, false); 
      colrows.addElement(uowid); 
      
      intentseq = new DPColumn(); 
      intentseq.setColumnName("IBMSNAP_INTENTSEQ", false);
      intentseq.setDataType((short)-2, false); 
      intentseq.setTypeName("CHAR", false);
      intentseq.setLength(10, false);
      intentseq.setScale((short)0, true); 
      intentseq.setNullable((short)0, false); 
      colrows.addElement(intentseq); 
      
      operation = new DPColumn(); 
      operation.setColumnName("IBMSNAP_OPERATION", false);
      operation.setDataType((short)1, false); 
      operation.setTypeName("CHAR", false);
      operation.setLength(1, false);
      operation.setScale((short)0, true); 
      operation.setNullable((short)0, false); 
      colrows.addElement(operation); 
      break; 
    // Four columns are added, which is the count that determineStructure requires for Type_CCD.
    // The log marker here is marked not nullable.
    case Type_CCD:
      intentseq = new DPColumn(); 
      intentseq.setColumnName("IBMSNAP_INTENTSEQ", false);
      intentseq.setDataType((short)-2, false); 
      intentseq.setTypeName("CHAR", false);
      intentseq.setLength(10, false);
      intentseq.setScale((short)0, true); 
      intentseq.setNullable((short)0, false); 
      colrows.addElement(intentseq); 
      
      operation = new DPColumn(); 
      operation.setColumnName("IBMSNAP_OPERATION", false);
      operation.setDataType((short)1, false); 
      operation.setTypeName("CHAR", false);
      operation.setLength(1, false);
      operation.setScale((short)0, true); 
      operation.setNullable((short)0, false); 
      colrows.addElement(operation); 
      
      commitseq = new DPColumn(); 
      commitseq.setColumnName("IBMSNAP_COMMITSEQ", false);
      commitseq.setDataType((short)-2, false); 
      commitseq.setTypeName("CHAR", false);
      commitseq.setLength(10, false);
      commitseq.setScale((short)0, true); 
      commitseq.setNullable((short)0, false); 
      colrows.addElement(commitseq); 
      
      logmarker = new DPColumn(); 
      logmarker.setColumnName("IBMSNAP_LOGMARKER", false); 
      logmarker.setDataType((short)93, false);
      logmarker.setTypeName("TIMESTAMP", false); 
      logmarker.setLength(26, false); 
      logmarker.setScale((short)6, false);  
      logmarker.setNullable((short)0, false); 
      colrows.addElement(logmarker); 
      break; 
    // Only the log marker is added, and it is nullable here, unlike in the CCD set.
    case Type_PIT:
      
      logmarker = new DPColumn(); 
      logmarker.setColumnName("IBMSNAP_LOGMARKER", false); 
      logmarker.setDataType((short)93, false);
      logmarker.setTypeName("TIMESTAMP", false); 
      logmarker.setLength(26, false); 
      logmarker.setScale((short)6, false);  
      logmarker.setNullable((short)1, false); 
      colrows.addElement(logmarker); 
      break; 
      
    case Type_BAG:
      llogmarker = new DPColumn(); 
      llogmarker.setColumnName("IBMSNAP_LLOGMARKER", false); 
      llogmarker.setDataType((short)93, false); 
      llogmarker.setTypeName("TIMESTAMP", false); 
      llogmarker.setLength(26, false); 
      llogmarker.setScale((short)6, false); 
      llogmarker.setNullable((short)1, false); 
      colrows.addElement(llogmarker); 
      
      hlogmarker = new DPColumn(); 
      hlogmarker.setColumnName("IBMSNAP_HLOGMARKER", false);            
      hlogmarker.setDataType((short)93, false); 
      hlogmarker.setTypeName("TIMESTAMP", false); 
      hlogmarker.setLength(26, false); 
      hlogmarker.setScale((short)6, false); 
      hlogmarker.setNullable((short)1, false); 
      colrows.addElement(hlogmarker); 
      break;
      
    // Same two markers as BAG; the only difference is the nullable flag set to 0.
    case Type_CAG:
      llogmarker = new DPColumn(); 
      llogmarker.setColumnName("IBMSNAP_LLOGMARKER", false); 
      llogmarker.setDataType((short)93, false); 
      llogmarker.setTypeName("TIMESTAMP", false); 
      llogmarker.setLength(26, false); 
      llogmarker.setScale((short)6, false); 
      llogmarker.setNullable((short)0, false); 
      colrows.addElement(llogmarker); 
      
      hlogmarker = new DPColumn(); 
      hlogmarker.setColumnName("IBMSNAP_HLOGMARKER", false);            
      hlogmarker.setDataType((short)93, false); 
      hlogmarker.setTypeName("TIMESTAMP", false); 
      hlogmarker.setLength(26, false); 
      hlogmarker.setScale((short)6, false); 
      hlogmarker.setNullable((short)0, false); 
      colrows.addElement(hlogmarker); 
      break;
      
    case Type_USR:
      /* do nothing */
      break;
      
    default: 
      break; 
    }
  }
  
  /**
   * Without a connection, the column list is left as it is. Otherwise DPColumns is bound to this
   * connection and loads the columns of iSchema.iName.
   */
  public void retrieveColumns() 
  { 
      if (super.iConnection == null)
	  return;
      iColumns.set_connection(super.iConnection); 
      iColumns.retrieve(iSchema, iName); 
  }
  
  public Vector getIndexes()
  {
    return iIndexes;
  }
  
  /**
   * Rebuilds iIndexes from the primary key metadata, one unique DPIndex per key column. Column 4
   * of a JDBC getPrimaryKeys row is the column name. On an SQLException the list keeps the entries
   * read so far and the connection is flagged as errored.
   */
  public void retrieveIndexes()
  {
    DPIndex newIndex;
    
    if (super.iConnection == null)
	return; 
    
    // instantiate iIndexes as a new vector here, in case multiple queries are run from this table instance
    iIndexes = new Vector();
    
    try
    {
      DatabaseMetaData dbInfo = (DatabaseMetaData)iConnection.getConnect().getMetaData();
      // getPrimaryKeys does not accept delimited names
      this.iSchema=DSYUtilities.replace(this.iSchema, "\"" , "", false);
      // Quotes are removed from the fields themselves, so later calls on this instance also see
      // the undelimited names.
      this.iName=DSYUtilities.replace(this.iName, "\"" , "", false);
      
      ResultSet rs = dbInfo.getPrimaryKeys(null, iSchema, iName);
      
      while (rs.next()) {
	  String rs4 = rs.getString(4); 
	  if (rs4 != null) { 
	      rs4 = rs4.trim(); 
	  }

	  newIndex = new DPIndex(rs4, true);
	  
	  iIndexes.addElement(newIndex);
      }
      
      rs.close();
    }
    
    catch (SQLException e)
    {
      super.iConnection.setErrorOccurred(true);
      lastException = e;
      messages = new Vector(1);
      messages.addElement(e.getMessage());
    }
    indexRetrieved = true;
  }
  
  /**
   * Writes one CREATE INDEX statement per entry of iIndexes to the SQL file, without running it.
   * retrieveIndexes must have filled iIndexes first; with an empty list nothing is written. Each
   * statement gets its own generated IX name.
   */
  public void createIndex(DPSQLFile sqlfl)
  {
    NavTrace navTrace = new NavTrace(this, "createIndex()"); 
    String create_stmt = null;
    String productName=""; 
    String productVersion="";
    String[] indName = new String[2];
    try {
      DatabaseMetaData metaData = (DatabaseMetaData)super.iConnection.getConnect().getMetaData();
      productName = metaData.getDatabaseProductName();
      productVersion = metaData.getDatabaseProductVersion(); 
    }
    
    catch (SQLException e) {
      lastException = e; 
      messages = new Vector(1); 
      messages.addElement(e.getMessage()); 
      navTrace.write("SQLException " + e.getMessage()); 
    }
    
    // When the metadata call fails, productName stays empty, so the version is never parsed.
    boolean isMVS = productName.equals("DB2");
    
    for (int i = 0; i < iIndexes.size(); i++) {
      create_stmt = "CREATE ";
      
      // only needed if OS is OS390.
      
      determineStructure();
      
      // The first two characters of the version string are read as a number; "07" parses to 7,
      // which adds "TYPE 2".
      if (isMVS && Integer.parseInt(productVersion.substring(0, 2)) > 4){ 
    	  create_stmt += "TYPE 2 "; 
      }
      if (((DPIndex)iIndexes.elementAt(i)).isUnique()) {
    	  create_stmt += "UNIQUE ";
      }
      
      generateName(GEN_IX, getConnection(), indName,0);
      create_stmt += "INDEX " + indName[0] + "." + indName[1] + " " + 
	  "\nON " + getSchema() + "." + getName() + " " + 
	  "\n( " + ((DPIndex)iIndexes.elementAt(i)).getName() + " )\n";
      sqlfl.saveSQLStmt(create_stmt);
    }  
    navTrace.x();
  }
  
  public String toString()
  {
    String s = new String("Table: ");
    
    s = s + "\"" + iSchema + "\".\"" + iName + "\"\nColumns: ";
    
    for (Enumeration e = iColumns.getRows().elements(); e.hasMoreElements();)
    {
      DPColumn col = (DPColumn)e.nextElement();
      s = s + col + "\n";
    }
    
    return s;
  }
  
  /**
   * Loads the key columns on first use only; later calls return the same vector.
   */
  public Vector getPrimaryKeyColumns()
  {
    if (!primaryKeyColumnsRetrieved)
      retrievePrimaryKeyColumns();
    return iPrimaryKeyColumns;
  }
  
  /**
   * Appends to iPrimaryKeyColumns without clearing it first, so the retrieved flag is what keeps a
   * second load from duplicating entries. Schema and table are passed undelimited, and null column
   * names are skipped.
   */
  public void retrievePrimaryKeyColumns()
  {
	NavTrace navTrace = new NavTrace(this, "retrievePrimaryKeyColumns()");
    if (super.iConnection == null)
	return; 

    try
    {
      DatabaseMetaData dbInfo = (DatabaseMetaData)super.iConnection.getConnect().getMetaData();
      
      // names may be delimited; pass them undelimited to getPrimaryKeys
	  DSDataString sargSchemaName=new DSDataString(iSchema); 
	  DSDataString sargTableName=new DSDataString(iName);
	 
	  ResultSet primaryKeyInfo = dbInfo.getPrimaryKeys(null, sargSchemaName.getStringAsNonDelimited(), 
	  				sargTableName.getStringAsNonDelimited());
	
	  if (primaryKeyInfo != null)
	  {      
		while (primaryKeyInfo.next())
		{
		  // Column 4 is read through getRSStringChar and wrapped as a DSDB2String before the plain
		  // string is taken.
		  DSDB2String rsColumnName =new DSDB2String(this.getRSStringChar(primaryKeyInfo,4));
		  String columnName = rsColumnName.getString();
		  
		  if (columnName != null) {
		      iPrimaryKeyColumns.addElement(columnName);
		  }
		}

		primaryKeyInfo.close();
	  }
    }
    catch (SQLException e) {
      super.iConnection.setErrorOccurred(true);	
      lastException = e; 
      messages = new Vector(1); 
      messages.addElement(e.getMessage()); 
      navTrace.write("SQLException " + e.getMessage());
    }
    
    primaryKeyColumnsRetrieved = true;
    navTrace.x(); 
  }
  
  /**
   * Joins the key columns as "A, B, C" into iPrimaryKey. With no key columns, any existing
   * iPrimaryKey is kept.
   */
  public void preparePrimaryKey() 
  {
    String primaryKey = "";
    
    getPrimaryKeyColumns(); 
    
    for (int i = 0; i < iPrimaryKeyColumns.size(); i++) {
      if (primaryKey.length() > 0)
    	  primaryKey += ", " + ((String)iPrimaryKeyColumns.elementAt(i));
      else
    	  primaryKey += ((String)iPrimaryKeyColumns.elementAt(i));
    }
    
    if (primaryKey.length() > 0)
      setPrimaryKey(primaryKey);
  }
  
  public boolean hasLongDatatype() 
  { 
    DPColumn col; 
    Vector columns;
    boolean hasLong = false; 
    
    columns = iColumns.getRows();
    for (int i = 0; i < columns.size(); i++) {
      col = (DPColumn)columns.elementAt(i); 
      // These names are compared including the surrounding double quotes, unlike the unquoted
      // names checked in hasLOBcolumns.
      if (col.getTypeName().equals("\"LONG VARCHAR\"") || 
	  col.getTypeName().equals("\"LONG VARBINARY\"") ||
	  col.getTypeName().equals("\"LONG VARGRAPHIC\"")) { 
	  hasLong = true;
	  break; 
      }
    }
    return hasLong; 
  }

  public boolean hasUniqueIndex() 
  {  
    NavTrace navTrace = new NavTrace(this, "hasUniqueIndex()"); 
    
    if (super.iConnection == null) { 
	navTrace.x(false);
	return false;
    }

    try
    {
	DatabaseMetaData dbInfo = (DatabaseMetaData)super.iConnection.getConnect().getMetaData();
	
	// Asks for unique indexes only, with approximate statistics allowed; any returned row counts
	// as a unique index.
	ResultSet indexInfo = dbInfo.getIndexInfo(null, iSchema, iName, true, true); 
	if (indexInfo != null)
	    if (indexInfo.next()) {
		indexInfo.close(); 
		navTrace.x(true);
		return true;
	    }
	indexInfo.close(); 
	navTrace.x(false); 
	return false; 
    }
    
    catch (SQLException e)
    {
	super.iConnection.setErrorOccurred(true);
	lastException = e;
	messages = new Vector(1);
	messages.addElement(e.getMessage());
	navTrace.x("SQLException " + e.getMessage());
	return false; 
    }
  }
  
  /**
   * True for the listed IBMSNAP_ names in any schema, and for every table in the SYSIBM or SYSTEM
   * schemas.
   */
  public boolean isControlTable() {
      if (iName.equals("IBMSNAP_UOW"))
	  return true; 
      else if (iName.equals("IBMSNAP_REGISTER"))
	  return true;
      else if (iName.equals("IBMSNAP_CCPPARMS"))
	  return true;
      else if (iName.equals("IBMSNAP_TRACE"))
	  return true;
      else if (iName.equals("IBMSNAP_WARM_START"))
	  return true; 
      else if (iSchema.equals("SYSIBM"))
	  return true;
      else if (iSchema.equals("SYSTEM"))
	  return true;
      else if (iName.equals("IBMSNAP_SUBS_SET"))
	  return true;
      else if (iName.equals("IBMSNAP_SUBS_STMTS"))
	  return true;
      else if (iName.equals("IBMSNAP_SUBS_MEMBR"))
	  return true;
      else if (iName.equals("IBMSNAP_SUBS_COLS"))
	  return true;
      else if (iName.equals("IBMSNAP_APPLYTRAIL"))
	  return true;
      else if (iName.equals("IBMSNAP_PRUNCNTL"))
	  return true;
      else if (iName.equals("IBMSNAP_CRITSEC"))
	  return true; 
      return false;
  }
  
  public boolean hasLOBcolumns() {
	  NavTrace navTrace = new NavTrace("DPTable", ":hasLOBcolumns()");
	  DPColumn col; 
	  Vector columns;
	     
	  columns = iColumns.getRows();
	  for (int i = 0; i < columns.size(); i++) {
		  col = (DPColumn)columns.elementAt(i); 
		  navTrace.write("col.getTypeName() == " + col.getTypeName());
		  if(col.getTypeName().equals("BLOB") ||
		     col.getTypeName().equals("CLOB") || 
	         col.getTypeName().equals("DBCLOB")){
			 navTrace.write("hasLOBcolumns == true");
			 return true;
		  }
	  }
	  
	  navTrace.write("hasLOBcolumns == false");
	  return false;
  } 

  /**
   * Copies type, name, length, scale, nullability and datalink details from the same-named columns
   * of schema.table onto this table's columns. Target columns with no source match, such as added
   * overhead columns, keep their values.
   */
  public void restoreSourceColumns(DPConnection conn, String schema, 
				   String table) {
      NavTrace navTrace = new NavTrace(this, "DPTable()"); 
      
      DPTable srcTable = new DPTable(conn, schema, table);
      srcTable.retrieveColumns(); 
      Vector srccols = srcTable.getColumns().getRows(); 
      DPColumn srccol = null; 
      Vector tgtcols = getColumns().getRows();
      DPColumn tgtcol = null; 

      for (int i = 0; i < tgtcols.size(); i++) {
	  tgtcol = (DPColumn)tgtcols.elementAt(i); 
	  for (int j = 0; j < srccols.size(); j++) { 
	      srccol = (DPColumn)srccols.elementAt(j);
	      if (srccol.getColumnName().equals(tgtcol.getColumnName())) {
		  tgtcol.setDataType(srccol.getDataType(), 
				     srccol.isDataTypeNull());
		  tgtcol.setTypeName(srccol.getTypeName(), 
				     srccol.isTypeNameNull()); 
		  tgtcol.setLength(srccol.getLength(), srccol.isLengthNull());
		  tgtcol.setScale(srccol.getScale(), srccol.isScaleNull()); 
		  tgtcol.setNullable(srccol.getNullable(), 
				     srccol.isNullableNull());
		  tgtcol.setDatalinkFeatures(srccol.getDatalinkFeatures(),
					     srccol.isDatalinkNull()); 
	      }
	  }
      }
  }
  
  /**
   * Gives a random uppercase hex string of at most six digits with no zero padding, e.g. 255
   * becomes "FF".
   */
  public static String genShortSQLIdentifier() { 
      int i = new Double(Math.random()*16777215).intValue();
      return Integer.toHexString(i).toUpperCase(); 
  }
  
  /**
   * A column whose type name is "URL" counts as a datalink column; the first one found ends the
   * scan.
   */
  public boolean hasDatalinkColumns() {
	  NavTrace navTrace = new NavTrace("DPTable", ":hasDatalinkColumns()");
	  DPColumn col; 
	  Vector columns;
	     
	  columns = iColumns.getRows();
	  for (int i = 0; i < columns.size(); i++) {
		  col = (DPColumn)columns.elementAt(i); 
		  navTrace.write("col.getTypeName() == " + col.getTypeName());
		  if(col.getTypeName().equals("URL")){
			 navTrace.write("hasDatalinkColumns == true");
			 return true;
		  }
	  }
	  
	  navTrace.write("hasDatalinkColumns == false");
	  return false;
  }
}
