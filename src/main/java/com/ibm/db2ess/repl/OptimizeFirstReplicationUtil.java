package com.ibm.db2ess.repl;

import com.ibm.db2ess.utils.DBUtils;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Helper for the first replication of a mirror table: indexes and triggers. */
public class OptimizeFirstReplicationUtil 
{
   private static String dsyClassName = "OptimizeFirstReplicationUtil";

   public static final String copyrightNotice =
       "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * The JDBC connection. All SQL operations are done using this connection.
   */
  protected Connection iConn = null;

  /**
   * The name of the mirror table that is being processed. The form is:
   * "table schema"."local table name".
   */
  protected String tableFullName = null;

  /**
   * Construct an OptimizeFirstReplicationUtil object for a given mirror 
   * table.
   *
   * @param conn The JDBC connection to use for all SQL operations.
   * @param mirrorTableName - table name that we are processing. This name
   *                          has the form of table_schema.table_name
   */
  public OptimizeFirstReplicationUtil(Connection conn, String mirrorTableName)
  {
    iConn = conn;
    tableFullName = mirrorTableName;
  }

  /**
   * Return the JDBC connection used by this object.
   *
   * @return Connection - The JDBC connection.
   */
  public Connection getConnection() {
    return iConn;
  }

  /**
   * Return the table name currently being processed. This will not include 
   * the table schema.
   *
   * @return String - The name of the table being processed, without the schema.
   */
  public String getTableName() 
  {
     String  tableName = null;

     // The table name is everything after the first dot, so "SALES.ORDERS" gives "ORDERS". With no
     // dot, indexOf returns -1, the increment makes it 0, and the whole name is returned.
     int indexOfDot = tableFullName.indexOf('.');

     tableName = tableFullName.substring( ++indexOfDot );

     return tableName;
  }

  /**
   * Return the table name currently being processed in the format 
   * "table schema".table name.
   *
   * @return String - The full name of the table being processed.
   */
  public String getTableFullName() 
  {
     return tableFullName;
  }

/**
   * Execute the SQL query provided by the selectString parameter.
   *
   * @param   selectString  - A String value containing the SQL query to execute.
   *
   * @return ResultSet - result set after executing.
   * @exception SQLException - JDBC exception details.
   */
  private ResultSet sqlSelectRowFromTable(String selectString) throws SQLException
  {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(), "sqlSelectRowFromTable",
                                                  new Object[]{iConn});
    ResultSet rsToReturn = null;
    Statement stmt = null;

