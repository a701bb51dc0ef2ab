/*
 * Represents one row of the DSY.ADAPTERS table as a navigator tree object, and holds the SQL that
 * reads, inserts, updates and deletes such rows. The static finders build a WHERE clause and hand
 * it to getAdapters, which runs one SELECT that also counts the DSY.SUBSCRIPTIONS rows referencing
 * each adapter, and wraps each row in a new instance parented to the given folder. Instances keep
 * the column values as strings; the updateX methods write one column by id, while the setters
 * change only memory. delete refuses built-in ids and adapters with subscriptions, both in Java
 * and in the DELETE predicate, and runs in a manual-commit transaction. The remaining methods
 * supply icons, columns, row data and popup actions to the tree and container UI.
 */
package com.ibm.mobileservices.admin.adapter;

import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionDelete;
import com.ibm.mobileservices.admin.common.ActionEdit;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;

import common.ContainerColumn;
import common.Context;
import common.DeleteInterface;
import common.ObjectDataInterface;
import common.SQLExecute;
import common.SloshBucketItemInt;

import calbefen.DB2UDBObject;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Icon;

import navigator.NavAction;

/**
 * After a committed delete, observers are notified through the inherited setChanged and
 * notifyObservers with the string "DELETE".
 */
public final class Adapter extends DB2UDBObject implements DeleteInterface, SloshBucketItemInt {

   // DSY.ADAPTERS to store Adapter definitions

   private static ContainerColumn[] detailColumns =
      {new ContainerColumn(DSYStringPool.get(252), navigator.NavObject.class)};


   /**
    * Ids of the built-in adapters. delete and getPopupActions check them to refuse deletion and
    * hide all actions, and the DELETE statement excludes them again in SQL.
    */
   public static final String ID_DSYFILE = "00000000000000000000000000";
   public static final String SIGNATURE_DSYFILE = "DSYFILE";
   public static final String ID_DSYDPROPR = "00000000000000000000000001";
   public static final String SIGNATURE_DSYDPROPR = "DSYDPROPR";
   public static final String ID_DSYJDBC = "00000000000000000000000002";
   public static final String SIGNATURE_DSYJDBC = "DSYJDBC";
   public static final String ID_DSYPIM = "00000000000000000000000003";
   public static final String SIGNATURE_DSYPIM = "DSYPIM";
   public static final String SIGNATURE_DSYCUSTOM = "DSYCUSTOM";
   /**
    * Position i here matches position i in DSY_ADAPTER_SIGNATURES. SIGNATURE_DSYCUSTOM is in
    * neither array, so isCustomSignature returns true for it.
    */
   public static final String [] DSY_ADAPTER_IDS =
      {ID_DSYFILE, ID_DSYDPROPR, ID_DSYJDBC, ID_DSYPIM};
   public static final String [] DSY_ADAPTER_SIGNATURES =
      {SIGNATURE_DSYFILE, SIGNATURE_DSYDPROPR, SIGNATURE_DSYJDBC, SIGNATURE_DSYPIM};


   /**
    * Supplies connections to delete and lookups, and the prefix for getFullObjectName; it stays
    * null after the no-argument constructor, and refreshSubscriptions then does nothing.
    */
   private Database database;

   // Data Objects equal to table

   private String id                  = "";          // Adapter ID
   private String name                = "";          // Adapter Name
   private String description         = "";          // Adapter Description
   private String file_attributes     = "";          // File name, etc
   private String comm_attributes     = "";          // Server name, etc
   private String classname           = "";          // Customizer class name
   private String signature           = "";          // Adapter type
   /**
    * Text of the count(*) subquery, not a number; isValidToDelete compares it as a string.
    */
   private String subscriptionCount   = "";


   // collateral objects

   private Vector subscriptions = new Vector();


   /**
    * Leaves database null and every column field as an empty string.
    */
   public Adapter() {
   }


   public Adapter(Database aDatabase) {
      if (DSYUtilities.tracingConstructor()) {
         DSYUtilities.traceConstructor(getClass().getName(), new Object[] {aDatabase});
      }
      setDatabase(aDatabase);
   }


   // values are trimmed; if refreshMisc is true linked collections are filled in

