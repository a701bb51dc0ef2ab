/*
 * Loads the column list of one table into DPColumn objects for replication definitions. retrieve
 * reads the basic column attributes from JDBC DatabaseMetaData. For DB2/NT and DB2/6000 servers it
 * then runs a second catalog query to fill in the datalink features of URL-typed columns. Both
 * steps use the DPConnection held by the DPBackEnd superclass, which set_connection also pushes
 * down to every column already loaded. SQL errors are recorded in the superclass fields
 * lastException and messages instead of being thrown.
 */
package repl;

import calbefen.DSDB2String;
import calbefen.DSDataString;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import navigator.NavTrace;

class DPColumns extends DPBackEnd
{

    /**
     * Columns in the order the metadata returned them; retrieve appends to this vector and never
     * clears it, so calling it twice without setRows duplicates the entries.
     */
    private Vector iRows;

    /**
     * Compared against DatabaseMetaData.getDatabaseProductName in retrieve: the first two enable
     * the datalink catalog query, and the OS/400 value selects fixed datalink features.
     */
    public static final String CFG_DB2_NT                      = "DB2/NT";
    public static final String CFG_DB2_AIX                     = "DB2/6000";
    public static final String CFG_DB2_AIX_PE                  = "DB2/6000 PE";
    public static final String CFG_DB2_OS400                   = "AS";

    public void finalize()
    {
        iRows = null;

        try
        {
            super.finalize();

            // super.finalize throws a Throwable 
        }
        catch(Throwable t)
        {
        	
        }
    } // finalize() 


    /**
    * Constructor for DPColumns.
    */ 
    public DPColumns()
    {
      iRows = new Vector(10);
    } // constructor


    /**
    * Constructor 
    */ 
    public DPColumns( DPConnection conn )
    {
      super.iConnection = conn;
      iRows = new Vector(10);
    } // constructor


    public Vector getRows()
    {
        return iRows;
    }

    public void setRows(Vector v)
    {
        iRows = v;
    }

    /** 
     * Method set_connection.
     * @param newvalue
     */ 
    public void set_connection(DPConnection newvalue)
    {      

        super.iConnection = newvalue;
        // Columns already loaded are switched to the new connection as well, so they do not keep
        // using the old one.
        Enumeration enumeration = iRows.elements();
        while( enumeration.hasMoreElements() )
        {
          DPColumn col = (DPColumn)enumeration.nextElement();
          col.setConnection(newvalue);      
        }
  
    } // set_connection


    // Doubles single quotes so the value can be used inside an SQL string literal
    private static String escapeLiteral( String s )
    {
      // For example, O'Neil becomes O''Neil; null passes through as null.
      return s == null ? null : s.replace( "'", "''" );
    }


