package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ConflictReader;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds the sync state of one table: its create statement, indexes, schema, flags, trigger bits,
 * row counts and column metadata. Only part of this state is serialized; see writeObject.
 */
public class CSTableMetaData extends TableMetaData
implements Serializable {

 /**
  * CLASS_VERSION is used to identify the serialized form of this class.
  */
 
 private final static int CLASS_VERSION = 2;

 
 // ------------------------------------------------------------------------
 // INSTANCE variables
 // ------------------------------------------------------------------------

 private int version = CLASS_VERSION;

 
 /** Fixed identifier for serialization. */
 
 private static final long serialVersionUID = 208661942887582339L;

 
 /**
  * createStatement is a the definition of the table retrieved
  * from the server.
  */ 
 
 private String createStatement;
 
 /**
  * modified is true when the object data has been modified and we
  * need to update.
  */
 
 boolean modified;
 
 /**
  * indexes will contain the list of indexes that are specified to
  * operate on this table
  */
 
 private Vector indexes;


 /**
  * Is the table the conflict table we create?
  */
 
 private boolean conflict = false; 
 
 /**
  * cr is the conflict table information wrapped into a object
  */
 
 private ConflictReader cr;

 /**
  * For holding the schema name
  */
 
 private String schema;


 /**
  * For holding whether the schema has been created ...
  */
 
 private boolean schemaCreated;

 /**
  * For holding the assoicated tableFile for the CSTableMetaData
  */
 
 private TableFiles tableFile;

 /**
  * For writing debug messages
  */
 
 private transient Log log;

 /**
  * For adapter id
  */
 
 private String adapterId;


 /**
  * For holding the rows received
  */
 
 private int rowsReceived;


 /**
  * For holding various table and schema flags
  * Bit:
  * 0 set when table still has to be created on phone
  * 1 set when triggers have been created for table
  * 2 set when table/schema is readonly
  * 3 set when triggers have been temporarily disabled
  */
 
 private int flags;
 /**
  * These are bit masks and may be combined. flagIsSet needs every bit of its argument to be set.
  * getFlags also reports FLG_READONLY whenever readOnlyTable is true.
  */
 public static final short FLG_CREATE_TABLE     = 0x0001;
 public static final short FLG_CREATE_TRIGGERS  = 0x0002;
 public static final short FLG_READONLY  	 = 0x0004;
 public static final short FLG_TRIG_DISABLED   = 0x0008;


 /**
  * trigFlags are used to determine what kind of trigger, if any,
  * should be created for this table when it is used in a read/write/up
  * adapter.
  */

  private int trigFlags;


 /**
  * metaSet says whether or not metadata has been filled in
  * for this table.  See setMetaData, below.
  */

 private boolean metaSet;
 
 private String[] colNames;
 private String[] pkColNames;
 private String[] typeNames;
 private short[] types;
 private int[] colLens;
 private int[] colFracs;


 /**
  * For keeping track if copy tables for uploads have been created
  */
 
 private boolean copyInsTableCreated;
 private boolean copyDelTableCreated;
 private boolean copyUpTableCreated;


 /**
  * Each index is added on its own tab-indented line, so the result can span several lines.
  */
 public String toString() {
  String s;

  // Show the entire contents of the CSTableMetaData

  s = "";
  if (schema != null) {
   s += schema + ".";
  }
  s += tableName + " adapId " + adapterId + " trigFlags " + trigFlags;
  if (operation != null) {
   s += " op=" + operation;
  }
  s += " flg=" + Integer.toHexString(flags);
  for (int i = 0; (indexes != null) && (i < indexes.size()); ++i) {
   CSIndex index = (CSIndex)indexes.elementAt(i);
   s += "\n\t\t\t" + index.toString();
  }


  return s;
 }

   
 protected CSTableMetaData()
 {
 }
 
 
 protected CSTableMetaData(String name, Log log)
 {
  super(name);
  this.log = log;
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: CSTableMetaData " + name);
  }
 }
 
 
 /**
  * flags is stored as given. It is not reconciled with readOnlyTable here.
  */
 protected CSTableMetaData(String name, int numcols, String schema, Log log, boolean readOnlyTable, String adapterId, int flags)
 {
  super(name,(byte[])null,readOnlyTable);
  this.log = log;
  this.numcols = numcols;
  this.schema = schema;
  this.adapterId = adapterId;
  this.flags = flags;
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: CSTableMetaData " + name + " schema " + schema + " #cols " + numcols + " adapterId " + adapterId + " flags=0x" + Integer.toHexString(flags));
  }
 }
 
 
 protected CSTableMetaData(String name, int numcols, String schema, Log log, ConflictReader cr)
 {
  super(name);
  this.log = log;
  this.numcols = numcols;
  this.schema = schema;
  this.cr = cr;
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: CSTableMetaData " + name + " schema " + schema + " #cols " + numcols + " cr " + cr);
  }
 }
 

 /**
  * Type mapping runs only when mapTypes is true and createStatement is non-null. Otherwise the
  * statement is stored unchanged.
  */
 public CSTableMetaData(boolean mapTypes, String name, String createStatement, String schema, Log log, boolean readOnlyTable, String adapterId, int flags) {
  
  super(name, (byte[])null, readOnlyTable);
  this.log = log;
  this.adapterId = adapterId;
  this.flags = flags;
  if (mapTypes && createStatement != null) {
   this.createStatement = mapDataTypes(createStatement);
  } else {
   this.createStatement = createStatement;
  }
  this.schema = schema;
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: CSTableMetaData " + name + " schema " + schema + " adapterId " + adapterId + " " + createStatement);
  }
 }
 
 /**
  * Clones a CSTableMetaData.
  */
 
 public static CSTableMetaData clone(CSTableMetaData tmd)
 {
  // Only the name, column count, schema, read-only setting, adapter id and flags are carried over.
  // The log is null, and the create statement, indexes, column metadata, conflict reader, table
  // file and counters start empty. Because getFlags adds FLG_READONLY for read-only tables, the
  // clone stores that bit in its own flags.
  return(new CSTableMetaData(tmd.getTableName(), tmd.getNumCols(), tmd.getSchemaName(), null, tmd.isReadOnlyTable(), tmd.getAdapterId(), tmd.getFlags()));
 }
 
 /**
  * Maps the data types coming in from the server to types that DB2j
  * can understand.
  */
 private String mapDataTypes(String createStmt) {
  // Delimiters come back as tokens. Spaces, tabs and commas are copied as they are, while "(" and
  // ")" fall through to the word branch and are counted as words.
  StringTokenizer tok = new StringTokenizer(createStmt, " \t(),", true);
  String val;
  String newStmt = "";
  int word = 0;
  boolean skipLobTokens = false;
  
  while (tok.hasMoreElements()) {
   val = tok.nextToken();
   char c = val.charAt(0);
   if (c == ' ' || c == '\t' || c == ',') {
    newStmt += val;
   } else {
    word++;
    // In "create table T (a int)" the words are create=1, table=2, T=3, "("=4, so word 3 is the
    // table name.
    if (word == 3) {
     // put double quotes around the table name
     newStmt += "\"" + val + "\"";
    } else {
     // may be a data type name, so we might have to map it
     if (val.equalsIgnoreCase("blob")) {
      // Only the type name is replaced. A length such as "(10)" after blob is still copied.
      newStmt += " bit varying ";
     }
     else {
      if (val.equalsIgnoreCase("clob")) {
       // A clob is replaced by long varchar, and the tokens after it are skipped below.
       skipLobTokens=true;
       newStmt += " long varchar ";
      }
      
      // drop the clob length specification
      if(skipLobTokens==true) {
       // When a "(" follows, tokens are discarded up to and including the next ")". For example,
       // "c clob(100)" becomes "c long varchar ", with "(100)" dropped.
       String pending = "";
       while (tok.hasMoreElements()) {
        val = tok.nextToken();
        if (val.equals(" ") || val.equals("\t")) {
         pending += val;
         continue;
        }
        if (val.equals("(")) {
         while (tok.hasMoreElements()) {
          val = tok.nextToken();
          if (val.equals(")")) break;
         }
        } else {
         newStmt += pending + val;
        }
        break;
       }
       skipLobTokens=false;
      }
      else 
       newStmt += val;
     }
    }
   }
  }

  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 30) {
   log.log("DSYC000I: CSTableMetaData.MapDataTypes returns " + newStmt);
  }
  return newStmt;
 }

 
 /**
  * Returns the create information for the CSTableMetaData.
  */
 
 String getTableInfo() {
  return createStatement;
 }
 
 
 /**
  * Sets the create information for the CSTableMetaData.
  */
 
 void setTableInfo(String stmt) {
  createStatement = stmt;
 }
 
 
 /**
  * Sets the schema where the TableMetaData resides.
  */
 void setSchema(String schema) {
  this.schema = schema;
 }
 
 /**
  * numcols is also overwritten by setMetaData.
  */
 void setNumCols(int n) {
  numcols = n;
 }

 
 /**
  * This routine is used to set the state of modified so we can
  * determine if we need to update this table.
  * The state of this is false by default.
  *
  * @param b
  * the state to set this to.
  */
 public void setModified(boolean b)
 {
  modified = b;
 }
 

 /**
  * This routine will return whether this table has been modified
  * or not.
  *
  * @return returns true if it has been modified, false
  * otherwise.
  */
 
 public boolean isModified() {
  return modified;
 }
 
 
 /** This routine is called to add a new create index statement to
  * a CSTableMetaData object.
  *
  * @param index
  * the index for this table.
  */
 
 public void addCreateIndex(CSIndex index)
 {
  /* create a vector if one doesn't currently exist */
  if (indexes == null)
  {
   indexes = new Vector();
  }

  /* add the index information */
  indexes.addElement(index);
 }

 
 /**
  * Returns the Vector that has CSIndex objects as
  * elements.
  *
  * @return a Vector of the indexes currently defined for this table
  */
 
 public Vector getIndexes() {
  return indexes;
 }

 
 /**
  * Returns the schema name used by the CSTableMetaData
  * object.
  *
  * @return the schema name this table is from (or) null
  * if not set.
  */
 
 public String getSchemaName() {
  return schema;
 }


 /** Set a flag that says this table is the special ISyncConflict
  * table that we use to manage conflicts on the database.
  */
 
 void setConflictTable() {
  this.conflict = true;
 }

 /** Determines whether or not an a TableMetaData is a conflict table
  */
 
 boolean isConflictTable() {
  return conflict;
 }


 /**
  * Routine for setting the schemaCreated field to true.
  */
 
 void setSchemaCreated() {
  schemaCreated = true;
 }
 
 /**
  * Routine for checking if the schema is created or not
  *
  * @return whether the field has been set.
  */
 
 boolean isSchemaCreated() {
  return schemaCreated;
 }
 
 /**
  * Indicate that this table is successfully created.
  */
 
 protected void setCreated() {
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I:  === setCreated " + tableName);
  }
  // Clearing FLG_CREATE_TABLE is what makes wasCreated return true.
  clearFlag(FLG_CREATE_TABLE);
 }
 
 
 /**
  * Is this table recently created yet?
  */
 
 protected boolean wasCreated() {
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I:  === wasCreated " + tableName + "=" + Integer.toHexString(flags));
  }
  // This is true whenever FLG_CREATE_TABLE is clear, including when it was never set.
  return(!flagIsSet(FLG_CREATE_TABLE));
 }
 
 
 /**
  * Indicate that this table is successfully created for copy ins.
  */
 
 protected void setCopyInsTableCreated(boolean b) {
  copyInsTableCreated = b;
 }
 
 
 /**
  * Is this table recently created for copy ins?
  */
 
 protected boolean wasCopyInsTableCreated() {
  return(copyInsTableCreated);
 }
 
 
 /**
  * Indicate that this table is successfully created for copy deletes.
  */
 
 protected void setCopyDelTableCreated(boolean b) {
  copyDelTableCreated = b;
 }
 
 
 /**
  * Is this table recently created for copy deletes ?
  */
 
 protected boolean wasCopyDelTableCreated() {
  return(copyDelTableCreated);
 }
 
 
 /**
  * Indicate that this table is successfully created for copy updates.
  */
 
 protected void setCopyUpTableCreated(boolean b) {
  copyUpTableCreated = b;
 }
 
 
 /**
  * Is this table recently created for copy updates ?
  */
 
 protected boolean wasCopyUpTableCreated() {
  return(copyUpTableCreated);
 }
 
 
 protected ConflictReader getConflictReader() {
  return cr;
 }
 

 
 /**
  * Set the metadata–metadata includes data about the
  * columns and the primary keys
  */
 void setMetaData(int n, String[] cn, String[] tn, short[] tp, int[] cl, int[] cf, int ntokey, String[] keycols) {
  // The arrays are kept by reference. cn, tn, tp, cl and cf are parallel per column, and keycols
  // holds ntokey names. None of this, nor metaSet, is serialized.
  numcols = n;
  colNames = cn;
  typeNames = tn;
  types = tp;
  colLens = cl;
  colFracs = cf;
  numpk = ntokey;
  pkColNames = keycols;
  metaSet = true;
 }

 String[] getColNames() {
  return colNames;
 }
 String[] getTypeNames() {
  return typeNames;
 }
 
 short[] getTypes() {
  return types;
 }
 
 int[] getColLens() {
  return colLens;
 }
 int[] getColFracs() {
  return colFracs;
 }
 String[] getPkColNames() {
  return pkColNames;
 }
 boolean isMetaSet() {
  return metaSet;
 }

 void setTriggersAffected(int n) {
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: setTriggersAffected " + n);
  }
  // Bits accumulate by OR across calls. Only clearTriggersAffected resets them, and trigFlags is
  // not serialized.
  this.trigFlags |= n;
 }
 int getTriggersAffected() {
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: getTriggersAffected " + trigFlags);
  }
  return trigFlags;
 }
 void clearTriggersAffected() {
  if (log != null && DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 10) {
   log.log("DSYC000I: clearTriggersAffected " + trigFlags);
  }
  trigFlags = 0;
 }
 
 /**
  * Returns the adapter identifier for the CSTableMetaData
  * object.
  *
  * @return the adapter identifier for this CSTableMetaData
  */
 public String getAdapterId() {
  return adapterId;
 }
 

 /**
  * Keep track of rows received
  */
 
 public void setRowsReceived(int n) {
  // The count is added, not replaced: calls with 10 and then 5 leave 15. Use clearRowCount to
  // start over.
  this.rowsReceived += n;
 }
 
 /**
  * Return the rows received
  */
 
 public int getRowsReceived() {
  return(rowsReceived);
 }

 /**
  * Reset the row count
  */
 
 public void clearRowCount() {
  rowsReceived = 0;
 }
   
 /**
  * Return the associated tableFile for this CSTableMetaData
  */
 
 TableFiles getTableFile() {
  return(tableFile);
 }
 
 /**
  * Set the associated tableFile object for this CSTableMetaData
  */
 
 void setTableFile(TableFiles tf) {
  tableFile = tf;
 }

 
 /**
  * Return the flags used for the tableMetaData and schema.
  */

 public int getFlags() {
  // While readOnlyTable is true, the read-only bit is reported even if it is absent from flags.
  // setFlags and clearFlag cannot hide it.
  if(readOnlyTable) {
   return(this.flags | FLG_READONLY);
  }
  else {
   return(this.flags);
  }
 }


 /**
  * Set the flags used for the tableMetaData and schema.
  */

 public void setFlags(int flags) {
  this.flags = flags;
 }


 /**
  * Set the specified flag.
  * 0 set when table still has to be created on phone
  * 1 set when triggers have been created for table
  * 2 set when table/schema is readonly
  * 3 set when triggers have been temporarily disabled
  */

 public void setFlag(int flag) {
  this.flags |= flag;
 }


 /**
  * Clear the specified flag.
  * 0 set when table still has to be created on phone
  * 1 set when triggers have been created for table
  * 2 set when table/schema is readonly
  * 3 set when triggers have been temporarily disabled
  */

 public void clearFlag(int flag) {
  this.flags &= ~flag;
 }
  
  
 /**
  * Check the specified flag.
  * 0 set when table still has to be created on phone
  * 1 set when triggers have been created for table
  * 2 set when table/schema is readonly
  * 3 set when triggers have been temporarily disabled
  */

 public boolean flagIsSet(int flag) {
  // The result is true only when all requested bits are set. With flags 0x1, asking for 0x3 gives
  // false; with flags 0x3 it gives true. A zero argument always gives true.
  return((this.flags & flag) == flag);
 }
  
  
  
 // ------------------------------------------------------------------------
 //.
 // Java Serialization Support.
 // ------------------------------------------------------------------------

 // This custom object-serialization method writes out the object
 // in a way that is compatible with the specific version of 
 // code being used.
 
 private void writeObject(ObjectOutputStream out)
        throws IOException {
  // Serialize generic for each version
  out.writeInt(version);
  
  // The order here must match readObject exactly. tableFile is written last so streams without it
  // can still be read.
  out.writeObject(tableName);
  out.writeObject(createStatement);
  out.writeObject(indexes);
  out.writeObject(schema);
  out.writeBoolean(schemaCreated);
  out.writeObject(adapterId);
  out.writeInt(flags);
  out.writeBoolean(readOnlyTable);
  out.writeObject(tableFile);
 }

 private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
  // Set defaults
  version = CLASS_VERSION;
  
  // Deserialize based on version
  int t_version = in.readInt();
  
  // version is set from CLASS_VERSION above, not from the stream, so the comparison below is
  // against 2.
  tableName = (String)in.readObject();
  createStatement = (String)in.readObject();
  indexes = (Vector)in.readObject();
  schema = (String)in.readObject();
  schemaCreated = in.readBoolean();
  adapterId = (String)in.readObject();
  flags = in.readInt();
  readOnlyTable = in.readBoolean();

  // Streams with a stored version below 2 end before tableFile, which is then left null.
  if(t_version >= version)
  {
   tableFile = (TableFiles)in.readObject();
  }
 }
 
}