   public Adapter(Database aDatabase, String aId, String aName, String aDescription, String aFile_attributes,
         String aComm_attributes, String aSignature, String aSubscriptionCount, String aClassname,
         boolean refreshMisc) {

      if (DSYUtilities.tracingConstructor()) {
         DSYUtilities.traceConstructor(getClass().getName(), new Object[] {aDatabase, aId, aName, aDescription, aFile_attributes, aComm_attributes, aSignature, aSubscriptionCount, aClassname, "" + refreshMisc});
      }

      setDatabase(aDatabase);

      // A null argument passes through untrimmed and replaces the empty-string default. The
      // subscription count is the only value not trimmed here.
      if (aId != null) aId = aId.trim();
      if (aName != null) aName = aName.trim();
      if (aDescription != null) aDescription = aDescription.trim();
      if (aFile_attributes != null) aFile_attributes = aFile_attributes.trim();
      if (aComm_attributes != null) aComm_attributes = aComm_attributes.trim();
      if (aSignature != null) aSignature = aSignature.trim();
      if (aClassname != null) aClassname = aClassname.trim();

      setId(aId);
      setName(aName);
      setDescription(aDescription);
      setFile_attributes(aFile_attributes);
      setComm_attributes(aComm_attributes);
      setSignature(aSignature);
      setSubscriptionCount(aSubscriptionCount);
      setClassname(aClassname);

      // Loads this adapter's subscriptions through Subscription.getSubscriptionsForAdapterId, so a
      // getAdapters call with refreshMisc true does this once per returned row.
      if (refreshMisc) {
         refreshMisc();
      }

   }


   // isCustomSignature
   // Returns true if the given signature is not a known DSY adapter signature

   public static boolean isCustomSignature(String sig) {

      // A null signature counts as custom, so callers need no separate null check.
      if (sig == null) {return true;}

      return (!DSYUtilities.contains(DSY_ADAPTER_SIGNATURES, sig));

   } // isCustomSignature


   // getAdapter
   // Uses getAdapters to get a single Adapter object for the supplied Adapter ID
   // If not found a null is returned
   // param refresh - if true linked collections are filled in

   public static Adapter getAdapter(Database db, String aId, boolean refresh) {

      Vector adapters = new Vector();

      // The id is quoted by getSQLId before going into the clause. Both no match and more than one
      // match give null.
      getAdapters(db, adapters, null, "DSY.ADAPTERS.ID=" + getSQLId(aId), refresh);
      if ((adapters != null) && (adapters.size() == 1)) {
         return (Adapter) adapters.elementAt(0);
      } else {
         return null;
      }

   } // getAdapter


   // getAdaptersBySignature

   public static Vector getAdaptersBySignature(Database db, String aSig) {

      Vector adapters = new Vector();

      adapters = getAdapters(db, adapters, null, "DSY.ADAPTERS.SIGNATURE=" + getSQLSignature(aSig), true);
      if (adapters == null) adapters = new Vector();

      return adapters;

   } // getAdaptersBySignature


   // getAdaptersAllUnknown
   // returns all Adapters with a signature that is not part of the DSY_ADAPTER_SIGNATURES array

   public static Vector getAdaptersAllUnknown(Database db) {

      Vector adapters = new Vector();

      // With the four built-in signatures the clause becomes "DSY.ADAPTERS.SIGNATURE not
      // in(s1,s2,s3,s4)", where each sN is what getSQLSignature makes of the constant; the comma
      // is left off after the last item.
      String whereClause = "DSY.ADAPTERS.SIGNATURE not in(";
      for (int i=0; i<DSY_ADAPTER_SIGNATURES.length; i++) {
         whereClause += getSQLSignature(DSY_ADAPTER_SIGNATURES[i]);
         if (i < DSY_ADAPTER_SIGNATURES.length - 1) whereClause += ',';
      }
      whereClause += ')';
      adapters = getAdapters(db, adapters, null, whereClause, true);
      if (adapters == null) adapters = new Vector();

      return adapters;

   } // getAdaptersAllUnknown


