/*
 * Models one table of a DB2 subsystem as a navigator node, filled from rows of the SYSTABLES
 * catalog and able to list, create, alter, rename and drop tables. Listing works in two steps: a
 * buildListSQL overload turns a scope object and an optional filter into a SELECT, and
 * getChildren(Context, Vector) runs that SQL and maps each row to a new Table. Callers around
 * those two steps take a connection from the subsystem first and free it afterwards. The catalog
 * fields loaded by refreshDetails or getChildren, plus the column and key vectors filled by the
 * populate methods or setters, are the shared state that the getters, getData and buildCreateSQL
 * read. Because of this, the populate methods must run before buildCreateSQL if its CREATE
 * statement is to include keys and constraints.
 */
package db2_390;

import com.ibm.db2.tools.common.CommonTrace;
import com.ibm.mobileservices.admin.DSYStringPool;

import common.CMDef;
import common.CommonContext;
import common.CommonSampleContentsInterface;
import common.ContainerColumn;
import common.Context;
import common.DB2id;
import common.DDLExecute;
import common.Drop;
import common.DropInterface;
import common.ErrorHandler;
import common.ObjectAction;
import common.Retryable;
import common.SQLExecute;
import common.SQLInterface;
import common.SampleContents;
import common.TableContents;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;

import navigator.NavAction;
import navigator.NavCatalogColumn;
import navigator.NavFilterCriteria;
import navigator.NavFilterHandler;
import navigator.NavObject;
import navigator.NavStringPool;
import navigator.NavTrace;
import navigator.Navigator;
import navigator.NavigatorFrame;
import navigator.NavigatorRegistry;
import navigator.PluginInfoInterface;
import navigator.ShowRelated;
import navigator.ShowRelatedTargetInterface;
import navigator.ToolsSettings;

import repl.DPDefRepSource;

/**
 * A table node that is either a leaf for one table or, when isContainer is set, a folder listing
 * tables. Every constructor here clears isContainer, and getRelatedObjects sets it on helpers made
 * by reflection. The flag changes the icon, the info-area name, the plugin type and the profile
 * key.
 */
