package com.ibm.mobileservices.admin.common;

import com.ibm.mobileservices.admin.adapter.AdapterFolder;
import com.ibm.mobileservices.admin.application.ApplicationFolder;
import com.ibm.mobileservices.admin.client.ClientFolder;
import com.ibm.mobileservices.admin.group.GroupFolder;
import com.ibm.mobileservices.admin.log.LogFolder;
import com.ibm.mobileservices.admin.servergroup.SyncServerFolder;
import com.ibm.mobileservices.admin.subscription.SubscriptionFolder;

import common.ContainerColumn;
import common.Context;
import common.GenericObjectVector;
import common.Retryable;

import calbefen.DB2System;
import calbefen.DB2UDBObject;
import calbefen.Database;
import calbefen.Host;
import calbefen.Instance;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Vector;

import navigator.GenericObjectCollection;
import navigator.NavFilterCriteria;
import navigator.NavigatorFrame;

/**
 * This is a type of DB2UDBObject that represents the control database in a DSY
 * environment.
 *
 */
public class DSYControlDatabase extends DB2UDBObject implements DSYControlDatabaseConst
{

    /**
     * A single detail column with an empty header holding String values.
     */
    private static ContainerColumn[] detailColumns =
    {
          new ContainerColumn("", String.class)
    };

    private Database database = null;

    /**
     * Set when validating the control database failed
     */
    private boolean isError = false;


    public static final String copyrightNotice =
            "Licensed Materials -- Property of Acme Software\n" +
            "(c) Copyright Acme Software, 2000-2003.\n" +
            "All Rights Reserved.\n" +
            "US Government Users Restricted Rights -\n" +
            "Use, duplication or disclosure restricted by\n" +
            "GSA ADP Schedule Contract with Acme Software.";

  /**
    * DSYControlDatabase(Database database) - The Database param represents the
    * database that is the control database. (All resources exist in this DB)
    */
  public DSYControlDatabase(Database database)
  {
    // The trace arguments are built only when constructor tracing is on.
    if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor(this.getClass().getName(),
                                                                         new Object[] {database});

        this.database = database;
  }

  /**
   * DSYControlDatabase() - Zero-arg constructor; the database is left unset.
   */
  public DSYControlDatabase()
  {
  }

  /**
   * getDSYControlDatabases(NavigatorFrame controlCenterFrame)
   * - This method returns a Vector containing the DSYControlDatabases found
   * in this CC session.
   */
  public static Vector getDSYControlDatabases(NavigatorFrame controlCenterFrame)
  {
    // The result is empty when the host has no systems. A null instance or database list at any
    // level is skipped rather than treated as an error.
    Vector controlDatabases = new Vector();

    Host host = controlCenterFrame.getCurrentHost();
    GenericObjectVector db2Systems = host.getSystems(null);

    if (db2Systems != null)
    {
        for (int i = 0; i < db2Systems.size(); i++)
        {
            GenericObjectVector db2Instances = ((DB2System)db2Systems.elementAt(i)).getInstances(false);

            if (db2Instances != null)
            {
                for (int j = 0; j < db2Instances.size(); j++)
                {
                    GenericObjectVector db2Databases = ((Instance)db2Instances.elementAt(j)).getDatabases(false);

                    if (db2Databases != null)
                    {
                        for (int k = 0; k < db2Databases.size(); k++)
                        {
                            Object db = db2Databases.elementAt(k);

                            // Every element of getDatabases is cast to Database. Only those that
                            // report isMDACControlDB() are collected.
                            if (((Database)db).isMDACControlDB())
                                controlDatabases.addElement(db);
                        }
                    }
                }
            }
        }
    }

    return controlDatabases;
  }