   /**
    * Appends one Adapter per row to the passed vector and returns it. A failure to connect, query
    * or read is reported through DSYUtilGUI, and the method then returns a fresh empty vector,
    * dropping any rows already added. adapterFolder may be null.
    */
   public static Vector getAdapters(Database db, Vector adapters, AdapterFolder adapterFolder, String whereClause, boolean refreshMisc) {

      Context context = new Context(null);
      Connection con = db.getConnection(context);
      // The connection is freed on this early-return path as well, because the context has already
      // been handed to getConnection.
      if (context.getSQLException() != null) {
         DSYUtilGUI.handleException(context);
         adapters = new Vector();
         db.freeConnection(con);
         return adapters;
      }

      // Column 8 is a correlated subquery that counts subscriptions for each adapter, so
      // isValidToDelete works without a second query.
      String sql = "SELECT DSY.ADAPTERS.ID, DSY.ADAPTERS.NAME, DSY.ADAPTERS.DESCRIPTION, DSY.ADAPTERS.FILE_ATTRIBUTES, DSY.ADAPTERS.COMM_ATTRIBUTES, DSY.ADAPTERS.SIGNATURE, DSY.ADAPTERS.CLASSNAME, (select count(*) from DSY.SUBSCRIPTIONS where DSY.SUBSCRIPTIONS.ADAPTER_ID=DSY.ADAPTERS.ID) FROM DSY.ADAPTERS";
      // A blank clause leaves out WHERE. A non-blank one is wrapped in parentheses so it stays one
      // grouped predicate ahead of ORDER BY.
      if (whereClause.trim().length() > 0) {
         sql += " WHERE (" + whereClause + ')';
      }
      sql += " ORDER BY DSY.ADAPTERS.NAME";

      if (DSYUtilities.tracingSQL()) {
         DSYUtilities.traceSQL("com.ibm.mobileservices.admin.adapter.Adapter", "getAdapters", new Object[] {db, adapters, adapterFolder, whereClause, String.valueOf(refreshMisc)}, sql);
      }

      context.setSQL(sql);
      SQLExecute sqlExecute = new SQLExecute(context);
      sqlExecute.run();

      // SQLExecute leaves the result set in the context; null there means the statement failed,
      // and the context holds the error.
      ResultSet rs = context.getResultSet();

      if (rs == null) {
         DSYUtilGUI.handleException(context);
         adapters = new Vector();
      } else {

         try {

            while (rs.next()) {
               String rs1 = rs.getString(1); if (rs1 != null) rs1 = rs1.trim();
               String rs2 = rs.getString(2); if (rs2 != null) rs2 = rs2.trim();
               String rs3 = rs.getString(3); if (rs3 != null) rs3 = rs3.trim();
               String rs4 = rs.getString(4); if (rs4 != null) rs4 = rs4.trim();
               String rs5 = rs.getString(5); if (rs5 != null) rs5 = rs5.trim();
               String rs6 = rs.getString(6); if (rs6 != null) rs6 = rs6.trim();
               String rs7 = rs.getString(7); if (rs7 != null) rs7 = rs7.trim();
               String rs8 = rs.getString(8); if (rs8 != null) rs8 = rs8.trim();
               // Column 8 (the count) is passed before column 7 (the class name) to match the
               // constructor's parameter order, which puts aSubscriptionCount before aClassname.
               Adapter adapter = new com.ibm.mobileservices.admin.adapter.Adapter(db, rs1, rs2, rs3, rs4, rs5, rs6, rs8, rs7, refreshMisc);
               ((DB2UDBObjectUI) adapter).setParentTreeObject(adapterFolder);
               adapters.addElement(adapter);
            }

            rs.close();

         } catch (SQLException e) {
            DSYUtilGUI.handleException(e);
            adapters = new Vector();
         }
      }

      // Reached on every path past the connection check, so the connection is returned whether
      // reading succeeded or not.
      db.freeConnection(con);

      return adapters;

   }  // getAdapters



   // refreshAdapter
   // re-retrieves the Adapter from the DB

   public void refreshAdapter() {

      // Loads a fresh copy by id, with subscriptions, and copies every field except id and
      // database into this instance. If the row no longer exists, nothing changes and the
      // container is not refreshed.
      Adapter newAdapter = Adapter.getAdapter(getDatabase(), getId(), true);
      if (newAdapter != null) {
         setName(newAdapter.getName());
         setDescription(newAdapter.getDescription());
         setFile_attributes(newAdapter.getFile_attributes());
         setComm_attributes(newAdapter.getComm_attributes());

         setSignature(newAdapter.getSignature());
         setSubscriptionCount(newAdapter.getSubscriptionCount());
         setSubscriptions(newAdapter.getSubscriptions());
         setClassname(newAdapter.getClassname());

         // Redraws the shared container so its columns show the reloaded values.
         DSYCenter center = DSYCenter.getInstance();
         center.getContainer().refreshContainer();
      }

   } // refreshAdapter


   // hidden
   // refreshMisc