    /**
    * Method retrieve.
    */ 
    public void retrieve( String schemaName, String tableName )
    {
      NavTrace navTrace = new NavTrace(this,"retrieve()");
      // Without a connection nothing is read and the column list is left as it was.
      if( super.iConnection == null )
      {
        navTrace.x(null);
        return;

      }

      // Starts with two spaces so that removing the trailing two characters after the loop works
      // even when no URL column is found, leaving an empty string.
      String rsDatalinkList = "  ";
      String productName = "";
      ResultSet rs = null;

      DSDataString sargSchemaName = new DSDataString( schemaName );
      DSDataString sargTableName  = new DSDataString( tableName );

      try
      {
          //Create a DatabaseMetaData object
          DatabaseMetaData meta = super.iConnection.getConnect().getMetaData();
          productName = meta.getDatabaseProductName();

          // Retrieve all of the columns for this table

          rs = meta.getColumns("", sargSchemaName.getStringAsNonDelimited(), sargTableName.getStringAsNonDelimited(),"%");

          if( rs == null )
          {
            navTrace.x( "Null Resultset" );
            return;
          }

          while (rs.next())
          {
              DSDB2String rsColumnName = new DSDB2String( getRSString(rs,4) );
              DSDB2String rsTypeName   = new DSDB2String( getRSStringChar(rs,6) );
              DPColumn col = new DPColumn();
              col.setConnection(super.iConnection);

              col.setColumnName(rsColumnName.getString(),false);
              col.setDataType(getShort(rs,5),false);
              col.setTypeName( rsTypeName.getString(), false);
              col.setLength(getInt(rs,7),false);
              col.setScale(getShort(rs,9),false);
              col.setNullable(getShort(rs,11),false);

              iRows.addElement(col);

              //If datalink type, then we need to complete the information
              if( rsTypeName.getString().equals( "URL" ) )
              {
                // Each URL column adds a quoted name and a comma; for columns A and B the list
                // becomes "  'A', 'B', ", and the trailing comma is cut after the loop.
                rsDatalinkList = rsDatalinkList + "'" + escapeLiteral( rsColumnName.getStringAsNonDelimited() ) + "', ";
                // on AS/400 use fixed datalink features
                if( productName.equals( CFG_DB2_OS400 ) )
                {
                  col.setDatalinkFeatures( "UNNFFNN", false );
                }
              }
          }
          rs.close();
          // With no URL columns, "  " becomes "", which keeps the length check below false.
          rsDatalinkList = rsDatalinkList.substring( 0,rsDatalinkList.length()-2 );
      }
      catch ( SQLException e)
      {
          try { if( rs != null ) rs.close(); } catch ( SQLException e2 ) { }
          super.lastException = e;
          super.messages = new Vector(1);
          super.messages.addElement( e.getMessage() );
          navTrace.write("SQLException " + e.getMessage());          
      }

      //If have datalinks on an appropriate platform,  check for further datalink info
      boolean isDatalinkServer = ( productName.equals( CFG_DB2_NT  ) 
                                  || productName.equals (CFG_DB2_AIX) );

    // A length over 3 means at least one quoted name follows the two leading spaces, for example "
    // 'A'" with length 5.
    if( isDatalinkServer && rsDatalinkList.length() > 3 )  
    {
      // Schema and table names are used non-delimited and quote-escaped so they compare with the
      // catalog values as string literals.
      String sqlStmt = "SELECT DISTINCT COLNAME, DL_FEATURES FROM SYSCAT.COLUMNS" +
        " WHERE TABSCHEMA = '" + escapeLiteral( sargSchemaName.getStringAsNonDelimited() ) + "'" +
        " AND TABNAME = '" + escapeLiteral( sargTableName.getStringAsNonDelimited() ) + "'" +
    	" AND COLNAME IN (" + rsDatalinkList + ")" +
    	" FOR FETCH ONLY";
      navTrace.write(sqlStmt);

      Statement stmt = null;
      try
      {
        stmt =  super.iConnection.getConnect().createStatement();
        rs = stmt.executeQuery( sqlStmt );
        if( rs == null )
        {
          navTrace.x( "Null Resultset" );
          return;        
        }

        while( rs.next() )
        {
          DPColumn col;
          Enumeration enumeration;
          enumeration = iRows.elements();
          DSDB2String rsColumnName      = new DSDB2String( getRSString(rs,1 ) );
          DSDB2String rsDatalinkFeatures = new DSDB2String( getRSStringChar(rs,2) );
    	  navTrace.x( "rsColumnName:" + rsColumnName.getString() );	
    	  navTrace.x( "rsDatalinkFeatures:" + rsDatalinkFeatures.getString() );	
    	  // Each catalog row updates the first loaded column whose name matches, and the search
    	  // stops there; rows that match no loaded column change nothing.
    	  while( enumeration.hasMoreElements() )
          {
            col = (DPColumn)enumeration.nextElement();
            if( col.getColumnName().equals(rsColumnName.getStringAsNonDelimited() ) )
            {
              col.setDatalinkFeatures(rsDatalinkFeatures.getStringAsNonDelimited(),false);
              break;
            }
            else
	    	  {
	    		navTrace.x("column info:"+ col );
	    	  }
          }
        }
      rs.close();
      }

      catch ( SQLException e)
      {
          super.lastException = e;
          super.messages = new Vector(1);
          super.messages.addElement( e.getMessage() );
          navTrace.write("SQLException " + e.getMessage());          
      }
      finally
      {
        if( stmt != null )
        {
          try { stmt.close(); } catch ( SQLException e ) { }
        }
      }
    }
    navTrace.x();

  } // retrieve


} // class DPColumns