    // The caller owns the returned result set and must close it, as the callers here do with
    // DBUtils.close.
    stmt = iConn.createStatement();
    if (DSYUtilities.tracingSQL()) {
      DSYUtilities.traceSQL(getClass().getName(), "sqlSelectRowFromTable", null,
                          selectString);
    }
    // Execute the SQL statement:
    rsToReturn = stmt.executeQuery( selectString );
    return rsToReturn;
  }

  /** Every character in colsName, if is not plus or minus, will be append to 
   * the return string, if is plus or minus, the return string will be append 
   * with ' ASC' or ' DESC' instead.
   *  E.g: input:  colsName = "+col1-col2+col3-col4"
   *       output: "col1 ASC,col2 DESC,col3 ASC,col4 DESC"
   */
  private String parseColsName(String colsName)
  {
      String colIndexName = "";
      char ch;
      String typeIndex=null;      // sort order of the current column
      int colsNameLength =0;
      colsNameLength = colsName.length();
      // process the first character.
      int i = 0;
      // The first character is read without a length check, so colsName must not be empty or
      // charAt throws. A leading '+' or '-' sets the sort order of the first column.
      ch = colsName.charAt(i);
      if(ch == '+')
         typeIndex="ASC";
      else if(ch == '-')
     	 typeIndex="DESC";

      i = 1;
      while (i < colsNameLength)
      {
        ch = colsName.charAt(i);
        // Each later sign ends the column before it. That column's order is appended along with a
        // comma, and the sign then sets the order for the next column.
        if(ch == '+')
        {
      	  colIndexName = colIndexName + ' ' + typeIndex + ',';
          typeIndex="ASC";    // asc
        }
        else if(ch == '-')
        {
      	  colIndexName = colIndexName + ' ' + typeIndex + ',';
          typeIndex="DESC";    // desc
        }
        else
        {
      	  colIndexName = colIndexName + ch;
        }
        i++;
      }
      // The last column has no sign after it, so its order is added here. For example, "+A-B"
      // becomes "A ASC,B DESC".
      colIndexName = colIndexName + ' ' + typeIndex;
      
      return colIndexName;
  }


  /**
   * Get all the index information from the master table.
   *
   * @return List of String array which has all the index information 
   *               in the master table.
   * @exception SQLException - JDBC exception details.
   */  
  
  public List getIndexFromOldTable() throws SQLException
  {
    String methodName = "createIndexOnTable";

    // This reads only indexes in the DSY schema, matched by the unqualified table name. The
    // table's own schema is not part of the filter.
    String selectIndex = "SELECT INDNAME, COLNAMES " + 
                          "FROM SYSCAT.INDEXES " + 
                          "WHERE TABNAME='" + getTableName() + 
                          "' AND INDSCHEMA='DSY'";
    ResultSet rsIndex = null;
    ArrayList index = new ArrayList();
    try
    {
      rsIndex = sqlSelectRowFromTable(selectIndex);

      String indexName = null;
      String colsName  = null;
      String indexColsName = null;
      String[] nameColumnsPair = null;

      while(rsIndex.next())
      {
  	     indexName = (rsIndex.getString(1)).trim(); 
  	     colsName = (rsIndex.getString(2)).trim();
  	  
  	     // Each list entry is a pair: [0] is the index name, and [1] is the column list already in
  	     // CREATE INDEX form.
  	     if(indexName != null && colsName != null)
  	     {
     	   indexColsName = parseColsName(colsName);
     	   nameColumnsPair = new String[2];
     	   nameColumnsPair[0] = indexName;
     	   nameColumnsPair[1] = indexColsName;
				   
           index.add(nameColumnsPair);
  	     }
      }
     
    }
    catch( Throwable e)
    {
      // Any failure ends the scan and is reported to the caller instead of a partial list.
      DBUtils.close(rsIndex);
      if (e instanceof SQLException)
        throw (SQLException) e;
      throw new SQLException(e.toString());
    }
    
    DBUtils.close(rsIndex);
    return index;
  }


  /**
   * According to the content of the list, it will create all the indexes
   * on the new table.
   *
   * @param listOfIndex - the List of index information.  
   */
  public void createIndexOnNewTable(List listOfIndex)
  {

    String[] nameColumnsPair = new String[2];
    String sqlCreateIndex = null ;
    
    int i = 0;
    while(i < listOfIndex.size())
    {
      nameColumnsPair = (String[])listOfIndex.get(i);
      // Each index is recreated with the same name in the DSY schema, on the fully qualified
      // mirror table. Because executeOnTable swallows SQL errors, a failing CREATE INDEX is
      // skipped and the remaining indexes are still attempted.
      sqlCreateIndex = "CREATE INDEX DSY." + 
                        nameColumnsPair[0] + " ON " +
                        tableFullName + "(" + 
                        nameColumnsPair[1] + ")";
      executeOnTable(sqlCreateIndex);
      i++;
    }
  }


  /**
   * Execute SQL on the mirror table.
   *
   * @param actionSQL - SQL statement.
   */
  public void executeOnTable(String actionSQL)
  {
   String methodName = "executeOnTable";
   
   Statement stmt = null;
   try
   {
     stmt = iConn.createStatement();
     if (DSYUtilities.tracingSQL())
	 {
	   DSYUtilities.traceSQL(getClass().getName(), methodName, null,
	     actionSQL);
	 }
        
      // An SQLException here is dropped, and the caller gets no sign that the statement failed.
      // Other exceptions propagate. The statement is closed in both cases.
      stmt.executeUpdate(actionSQL);
   }
   catch(SQLException sE)
   {
      return;
   }
   finally
   {
      DBUtils.close(stmt);
   }
  }

  /**
   * Return the DB trigger SQL.
   *
   * @return String of the SQL for querying the trigger information.
   */
  private String sqlSelectFromTriggersSystemTable()
  {
    String sqlString;
    sqlString = "SELECT TRIGNAME, TEXT " +
    	            "FROM SYSCAT.TRIGGERS " +
                "WHERE TABNAME='" + getTableName() + 
                "' AND TRIGSCHEMA='DSY'";
    if (DSYUtilities.tracingSQL())
    {    
      DSYUtilities.traceSQL(getClass().getName(), "sqlSelectFromTriggersSystemTable",
	                     null, sqlString);
    }
    return sqlString;
  }

  /**
   * Get all DB trigger information associated with the master table.
   * Execute the 'drop trigger trigname' to drop each one of them, and
   * execute trigger_text for recreating it.
   *
   * @throws SQLException - JDBC exception details.
  */  
  
  public void dropAndRecreateTriggerOnTable() throws SQLException
  {
    String methodName = "dropAndRecreateTriggerOnTable";

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(), methodName, 
	                         new Object[] {iConn, tableFullName});
  
    ResultSet rsTrigger = null;  
    try
    {
      String selectTrigger = sqlSelectFromTriggersSystemTable();
      rsTrigger = sqlSelectRowFromTable(selectTrigger);

      String triggerName = null;
      String createTrigger = null;
      String dropTrigger = null;
      // For each DSY trigger on the table, the drop runs first and then the stored TEXT is
      // executed to recreate the trigger. The create comes second because the old trigger still
      // holds the name until it is dropped. A failed drop or create is reported to the caller.
      while(rsTrigger.next())
      {
        triggerName = (rsTrigger.getString(1)).trim();
        createTrigger = (rsTrigger.getString(2)).trim();
	
        if(triggerName != null)
        {
          dropTrigger = "DROP TRIGGER DSY." + triggerName;
          executeTriggerSQL(dropTrigger);
	  if(createTrigger != null)
	  {
	    executeTriggerSQL(createTrigger);
	  }
        }
      }
    }
    finally
    {
      DBUtils.close(rsTrigger);
    }
  }

  /**
   * Execute trigger SQL on the mirror table and pass any SQL error on.
   *
   * @param actionSQL - SQL statement.
   * @throws SQLException - JDBC exception details.
   */
  private void executeTriggerSQL(String actionSQL) throws SQLException
  {
    Statement stmt = null;
    try
    {
      stmt = iConn.createStatement();
      if (DSYUtilities.tracingSQL())
        DSYUtilities.traceSQL(getClass().getName(), "executeTriggerSQL", null, actionSQL);
      stmt.executeUpdate(actionSQL);
    }
    finally
    {
      DBUtils.close(stmt);
    }
  }

  /** 
    * Decide whether to optimize: the table must have exactly one index
    * outside the DSY schema.
    *
    * @return  true - optimize.
    *          false - do not optimize.
    */
  public boolean optimizeOrNot()
  {
    String methodName = "optFirstReplication";

    boolean optimize = false;

    // The first count covers indexes in every schema, and the second covers only DSY. For example,
    // 3 in total and 2 in DSY leaves 1 outside DSY, which returns true.
    String selectCntIndex = "SELECT COUNT(*) FROM SYSCAT.INDEXES " +
                             "WHERE TABNAME='" + getTableName() + "'";
    String selectDSYCntIndex = selectCntIndex + " AND INDSCHEMA='DSY'";

   ResultSet countRS = null;
   ResultSet dsyCountRS = null;
   try
   {
     countRS = sqlSelectRowFromTable(selectCntIndex);

     dsyCountRS = sqlSelectRowFromTable(selectDSYCntIndex);
     
     // If either count query returns no row, or any error occurs, the result stays false.
     if(countRS.next() && dsyCountRS.next())
     {
       int allIndex = countRS.getInt(1);
       int dsyIndex = dsyCountRS.getInt(1);
       
       if ((allIndex - dsyIndex) == 1)
         optimize = true;
      }
    }
    catch(SQLException se)
    {
      DBUtils.close(countRS);
      DBUtils.close(dsyCountRS);
      return optimize;
    }
    catch(Throwable e)
    {
      DBUtils.close(countRS);
      DBUtils.close(dsyCountRS);
      return optimize;
    }

    DBUtils.close(countRS);
    DBUtils.close(dsyCountRS);
    return optimize;
  }
}
