package com.ibm.db2ess.tools.databasedump;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.DSYProperties;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * Dumps the rows of matching tables as one HTML page, with optional JavaScript tooltips and
 * collapsible tables. All state is static, so the constructor and main share it, and toString on
 * any instance returns what the latest run wrote.
 */
public class DatabaseDump
{

    public final static String CLASSNAME =                  "com.ibm.db2ess.tools.databasedump.DatabaseDump";
    private static String DEFAULT_OUTPUT =                  DSYIdfltProperties.getSingleInstance().getDSYCTLDB() + "Dump.htm";
    private static String DEFAULT_TITLE =                   DSYIdfltProperties.getSingleInstance().getDSYCTLDB() + " Dump";
    /**
     * Kept only for the control database; processArgs replaces it with "%" for any other database.
     */
    private static String DEFAULT_SCHEMAPATTERN =           "DSY"; 
    private static String DEFAULT_TABLEPATTERN =            "%"; 
    private static DSYDatabase db =                         DSYDatabase.getSingleInstance();
    private static Connection selectConnection =            null;
    private static Statement selectStatement =              null;
    private static ResultSet selectResultSet =              null;
    private static DatabaseMetaData metadata =              null;
    private static Vector tables =                          new Vector();
    private static Vector ids =                             new Vector();
    private static boolean supportsConsole =                true;
    private static boolean supportsJS =                     true;
    private static int OUTPUTTYPE_FILE =                    0;
    private static int OUTPUTTYPE_CONSOLE =                 1;
    private static int OUTPUTTYPE_API =                     2;
    private static int outputType =                         OUTPUTTYPE_FILE;
    private static String parms =                           null;
    private static String ARG_SCHEMAPATTERN =               DEFAULT_SCHEMAPATTERN;
    private static String ARG_TABLEPATTERN =                DEFAULT_TABLEPATTERN;
    private static String ARG_TITLE =                       DEFAULT_TITLE;
    private static String ARG_OUTPUT =                      null;
    private static DatabaseDumpOutputInterface output =      null;
    public static final String copyrightNotice = 
        "Licensed Materials -- Property of Acme Widgets\n" +
        "(c) Copyright Acme Widgets Ltd, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with Acme Widgets Ltd.";

  
   /***************************************************************************
    * Constructor for DatabaseDump when called from its API.
    **************************************************************************/
    public DatabaseDump(String args[])
    { // prepare for non-console output
      // Turning off supportsConsole keeps usage and progress text off System.out. outputType is
      // static, so a /output or /console argument processed later still replaces the API mode.
      supportsConsole = false;
      // output will be returned as a String via the toString() method
      outputType =      OUTPUTTYPE_API;
      // call main method
      main(args); 
    }

   /***************************************************************************
    * Main method for DatabaseDump when called from the command line.
    **************************************************************************/
    public static void main(String args[]) 
    { // get the trace manager (in case we want to exclude entry/exit/tracepoint information for compactness)
      TraceMgr.getSingleInstance(false);
      long starttime =      new java.util.Date().getTime();

      // reset settings left over from an earlier run in this JVM
      ids.clear();
      supportsJS =            true;
      db =                    DSYDatabase.getSingleInstance();
      DEFAULT_SCHEMAPATTERN = "DSY";
      ARG_SCHEMAPATTERN =     DEFAULT_SCHEMAPATTERN;
      ARG_TABLEPATTERN =      DEFAULT_TABLEPATTERN;
      parms =                 null;
      // process arguments
      processArgs(args);
      // The output object must exist before init(), which opens it and writes the header through
      // it.
      if (outputType == OUTPUTTYPE_FILE)
      { // output will be sent to a file
      	output = new DatabaseDumpOutputFile();
      }
      else
      { // output will be a String
      	output = new DatabaseDumpOutputString();
      }

      // create and open output 
      // init database
      try { init(); } catch (Exception exc)
            { if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "main", exc); try { finis(); } catch (Exception e) {} return; }
      // retrieve all tables in the database
      tables = DatabaseDumpTableInstance.getTables(metadata, ARG_SCHEMAPATTERN, ARG_TABLEPATTERN);
      // Runs after the header and before any row, so the index and the t<i> variables exist before
      // row tooltips refer to them.
      buildTablesList();

