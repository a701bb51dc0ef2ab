/*
 * Describes one column of a database table, built from JDBC metadata, for the HTML dump. The
 * static getColumns reads a table's column metadata and creates one instance per row. Each
 * constructor call decides once whether the column holds an ID. DatabaseDump uses isID to choose
 * between the hex anchor form and processValue for each cell. The getters and setters store plain
 * values without checks.
 */
package com.ibm.db2ess.tools.databasedump;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Vector;

public class DatabaseDumpColumnInstance 
{   
    private final static String CLASSNAME =             "com.ibm.db2ess.tools.databasedump.DatabaseDumpColumnInstance";
    private String name =                               null;
    /**
     * JDBC type code taken from metadata column 5, a java.sql.Types value. The constructor
     * compares it with -2, which is Types.BINARY.
     */
    private short data_type =                           0;
    private String type =                               null;
    private int length =                                0;
    private String defaultValue =                       null;
    /**
     * Set only in the constructor. Later calls to setName, setData_type or setLength do not
     * recompute it.
     */
    private boolean isID =                              false;
    public static final String copyrightNotice = 
        "Licensed Materials -- Property of Acme Widgets\n" +
        "(c) Copyright Acme Widgets Ltd, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Acme Widgets Ltd.";

  /***************************************************************************
   * Constructor.
   **************************************************************************/
    public DatabaseDumpColumnInstance(String aName, short aData_type, String aType, int aLength, String aDefaultValue)
    { setName(aName);
      // The setters must run before the ID test below, which reads the values back through the
      // getters. aName must be non-null, or toUpperCase throws.
      setData_type(aData_type);
      setType(aType);
      setLength(aLength);
      setDefaultValue(aDefaultValue);

      // a 13-byte binary column whose name ends in ID holds an ID
      if (getName().toUpperCase().endsWith("ID") && getData_type() == -2 && getLength() == 13)
      { isID = true;
      }
    }

  /***************************************************************************
   * Return the Vector of column created for the specified DatabaseDumpTableInstance 
   * and DatabaseMetaData.
   **************************************************************************/
   public static Vector getColumns(DatabaseDumpTableInstance table, DatabaseMetaData metaData)
   { Vector        columns = new Vector(); 

     ResultSet rs = null;
     try
     { rs =       metaData.getColumns(null, table.getSchema(), table.getName(), "%");
       while (rs != null && rs.next())
       { String name =          rs.getString(4);
         short data_type =      rs.getShort(5);
         String type =          rs.getString(6);
         int length =           rs.getInt(7);
         String defaultValue =  rs.getString(13);
         columns.add(new DatabaseDumpColumnInstance(name, data_type, type, length, defaultValue));
       }
     } 
     catch (Exception exc) 
     { if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "getColumns", exc); } 

     finally
     { try { if (rs != null) rs.close(); } catch (Exception e) { } }

     // A metadata error is only traced, so the caller receives whatever columns were read before
     // it, possibly an empty Vector.
     return columns;
   }

  /**************************************************************************
   * Return a String message of the details regarding the column for display in JavaScript.
   *************************************************************************/
    public String toDetails()
    { String details =              getName().toLowerCase() + 
                                    ": " + getData_type() +
                                    " " + getType() +
                                    ", len=" + getLength();
      // For example, name "NAME", type 12, "VARCHAR", length 64 and default "'abc'" give "name: 12
      // VARCHAR, len=64, default=abc". The default's single quotes are dropped, and a null default
      // adds nothing.
      if (getDefaultValue() != null)
      { details +=              ", default=" + DSYUtilities.replace(getDefaultValue(), "'", "");
      }
      return details;
    }


  /**************************************************************************
   * Return true if the column is an ID column.
   *************************************************************************/
   public boolean isID()
   { return isID;
   }



  /**************************************************************************
   * Return a formatted value.
   *************************************************************************/
   public String processValue(String value)
   { if (value == null) return null;
     // Any column whose name ends in PASSWORD, in any letter case, is masked whatever its value. A
     // null value still returns null from the check above.
     if (getName().toUpperCase().endsWith("PASSWORD")) return "********";

     // Both quote kinds are removed because DatabaseDump places the result inside a double-quoted
     // JavaScript tooltip string. For example, " it's \"x\" " becomes "its x" after the trim.
     if (value.indexOf("'") > -1)                      value = DSYUtilities.replace(value, "'", "");
     if (value.indexOf("\"") > -1)                     value = DSYUtilities.replace(value, "\"", "");
     value = value.trim();
     return value;
   }
 
  
  
  /**************************************************************************
   * Return the column name.
   *************************************************************************/
   public String getName()
   { return name;
   }

   
   /**
    * None of the setters validate their input.
    */
   public void setName(String value)
   { name = value;
   }


  /**************************************************************************
   * Return the column datatype.
   *************************************************************************/
   public short getData_type()
   { return data_type;
   }

   
   public void setData_type(short value)
   { data_type = value;
   }

   
  /**************************************************************************
   * Return the column type (CHAR, VARCHAR, etc.).
   *************************************************************************/
   public String getType()
   { return type;
   }

   
   public void setType(String value)
   { type = value;
   }


  /**************************************************************************
   * Return the column length.
   *************************************************************************/
   public int getLength()
   { return length;
   }

   
   public void setLength(int value)
   { length = value;
   }

   
  /**************************************************************************
   * Return the column default value.
   *************************************************************************/
   public String getDefaultValue()
   { return defaultValue;
   }

   public void setDefaultValue(String value)
   { defaultValue = value;
   }

}