  /**
   * isValidDSYCTLDB() - This method does following to ensure the validity
   * of this DSYControlDatabase for use as the control database in DSY:
   * 1) Checks that the DSY schema is among the list of retrieved metadata
   *    schemas
   * 2) Checks that the DSY tables are among the list of retrieved metadata
   *    tables
   */
  public boolean isValidDSYCTLDB()
  {
    if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(this.getClass().getName(),
                                                             "isValidDSYCTLDB",
                                                             null);

    boolean isValid = false;
    // isError is reset on each call, so it reflects only the latest validation. A connection or
    // metadata failure gives isValid false with isError true. Missing tables give isValid false
    // with isError false.
    isError = false;

    Context context = new Context(null);
    Connection con = database.getConnection(context);

    if (context.getException() != null)
    {
        if (DSYUtilities.tracingException()) DSYUtilities.traceException(this.getClass().getName(),
                             "isValidDSYCTLDB (A)",
                             context.getException());
        isError = true;
    }
    else
    {
      try
      {
        DatabaseMetaData dbMetaData = con.getMetaData();
        ResultSet rs = dbMetaData.getSchemas();

        boolean schemaFound = false;
        while (rs.next())
        {
          // Column 1 of getSchemas is TABLE_SCHEM. The match with "DSY" is exact and
          // case-sensitive.
          String mdSchema = rs.getString(1);

          if (mdSchema.equals("DSY"))
          {
            schemaFound = true;
            break;
          }
        }

        rs.close();

        if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(this.getClass().getName(),
                           "isValidDSYCTLDB",
                           "schema DSY found? " + schemaFound);

        // The tables are checked regardless of whether the schema is found.
        rs = dbMetaData.getTables(null, "DSY", null, null);
        int numOfCtlTablesFound = 0;

        // getTables with schema "DSY" and no table pattern lists every table in that schema.
        // Column 3 is TABLE_NAME, and rows whose name is not in TABLES add nothing. Reading stops
        // as soon as the count reaches TABLES.length.
        while (rs.next() && numOfCtlTablesFound != TABLES.length)
        {
          for (int i = 0; i < TABLES.length; i++)
          {
            if (rs.getString(3).equals(TABLES[i]))
            {
              numOfCtlTablesFound++;
            }
          }

        }

        rs.close();

        // Validity rests on the table count alone; whether the schema was found is only traced.
        if (numOfCtlTablesFound == TABLES.length)
        {
          /**
           * If the number of tables found that are defined via DSYCTLDB.ddl
           * equals the number of tables we're looking for, then the database
           * is valid for DSY.
           */
          isValid = true;
        }
        else
        {

          if (DSYUtilities.tracingError()) DSYUtilities.traceError(this.getClass().getName(),
            "isValidDSYCTLDB",
            "expecting " + TABLES.length + " and only found " + numOfCtlTablesFound + "; " +
            "rerun DSYCTLDB script");
        }

      }
      catch(Exception e)
      {
        if (DSYUtilities.tracingException()) DSYUtilities.traceException(this.getClass().getName(),
                             "isValidDSYCTLDB (B)",
                             e);
        isError = true;
      }

    }
    // The connection is released and the database's connections are freed after both the success
    // and the failure paths.
    database.freeConnection(con);
    database.freeAllConnections();

    if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(this.getClass().getName(),
                            "isValidDSYCTLDB",
                            new Object[]{"valid? " + isValid, "err? " + this.isError()});

    return isValid;
  }

  public String getName()
  {
    // Returns null when no database is set, while getFullName returns "" in that case.
    if (database != null)
    {
      return database.getName();
    }


    return null;
  }

  public String getDescription()
  {
    // Requires a database, since getComment is called on it directly.
    return database.getComment();
  }

  public void setName(String name)
  {
  }

  public String getFullName()
  {
    return (database == null ? "" : database.getFullName());
  }

  public void setDatabase(Database database)
  {
  }

  public Database getDatabase()
  {
    return database;
  }

  /**
   * obtainDetails() - There are no details to obtain for this object.
   */
  public void obtainDetails()
  {
  }

  public boolean isParent(DB2UDBObject dbObject)
  {
    return false;
  }

  public boolean isLeaf()
  {
    return false;
  }

    /**
     *  Obtains the folders nested in the control database.
     */

    public Context loadChildren(NavFilterCriteria criteria, Retryable retry)
    {

        Context context = new Context();

        //Need to return something non-null. Use empty vector
        Vector children = new Vector();

        // Without a database the child list stays empty, so the node shows no folders.
        if (database != null)
        {
            children.addElement(new GroupFolder(this));
            children.addElement(new ClientFolder(this));
            children.addElement(new ApplicationFolder(this));
            children.addElement(new SubscriptionFolder(this));
            children.addElement(new AdapterFolder(this));
            children.addElement(new SyncServerFolder(this));
            children.addElement(new LogFolder(this));
        }

        // Set up the children
        if (objCollection != null)
        {
            ((GenericObjectVector)objCollection).setVectorContents(children);
        }
        else
        {
            objCollection =
                new GenericObjectCollection(children,context, this);

            ((GenericObjectVector)objCollection).setClassname(DSYControlDatabase.class.getName());
        }

        return new Context();
    }

    public ContainerColumn[] getDetailColumns(){
        return detailColumns;
    }

  /**
   * isError() - Indicates whether or not the data source for the resource root
   * is unavailable for some reason
   */
  public boolean isError()
  {
      return this.isError;
  }

    /**
    * Returns the column name qualified by the DSY schema and the table.
    **/

    public static String getQualifiedName(String table,
                                          String column)
    {
        // For example, getQualifiedName("T", "C") returns "DSY.T.C".
        return "DSY" +
        "." +
        table +
        "." +
        column;

    }
}