   private void refreshMisc() {
      // Subscriptions are the only linked collection loaded.
      refreshSubscriptions();
   }



   // refreshSubscriptions

   public void refreshSubscriptions() {
      // Skipped when there is no database or no id. Otherwise the list is replaced by a new vector
      // before it is filled, so entries from an earlier load do not carry over.
      if (getDatabase() != null && getId() != null && !getId().equals("")) {
         setSubscriptions(new Vector());
         Subscription.getSubscriptionsForAdapterId(getDatabase(), getId(), getSubscriptions());
      }
   } // refreshSubscriptions


   /**
    * Writes only ID and NAME, with an id made by DSYUtilities.generateUnique, through the caller's
    * context. The generated id is kept in the database only; lookupId finds it again by name.
    */
   public void insert(Context context, String aName) {

      String sql = "INSERT INTO DSY.ADAPTERS (ID,NAME) VALUES("+DSYUtilities.generateUnique() +','+getSQLName(aName)+')';
      if (DSYUtilities.tracingSQL()) {
         DSYUtilities.traceSQL(getClass().getName(), "insert", new Object[] {context, aName}, sql);
      }

      context.setSQL(sql);
      SQLExecute sqlExecute = new SQLExecute(context);
      sqlExecute.run();


      // add the inserted Adapter to its parent's collection so that it need not be reloaded from the database
      if (!context.apiError()) {
         // The adapter is added to its parent's collection only when the insert reported no API
         // error and a parent is set.
         if (getParentTreeObject() != null) {
            ((DB2UDBObject) getParentTreeObject()).addChildToCollection(this);
         }
      }
   } // insert


   // lookupId
   // retrieves the Id from known name
   // returns null if not found

   public static String lookupId(Context context, String aName) {

      // Runs on the caller's context and connection, unlike lookupName. Returns null when no row
      // matches, when the query fails, or when reading throws.
      String aId = null;
      String sql = "SELECT DSY.ADAPTERS.ID FROM DSY.ADAPTERS WHERE (DSY.ADAPTERS.NAME=" +getSQLName(aName)+ ')';

      if (DSYUtilities.tracingSQL()) {
         DSYUtilities.traceSQL("com.ibm.mobileservices.admin.adapter.Adapter", "lookupId", new Object[] {context, aName}, sql);
      }

      context.setSQL(sql);
      SQLExecute sqlExecute = new SQLExecute(context);
      sqlExecute.run();

      ResultSet rs = context.getResultSet();

      if (rs != null) {
         try {
            // Only the first matching row is read.
            if (rs.next()) {
               String rs1 = rs.getString(1); if (rs1 != null) rs1 = rs1.trim();
               aId = rs1;
            }
            rs.close();
         } catch (SQLException e) {
            DSYUtilGUI.handleException(e);
            aId = null;
         }
      }

      return aId;

   } // lookupId


   // lookupName
   // retrieves the name from known id
   // returns null if not found

   public static String lookupName(Database db, String aId) {

      // A null or empty id returns null before any connection is opened.
      if (aId == null || aId.equals("")) return null;

      // Opens and frees its own connection, so the caller needs no context.
      Context context = new Context(null);
      Connection con = db.getConnection(context);
      if (context.getSQLException() != null) {
         DSYUtilGUI.handleException(context);
         db.freeConnection(con);
         return null;
      }

      String aName = null;
      String sql = "SELECT DSY.ADAPTERS.NAME FROM DSY.ADAPTERS WHERE (DSY.ADAPTERS.ID=" +Adapter.getSQLId(aId)+ ')';

      if (DSYUtilities.tracingSQL()) {
         DSYUtilities.traceSQL("com.ibm.mobileservices.admin.adapter.Adapter", "lookupName", new Object[] {context, aId}, sql);
      }

      context.setSQL(sql);
      SQLExecute sqlExecute = new SQLExecute(context);
      sqlExecute.run();

      ResultSet rs = context.getResultSet();

      if (rs != null) {
         try {
            if (rs.next()) {
               String rs1 = rs.getString(1); if (rs1 != null) rs1 = rs1.trim();
               aName = rs1;
            }
            rs.close();
         } catch (SQLException e) {
            DSYUtilGUI.handleException(e);
            aName = null;
         }
      }

      db.freeConnection(con);

      return aName;

   } // lookupName


   /**
    * Each updateX quotes the value with the matching getSQLX and writes one column through update.
    * The in-memory field is left unchanged, so callers pair it with the setter.
    */
   public void updateName(Context context, String aValue) {
      update(context, "NAME", getSQLName(aValue));
   }