      int totalRows =   0;
      int totalCols =   0;
      String lout =     "";

      // query each table to retrieve all column data
      try 
      { for (int i = 0; i < tables.size(); i++)
        { DatabaseDumpTableInstance table =     (DatabaseDumpTableInstance)tables.elementAt(i);
          java.util.Vector columns =            table.getColumns();
          totalCols +=                          columns.size();
          // Printed without a newline; the row count at 118 completes the line.
          if (supportsConsole) System.out.print("...processing table " + table.getFullname() + "; " + columns.size() + " columns; "); 
          int rowcntr =                         0;

          try
          { // get total rows in table
            // A failed count is ignored: rowcntr stays 0 and the table is still dumped.
            selectResultSet =   selectStatement.executeQuery("SELECT COUNT(*) FROM " + table.getFullname());
            // read the row count from the result set
            while (selectResultSet.next()) 
            { rowcntr =             selectResultSet.getInt(1); 
            }
            // close result set
            selectResultSet.close();
          } catch (Exception exc) {} // ignore exceptions 
          totalRows +=              rowcntr;
          if (supportsConsole)      System.out.println(addS(rowcntr, "row"));

          // setup a section for each table
          lout =                    "<hr>\n<h3><a name=\"" + table.getFullname() + '"';
          // The anchor name is the full name, so the index links ("#" + full name) land here.
          // expandIt is passed the bare table name, which is the id of the div opened below.
          if (supportsJS)           lout +=                  " onMouseOver=\"f" + table.getJavaScriptName() + "(this);\" onClick=\"expandIt(" + table.getName() + "); return false\" class=\"outline\"";
          lout +=                   ">" + table.getFullname() + " (" + addS(rowcntr, "row") + ") <font color=\"blue\">&gt;&gt;</font></a></h3>\n";
          // create a div tag for each table to store its children (the hidden rows)
          if (supportsJS)           lout +=                  "<div id=\"" + table.getName() + "\" class=\"hiddentext\">";
          lout +=                   "\n<table border=1>";
          output(lout);
          String foo =              "<tr>";
          for (int j = 0; j < columns.size(); j++)
          { foo +=                  "<th>" + ((DatabaseDumpColumnInstance)columns.get(j)).getName().toLowerCase();
          }
          output(foo); 
         

          // setup a query against the table to retrieve the data
          try
          { selectResultSet =       selectStatement.executeQuery("SELECT * FROM " + table.getFullname());
            // walk through the rows of the result set
            while (selectResultSet.next()) 
            { String value =                null; 
              String idByte =               null;
              // used to pass column data in JavaScript
              String rowDetails =           "";
              // used to hold the row ID
              String rowId =                null;
              // store each row's column info
              String _columnData =          "<tr>";
              for (int j = 0; j < columns.size(); j++) 
              { DatabaseDumpColumnInstance column = (DatabaseDumpColumnInstance)columns.get(j);
                // update the JavaScript data
                rowDetails +=               '\t' + column.getName().toLowerCase() + "=";
                if (column.isID())
                { value =                   DSYUtilities.toHex(selectResultSet.getBytes(column.getName()));
                  // A null ID becomes empty in the tooltip, the cell and the anchor name.
                  if (value == null)        {value = ""; idByte = "";}
                  else  
                  { // get the hex form of the ID numeric
                    // The middle of the hex text, from index 3 up to six characters before the
                    // end, is parsed as a decimal long and written back in hex to give a short
                    // anchor name. For example, "abc000000123000456" has the middle "000000123",
                    // so idByte is "7b". If a parsed part holds a non-digit, the whole hex text is
                    // used as idByte instead.
                    try
                    {
                    idByte =                Long.toHexString(Long.parseLong(value.substring(3, value.length() - 6))); // convert the middle numeral part of the id to hex
                    // When the middle is all zeros, everything from index 9 on is used instead,
                    // which overlaps the middle: "abc000000000000456" gives "000000456", so idByte
                    // is "1c8".
                    if (idByte.equals("0"))               // if it's 0 then use the trailing part
                    { idByte =              Long.toHexString(Long.parseLong(value.substring(9))); // convert the trailing part of the id to hex
                    }
                    } catch (NumberFormatException nfe) { idByte = value; }
                  }
                  if (column.getName().equals("ID")) rowId = idByte;
                  rowDetails +=             value;
                  // The row's own ID column becomes an anchor named idByte. Other ID columns link
                  // to that anchor and call the same tooltip function f<idByte>, so a reference
                  // jumps to the row it names and describes it.
                  value =                   toHREF(table.getFullname(), column.getName(), idByte, value);
                }
                else                        
                { value =                   column.processValue(selectResultSet.getString(column.getName()));
                  // The tooltip takes the value before HTML escaping, since it goes into a
                  // JavaScript string; only the table cell gets the escaped copy.
                  rowDetails +=             value;
                  value =                   escapeHTML(value);
                }
                _columnData +=              "<td>" + value;      
                // A literal backslash-n is written so the JavaScript string shows a line break
                // between columns; none follows the last column.
                if (j < columns.size() - 1) rowDetails +=                "\\n";
              } // end for loop through column info 
              output(_columnData);
              if (supportsJS && table.hasIDColumn())
              { // prefix the tooltip with the table name variable t<i>
                // The tooltip text is a JavaScript expression: the variable t<i> declared in
                // buildTablesList, joined to a string literal of this row's details. It depends on
                // the same index i and the same hasIDColumn test as that declaration, and on
                // values holding no double quotes, which processValue strips.
                outputJSID(rowId, "t" + i + "+\"" + rowDetails + '"');
              }
            } // end while ()
            // close result set
            selectResultSet.close();
          } 
          catch (Exception exc) 
          { if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "main", exc); }
          // close html div table tag
          output("</table></div>");          
        } // end for (int i = 0; i < tables.size(); i++)
      } catch (Exception exc) 
        {  if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "main", exc); }
        // finish
        try { finis(); } catch (Exception exc) {}

        // Whole seconds by integer division: 2500 ms gives 2.
        long endtime =    (new java.util.Date().getTime() - starttime)/1000;
        lout =            addS(tables.size(), "total table") + "; " + addS(totalCols, "total column") + "; " + addS(totalRows, "total row") + "; " + addS(Integer.parseInt("" + endtime), "second");
        if (outputType == OUTPUTTYPE_FILE) lout += "; output saved to " + ARG_OUTPUT;
        if (supportsConsole) System.out.println(lout);
        // In console mode the whole page is printed at the end, after the summary line.
        if (outputType == OUTPUTTYPE_CONSOLE) System.out.println(output.toString());
    }
   
    

   /***************************************************************************
    * Return an HREF for a column that's of type CHAR(13) 
    **************************************************************************/
    private static String toHREF(String fullname, String columnName, String idByte, String id)
    { if (id == null) return "";
      // logs have no references;  return without an HREF
      if (fullname.equalsIgnoreCase("DSY.LOG")) return id;
      // if the column name is ID, then simply make the name/id an anchor
      if (columnName.equals("ID"))
      { return "<a name=\"" + idByte + "\">" + id + "</a>"; }
      // it's not an ID column; make it an href 
      return "<a href=\"#" + idByte + "\" onMouseOver=\"f" + idByte + "(this);\">" + id + "</a>";
    }


   /***************************************************************************
    * Return the text with HTML special characters encoded as entities.
    **************************************************************************/
    private static String escapeHTML(String text)
    { if (text == null) return null;
      StringBuffer sb = new StringBuffer(text.length());
      for (int i = 0; i < text.length(); i++)
      { char c = text.charAt(i);
        switch (c)
        { case '&':  sb.append("&amp;");  break;
          case '<':  sb.append("&lt;");   break;
          case '>':  sb.append("&gt;");   break;
          case '"':  sb.append("&quot;"); break;
          case '\'': sb.append("&#39;");  break;
          default:   sb.append(c);
        }
      }
      return sb.toString();
    }


   /***************************************************************************
    * Build the table indicies.
    **************************************************************************/
     private static void buildTablesList()
     { output("<hr>\n<table>");
       int rowCounter =         -1;
       String dhtml =           "";
       for (int i = 0; i < tables.size(); i++)
       { DatabaseDumpTableInstance table =       (DatabaseDumpTableInstance)tables.elementAt(i);
         
         if (supportsJS && table.hasIDColumn())
         { outputJS("var t" + i + "=\"" + table.getFullname() + "\\n\\n\";");
         }
         if (supportsJS)
         { // output JavaScript for the tooltip that describes each table
           // The index link below calls f + getJavaScriptName(), so that name has to match the
           // full name with dots turned into underscores by outputJSID.
           outputJSID(table.getFullname(), '"' + table.toDetails() + '"');
         }
         // Collects one expandIt call per table for the "expand all" link written after the index.
         dhtml +=               "expandIt(" + table.getName() + "); ";

         String lout;
         // rowCounter cycles through 0 to 3, so a new index row starts every fourth table: tables
         // 0, 4 and 8 each open a <tr>.
         if (++rowCounter > 3)  rowCounter =                                  0;
         if (rowCounter == 0)   output("<tr>"); 
         lout =                 "<td><li><a href=\"#" + table.getFullname() + '"';
         if (supportsJS)        lout +=                                       " onMouseOver=\"f" + table.getJavaScriptName() + "(this);\"";
         lout +=                '>' + table.getFullname() + "</a>";

         output(lout); 
       }
       String lout =           "</table>\n";
       if (supportsJS)         lout +=                                        "<a onClick=\"" + dhtml + " return false\" class=\"outline\">expand all <font color=\"blue\">&gt;&gt;</font></a>"; 
       output(lout);
     }

    
   /***************************************************************************
    * Output data.
    **************************************************************************/
     private static void output(String text)
     { try { output.write(text); } catch (Exception exc) 
       { if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "output", exc); }
     }



   /***************************************************************************
    * Output a JavaScript tooltip function for the given id (once per id).
    **************************************************************************/
     private static void outputJSID(String id, String text)
     { if (!supportsJS || ids.contains(id)) return; 
       // Dots are not allowed in a JavaScript function name, so "DSY.T" yields function fDSY_T.
       id =   DSYUtilities.replace(id, ".", "_");
       ids.add(id);
       outputJS("function f" + id + "(o){o.title=" + text + ";}");
     }



   /***************************************************************************
    * Output JavaScript data.
    **************************************************************************/
     private static void outputJS(String text)
     { if (!supportsJS) return;
       // JavaScript goes through writeJS, not write, so the output class decides where it is
       // placed.
       try { output.writeJS(text); } catch (Exception exc) 
       { if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "outputJS", exc); }
     }


   /***************************************************************************
    * Open connection to database & establish standard output.
    **************************************************************************/
     private static void init() throws Exception
     { // initialize database connection
       // The statement and metadata are set before the header is written, because the header reads
       // driver details from metadata.
       selectConnection =                                   db.getConnection();
       // setup result set for querying tables within database
       selectStatement =                                    selectConnection.createStatement();
       // get DatabaseMetaData
       metadata =                                           selectConnection.getMetaData();
       // open report
       output.open(ARG_OUTPUT);
       // write header 
       writeOutputHeader();
     }




   /***************************************************************************
    * Close connection to database & end report.
    **************************************************************************/
     private static void finis() throws Exception
     { selectStatement.close();
       selectConnection.close(); 
       output.close();
     }



   /***************************************************************************
    * Returns the message with pluralization, if necessary.
    * str        String message to process
    * amount     int amount of occurrences of str
    **************************************************************************/
     private static String addS(int amount, String str)
     { if (amount == 1) return (amount + " " + str);
       // 0 gives "0 rows", 1 gives "1 row" and 2 gives "2 rows".
       return (amount + " " + str + 's');
     }



   /***************************************************************************
    * Write the HTML header for the output; include JavaScript.
    **************************************************************************/
     private static void writeOutputHeader()
     { 
       output("<head><title>" + ARG_TITLE + "</title>");

       if (supportsJS)
       { // output JavaScript
         output("<SCRIPT LANGUAGE=\"JavaScript\" TYPE=\"text/javascript\">");
         // setup the hiding/unhiding HTML styles
         output("with (document)");
         output("  {");
         output("\t   write(\"<STYLE TYPE='text/css'>\");");
         // The hiding style is written only for Internet Explorer; in other browsers every table
         // stays visible and expandIt does nothing.
         output("\t    if (navigator.appName == 'Microsoft Internet Explorer')");
         output("\t\t    { write(\".hiddentext {display:none}  .outline {cursor:hand; text-decoration:underline}\"); }");
         output("\t   write(\"</STYLE>\");");
         output("  }");
         // create function to do expand/collapse operation
         output("function expandIt(whichEl)");
         output("  {");
         output("\t   if (navigator.appName == 'Microsoft Internet Explorer')");
         output("\t\t   { whichEl.style.display = (whichEl.style.display == \"block\" ) ? \"none\" : \"block\"; }");
         output("  }");
         output("</SCRIPT>");
         output(output.getIncludeJSHTML());
       }
       output("</head><h1>" + ARG_TITLE + "</h1>" + new java.util.Date() + "<br>");

       // Metadata errors are ignored, so the report goes on without this line.
       try
       { output(  (parms == null ? "" : parms + "<br>") +
                  "DatabaseProductName=" +                   metadata.getDatabaseProductName() + 
                  "; DatabaseProductVersion=" +              metadata.getDatabaseProductVersion() + 
                  "; DriverName=" +                          metadata.getDriverName() + 
                  " DriverVersion=" +                        metadata.getDriverVersion() + 
                  "; DriverMajorVersion=" +                  metadata.getDriverMajorVersion() + 
                  "; DriverMinorVersion=" +                  metadata.getDriverMinorVersion()                     );
       } catch (Exception exc) {}
     }


   /***************************************************************************
    * Process arguments.
    **************************************************************************/
     private static void processArgs(final String args[]) 
     { String  jdbcServer =    db.getJdbcServer();
       String  jdbcDriver =    db.getJdbcDriver();
       String  userid =        DSYDatabase.getPropertiesUserid();
       String  password =      DSYDatabase.getPropertiesPassword();
       boolean databaseChanged =        false;
       boolean titleChanged =           false;
       boolean outputChanged =          false;
       boolean schemaPatternChanged =   false;
       
       // Options match by prefix after upper-casing, so "/database", "/Dat" and "/DA" are the same
       // option, and unknown arguments are ignored. Each option that takes a value consumes the
       // argument after it.
       if (args != null)
       { for (int i = 0; i < args.length; i++)
         { String arg = args[i].toUpperCase();
           if (arg.startsWith("/DA"))
           { jdbcServer =         args[++i];
             databaseChanged =    true;
           }
           else
           if (arg.startsWith("/DR"))
           { jdbcDriver =         args[++i];
             databaseChanged =    true;
           }
           else
           if (arg.startsWith("/US"))
           { userid =             args[++i];
             databaseChanged =    true;
           }
           else
           if (arg.startsWith("/PA"))
           { password =           args[++i];
             databaseChanged =    true;
           }
           else
           if (arg.startsWith("/SC"))
           { ARG_SCHEMAPATTERN =  args[++i];
             schemaPatternChanged = true;
           }
           else
           if (arg.startsWith("/TA"))
           { ARG_TABLEPATTERN =   args[++i];
           }
           else
           if (arg.startsWith("/O"))
           { ARG_OUTPUT =         args[++i]; 
             outputChanged =      true;
             // /output and /console both set outputType, so whichever comes last wins.
             outputType =         OUTPUTTYPE_FILE;
           }
           else
           if (arg.startsWith("/C"))
           { ARG_OUTPUT =         null;
             outputType =         OUTPUTTYPE_CONSOLE;
             // make sure if console only that we don't print anything else to the console
             supportsConsole =    false;
           }
           else
           if (arg.startsWith("/TI"))
           { ARG_TITLE =          args[++i]; 
             titleChanged =       true;
           }
           else
           if (arg.startsWith("-C"))
           { supportsConsole =    false;
           }
           else
           if (arg.startsWith("-J")) 
           { supportsJS =         false;
           }   
         } // end for (int i = 0; i < args.length; i++)
       }  // if (args != null)
         
       // wait to change database until AFTER reading any arguments
       if (databaseChanged)
       { db =       DSYDatabase.getCachedDatabase(jdbcServer, jdbcDriver, userid, password);
       }
       String database = db.getJdbcServer().toUpperCase();
       // skip past any possible "JDBC:DB2:" header and any db2j/firstsql parms
       database =   DSYUtilities.replace(database, ":", " ");
       database =   DSYUtilities.replace(database, ";", " ");
       database =   DSYUtilities.replace(database, "\\", " ");
       database =   DSYUtilities.replace(database, "/", " ");
       database =   DSYUtilities.replace(database, "=", " ");
       database =   database.trim();
       // Separators have become spaces, and the last token is kept as the database name:
       // "jdbc:db2:sample" ends as "SAMPLE".
       database =   database.substring(database.lastIndexOf(" ") + 1);

       // set defaults
       if (!outputChanged)
       { DEFAULT_OUTPUT = ((DSYProperties)DSYGdfltProperties.getSingleInstance()).getString("Trace.Path", ".") 
                             + File.separator + database + "Dump.htm";
         // The default file is <Trace.Path>/<database>Dump.htm, with "." when Trace.Path is unset,
         // e.g. ./SAMPLEDump.htm.
         ARG_OUTPUT = DEFAULT_OUTPUT; 
       }
       if (!titleChanged)
       { DEFAULT_TITLE = db.getJdbcServer() + " Dump";
         ARG_TITLE =     DEFAULT_TITLE; 
       }
       // The "DSY" schema default is kept only for the control database; any other database
       // defaults to every schema ("%") unless /schema was given.
       if (!schemaPatternChanged && !database.equalsIgnoreCase(DSYIdfltProperties.getSingleInstance().getDSYCTLDB()) && !database.equalsIgnoreCase("JDBC:DB2:DSYCTLDB")) 
       { DEFAULT_SCHEMAPATTERN = "%";
         ARG_SCHEMAPATTERN = DEFAULT_SCHEMAPATTERN;
       }
       
       // if console is not supported, don't print anything to it
       if (!supportsConsole) return;
 
       // print out the usage information
       System.out.println(); 
       System.out.println("com.ibm.db2ess.tools.databasedump.DatabaseDump - dumps the row contents of all tables in a given database"); 
       System.out.println(); 
       System.out.println("  Parameters (all optional):");
       System.out.println("    [/database {JDBC server}] - the database JDBC server URL to connect to (default: " + DSYIdfltProperties.getSingleInstance().getDSYCTLDB() + ')'); 
       System.out.println("    [/driver {JDBC driver}] - the JDBC driver to use (default: COM.ibm.db2.jdbc.app.DB2Driver)"); 
       System.out.println("    [/userid {userid}] - the userid to connect to {JDBC server} (default: " + DSYDatabase.getPropertiesUserid() + ')'); 
       System.out.println("    [/password {password}] - the password to connect to {JDBC server} (default: ********)"); 
       System.out.println("    [/schema {schema name pattern}] - the schema pattern to retrieve (default: " + DEFAULT_SCHEMAPATTERN + "; case sensitive; if using %, may need to double up)"); 
       System.out.println("    [/table {table name pattern}] - the table pattern to retrieve (default: " + DEFAULT_TABLEPATTERN + "; case sensitive; if using %, may need to double up)"); 
       System.out.println("    [/title {report title}] - the path/output filename (default: {JDBC server} Dump)");  
       System.out.println("    [/console - direct output to console only");
       System.out.println("    [/output {output filename}] - direct output to file only; the fully qualified output filename (default: {database}Dump.htm)");
       System.out.println("    [-console] - turns off all console text");
       System.out.println("    [-javascript] - turns off JavaScript/DHTML support");
       System.out.println(); 

       // The password always appears as asterisks here, never as its real value.
       parms =  "com.ibm.db2ess.tools.databasedump.DatabaseDump" + 
                " /database " +                                   db.getJdbcServer() +  
                " /driver " +                                     db.getJdbcDriver() +  
                " /userid " +                                     db.getUserid() +  
                " /password ********" +  
                " /schema " +                                     ARG_SCHEMAPATTERN +  
                " /table " +                                      ARG_TABLEPATTERN + 
                " /output " +                                     ARG_OUTPUT + 
                " /title \"" +                                    ARG_TITLE + "\"";
       System.out.println(parms); 
     }  // end method processArgs


   /***************************************************************************
    * (non-Javadoc)
    * @see java.lang.Object#toString()
    **************************************************************************/
     public String toString()
     { return output.toString();
     }


} // end class DatabaseDump
