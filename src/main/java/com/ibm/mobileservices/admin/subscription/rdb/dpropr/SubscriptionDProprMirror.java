/*
 * Represents one row of DSY.REPL_MIRROR and reads, inserts and updates it through SQL text built
 * from the inherited database, userid and password plus a sync window. A constructor given an id
 * trims it and calls refresh, which borrows a connection from the parent's parent database,
 * selects the row by id, copies trimmed columns into the fields, frees the connection and then
 * loads custom logic instances when they are supported. insert, lookupId and update instead run
 * one statement each on a Context the caller supplies, through SQLExecute. cloneIt copies field
 * values into a new object through its setters and runs no SQL.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.common.SubscriptionDProprDatasourceObject;

import common.Context;
import common.SQLExecute;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SubscriptionDProprMirror
  extends
    SubscriptionDProprDatasourceObject
{

  /**
   * refresh reaches the database through parent.getParent().getDatabase(), so an object built with
   * an id needs a non-null parent or the constructor fails in refresh.
   */
  private SubscriptionDPropr parent = null;


  /**
   * Held as a string, "3600" by default; insert and updateSync_window pass it through
   * getSQLSync_window before it goes into SQL.
   */
  private String sync_window = String.valueOf(3600);

  public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor.";


  /**
   * Leaves the id unset, so nothing is read from the database; cloneIt builds its copies through
   * this constructor.
   */
  public SubscriptionDProprMirror (SubscriptionDPropr aParent)
  {
    super();
    parent = aParent;
  }

  public SubscriptionDProprMirror (SubscriptionDPropr aParent,
                                   String aId)
  {
    if (DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(getClass().getName(),
                                    new Object[] {aParent, aId});
    parent = aParent;
    // Trimming happens before setId, so " 42 " is stored and queried as "42"; a null id stays null
    // and refresh then returns at once.
    if (aId != null)
      aId = aId.trim();
    setId(aId);
    refresh();
  }

  ////////////////////////////////////
  //
  // The following are the get<Field>Nullable() methods.
  //
  ////////////////////////////////////

  public static boolean getIdNullable ()
  {
    return false;
  }

  public static boolean getDatabaseNullable ()
  {
    return false;
  }

  public static boolean getUseridNullable ()
  {
    return false;
  }

  public static boolean getPasswordNullable ()
  {
    return false;
  }


  /**
   * Only the setters are called and refresh is not, so the copy gets the current in-memory values
   * even if they differ from the stored row.
   */
  public SubscriptionDProprMirror cloneIt ()
  {
    SubscriptionDProprMirror m = new SubscriptionDProprMirror(parent);
    m.setId(getId());
    m.setDatabase(getDatabase());
    m.setUserid(getUserid());
    m.setPassword(getPassword());
    m.setSync_window(getSync_window());
    m.setCustomLogic(getCustomLogic());
    return m;
  }

  /**
   * Clones first and then swaps the parent, so the copy's later refresh uses the new parent's
   * database.
   */
  public SubscriptionDProprMirror cloneIt (SubscriptionDPropr newParent)
  {
    SubscriptionDProprMirror m = cloneIt();
    m.setParent(newParent);
    return m;
  }

  void setParent (SubscriptionDPropr aParent)
  {
    parent = aParent;
  }


  /**
   * Reads the values of this entry from DSY.repl_mirror and its custom
   * logic instances, if supported.
   */
  public void refresh()
  {
    // With no id there is no row to select: the method returns before tracing or connecting and
    // every field keeps its value.
    if ((getId() == null) || (getId().length() == 0))
      return;			// no id
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(),
                              "refresh",
                              null);
    Context context = new Context (null);
    Connection con = parent.getParent().getDatabase().getConnection(context);
    // A connection error is shown, recorded in the exit trace and the connection is still freed
    // before the early return.
    if (context.getSQLException() != null) {
      DSYUtilGUI.handleException(context);
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(getClass().getName(),
                               "refresh",
                               new Object[] {"context.SQLException"});
      parent.getParent().getDatabase().freeConnection(con);
      return;
    }
    // The getString indexes below depend on this column order: database is 1, userid 2, password 3
    // and sync_window 4.
    String sql =
      "select database,userid,password,sync_window,sync_max_clients";
    sql +=
      " from DSY.repl_mirror";
    sql +=
      " " + 
      DSYUtilities.whereId(getId());
    if (DSYUtilities.tracingSQL())
      DSYUtilities.traceSQL(getClass().getName(),
                            "refresh",
                            null,
                            sql);
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
    ResultSet rs = context.getResultSet();
    // A null result set means the statement failed; the error is then taken from the context.
    if (rs == null)
      DSYUtilGUI.handleException(context);
    else {
      try
        {
	  // The inner finally closes the result set whether the row is read or getString throws; an
	  // SQLException from close itself reaches the outer catch.
	  try {
	  // Only the first row is read; when no row matches, the fields keep their earlier values.
	  if (rs.next())
	    {
              String databaseValue     = rs.getString(1);
              if (databaseValue != null)
                databaseValue = databaseValue.trim();

              String useridValue       = rs.getString(2);
              if (useridValue != null)
                useridValue = useridValue.trim();

              String passwordValue     = rs.getString(3);
              if (passwordValue != null)
                passwordValue = passwordValue.trim();

              String syncWindowValue   = rs.getString(4);
              if (syncWindowValue != null)
                syncWindowValue = syncWindowValue.trim();

              setDatabase(databaseValue);
              setUserid(useridValue);
              setPassword(passwordValue);
              setSync_window(syncWindowValue);

	    }
	  } finally {
          rs.close();
	  }
        }
      catch (SQLException e)
        {
	  DSYUtilGUI.handleException(e);
	}
    }
    // Reached on every path after a successful connection, so the connection is freed once the
    // result set is done.
    parent.getParent().getDatabase().freeConnection(con);
    // Custom logic is loaded by id after the connection is freed, and only when
    // CustomLogicInstance reports support.
    if (CustomLogicInstance.isSupported())
      setCustomLogic(CustomLogicInstance.retrieveInstances(getId()));
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(getClass().getName(),
                             "refresh",
                             null);
  }


  /**
   * Inserts this entry into DSY.REPL_MIRROR with a new unique id.
   */
  public void insert (Context context)
  {
    // The ID column gets a fresh value from generateUnique rather than getId(), and this object's
    // own id is left unchanged.
    String sql =
      "INSERT INTO DSY.REPL_MIRROR";
    sql +=
      " (ID,DATABASE,USERID,PASSWORD,SYNC_WINDOW)";
    sql +=
      " VALUES(" +
      DSYUtilities.generateUnique() +
        "," +
      getSQLDatabase() +
        "," +
      getSQLUserid() +
        "," +
      getSQLPassword() +
        "," +
      getSQLSync_window() +
        ")";
    if (DSYUtilities.tracingSQL()) {
      // Keep the password out of the trace output
      String password = getSQLPassword();
      DSYUtilities.traceSQL(getClass().getName(),
                            "insert",
                            new Object[] {context},
                            (password == null || password.length() == 0)
                              ? sql : sql.replace(password, "'********'"));
    }
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
  }


  /**
   * Returns the ID of the DSY.REPL_MIRROR entry for the given database.
   *
   * @param context <code>Context</code> to be used
   * @param aDatabase <code>String</code> name of the database
   *
   * @return <code>String</code> ID or null if none found
   */
  public static String lookupId (Context context,
                                 String aDatabase)
  {
    String aId = null;
    String sql =
      "SELECT ID";
    sql +=
      " FROM DSY.REPL_MIRROR";
    // Matches on the database name alone and returns the id of the first row the query yields.
    sql +=
      " WHERE (DATABASE=" +
      SubscriptionDatasourceObject.getSQLDatabase(aDatabase) +
      ")";
    if (DSYUtilities.tracingSQL())
      DSYUtilities.traceSQL(SubscriptionDProprMirror.class.getName(),
                            "lookupId",
                            new Object[] {context, aDatabase},
                            sql);
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
    ResultSet rs = context.getResultSet();
    // aId stays null when the query fails, returns no row or throws while reading.
    if (rs == null)
      DSYUtilGUI.handleException(context);
    else {
      try
        {
	  try {
	  if (rs.next())
	    {
              String idValue = rs.getString(1);
              if (idValue != null)
                idValue = idValue.trim();
              aId = idValue;
	    }
	  } finally {
          rs.close();
	  }
        }
      catch (SQLException e)
        {
	  DSYUtilGUI.handleException(e);
          aId = null;
	}
    }
    return aId;
  }


  /**
   * Replaces one field in the REPL_MIRROR entry with the given value.
   *
   * @param aField <code>String</code> field in DSY.REPL_MIRROR to update
   * @param aValue <code>String</code> value to update to
   */
  public void update (Context context,
                      String aField,
                      String aValue)
  {
    // aField and aValue go into the statement as given, so aValue must already be in SQL form,
    // such as a quoted literal; the row is chosen by whereId(getId()).
    String sql =
      "UPDATE DSY.REPL_MIRROR ";
    sql =
      sql +
      "SET " +
      aField +
      " =";
    sql =
      sql +
      " " +
      aValue;
    sql =
      sql +
      " " +
      DSYUtilities.whereId(getId());
    if (DSYUtilities.tracingSQL())
      DSYUtilities.traceSQL(getClass().getName(),
                            "update",
                            new Object[] {context, aField, aValue},
                            sql);
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
  }


  /**
   * The + "" turns a null from getSQLSync_window into the text "null", so a null value produces
   * SET SYNC_WINDOW = null.
   */
  public void updateSync_window (Context context,
                                 String aValue)
  {
    update(context,
           "SYNC_WINDOW",
           getSQLSync_window(aValue) + "");
  }


  ////////////////////////////////////
  //
  // Get default SQL INSERT values procedures
  //
  ////////////////////////////////////

  /*
   * Calls <code>getSQLSync_window(getSync_window())</code>
   */
  public String getSQLSync_window()
  {
    return getSQLSync_window(getSync_window());
  }

  /**
   * Returns the sync window as it is used in SQL: a whole number
   * unquoted, any other value as a quoted literal.
   * @return <code>String</code>
   */
 public static String getSQLSync_window(String aValue)
  {
    // A null value is returned as null, not quoted.
    if (aValue == null)
      return aValue;
    // For example " 7200 " parses to 7200 and is returned unquoted as "7200", while "2h", or a
    // number too large for a long, raises NumberFormatException and is returned as a quoted
    // literal.
    try
      {
        return String.valueOf(Long.parseLong(aValue.trim()));
      }
    catch (NumberFormatException e)
      {
        return DSYUtilities.quote(aValue, false);
      }
  }


  /**
   * Returns the value of the field 'sync_window'.
   *
   * @return String
   * @see #setSync_window(String)
   */
  public String getSync_window()
  {
    return sync_window;
  }

  /**
   * Sets the value of field 'sync_window'.
   *
   * @param aSync_window the sync window
   */
  public void setSync_window(String aSync_window)
  {
    sync_window = aSync_window;
  }


  /**
   * Stringizes.
   *
   * @return stringized
   */
  public String toString()
  {
    // Only the class name is added to the inherited text; the sync window does not appear.
    return
      "SubscriptionDProprMirror: " + super.toString();
  }

}