   public void updateDescription(Context context, String aValue) {
      update(context, "DESCRIPTION", getSQLDescription(aValue));
   }


   public void updateFile_attributes(Context context, String aValue) {
      update(context, "FILE_ATTRIBUTES", getSQLFile_attributes(aValue));
   }


   public void updateComm_attributes(Context context, String aValue) {
      update(context, "COMM_ATTRIBUTES", getSQLComm_attributes(aValue));
   }


   public void updateClassname(Context context, String aValue) {
      update(context, "CLASSNAME", getSQLClassname(aValue));
   }


   public void updateSignature(Context context, String aValue) {
      update(context, "SIGNATURE", getSQLSignature(aValue));
   }


   private void update(Context context, String aField, String aValue) {

      // The value arrives already quoted and is joined as is; DSYUtilities.whereId adds the WHERE
      // on this object's id, for example SET NAME = quoted name, followed by that clause.
      String sql = "UPDATE DSY.ADAPTERS SET " +aField+ " = " +aValue+ DSYUtilities.whereId(getId());

      if (DSYUtilities.tracingSQL()) {
         DSYUtilities.traceSQL(getClass().getName(), "update", new Object[] {context, aField, aValue}, sql);
      }

      context.setSQL(sql);
      SQLExecute sqlExecute = new SQLExecute(context);
      sqlExecute.run();

   } // update


   public boolean isValidToDelete() {
      // An empty count (not loaded) and "0" both allow deletion; any other text, such as "3",
      // blocks it.
      if (!getSubscriptionCount().equals("") && !getSubscriptionCount().equals("0")) {
         return false;
      } else {
         return true;
      }
   }


   /**
    * Returns null when it refuses before touching the database. Otherwise it returns the context
    * of the attempt, whose apiError and SQL exception tell the outcome.
    */
   public Context delete() {

      // Return null without doing anything if the Adapter is one of the built-in Adapters

      if (DSYUtilities.contains(DSY_ADAPTER_IDS, getId())) {
         DSYUtilGUI.displayDSYMessage(Messages.DSYM088E, new String[] {getName()} );
         return null;
      }


      if (!isValidToDelete()) {
         DSYUtilGUI.displayDSYMessage(Messages.DSYM102E, new String[] {getName()});
         return null;
      }


      Context context = new Context(null);
      ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(2, new String[] {getName()}));

      // If no connection is obtained, the error is shown and the context is still returned without
      // any SQL being run.
      Connection con = database.getConnection(context);

      if (context.getSQLException() != null) {

         DSYUtilGUI.handleException(context);

      } else {

         try {

            // Manual commit lets a failed DELETE be rolled back; both the normal path and the
            // catch block set autocommit back to true afterwards.
            con.setAutoCommit(false);

            String sql = "DELETE FROM DSY.ADAPTERS";

            sql += DSYUtilities.whereId(getId());

            // The following ensures that there are no referencing subscriptions and the adapter is not a known DSY built-in.
            // If either is not the case the predicate fails and no adapter is deleted.

            sql += " and ((select count(*) from DSY.SUBSCRIPTIONS where DSY.SUBSCRIPTIONS.ADAPTER_ID=" +getSQLId()+ ") = 0)";

            // With the four built-in ids, the tail reads "and (DSY.ADAPTERS.ID not in(a,b,c,d))",
            // where each letter is getSQLId of one built-in id.
            sql += " and (DSY.ADAPTERS.ID not in(";
            for (int i=0; i<DSY_ADAPTER_IDS.length; i++) {
               sql += getSQLId(DSY_ADAPTER_IDS[i]);
               if (i < DSY_ADAPTER_IDS.length - 1) sql += ',';
            }
            sql += "))";

            context.setSQL(sql);

            if (DSYUtilities.tracingSQL()) {
               DSYUtilities.traceSQL(getClass().getName(), "delete", null, sql);
            }

            SQLExecute sqlExecute = new SQLExecute(context);
            sqlExecute.run();

            progressIndicator.stop();

            // On an API error the work is rolled back, and the error is shown only when the
            // context carries an SQLException.
            if (context.apiError()) {
               con.rollback();
               if (context.getSQLException() != null) {
                  DSYUtilGUI.handleException(context);
               }
            } else {
               // Observers hear about the deletion only after the commit has succeeded.
               con.commit();
               setChanged();
               notifyObservers("DELETE");
            }

            con.setAutoCommit(true);

         } catch (SQLException e) {

            // Failures during this cleanup are ignored so that the original SQLException is the
            // one reported.
            try { con.rollback(); } catch (Exception ex) { }
            try { con.setAutoCommit(true); } catch (Exception ex) { }

            progressIndicator.stop();
            DSYUtilGUI.handleException(e);

         }

      }