public class Table extends DB2MVSObject
      implements ShowRelatedInterface390,
                 ShowRelatedTargetInterface,
                 DropInterface,
                 LocateInterface390,
                 CommonSampleContentsInterface,
                 D391StringPoolValues,
                 D390StringPoolValues,
                 PluginInfoInterface
{
   /**
    * Heading texts fetched once at class load from the string pools; they label the detail columns
    * and the related-object keys.
    */
   private static final String NameTxt         = D391StringPool.get(548);
   private static final String CreatorTxt      = D391StringPool.get(549);
   private static final String DatabaseTxt     = D391StringPool.get(550);
   private static final String TableSpaceTxt   = D391StringPool.get(551);
   private static final String TotalColsTxt    = D391StringPool.get(552);
   private static final String ClusterTypeTxt  = D391StringPool.get(553);
   private static final String StatusTxt       = D391StringPool.get(554);
   private static final String LabelTxt        = D391StringPool.get(555);
   private static final String ChkFlagTxt      = D391StringPool.get(556);
   private static final String ChkRIDTxt       = D391StringPool.get(557);
   private static final String CreatedByTxt    = D391StringPool.get(558);
   private static final String DataCaptureTxt  = D391StringPool.get(559);
   private static final String TotChkConsTxt   = D391StringPool.get(560);
   private static final String TotRowsTxt      = D391StringPool.get(561);
   private static final String EncodSchemeTxt  = D391StringPool.get(562);
   private static final String AuditingTxt     = D391StringPool.get(563);
   private static final String KeyColumnsTxt   = D391StringPool.get(564);
   private static final String RemarksTxt      = D391StringPool.get(565);
   /**
    * The related-object keys. getRelatedObjects tests BaseTablesTxt with ==, so the callers must
    * pass back these same String instances handed out by getRelatedObjectKeys.
    */
   private static final String AliasesTxt      = D390StringPool.get(52);
   private static final String DatabasesTxt    = D390StringPool.get(62);
   private static final String IndexesTxt      = D390StringPool.get(74);
   private static final String PackagesTxt     = D390StringPool.get(78);
   private static final String PlansTxt        = D390StringPool.get(80);
   private static final String SynonymsTxt     = D390StringPool.get(91);
   private static final String BaseTablesTxt   = D390StringPool.get(54);
   private static final String TablesTxt       = D390StringPool.get(93);
   private static final String TableSpacesTxt  = D390StringPool.get(95);
   private static final String ViewsTxt        = D390StringPool.get(103);
   private static final String TriggersTxt     = D390StringPool.get(97);
   private static final String Sp_Dash_SpTxt   = D390StringPool.get(14);

    /**
     * Detail columns used when the scope is a Database, so there is no database column. The 17
     * entries must line up one for one with the values getData writes in its Database branch.
     */
    private static NavCatalogColumn[] detailColumns =
    {
      new NavCatalogColumn(NameTxt,         navigator.NavObject.class, "name"        ),
      new NavCatalogColumn(CreatorTxt,      java.lang.String.class,    "creator"     ),
      new NavCatalogColumn(TableSpaceTxt,   java.lang.String.class,    "tsname"      ),
      new NavCatalogColumn(TotalColsTxt,    java.lang.Integer.class,   "colcount"    ),
      new NavCatalogColumn(ClusterTypeTxt,  java.lang.String.class,    "clustertype" ),
      new NavCatalogColumn(StatusTxt,       java.lang.String.class,    "status"      ),
      new NavCatalogColumn(LabelTxt,        java.lang.String.class,    "label", true, false),
      new NavCatalogColumn(ChkFlagTxt,      java.lang.String.class,    "checkflag"   ),
      new NavCatalogColumn(ChkRIDTxt,       java.lang.String.class,    "checkrid5b"  ),
      new NavCatalogColumn(CreatedByTxt,    java.lang.String.class,    "createdby"   ),
      new NavCatalogColumn(DataCaptureTxt,  java.lang.String.class,    "datacapture" ),
      new NavCatalogColumn(TotChkConsTxt,   java.lang.Integer.class,   "checks"      ),
      new NavCatalogColumn(TotRowsTxt,      java.lang.Float.class,     "cardf"       ),
      new NavCatalogColumn(EncodSchemeTxt,  java.lang.String.class,    "encoding_scheme"),
      new NavCatalogColumn(AuditingTxt,     java.lang.String.class,    "auditing"    ),
      new NavCatalogColumn(KeyColumnsTxt,   java.lang.Integer.class,   "keycolumns"  ),
      new NavCatalogColumn(RemarksTxt,      java.lang.String.class,    "remarks", true, false )
    };
    
    /**
     * Detail columns for every other scope: the same list with the database column in third place,
     * 18 entries, matching the second branch of getData.
     */
    private static NavCatalogColumn[] detailColumns2 =
    {
      new NavCatalogColumn(NameTxt,         navigator.NavObject.class, "name"        ),
      new NavCatalogColumn(CreatorTxt,      java.lang.String.class,    "creator"     ),
      new NavCatalogColumn(DatabaseTxt,     java.lang.String.class,    "dbname"      ),
      new NavCatalogColumn(TableSpaceTxt,   java.lang.String.class,    "tsname"      ),
      new NavCatalogColumn(TotalColsTxt,    java.lang.Integer.class,   "colcount"    ),
      new NavCatalogColumn(ClusterTypeTxt,  java.lang.String.class,    "clustertype" ),
      new NavCatalogColumn(StatusTxt,       java.lang.String.class,    "status"      ),
      new NavCatalogColumn(LabelTxt,        java.lang.String.class,    "label", true, false),
      new NavCatalogColumn(ChkFlagTxt,      java.lang.String.class,    "checkflag"   ),
      new NavCatalogColumn(ChkRIDTxt,       java.lang.String.class,    "checkrid5b"  ),
      new NavCatalogColumn(CreatedByTxt,    java.lang.String.class,    "createdby"   ),
      new NavCatalogColumn(DataCaptureTxt,  java.lang.String.class,    "datacapture" ),
      new NavCatalogColumn(TotChkConsTxt,   java.lang.Integer.class,   "checks"      ),
      new NavCatalogColumn(TotRowsTxt,      java.lang.Float.class,     "cardf"       ),
      new NavCatalogColumn(EncodSchemeTxt,  java.lang.String.class,    "encoding_scheme"),
      new NavCatalogColumn(AuditingTxt,     java.lang.String.class,    "auditing"    ),
      new NavCatalogColumn(KeyColumnsTxt,   java.lang.Integer.class,   "keycolumns"  ),
      new NavCatalogColumn(RemarksTxt,      java.lang.String.class,    "remarks", true, false )
    };
    
  /**
   * One row pairing the display text for tables with this class name; getSQLObjectTypes returns it
   * whole and getFindObjectTypes reads column 0.
   */
  private static final String[][] stringTable =
   { { TablesTxt, "db2_390.Table" }

   };

    
    /**
     * Codes as stored in the catalog, compared against values read from SYSTABLES; TB_TYPE_TABLE
     * is the type test in almost every list predicate.
     */
    public static final String TB_TYPE_TEMP = "G";
    public static final String TB_TYPE_TABLE = "T";
    
    public static final String TB_STATUS_INCOMPLETE = "I";
    public static final String TB_STATUS_COMPLETE = "X";
    
    public static final String TB_RESTRICT_DROP_YES = "Y";
    
    public static final String TB_CHECK_PENDING_YES = "C";
    
    public static final String TB_DATACAPTURE_YES = "Y";
    
    public static final String TB_ENCODE_EBCDIC = "E";
    
    public static final String TB_ENCODE_ASCII  = "A";

    /**
     * Codes returned by the getters and checked when building DDL. Some differ from the catalog
     * codes they come from: a catalog check flag of "C" is reported as CHECK_PENDING "Y".
     */
    public final static String RESTRICT_ON_DROP    = "Y";
    public final static String NO_RESTRICT_ON_DROP = "N";
    
    public final static String CHECK_PENDING       = "Y";
    public final static String NO_CHECK_PENDING    = "N";
    
    public final static String STATUS_INCOMPLETE      = "I";
    public final static String STATUS_COMPLETE_WITH_INDEX = "X";
    public final static String STATUS_COMPLETE         = "C";
    
    public final static String DATA_CAPTURE        = "Y";
    public final static String NO_DATA_CAPTURE     = "N";
    
    public final static String ENCODE_EBCDIC       = "E";
    public final static String ENCODE_ASCII        = "A";
    public final static String ENCODE_DEFAULT      = " ";
    
    /**
     * Values kept in the auditing field; setAuditing maps the words ALL, CHANGES and NONE to them,
     * and buildCreateSQL maps them back.
     */
    public final static String AUDIT_ALL           = "A";
    public final static String AUDIT_CHANGE        = "C";
    public final static String AUDIT_NONE          = "N";
    
    
  private static Vector DetailColumns;
    
  /**
   * Source of connections, ZParms and the catalog schema; nearly every database method
   * dereferences it. Table(Database, String) leaves it null when given a null database.
   */
  protected Subsystem  subsystem;
  protected Database   database;
  protected Tablespace tbsp;
  /**
   * buildCreateSQL adds an OBID clause for any value except -1.
   */
  protected int        obid;
  protected int        npages;
  protected String       iType;
  protected String     dbname;
  protected String     tsname;
  protected int        colCount;
  /**
   * Holds the restrict-on-drop flag read from CLUSTERTYPE; getRestrictOnDrop, setRestrictOnDrop
   * and buildCreateSQL all compare it with "Y".
   */
  protected String     clusterType;
  protected int        keyCols;
  protected String     status;
  protected String     label;
  protected String     checkFlag;
  protected String     creator;
  protected String     createdBy;
  protected String     dataCapture;
  /**
   * A positive count makes populateCheckCons query the check constraints; zero skips the query.
   */
  protected int        checksCount;
  protected float      rowCount;
  protected String     encodeScheme;
  protected String     auditing;
  /**
   * Display text, not the raw RID: either five blanks or X'<hex>' built from the HEX() column of
   * the list query.
   */
  protected String     checkrid5b;
  protected String     remarks;
  /**
   * A positive count makes populateForeignKeys query the foreign keys; zero leaves the vector
   * empty.
   */
  protected int        parents;
  /**
   * These five vectors are filled by the populate methods or the setters and read by
   * buildCreateSQL. That method iterates columns without a null check, so columns must be set
   * before it is called.
   */
  protected Vector     columns;
  protected String     editProc;
  protected String     validProc;
  protected Vector     primKey;
  protected Vector     uniqKeys;
  protected Vector     foreignKeys;
  protected Vector     checkCons;

 
  private static final String copyright = "Licensed Materials -- Property of IBM\n" +
                 "(c) Copyright International Business Machines Corporation, 2000-2002.\n" +
                 "All Rights Reserved.\n" +
                 "US Government Users Restricted Rights -\n" +
                 "Use, duplication or disclosure restricted by\n" +
                 "GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Builds a leaf with an empty dbname; creator stays null until set, and getCreator then yields
    * "".
    */
   public Table(Subsystem subsystem, String name)
   {
     super(name);
	   
	 dbname = "";  
     this.subsystem = subsystem;
     super.isContainer = false;
   }
   
   public Table(Subsystem subsystem, String name, String creator)
   {
     this(subsystem,  name);
      
     this.creator = creator;
   }   

   /**
    * Takes both dbname and subsystem from the database. A null database leaves dbname empty and
    * subsystem null, so setSubsystem is needed before any database call.
    */
   public Table(Database database, String name)
   {
     super(name);
	 
	 this.database  = database;
	 
	 if (database != null)
	 {
	  this.dbname    = database.getName();
	  this.subsystem = database.getSubsystem(); 
     }  
     else
     {
	  this.dbname = "";	 
     }	  
     super.isContainer = false;	   
   }
           
   /**
    * Keeps the given subsystem even if the database carries another one, and copies only the
    * database name.
    */
   public Table(Subsystem subsystem, Database database, String name)
   {
     this(subsystem,  name);
	 
	 this.database = database;
	 
	 if (database != null)
	 {
	   this.dbname = database.getName();
	 }  
   }   
   
   /**
    * Runs DROP TABLE on a fresh connection and returns the context holding any error. If no
    * connection can be had, it returns before any SQL and there is nothing to free.
    */
   public CommonContext drop(Retryable retry)
   { 
     NavTrace navTrace = new NavTrace(this, "drop()");

     Context   context = new Context(retry);
     Connection con = subsystem.getConnection(context);
     
     if (context.getException() != null)
     {
       ((CommonTrace) navTrace).write(context.getException());
       return context;
     }
     
     // Uses the raw creator field, not getCreator; for example, creator C and name T give "drop
     // table C.T".
     context.setSQL("drop table " + creator + "." + getName());
     
     
     DDLExecute ddlExecute = new DDLExecute(context);
     ddlExecute.run();
     
     if (context.getException() != null)
     {
      ((CommonTrace) navTrace).write(context.getException());
     }

     // Observers hear "DELETE" only after the statement succeeded, so a failed drop leaves the
     // node in place.
     if (!context.hasError())
     {
       setChanged();
       notifyObservers("DELETE");
     }
     
     // The connection goes back to the pool on both the success and the DDL-failure paths.
     subsystem.getConnectionPoolManager().freeConnection(con);
     
     return context;
   }

   public String getObjectType()
   {
     return D390StringPool.get(92);
   }
   
   /**
    * Builds a fresh popup menu on each call, with entries that depend on the subsystem's utilities
    * mask and add-on presence.
    */
   public synchronized NavAction[] getPopupActions()
   {
     NavAction[] actions;
     // With no subsystem the mask keeps every bit set, so the load entry below is included.
     long        utils = Long.MAX_VALUE;

     if (subsystem != null)
     {
       utils = subsystem.getUtilities();
     }
     
     int size = 0;

     Vector v = new Vector();
     
     // This submenu is added to the list before its three items are attached; the vector holds the
     // same object, so the items still show.
     NavAction defReplSource = new NavAction(D390StringPool.get(177), 1);
      
     v.addElement(new AlterTable     (D390StringPool.get(122)     ));
     v.addElement(new RenameTable    (D390StringPool.get(172)    ));
     v.addElement(new Drop           (NavStringPool.get(3) ));
     v.addElement(defReplSource);
     // Argument-less NavAction entries are placed between the groups of actions.
     v.addElement(new NavAction()    );
     v.addElement(new DisplayPrivileges(D390StringPool.get(160)));
     v.addElement(new NavAction()    );
     v.addElement(new SampleContents (D390StringPool.get(187),"ttacn01"));

     // load utility available
     if ((utils & 0x20L) != 0)
     {
       v.addElement(new TbspLoad (D390StringPool.get(156)));
       v.addElement(new NavAction() );
     }

     // GenerateSQL and the entry after it appear only when a subsystem exists and reports
     // isADB2REPresent.
     if (subsystem != null && subsystem.isADB2REPresent())
     {
       v.addElement(new GenerateSQL(D390StringPool.get(155)));
       v.addElement(new NavAction() );
     }
     v.addElement(new ShowRelated    (D390StringPool.get(192)    ));

    
     defReplSource.add(new DPDefRepSource(D390StringPool.get(178), true));
     defReplSource.add(new DPDefRepSource(D390StringPool.get(179), false));
     defReplSource.add(new DPDefRepSource(DSYStringPool.get(393), true, true));

     
     // The vector is copied into an array. The first element, the AlterTable action, is then
     // marked default, which requires it to be an ObjectAction.
     size = v.size();
     actions = new NavAction[size];

     for (int i = 0; i < size; i++)
     {
       actions[i] = (NavAction)v.elementAt(i);
     }

     ((ObjectAction)actions[0]).setDefault(true);


     return actions;
   }
   
   /**
    * Reloads this table's catalog row by creator and name, using the same select list as the list
    * query, and overwrites the fields from it.
    */
   public Context refreshDetails(Retryable retry)
   {
     NavTrace  navTrace = new NavTrace(this, "refreshDetails()");
     Context    context = new Context(retry);

     String delimiter = subsystem.getZParms(context).getSQLDELI();
     String escape = subsystem.getZParms(context).getSQLEscape();
     String whereClause = "A.CREATOR=";
     
     // With a null or blank creator, the row is looked up under the connection user id from the
     // pool's user info instead.
     if((creator == null) || (creator.trim().length() == 0))
        whereClause += (delimiter + DB2id.undelimited(
          subsystem.getConnectionPoolManager().getUserInfo().userid, delimiter, escape)    + delimiter);
     else
       whereClause += (delimiter + DB2id.undelimited(creator, delimiter, escape) + delimiter );
     
     // With delimiter ' , creator C and name T, the clause becomes A.CREATOR='C' and A.NAME='T'.
     whereClause += " and A.NAME="  + delimiter +
                                        DB2id.undelimited(getName(), delimiter, escape) + delimiter;
     
     NavFilterCriteria critera = new NavFilterCriteria(whereClause);

     Connection con = subsystem.getConnection(context);
     
     if (context.getException() != null)
     {
       ((CommonTrace) navTrace).write(context.getException());
       return context;
     }
         
     // obj is null, so buildListSQL supplies (A.TYPE='T') and appends the clause above through the
     // filter criteria.
     context.setSQL(buildListSQL(delimiter, null, critera));
     
     SQLExecute sqlExecute = new SQLExecute(context);
     sqlExecute.run();

     if (context.getException() != null)
     {
       ((CommonTrace) navTrace).write(context.getException());
       subsystem.freeConnection(con);
       return context;
     }

     ResultSet rs = context.getResultSet();

     try
     {
       // Only the first row is read. If none comes back, the fields keep their old values and the
       // context shows no error.
       if (rs.next())
       {
         // The column numbers follow the select list in buildListSQL: 1 NAME, 2 CREATOR, 3 OBID, 4
         // NPAGES, 5 DBNAME, 6 TSNAME, 7 COLCOUNT, 8 CLUSTERTYPE, 9 KEYCOLUMNS, and so on to 23
         // VALPROC. Reordering that list means changing every getter here.
         setName(DB2id.DB2String (rs.getString(1), escape));
         creator = DB2id.DB2String (rs.getString(2).trim(), escape);
         dbname = DB2id.DB2String (rs.getString(5).trim(), escape);
         tsname = DB2id.DB2String (rs.getString(6).trim(), escape);
         obid    = rs.getInt(3);
         npages  = rs.getInt(4);
         colCount= rs.getInt(7);
         clusterType = rs.getString(8);
         status  = rs.getString(10);
         label   = rs.getString(11);
         checkFlag = rs.getString(12);
         createdBy = DB2id.DB2String (rs.getString(13).trim(), escape);

         // hex of an all-blank (EBCDIC) RID
         if( rs.getString(19).equals("4040404040") )
           
           checkrid5b = "     ";
         
         else
           checkrid5b = "X'"+rs.getString(19)+"'";
           // Despite the indentation, this and the lines after it run for every fetched row; only
           // the checkrid5b assignment above belongs to the else.
           dataCapture = rs.getString(14);
           checksCount = rs.getInt(15);
           rowCount    = rs.getFloat(16);
           encodeScheme= rs.getString(17);
           auditing    = rs.getString(18);
           keyCols     = rs.getInt(9);
           remarks     = rs.getString(20);
           parents = rs.getInt(21);
           // trim is called directly, so the EDPROC and VALPROC columns must come back non-null.
           editProc  = rs.getString(22).trim();
           validProc = rs.getString(23).trim();
         }
       
       context.getStatement().close();
       
     }
     catch(Exception e)
     {
       context.setException(e);
       ((CommonTrace) navTrace).write(context.getException());
     }
     
      subsystem.freeConnection(con);
      
      return context;
   }

   /**
    * Runs the SQL already set on the context and appends one Table per row to children, without
    * clearing it first. The caller must have opened the connection and must free it; this method
    * does neither.
    */
   public Context getChildren(Context context, Vector children)
   {
     NavTrace  navTrace = new NavTrace(this, "getChildren()");
     
     SQLExecute sqlExecute = new SQLExecute(context);
     sqlExecute.run();

     if (context.getException() != null)
     {
       ((CommonTrace) navTrace).write(context.getException());
       return context;
     }

     // ZParms is read only after the query succeeds, and only its escape character is used when
     // unescaping names.
     ZParms zp = subsystem.getZParms(context);
     
     if (context.getException() != null)
     {
       ((CommonTrace) navTrace).write(context.getException());
       return context;
     }
    
     String sep  = zp.getSQLEscape();

     ResultSet rs = context.getResultSet();

     try
     {
       while (rs.next())
       {
          Table table;
          // Children inherit this node's database when it has one; otherwise they are tied only to
          // the subsystem.
          if(this.database != null)
          {
            table       = new Table(getSubsystem(), getDatabase(), DB2id.DB2String (rs.getString(1), sep));
          }  
          else
          {
            table       = new Table(getSubsystem(), DB2id.DB2String (rs.getString(1), sep));
         }
         table.creator     = DB2id.DB2String (rs.getString(2).trim(), sep);
         table.dbname      = DB2id.DB2String (rs.getString(5).trim(), sep);
         table.tsname      = DB2id.DB2String (rs.getString(6).trim(), sep);
         table.obid        = rs.getInt(3);
         table.npages	     = rs.getInt(4);
         table.colCount    = rs.getInt(7);
         table.clusterType = rs.getString(8);
         table.status      = rs.getString(10);
         table.label       = rs.getString(11);
         table.checkFlag   = rs.getString(12);
         table.createdBy   = DB2id.DB2String (rs.getString(13).trim(), sep);
         
         // Same row-to-field mapping as refreshDetails, applied to the new child instead of to
         // this node.
         if( rs.getString(19).equals("4040404040") )
           table.checkrid5b = "     ";
         else
           table.checkrid5b = "X'"+rs.getString(19)+"'";
         table.dataCapture = rs.getString(14);
         table.checksCount = rs.getInt(15);
         table.rowCount    = rs.getFloat(16);
         table.encodeScheme= rs.getString(17);
         table.auditing    = rs.getString(18);
         table.keyCols     = rs.getInt(9);
         table.remarks     = rs.getString(20);
         table.parents     = rs.getInt(21);
         table.editProc    = rs.getString(22).trim();
         table.validProc   = rs.getString(23).trim();
         
         table.setSubsystem(getSubsystem());
         
         children.addElement(table);
       }
      
       // The statement is closed only when every row mapped cleanly; on an exception the error is
       // stored in the context and the method returns.
       context.getStatement().close();
     }
     catch(Exception e)
     {
       context.setException(e);
       ((CommonTrace) navTrace).write(context.getException());
       return context;
     }
     return context;
   }
   
    /**
     * Reads the SQL delimiter from the subsystem's ZParms using a fresh context built on the
     * retryable.
     */
    public static String getDelimiter(Subsystem subsystem,Retryable retryable)
   {
     Context context = new Context(retryable);

     String delimiter = subsystem.getZParms(context).getSQLDELI();

     return delimiter;
   }
   
   /**
    * Convenience form with no retry handler.
    */
   public Context getChildren(Vector children, NavFilterCriteria incomingFilter)
   {
     
     return ( getChildren(children, incomingFilter, (Retryable)null) );
     
   }
   
   /**
    * Lists the tables in this node's database scope. With no prefilter it first counts the matches
    * and, when there are too many, lets the user narrow the list before the real query runs.
    */
   public Context getChildren(Vector children, NavFilterCriteria incomingFilter, 
                              Retryable retry)
   {
     NavTrace  navTrace = new NavTrace(this, "getChildren(NavFilterCriteria, Retryable)");
     NavFilterCriteria filter = getPrefilterCriteria();
     int[] childCount = { 0 };
     
     // When a prefilter exists, the count-and-prompt step is skipped and the node is marked as
     // prefiltered.
     if (filter != null)
     {
       filter.getSQLPart(false, true);
       setIsPrefiltered(true);
     } else {
       setIsPrefiltered(false);
     }
     
     Context    context = new Context(retry);
     Connection con     = subsystem.getConnection(context);
     
     if (context.getException() != null)
     {
       ((CommonTrace) navTrace).write(context.getException());
       return context;
     }
     
     if (filter == null)
     {
       NavFilterHandler filterHandler;
       // When the retry object is a Navigator, its frame becomes the owner of the filter dialog;
       // otherwise the handler is made without one.
       if (retry instanceof Navigator) {
         filterHandler = new NavFilterHandler(((Navigator)retry).getFrame());
       } else {
          filterHandler = new NavFilterHandler();
       }
       filter = new NavFilterCriteria(filterHandler);
       
       // Count-only SQL for the database scope; it runs on the same context and connection as the
       // later list query.
       context.setSQL(buildListSQL(true, subsystem.getZParms(context).getSQLDELI(),
                                   database, filter));
 
        getChildCount(context, childCount);
     
        if (context.getException() != null)
        {
            ((CommonTrace) navTrace).write(context.getException());
            subsystem.freeConnection(con);
            return context;
        }
         // The threshold comes from the settings of the registry's first tool.
         ToolsSettings ts = ToolsSettings.getSingleInstance((NavigatorFrame)NavigatorRegistry.getSingleInstance().getTool(0));
         int filterCount = ts.getFilterCount();
         // Suppose the threshold is 500: a count of 1200 opens the filter dialog through
         // obtainFilter, while 300 goes straight to the list. A threshold of 0 or below turns the
         // prompt off.
         if (filterCount > 0)
         {
            if (childCount[0] > filterCount) 
            {
               filter.obtainFilter(this);
            }
         }
      }
     
     // The final list SQL always uses database as the scope, together with whatever filter is now
     // in place.
     context.setSQL(buildListSQL(subsystem.getZParms(context).getSQLDELI(), 
                                 database, filter));
     
     
     // Errors from the query stay in the context, which is returned after the connection is freed.
     getChildren(context, children);
     
     subsystem.freeConnection(con);
     
     return context;
   }

   /**
    * Lists the tables related to obj, which is used as the scope of buildListSQL, on a connection
    * taken and freed here.
    */
   public Context findChildren(Vector children, Object obj, NavFilterCriteria filter, Retryable retryable)
   {
     NavTrace navTrace = new NavTrace(this, "findChildren(" + obj +")");
     
     Context    context = new Context(retryable);
     Connection con     = subsystem.getConnection(context);
     
     if (context.getException() != null)
     {
         ((CommonTrace) navTrace).write(context.getException());
         return context;
     }

     context.setSQL(buildListSQL(subsystem.getZParms(context).getSQLDELI(), obj, filter));

     getChildren(context, children);

     subsystem.freeConnection(con);

     return context;
   }

   public Context findChildren(Vector children, NavFilterCriteria filter, Retryable retryable)
   {
    return ( findChildren(children, null, filter, retryable) );
   }


   /**
    * The overloads below all end in the five-argument form, with bCountOnly and getBaseTables
    * defaulting to false.
    */
   public String buildListSQL(String delimiter, Object obj, NavFilterCriteria filter)
   {
     return buildListSQL(false, delimiter, obj, filter);
   }
   
   public String buildListSQL(String delimiter, Object obj, NavFilterCriteria filter, 
                              boolean getBaseTables)
   {
     return buildListSQL(false, delimiter, obj, filter, getBaseTables);
   }
   
   public String buildListSQL(boolean bCountOnly, String delimiter, Object obj, NavFilterCriteria filter )
   {
     return buildListSQL(bCountOnly, delimiter, obj, filter, false);
   }

   /**
    * Picks the FROM list and predicate from the class of obj, wraps them and the filter's SQL in
    * parentheses, and returns either the row query or the COUNT(*) query. Every query ends in FOR
    * FETCH ONLY WITH UR.
    */
   public String buildListSQL(boolean bCountOnly, String delimiter, Object obj, NavFilterCriteria filter, 
                              boolean getBaseTables)
   {		
    // 23 columns in a fixed order; refreshDetails and getChildren read them by position.
    String        columns     = "A.NAME, " +
                                "A.CREATOR, " +
                                "A.OBID, " +
                                "A.NPAGES, " +
                                "A.DBNAME, " +
                                "A.TSNAME, " +
                                "A.COLCOUNT, " +
                                "A.CLUSTERTYPE, " +
                                "A.KEYCOLUMNS, " +
                                "A.STATUS, " +
                                "A.LABEL, " +
                                "A.CHECKFLAG, " +
                                "A.CREATEDBY, " +
                                "A.DATACAPTURE, " +
                                "A.CHECKS, " +
                                "A.CARDF, " +
                                "A.ENCODING_SCHEME, " +
                                "A.AUDITING, " +
                                "HEX(A.CHECKRID5B), " +
                                "A.REMARKS, " +
                                "A.PARENTS, " +
                                "A.EDPROC, " +
                                "A.VALPROC";
                                
    String        tables = null;
    
    String        predicate = null;
    String        filterPredicate = null;
    
    String        count_tables = null;
    
    String        count_predicate = null;

    String        iSelectStmt = null;
    String        iCountSQL = null;
        
    if (filter != null)
    {
        filterPredicate = filter.getSQLPart();
    } else {
        filterPredicate = null;
    }
            
    // No scope: every row of type T in the catalog's SYSTABLES.
    if(obj == null)
    {
      count_tables = subsystem.getSysSchema() + ".SYSTABLES" + 
                     " A";
      tables = count_tables;
      
      count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE + delimiter;
      predicate = count_predicate;     
    }      
    
    else if(obj instanceof Alias)
    { 
      // Alias scope: SYSTABLES is joined with itself, and B is the alias row of type A whose
      // TBNAME and TBCREATOR point at table A.
      count_tables = subsystem.getSysSchema() + ".SYSTABLES" + 
                     " A, "+subsystem.getSysSchema()+".SYSTABLES B";
      tables = count_tables;
      
      count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE    + delimiter +
                                          " AND " +
                       "A.NAME=B.TBNAME" +
                                          " AND " +
                       "A.CREATOR=B.TBCREATOR" +
                                          " AND " +
                       "B.TYPE="+ delimiter + "A"    + delimiter +
                                          " AND " +
                       "B.NAME="+ delimiter +
                       DB2id.undelimited(((Alias)obj).getName(), delimiter) + delimiter      +
                                          " AND " +
                       "B.CREATOR="+ delimiter +
                       DB2id.undelimited(((Alias)obj).getAuthid(), delimiter) + delimiter;

      predicate = count_predicate;
    }
    
    else if(obj instanceof Database)
    {
        // Database scope: tables whose DBNAME is that database; "T" here is the same code as
        // TB_TYPE_TABLE.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + 
                       " A";
        tables = count_tables;
        
        count_predicate = "A.TYPE="+ delimiter + "T" + delimiter +
                              " AND " +
                          "A.DBNAME="+ delimiter +
        							  DB2id.undelimited(((Database)obj).getName(), delimiter) + delimiter;
        predicate = count_predicate;
    }

    else if(obj instanceof Index)
    {
        // Index scope: the table the named index belongs to, matched on DBNAME, TBNAME and
        // TBCREATOR in SYSINDEXES.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + 
                       " A, "+subsystem.getSysSchema()+".SYSINDEXES B";
        tables = count_tables;
        
        count_predicate = "A.DBNAME=B.DBNAME" + " AND " +
                          "A.TYPE="+ delimiter + TB_TYPE_TABLE   + delimiter +
                                            " AND " +
                         "A.NAME=B.TBNAME" +
                                            " AND " +
                         "A.CREATOR=B.TBCREATOR" +
                                            " AND " +
                         "B.NAME="+ delimiter +
                          DB2id.undelimited(((Index)obj).getName(), delimiter) + delimiter   +
                                            " AND " +
                         "B.CREATOR="+ delimiter +
                          DB2id.undelimited(((Index)obj).getAuthid(), delimiter) + delimiter;
        predicate = count_predicate;
    }

    else if(obj instanceof Package)
    {
        // Package scope: tables listed in SYSPACKDEP as type-T dependencies of the package, found
        // by collection id and package name.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + 
                       " A, "+subsystem.getSysSchema()+".SYSPACKDEP B";
        tables = count_tables;
        
        count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE   + delimiter +
                                         " AND " +
                       "A.NAME=B.BNAME" +
                                         " AND " +
                       "A.CREATOR=B.BQUALIFIER" +
                                         " AND " +
                       "B.BTYPE="+ delimiter + TB_TYPE_TABLE    + delimiter +
                                         " AND " +
                       "B.DCOLLID="+ delimiter +
                       DB2id.undelimited(((Package)obj).getCollId(), delimiter) + delimiter +
                                         " AND " +
                       "B.DNAME="+ delimiter +
                       DB2id.undelimited(((Package)obj).getName(), delimiter) + delimiter;
        predicate = count_predicate;
    }
    
    else if(obj instanceof Plan)
    {
        // Plan scope: type-T dependencies of the plan in SYSPLANDEP, found by plan name only.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + " A, "+
                       subsystem.getSysSchema() +".SYSPLANDEP B";
        tables = count_tables;
        
        count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE   + delimiter +
                              " AND " +
                       "A.NAME=B.BNAME" +
                              " AND " +
                       "A.CREATOR=B.BCREATOR" +
                              " AND " +
                       "B.BTYPE="+ delimiter + TB_TYPE_TABLE    + delimiter +
                              " AND " +
                       "B.DNAME="+ delimiter + 
                                                DB2id.undelimited(((Plan)obj).getName(), delimiter)
                                                + delimiter;
        predicate = count_predicate;
    }

    else if(obj instanceof Synonym)
    {
        // Synonym scope: the table the synonym names in SYSSYNONYMS, found by synonym name and
        // creator.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + 
                       " A, "+subsystem.getSysSchema()+".SYSSYNONYMS B";
        tables = count_tables;
        
        count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE + delimiter +
                                   " AND " +
                        "A.NAME=B.TBNAME" +
                                   " AND " +
                        "A.CREATOR=B.TBCREATOR" +
                                   " AND " +
                        "B.NAME="+ delimiter +
                         DB2id.undelimited(((Synonym)obj).getName(), delimiter)+ delimiter +
                                   " AND " +
                        "B.CREATOR="+ delimiter +
                         DB2id.undelimited(((Synonym)obj).getAuthid(), delimiter)+ delimiter;
        predicate = count_predicate;
    }
    
    else if(obj instanceof Trigger)
    {
        // Trigger scope: the table the trigger is defined on; the table's CREATOR is matched
        // against the trigger's TBOWNER, and the trigger is found by name and schema.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + " A, "+
                       subsystem.getSysSchema() + ".SYSTRIGGERS B";
        tables = count_tables;

        count_predicate = "A.TYPE="+ 
                            delimiter + TB_TYPE_TABLE       + delimiter     +
                       " AND " +
                       "A.NAME=B.TBNAME" +
                       " AND " +
                       "A.CREATOR=B.TBOWNER" +
                       " AND " +
                       "B.NAME="+
                              delimiter + DB2id.undelimited(((Trigger)obj).getName(), delimiter) + delimiter     +
                       " AND " +
                       "B.SCHEMA="+
                              delimiter + DB2id.undelimited(((Trigger)obj).getSchema(), delimiter) + delimiter;
        
        predicate = count_predicate;

    }

    else if(obj instanceof Tablespace)
    {
        // Tablespace scope: tables whose DBNAME and TSNAME match the tablespace.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + " A";
        tables = count_tables;
        
        count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE    + delimiter +
                                          " AND " +
                    "A.DBNAME="+ delimiter + DB2id.undelimited(((Tablespace)obj).getDbname(), delimiter) + delimiter +
                                          " AND " +
                    "A.TSNAME="+ delimiter +
                    DB2id.undelimited(((NavObject)obj).getName(), delimiter) + delimiter;
        predicate = count_predicate;
    }

    else if(obj instanceof View)
    {
        // View scope: base tables of type T that the view depends on in SYSVIEWDEP, found by view
        // name and creator.
        count_tables = subsystem.getSysSchema() + ".SYSTABLES" + " A, "+
                       subsystem.getSysSchema() + ".SYSVIEWDEP B";
        tables = count_tables;
        
        count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE    + delimiter +
                              " AND " +
                     "A.NAME=B.BNAME" +
                              " AND " +
                     "A.CREATOR=B.BCREATOR" +
                              " AND " +
                     "B.BTYPE="+ delimiter + TB_TYPE_TABLE   + delimiter +
                              " AND " +
                     "B.DNAME="+ delimiter +
                     DB2id.undelimited(((NavObject)obj).getName(), delimiter) + delimiter +
                              " AND " +
                     "B.DCREATOR="+ delimiter+
                      DB2id.undelimited(((View)obj).getAuthid(),delimiter) + delimiter;
              
        predicate = count_predicate;
    }
    else if (obj instanceof DBUser)
    {
      // User scope: tables whose creator is the user's name.
      count_tables = subsystem.getSysSchema() + ".SYSTABLES" + " A";
      tables = count_tables;

      count_predicate = "A.TYPE="+ delimiter + TB_TYPE_TABLE    + delimiter         + 
                                        " AND " +
                        "A.CREATOR="+ delimiter + DB2id.undelimited(((NavObject)obj).getName(), delimiter) + delimiter;
      predicate = count_predicate;
    }

    else if(obj instanceof Table)
    {
	  // Base tables of obj: rows of SYSRELS where obj is the dependent, joined to the referenced
	  // table. DISTINCT collapses the repeats that occur when several relationships point at the
	  // same parent. Only the select parts are set in this branch.
	  if (getBaseTables) 
	  {
        columns = "DISTINCT " + columns;
        
        tables= subsystem.getSysSchema() + ".SYSTABLES" + " A, "+
                subsystem.getSysSchema() +".SYSRELS" + " B";
        
		predicate="A.TYPE="+ delimiter + TB_TYPE_TABLE + delimiter +
		                            " AND " +
		          "A.NAME=B.REFTBNAME" +
		                            " AND " +
	              "A.CREATOR=B.REFTBCREATOR"+
	                                " AND " +
	              "B.TBNAME="+ delimiter +
	              DB2id.undelimited(((NavObject)obj).getName(), delimiter) + delimiter +
                                " AND " +
	              "B.CREATOR="+ delimiter+
	              DB2id.undelimited(((Table)obj).getAuthid(), delimiter)+ delimiter;
	  }
	  else 
	  {
        // The opposite direction: tables whose relationships reference obj as the parent.
        columns = "DISTINCT " + columns;
      
        tables= subsystem.getSysSchema() + ".SYSTABLES" + " A, "+
                subsystem.getSysSchema() + ".SYSRELS" +" B";
	  
        predicate="A.TYPE="+ delimiter + TB_TYPE_TABLE + delimiter +
                                            " AND " +
                  "A.NAME=B.TBNAME" +
                                            " AND " +
                  "A.CREATOR=B.CREATOR" +
                                            " AND " +
                  "B.REFTBNAME="+ delimiter +
                  DB2id.undelimited(((NavObject)obj).getName(), delimiter) + delimiter + 
                                            " AND " +
                  "B.REFTBCREATOR="+ delimiter+
                  DB2id.undelimited(((Table)obj).getAuthid(), delimiter)+ delimiter;
	   }
    }    
    
    // The parentheses keep any OR inside a predicate from mixing with the AND that joins it to the
    // filter.
    if(predicate != null)
    {
      predicate = "("+predicate+")";
    }
    
    if (count_predicate != null)
    {
      count_predicate = "("+count_predicate+")";
    }

    if (filterPredicate != null)
    {
      filterPredicate = "(" + filterPredicate + ")";
    }    
    
    if (iSelectStmt == null)   
    {
       // With delimiter ' , schema S and no scope or filter, this gives SELECT <columns> FROM
       // S.SYSTABLES A WHERE (A.TYPE='T') FOR FETCH ONLY WITH UR; a filter adds AND (<filter>).
       if(predicate == null && filterPredicate == null)
          iSelectStmt = "SELECT "+columns+" FROM "+tables + " FOR FETCH ONLY WITH UR";
       else if(predicate == null && filterPredicate != null)
          iSelectStmt = "SELECT "+columns+" FROM "+tables+ " WHERE " + filterPredicate + " FOR FETCH ONLY WITH UR";
       else if(predicate != null && filterPredicate == null)
          iSelectStmt = "SELECT "+columns+" FROM "+tables+ " WHERE "+predicate + " FOR FETCH ONLY WITH UR";
       else if(predicate != null && filterPredicate != null)
          iSelectStmt = "SELECT "+columns+" FROM "+tables+ " WHERE "+predicate+" AND " + filterPredicate + 
             " FOR FETCH ONLY WITH UR";
    }
    
    if (iCountSQL == null)
    {
       // Same four cases as above, but over count_tables and count_predicate, returning a single
       // COUNT(*) value.
       if (count_predicate == null && filterPredicate == null)
       {
          iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " FOR FETCH ONLY WITH UR";        
       }
       else if (count_predicate == null && filterPredicate != null)
       {
          iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " WHERE " +  filterPredicate + " FOR FETCH ONLY WITH UR";
       }
       else if (count_predicate !=  null && filterPredicate == null)
       {
          iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " WHERE " + count_predicate + " FOR FETCH ONLY WITH UR";
       }
       else if (count_predicate != null && filterPredicate != null)
       {
          iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " WHERE "+ count_predicate+" AND "+
                        filterPredicate + " FOR FETCH ONLY WITH UR";
       }
    }
    
    if (bCountOnly) 
       return iCountSQL;
    else
       return iSelectStmt;
   }
   
   /**
    * Fills one detail row in the order set by getColumns for the same scope; the array must have
    * room for 17 values (Database scope) or 18 (any other scope).
    */
   public void getData( Object[] data, Object obj )
   {
     int i = 0;

     // Database scope leaves out dbname, since the database is already implied; the ints and the
     // float are boxed for the table model.
     if (obj instanceof Database)
     {
         data[i++] = this;
         data[i++] = creator;
         data[i++] = tsname;
         data[i++] = new Integer(colCount);
         data[i++] = clusterType;
         data[i++] = status;
         data[i++] = label;
         data[i++] = checkFlag;
         data[i++] = checkrid5b;
         data[i++] = createdBy;
         data[i++] = dataCapture;
         data[i++] = new Integer(checksCount);
         data[i++] = new Float(rowCount);
         data[i++] = encodeScheme;
         data[i++] = auditing;
         data[i++] = new Integer(keyCols);
         data[i++] = remarks;

     } else {

        data[i++] = this;
        data[i++] = creator;
        data[i++] = dbname;
        data[i++] = tsname;
        data[i++] = new Integer(colCount);
        data[i++] = clusterType;
        data[i++] = status;
        data[i++] = label;
        data[i++] = checkFlag;
        data[i++] = checkrid5b;
        data[i++] = createdBy;
        data[i++] = dataCapture;
        data[i++] = new Integer(checksCount);
        data[i++] = new Float(rowCount);
        data[i++] = encodeScheme;
        data[i++] = auditing;
        data[i++] = new Integer(keyCols);
        data[i++] = remarks;
     } 
       
   }
   
   public void setDatabase(Database database)
   {
     this.database = database;
   }

   public void setTbsp(Tablespace tbsp)
   {
     this.tbsp = tbsp;
   }
   
   /**
    * Returns "" for a null or blank dbname, so callers can test length without a null check.
    */
   public String getDbname()
   {
     if((dbname!=null)&&(dbname.trim().length()>0))
     {
	   return dbname;
	 }  
	 else
	 {
	   return "";
	 }  
   }
   
   
   public Database getDatabase()
   {
     return database;
   }
   
   /**
    * Resolves the Database object lazily. When none is held, or it has a blank name, the database
    * is queried with this table as the scope and the first result is kept. Later calls reuse it.
    */
   public Database getDatabase(Retryable retry)
   {
     NavTrace navTrace = new NavTrace(this, "getDatabase()");

     if((database == null)||(database.getName().trim().length() == 0))
     {
       Context   context = new Context(retry);
       Connection con = subsystem.getConnection(context);
       
       if (context.getException() != null)
       {
         ((CommonTrace) navTrace).write(context.getException());
       }
       else
       {
         Vector    objects = new Vector();
         // A throwaway non-container Database serves only to build the SQL and map the rows.
         Database d = new Database(subsystem, dbname);
         d.setContainer(false);
         context.setSQL(d.buildListSQL(subsystem.getZParms(context).getSQLDELI(), this, null));
         
         d.getChildren(context, objects);
         
         if(objects.size() > 0)
           setDatabase((Database)objects.elementAt(0));
         
         subsystem.freeConnection(con);
         
       }
       // An error dialog appears only when retry is a Window; otherwise the error is dropped and
       // the result may stay null.
       if ((context.hasError()) && (retry instanceof Window))
       {
         ErrorHandler.handleError((Component)retry, context);
       }
     }
     return database;
   }
   
   /**
    * Same lazy lookup for the tablespace, keyed only on tbsp being null and showing no error
    * dialog.
    */
   public Tablespace getTbsp(Retryable retry)
   {
     NavTrace navTrace = new NavTrace(this, "getTbsp()");

     if(tbsp == null)
     {
       Context   context = new Context(retry);
       Connection con = subsystem.getConnection(context);
       
       if (context.getException() != null)
       {
         ((CommonTrace) navTrace).write(context.getException());
       }
       else
       {
         Vector    objects = new Vector();
         Tablespace ts = new Tablespace(subsystem, tsname);
         context.setSQL(ts.buildListSQL(subsystem.getZParms(context).getSQLDELI(), this, null));
         
         ts.getChildren(context, objects);
         
         if(objects.size() > 0)
           setTbsp((Tablespace)objects.elementAt(0));
         
         subsystem.freeConnection(con);
         
       }
     }
     
     return tbsp;
   }
   
   public void setSubsystem(Subsystem subsystem)
   {
     this.subsystem = subsystem; 
   }
   
   /**
    * Falls back to the database's subsystem when this node has none; null when neither is set.
    */
   public Subsystem getSubsystem()
   {
     if(subsystem != null)
     {
       return subsystem;
     }
     if(database != null)
     {  
       return database.getSubsystem();
     }  
     return null;
   }

   /**
    * Chooses the column set that matches getData for the same scope.
    */
   public ContainerColumn[] getColumns(Object scope)
   {
     if (scope instanceof Database)
     { 
       return detailColumns;
     } else {
       return detailColumns2;
     }
   }

   public boolean isLeaf()
   {
     return true;
   }

   /**
    * Folders use the inherited icon; leaves use common icon 21.
    */
   public Icon getIcon(int state)
   {
      Icon  icon = null;
      
      if (isContainer)
      {
          return super.getIcon(state);
      }
      
      icon = loadCommonIcon(21);
    
      return icon;
   }
   
   /**
    * Builds the info-area title and, as a side effect, fills an empty dbname from the database.
    * dbname must not be null here. Example: subsystem S1, database D, creator C, table T give "S1
    * - D - C.T".
    */
   public String getNameForInfoArea()
   {
     if (dbname.length() == 0 && this.database != null) {
       dbname = this.database.getName();
     }
     if (isContainer())
     {
        if (dbname.length() > 0)
        {
           return getSubsystem().getName() + " - " + dbname;
        } else {
           return getSubsystem().getName();
        }
     } else {
        if (dbname.length() == 0) {
           return getSubsystem().getName();
        } else if (getName().length() == 0) {
          return getSubsystem().getName() + " - " + dbname;
        } else {
           return getSubsystem().getName() + " - " + dbname + " - " + getCreator() + "." + getName();
        }
     }
        
   }
       
    public String getShowRelatedTypeForInfoArea()
    {
      return D390StringPool.get(92);
    }

  public String getAuthid()
  {
     return getCreator();
  }

  /**
   * A qualified name when a creator is known: creator C and name T give "C.T", and a blank creator
   * gives just "T". Every DDL builder here uses it.
   */
  public String getTableName()
  {
     if(getAuthid().length() == 0)
     {
       return getName();
     }  
     return (getAuthid() + "." + getName());
  }

   public String[][] getSQLObjectTypes()
   {
      return stringTable;
   }

   /**
    * Returns column 0 of stringTable, the display texts.
    */
   public String[] getFindObjectTypes()
   {
      int size = stringTable.length;
      String[] keys = new String[size];
      
      for (int i=0;i<size;i++)
      {
         keys[i] = stringTable[i][0];
      }

      return keys;
   }

   /**
    * The delimiter and escape character come from CMDef390 for the resolved subsystem, not from
    * ZParms.
    */
   public char getDelimiter()
   {
     return CMDef390.getDelimiter(getSubsystem());
   }

   public char getEscCh()
   {
     return CMDef390.getEscCh(getSubsystem());
   }

   /**
    * Class names parallel to getRelatedObjectKeys, one index to one. Entries 6 and 7 are both
    * Table, told apart by their keys. DB2 version 5 drops the trigger entry, which gives 10
    * entries instead of 11.
    */
   public String[] getRelatedObjectTypes()
   {
      String[] keys;
      
      Context context = new Context();
    
      if (super.retry != null)
      {
        context.setRetryable(super.retry);
      }  
          
      // Both arrays run the same version check, so their lengths stay equal as long as the version
      // answer does not change between calls.
      if (getSubsystem().getDB2Version(context) ==
           subsystem.DB2VERSION_5)
      {
         keys = new String[10];
      
         keys[0] = "db2_390.Alias";
         keys[1] = "db2_390.Database";
         keys[2] = "db2_390.Index";
         keys[3] = "db2_390.Package";
         keys[4] = "db2_390.Plan";
         keys[5] = "db2_390.Synonym";
         keys[6] = "db2_390.Table";
         keys[7] = "db2_390.Table";
         keys[8] = "db2_390.Tablespace";
         keys[9] = "db2_390.View";
      } else {
         keys = new String[11];

         keys[0] = "db2_390.Alias";
         keys[1] = "db2_390.Database";
         keys[2] = "db2_390.Index";
         keys[3] = "db2_390.Package";
         keys[4] = "db2_390.Plan";
         keys[5] = "db2_390.Synonym";
         keys[6] = "db2_390.Table";
         keys[7] = "db2_390.Table";
         keys[8] = "db2_390.Tablespace";
         keys[9] = "db2_390.View";
         keys[10] = "db2_390.Trigger";
      }
      return keys;
   }
    
  /**
   * Key texts in the same order as getRelatedObjectTypes; index 6 (base tables) and index 7
   * (tables) select the two directions of the SYSRELS query.
   */
  public String[] getRelatedObjectKeys()
  {
    String[] keys;

    Context context = new Context();
    
    if (super.retry != null)
    {
        context.setRetryable(super.retry);
    }  
          
    if (getSubsystem().getDB2Version(context) ==
          subsystem.DB2VERSION_5)
    {
        keys = new String[10];
        
        keys[0] = AliasesTxt;
        keys[1] = DatabasesTxt;
        keys[2] = IndexesTxt;
        keys[3] = PackagesTxt;
        keys[4] = PlansTxt;
        keys[5] = SynonymsTxt;
        keys[6] = BaseTablesTxt;
        keys[7] = TablesTxt;
        keys[8] = TableSpacesTxt;
        keys[9] = ViewsTxt;

    } else {
        keys = new String[11];

        keys[0] = AliasesTxt;
        keys[1] = DatabasesTxt;
        keys[2] = IndexesTxt;
        keys[3] = PackagesTxt;
        keys[4] = PlansTxt;
        keys[5] = SynonymsTxt;
        keys[6] = BaseTablesTxt;
        keys[7] = TablesTxt;
        keys[8] = TableSpacesTxt;
        keys[9] = ViewsTxt;
        keys[10] = TriggersTxt;
    }
      return keys;
   }
    
   /**
    * Lists the objects of relatedType related to this table into objects. Base tables use a Table
    * helper; every other type is built by reflection.
    */
   public Context getRelatedObjects(String key, String relatedType, Vector objects, Retryable retry)
   {
     NavTrace navTrace = new NavTrace(this, "getRelatedObjects()");
	 
     Context    context = new Context();
      
     if (retry != null)
     {
        context.setRetryable(retry);
     }
     
     Connection con = subsystem.getConnection( context );
     
     if (context.getException() != null)
     {
        ((CommonTrace) navTrace).write(context.getException());
        return context;
     }
     
     // The table's database must resolve, possibly through a query of its own; if it does not, an
     // undefined-object message is returned and nothing is listed.
     Database tmpDB = getDatabase(retry);

     if(tmpDB == null)
	 {
	   Vector messages = new Vector();
	   messages.addElement(CMDef.UNDEFINED_OBJECT);
       context.setMessageText(messages);
       subsystem.freeConnection(con);
       return context;
     }  
     
     // Reference comparison: only the BaseTablesTxt instance returned by getRelatedObjectKeys
     // takes this branch, and an equal string built elsewhere goes to reflection. For the Tables
     // key, reflection creates a Table helper, whose buildListSQL lists the dependents.
     if ( key == BaseTablesTxt ) 
     {
        // An empty-named helper that only builds the parent-table SQL and maps the rows.
        Table object = new Table(subsystem, "");
    
        context.setSQL(object.buildListSQL(subsystem.getZParms(context).getSQLDELI(), 
                          this, null, true));

        object.getChildren(context, objects);
        
     } else {
         // relatedType must name a class that has a public (Subsystem, String) constructor and
         // implements ShowRelatedTargetInterface. If any step of the reflection fails, the context
         // comes back with that exception set.
         ShowRelatedTargetInterface yourObject;
         try
         {
            String objClass = relatedType;
            
            Class c = java.lang.Class.forName(objClass);
            
            Class[] parameterClasses = { Subsystem.class, String.class };
            
            Constructor cons = c.getConstructor(parameterClasses);
            
            Object[] parameters = { subsystem, "" };
            
            yourObject = (ShowRelatedTargetInterface)cons.newInstance(parameters);
            // The reflected helper is marked as a container when it is a DB2MVSObject, and is then
            // used to build the SQL and run getChildren.
            if (yourObject instanceof DB2MVSObject)
            ((DB2MVSObject)yourObject).setContainer(true);
         }
         catch(Exception ex)
         {
            context.setException(ex);
            ((CommonTrace) navTrace).write(context.getException());
            subsystem.freeConnection(con);
            return context;
         }

         context.setSQL(yourObject.buildListSQL(subsystem.getZParms(context).getSQLDELI(), this, null));

         yourObject.getChildren(context, objects);
      }
      
      subsystem.freeConnection(con);

      return context;
   }
   
   /**
    * Runs the count SQL already on the context and stores the result in childCount[0]. On failure
    * the slot keeps its previous value and the error stays in the context.
    */
   public Context getChildCount(Context context, int[] childCount)
   {
     NavTrace navTrace = new NavTrace(this, "getChildCount");

     
     SQLExecute sqlExecute = new SQLExecute(context);
     sqlExecute.run();
     
     if (context.getException() != null)
     {
        ((CommonTrace) navTrace).write(context.getException());
        return context;
     }
     
     ResultSet rs = context.getResultSet();
     
     try
     {
        // COUNT(*) returns one row, so the loop leaves that single value in the slot.
        while (rs.next())
        {
           childCount[0] = rs.getInt(1);
        }  
        context.getStatement().close();
     }
     catch( Exception ex )
     {
        context.setException(ex);
        ((CommonTrace) navTrace).write(context.getException());
        ((CommonTrace) navTrace).write("exception caught" + ex);
        ((CommonTrace) navTrace).x();
        return context;
     }
     
     ((CommonTrace) navTrace).write("COUNT of children = " + childCount[0]);
     ((CommonTrace) navTrace).x();
     
     return context;
  }
  
  /**
   * Tables whose CREATEDBY equals the catalog schema get the catalog action menu. createdBy must
   * be loaded first, since equals is called on it.
   */
  public String getMenuClassName() {
       if (createdBy.equals ( subsystem.getSysSchema() ))
           return "db2_390.CatalogActions";
       else
           return super.getMenuClassName();
       
  }

  
  /**
   * The database is the scope, and setScope requires one: any other object throws
   * ClassCastException on the cast.
   */
  public Object getScope() {
     return this.database;
  }
  
  public void setScope(Object scope) {
      this.database = (Database)scope;
  }


  /**
   * Trimmed creator, or "" when unset, so getTableName and getFullName never see null.
   */
  public String getCreator()
  {
    if(creator != null)
	{  
      return creator.trim();	
    }
    else
	{
	  return "";
	}	
  }

  public String getCreatedBy() { return createdBy; }
  public int    getColCount()  { return colCount; }
  public int    getObid()      { return obid; }
  public int    getKeyCols()   { return keyCols; }
  public int    getChecksCount()   { return checksCount; }
  public int    getParents()   { return parents; }
  public int    getNpages()  { return npages; }
  public float  getRowCount()    { return rowCount; }
  public String getDBName()    { return dbname; }
  /**
   * Trimmed tablespace name, or "" when unset; buildCreateSQL picks its IN clause from this.
   */
  public String getTSName() 
  {
    if(tsname != null)
	{  
      return tsname.trim();
    }
	else
	{
	  return "";
	}  
  }

  public String getEditProc() { return editProc; }
  public String getValidProc() { return validProc; }

  /**
   * status must be loaded. For example, "I" gives I, "X" gives X, and any other code, such as a
   * blank, gives C.
   */
  public String getStatus() 
  {
     if(status.equals(STATUS_INCOMPLETE))
     {
       return STATUS_INCOMPLETE;
     }
      
     if(status.equals(STATUS_COMPLETE_WITH_INDEX))
     {
       return STATUS_COMPLETE_WITH_INDEX;
     }
     
     return STATUS_COMPLETE;
  }

  public String getLabel() { return label; }
  public String getCheckRID() { return checkrid5b; }

  /**
   * The catalog code "C" is reported as "Y" and anything else as "N"; checkFlag must be non-null.
   */
  public String getCheckPending()
  {
      if(checkFlag.equals(TB_CHECK_PENDING_YES))
          return CHECK_PENDING;
      else
          return NO_CHECK_PENDING;
  }

  /**
   * Reads the CLUSTERTYPE field: "Y" gives "Y" and anything else gives "N".
   */
  public String getRestrictOnDrop()
  {
      if(clusterType.equals(TB_RESTRICT_DROP_YES))
          return RESTRICT_ON_DROP;
      else
          return NO_RESTRICT_ON_DROP;
  }

  /**
   * True only for "Y"; a null dataCapture throws.
   */
  public boolean getDataCapture()
  {
    if(dataCapture.equals(DATA_CAPTURE))
        return true;
    else
        return false;
  }

  /**
   * E and A pass through; anything else becomes a single blank, the default.
   */
  public String getEncodeScheme() 
  {
   if(encodeScheme.equals(TB_ENCODE_EBCDIC))
     return ENCODE_EBCDIC;
   else if(encodeScheme.equals(TB_ENCODE_ASCII))
     return ENCODE_ASCII;
   else
     return ENCODE_DEFAULT;
  }

  /**
   * A and C pass through; any other code, including blank, is reported as N.
   */
  public String getAuditing() 
  {
     if(auditing.equals(AUDIT_ALL))
       return AUDIT_ALL;

     if(auditing.equals(AUDIT_CHANGE))
       return AUDIT_CHANGE;
     
     return AUDIT_NONE;
  }
  public String getRemarks() { return remarks; }
  
  public Vector getColumns() { return columns; }
  public Vector getPrimaryKey() { return primKey; }
  public Vector getUniqKeys() { return uniqKeys; }
  public Vector getForeignKeys() { return foreignKeys; }
  public Vector getCheckConstraints() { return checkCons; }


   
   public void setEncodeScheme(String encod_scheme)
   {
     encodeScheme = encod_scheme;
   }
   
   public void setEditProc(String proc)
   { 
     editProc = proc;
   }

   public void setValidProc(String proc)
   {
       validProc = proc;
   }

   /**
    * Only the exact words ALL, CHANGES and NONE change the field; any other text leaves it as it
    * was.
    */
   public void setAuditing(String audit)
   {
      if(audit.equals("ALL"))
        auditing = AUDIT_ALL;
      else if(audit.equals("CHANGES"))
        auditing = AUDIT_CHANGE;
      else if(audit.equals("NONE"))
        auditing = AUDIT_NONE;
   }

   public void setDataCapture(String dcap)
   {
      dataCapture = dcap;
   }

   /**
    * Stores the "Y"/"N" codes that getDataCapture and buildCreateSQL compare against.
    */
   public void setDataCapture(boolean b)
   {
      if(b)
        dataCapture = DATA_CAPTURE;
      else
	    dataCapture = NO_DATA_CAPTURE;
   }

   public void setRestrictOnDrop(String res)
   {
      clusterType = res;
   }

   public void setDBName(String db_name)
   {
      dbname = db_name;
   }

   /**
    * Null becomes "" and other values are trimmed; setCreator below follows the same rule.
    */
   public void setTSName(String name)
   {
     if (name == null)
     {
       tsname = "";
     } else {
       tsname = (name.trim());
     }
   }

   public void setCreator(String name)
   {
     if (name == null)
     {
        creator = "";
      } else {
         creator = (name.trim());
      }
   }

   public void setObid(int id)    {  obid = id; }
   public void setRemarks(String rem)    {  remarks = rem; }
   public void setLabel(String lab)  {  label = lab; }
  
   public void setColumns(Vector v)  {  columns = v; }
   public void setPrimaryKey(Vector v)   {  primKey = v; }
   public void setUniqKeys(Vector v) {  uniqKeys = v; }
   public void setForeignKeys(Vector v)  {  foreignKeys = v; }
   public void setCheckConstraints(Vector v) { checkCons = v; }

    /**
     * Asks an Index helper, scoped to this table and its database, to fill indexes. It passes the
     * inherited retry field rather than the argument.
     */
    public Context getUniqIndexes(Vector indexes, Retryable retryable)
    {
        Index index = new Index(subsystem, this.database, "");
        
        Context context = index.findChildren(indexes, this, null, super.retry, true);
        return context;
    }
  
    /**
     * Reloads columns and, when the table has key columns, rebuilds primKey in key order from each
     * column's key sequence. Both vectors are emptied first, so a failed column query leaves them
     * empty.
     */
    public Context populateColumns(Retryable retry)
    {
       NavTrace  navTrace = new NavTrace(this, "populateColumns()");

       if(columns == null)
       {
         columns = new Vector();
       }  
       columns.setSize(0);
       
	   if(primKey == null)
       {
	     primKey = new Vector();	
       }  
	   primKey.setSize(0); 
       
       TableColumn  tc = new TableColumn(this);
       Context context = tc.getChildren(columns, null, retry);
       
       if (context.getException() != null)
       {
         ((CommonTrace) navTrace).write(context.getException());
         return context;
       }

       // Each key column goes to slot keySeq-1. With keyCols 2, column A at sequence 2 and column
       // B at sequence 1 give [B, A]; columns with sequence 0 are skipped.
       if (keyCols > 0)
       {
         primKey = new Vector();
         primKey.setSize(keyCols);

         for (int i=0;i<columns.size();i++)
         {
            TableColumn col = (TableColumn)columns.elementAt(i);

            if(col.getKeySeq() > 0)
            {
              primKey.setElementAt
                (col.getName(), col.getKeySeq()-1);
            }  
         }
         return context;
       }

       return context;
    }

    /**
     * Fills uniqKeys with one vector of column names per unique index, skipping indexes whose
     * uniqueRule is "P".
     */
    public Context populateUniqKeys(Retryable retry)
    {
       Vector indexes = new Vector();

       if(uniqKeys == null)
       {
          uniqKeys = new Vector();
       }
       uniqKeys.setSize(0);

       Context context = getUniqIndexes(indexes, retry);

       // skip primary key indexes
       if (indexes.size() > 0 &&
           (!(indexes.size() == 1 &&
              ((Index)indexes.elementAt(0)).uniqueRule.equals("P"))))
       {
         for (int i=0;i<indexes.size();i++)
         {
           if (!((Index)indexes.elementAt(i)).uniqueRule.equals("P"))
           {
             Vector key = new Vector();
             Vector cols = ((Index)indexes.elementAt(i)).tabColumns;
             for (int j=0;j<cols.size();j++)
             {
               key.addElement(((TableColumn)cols.elementAt(j)).getName());
             }
             uniqKeys.addElement(key);
           }
         }
         return context;
       }

       return context;
    }

    /**
     * Empties foreignKeys and queries only when the catalog reported parent relationships.
     * Otherwise it returns a fresh, error-free context.
     */
    public Context populateForeignKeys(Retryable retry)
    {
       Context context = new Context();

       if(foreignKeys == null)
       {
         foreignKeys = new Vector();
       }
       foreignKeys.setSize(0);

       if (parents > 0)
       {
         ForeignKey fkey = new ForeignKey(this);
         context = fkey.getChildren(foreignKeys, this, null, retry);
       }
       return context;
    }

    /**
     * Same pattern for check constraints, gated on the catalog CHECKS count.
     */
    public Context populateCheckCons(Retryable retry)
    {
       Context context = new Context();

       if (checkCons == null)
       {
         checkCons = new Vector();
       }

       checkCons.setSize(0);

       if (checksCount > 0)
       {
         CheckConstraint chk = new CheckConstraint(this);
         context = chk.getChildren(checkCons, this, null, retry);
       }

       return context;
    }

    /**
     * Prepares the sample-contents view: it fetches the column list without full details, sizes
     * one display column per table column, then opens a result set of sample rows for the view to
     * read.
     */
    public CommonContext getTableContents(TableContents contents)
    {
       NavTrace navTrace = new NavTrace(this, "getTableContents()");
       Retryable retry = null;
       Vector cols = new Vector();
       Vector objects = new Vector();
       TableColumn tc = new TableColumn(this);
       tc.setFullInfo(false);
       Context context = tc.getChildren(cols, null, retry);
       if (context.getException() != null)
       {
          ((CommonTrace) navTrace).write(context.getException());
          ((CommonTrace) navTrace).x();
          return context;
       }
       int nbrOfCols = cols.size();		  
       ContainerColumn[] c = new ContainerColumn[nbrOfCols];
       for (int i = 0; i < nbrOfCols; i++) {
          tc = (TableColumn)cols.elementAt(i);
          String colType = tc.getType();
          // Fixed widths for DATE (12), TIME (9) and TIMESTMP (30). Any other type uses its length
          // capped at 18, plus 6: length 40 gives 24 and length 10 gives 16.
          if (colType.equals("DATE")) {
             c[i] = new ContainerColumn(tc.getName(),String.class,12);
          } else if (colType.equals("TIME")) {
             c[i] = new ContainerColumn(tc.getName(),String.class,9);
          } else if (colType.equals("TIMESTMP")) {
             c[i] = new ContainerColumn(tc.getName(),String.class,30);
          } else {
            int colLen = tc.getLen();
            int colWidth = colLen;
            if (colLen > 18) {
               colWidth = 18;
            }
            c[i] = new ContainerColumn(tc.getName(),String.class,colWidth + 6);
          }
       }
       contents.setColumnNames(c);
        ResultSet rs = null;
        context = new Context(retry);
        // A new context is used, so errors from the column query above do not carry over. Retry is
        // null here, so no retry handler applies.
        rs = SampleContentsFunc.getChildren(this, cols, 200, context);
 
        if (context.getException() != null)
        {
           ((CommonTrace) navTrace).write(context.getException());

           ((CommonTrace) navTrace).x();
           return context;
        }


        contents.setResultSet(rs);

        ((CommonTrace) navTrace).x();
       return context;
    }


   /**
    * Renames the table, or only records the SQL when showSQL is given. With no new name in the
    * table of values, it returns at once without doing anything.
    */
   public Context rename(Hashtable ht, Retryable retry, SQLInterface showSQL)
   {
      NavTrace navTrace = new NavTrace(this, "rename()");

      Context context = new Context(retry);

      if (ht.isEmpty() || ! ht.containsKey(RenameTableDialog.KEY_NEWNAME))
      {
		 return context;
      }

      // For example, creator C, name T and new name T2 give "RENAME C.T TO T2".
      String sql = "RENAME "+ getTableName()+ " TO "+ (String)ht.get(RenameTableDialog.KEY_NEWNAME);

      if (showSQL != null)
      {
         showSQL.addSQL(sql);
      } else {
         Connection con = subsystem.getConnection(context);

         if (context.getException() != null)
         {
            ((CommonTrace) navTrace).write(context.getException());
            return context;
         }

         context.setSQL(sql);

         DDLExecute ddlExecute = new DDLExecute(context);
         ddlExecute.run();

         subsystem.freeConnection(con);

         if (context.getException() != null)
         {
            ((CommonTrace)navTrace).write(context.getException());
         } else {
            // The name is updated before refreshDetails, so the refresh finds the row under its
            // new name; refresh errors and warnings are merged into the returned context.
            setName((String)ht.get(RenameTableDialog.KEY_NEWNAME));
            Context c2 = refreshDetails(retry);
            if (c2.hasError() || c2.hasWarning()) {
                context.addContext(c2);
            }
         }
      }

      return context;
   }

   /**
    * Generates the CREATE script and either hands it to showSQL or runs it. After a successful run
    * the node is refreshed from the catalog, and any refresh problems are merged into the returned
    * context.
    */
   public Context create(Retryable retry, SQLInterface showSQL)
   {
      NavTrace trace = new NavTrace(this, "create");
      trace.write(toString());

      String[] sql;
      Context context = new Context(retry);

      sql =  buildCreateSQL(subsystem.getZParms(context).getSQLDELI());

      if (showSQL != null)
      {
         showSQL.addSQL(sql);
      } else { 
         Connection con = subsystem.getConnection(context);

         if (context.getException() != null) {
            trace.write("Unable to get connection, returning");
            trace.x();
            trace.write(context.getException());
            return context;
         }

         context.setSQL(sql);
         DDLExecute ddlExecute = new DDLExecute(context);
         ddlExecute.run();

         subsystem.freeConnection(con);

         if (context.getException() != null) {
            trace.write("Exception caught running DDL");
            trace.write(context.getException());
         } else {
            Context c2 = this.refreshDetails(retry);
            if ((c2.hasError() || c2.hasWarning())) {
               context.addContext(c2);
            }
         }
      }

      trace.x();
      return context;
   }


   /**
    * Returns the CREATE TABLE statement first, followed by the table comment, the table label, and
    * each column's comment and label. This order is needed because those statements can only run
    * once the table exists.
    */
   public String[] buildCreateSQL(String sqldeli)
   {

      String crStmt;
      Vector comments = new Vector();
      if (remarks != null && remarks.length() != 0)
      {
         comments.addElement(
               "COMMENT ON TABLE "+ getTableName()+" IS "+DB2id.DB2Comment(remarks, sqldeli));
      }

      if (label != null && label.length() != 0)
      {
         comments.addElement(
               "LABEL ON TABLE "+ getTableName()+" IS "+DB2id.DB2Comment(label, sqldeli));
      }

      // For example, creator C and name T open with "CREATE TABLE C.T(", followed by each column's
      // ddlGen text separated by commas.
      crStmt = "CREATE TABLE "+ getTableName()+"(";

      TableColumn c;
      for (int i = 0; i < columns.size(); i++)
      {
         c = (TableColumn)columns.elementAt(i);

         crStmt += ( c.ddlGen());

         if (c.getRemarks() != null && c.getRemarks().length()>0)
         {
            comments.addElement("COMMENT ON COLUMN "+ getTableName()+ "."+ c.getName()+" IS "+ DB2id.DB2Comment(c.getRemarks(), sqldeli));
         }

         if (c.getLabel() != null && c.getLabel().length()>0)
         {
            comments.addElement("LABEL ON COLUMN "+ getTableName()+ "."+ c.getName()+" IS "+ DB2id.DB2Comment(c.getLabel(), sqldeli));
         }

         if (i != (columns.size()-1))
            crStmt+=",";
      }

      // Primary key columns are joined in the order of primKey, for example ", PRIMARY KEY
      // (ID,SEQ)".
      if (primKey != null && primKey.size() > 0)
      {
         crStmt+=", ";
         crStmt+= "PRIMARY KEY (";
         for (int i = 0; i < primKey.size(); i++)
         {
            crStmt+=(String)primKey.elementAt(i);
            if (i != (primKey.size()-1))
               crStmt+=",";
         }
         crStmt+=")";
      }

      // Each entry of uniqKeys becomes its own ", UNIQUE (...)" clause.
      if (uniqKeys != null && uniqKeys.size() > 0)
      {
         for (int i = 0; i<uniqKeys.size(); i++)
         {
            crStmt+=", UNIQUE (";
            Vector uniqIndex = (Vector)uniqKeys.elementAt(i);
            for (int j = 0; j < uniqIndex.size(); j++)
            {
               crStmt+=(String)uniqIndex.elementAt(j); 
               if (j != (uniqIndex.size()-1))
                  crStmt+=",";

            }
            crStmt+=")";
         }
      }

      ForeignKey fkey;
      if (foreignKeys != null && foreignKeys.size() > 0)
      {
         for (int i = 0; i < foreignKeys.size(); i++)
         {
            crStmt+=", ";
            fkey = (ForeignKey)foreignKeys.elementAt(i);
            crStmt+=( fkey.ddlGen());
         }
      }

      if (checkCons != null && checkCons.size() > 0)
      {
         for (int i = 0; i < checkCons.size(); i++)
         {
            crStmt+=", ";

            CheckConstraint con = (CheckConstraint)checkCons.elementAt(i);
            if (con.getName() != null && con.getName().length() > 0)
               crStmt+=" CONSTRAINT "+con.getName();

            crStmt+=" CHECK ("+con.getCondition()+")";
         }
      }

      crStmt+=") ";
      // Placement: with database and tablespace it writes IN db.ts, with only a database IN
      // DATABASE db, with only a tablespace IN ts, and with neither, no clause.
      if (getDbname().length() != 0)
      {
         if (getTSName().length()!=0)
         {
            crStmt+=" IN "+getDbname()+"."+getTSName(); 
         }
         else
            crStmt+=" IN DATABASE "+getDbname();
      }
      else
         if (getTSName().length()!=0)
         {
            crStmt+=" IN "+ getTSName(); 
         }

      if (editProc != null && editProc.length() != 0)
      {
         crStmt+= " EDITPROC "+ editProc;
      }

      if (validProc != null && validProc.length() != 0)
      {
         crStmt+= " VALIDPROC "+ validProc;
      }

      // auditing must be non-null here; a value outside A, C and N adds no AUDIT clause.
      if (auditing.equals(AUDIT_ALL))
      {
         crStmt+= " AUDIT ALL ";
      }
      else if (auditing.equals(AUDIT_CHANGE))
      {
         crStmt+= " AUDIT CHANGES ";
      }
      else if (auditing.equals(AUDIT_NONE))
      {
         crStmt+= " AUDIT NONE ";
      }

      if (obid != -1)
      {
         crStmt+=" OBID "+obid;
      }

      // DATA CAPTURE is always written: CHANGES only for "Y", NONE otherwise, including when it is
      // null.
      if (dataCapture != null && dataCapture.equals(DATA_CAPTURE))
      {
         crStmt+= " DATA CAPTURE CHANGES";
      }
      else
      {
         crStmt+= " DATA CAPTURE NONE";
      }

      if (clusterType != null && clusterType.equals(TB_RESTRICT_DROP_YES))
      {
         crStmt+= " WITH RESTRICT ON DROP";
      }

      // Only E and A add a CCSID clause; blank or any other code leaves the default.
      if (encodeScheme != null)
      {
         if (encodeScheme.equals(TB_ENCODE_EBCDIC))
         {
            crStmt+= " CCSID EBCDIC";
         }
         if (encodeScheme.equals(TB_ENCODE_ASCII))
         {
            crStmt+= " CCSID ASCII";
         }
      }

      // The statement is put at index 0 ahead of the comments, so the result has one element per
      // comment plus one.
      String[] create;
      if (comments.size() > 0)
      {
         create = new String[comments.size()+1];
         comments.insertElementAt(crStmt, 0);
         comments.copyInto(create);
      } else {
         create = new String[1];
         create[0] = crStmt;
      }

      return create;
   }
 
	
  /**
   * Turns the change set in ht into ALTER and COMMENT/LABEL statements, then either records them
   * in showSQL or runs them and refreshes the node, as create does.
   */
  public Context alter(Hashtable ht, Retryable retry, SQLInterface showSQL)
  {
    NavTrace trace = new NavTrace(this,"alter");
    trace.write("alterHash="+ht);
    String[] sql;

    Context context = new Context(retry);

    sql = buildAlterSQL(ht, subsystem.getZParms(context).getSQLDELI());

    if (showSQL != null)
    {
       showSQL.addSQL(sql);
    } else { 
       Connection con = subsystem.getConnection(context); 

       if (context.getException() != null)
       {
          trace.write(context.getException());
          return context;
       }

       context.setSQL(sql);

       DDLExecute ddlExecute = new DDLExecute(context);
       ddlExecute.run();

       subsystem.freeConnection(con);

       if (context.getException() != null)
       {
          trace.write("exception found"+ context.getException());
          trace.write(context.getException());
       } else {
           Context c2 = refreshDetails(retry);
           if ( ( c2.hasError() || c2.hasWarning() ) ) {
                context.addContext(c2);
           }
       }
    }

    trace.x();
    return context;
  }

	/**
	 * Builds the statements in a fixed order: column adds, one combined option change, column type
	 * changes, drops, adds, and finally all comments and labels. Drops come before adds, so a
	 * change set that replaces the primary key drops the old one first.
	 */
	public String[] buildAlterSQL(Hashtable ht, String sqldeli)
	{
      int i;
      String stmt;
      Vector comments = new Vector();
      Vector alStmt = new Vector();
      String vproc;

		if (ht.containsKey(CreateTableDialog.KEY_COMMENT))
		{
			comments.addElement("COMMENT ON TABLE "+ getTableName()+ " IS "+ DB2id.DB2Comment((String)ht.get(CreateTableDialog.KEY_COMMENT), sqldeli) );
		}

		if (ht.containsKey(CreateTableDialog.KEY_LABEL))
		{
			comments.addElement("LABEL ON TABLE "+ getTableName()+ " IS "+ DB2id.DB2Comment((String)ht.get(CreateTableDialog.KEY_LABEL), sqldeli) );
		}

      // Each added column gets its own ALTER TABLE ... ADD statement; its comment and label go
      // into the comment list for the end.
      if (ht.containsKey(CreateTableDialog.KEY_ADD_COLS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_ADD_COLS);
         for (i = 0; i < v.size(); i++)
         {
            TableColumn c = (TableColumn)v.elementAt(i);        
            stmt = "ALTER TABLE "+ getTableName()+ " "+ "ADD "+c.ddlGen();
            alStmt.addElement(stmt);
            if (c.getRemarks() != null && c.getRemarks().length()>0)
            {
               comments.addElement(" COMMENT ON COLUMN "+ getTableName()+ "."+ c.getName()+" IS "+ DB2id.DB2Comment(c.getRemarks(), sqldeli));
            }
            if (c.getLabel()!= null && c.getLabel().length()>0)
            {
               comments.addElement(" LABEL ON COLUMN "+ getTableName()+ "."+ c.getName()+ " IS "+ DB2id.DB2Comment(c.getLabel(), sqldeli));
            }
         }	
      }

      // Each element is a two-item vector holding the column name and then the new comment text.
      if (ht.containsKey(CreateTableDialog.KEY_CHG_COMMENT_COLS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_CHG_COMMENT_COLS);
         for (i = 0; i < v.size(); i++)
         {
            Vector oneColVec = (Vector)v.elementAt(i);
            comments.addElement(" COMMENT ON COLUMN "+ getTableName()+ "."+ (String)oneColVec.elementAt(0)+" IS "+ DB2id.DB2Comment((String)oneColVec.elementAt(1), sqldeli));
         }	
      }

      // Unlike the comment change list, each element here is a TableColumn, whose label is used.
      if (ht.containsKey(CreateTableDialog.KEY_CHG_LABEL_COLS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_CHG_LABEL_COLS);
         for (i = 0; i < v.size(); i++)
         {
            TableColumn c = (TableColumn)v.elementAt(i);
            comments.addElement(" LABEL ON COLUMN "+ getTableName()+ "."+
	            c.getName()+" IS "+ DB2id.DB2Comment(c.getLabel(), sqldeli));
         }	
      }

      // VALIDPROC, AUDIT, RESTRICT ON DROP and DATA CAPTURE changes share one ALTER TABLE
      // statement, which is added only if at least one of those keys is present.
      stmt = "ALTER TABLE "+ getTableName()+" ";
      boolean addstmt = false;
      if (ht.containsKey(CreateTableDialog.KEY_VALIDPROC))
      {
         vproc = (String)ht.get(CreateTableDialog.KEY_VALIDPROC);
         addstmt = true;
         // An empty procedure name removes the validation routine with VALIDPROC NULL.
         if (vproc.length() == 0)
         {
            stmt+= " VALIDPROC NULL ";
         } else {
            stmt+= " VALIDPROC "+ (String)ht.get(CreateTableDialog.KEY_VALIDPROC);
         }
      }
      if (ht.containsKey(CreateTableDialog.KEY_AUDIT))
      {
         addstmt = true;
         String aud = (String)ht.get(CreateTableDialog.KEY_AUDIT);
         if (aud.equals("ALL"))
         {
            stmt+= " AUDIT ALL ";
         } else if (aud.equals("CHANGES")) {
            stmt+= " AUDIT CHANGES ";
         } else if (aud.equals("NONE")) {
            stmt+= " AUDIT NONE ";
         }
      }

      if (ht.containsKey(CreateTableDialog.KEY_RESTRICTDROP))
      {
         addstmt = true;
         String r = (String)ht.get(CreateTableDialog.KEY_RESTRICTDROP);

         // "Y" adds the restriction; any other value drops it.
         if (r.equals("Y")) {
           stmt+= " ADD RESTRICT ON DROP ";
         } else {
           stmt+= " DROP RESTRICT ON DROP ";
         }
      }
      if (ht.containsKey(CreateTableDialog.KEY_DATACAPTURE))
      {
         addstmt= true;
         Boolean b = (Boolean)ht.get(CreateTableDialog.KEY_DATACAPTURE);

         if (b.booleanValue())
         {
            stmt+= " DATA CAPTURE CHANGES ";
         }
         else
         {
	        stmt+= " DATA CAPTURE NONE ";
         }
      }

      if (addstmt)
      {
         alStmt.addElement(stmt);	
      }

      // Every entry becomes one ALTER COLUMN clause in a single statement. For example, [A, 20]
      // and [B, 40] give ALTER TABLE C.T ALTER COLUMN A SET DATA TYPE VARCHAR(20) ALTER COLUMN B
      // SET DATA TYPE VARCHAR(40).
      if (ht.containsKey(CreateTableDialog.KEY_CHG_COLS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_CHG_COLS);
         String alterColStmt = "ALTER TABLE "+getTableName();
         for (i = 0; i < v.size(); i++)
         {
            Vector c = (Vector)v.elementAt(i);
            alterColStmt+=" ALTER COLUMN "+(String)c.elementAt(0)+" SET DATA TYPE VARCHAR("+
               ((Integer)c.elementAt(1)).intValue()+")";
         }
         alStmt.addElement(alterColStmt);
      }
      
      if (ht.containsKey(CreateTableDialog.KEY_DROP_PKEY))
      {
         stmt = "ALTER TABLE "+ getTableName()+" DROP PRIMARY KEY ";
         alStmt.addElement(stmt);	
      }

      if (ht.containsKey(CreateTableDialog.KEY_DROP_FKEYS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_DROP_FKEYS);
         for (i = 0; i < v.size(); i++)
         {
            stmt = "ALTER TABLE "+ getTableName()+" DROP FOREIGN KEY "+(String)v.elementAt(i);
            alStmt.addElement(stmt);	
         }
      }

      if (ht.containsKey(CreateTableDialog.KEY_DROP_CHKCONS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_DROP_CHKCONS);
         for (i = 0; i < v.size(); i++)
         {
            stmt = "ALTER TABLE "+getTableName()+" DROP CHECK "+(String)v.elementAt(i);
            alStmt.addElement(stmt);	
         }
      }

      if (ht.containsKey(CreateTableDialog.KEY_ADD_PKEY))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_ADD_PKEY);
         stmt = "ALTER TABLE "+ getTableName()+ " "+" ADD PRIMARY KEY (";
         for (i = 0; i < v.size(); i++)
         {
            stmt+=(String)v.elementAt(i);
            if (i != (v.size()-1))
               stmt+=",";
         }
         stmt+=") ";
         alStmt.addElement(stmt);	
      }

      if (ht.containsKey(CreateTableDialog.KEY_NEW_ADD_FKEYS))
      {
         Vector v = (Vector)ht.get(CreateTableDialog.KEY_NEW_ADD_FKEYS);
         for (i = 0; i < v.size(); i++)
         {
            stmt = "ALTER TABLE "+ getTableName()+ " "+"ADD ";
            ForeignKey fkey = (ForeignKey)v.elementAt(i);
            stmt+=( fkey.ddlGen());
            alStmt.addElement(stmt);	 
         }
      }

      if (ht.containsKey(CreateTableDialog.KEY_NEW_ADD_CHKCONS))
      {
          Vector v = (Vector)ht.get(CreateTableDialog.KEY_NEW_ADD_CHKCONS);
          for (i = 0; i < v.size(); i++)
          {
	          stmt = "ALTER TABLE "+getTableName()+" "+"ADD ";
              CheckConstraint con = (CheckConstraint)v.elementAt(i);

              if (con.getName() != null && con.getName().length() > 0)
              {
                 stmt+=" CONSTRAINT "+con.getName();
              }

              stmt+=" CHECK ("+con.getCondition()+")";
              alStmt.addElement(stmt);	

          }
      }

      // Comments and labels come last, so a comment on a column added above runs after that column
      // exists.
      if (comments.size() > 0)
      {
         for (i = 0; i < comments.size(); i++)
         {
            alStmt.addElement(comments.elementAt(i));	
         }
      }

      String[] alter = new String[alStmt.size()];
      alStmt.copyInto(alter);

      return alter;
	}



   /**
    * Joins the subsystem's full name, database, creator and table name with " - ", leaving out
    * blank parts; for example "SUB - D - C - T".
    */
   public String getFullName()
   {
      String s = (String)subsystem.getFullName();
      if ((getDBName() != null) && (getDBName().trim().length() >0)) {
         s+=" - "+getDBName().trim();
      }
      if ((getCreator() != null) && (getCreator().trim().length() >0)) {
         s+=" - "+getCreator().trim();
      }
      return s+=" - "+getName();
   }

   /**
    * Container nodes report plugin type 56 and leaf nodes 57.
    */
   public int getPluginObjectType()
   {
      if (this.isContainer()) { 
         return 56;
      } else {
         return 57;
      }
   }
   public String getPluginObjectName() {       
       return this.getFullName();
   }



   /**
    * Returns the subsystem, then the database. When no database is held, a non-container Database
    * is built from getDbname; since that method never returns null, one is built even for an empty
    * name.
    */
   public Vector getParentsForObject(){
     Vector v = new Vector();
      if(subsystem != null){
        v.addElement(subsystem);
      }
      Database db = getDatabase();
      if (db == null){
         String dbName = getDbname();
         if (dbName != null){
           db = new Database(subsystem,dbName);
           db.setContainer(false);
         }
      }
      if (db != null){
        v.addElement(db);
      }
     return v;
   }

  /**
   * Dumps every field for tracing; create writes it to the trace before building its SQL.
   */
  public String toString()
  {
     String str;
     str = new String();
     
     str =( "TABLE object:"+
      		"subsystem="+subsystem+" "+
      		"database="+database+" "+
      		"tbsp="+tbsp+" "+
      		"obid="+obid+" "+
      		"npages="+npages+" "+
      		"iType="+iType+" "+
      		"dbname="+dbname+" "+
      		"tsname="+tsname+" "+
      		"colCount="+colCount+" "+
      		"clusterType="+clusterType+" "+
      		"keyCols="+keyCols+" "+
      		"status="+status+" "+
      		"label="+label+" "+
      		"checkFlag="+checkFlag+" "+
      		"creator="+creator+" "+
      		"createdBy="+createdBy+" "+
      		"dataCapture="+dataCapture+" "+
      		"checksCount="+checksCount+" "+
      		"rowCount="+rowCount+" "+
      		"encodeScheme="+encodeScheme+" "+
      		"auditing="+auditing+" "+
      		"checkrid5b="+checkrid5b+" "+
      		"remarks="+remarks+" "+
      		"parents="+parents+" "+
      		"columns="+columns+" "+
      		"editProc="+editProc+" "+
      		"validProc="+validProc+" "+
      		"primKey="+primKey+" "+
      		"uniqKeys="+uniqKeys+" "+
      		"foreignKeys="+foreignKeys+" "+
      		"checkCons="+checkCons);

     return str;
   }

 /**
  * The class name, plus "Folder_1" for a container with a database or "Folder_2" for one without;
  * for example "db2_390.TableFolder_1". Leaves use the bare class name.
  */
 public String getProfileKey(){
    String profileString = this.getClass().getName();
    if (super.isContainer) {
       profileString+="Folder";
       if(this.database != null){
          profileString+="_1";
       } else {
          profileString+="_2";
       }
    }
    return profileString;
 }

}
