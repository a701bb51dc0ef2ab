package com.ibm.mobileservices.admin.subscription.rdb.dpropr;

import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.dpropr.common.SubscriptionDProprDatasourceObject;

import common.Context;
import common.SQLExecute;

import calbefen.DB2System;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;
import calbefen.Instance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <code>SubscriptionDProprMaster</code> is the entry of a DPropR
 * subscription in DSY.REPL_MASTER.
 */
public class SubscriptionDProprMaster
  extends
    SubscriptionDProprDatasourceObject
{

  private SubscriptionDPropr parent;

  /**
   * This starts as "" rather than null, which setSubs treats as already set.
   */
  private String system = "";

  private String instance = "";

  private DB2System subSystem = null;

  private String databasealias = null;

  private Instance subInstance = null;

  private Database subDatabase = null;

  public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n(c) Copyright Sample Vendor, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor.";

  /**
   * Constructs a <code>SubscriptionDProprMaster</code>.
   */
  public SubscriptionDProprMaster (SubscriptionDPropr aParent)
  {
    // This does not read the database; cloneIt relies on that so that copying makes no query.
    super();
    parent = aParent;
  }

  /**
   * Constructs a <code>SubscriptionDProprMaster</code> and reads its
   * values for the given id.
   */
  public SubscriptionDProprMaster (SubscriptionDPropr aParent,
                                   String aId)
  {
    if (DSYUtilities.tracingConstructor())
      DSYUtilities.traceConstructor(getClass().getName(),
                                    new Object[] {aParent, aId});
    parent = aParent;
    // The id is trimmed before refresh, so the stored id carries no surrounding blanks.
    if (aId != null)
      aId = aId.trim();
    setId(aId);
    refresh();
  }


  /**
   * Clones it.
   *
   * @return cloned
   */
  public SubscriptionDProprMaster cloneIt ()
  {
    SubscriptionDProprMaster m = new SubscriptionDProprMaster(parent);
    m.setId(getId());
    m.setSystem(getSystem());
    m.setInstance(getInstance());
    m.setDatabase(getDatabase());
    m.setUserid(getUserid());
    m.setPassword(getPassword());
    // The sub objects are copied before the alias on purpose. setSubDatabase overwrites the alias
    // with the sub database's alias, and setDatabasealias afterwards restores this entry's own
    // alias. The parent and sub objects are shared, not copied.
    m.setSubSystem(getSubSystem());
    m.setSubInstance(getSubInstance());
    m.setSubDatabase(getSubDatabase());
    m.setDatabasealias(getDatabasealias());
    return m;
  }

  /**
   * Clones it.
   *
   * @param newParent <code>SubscriptionDPropr</code> This is the new parent.
   * @return cloned
   */
  public SubscriptionDProprMaster cloneIt (SubscriptionDPropr newParent)
  {
    SubscriptionDProprMaster m = cloneIt();
    m.setParent(newParent);
    return m;
  }

  void setParent (SubscriptionDPropr aParent)
  {
    parent = aParent;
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
   * Reads the values of this entry from DSY.repl_master.
   */
  public void refresh()
  {
    // A null or empty id reads nothing, so a new entry keeps its defaults.
    if ((getId() == null) || (getId().equals("")))
      return;			// no id
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(getClass().getName(),
                              "refresh",
                              null);
    Context context = new Context (null);
    // The connection comes from the parent's parent database, so parent must be set and linked
    // before refresh. The two-argument constructor calls refresh at once.
    Connection con = parent.getParent().getDatabase().getConnection(context);
    if (context.getSQLException() != null) {
      DSYUtilGUI.handleException(context);
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(getClass().getName(),
                               "refresh",
                               new Object[] {"context.SQLException"});
      // The connection is freed on this failure path too, so each getConnection is paired with one
      // free.
      parent.getParent().getDatabase().freeConnection(con);
      return;
    }
    String sql =
      "select system,instance,database,userid,password,databasealias";
    sql +=
      " from DSY.repl_master";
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
    // A null result set means the statement failed. The error is reported through the context and
    // the fields keep their values.
    if (rs == null)
      DSYUtilGUI.handleException(context);
    else {
      try
        {
	  // Only the first row is read; with no row, no field changes.
	  if (rs.next())
	    {
              // Each column is trimmed; a SQL NULL stays null.
              String systemValue       = rs.getString(1);
              if (systemValue != null)
                systemValue = systemValue.trim();

              String instanceValue     = rs.getString(2);
              if (instanceValue != null)
                instanceValue = instanceValue.trim();

              String databaseValue     = rs.getString(3);
              if (databaseValue != null)
                databaseValue = databaseValue.trim();

              String useridValue       = rs.getString(4);
              if (useridValue != null)
                useridValue = useridValue.trim();

              String passwordValue     = rs.getString(5);
              if (passwordValue != null)
                passwordValue = passwordValue.trim();

              String databasealiasValue= rs.getString(6);
              if (databasealiasValue != null)
                databasealiasValue = databasealiasValue.trim();

              setSystem(systemValue);
              setInstance(instanceValue);
              setDatabase(databaseValue);
              setUserid(useridValue);
              setPassword(passwordValue);
              setDatabasealias(databasealiasValue);

	    }
          // If getString throws, the catch closes the result set; the connection is still freed below.
          rs.close();
        }
      catch (SQLException e)
        {
	  DSYUtilGUI.handleException(e);
          try { rs.close(); } catch (SQLException e2) { }
	}
    }
    // Reached on every path after a successful connect, including a failed query.
    parent.getParent().getDatabase().freeConnection(con);
    // No custom logic for Master data
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(getClass().getName(),
                             "refresh",
                             null);
  }


  /**
   * Sets the system, instance and database objects and takes their
   * names as system, instance and database.
   *
   * @param aSubSystem <code>DB2System</code> system to set to.  If
   *        null and there is no id, an unset system is reset to "".
   * @param aSubInstance <code>Instance</code> instance to set to.  If
   *        null and there is no id, an unset instance is reset to "".
   * @param aSubDatabase <code>Database</code> database to set to.  If
   *        null and there is no id, an unset database is reset to ""
   *        and the alias to null.
   */
  public void setSubs (DB2System aSubSystem,
		       Instance aSubInstance,
		       Database aSubDatabase)
  {
    // The sub objects are set first and the names are then taken from them. setSubDatabase also
    // replaces the alias when the database is not null. A null sub object resets its name only for
    // an entry without an id whose name is null, so names read from DSY.repl_master are kept.
    // Because system and instance start as "", they are reset only after being set to null.
    setSubSystem(aSubSystem);
    setSubInstance(aSubInstance);
    setSubDatabase(aSubDatabase);
    if (getSubSystem() != null)
      setSystem(getSubSystem().getName());
    else if (getId() == null && getSystem() == null)
      setSystem("");
    if (getSubInstance() != null)
      setInstance(((DB2UDBObjectUI)getSubInstance()).getName());
    else if (getId() == null && getInstance() == null)
      setInstance("");
    if (getSubDatabase() != null)
      setDatabase(getSubDatabase().getName());
    else if (getId() == null && getDatabase() == null) {
      setDatabase("");
      // Only this branch clears the alias. A null database for an entry with an id keeps both name
      // and alias.
      setDatabasealias(null);
    }
  }

  /**
   * Calls <code>createSubs(getSystem(), getInstance(), getDatabase())</code>
   */
  public void createSubs ()
  {
    createSubs(getSystem(), getInstance(), getDatabase());
  }

  /**
   * Looks up the system, instance and database objects by name.  If a
   * name is missing or the lookup fails, calls
   * <code>setSubs((DB2System)null, (Instance)null, (Database)null)</code>
   *
   * @param aSystem <code>String</code> system name of
   *        <code>DB2System</code> system
   * @param aInstance <code>String</code> instance name of
   *        <code>Instance</code> instance
   * @param aDatabase <code>String</code> database name of
   *        <code>Database</code> database
   */
  public void createSubs (String aSystem,
                          String aInstance,
                          String aDatabase)
  {
    // Any null or empty name clears all three objects without a lookup.
    if ((aSystem == null) ||
        (aSystem.equals("")) ||
        (aInstance == null) ||
        (aInstance.equals("")) ||
        (aDatabase == null) ||
        (aDatabase.equals("")))
      setSubs((DB2System)null, (Instance)null, (Database)null);
    else
      try
        {
          // The lookup goes through the host of the parent's subscription database. If any step
          // throws, the catch clears all three objects, so no partial set remains. A null from a
          // lookup also lands there, because the next call on it throws. The names are kept for an
          // entry with an id.
          setSubSystem(parent.getParent().getDatabase().getHost().getSystem(aSystem));
          setSubInstance(getSubSystem().getInstance(aInstance));
	  setSubDatabase(getSubInstance().getDatabase(aDatabase));
	}
      catch (Exception e)
	{
          setSubs((DB2System)null, (Instance)null, (Database)null);
	}
  }

  /**
   * Calls <code>getSID</code> with the names of the system, instance
   * and database objects.
   *
   * @return <code>String</code> formatted according to
   * getSID(aSystem, aInstance, aDatabase)
   * @see #getSID(String, String, String)
   */
  public String getSubSID ()
  {
    // This is built from the looked-up objects, so it can differ from getSID(), which uses the
    // stored names. It is "" while any object is unset.
    String aSystem = null;
    String aInstance = null;
    String aDatabase = null;
    if (getSubSystem() != null)
      aSystem = getSubSystem().getName();
    if (getSubInstance() != null)
      aInstance = ((DB2UDBObjectUI)getSubInstance()).getName();
    if (getSubDatabase() != null)
      aDatabase = getSubDatabase().getName();
    return getSID(aSystem, aInstance, aDatabase);
  }

  /**
   * Calls <code>getSID(getSystem(), getInstance(), getDatabase())</code>
   *
   * @return <code>String</code> formatted according to
   * getSID(aSystem, aInstance, aDatabase)
   * @see #getSID(String, String, String)
   */
  public String getSID ()
  {
    return getSID(getSystem(), getInstance(), getDatabase());
  }

  /**
   * Returns a <code>String</code> constructed from concatenation
   * <code>aSystem + "." + aInstance + "." + aDatabase</code> or "" if
   * any of them is null or empty.
   *
   * @return <code>String</code>
   */
  public static String getSID (String aSystem,
		      String aInstance,
		      String aDatabase)
  {
    // "SYS1", "DB2INST1", "SAMPLE" gives "SYS1.DB2INST1.SAMPLE". Any null or empty part gives "",
    // never a partial SID.
    if ((aSystem == null) ||
        (aInstance == null) ||
        (aDatabase == null) ||
        (aSystem.equals("")) ||
        (aInstance.equals("")) ||
        (aDatabase.equals("")))
      return "";
    else
      return aSystem + '.' + aInstance + '.' + aDatabase;
  }


  /**
   * Inserts this entry into DSY.REPL_MASTER with a new unique id.
   */
  public void insert (Context context)
  {
    String sql =
      "INSERT INTO DSY.REPL_MASTER";
    sql +=
      " (ID,SYSTEM,INSTANCE,DATABASE,USERID,PASSWORD,DATABASEALIAS)";
    // The row gets a new id from generateUnique, not getId(), and this object's id is left
    // unchanged.
    sql +=
      " VALUES(" +
      DSYUtilities.generateUnique() +
        "," +
      getSQLSystem() +
        "," +
      getSQLInstance() +
        "," +
      getSQLDatabase() +
        "," +
      getSQLUserid() +
        "," +
      getSQLPassword() +
        "," +
      getSQLDatabasealias() +
      ")";
    // The masking is a plain text replace of the quoted password, so any other value in the
    // statement with the same quoted text is masked as well. The executed SQL keeps the real
    // password.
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
   * Returns the ID of the DSY.REPL_MASTER entry for the given system,
   * instance and database.
   *
   * @param context <code>Context</code> to be used
   * @param aSystem <code>String</code> system to lookup
   * @param aInstance <code>String</code> instance to lookup
   * @param aDatabase <code>String</code> database to lookup
   *
   * @return <code>String</code> ID or null if none found
   */
  public static String lookupId (Context context,
				 String aSystem,
				 String aInstance,
				 String aDatabase)
  {
    String aId = null;
    String sql =
      "SELECT ID";
    sql +=
      " FROM DSY.REPL_MASTER";
    sql +=
      " WHERE (SYSTEM=" +
      getSQLSystem(aSystem) +
        " AND " +
      "INSTANCE=" +
      getSQLInstance(aInstance) +
        " AND " + 
      "DATABASE=" +
      SubscriptionDatasourceObject.getSQLDatabase(aDatabase) +
      ")";
    if (DSYUtilities.tracingSQL())
      DSYUtilities.traceSQL(SubscriptionDProprMaster.class.getName(),
                            "lookupId",
                            new Object[] {context, aSystem, aInstance, aDatabase},
                            sql);
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
    ResultSet rs = context.getResultSet();
    if (rs == null)
      DSYUtilGUI.handleException(context);
    else {
      try
        {
	  // Only the first matching row is used. The result is null when none matches or the query
	  // fails.
	  if (rs.next())
	    {
              String idValue = rs.getString(1);
              if (idValue != null)
                idValue = idValue.trim();
              aId = idValue;
	    }
          rs.close();
        }
      catch (SQLException e)
        {
	  DSYUtilGUI.handleException(e);
          // A failure after the id was read still returns null.
          aId = null;
          try { rs.close(); } catch (SQLException e2) { }
	}
    }
    return aId;
  }


  /**
   * Replaces one field in the REPL_MASTER entry with the given value.
   *
   * @param aField <code>String</code> field in DSY.REPL_MASTER to update
   * @param aValue <code>String</code> value to update to
   */
  public void update (Context context,
                      String aField,
                      String aValue)
  {
    // aField and aValue go into the statement as given. aValue must already be in SQL form, as the
    // update<Field> methods pass it through the getSQL<Field> helpers.
    String sql =
      "UPDATE DSY.REPL_MASTER ";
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
   * Replaces the system field in the REPL_MASTER entry with the given value.
   *
   * @param aValue <code>String</code> value to update to
   */
  public void updateSystem (Context context,
		         String aValue)
  {
    update(context,
           "SYSTEM",
           getSQLSystem(aValue));
  }

  /**
   * Replaces the instance field in the REPL_MASTER entry with the given value.
   *
   * @param aValue <code>String</code> value to update to
   */
  public void updateInstance (Context context,
				 String aValue)
  {
    update(context,
           "INSTANCE",
           getSQLInstance(aValue));
  }

  /**
   * Writes the current databasealias into the REPL_MASTER entry.
   */
  public void updateDatabasealias (Context context)
  {
    // This writes the current alias field, not a parameter, so set the alias first.
    update(context,
	   "DATABASEALIAS",
	   getSQLDatabasealias());
  }


  ////////////////////////////////////
  //
  // Get default SQL INSERT values procedures
  //
  ////////////////////////////////////

  /**
   * Calls <code>getSQLSystem(getSystem())</code>
   */
  public String getSQLSystem ()
  {
    return getSQLSystem(getSystem());
  }

  /**
   * Returns the system quoted for use in SQL.
   * @return <code>String</code>
   */
  public static String getSQLSystem (String aValue)
  {
    return DSYUtilities.quote(aValue, false);
  }

  /**
   * Calls <code>getSQLInstance(getInstance())</code>
   */
  public String getSQLInstance ()
  {
    return getSQLInstance(getInstance());
  }

  /**
   * Returns the instance quoted for use in SQL.
   * @return <code>String</code>
   */
  public static String getSQLInstance (String aValue)
  {
    return DSYUtilities.quote(aValue, false);
  }

  /**
   * Returns <code>String</code> for inserting value into DSY.repl_master
   * Calls getSQLDatabasealias(getDatabasealias())
   *
   * @see #getSQLDatabasealias(String)
   * @return <code>String</code>
   */
  public String getSQLDatabasealias ()
  {
    return getSQLDatabasealias(getDatabasealias());
  }

  /**
   * Returns the databasealias quoted for inserting into DSY.repl_master.
   *
   * @return <code>String</code>
   */
  public static String getSQLDatabasealias (String aValue)
  {
    return DSYUtilities.quote(aValue, false);
  }


  /**
   * Returns the value of the field 'system'.
   *
   * @return String
   * @see #setSystem(String)
   */
  public String getSystem()
  {
    return system;
  }


  /**
   * Sets the value of field 'system'.
   *
   * @param aSystem the system name
   */
  public void setSystem(String aSystem)
  {
    system = aSystem;
  }

  /**
   * Returns the value of the field 'instance'.
   *
   * @return String
   * @see #setInstance(String)
   */
  public String getInstance()
  {
    return instance;
  }


  /**
   * Sets the value of field 'instance'.
   *
   * @param aInstance the instance name
   */
  public void setInstance(String aInstance)
  {
    instance = aInstance;
  }

  /**
   * Returns the value of the field 'subSystem'.
   *
   * @return DB2System
   * @see #setSubSystem(DB2System)
   */
  public DB2System getSubSystem()
  {
    return subSystem;
  }


  /**
   * Sets the value of field 'subSystem'.
   *
   * @param aSubSystem the system object
   */
  public void setSubSystem(DB2System aSubSystem)
  {
    subSystem = aSubSystem;
  }

  /**
   * Returns the value of the field 'databasealias'.
   *
   * @return String
   * @see #setDatabasealias(String)
   */
  public String getDatabasealias()
  {
    return databasealias;
  }


  /**
   * Sets the value of field 'databasealias'.
   *
   * @param aDatabasealias the database alias
   */
  public void setDatabasealias(String aDatabasealias)
  {
    databasealias = aDatabasealias;
  }


  /**
   * Stringizes.
   *
   * @return stringized
   */
  public String toString()
  {
    return
      "SubscriptionDProprMaster: " + super.toString() +
      "; SID=" + getSID() +
      "; subSystem=" + getSubSystem() +
      "; subInstance=" + getSubInstance() +
      "; subDatabase=" + getSubDatabase() +
      "; alias=" + getDatabasealias();
  }

  /**
   * Returns the value of the field 'subInstance'.
   *
   * @return Instance
   * @see #setSubInstance(Instance)
   */
  public Instance getSubInstance()
  {
    return subInstance;
  }

  /**
   * Sets the value of field 'subInstance'.
   *
   * @param aSubInstance <code>Instance</code>
   */
  public void setSubInstance(Instance aSubInstance)
  {
    subInstance = aSubInstance;
  }

  /**
   * Returns the value of the field 'subDatabase'.
   *
   * @return Database
   * @see #setSubDatabase(Database)
   */
  public Database getSubDatabase()
  {
    if (subDatabase != null &&
        getUserid() != null && getPassword() != null &&
        !getUserid().equals("") && !getPassword().equals(""))
      getSubInstance();
    return subDatabase;
  }

  /**
   * Sets the value of field 'subDatabase' and takes its alias as
   * databasealias.
   *
   * @param aSubDatabase <code>Database</code>
   */
  public void setSubDatabase(Database aSubDatabase)
  {
    // A null database leaves the alias unchanged.
    subDatabase = aSubDatabase;
    if (subDatabase != null)
      setDatabasealias(subDatabase.getAlias());
  }

  /**
   * Predicate that checks that Master contains entries in DSY.repl_master.
   */
  public boolean isMaster()
  {
   return true;
  }

  /**
   * Returns the database to connect as: the databasealias, which is
   * set to the database name if it is null.
   *
   * @return String
   */
  public String getConnectAsDatabase()
  {
    // Side effect: the first call without an alias stores the database name as the alias, and
    // later setDatabase calls do not change it.
    if (getDatabasealias() == null)
      setDatabasealias(getDatabase());
    return getDatabasealias();
  }

}