      // Also reached on the connection-failure path, where the window was not stopped earlier.
      progressIndicator.stop();

      // Frees the connection on every path, including the one where getting it failed.
      database.freeConnection(con);

      return context;

   } // delete


   // allIsValid
   // returns true if all properties have been set and the object can be inserted

   public boolean allIsValid() {

      // Needs a non-empty id and name, as DSYUtilities.hasData judges them; the other columns may
      // be empty.
      if (DSYUtilities.hasData(getId()) &&
         DSYUtilities.hasData(getName())) {
            return true;
      }

      return false;
   }

   /**
    * Each pair quotes one column: the instance form quotes the current field, and the static form
    * quotes any given value. Description and class name pass true as the second argument of
    * DSYUtilities.quote, the other columns pass false, and the id goes through quoteId.
    */
   public String getSQLId() {return getSQLId(getId());}
   public static String getSQLId(String s) {return DSYUtilities.quoteId(s, false);}

   public String getSQLName() {return getSQLName(getName());}
   public static String getSQLName(String s) {return DSYUtilities.quote(s, false);}

   public String getSQLDescription() {return getSQLDescription(getDescription());}
   public static String getSQLDescription(String s) {return DSYUtilities.quote(s, true);}

   public String getSQLFile_attributes() {return getSQLFile_attributes(getFile_attributes());}
   public static String getSQLFile_attributes(String s) {return DSYUtilities.quote(s, false);}

   public String getSQLComm_attributes() {return getSQLComm_attributes(getComm_attributes());}
   public static String getSQLComm_attributes(String s) {return DSYUtilities.quote(s, false);}

   public String getSQLClassname() {return getSQLClassname(getClassname());}
   public static String getSQLClassname(String s) {return DSYUtilities.quote(s, true);}

   public String getSQLSignature() {return getSQLSignature(getSignature());}
   public static String getSQLSignature(String s) {return DSYUtilities.quote(s, false);}


   // adapter get/set methods

   public String getCommand() {return DSYUtilities.getProperty(getComm_attributes(),"cmd");}

   /**
    * comm_attributes is a property string read by key: cmd, dest, qm and q for the four
    * communication getters.
    */
   public String getServer() {return DSYUtilities.getProperty(getComm_attributes(),"dest");}

   public String getQueueManagerSuffix() {return DSYUtilities.getProperty(getComm_attributes(),"qm");}

   public String getInputQueueName() {return DSYUtilities.getProperty(getComm_attributes(),"q");}


   // getLibname
   // returns the libname property of the file attributes

   public String getLibname() {
      // file_attributes is read the same way; the libname key is handled apart from the rest.
      return DSYUtilities.getProperty(getFile_attributes(),"libname");
   }


   // getOther
   // returns all file attribute properties other than libname

   public String getOther() {

      // Returns every property except libname, so getLibname and getOther together cover the whole
      // file_attributes string.
      return DSYUtilities.getPropertyNot(getFile_attributes(), new String[] {"libname"});

   } // getOther


   /**
    * Each setter rewrites the property string in memory only; updateComm_attributes is needed to
    * persist it.
    */
   public void setCommand(String s) {setComm_attributes(DSYUtilities.setProperty(getComm_attributes(), "cmd", s));}

   public void setServer(String s) {setComm_attributes(DSYUtilities.setProperty(getComm_attributes(), "dest", s));}

   public void setQueueManagerSuffix(String s) {setComm_attributes(DSYUtilities.setProperty(getComm_attributes(), "qm", s));}

   public void setInputQueueName(String s) {setComm_attributes(DSYUtilities.setProperty(getComm_attributes(), "q", s));}


   // setLibname
   // sets the libname property of the file attributes
   // the Adapter has to be updated to persist it

   public void setLibname(String s) {
      setFile_attributes(DSYUtilities.setProperty(getFile_attributes(), "libname", s));
   }


   // setOther
   // sets each name/value pair of the given string in the file attributes

   public void setOther(String s) {

      // tokenize string with ; and add each name/value pair to the file attributes

      StringTokenizer st = new StringTokenizer(s, ";");
      // Tokens are applied in order, each one working on the attributes already updated by the
      // token before it. A null argument throws NullPointerException from StringTokenizer, and an
      // empty string changes nothing.
      while (st.hasMoreTokens()) {
         String foo = st.nextToken();
         setFile_attributes(DSYUtilities.setProperty(getFile_attributes(), DSYUtilities.getPropertyName(foo), DSYUtilities.getPropertyValue(foo)));
      }
   }


   /**
    * Joins name and description with " - ", for example "Files - Local files". Only a null
    * description gives the name alone.
    */
   public String getNameDescription() {

      if (getDescription() != null) {
         return getName() + " - " + getDescription();
      }

      return getName();

   }



   /**
    * Returns null when the class name is empty or yields nothing. Class loading, instantiation and
    * the cast to AdapterCustomizerInterface throw on failure, and these exceptions reach the
    * caller.
    */
   public com.ibm.mobileservices.admin.adapter.AdapterCustomizer getCustomizerInstance() throws Exception {

      if ((getClassname() != null) && !getClassname().equals("")) {
         // Uses the piece that DSYUtilities.getLastStringByToken returns for the "/" token of the
         // stored class name.
         String customizerClassname = DSYUtilities.getLastStringByToken(getClassname(), "/");
         if (customizerClassname != null && !customizerClassname.equals("")) {
            // Strips the 6 characters of ".class", so "MyCust.class" becomes "MyCust" before
            // Class.forName.
            if (customizerClassname.endsWith(".class")) {
               customizerClassname = customizerClassname.substring(0, customizerClassname.length() -6);
            }
            if (DSYUtilities.tracingInfo()) {
               DSYUtilities.traceInfo(getClass().getName(), "getCustomizerClass", "customizerClassname=" +customizerClassname);
            }
            Class custClass = Class.forName(customizerClassname);
            // Needs a public no-argument constructor; the created object serves as a factory, and
            // its own getCustomizerInstance supplies the result.
            AdapterCustomizerInterface custInstance = (AdapterCustomizerInterface) custClass.newInstance();
            return custInstance.getCustomizerInstance();
         } else {
            return null;
         }
      } else {
         return null;
      }

   } // getCustomizerInstance


   // ---------- DB2UDBObject interface


   // isParent

   public boolean isParent(DB2UDBObject o) {

      // Only an AdapterFolder counts as a parent; instanceof is already false for null.
      if (o != null && o instanceof AdapterFolder) {
         return true;
      }

      return false;

   }




   // --------- DB2UDBObjectUI interface methods ---------


   public void getDisplayData(Object[] data) {

      // Fills five slots in the order of getColumns: the object, then description, class name,
      // signature and subscription count. data must hold at least five entries.
      data[0] = this;
      data[1] = DSYUtilities.display(getDescription());
      data[2] = DSYUtilities.display(getClassname());
      data[3] = DSYUtilities.display(getSignature());
      data[4] = DSYUtilities.display(getSubscriptionCount());
   }



   /**
    * Column order here has to match the slots that getDisplayData fills.
    */
   public ContainerColumn[] getColumns(Object scope) {

      ContainerColumn [] cols = new ContainerColumn[5];

      cols[0] = new ContainerColumn(DSYStringPool.get(252), navigator.NavObject.class);
      cols[1] = new ContainerColumn(DSYStringPool.get(99), String.class);
      cols[2] = new ContainerColumn(DSYStringPool.get(39), String.class);
      cols[3] = new ContainerColumn(DSYStringPool.get(322), String.class);
      cols[4] = new ContainerColumn(DSYStringPool.get(373), String.class);

      if (scope == null) {
         cols[0] = new ContainerColumn(cols[0].getName(), navigator.NavObject.class);
      }
      return cols;
   }



   public NavAction[] getPopupActions() {

      Vector v = new Vector();

      //
      // The built-in Adapters get no actions
      if (DSYUtilities.contains(DSY_ADAPTER_IDS, getId())) { // Known Adapter
         return new NavAction[0];
      }


      // Edit is always offered for adapters that are not built in.
      v.addElement(new ActionEdit(this));


      if (isValidToDelete()) {
         // A plain NavAction goes before Delete, and both appear only when the subscription count
         // allows deletion.
         v.addElement(new NavAction());
         v.addElement(new ActionDelete(this));
      }

      // Copies the vector into an array, keeping the order in which the actions were added.
      NavAction[] actions = new NavAction[v.size()];
      for (int i=0; i<v.size(); i++) {
         actions[i] = (NavAction) v.elementAt(i);
      }
      return actions;

   }


   /**
    * For a multiple selection, a single delete action covering every selected object is offered,
    * whatever each adapter's id or subscription count.
    */
   public NavAction[] getPopupActions(ObjectDataInterface[] selectedObjects) {

      new NavAction();

      NavAction [] actions = new NavAction[1];
      int count = 0;
      actions[count++] = new ActionDelete(selectedObjects);

      return actions;

   }

   public String getFullName() {

      // Same as toString, that is, the adapter name.
      return toString();

   }

   public String getFullObjectName() {

      // Prefixes the database's full name; with no name, only the database name is returned.
      if (getName() != null && !getName().equals("")) {
         return getDatabase().getFullName() + " - " + getName();
      } else {
         return getDatabase().getFullName();
      }

   } // getFullObjectName




   // isLeaf
   // All Adapters, regardless of origin, are always leaves (i.e. they do not have any child objects)

   public boolean isLeaf() {
      // Adapters have no child objects in the tree.
      return true;
   }


   // getIcon

   public Icon getIcon() {

      // Picks an icon by built-in signature; a null, custom or unknown signature gets the generic
      // icon.
      if (getSignature() != null) {
         if (getSignature().equals(SIGNATURE_DSYFILE)) return DB2UDBObjectUI.loadIcon(415);
         if (getSignature().equals(SIGNATURE_DSYJDBC)) return DB2UDBObjectUI.loadIcon(417);
         if (getSignature().equals(SIGNATURE_DSYDPROPR)) return DB2UDBObjectUI.loadIcon(419);
         if (getSignature().equals(SIGNATURE_DSYPIM)) return DB2UDBObjectUI.loadIcon(423);
      }
      return DB2UDBObjectUI.loadIcon(413);

   } // getIcon



   // obtainDetails

   public void obtainDetails() {};



   // getDetailColumns

   public ContainerColumn[] getDetailColumns() {
      // One static array, shared by all instances.
      return detailColumns;
   }




   // getData(Object, Object)
   // from DB2UDBObjectUI
   // display data if container
   // compare data if collection

   public void getData(Object[] data, Object scope) {
      // A null scope means container display. Any other scope fills comparison data, where slot 0
      // holds the name instead of the object.
      if (scope == null) {
         getDisplayData(data);
      } else {
         getData(data);
      }
   }


   // getData(Object)
   public void getData(Object[] data) {
      getDisplayData(data);
      // Overwrites slot 0 with the name so that rows compare by text, not by object.
      data[0] = getName();   // we need the name for the comparison
   }




   // ---------- DB2UDBObject ----------


   public String toString() {
      // The tree shows the name, which may be an empty string for a new adapter.
      return getName();
   }


   // getters/setters


   public Database getDatabase (){
      return database;
   }


   public void setDatabase (Database param) {
      database = param;
   }


   public String getId (){
      return id;
   }

   public void setId (String param) {
      id = param;
   }


   public String getName (){
      return name;
   }


   public void setName (String param) {
      name = param;
   }


   public String getDescription (){
      return description;
   }


   public void setDescription (String param) {
      description = param;
   }


   public String getFile_attributes (){
      return file_attributes;
   }


   public void setFile_attributes (String param) {
      file_attributes = param;
   }


   public String getComm_attributes (){
      return comm_attributes;
   }


   public void setComm_attributes (String param) {
      comm_attributes = param;
   }


   public String getClassname (){
      return classname;
   }


   public void setClassname (String param) {
      classname = param;
   }


   public String getSignature (){
      return signature;
   }


   public void setSignature (String param) {
      signature = param;
   }


   public String getSubscriptionCount (){
      return subscriptionCount;
   }


   /**
    * No numeric check is made; isValidToDelete compares the text as it is stored.
    */
   public void setSubscriptionCount (String param) {
      subscriptionCount = param;
   }


   public Vector getSubscriptions() {
      return subscriptions;
   }


   /**
    * Keeps the given vector itself, so after refreshAdapter this adapter shares the vector of the
    * temporary copy.
    */
   public void setSubscriptions(Vector param) {
      subscriptions = param;
   }



   public static final String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor Corp.";


} // class definition
