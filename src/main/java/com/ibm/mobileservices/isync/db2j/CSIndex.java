package com.ibm.mobileservices.isync.db2j;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

// ======================================================================
/**
 * CSIndex is a class that is used to contain information about an
 * index.
 *
 * Index information includes:
 * <li> index name
 * <li> table name
 * <li> index columns
 */
 
// ======================================================================
public class CSIndex implements Serializable {

 /**
  * CLASS_VERSION is used to identify the serialized form of this class.
  */
 
 private final static int CLASS_VERSION = 2;

 
 // ------------------------------------------------------------------------
 // INSTANCE variables
 // ------------------------------------------------------------------------

 
 private int version = CLASS_VERSION;


 /**
  * indexName is the name of the index that was created
  */
 
 private String indexName;


 /**
  * createStmt is the create index statment to be used in the
  * conflict table
  */
 
 private String createStmt;


 /**
 * operation is the operation that was performed on the index
 */

 private String operation;

 
 /**
  * tableName is the name of the table where the index will be
  * created
  */
 
 private String tableName;


 /**
  * Vector of index columns
  */
 
 private Vector colNames;


 // ------------------------------------------------------------------------
 // CONSTRUCTORS
 // -----------------------------------------------------------------------

 
 /**
  * Creates an instance of a CSIndex which consists of the index name
  * and create index statement.  This should be checked for validity.
  * 
  * <br> IMPL:  the table name is determined from the create
  * statement.
  *
  * @param indexName
  * the name of the index.
  *
  * @param create
  * the "create index ..." command for the index.
  *
  * @param op
  * the operation performed on the index.
  */
         
 public CSIndex(String indexName, String create, String op) {
  // This constructor derives tableName by parsing the create statement, then rewrites the
  // statement with the table name quoted.
  this.indexName = indexName;
  this.createStmt = create;
  operation=op;

  // Tokenize the create statement and parse it so that we can get
  // the table name

  StringTokenizer tok = new StringTokenizer(createStmt, " \t()");
  int i = 0;
  int pos = 4;
  String val;
  while (tok.hasMoreElements()) {
   val = tok.nextToken();
   if (i == 1 && val.equalsIgnoreCase("unique")) {
    pos = 5;
   }
   if (i == pos) {
    tableName = val;
    break;
   }
   i++;
  }

  // Rebuild the create statement with the table name quoted

  int word = 0;
  String newStmt = "";
  // Delimiters are returned as tokens here so the original spacing and parentheses can be copied
  // back. A parenthesis is counted as a word, but word pos + 1 still matches the table name
  // found above.
  tok = new StringTokenizer(createStmt, " \t()", true);
  while (tok.hasMoreElements()) {
   val = tok.nextToken();
   char c = val.charAt(0);
   if (c == ' ' || c == '\t') {
    newStmt += val;
   } else {
    word++;
    if (word == pos + 1) {
     // put double quotes around the table name
     newStmt += "\"" + val + "\"";
    } else {
     newStmt += val;
    }
   }
  }
  createStmt = newStmt;
 }

 /**
  * Creates an instance of a CSIndex given table name, index name
  * and create index statement.  This should be checked for validity.
  *
  * @param tableName
  * the name of the table that this index is defined on.
  *
  * @param indexName
  * the name of the index.
  *
  * @param create
  * the "create index <index-name> ..."  command for the index.
  *
  * @param operation
  * the operation performed on the index.
  */
         
 public CSIndex(String tableName, String indexName, String create, String operation) {
  // Nothing is parsed or quoted here. The create statement is stored exactly as given.
  this.tableName = tableName;
  this.indexName = indexName;
  this.createStmt = create;
  this.operation = operation;
 }

 
 /**
  * Creates an instance of a CSIndex given table name, index name
  * and index columns.
  *
  * @param tableName
  * the name of the table that this index is defined on.
  *
  * @param indexName
  * the name of the index.
  *
  * @param colNames
  * the columns that make up the index.
  */
         
 public CSIndex(String tableName, String indexName, Vector colNames) {
  // createStmt and operation stay null with this constructor.
  this.tableName = tableName;
  this.indexName = indexName;
  this.colNames = colNames;
 }
 
 // -----------------------------------------------------------------------
 // ACCESSOR METHODS
 // -----------------------------------------------------------------------

 
 /**
  * Routine for getting the table name for this index
  *
  * @return the table name
  */
 
 public String getTableName() {
  return tableName;
 }
 

 /**
  * Routine for getting the index name for this index
  *
  * @return the index name
  */
 
 public String getIndexName() {
  return indexName;
 }
 

 /**
  * Routine for getting the create statement name for this index
  *
  * @return the create statement
  */
 
 public String getCreateStatement() {
  return createStmt;
 }

 
 /**
  * Routine for getting the operation for this index
  *
  * @return the operation
  */
 
 public String getOperation() {
  return operation;
 }

 
 /**
  * Routine for getting the indexColumns for this index
  *
  * @return the Vector containing the index columns
  */
 
 public Vector getIndexColumns() {
  // The Vector itself is returned, so changes made by the caller are seen by this index.
  return colNames;
 }

 
 // ------------------------------------------------------------------------

 // This method is used to show the contents of this object just
 // for print or msg purposes.
 
 public String toString() {
  String s;
  
  // Show the entire contents of the CSIndex
  
  s = indexName + " " + createStmt;
  
  if (tableName != null) {
   s += " table=" + tableName;
  }
  if (operation != null) {
   s += " op=" + operation;
  }
  
  return s;
 }
 

 //-------------------------------------------------------------------------.
 // Java Serialization Support.
 
 // This custom object-serialization method writes out the object
 // in a way that is compatible with the specific version of 
 // code being used.
 
 private void writeObject(ObjectOutputStream out)
        throws IOException {
  // Serialize generic for each version
  out.writeInt(version);
  // readObject must read these fields in this same order. operation and colNames are written
  // last so streams of version 1, which end after the table name, can still be read.
  out.writeObject(indexName);
  out.writeObject(createStmt);
  out.writeObject(tableName);
  out.writeObject(operation);
  out.writeObject(colNames);
 }

 private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
  // Set defaults
  version = CLASS_VERSION;
  
  // Deserialize based on version
  int t_version = in.readInt();
  indexName = (String)in.readObject();
  createStmt = (String)in.readObject();
  tableName = (String)in.readObject();

  // Streams with a stored version below 2 end after the table name, leaving operation and
  // colNames null.
  if (t_version >= 2) {
   operation = (String)in.readObject();
   colNames = (Vector)in.readObject();
  }
 }
}
