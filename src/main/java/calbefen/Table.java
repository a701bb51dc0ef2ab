/*
 * Represents one database table in a navigator tree, or the tables folder when it acts as a
 * container, and turns user requests into SQL text or into remote utility requests. Catalog
 * queries fill the detail fields (obtainDetails) and per-table child caches of columns, checks,
 * foreign keys, indexes, triggers, aliases, partitioning columns and authorities, and getChildren
 * rebuilds each cache only when it is null or a refresh is forced. create and replace build CREATE
 * TABLE or ALTER TABLE text from those children and the pending-alter fields, then either give it
 * to an SQLInterface or run it in one transaction followed by COMMENT statements. Utility actions
 * go through JDBC_CC_ExtensionsDriver with a numeric message id, and this object builds the
 * request parameters and handles the replies, which set the return-code fields and messages and
 * notify observers. Size estimates combine catalog cardinality and page counts with row lengths
 * summed over the columns.
 */
package calbefen;

import com.ibm.db2.navigator.admin.DB2Message;
import com.ibm.mobileservices.admin.DSYStringPool;

import common.CMDef;
import common.CommonContext;
import common.CommonFilteredSampleContentsInterface;
import common.CommonSampleContents_UsingSelectBean_Interface;
import common.ContainerColumn;
import common.Context;
import common.DB2UDBTableContext;
import common.DB2UDBTableUtilityActionInterface;
import common.DB2UDBTableUtilityInfoInterface;
import common.DDLExecute;
import common.Drop;
import common.DropInterface;
import common.GenericObjectVector;
import common.ObjectAction;
import common.Retryable;
import common.SQLExecute;
import common.SQLInterface;
import common.SampleContents;
import common.TableContents;
import common.ThreadContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.Icon;

import navigator.FilterInterface;
import navigator.FilterPropertiesDialog;
import navigator.LocateInterface;
import navigator.LocateObjectStateInterface;
import navigator.MenuStringPool;
import navigator.NavAction;
import navigator.NavCatalogColumn;
import navigator.NavFilterCriteria;
import navigator.NavObject;
import navigator.NavStringPool;
import navigator.NavTrace;
import navigator.NavigatorFrame;
import navigator.NavigatorRegistry;
import navigator.ObjectCollection;
import navigator.PluginInfoInterface;
import navigator.PluginRepository;
import navigator.ShowRelated;
import navigator.ShowRelatedInterface;
import navigator.ShowRelatedTargetInterface;
import navigator.ToolsSettings;

import perfmon.ShowMonitorActivity;
import perfmon.StartDefaultMonitor;
import perfmon.StartMonitor;
import perfmon.StopMonitor;

import repl.DPDefRepSource;

import spatial.ExportSpatialData;
import spatial.GseStringPool;
import spatial.ImportSpatialData;
import spatial.SpatialIndexList;
import spatial.SpatialTableLayerList;

/**
 * Serves as its own handler for JDBC_CC_ExtensionsDriver requests (buildRequestMessage,
 * unloadReplyMessage, retryHandler), as a drop, show-related and locate target, and as a source of
 * sample contents; most of those interface methods lead into the catalog queries and statement
 * builders further down.
 */
public class Table extends DB2UDBObject
        implements DB2UDBTableUtilityInfoInterface, DB2UDBTableUtilityActionInterface, JDBC_CC_ExtensionsI,
        JDBC_CC_ExtensionsRI, SQLCODES, DropInterface, ShowRelatedInterface, ShowRelatedTargetInterface,
        LocateInterface, PluginInfoInterface, CommonFilteredSampleContentsInterface,
        CommonSampleContents_UsingSelectBean_Interface {
    /**
     *  constraints in off state
     */
    public static final int CONSTRAINTS_OFF = 0;
    /**
     *  constraints in on state, but not immediately
     *  validated
     */
    public static final int CONSTRAINTS_ON_WITHOUT_CHECKING = 1;
    /**
     *  constraints on and checked
     */
    public static final int CONSTRAINTS_ON_WITH_CHECKING = 2;
    /**
     *  quiesce share
     */
    public static final int QUIESCE_SHARED = 0;
    /**
     *  quiesce intent to update
     */
    public static final int QUIESCE_INTENT_TO_UPDATE = 1;
    /**
     *  quiesce exclusive
     */
    public static final int QUIESCE_EXCLUSIVE = 2;
    /**
     *  quiesce reset
     */
    public static final int QUIESCE_RESET = 3;
    /**
     *  quiesce mode codes sent to the server, indexed by quiesce mode
     */
    private static final String[] quiesceModeString = { "S", "U", "E", "R" };
    /**
     *  maximum length of a table name
     */
    public static final int MAXIMUM_NAME_LENGTH = 18;
    /**
     *  no action
     */
    public static final int ACTION_NONE = -1;
    /**
     *  action is ok
     */
    public static final int ACTION_OK = 0;
    /**
     *  action has already been performed (i.e. table has been created
     *  successfully then back-up attempts fail)
     */
    public static final int ACTION_ALREADY_PERFORMED = 1;
    /**
     *  action cancelled
     */
    public static final int ACTION_CANCELLED = 4;
    /**
     *  action failed
     */
    public static final int ACTION_FAILED = 8;
    /**
     *  action failed with an SQLException
     */
    public static final int ACTION_FAILED_SQL_EXCEPTION = 12;
    /**
     *  action failed due to a lost connection
     */
    public static final int ACTION_FAILED_LOST_CONNECTION = 16;
    /**
     * Tables with more pages than this use their page-based extrapolated size,
     * smaller tables use a size calculated from the row length
     */
    public static final int THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION = 5;
    /**
     * Source of every connection this object opens; the copy-import request is the only one that
     * uses copyDatabase instead.
     */
    private Database database;
    /**
     * Schema part of the SCHEMA.NAME form used by every generated statement; the database-and-name
     * and no-argument constructors leave it null until setSchemaName is called.
     */
    private String schemaName;
    /**
     * Tablespace object when known; setTableSpace keeps tbSpace in step with its name, and
     * getTablespaceName prefers this object over tbSpace.
     */
    private Tablespace tablespace;
    /**
     * Cached primary index: getPrimaryIndex fills it lazily from the Indexes children, and
     * makeAlterColumnDefinition clears it when a dropped primary key is not replaced.
     */
    private Index primaryIndex;
    /**
     * Name used in CONSTRAINT ... PRIMARY KEY clauses; an empty value makes the generators emit
     * the clause without a constraint name.
     */
    private String primaryConstraintName = "";
    private String tableName = "";
    private String definer = "";
    private String type = "";
    private String statsTime = "";
    /**
     * Row count read by obtainDetails; getMinimumSize and getMaximumSize treat -1 as unknown and
     * return -1.
     */
    private int card;
    /**
     * Page count read by obtainDetails; a negative value makes getEstimatedSize() compute pages
     * from the row count and average row length.
     */
    private int nPages;
    /**
     * Tablespace name as text, used when no Tablespace object is set; filled from the catalog,
     * from list rows or by setTableSpace.
     */
    private String tbSpace = "";
    /**
     * Index tablespace name; obtainDetails sets it to tbSpace when only the long tablespace is
     * set.
     */
    private String indexTbSpace = "";
    /**
     * Long-data tablespace name; obtainDetails sets it to tbSpace when only the index tablespace
     * is set.
     */
    private String longTbSpace = "";
    /**
     * Holds Y, N or L when set through setDataCapture; obtainDetails assigns the catalog value
     * directly without that check.
     */
    private String dataCapture = "";
    private String remarks = "";
    private int pctFree;
    /**
     * Snapshot of pctFree taken by obtainDetails; makeAlterStmt adds a PCTFREE clause only when
     * the current value differs from it.
     */
    private int dbPctFree;
    /**
     * Compared in makeAlterStmt against two pooled strings to choose LOCKSIZE ROW or LOCKSIZE
     * TABLE; setLockSize stores empty text for null, and a value matching neither adds no LOCKSIZE
     * clause.
     */
    private String lockSize;
    private String appendMode = "";
    /**
     * Append mode as read from the catalog; makeAlterStmt emits APPEND ON or OFF only when
     * appendMode differs from it.
     */
    private String dbAppendMode = "";
    private boolean volatileYes = false;
    // Parameters not shared with Utilities as Threaded
    private int quiesceModeParm = QUIESCE_SHARED;
    /**
     * SELECT text sent as the only parameter of the copy-export request.
     */
    private String copyExportParm = "";
    /**
     * CREATE INTO text sent as the only parameter of the copy-import request.
     */
    private String copyImportParm = "";
    /**
     * Target schema and table name are kept so the copy-import reply can build and refresh a Table
     * for the new copy.
     */
    private String copyTargetTabSchema = "";
    private String copyTargetTabName = "";
    // Target database when copying tables to other databases
    private Database copyDatabase;
    // Cached row lengths, 0 means not yet calculated
    private int averageRowLength = 0;
    /**
     * Minimum and maximum row lengths follow the same rule as averageRowLength: 0 means
     * recalculate, and a calculated 0 is recalculated on every call.
     */
    private int minimumRowLength = 0;
    private int maximumRowLength = 0;
    // Return codes set from the JDBC_CC_ExtensionsDriver replies
    private int quiesceRc;
    /**
     * Overall copy result: the import result when the export succeeded, otherwise the export
     * result.
     */
    private int copyRc;
    /**
     * Copy export and import results start at -1 and become 0 only in unloadReplyMessage for
     * requests 138 and 139.
     */
    private int copyExportRc;
    private int copyImportRc;
    /**
     * Import result: -1 while pending, 0 once the reply is handled, ACTION_FAILED_LOST_CONNECTION
     * when no connection could be made.
     */
    private int importRc;
    // Pending alter table changes
    private boolean dropPrimaryKey;
    /**
     * Foreign keys to drop in the next ALTER TABLE; makeAlterForeignKeyDefinition reads its size
     * directly, so it must be set (possibly empty) before makeAlterStmt runs.
     */
    private GenericObjectVector foreignKeysToDelete;
    /**
     * Checks to drop in the next ALTER TABLE; like foreignKeysToDelete it must be set before
     * makeAlterStmt runs.
     */
    private GenericObjectVector checkConstraintsToDelete;
    /**
     * Index into the Columns children (ordered by ColNo) from which ADD COLUMN clauses are
     * generated; columns before it count as already existing.
     */
    private int firstNewColumnPosition;
    /**
     * New checks for the next ALTER TABLE; replace also uses this list to add their comments, so
     * it must be non-null whenever replace runs.
     */
    private GenericObjectVector newCheckConstraints;
    /**
     * New foreign keys added by makeAlterForeignKeyDefinition; must be non-null before
     * makeAlterStmt runs.
     */
    private GenericObjectVector newForeignKeys;
    /**
     * When true and a primary index is set, the alter statement adds a primary key; it also stops
     * a requested drop from clearing the cached primary index.
     */
    private boolean newPrimaryKey;
    /**
     * Columns whose data type is changed with SET DATA TYPE; null means none, and replace resets
     * it to null after a successful commit.
     */
    private GenericObjectVector columnAlterationVector = null;
    /**
     * Partitioning key state
     */
    private boolean newPartitioningKey = false;
    private boolean initTableHasPartKeys = false;
    /**
     * Used only when newPartitioningKey is false: then a true value emits DROP PARTITIONING KEY
     * alone.
     */
    private boolean dropPartitioningKey = false;
    /**
     * Shared array of eight dictionary entries returned by getRelatedObjectTypes;
     * getRelatedObjectKeys returns eight keys as well.
     */
    private static final String[] objectTypes = { DB2UDBDictionary.kStrings[83], DB2UDBDictionary.kStrings[87],
            DB2UDBDictionary.kStrings[93], DB2UDBDictionary.kStrings[94], DB2UDBDictionary.kStrings[95],
            DB2UDBDictionary.kStrings[96], DB2UDBDictionary.kStrings[98], DB2UDBDictionary.kStrings[99] };
    // Cached child objects
    private GenericObjectVector vAlias = null;
    private GenericObjectVector vTrigger = null;
    private GenericObjectVector vIndex = null;
    private GenericObjectVector vColumn = null;
    private GenericObjectVector vCheck = null;
    private GenericObjectVector vForeignKey = null;
    private GenericObjectVector vPartitioningColumn = null;
    private GenericObjectVector vUserAuth = null;
    private GenericObjectVector vGroupAuth = null;
    /**
     * Count of Table objects constructed; every constructor that does not delegate increments it,
     * so the three-argument constructor counts once through the two-argument one.
     */
    public static int InstanceCounter = 0;

    /*
     *  Some life-cycle functions:  finalize() 
     */
    protected void finalize() {
        // Drops the child caches before the superclass finalizer runs; anything thrown by that
        // finalizer is swallowed.
        vColumn = null;
        vCheck = null;
        vForeignKey = null;
        vAlias = null;
        vTrigger = null;
        vIndex = null;
        vPartitioningColumn = null;
        try {
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * Creates a table that already exists in the catalog from its database, schema and table name;
     * marking it defined is what lets drop proceed. No Schema or Tablespace object and no details
     * are loaded here.
     */
    public Table(Database db, String schName, String tabName) {
        NavTrace navTrace = new NavTrace(this, "Table(1) " + schName + "." + tabName);
        database = db;
        tableName = tabName;
        schemaName = schName;
        setFormalName(NavStringPool.get(113));
        // The object already exists in the database
        super.isDefined = true;
        ++InstanceCounter;
        navTrace.x();
    }

    /**
     *  Construct a Table object
     *
     *@param  name - Name of table
     *@param  sch - Schema to which Table is associated
     */
    public Table(String name, Schema sch) {
        // The schema name is taken from sch.
        NavTrace navTrace = new NavTrace(this, "Table(2) " + name);
        // The database as well as the schema name comes from sch, so sch must not be null.
        tableName = name;
        schemaName = sch.getName();
        database = sch.getDatabase();
        setFormalName(NavStringPool.get(113));
        // The object already exists in the database
        super.isDefined = true;
        ++InstanceCounter;
        navTrace.x();
    }

    /**
     *  Construct a Table object
     *
     *@param  name - Name of table
     *@param  sch - Schema to which Table is associated
     *@param  space - Tablespace associated to Table
     */
    public Table(String name, Schema sch, Tablespace space) {
        // Delegating keeps the instance count at one increment; setTableSpace then also copies the
        // tablespace name into tbSpace.
        this(name, sch);
        NavTrace navTrace = new NavTrace(this, "Table(3) " + name);
        setTableSpace(space);
        setFormalName(NavStringPool.get(113));
        navTrace.x();
    }

    /**
     *  Construct a Table object
     *
     *@param  db - Database to which Table is associated
     *@param  tabName - Name of table
     */
    public Table(Database db, String tabName) {
        NavTrace navTrace = new NavTrace(this, "Table(4) " + tabName);
        // A table not yet in the database: with isDefined false drop refuses it, and schemaName
        // stays null until setSchemaName is called.
        super.isDefined = false;
        tableName = tabName;
        database = db;
        setFormalName(NavStringPool.get(113));
        ++InstanceCounter;
        navTrace.x();
    }

    /**
     *  Construct a Table object
     */
    public Table() {
        // Leaves database, schema and name unset and marks the object as not a container, so
        // getIcon and getPopupActions treat it as a single table.
        NavTrace navTrace = new NavTrace(this, "Table(5)");
        setFormalName(NavStringPool.get(113));
        setContainer(false);
        ++InstanceCounter;
        navTrace.x();
    }

    public void setDatabase(Database db) {
        database = db;
    }

    /**
     *  Refresh Table data from server
     *
     *@return  boolean - Success of refresh
     */
    public boolean refresh() {
        return super.refresh();
    }

    /**
     *  Gets table name
     *
     *@return  String - Name of table
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * The navigator name is the unqualified table name; the schema is kept separately in
     * schemaName.
     */
    public String getName() {
        return getTableName();
    }

    /**
     * Example: database full name D, schema S and table T give "D - S - T"; for the container the
     * schema part is left out, giving "D - T".
     */
    public String getFullName() {

        String retTableName;
        retTableName = getDatabase().getFullName();
        if (!isContainer()) {
            retTableName += (" - " + getSchemaName());
        }
        retTableName += (" - " + getName());
        return retTableName;
    }

    /**
     *  Gets name of the schema which the table is associated to
     *
     *@return  String - Name of the schema which the table is associated to
     */
    public String getSchemaName() {
        return schemaName;
    }

    /**
     *  Gets tablespace which the table is associated to
     *
     *@return  Tablespace - Tablespace which the table is associated to
     */
    public Tablespace getTableSpace() {
        return tablespace;
    }

    /**
     *  Gets name of the tablespace that this table is a member of
     *
     *@return  String - Name of tablespace that this table is a member of
     */
    public String getTablespaceName() {
        // Order of preference: the Tablespace object's name, then tbSpace, then empty text, so the
        // result is never null.
        if (getTableSpace() != null) {
            return getTableSpace().getName();
        } else if (tbSpace != null) {
            return tbSpace;
        } else {
            return "";
        }
    }

    /**
     *  Gets Vector of ForeignKeys to delete after alter table
     *
     *@return  GenericObjectVector - Vector of ForeignKeys to delete after alter table
     */
    private GenericObjectVector getForeignKeysToDelete() {
        return foreignKeysToDelete;
    }

    /**
     *  Gets Vector of Check Constraints to delete after alter table
     *
     *@return  GenericObjectVector - Vector of Check Constraints to delete after alter table
     */
    private GenericObjectVector getCheckConstraintsToDelete() {
        return checkConstraintsToDelete;
    }

    /**
     *  Gets index of new column
     *
     *@return  int - Index of new column
     */
    private int getFirstNewColumnPosition() {
        return firstNewColumnPosition;
    }

    /**
     *  Gets Vector of new ForeignKeys
     *
     *@return  GenericObjectVector - Vector of new ForeignKeys
     */
    private GenericObjectVector getNewForeignKeys() {
        return newForeignKeys;
    }

    /**
     *  Gets Vector of new Check Constraints
     *
     *@return  GenericObjectVector - Vector of new Check Constraints
     */
    private GenericObjectVector getNewCheckConstraints() {
        return newCheckConstraints;
    }

    /**
     *  Gets whether primary key is new
     *
     *@return  boolean - Whether primary key is new
     */
    private boolean IsNewPrimaryKey() {
        return newPrimaryKey;
    }

    /**
     *  Gets column alterations
     *
     *@return  GenericObjectVector - Column alterations
     */
    public GenericObjectVector getColumnAlterationVector() {
        return columnAlterationVector;
    }

    /**
     *  Gets the database that the table is associated to
     *
     *@return  Database - The database that the table is associated to
     */
    public Database getDatabase() {
        return database;
    }

    /**
     *  Gets the definer of a table detail
     *
     *@return  String - The definer of table property
     */
    public String getDefiner() {
        return definer;
    }

    /**
     *  Gets type of a table detail
     *
     *@return  String - The type of table property
     */
    public String getType() {
        return type;
    }

    /**
     *  Gets last statistics time of a table detail
     *
     *@return  String - The last statistics time of table property
     */
    public String getStatsTime() {
        // Calls details() before reading, as getCard, getNPages and getPctFree also do, so these
        // fields are filled on demand; the other detail getters return only what is already
        // stored.
        details();
        return statsTime;
    }

    /**
     *  Gets cardinality (number of rows) of a table detail
     *
     *@return  int - The number of rows of the table
     */
    public int getCard() {
        details();
        return card;
    }

    /**
     *  Gets number of pages of a table detail
     *
     *@return  int - The number of pages of the table
     */
    public int getNPages() {
        details();
        return nPages;
    }

    /**
     *  Gets tablespace name of a table detail
     *
     *@return  String - The name of tablespace containing table
     */
    public String getTbSpaceName() {
        return getTablespaceName();
    }

    /**
     *  Gets index tablespace name of a table detail
     *
     *@return  String - The name of the index tablespace containing table
     */
    public String getIndexTbSpace() {
        return indexTbSpace;
    }

    /**
     *  Gets long tablespace name of a table detail
     *
     *@return  String - The name of the long tablespace containing table
     */
    public String getLongTbSpace() {
        return longTbSpace;
    }

    /**
     *  Gets if data capture is either L=changes including long types, Y=changes, N=no
     *
     *@return  String - Data Capture (Y/N/L)
     */
    public String getDataCapture() {
        return dataCapture;
    }

    /**
     *  Gets remarks of a table detail
     *
     *@return  String - The remarks of the table, never null
     */
    public String getRemarks() {
        // Null remarks are returned as empty text, which lets create and replace test length()
        // without a null check.
        return (remarks == null ? "" : remarks);
    }

    /**
     *  Doubles the single quotes of a string for use inside an SQL string literal
     */
    private static String expandSQuotes(String s) {
        // Example: O'Brien becomes O''Brien. create and replace use it on the table remark inside
        // COMMENT ON TABLE ... IS '...'; s must not be null, which getRemarks guarantees.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            sb.append(ch);
            if (ch == '\'') {
                sb.append('\'');
            }
        }
        return sb.toString();
    }

    /**
     *  Gets pctfree of a table detail
     *
     *@return  int - The pctfree of the table
     */
    public int getPctFree() {
        details();
        return pctFree;
    }

    /**
     *  Gets the lock size (either LOCKSIZE ROW [345] or LOCKSIZE TABLE [346])
     *
     *@return  String - The lock size of the table
     */
    public String getLockSize() {
        return lockSize;
    }

    /**
     *  Gets the append mode of a table
     *
     *@return  String - The append mode of the table
     */
    public String getAppendMode() {
        return appendMode;
    }

    /**
     *  Gets true whether table had partitioning keys initially
     */
    public boolean getInitHasPartKey() {
        return initTableHasPartKeys;
    }

    /**
     *  Gets primary index of a table detail
     *
     *@return  Index - The primary index of table
     */
    public Index getPrimaryIndex() {
        // Check if getPrimaryIndex result is cached, otherwise derive
        if (primaryIndex != null) {
            return primaryIndex;
        }
        // Find and Cache the primaryIndex on the Table
        GenericObjectVector ov = getChildren("Indexes", true);
        for (int i = 0; i < ov.size(); i++) {
            if (((Index) ov.elementAt(i)).isPrimary()) {
                setPrimaryIndex((Index) ov.elementAt(i));
                return getPrimaryIndex();
            }
        }
        // With no primary index nothing is cached, so every later call repeats the forced refresh.
        return null;
    }

    /**
     *  Gets primary key constraint name of a table detail
     *
     *@return  String - The primary key constraint name of table
     */
    public String getPrimaryConstraintName() {
        return primaryConstraintName;
    }

    /**
     * Scans the Indexes children and takes the name of the primary index; if several are marked
     * primary the last wins, and if none is, primaryIndex and primaryConstraintName keep their old
     * values.
     */
    public void refreshPrimaryConstraintName() {
        NavTrace navTrace = new NavTrace(this, "refreshPrimaryConstraintName()");
        GenericObjectVector ov = getChildren("Indexes");
        for (int i = 0; i < ov.size(); i++) {
            if (((Index) ov.elementAt(i)).isPrimary()) {
                setPrimaryIndex((Index) ov.elementAt(i));
                primaryConstraintName = primaryIndex.getName();
            }
        }
        navTrace.x();
    }

    private int getQuiesceModeParm() {
        return quiesceModeParm;
    }

    /**
     *  Gets the string of SQL needed to use as a parameter for the copy export
     *
     *@return  String - SQL statment to export the table
     */
    private String getCopyExportParm() {
        return copyExportParm;
    }

    /**
     *  Gets the string of SQL needed to use as a parameter for the copy import
     *
     *@return  String - SQL statment to import the table
     */
    private String getCopyImportParm() {
        return copyImportParm;
    }

    public int getQuiesceRc() {
        return quiesceRc;
    }

    public int getCopyRc() {
        return copyRc;
    }

    public int getImportRc() {
        return importRc;
    }

    public boolean isVolatile() {
        return volatileYes;
    }

    /**
     *  Set the table name
     *
     *@param  n - The name of the table
     */
    public void setName(String n) {
        // Null becomes empty text and surrounding blanks are removed, e.g. " T1 " is stored as
        // "T1".
        tableName = (n == null ? "" : n.trim());
    }

    /**
     *  Set the schema name
     *
     *@param  schName - The name of the schema
     */
    public void setSchemaName(String schName) {
        schemaName = schName;
    }

    /**
     *  Set the tablespace associated to the table
     *
     *@param  t - Tablespace
     */
    public void setTableSpace(Tablespace t) {
        // A null tablespace also clears tbSpace, so getTablespaceName then returns empty text.
        tablespace = t;
        if (t != null) {
            tbSpace = t.getName();
        } else {
            tbSpace = "";
        }
    } // setTableSpace

    /**
     *  Set the Columns associated to the table
     *
     *@param  ov - GenericObjectVector of Columns
     */
    public void setColumns(GenericObjectVector ov) {
        vColumn = ov;
    }

    /**
     *  Set the Foreign Keys associated to the table
     *
     *@param  ov - GenericObjectVector of Foreign Keys
     */
    public void setForeignKeys(GenericObjectVector ov) {
        vForeignKey = ov;
    }

    /**
     *  Set the New Foreign Keys associated to the table
     *
     *@param  ov - GenericObjectVector of Foreign Keys
     */
    public void setNewForeignKeys(GenericObjectVector ov) {
        newForeignKeys = ov;
    }

    /**
     *  Set the Check Constraints associated to the table
     *
     *@param  ov - GenericObjectVector of Check Constraints
     */
    public void setCheckConstraints(GenericObjectVector ov) {
        vCheck = ov;
    }

    /**
     *  Set the Partitioning Columns associated to the table
     *
     *@param  ov - GenericObjectVector of PartitioningColumns
     */
    public void setPartitioningColumns(GenericObjectVector ov) {
        vPartitioningColumn = ov;
    }

    /**
     *  Set the New Check Constraints associated to the table
     *
     *@param  ov - GenericObjectVector of Check Constraints
     */
    public void setNewCheckConstraints(GenericObjectVector ov) {
        newCheckConstraints = ov;
    }

    /**
     *  Set if primary key should be dropped
     *
     *@param  value - To value for primary key to be dropped
     */
    public void setDropPrimaryKey(boolean value) {
        dropPrimaryKey = value;
    }

    /**
     *  Set Foreign Key Vector for keys to delete
     *
     *@param  ov - GenericObjectVector of keys to delete
     */
    public void setForeignKeysToDelete(GenericObjectVector ov) {
        foreignKeysToDelete = ov;
    }

    /**
     *  Set Vector of Check Constraints to delete
     *
     *@param  ov - GenericObjectVector of Check Constraints to delete
     */
    public void setCheckConstraintsToDelete(GenericObjectVector ov) {
        checkConstraintsToDelete = ov;
    }

    /**
     *  Set Position of the first new column to be added
     *
     *@param  i - Position of first new column
     */
    public void setFirstNewColumnPosition(int i) {
        firstNewColumnPosition = i;
    }

    /**
     *  Set new Primary Key flag
     *
     *@param  value - value of flag
     */
    public void setIsNewPrimaryKey(boolean value) {
        newPrimaryKey = value;
    }

    /**
     *  Set Primary Index
     *
     */
    public void setPrimaryIndex(Index ix) {
        primaryIndex = ix;
    }

    public void setPrimaryConstraintName(String str) {
        primaryConstraintName = str;
    }

    /**
     *  Set New Partitioning Key flag
     *
     */
    public void setIsNewPartitioningKey(boolean b) {
        newPartitioningKey = b;
    }

    /**
     *  Set Was_with_Partitioning_Keys flag
     *
     */
    public void setInitTableHasPartKeys(boolean b) {
        initTableHasPartKeys = b;
    }

    /**
     *  Set Drop Partitioning Key flag
     *
     */
    public void setDropPartitioningKey(boolean b) {
        dropPartitioningKey = b;
    }

    /**
     *  Set column alterations
     *
     *@param  ov - GenericObjectVector of column alterations
     */
    public void setColumnAlterationVector(GenericObjectVector ov) {
        columnAlterationVector = ov;
    }

    /**
     *  Set Table definer
     *
     *@param  s - String of definer to be set
     */
    public void setDefiner(String s) {
        definer = s;
    }

    /**
     *  Set Table type
     *
     *@param  s - String of Table type to be set
     */
    public void setType(String s) {
        type = s;
    }

    /**
     *  Set Table stats time
     *
     *@param  s - String of Table stats time to be set
     */
    private void setStatsTime(String s) {
        statsTime = s;
    }

    /**
     *  Set Table cardinality (number of rows)
     *
     *@param  i - integer of Table number of rows to be set
     */
    private void setCard(int i) {
        card = i;
    }

    /**
     *  Set Table number of pages
     *
     *@param  i - integer of number of pages occupied by this table
     */
    private void setNPages(int i) {
        nPages = i;
    }

    /**
     *  Set Table tablespace name
     *
     *@param  s - String of Table tablespace name to be set
     */
    public void setTbSpaceName(String s) {
        tbSpace = s;
    }

    /**
     *  Set Table index tablespace name
     *
     *@param  s - String of Table index tablespace name to be set
     */
    public void setIndexTbSpaceName(String s) {
        indexTbSpace = s;
    }

    /**
     *  Set Table long tablespace name
     *
     *@param  s - String of Table long tablespace name to be set
     */
    public void setLongTbSpaceName(String s) {
        longTbSpace = s;
    }

    /**
     *  Set Table data capture property, values other than Y, N or L are ignored
     *
     *@param  s - Y = changes, N = none, L = changes including long columns
     */
    public void setDataCapture(String s) {
        // Null is ignored; otherwise the value is upper-cased and trimmed, e.g. " l " is stored as
        // L, while X leaves the previous value unchanged.
        if (s == null) {
            return;
        }
        String s1 = s.toUpperCase().trim();
        if (s1.equals("Y") || s1.equals("N") || s1.equals("L")) {
            dataCapture = s1;
        }
    }

    /**
     *  Set Table remarks
     *
     *@param  s - String of Table remarks
     */
    public void setRemarks(String s) {
        remarks = (s == null ? "" : s);
    }

    /**
     *  Set Table pctfree
     *
     *@param  i - Table pctfree
     */
    public void setPctFree(int i) {
        pctFree = i;
    }

    /**
     *  Set Lock size
     *
     *@param  s - String of LOCKSIZE
     */
    public void setLockSize(String s) {
        lockSize = (s == null ? "" : s);
    }

    /**
     *  Set Append Mode
     *
     *@param  s - String of Table APPEND MODE
     */
    public void setAppendMode(String s) {
        appendMode = (s == null ? "" : s);
    }

    /**
     *  Set Append Mode
     *
     *@param  state - Boolean value of Table APPEND MODE
     */
    public void setAppendMode(boolean state) {
        // Stores the Y or N form that makeAlterStmt compares against dbAppendMode.
        appendMode = (state ? "Y" : "N");
    }

    /**
     *  Set Quiesce Mode Parm
     *
     *@param  mode - the quiesce mode
     */
    private void setQuiesceModeParm(int mode) {
        quiesceModeParm = mode;
    }

    /**
     *  Set Copy Export Parm (for remote execution)
     *
     *@param  s - the export statement
     */
    private void setCopyExportParm(String s) {
        copyExportParm = s;
    }

    /**
     *  Set Copy Import Parm (for remote execution)
     *
     *@param  s - the import statement
     */
    private void setCopyImportParm(String s) {
        copyImportParm = s;
    }

    public void setVolatile(boolean state) {
        volatileYes = state;
    }

    /**
     * Asks the database for the row count of SCHEMA.NAME; getSampleContentsPreFilterCriteria
     * compares it with the tools filter count.
     */
    public long getRowCount() {
        return database.getRowCount(getSchemaName() + "." + getName());
    }

    public NavFilterCriteria getSampleContentsPreFilterCriteria(boolean bCheckToolsSettingsFilterCount) {
        // Clears any existing prefilter, then shows the filter dialog either unconditionally (flag
        // false) or only for large tables, and returns what getPrefilterCriteria holds after the
        // dialog calls; null means the dialog was not shown or nothing was set.
        NavTrace navTrace = new NavTrace(this, "getSampleContentsPreFilterCriteria()");
        // Declare filter
        NavFilterCriteria filterCriteria = null;
        // Reset any existing prefilter
        setPrefilterCriteria(null);
        // init
        ToolsSettings ts = ToolsSettings.getSingleInstance((NavigatorFrame) NavigatorRegistry.getSingleInstance().getTool(0));
        long filterCount;
        filterCount = ts.getFilterCount();
        // Example: with a filter count of 500, a table of 1200 rows shows the dialog while one of
        // 300 rows returns null; a filter count of 0 never shows it when the flag is true.
        if (!bCheckToolsSettingsFilterCount || ((filterCount > 0) && (getRowCount() > filterCount))) {
            boolean bShowMaxRowsToReturnField = true;
            FilterPropertiesDialog d =
                    new FilterPropertiesDialog(null, this, bShowMaxRowsToReturnField, null, false, true);
            d.setVisible(true);
            d.setInitialFocus();
            // Assign the prefilterCriteria
            filterCriteria = getPrefilterCriteria();
        }
        navTrace.x();
        return filterCriteria;
    }

    /**
     * Implements getTableContents method signature as prescribed by CommonSampleContentsInterface
     */
    public CommonContext getTableContents(TableContents contents, NavFilterCriteria filterCriteria) {
        // Builds a SELECT over every column in catalog order, maps each column type to a display
        // class, appends any filter and row limit, runs the query and gives the result set and
        // column descriptors to contents. Returns null when the connection or the query fails, and
        // the context without touching contents when the table has no columns.
        NavTrace navTrace = new NavTrace(this, "getTableContents()");
        // Declare return(s)
        Context context = new Context();
        super.messages = null;
        // Declare local objects
        ResultSet rs = null;
        ContainerColumn[] cols = null;
        String selectStmt = "SELECT ";
        // Loop through the columns and explicitly determine the
        // column type. Use NULLIF to return nothing for CLOB, BLOB and DBCLOB.
        GenericObjectVector columns = getChildren("Columns", false, context);
        if (columns != null && columns.size() > 0) {
            int colSize = columns.size();
            cols = new ContainerColumn[colSize];
            for (int i = 0; i < colSize; i++) {
                Column c = (Column) columns.elementAt(i);
                // Create a new column and assign value
                if (c.getTypeName().equals("CLOB") || c.getTypeName().equals("BLOB") || c.getTypeName().equals("DBCLOB")) {
                    selectStmt = selectStmt + "NULLIF(0,0) as ";
                    cols[i] = new ContainerColumn(c.getName(), String.class);
                } else if (c.getTypeName().equals("BIGINT")) {
                    // Column types without a branch of their own are shown as String; BIGINT and
                    // DOUBLE map to Long, DECIMAL and REAL to Float, INTEGER and SMALLINT to
                    // Integer.
                    cols[i] = new ContainerColumn(c.getName(), Long.class);
                } else if (c.getTypeName().equals("DECIMAL")) {
                    cols[i] = new ContainerColumn(c.getName(), Float.class);
                } else if (c.getTypeName().equals("INTEGER")) {
                    cols[i] = new ContainerColumn(c.getName(), Integer.class);
                } else if (c.getTypeName().equals("DOUBLE")) {
                    // DOUBLE is shown as a Long
                    cols[i] = new ContainerColumn(c.getName(), Long.class);
                } else if (c.getTypeName().equals("REAL")) {
                    cols[i] = new ContainerColumn(c.getName(), Float.class);
                } else if (c.getTypeName().equals("SMALLINT")) {
                    cols[i] = new ContainerColumn(c.getName(), Integer.class);
                } else {
                    cols[i] = new ContainerColumn(c.getName(), String.class);
                }
                // Example: columns A INTEGER and B CLOB give "SELECT A, NULLIF(0,0) as B " and,
                // after the FROM step, "SELECT A, NULLIF(0,0) as B  FROM S.T".
                selectStmt = selectStmt + c.getName();
                if (i + 1 < colSize) {
                    selectStmt = selectStmt + ", ";
                } else {
                    selectStmt = selectStmt + " ";
                }
            }
            selectStmt = selectStmt + " FROM " + getSchemaName() + "." + getName();
            // Apply the filter, if any
            if (filterCriteria != null) {
                String sFilter = filterCriteria.getSQLPart(false, true); // removePrimePrefix and
                // execute sub-queries
                if (sFilter != null) {
                    selectStmt = selectStmt + " WHERE " + sFilter;
                }
                // Check if Filter is to Fetch First...
                String strMaxRowsToReturn = filterCriteria.getMaxRowsToReturn();
                // A non-empty limit such as 100 adds " FETCH FIRST 100 ROWS ONLY" after any WHERE
                // clause, which is the order the SQL requires.
                if (strMaxRowsToReturn != null && strMaxRowsToReturn.length() > 0) {
                    selectStmt = selectStmt + " FETCH FIRST " + strMaxRowsToReturn + " ROWS ONLY";
                }
            }
            navTrace.write(selectStmt);
            // Now Execute the query 
            Connection con = database.getConnection(context); // real connection
            if (context.getException() != null) {
                navTrace.write(context.getException());
                navTrace.x();
                return null;
            }
            context.setSQL(selectStmt);
            SQLExecute sqlExecute = new SQLExecute(context);
            sqlExecute.run();
            // On a failed query the connection is returned before leaving, so no connection is
            // held on the error path.
            if (context.getException() != null) {
                navTrace.write(context.getException());
                database.freeConnection(con);
                navTrace.x();
                return null;
            }
            rs = context.getResultSet();
            database.freeConnection(con);
            // Assign the Resultset and cols to the contents
            contents.setResultSet(rs);
            contents.setColumnNames(cols);
        }
        navTrace.x();
        return context;
    }

    public CommonContext getTableContents(TableContents contents) {
        return getTableContents(contents, null);
    }

    public Context rename(String newName, Retryable retry, SQLInterface sqlInt) {
        // With sqlInt only the RENAME TABLE text is handed over and null returned; otherwise it
        // runs and, on success, the local name changes, observers receive "RENAME" and details are
        // refreshed. newName goes into the statement as given, while setName stores it trimmed.
        NavTrace navTrace = new NavTrace(this, "rename()");
        String renameStmt = "RENAME TABLE " + getSchemaName() + "." + getName() + " TO " + newName;
        // Declare return
        Context context = null;
        if (sqlInt != null) {
            sqlInt.setSQL(renameStmt);
        } else {
            // Connect to DataBase and Run SQL...
            context = new Context(retry);
            Connection con = database.getConnection(context);
            if (context.getException() != null) {
                navTrace.write(context.getException());
                navTrace.x();
                return null;
            }
            navTrace.write(renameStmt);
            context.setSQL(renameStmt);
            SQLExecute sqlExecute = new SQLExecute(context);
            sqlExecute.run();
            database.freeConnection(con);
            // The object is renamed only after the statement succeeds, so a failed rename leaves
            // name and observers untouched and the caller reads the error from the returned
            // context.
            if (!context.hasError()) {
                setName(newName);
                setChanged();
                notifyObservers("RENAME");
                clearChanged();
                super.refresh();
            }
        }
        navTrace.x();
        return context;
    }

    public Context setConstraints(int action, boolean refConstraints, boolean checkConstraints,
            boolean summaryConstraints, boolean generatedConstraints, String exceptionSchemaName,
            String exceptionTableName, Retryable retry, SQLInterface sqlInt) {
        // Builds a SET CONSTRAINTS statement for this table from the action constant and flags,
        // then either hands it to sqlInt (returning null) or runs it; a failed connection also
        // returns null.
        NavTrace navTrace = new NavTrace(this, "setConstraints()");
        super.messages = null;
        String thisTable = getSchemaName() + "." + getName();
        String constraintSetting = "SET CONSTRAINTS FOR " + thisTable + " ";
        // An action value outside the three constants adds nothing, leaving "SET CONSTRAINTS FOR
        // S.T " as the statement.
        switch (action) {
        case CONSTRAINTS_OFF:
            constraintSetting = constraintSetting + "OFF";
            break;
        case CONSTRAINTS_ON_WITHOUT_CHECKING:
            // The separator starts as a blank and becomes a comma after the first item, e.g.
            // foreign keys and checks give "SET CONSTRAINTS FOR S.T FOREIGN KEY,CHECK IMMEDIATE
            // UNCHECKED".
            String separator = " ";
            if (refConstraints) {
                constraintSetting = constraintSetting + "FOREIGN KEY";
                separator = ",";
            }
            if (checkConstraints) {
                constraintSetting = constraintSetting + separator + "CHECK";
                separator = ",";
            }
            if (summaryConstraints) {
                constraintSetting = constraintSetting + separator + "SUMMARY";
                separator = ",";
            }
            if (generatedConstraints) {
                constraintSetting = constraintSetting + separator + "GENERATED COLUMN";
            }
            constraintSetting = constraintSetting + " IMMEDIATE UNCHECKED";
            break;
        case CONSTRAINTS_ON_WITH_CHECKING:
            constraintSetting = constraintSetting + "IMMEDIATE CHECKED ";
            if (generatedConstraints) {
                constraintSetting = constraintSetting + "FORCE GENERATED ";
            }
            // Example: exception table E in schema X gives "... IMMEDIATE CHECKED FOR EXCEPTION IN
            // S.T USE X.E"; with no schema the table name stands alone, and with no table name the
            // FOR EXCEPTION clause is left out.
            if ((exceptionTableName != null) && !exceptionTableName.equals("")) {
                constraintSetting = constraintSetting + "FOR EXCEPTION IN " + thisTable + " ";
                String exceptionTable = "";
                if ((exceptionSchemaName != null) && !exceptionSchemaName.equals("")) {
                    exceptionTable = exceptionTable + exceptionSchemaName + ".";
                }
                exceptionTable = exceptionTable + exceptionTableName;
                constraintSetting = constraintSetting + "USE " + exceptionTable;
            }
        }
        Context context = null;
        if (sqlInt != null) {
            sqlInt.setSQL(constraintSetting);
        } else {
            // Connect to DataBase and Run SQL...
            navTrace.write(constraintSetting);
            context = new Context(retry);
            Connection con = database.getConnection(context);
            if (context.getException() != null) {
                navTrace.write(context.getException());
                navTrace.x();
                return null;
            }
            context.setSQL(constraintSetting);
            SQLExecute sqlExecute = new SQLExecute(context);
            sqlExecute.run();
            database.freeConnection(con);
        }
        navTrace.x();
        return context;
    } // setConstraints

    public synchronized int runStatistics(DB2UDBTableContext threadContext) {
        // Clears old messages and starts request 130 through driveRemoteThreadedRequest; the
        // return value only reports whether a connection was made (0 or
        // ACTION_FAILED_LOST_CONNECTION), and the outcome is delivered to unloadReplyMessage or
        // retryHandler.
        NavTrace navTrace = new NavTrace(this, "runStatistics()");
        super.messages = null;
        super.lastException = null;
        navTrace.write(threadContext.tableStatsParm + "," + threadContext.indexStatsParm + ","
                + threadContext.shareStatsParm);
        String threadName = "Table.runStatistics()_thread";
        int connectRc = driveRemoteThreadedRequest(130, threadName, threadContext);
        navTrace.x(connectRc);
        return connectRc;
    } // runstatistics

    public synchronized boolean quiesce(int mode, Retryable retry, SQLInterface sqlInt) {
        // With sqlInt only the QUIESCE TABLESPACES statement is produced and the result counts as
        // success. Otherwise the mode is stored for buildRequestMessage and request 135 runs
        // synchronously; quiesceRc becomes 0 only when the reply is handled, so a failed
        // connection or SQLException leaves it at -1 and false is returned.
        NavTrace navTrace = new NavTrace(this, "quiesce()");
        super.messages = null;
        super.lastException = null;
        quiesceRc = -1;
        if (sqlInt != null) {
            String stmt = "QUIESCE TABLESPACES FOR TABLE " + getSchemaName() + "." + getName();
            // A mode outside the four constants adds no mode word to the generated statement.
            switch (mode) {
            case QUIESCE_SHARED:
                stmt = stmt + " SHARE";
                break;
            case QUIESCE_INTENT_TO_UPDATE:
                stmt = stmt + " INTENT TO UPDATE";
                break;
            case QUIESCE_EXCLUSIVE:
                stmt = stmt + " EXCLUSIVE";
                break;
            case QUIESCE_RESET:
                stmt = stmt + " RESET";
                break;
            }
            sqlInt.setSQL(stmt);
            quiesceRc = 0;
        } else {
            setQuiesceModeParm(mode);
            navTrace.write(Integer.toString(mode));
            driveRemoteRequest(135);
        }
        navTrace.x(quiesceRc);
        return (quiesceRc == 0);
    } // quiesce

    public synchronized int reorg(DB2UDBTableContext threadContext) {
        // Starts request 134 with the temp space and index from threadContext; like runStatistics
        // it returns only the connection result, and the reply or retry handler notifies observers
        // and frees the connection.
        NavTrace navTrace = new NavTrace(this, "reorg()");
        super.messages = null;
        super.lastException = null;
        navTrace.write(threadContext.reorgTempSpaceParm + "," + threadContext.reorgIndexParm);
        String threadName = "Table.reorg()_thread";
        int rc = driveRemoteThreadedRequest(134, threadName, threadContext);
        navTrace.x(rc);
        return rc;
    }

    public Context copy(Database targetDatabase, String targetSchemaName, String targetTableName,
            String targetTablespaceName, String targetIndexTbspName, String targetLongDataTbspName, Retryable retry,
            SQLInterface sqlInt) {
        // Copies the table by exporting SELECT * from it and importing with CREATE INTO the
        // target. With sqlInt, EXPORT and IMPORT commands on a fixed IXF file are produced and RC
        // 0 set. Otherwise request 138 runs against this database and, only if its reply set
        // copyExportRc to 0, request 139 runs against targetDatabase; the context RC takes the
        // import result, or the export result when export failed.
        NavTrace navTrace = new NavTrace(this, "copy()");
        super.messages = null;
        super.lastException = null;
        copyRc = -1;
        copyExportRc = -1;
        copyImportRc = -1;
        // Stored before any request because driveRemoteRequest and the copy-import reply read
        // copyDatabase rather than a parameter.
        copyDatabase = targetDatabase;
        Context context = new Context();
        String exportStmt = "SELECT * FROM " + getSchemaName() + "." + getName();
        String importStmt = "CREATE INTO " + targetSchemaName + "." + targetTableName;
        copyTargetTabSchema = targetSchemaName;
        copyTargetTabName = targetTableName;
        // Tablespace parameters are only supplied when given
        if (targetTablespaceName.length() != 0) {
            importStmt = importStmt + " IN " + targetTablespaceName;
        }
        if (targetIndexTbspName.length() != 0) {
            importStmt = importStmt + " INDEX IN " + targetIndexTbspName;
        }
        if (targetLongDataTbspName.length() != 0) {
            importStmt = importStmt + " LONG IN " + targetLongDataTbspName;
        }
        // With an SQL interface the statements are only generated, otherwise they are run
        if (sqlInt != null) {
            String completeExportStmt = "EXPORT TO WEBCPTAB.IXF OF IXF MESSAGES WEBCPTAB.EXM " + exportStmt;
            String completeImportStmt = "IMPORT FROM WEBCPTAB.IXF OF IXF MESSAGES WEBCPTAB.IMM " + importStmt;
            sqlInt.setSQL(completeExportStmt);
            sqlInt.addSQL(completeImportStmt);
            context.setRC(0);
        } else {
            setCopyExportParm(exportStmt);
            setCopyImportParm(importStmt);
            navTrace.write(exportStmt);
            driveRemoteRequest(138);
            // copyExportRc is still -1 when the export request got no connection or threw, so the
            // import is skipped and copyRc reports -1.
            if (copyExportRc == 0) {
                navTrace.write(importStmt);
                driveRemoteRequest(139);
                copyRc = copyImportRc;
            } else {
                copyRc = copyExportRc;
            }
            context.setRC(copyRc);
        }
        navTrace.x(copyRc);
        return context;
    } // copy

    public int export(DB2UDBTableContext threadContext) {
        // Starts request 133 with the export settings held in threadContext; the return value only
        // reports whether a connection was made.
        NavTrace navTrace = new NavTrace(this, "export()");
        super.messages = null;
        super.lastException = null;
        navTrace.write(threadContext.exportNumOfPathsParm + "," +
                threadContext.exportNumOfFilesParm + "," +
                threadContext.exportNumOfColumnsParm + "," +
                threadContext.exportCallTypeParm + "," +
                threadContext.exportFileTypeParm + "," +
                threadContext.exportColMethodParm + "," +
                threadContext.exportTBFileTypeModParm + "," +
                threadContext.exportLOBFileTypeModParm + "," +
                threadContext.exportSelStmtParm + "," +
                threadContext.exportDataFileParm + "," +
                threadContext.exportMsgFileParm);
        String threadName = "Table.export()_thread";
        int rc = driveRemoteThreadedRequest(133, threadName, threadContext);
        navTrace.x(rc);
        return rc;
    } // export

    /**
     *  Imports data into the table, or only generates the IMPORT statement
     *  when an SQL interface is given
     *
     *@param  threadContext - the import parameters
     *@param  sqlInt - SQL interface receiving the generated statement, or null to run the import
     *@return boolean - success
     */
    public boolean importTable(ImportTableThreadContext threadContext, SQLInterface sqlInt) {
        NavTrace navTrace = new NavTrace(this, "import()");
        super.messages = null;
        super.lastException = null;
        importRc = -1;
        boolean success;
        // With sqlInt an IMPORT command is built from threadContext and handed over, and true is
        // returned. Example: data file f.del, type D, method N with columns A and B, commit count
        // 100 and action "INSERT INTO S.T" give "IMPORT FROM f.del OF DEL METHOD N (A, B)
        // COMMITCOUNT 100 INSERT INTO S.T ".
        if (sqlInt != null) {
            String importFile = "";
            // The data file name is copied character by character, giving the same text;
            // importDataFileParm must not be null.
            for (int i = 0; i < threadContext.importDataFileParm.length(); i++)
                importFile = importFile + "" + threadContext.importDataFileParm.charAt(i);
            String stmt = "IMPORT FROM " + importFile + " OF ";
            // Type codes I, A, D and W give IXF, ASC, DEL and WSF; any other code leaves nothing
            // after "OF ".
            if ("I".equals(threadContext.importFileTypeParm))
                stmt = stmt + "IXF ";
            else if ("A".equals(threadContext.importFileTypeParm))
                stmt = stmt + "ASC ";
            else if ("D".equals(threadContext.importFileTypeParm))
                stmt = stmt + "DEL ";
            else if ("W".equals(threadContext.importFileTypeParm))
                stmt = stmt + "WSF ";
            // LOB paths are listed comma-separated, e.g. /p1 and /p2 give "LOBS FROM /p1, /p2 ".
            if ((threadContext.importLobPathsParm != null) && (threadContext.importLobPathsParm.length > 0)) {
                stmt = stmt + "LOBS FROM ";
                for (int p = 0; p < threadContext.importLobPathsParm.length; p++) {
                    if (p > 0) {
                        stmt = stmt + ", ";
                    }
                    stmt = stmt + threadContext.importLobPathsParm[p];
                }
                stmt = stmt + " ";
            }
            if ((threadContext.importFileTypeModParm != null) && (threadContext.importFileTypeModParm.length() != 0)) {
                stmt = stmt + "MODIFIED BY ";
                stmt = stmt + threadContext.importFileTypeModParm + " ";
            }
            if (threadContext.importColMethodParm != null) {
                if ("L".equals(threadContext.importColMethodParm)) {
                    // Start and end positions are paired by index, so importEndPosParm needs at
                    // least as many entries as importStartPosParm; e.g. starts 1, 11 and ends 10,
                    // 20 give "METHOD L (1 10, 11 20) ".
                    if ((threadContext.importStartPosParm != null) && (threadContext.importStartPosParm.length > 0) &&
                            (threadContext.importEndPosParm != null) && (threadContext.importEndPosParm.length > 0)) {
                        stmt = stmt + "METHOD L (";
                        for (int p = 0; p < threadContext.importStartPosParm.length; p++) {
                            if (p > 0)
                                stmt = stmt + ", ";
                            stmt = stmt + threadContext.importStartPosParm[p] + " " + threadContext.importEndPosParm[p];
                        }
                        stmt = stmt + ") ";
                    }
                    // Under METHOD L, NULL INDICATORS are taken from the null indicator array.
                    if ((threadContext.importNullIndParm != null) && (threadContext.importNullIndParm.length > 0)) {
                        stmt = stmt + "NULL INDICATORS (";
                        for (int p = 0; p < threadContext.importNullIndParm.length; p++) {
                            if (p > 0)
                                stmt = stmt + ", ";
                            stmt = stmt + threadContext.importNullIndParm[p];
                        }
                        stmt = stmt + ") ";
                    }
                } else if ("N".equals(threadContext.importColMethodParm)) {
                    if ((threadContext.importDataColsParm != null) && (threadContext.importDataColsParm.length > 0)) {
                        // noEntries only makes the opening "METHOD N (" appear once; the array is
                        // non-empty at this point, so the clause is always opened and closed.
                        boolean noEntries = true;
                        for (int p = 0; p < threadContext.importDataColsParm.length; p++) {
                            if (noEntries) {
                                stmt = stmt + "METHOD N (";
                                noEntries = false;
                            }
                            if (p > 0) {
                                stmt = stmt + ", ";
                            }
                            stmt = stmt + threadContext.importDataColsParm[p];
                        }
                        if (!noEntries) {
                            stmt = stmt + ") ";
                        }
                    }
                } else if ("P".equals(threadContext.importColMethodParm)) {
                    if ((threadContext.importColPosParm != null) && (threadContext.importColPosParm.length > 0)) {
                        boolean noEntries = true;
                        for (int p = 0; p < threadContext.importColPosParm.length; p++) {
                            if (noEntries) {
                                stmt = stmt + "METHOD P (";
                                noEntries = false;
                            }
                            if (p > 0) {
                                stmt = stmt + ", ";
                            }
                            stmt = stmt + threadContext.importColPosParm[p];
                        }
                        if (!noEntries) {
                            stmt = stmt + ") ";
                        }
                    }
                }
            }
            // Commit and restart counts appear only when positive, so 0 leaves the server defaults
            // in place.
            if (threadContext.importCommitParm > 0)
                stmt = stmt + "COMMITCOUNT " + threadContext.importCommitParm + " ";
            if (threadContext.importRestartParm > 0)
                stmt = stmt + "RESTARTCOUNT " + threadContext.importRestartParm + " ";
            if (threadContext.importMsgFileParm != null && !"".equals(threadContext.importMsgFileParm)) {
                String msgFile = "";
                for (int i = 0; i < threadContext.importMsgFileParm.length(); i++)
                    msgFile = msgFile + "" + threadContext.importMsgFileParm.charAt(i);
                stmt = stmt + "MESSAGES " + msgFile + " ";
            }
            // The action text (for example an INSERT INTO clause) is appended as given and comes
            // last in the command.
            if (threadContext.importActionStringParm != null && !"".equals(threadContext.importActionStringParm))
                stmt = stmt + threadContext.importActionStringParm + " ";
            sqlInt.setSQL(stmt);
            success = true;
        } else {
            // The remote path starts request 132; importRc is -1 until the reply handler sets it
            // to 0, and success is importRc == 0 as it stands when driveRemoteThreadedRequest
            // returns.
            navTrace.write(threadContext.importNumOfPathsParm + "," + threadContext.importNumOfColumnsParm + "," +
                    threadContext.importCallTypeParm + "," + threadContext.importFileTypeParm + "," +
                    threadContext.importColMethodParm + "," + threadContext.importFileTypeModParm + "," +
                    threadContext.importActionStringParm + "," + threadContext.importDataFileParm + "," +
                    threadContext.importMsgFileParm + "," + threadContext.importCommitParm + "," +
                    threadContext.importRestartParm);
            String threadName = "Table.import()_thread";
            int connectRc = driveRemoteThreadedRequest(132, threadName, threadContext);
            // When no connection was made the lost-connection code is stored in importRc, so
            // success is false and callers can tell this case from other failures.
            if (connectRc == ACTION_FAILED_LOST_CONNECTION)
                importRc = connectRc;
            success = (importRc == 0) ? true : false;
        }
        navTrace.x(importRc);
        return success;
    } // import

    public int load(DB2UDBTableContext threadContext) {
        // Starts request 131 with the load settings in threadContext; when loadNodeNumber is 0 or
        // more, driveRemoteThreadedRequest connects to that node.
        NavTrace navTrace = new NavTrace(this, "Load()");
        super.messages = null;
        super.lastException = null;
        navTrace.write(threadContext.loadNumOfPathsParm + "," +
                threadContext.loadNumOfFilesParm + "," +
                threadContext.loadNumOfColumnsParm + "," +
                threadContext.loadSaveCountParm + "," +
                threadContext.loadRestartCountParm + "," +
                threadContext.loadRowCountParm + "," +
                threadContext.loadWarningCountParm + "," +
                threadContext.loadDataBuffSizeParm + "," +
                threadContext.loadSortBuffSizeParm + "," +
                threadContext.loadCPUParellelParm + "," +
                threadContext.loadDiskParellelParm + "," +
                threadContext.loadIndexingModeParm + "," +
                threadContext.loadNumOfTempDirParm + "," +
                threadContext.loadNumOfCopyTargetsParm + "," +
                threadContext.loadCallTypeParm + "," +
                threadContext.loadFileTypeParm + "," +
                threadContext.loadColMethodParm + "," +
                threadContext.loadFileTypeModParm + "," +
                threadContext.loadActionStringParm + "," +
                threadContext.loadMsgFileParm + "," +
                threadContext.loadRemoteFileParm + "," +
                threadContext.loadHoldQuiesceParm + "," +
                threadContext.loadRestartPhaseParm + "," +
                threadContext.loadStatsParm + "," +
                threadContext.loadNonRecovParm + "," +
                threadContext.loadCopyTypeParm);
        String threadName = "Table.load()_thread";
        int rc = driveRemoteThreadedRequest(131, threadName, threadContext);
        navTrace.x(rc);
        return rc;
    } // load

    /**
     * Runs a request on the server synchronously
     */
    private void driveRemoteRequest(int messageId) {
        // Runs one request synchronously: a connection comes from copyDatabase for 139 and from
        // database otherwise, JDBC_CC_ExtensionsDriver.call runs with this table as handler, and
        // the connection goes back to the database it came from. An SQLException becomes the only
        // message and lastException; a failed connection is only traced, so the return-code fields
        // keep their earlier values.
        NavTrace navTrace = new NavTrace(this, "driveRemoteRequest() " + messageId);
        Context context = new Context(null);
        Connection con = null;
        // The copy import runs against the target database
        if (messageId == 139) {
            con = copyDatabase.getConnection(context); // real connection
        } else {
            con = database.getConnection(context); // real connection
        }
        if (!context.hasError()) {
            try {
                JDBC_CC_ExtensionsDriver driver = new JDBC_CC_ExtensionsDriver(con);
                driver.call(messageId, this);
                if (messageId == 139) {
                    copyDatabase.freeConnection(con);
                } else {
                    freeConnection(con);
                }
            } catch (SQLException exception) {
                navTrace.write("SQLException = " + exception.getMessage());
                super.messages = new Vector(1);
                super.messages.addElement(exception.getMessage());
                super.lastException = exception;
                if (messageId == 139) {
                    copyDatabase.freeConnection(con);
                } else {
                    freeConnection(con);
                }
            }
        }
        navTrace.x();
    } // DriveRemoteRequest

    private int driveRemoteThreadedRequest(int messageId, String threadName, ThreadContext threadContext) {
        // Starts a request without reporting its outcome: the connection is stored in
        // threadContext.userObject so the reply and retry handlers can free it, and a
        // JDBC_CC_ExtensionsDriver is created with this table as both handler arguments and the
        // given thread name. Returns 0 when started, or ACTION_FAILED_LOST_CONNECTION after
        // copying the failed context into threadContext so the caller can read the error.
        NavTrace navTrace = new NavTrace(this, "driveRemoteThreadedRequest() " + messageId);
        int localRc = 0;
        Context context = new Context(null);
        // A load with a node number runs against that node
        Connection con;
        // Only load (131) looks at a node number, and for it threadContext must be a
        // DB2UDBTableContext; a negative loadNodeNumber uses the default connection.
        if ((messageId == 131) && (((DB2UDBTableContext) threadContext).loadNodeNumber >= 0)) {
            con = database.getConnection(context, ((DB2UDBTableContext) threadContext).loadNodeNumber); // real connection
        } else {
            con = database.getConnection(context); // real connection
        }
        if (context.hasError())
            {
            navTrace.write("ACTION_FAILED_LOST_CONNECTION");
            localRc = ACTION_FAILED_LOST_CONNECTION;
            ((Context) threadContext).shallowCopy(context);
        } else {
            navTrace.write("CONNECTION OK");
            threadContext.userObject = con;
            new JDBC_CC_ExtensionsDriver(con, messageId, threadContext, this, this, threadName);
        }
        navTrace.x(localRc);
        return localRc;
    } // driveRemoteThreadedRequest

    /**
     *  Implement interface JDBC_CC_ExtensionsI (to build client-request message)
     */
    public DB2Message buildRequestMessage(int messageId, DB2Message db2msg, ThreadContext context) {
        NavTrace navTrace = new NavTrace(this, "buildRequestMessage() " + messageId);
        // Adds the request parameters for each message id in a fixed order; each count sent before
        // a list must not exceed that array's length, since the loops index the arrays up to the
        // count. Ids without a case leave db2msg unchanged.
        switch (messageId) {
        case 130: { // run statistics
            DB2UDBTableContext threadContext = (DB2UDBTableContext) context;
            // Statistics sends SCHEMA.NAME followed by the table, index and share settings in that
            // order.
            db2msg.addParam(getSchemaName() + "." + getName());
            db2msg.addParam(threadContext.tableStatsParm); // table statistics
            db2msg.addParam(threadContext.indexStatsParm); // index statistics
            db2msg.addParam(threadContext.shareStatsParm); // share level
            break;
        }
        case 132: { // import
            ImportTableThreadContext threadContext = (ImportTableThreadContext) context;
            db2msg.addParam(threadContext.importCallTypeParm);
            db2msg.addParam(threadContext.importDataFileParm);
            db2msg.addParam(threadContext.importNumOfPathsParm);
            // importNumOfPathsParm tells how many LOB paths follow, so importLobPathsParm needs at
            // least that many entries.
            for (int i = 0; i < threadContext.importNumOfPathsParm; i++) {
                db2msg.addParam(threadContext.importLobPathsParm[i]);
            }
            db2msg.addParam(threadContext.importFileTypeParm);
            db2msg.addParam(threadContext.importColMethodParm); // N P or L
            db2msg.addParam(threadContext.importNumOfColumnsParm);
            // Per column the entries depend on the method: L sends start, end and null indicator,
            // P a position and N a name; another method sends only the column count.
            for (int i = 0; i < threadContext.importNumOfColumnsParm; i++) {
                if (threadContext.importColMethodParm.equals("L")) {
                    db2msg.addParam(threadContext.importStartPosParm[i]);
                    db2msg.addParam(threadContext.importEndPosParm[i]);
                    db2msg.addParam(threadContext.importNullIndParm[i]);
                } else if (threadContext.importColMethodParm.equals("P")) {
                    db2msg.addParam(threadContext.importColPosParm[i]);
                } else if (threadContext.importColMethodParm.equals("N")) {
                    db2msg.addParam(threadContext.importDataColsParm[i]);
                }
            }
            db2msg.addParam(threadContext.importActionStringParm);
            db2msg.addParam(threadContext.importFileTypeModParm);
            db2msg.addParam(threadContext.importMsgFileParm);
            db2msg.addParam(threadContext.importCommitParm);
            db2msg.addParam(threadContext.importRestartParm);
            break;
        }
        case 131: { // load
            DB2UDBTableContext threadContext = (DB2UDBTableContext) context;
            // Load sends the remote flag and call type first, then file and LOB path lists, each
            // preceded by its count.
            db2msg.addParam(threadContext.isRemoteLoad);
            db2msg.addParam(threadContext.loadCallTypeParm);
            db2msg.addParam(threadContext.loadNumOfFilesParm);
            for (int i = 0; i < threadContext.loadNumOfFilesParm; i++) {
                db2msg.addParam(threadContext.loadFilesParm[i]);
            }
            db2msg.addParam(threadContext.loadNumOfPathsParm);
            for (int i = 0; i < threadContext.loadNumOfPathsParm; i++) {
                db2msg.addParam(threadContext.loadLobPathsParm[i]);
            }
            db2msg.addParam(threadContext.loadFileTypeParm);
            db2msg.addParam(threadContext.loadColMethodParm);
            db2msg.addParam(threadContext.loadNumOfColumnsParm);
            for (int i = 0; i < threadContext.loadNumOfColumnsParm; i++) {
                if (threadContext.loadColMethodParm.equals("L")) {
                    db2msg.addParam(threadContext.loadStartPosParm[i]);
                    db2msg.addParam(threadContext.loadEndPosParm[i]);
                    db2msg.addParam(threadContext.loadNullIndParm[i]);
                } else if (threadContext.loadColMethodParm.equals("P")) {
                    db2msg.addParam(threadContext.loadColPosParm[i]);
                } else if (threadContext.loadColMethodParm.equals("N")) {
                    db2msg.addParam(threadContext.loadDataColsParm[i]);
                }
            }
            // Load mode and action text travel as one space-joined parameter, e.g. mode M and
            // action A give "M A".
            db2msg.addParam(threadContext.loadLoadModeParm + " " + threadContext.loadActionStringParm);
            db2msg.addParam(threadContext.loadFileTypeModParm);
            db2msg.addParam(threadContext.loadMsgFileParm);
            db2msg.addParam(threadContext.loadRemoteFileParm);
            db2msg.addParam(threadContext.loadSaveCountParm);
            db2msg.addParam(threadContext.loadRestartCountParm);
            db2msg.addParam(threadContext.loadRowCountParm);
            db2msg.addParam(threadContext.loadWarningCountParm);
            db2msg.addParam(threadContext.loadDataBuffSizeParm);
            db2msg.addParam(threadContext.loadSortBuffSizeParm);
            db2msg.addParam(threadContext.loadHoldQuiesceParm);
            db2msg.addParam(threadContext.loadRestartPhaseParm);
            db2msg.addParam(threadContext.loadStatsParm);
            db2msg.addParam(threadContext.loadNonRecovParm);
            db2msg.addParam(threadContext.loadCPUParellelParm);
            db2msg.addParam(threadContext.loadDiskParellelParm);
            db2msg.addParam(threadContext.loadIndexingModeParm);
            db2msg.addParam(threadContext.loadNumOfTempDirParm);
            // Temp directories are sent after their count; loadTempDirParm needs at least
            // loadNumOfTempDirParm entries.
            for (int i = 0; i < threadContext.loadNumOfTempDirParm; i++) {
                db2msg.addParam(threadContext.loadTempDirParm[i]);
            }
            db2msg.addParam(threadContext.loadCopyTypeParm);
            db2msg.addParam(threadContext.loadNumOfCopyTargetsParm);
            // Copy type L sends every copy target, V only the first, and any other type none after
            // the count; loadCopyTypeParm must not be null.
            if (threadContext.loadCopyTypeParm.equals("L")) {
                for (int i = 0; i < threadContext.loadNumOfCopyTargetsParm; i++) {
                    db2msg.addParam(threadContext.loadCopyTargetsParm[i]);
                }
            } else if (threadContext.loadCopyTypeParm.equals("V")) {
                db2msg.addParam(threadContext.loadCopyTargetsParm[0]);
            }
            break;
        }
        case 133: { // export
            DB2UDBTableContext threadContext = (DB2UDBTableContext) context;
            db2msg.addParam(threadContext.exportCallTypeParm);
            db2msg.addParam(threadContext.exportDataFileParm);
            db2msg.addParam(threadContext.exportNumOfPathsParm);
            for (int i = 0; i < threadContext.exportNumOfPathsParm; i++) {
                db2msg.addParam(threadContext.exportLobPathsParm[i]);
            }
            db2msg.addParam(threadContext.exportNumOfFilesParm);
            for (int i = 0; i < threadContext.exportNumOfFilesParm; i++) {
                db2msg.addParam(threadContext.exportLobFilesParm[i]);
            }
            db2msg.addParam(threadContext.exportFileTypeParm);
            db2msg.addParam(threadContext.exportColMethodParm);
            db2msg.addParam(threadContext.exportNumOfColumnsParm);
            for (int i = 0; i < threadContext.exportNumOfColumnsParm; i++) {
                db2msg.addParam(threadContext.exportColNamesParm[i]);
            }
            // The LOB modifier, when not the empty literal, goes in front of the table modifier
            // with no separator added, e.g. modifiers L and T give "LT".
            String tmpString = "";
            if (threadContext.exportLOBFileTypeModParm != "") {
                tmpString = threadContext.exportLOBFileTypeModParm;
            }
            tmpString = tmpString + threadContext.exportTBFileTypeModParm;
            db2msg.addParam(threadContext.exportSelStmtParm);
            db2msg.addParam(tmpString);
            db2msg.addParam(threadContext.exportMsgFileParm);
            break;
        }
        case 135: // quiesce
            db2msg.addParam(getSchemaName() + "." + getName());
            // The stored mode selects the server code, e.g. QUIESCE_EXCLUSIVE (2) sends "E".
            int index = getQuiesceModeParm();
            db2msg.addParam(quiesceModeString[index]);
            break;
        case 134: { // reorg
            DB2UDBTableContext threadContext = (DB2UDBTableContext) context;
            db2msg.addParam(getSchemaName() + "." + getName());
            db2msg.addParam(threadContext.reorgIndexParm);
            db2msg.addParam(threadContext.reorgTempSpaceParm);
            break;
        }
        case 138: // copy export
            db2msg.addParam(getCopyExportParm());
            break;
        case 139: // copy import
            db2msg.addParam(getCopyImportParm());
            break;
        }
        navTrace.x();
        return db2msg;
    } // buildRequestMessage

    /**
     *  Implement interface JDBC_CC_ExtensionsI (to unload server-reply message)
     */
    public void unloadReplyMessage(int messageId, DB2Message db2msg, ThreadContext context) {
        // Handles a completed reply per message id: sets the matching return-code field, builds
        // user messages from the reply counters, notifies observers and frees the connection
        // stored in context.userObject. Quiesce and copy replies come through driveRemoteRequest,
        // which frees its own connection, so those cases do not free one.
        NavTrace navTrace = new NavTrace(this, "unloadReplyMessage() " + messageId);
        int rc = 0;
        switch (messageId) {
        case 130: // run statistics
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 132: { // import
            ImportTableThreadContext threadContext = (ImportTableThreadContext) context;
            String createTabSchema = threadContext.importCreateTabSchema;
            String createTabName = threadContext.importCreateTabName;
            // When the import reports a created table schema, a Table for it is built and
            // refreshed; the table name is used only when the schema is non-null.
            if (createTabSchema != null) {
                Table newTable = new Table(database, createTabSchema, createTabName);
                newTable.refresh();
            }
            // Set to 0 for every import reply, also when the reply code is 3107.
            importRc = 0;
            rc = db2msg.nextInt();
            // Reply code 3107 gives two messages, "SQL3107" and the counter text; any other code
            // gives one DBA0047I message. Both branches read six further ints in the same order,
            // so the reply must carry them in that order.
            if (rc == 3107) {
                super.messages = new java.util.Vector(2);
                super.messages.addElement("SQL3107");
                super.messages.addElement(NavStringPool.get(1026) + db2msg.nextInt() + "\n" + NavStringPool.get(1029) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1030) + db2msg.nextInt() + "\n" + NavStringPool.get(1027) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1031) + db2msg.nextInt() + "\n" + NavStringPool.get(1024) +
                        db2msg.nextInt());
                ((Context) context).setMessageText(super.messages);
            } else {
                super.messages = new java.util.Vector(1);
                super.messages.addElement("DBA0047I " + NavStringPool.get(1028) + "\n" + NavStringPool.get(1026) + db2msg.nextInt() +
                        "\n" + NavStringPool.get(1029) + db2msg.nextInt() + "\n" + NavStringPool.get(1030) + db2msg.nextInt() +
                        "\n" + NavStringPool.get(1027) + db2msg.nextInt() + "\n" + NavStringPool.get(1031) + db2msg.nextInt() +
                        "\n" + NavStringPool.get(1024) + db2msg.nextInt());
                ((Context) context).setMessageText(super.messages);
            }
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        }
        case 131: // load
            rc = db2msg.nextInt();
            // Same layout as the import reply, six counters after the code, with DBA0051I as the
            // prefix of the single message.
            if (rc == 3107) {
                super.messages = new java.util.Vector(2);
                super.messages.addElement("SQL3107");
                super.messages.addElement(NavStringPool.get(1026) + db2msg.nextInt() + "\n" + NavStringPool.get(1029) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1030) + db2msg.nextInt() + "\n" + NavStringPool.get(1027) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1031) + db2msg.nextInt() + "\n" + NavStringPool.get(1024) +
                        db2msg.nextInt());
                ((Context) context).setMessageText(super.messages);
            } else {
                super.messages = new java.util.Vector(1);
                super.messages.addElement("DBA0051I " + NavStringPool.get(1025) + "\n" + NavStringPool.get(1026) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1029) + db2msg.nextInt() + "\n" + NavStringPool.get(1030) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1027) + db2msg.nextInt() + "\n" + NavStringPool.get(1031) +
                        db2msg.nextInt() + "\n" + NavStringPool.get(1024) + db2msg.nextInt());
                ((Context) context).setMessageText(super.messages);
            }
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 133: // export
            rc = db2msg.nextInt();
            // Export replies carry one counter after the code; 3107 gives two messages, any other
            // code one DBA0049I message.
            if (rc == 3107) {
                super.messages = new java.util.Vector(2);
                super.messages.addElement("SQL3107");
                super.messages.addElement(NavStringPool.get(344) + db2msg.nextInt());
                ((Context) context).setMessageText(super.messages);
            } else {
                super.messages = new java.util.Vector(1);
                super.messages.addElement("DBA0049I " + NavStringPool.get(381) + "\n" + NavStringPool.get(344) + db2msg.nextInt());
                ((Context) context).setMessageText(super.messages);
            }
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 135: // quiesce
            quiesceRc = 0;
            break;
        case 134: // reorg
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 138: // copy export
            copyExportRc = 0;
            break;
        case 139: // copy import
            // The copy target is built as a new Table from the names stored by copy and refreshed
            // before it is placed in the tree.
            copyImportRc = 0;
            // Now refresh the table so that other tools do not require an outline refresh
            Table copyTable = new Table(copyDatabase, copyTargetTabSchema, copyTargetTabName);
            copyTable.refresh();
            // Get the database tools folder so we can check for the right DB
            Database databaseFolder = (Database) ((DB2UDBObjectUI) database).getParentTreeObject();
            ObjectCollection databases = databaseFolder.getObjCollection();
            boolean notFound = true;
            for (int i = 0; i < databases.size() && notFound; i++) {
                Database curDatabase = (Database) databases.elementAt(i);
                // Databases are matched by full name, and the loop stops at the first match
                // through notFound.
                if (curDatabase.getFullName().equals(copyDatabase.getFullName())) {
                    // Found the database we are to add the table to
                    notFound = false;
                    ObjectCollection parentCollection = curDatabase.getObjCollection();
                    if (parentCollection != null) {
                        // The first object in the matched database's collection is cast to Table
                        // and used as the parent folder, so the copy appears under it and joins
                        // its child collection.
                        Table parentFolder = (Table) parentCollection.elementAt(0);
                        copyTable.setParentTreeObject(parentFolder);
                        parentFolder.addChildToCollection(copyTable);
                    }
                }
            }
            break;
        default:
            ;
        }
        navTrace.x();
    } // unloadReplyMessage

    /**
     *  Function to decide if action should be retried in the event of a connection drop
     */
    public boolean retryHandler(int messageId, SQLException exception, DB2Message db2msg, ThreadContext context) {
        // Called when a request hits an SQLException: records it as lastException and the only
        // message, and for requests 130 to 134 notifies observers and frees the stored connection.
        // It always returns false, reporting the error as not handled.
        NavTrace navTrace = new NavTrace(this, "Table retryHandler() " + messageId);
        super.lastException = exception;
        super.messages = new java.util.Vector(2);
        super.messages.addElement(exception.getMessage());
        navTrace.write("SQLException = " + exception.getMessage());
        switch (messageId) {
        case 130: // run statistics
            navTrace.write("Notify Observers, Run Statistics");
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 131: // load
            navTrace.write("Notify Observers, Load");
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 132: // import
            navTrace.write("Notify Observers, Import");
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 133: // export
            navTrace.write("Notify Observers, Export");
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        case 134: // reorg
            navTrace.write("Notify Observers, Reorganize");
            setChanged();
            notifyObservers(this);
            clearChanged();
            if (context != null) {
                freeConnection((Connection) context.userObject);
            }
            break;
        default:
            ;
        }
        boolean handled = false;
        navTrace.x(handled);
        return handled;
    } // retryHandler

    /**
     *  Retrieves extended details from DB
     *
     */
    public void obtainDetails() {
        // Fills the detail fields with two catalog queries on one connection: SYSCAT.TABLES for
        // the main values, then SYSIBM.SYSTABLES for append mode, which runs only when the first
        // query found a row. Names are converted with getStringAsNonDelimited before being put
        // into the quoted predicates. gotDetails is set only when both steps finish without an
        // exception; a missing row still counts as done.
        NavTrace navTrace = new NavTrace(this, "obtainDetails()");
        super.messages = null;
        DSDataString dataString;
        dataString = new DSDataString(getSchemaName());
        String sargTableSchemaName = dataString.getStringAsNonDelimited();
        dataString = new DSDataString(getName());
        String sargTableName = dataString.getStringAsNonDelimited();
        String tableDetails =
                "SELECT definer, type, stats_Time, card, nPages, " + "tbSpace, index_TbSpace, long_TbSpace, dataCapture, "
                        + "remarks, pctfree " + "FROM SysCat.Tables " + "WHERE TabSchema = '" + sargTableSchemaName + "' AND "
                        + "TabName = '" + sargTableName + "'";
        navTrace.write(tableDetails);
        String otherDetails =
                "SELECT append_mode FROM sysibm.systables " + "WHERE creator = '" + sargTableSchemaName + "' AND "
                        + "name = '" + sargTableName + "'";
        navTrace.write(otherDetails);
        Context context = new Context((Retryable) null);
        Connection con = database.getConnection(context); // real connection
        if (context.getException() != null) {
            navTrace.write(context.getException());
            navTrace.x();
            return;
        }
        context.setSQL(tableDetails);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        if (context.getException() != null) {
            navTrace.write(context.getException());
            freeConnection(con);
            navTrace.x();
            return;
        }
        ResultSet rs = context.getResultSet();
        try {
            if (!rs.next()) {
                navTrace.write("NULL ResultSet");
            } else {
                DSDB2String rsDefiner = new DSDB2String(getRSStringChar(rs, 1));
                definer = rsDefiner.getString();
                type = getRSString(rs, 2);
                statsTime = getRSString(rs, 3);
                card = rs.getInt(4);
                nPages = rs.getInt(5);
                DSDB2String rsTbSpace = new DSDB2String(getRSString(rs, 6));
                tbSpace = rsTbSpace.getString();
                DSDB2String rsIndexTbSpace = new DSDB2String(getRSString(rs, 7));
                indexTbSpace = rsIndexTbSpace.getString();
                DSDB2String rsLongTbSpace = new DSDB2String(getRSString(rs, 8));
                longTbSpace = rsLongTbSpace.getString();
                // When only one of the index and long tablespaces is set, the other defaults to the table tablespace
                if (indexTbSpace.equals("") && (!longTbSpace.equals(""))) {
                    indexTbSpace = tbSpace;
                } else if ((!indexTbSpace.equals("")) && longTbSpace.equals("")) {
                    longTbSpace = tbSpace;
                }
                dataCapture = getRSString(rs, 9);
                remarks = getRSString(rs, 10);
                pctFree = rs.getInt(11);
                // This snapshot is what makeAlterStmt compares against to decide whether PCTFREE
                // has changed.
                dbPctFree = pctFree;
                // The second query reuses the same context and SQLExecute, so the first result set
                // is replaced by the append-mode one.
                context.setSQL(otherDetails);
                sqlExecute.run();
                if (context.getException() != null) {
                    navTrace.write(context.getException());
                    freeConnection(con);
                    navTrace.x();
                    return;
                }
                rs = context.getResultSet();
                if (!rs.next()) {
                    navTrace.write("NULL ResultSet");
                } else {
                    appendMode = getRSString(rs, 1);
                    dbAppendMode = appendMode; // Snapshot of DBs value for comparison purposes
                }
                rs.close();
            }
        } catch (SQLException e) {
            super.lastException = e;
            freeConnection(con);
            navTrace.x("SQLException = " + e.getMessage());
            return;
        }
        super.gotDetails = true;
        freeConnection(con);
        navTrace.x();
    } // obtainDetails

    /**
     * Drop this Table
     *
     * @return context of the drop statement
     */
    public CommonContext drop(Retryable retry) {
        // Refuses undefined tables, returning the context without running SQL. On success the
        // object is marked undefined and deleted, observers get "DELETE" and are then removed, and
        // the primary index is taken out of the database's cached Indexes list. A failed DROP
        // returns the context with its exception and leaves the object as it was.
        NavTrace navTrace = new NavTrace(this, "drop()");
        super.messages = null;
        boolean rc = true;
        Context context = new Context(retry);
        if (!isDefined()) {
            navTrace.write("Error: Table not defined.");
            rc = false;
        } else {
            Connection con = database.getConnection(context);
            if (context.getException() != null) {
                navTrace.write("Null connection");
                rc = false;
            } else {
                String dropStmt = "DROP TABLE " + getSchemaName() + "." + getName();
                navTrace.write(dropStmt);
                context.setSQL(dropStmt);
                SQLExecute sqlExecute = new SQLExecute(context);
                sqlExecute.run();
                if (context.getException() != null) {
                    navTrace.write(context.getException());
                    freeConnection(con);
                    navTrace.x();
                    return context;
                }
                // Mark the table as deleted
                gotDetails = false;
                isDefined = false;
                setDeleted();
                setChanged();
                notifyObservers("DELETE");
                clearChanged();
                // Observers are removed only after they have received "DELETE", so each one hears
                // of the drop before losing its link to the object.
                deleteObservers();
                // Remove the primary index from the database's cached indexes
                Index pix = getPrimaryIndex();
                if (pix != null) {
                    GenericObjectVector vIdx = (GenericObjectVector) (database.getChildren("Indexes", false, context));
                    if (vIdx != null) {
                        vIdx.removeElement(pix, false);
                    }
                }
                freeConnection(con);
            }
        }
        navTrace.x(rc);
        return context;
    } // drop

    /**
     *  Constructs an SQL statement to create this Table, and runs it if no SQLInt given.
     *  Constructs associated Table COMMENTS statements too, and runs them if no SQLInt given
     *
     *  @param retry - obj to handle exceptions thrown
     *  @param sqlInt - sql interface to attach SQL statements generated for output in a SQL editor
     * @return Context
     */
    public Context create(Retryable retry, SQLInterface sqlInt) {
        // With sqlInt, the CREATE TABLE text plus COMMENT statements for the table, commented
        // columns and named commented checks are handed over and null returned. Otherwise CREATE
        // runs with auto-commit off; on success the comments run, the work is committed, the table
        // is refreshed and added to its parent tree object, and unnamed checks get their comments
        // by text match; on failure the work is rolled back. A failed connection returns null.
        NavTrace navTrace = new NavTrace(this, "create()");
        super.messages = null;
        boolean rc = true;
        Context context = new Context(retry);
        String createStmt = makeCreateStmt();
        if (sqlInt != null) {
            sqlInt.setSQL(createStmt);
            // Now add the comments statements
            if (getRemarks().length() > 0) {
                String stmtT = "COMMENT ON Table " + getSchemaName() + "." + getName() + " IS '" + expandSQuotes(getRemarks()) + "'";
                sqlInt.addSQL(stmtT);
            }
            GenericObjectVector cols = getChildren("Columns", false, context);
            for (int c = 0; c < cols.size(); c++) {
                Column col = (Column) cols.elementAt(c);
                if ((col.getCommentsExpandSQuotes() != null) && (col.getCommentsExpandSQuotes().length() != 0)) {
                    String stmtC =
                            "COMMENT ON COLUMN " + getSchemaName() + "." + getName() + "." + col.getName() + " IS '" +
                                    col.getCommentsExpandSQuotes() + "'";
                    sqlInt.addSQL(stmtC);
                }
            }
            GenericObjectVector checks = getChildren("Checks", false, context);
            for (int c = 0; c < checks.size(); c++) {
                Check check = (Check) checks.elementAt(c);
                if ((check.getRemarks().length() != 0) && (check.getName().length() != 0)) {
                    String stmtC =
                            "COMMENT ON CONSTRAINT " + getSchemaName() + "." + getName() + "." + check.getName() + " IS '" +
                                    check.getRemarksExpandSQuotes() + "'";
                    sqlInt.addSQL(stmtC);
                }
            }
            navTrace.x();
            return null;
        } else {
            Connection con = database.getConnection(context);
            if (context.getException() != null) {
                navTrace.write(context.getException());
                navTrace.x();
                return null;
            }
            try {
                navTrace.write(createStmt);
                con.setAutoCommit(false);
                context.setSQL(createStmt);
                SQLExecute sqlExecute = new SQLExecute(context);
                sqlExecute.run();
                // Only the CREATE result decides between commit and rollback; the COMMENT
                // statements share the same context and transaction.
                if (!context.hasError()) {
                    // Next step to make statements to comment on all various aspects, update the
                    // definition and refresh all children
                    if (getRemarks().length() > 0) {
                        String stmtT = "COMMENT ON Table " + getSchemaName() + "." + getName() + " IS '" + expandSQuotes(getRemarks()) + "'";
                        navTrace.write(stmtT);
                        context.setSQL(stmtT);
                        SQLExecute sqlExecute2 = new SQLExecute(context);
                        sqlExecute2.run();
                    }
                    GenericObjectVector cols = getChildren("Columns", false, context);
                    for (int c = 0; c < cols.size(); c++) {
                        Column col = (Column) cols.elementAt(c);
                        if ((col.getCommentsExpandSQuotes() != null) && (col.getCommentsExpandSQuotes().length() != 0)) {
                            String stmtC =
                                    "COMMENT ON COLUMN " + getSchemaName() + "." + getName() + "." + col.getName() + " IS '" +
                                            col.getCommentsExpandSQuotes() + "'";
                            navTrace.write(stmtC);
                            context.setSQL(stmtC);
                            SQLExecute sqlExecute2 = new SQLExecute(context);
                            sqlExecute2.run();
                        }
                    }
                    // Unnamed checks only get a name from the database once the table exists,
                    // so their comments are added after the refresh below.
                    GenericObjectVector checks = getChildren("Checks", false, context);
                    // Collects unnamed checks that carry remarks, since their database-assigned
                    // names are known only after the table exists and is reloaded.
                    GenericObjectVector noNameChecksWithComment = new GenericObjectVector("Check", 25);
                    for (int c = 0; c < checks.size(); c++) {
                        Check check = (Check) checks.elementAt(c);
                        if (check.getRemarks().length() != 0) {
                            if (check.getName().length() != 0) {
                                String stmtC =
                                        "COMMENT ON CONSTRAINT " + getSchemaName() + "." + getName() + "." + check.getName() +
                                                " IS '" + check.getRemarksExpandSQuotes() + "'";
                                navTrace.write(stmtC);
                                context.setSQL(stmtC);
                                SQLExecute sqlExecute2 = new SQLExecute(context);
                                sqlExecute2.run();
                            } else {
                                noNameChecksWithComment.addElement((Check) checks.elementAt(c));
                            }
                        }
                    }
                    // Marked defined and detail state reset before commit so the refresh that
                    // follows reloads details from the catalog.
                    setDefined(true);
                    gotDetails = false; // Explicitly return the table back to details state
                    con.commit();
                    con.setAutoCommit(true);
                    // Obtain system generated index
                    refresh();
                    // Picks up the primary index the database created along with its name, which
                    // makeColumnDefinition and makeAlterColumnDefinition use later.
                    refreshPrimaryConstraintName();
                    // Add self to parent folder
                    ((DB2UDBObject) (getParentTreeObject())).addChildToCollection(this);
                    // Match unnamed checks by their text and add their comments
                    if (noNameChecksWithComment.size() > 0) {
                        // Checks are reloaded so the database-assigned names are available; these
                        // COMMENT statements run after auto-commit was restored, outside the
                        // create transaction.
                        checks = getChildren("Checks", false, context);
                        for (int c = 0; c < noNameChecksWithComment.size(); c++) {
                            Check noNameCheck = (Check) noNameChecksWithComment.elementAt(c);
                            // Loop though checks that have been added, check text and name is blank..
                            s: {
                                for (int i = 0; i < checks.size(); i++) {
                                    Check newCheck = (Check) checks.elementAt(i);
                                    // A reloaded check with no remarks whose text equals the
                                    // unnamed one, ignoring case and outer blanks, receives its
                                    // comment; break s ends the search at the first match, and
                                    // setting its remarks keeps a later unnamed check with the
                                    // same text from matching it again.
                                    if ((newCheck.getRemarks().length() == 0) &&
                                            (newCheck.getText().trim().equalsIgnoreCase(noNameCheck.getText().trim()))) {
                                        // Add comment statement
                                        String stmtC =
                                                "COMMENT ON CONSTRAINT " + getSchemaName() + "." + getName() + "." +
                                                        newCheck.getName() + " IS '" + noNameCheck.getRemarksExpandSQuotes() +
                                                        "'";
                                        navTrace.write(stmtC);
                                        context.setSQL(stmtC);
                                        SQLExecute sqlExecute2 = new SQLExecute(context);
                                        sqlExecute2.run();
                                        newCheck.setRemarks(noNameCheck.getRemarks());
                                        break s;
                                    }
                                }
                            } // label - end s
                        }
                    }
                } else {
                    // A failed CREATE rolls back and restores auto-commit before rc is set false;
                    // the context still carries the error for the caller.
                    con.rollback();
                    con.setAutoCommit(true);
                    rc = false;
                }
            } catch (SQLException e) {
                // An SQLException becomes lastException and the only message; the connection is
                // freed after the try either way.
                super.lastException = e;
                super.messages = new java.util.Vector(1);
                super.messages.addElement(e.getMessage());
                navTrace.write("SQLException = " + e.getMessage());
                rc = false;
            }
            freeConnection(con);
        }
        navTrace.x(rc);
        return context;
    } // create

    /**
     *  Constructs an SQL statement to Alter this Table, and runs it if no SQLInt given.
     *  Constructs associated Table COMMENTS statements too, and runs them if no SQLInt given
     *
     *  @param retry - obj to handle exceptions thrown
     *  @param sqlInt - sql interface to attach SQL statements generated for output in a SQL editor
     * @return Context
     */
    public Context replace(Retryable retry, SQLInterface sqlInt) {
        // Same two paths as create, built from makeAlterStmt. With sqlInt, a COMMENT ON COLUMN is
        // produced for every column whose escaped comment is non-null, even when empty, and
        // COMMENT ON CONSTRAINT only for named new checks. When run, ALTER goes through DDLExecute
        // with auto-commit off, and only its result decides between commit and rollback.
        NavTrace navTrace = new NavTrace(this, "replace()");
        super.messages = null;
        boolean rc = true;
        Context context = new Context(retry);
        String alterStmt = makeAlterStmt();
        if (sqlInt != null) {
            sqlInt.setSQL(alterStmt);
            // Now add the comments statements
            if (getRemarks().length() > 0) {
                String stmtT = "COMMENT ON TABLE " + getSchemaName() + "." + getName() + " IS '" + expandSQuotes(getRemarks()) + "'";
                sqlInt.addSQL(stmtT);
            }
            GenericObjectVector cols = getChildren("Columns", false, context);
            for (int c = 0; c < cols.size(); c++) {
                Column col = (Column) cols.elementAt(c);
                if (col.getCommentsExpandSQuotes() != null) {
                    String stmtC =
                            "COMMENT ON COLUMN " + getSchemaName() + "." + getName() + "." + col.getName() + " IS '" +
                                    col.getCommentsExpandSQuotes() + "'";
                    sqlInt.addSQL(stmtC);
                }
            }
            GenericObjectVector checks = getNewCheckConstraints();
            GenericObjectVector noNameChecksWithComment = new GenericObjectVector("Check", 25);
            for (int c = 0; c < checks.size(); c++) {
                Check check = (Check) checks.elementAt(c);
                if (check.getName().length() != 0) {
                    String stmtC =
                            "COMMENT ON CONSTRAINT " + getSchemaName() + "." + getName() + "." + check.getName() + " IS '" +
                                    check.getRemarksExpandSQuotes() + "'";
                    sqlInt.addSQL(stmtC);
                }
            }
            navTrace.x();
            return null;
        } else {
            Connection con = database.getConnection(context);
            if (context.getException() != null) {
                navTrace.write(context.getException());
                navTrace.x();
                return null;
            }
            try {
                navTrace.write(alterStmt);
                con.setAutoCommit(false);
                context.setSQL(alterStmt);
                DDLExecute ddlexecute = new DDLExecute(context);
                ddlexecute.run();
                if (context.getException() != null) {
                    navTrace.write(context.getException());
                }
                // On success the table comment is always set, to empty text when there are no
                // remarks, followed by column comments and named new-check comments in the same
                // transaction.
                if (!context.hasError()) {
                    // Alter has succeeded, now do comments
                    String stmtT = "COMMENT ON TABLE " + getSchemaName() + "." + getName() + " IS '" + expandSQuotes(getRemarks()) + "'";
                    navTrace.write(stmtT);
                    context.setSQL(stmtT);
                    SQLExecute sqlExecute = new SQLExecute(context);
                    sqlExecute.run();
                    GenericObjectVector cols = getChildren("Columns", false, context);
                    for (int c = 0; c < cols.size(); c++) {
                        Column col = (Column) cols.elementAt(c);
                        if (col.getCommentsExpandSQuotes() != null) {
                            String stmtC =
                                    "COMMENT ON COLUMN " + getSchemaName() + "." + getName() + "." + col.getName() + " IS '" +
                                            col.getCommentsExpandSQuotes() + "'";
                            navTrace.write(stmtC);
                            context.setSQL(stmtC);
                            SQLExecute sqlExecute2 = new SQLExecute(context);
                            sqlExecute2.run();
                        }
                    }
                    // Unnamed checks only get a name from the database once the alter is done,
                    // so their comments are added after the refresh below.
                    GenericObjectVector checks = getNewCheckConstraints();
                    // Unnamed new checks are collected whether or not they have remarks; after the
                    // reload each matched one gets a COMMENT with its remarks, empty or not.
                    GenericObjectVector noNameChecksWithOrWithoutComment = new GenericObjectVector("Check", 25);
                    for (int c = 0; c < checks.size(); c++) {
                        Check check = (Check) checks.elementAt(c);
                        if (check.getName().length() != 0) {
                            String stmtC =
                                    "COMMENT ON CONSTRAINT " + getSchemaName() + "." + getName() + "." + check.getName() +
                                            " IS '" + check.getRemarksExpandSQuotes() + "'";
                            navTrace.write(stmtC);
                            context.setSQL(stmtC);
                            SQLExecute sqlExecute2 = new SQLExecute(context);
                            sqlExecute2.run();
                        } else {
                            noNameChecksWithOrWithoutComment.addElement((Check) checks.elementAt(c));
                        }
                    }
                    con.commit();
                    con.setAutoCommit(true);
                    // Refresh all details again from the server
                    refresh();
                    refreshPrimaryConstraintName();
                    // Cleared after a successful commit so the next alter does not repeat the SET
                    // DATA TYPE clauses.
                    setColumnAlterationVector(null);
                    // Match unnamed checks by their text and add their comments
                    if (noNameChecksWithOrWithoutComment.size() > 0) {
                        checks = getChildren("Checks", false, context);
                        for (int c = 0; c < noNameChecksWithOrWithoutComment.size(); c++) {
                            Check noNameCheck = (Check) noNameChecksWithOrWithoutComment.elementAt(c);
                            // Loop though checks that have been added, check text and name is blank..
                            s: {
                                for (int i = 0; i < checks.size(); i++) {
                                    Check newCheck = (Check) checks.elementAt(i);
                                    if ((newCheck.getRemarks().length() == 0) &&
                                            (newCheck.getText().trim().equalsIgnoreCase(noNameCheck.getText().trim()))) {
                                        // Add comment statement
                                        String stmtC =
                                                "COMMENT ON CONSTRAINT " + getSchemaName() + "." + getName() + "." +
                                                        newCheck.getName() + " IS '" + noNameCheck.getRemarksExpandSQuotes() +
                                                        "'";
                                        navTrace.write(stmtC);
                                        context.setSQL(stmtC);
                                        SQLExecute sqlExecute2 = new SQLExecute(context);
                                        sqlExecute2.run();
                                        newCheck.setRemarks(noNameCheck.getRemarks());
                                        break s;
                                    }
                                }
                            } // label - end s
                        }
                    }
                } else {
                    // Rollback alter statement
                    con.rollback();
                    con.setAutoCommit(true);
                    rc = false;
                }
            } catch (SQLException e) {
                super.lastException = e;
                super.messages = new java.util.Vector(2);
                super.messages.addElement(e.getMessage());
                navTrace.write("SQLException = " + e.getMessage());
                // The catch path also rolls back; a failure of the rollback replaces lastException
                // and adds its text as a second message.
                try {
                    con.rollback();
                    con.setAutoCommit(true);
                } catch (SQLException sqe) {
                    super.lastException = sqe;
                    super.messages.addElement(sqe.getMessage());
                    navTrace.write("SQLException sqe = " + sqe.getMessage());
                }
                rc = false;
            }
            database.freeConnection(con);
        }
        navTrace.x(rc);
        return context;
    } // replace

    /**
     * Returns the CREATE TABLE text only; the COMMENT statements built by create are not part of
     * it.
     */
    public String generateSQL() {
        return makeCreateStmt();
    }

    private String makeCreateStmt() {
        // Assembles CREATE TABLE [SCHEMA.]NAME ( columns, primary key, foreign keys, checks ) DATA
        // CAPTURE, the tablespace clauses and the partitioning key. Example: column "ID INTEGER"
        // with primary key +ID in TS1 gives "CREATE TABLE S.T (ID INTEGER, PRIMARY KEY (ID) ) DATA
        // CAPTURE NONE IN TS1", spacing aside.
        NavTrace navTrace = new NavTrace(this, "makeCreateStmt()");
        String name = getName();
        String stmt = "CREATE TABLE ";
        if (getSchemaName() != null && getSchemaName().length() > 0) {
            stmt = stmt + getSchemaName() + ".";
        }
        stmt = stmt + getName();
        stmt = stmt + " (" + makeColumnDefinition() + makeForeignKeyDefinition() + makeCheckConstraintsDefinition() + " ";
        stmt = stmt + ") ";
        stmt = stmt + " DATA CAPTURE ";
        // Only Y gives CHANGES here; L and N both give NONE.
        if (getDataCapture() != null && getDataCapture().equals("Y")) {
            stmt = stmt + "CHANGES ";
        } else
            stmt = stmt + "NONE  ";
        // For the data tablespace, the names NULL and UNKNOWN in any case count as absent; for the
        // index and long tablespaces only NULL does.
        if (getTbSpaceName().length() > 0 && !getTbSpaceName().equalsIgnoreCase("NULL") &&
                !getTbSpaceName().equalsIgnoreCase("UNKNOWN"))
            stmt = stmt + " IN " + getTbSpaceName();
        if (getIndexTbSpace().length() > 0 && !getIndexTbSpace().equalsIgnoreCase("NULL"))
            stmt = stmt + " INDEX IN " + getIndexTbSpace() + " ";
        if (getLongTbSpace().length() > 0 && !getLongTbSpace().equalsIgnoreCase("NULL"))
            stmt = stmt + " LONG IN " + getLongTbSpace() + " ";
        stmt = stmt + makeCreatePartitioningKeyDefinition();
        navTrace.x();
        return stmt;
    } // makeCreateStmt

    private String makeAlterStmt() {
        // Assembles ALTER TABLE in this order: ADD COLUMN and primary key changes, SET DATA TYPE,
        // foreign key drops and adds, check drops and adds, partitioning key, then DATA CAPTURE
        // always, PCTFREE when changed, LOCKSIZE, APPEND when changed and VOLATILE on V6 or later.
        // The delete and new lists and lockSize must be non-null, since each is dereferenced
        // without a check.
        NavTrace navTrace = new NavTrace(this, "makeAlterStmt()");
        String stmt = "ALTER TABLE " + getSchemaName() + "." + getName() + " ";
        stmt =
                stmt + makeAlterColumnDefinition() + makeAlterColumnAlteration() + makeAlterForeignKeyDefinition() +
                        makeAlterCheckConstraintsDefinition() + " ";
        stmt = stmt + makeAlterPartitioningKeyDefinition();
        stmt = stmt + " DATA CAPTURE ";
        // L maps to CHANGES INCLUDE LONGVAR COLUMNS and null to NONE; a value other than Y, L or N
        // adds nothing after DATA CAPTURE.
        if (getDataCapture() != null) {
            if (getDataCapture().equals("Y")) {
                stmt = stmt + "CHANGES ";
            } else if (getDataCapture().equals("L")) {
                stmt = stmt + "CHANGES INCLUDE LONGVAR COLUMNS ";
            } else if (getDataCapture().equals("N")) {
                stmt = stmt + "NONE ";
            }
        } else {
            stmt = stmt + "NONE ";
        }
        if (dbPctFree != getPctFree()) {
            stmt = stmt + " PCTFREE " + getPctFree() + " ";
        }
        if (getLockSize().equals(NavStringPool.get(345))) {
            stmt = stmt + " LOCKSIZE ROW ";
        } else if (getLockSize().equals(NavStringPool.get(346))) {
            stmt = stmt + " LOCKSIZE TABLE ";
        }
        if (!dbAppendMode.equals(getAppendMode())) {
            if (getAppendMode().equals("Y")) {
                stmt = stmt + " APPEND ON ";
            } else {
                stmt = stmt + " APPEND OFF ";
            }
        }
        // On V6 or later databases one of VOLATILE or NOT VOLATILE is always added; earlier
        // versions get neither.
        if (database.isAtLeastV6(database.getProductVersion())) { // Check if V6 or later
            if (isVolatile()) {
                stmt = stmt + " VOLATILE ";
            } else {
                stmt = stmt + " NOT VOLATILE ";
            }
        }
        navTrace.x();
        return stmt;
    } // makeAlterStmt

    /**
     * Turns a column list of the form "+COL1-COL2" into "COL1, COL2"
     *
     *@param  cnames String
     *@return        String
     */
    private String primaryIndexString(String cnames) {
        // Example: "+ID-NAME+CODE" gives "ID, NAME, CODE"; each name ends at the next + or -, so a
        // name containing either sign would be cut there.
        NavTrace navTrace = new NavTrace(this, "primaryIndexString()");
        String aName;
        String cn = cnames;
        String answer = "";
        while (cn.length() > 0) {
            String ascD = cn.substring(0, 1).equals("+") ? "ASC" : "DESC";
            cn = cn.substring(1);
            int nxtP = cn.indexOf("+");
            int nxtM = cn.indexOf("-");
            int nxt;
            // Both indexOf calls return -1 only when no sign is left, and that is the only way
            // their sum is -2, so the rest is the last name.
            if (nxtP + nxtM == -2) {
                aName = cn;
                cn = "";
            } else {
                if (nxtP < 0) {
                    nxt = nxtM;
                } else if (nxtM < 0) {
                    nxt = nxtP;
                } else {
                    // With both signs present the nearer one ends the name, e.g. in "ID-NAME+CODE"
                    // the - at position 2 gives ID.
                    nxt = nxtP < nxtM ? nxtP : nxtM;
                }
                aName = cn.substring(0, nxt);
                cn = cn.substring(nxt);
            }
            if (answer.length() > 0) {
                answer = answer + ", ";
            }
            answer = answer + aName;
        }
        navTrace.x(answer);
        return answer;
    } // primaryIndexString

    /**
     * Joins the column definitions with ", " and adds a PRIMARY KEY clause, named when
     * primaryConstraintName is non-empty, whenever getPrimaryIndex finds one.
     */
    private String makeColumnDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeColumnDefinition()");
        String cdef = "";
        GenericObjectVector cols = getChildren("Columns");
        for (int c = 0; c < cols.size(); c++) {
            Column col = (Column) cols.elementAt(c);
            if (cdef.length() != 0) {
                cdef = cdef + ", ";
            }
            cdef = cdef + col.getColumnDefinition();
        }
        if (getPrimaryIndex() != null) {
            if (getPrimaryConstraintName() != null && !getPrimaryConstraintName().equals("")) {
                cdef =
                        cdef + ", CONSTRAINT " + getPrimaryConstraintName() + " PRIMARY KEY (" +
                                primaryIndexString(getPrimaryIndex().getColNames()) + ") ";
            } else {
                cdef = cdef + ", PRIMARY KEY (" + primaryIndexString(getPrimaryIndex().getColNames()) + ") ";
            }
        }
        navTrace.x();
        return cdef;
    } // makeColumnDefinition

    /**
     * Emits ADD COLUMN for each column from firstNewColumnPosition to the end. A requested drop
     * adds DROP PRIMARY KEY and, unless a new key replaces it, clears the cached index and name,
     * so the ADD test below fails. Example: a drop with a new key on +A gives " DROP PRIMARY KEY
     * ADD PRIMARY KEY (A) ".
     */
    private String makeAlterColumnDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeAlterColumnDefinition()");
        String cdef = "";
        GenericObjectVector cols = getChildren("Columns");
        for (int c = getFirstNewColumnPosition(); c < cols.size(); c++) {
            Column col = (Column) cols.elementAt(c);
            cdef = cdef + "ADD COLUMN " + col.getColumnDefinition() + " ";
        }
        if (dropPrimaryKey) {
            cdef = cdef + " DROP PRIMARY KEY ";
            if (!IsNewPrimaryKey()) {
                setPrimaryIndex(null);
                setPrimaryConstraintName("");
            }
        }
        if (IsNewPrimaryKey() && (getPrimaryIndex() != null)) {
            if (getPrimaryConstraintName() != null && !getPrimaryConstraintName().equals("")) {
                cdef =
                        cdef + " ADD CONSTRAINT " + getPrimaryConstraintName() + " PRIMARY KEY (" +
                                primaryIndexString(getPrimaryIndex().getColNames()) + ") ";
            } else {
                cdef = cdef + " ADD PRIMARY KEY (" + primaryIndexString(getPrimaryIndex().getColNames()) + ") ";
            }
        }
        navTrace.x();
        return cdef;
    } // makeAlterColumnDefinition

    /**
     * Example: column NAME of type VARCHAR with length 40 gives " ALTER COLUMN NAME SET DATA TYPE
     * VARCHAR (40) "; the length is always added in parentheses, whatever the type.
     */
    private String makeAlterColumnAlteration() {
        NavTrace navTrace = new NavTrace(this, "makeAlterColumnAlteration()");
        String alterColumnString = "";
        if (columnAlterationVector != null) {
            for (int i = 0; i < columnAlterationVector.size(); i++) {
                Column col = (Column) columnAlterationVector.elementAt(i);
                alterColumnString =
                        alterColumnString + " ALTER COLUMN " + col.getName() + " SET DATA TYPE " + col.getTypeName() + " (" +
                                col.getLength() + ") ";
            }
        }
        navTrace.x();
        return (alterColumnString);
    }

    /**
     * Each key starts with ", " because the clauses follow the column definitions inside the
     * parentheses; an unnamed key gets no CONSTRAINT part. Example: FK1 on DEPT referencing S.D
     * (ID) gives ",  CONSTRAINT FK1 FOREIGN KEY (DEPT) REFERENCES S.D (ID) ON DELETE ... ON UPDATE
     * ...", with the rules inserted as stored.
     */
    private String makeForeignKeyDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeForeignKeyDefinition()");
        String fdef = "";
        String constraintStr = " ";
        GenericObjectVector keys = getChildren("ForeignKeys");
        for (int i = 0; i < keys.size(); i++) {
            ForeignKey key = (ForeignKey) keys.elementAt(i);
            if (key.getName().length() != 0) {
                constraintStr = " CONSTRAINT " + key.getName();
            } else {
                constraintStr = " ";
            }
            fdef =
                    fdef + ", " + constraintStr + " FOREIGN KEY (" + key.getForeignColumnName() + ") REFERENCES " +
                            key.getParentTableFullName() + " (" + key.getParentColumnName() + ") ON DELETE " +
                            key.getOnDelete() + " ON UPDATE " + key.getOnUpdate();
        }
        navTrace.x();
        return fdef;
    } // makeForeignKeyDefinition

    /**
     * Drops come before adds, and drops use each key's constraint name, so a key can be dropped
     * and added again with the same name in one statement.
     */
    private String makeAlterForeignKeyDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeAlterForeignKeyDefinition()");
        String fdef = "";
        String constraintStr = " ";
        GenericObjectVector fkToDelete = getForeignKeysToDelete();
        for (int i = 0; i < fkToDelete.size(); i++) {
            fdef = fdef + " DROP FOREIGN KEY " + ((ForeignKey) fkToDelete.elementAt(i)).getConstraintName();
        }
        GenericObjectVector keys = getNewForeignKeys();
        for (int i = 0; i < keys.size(); i++) {
            ForeignKey key = (ForeignKey) keys.elementAt(i);
            if (key.getName().length() != 0) {
                constraintStr = " CONSTRAINT " + key.getName();
            } else {
                constraintStr = " ";
            }
            fdef =
                    fdef + " ADD " + constraintStr + " FOREIGN KEY (" + key.getForeignColumnName() + ") REFERENCES " +
                            key.getParentTableFullName() + " (" + key.getParentColumnName() + ") ON DELETE " +
                            key.getOnDelete() + " ON UPDATE " + key.getOnUpdate();
        }
        navTrace.x(fdef);
        return fdef;
    }

    /**
     * Like the foreign keys, each check starts with ", " to follow the column list, e.g. check C1
     * on X > 0 gives ",  CONSTRAINT C1 CHECK (X > 0) ".
     */
    private String makeCheckConstraintsDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeCheckConstraintsDefinition()");
        String cdef = "";
        String constraintStr = " ";
        GenericObjectVector checks = getChildren("Checks");
        for (int i = 0; i < checks.size(); i++) {
            Check check = (Check) checks.elementAt(i);
            if (check.getName().length() != 0) {
                constraintStr = " CONSTRAINT " + check.getName();
            } else {
                constraintStr = " ";
            }
            cdef = cdef + ", " + constraintStr + " CHECK (" + check.getText() + ") ";
        }
        navTrace.x();
        return cdef;
    } // makeCheckConstraintsDefinition

    /**
     * Check drops come before adds, and both use the check's name; an unnamed new check is added
     * without CONSTRAINT so the database names it.
     */
    private String makeAlterCheckConstraintsDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeAlterCheckConstraintsDefinition()");
        String cdef = "";
        String constraintStr = " ";
        GenericObjectVector ccToDelete = getCheckConstraintsToDelete();
        for (int i = 0; i < ccToDelete.size(); i++) {
            cdef = cdef + " DROP CONSTRAINT " + ((Check) ccToDelete.elementAt(i)).getName();
        }
        GenericObjectVector checks = getNewCheckConstraints();
        for (int i = 0; i < checks.size(); i++) {
            Check check = (Check) checks.elementAt(i);
            if (check.getName().length() != 0) {
                constraintStr = " CONSTRAINT " + check.getName();
            } else {
                constraintStr = " ";
            }
            cdef = cdef + " ADD " + constraintStr + " CHECK (" + check.getText() + ") ";
        }
        navTrace.x();
        return cdef;
    } // makeAlterCheckConstraintsDefinition

    /**
     * Example: index S.IX and temp space TMP give "REORG TABLE S.T INDEX S.IX USE TMP"; empty text
     * leaves a clause out, and both arguments must be non-null.
     */
    public String makeReorgStatement(String tempSpace, String index) {
        NavTrace navTrace = new NavTrace(this, "makeReorgStatement()");
        String reorgStmt = "REORG TABLE " + getSchemaName() + "." + getName() + " ";
        if (!index.equals("")) {
            reorgStmt = reorgStmt + "INDEX " + index + " ";
        }
        if (!tempSpace.equals("")) {
            reorgStmt = reorgStmt + "USE " + tempSpace;
        }
        navTrace.x();
        return reorgStmt;
    } // makeReorgStatement

    /**
     * Partitioning key declaration for CREATE TABLE
     *
     */
    private String makeCreatePartitioningKeyDefinition() {
        // Emitted only when a new key was requested and partitioning columns exist, e.g. columns A
        // and B give " PARTITIONING KEY (A,B) ".
        NavTrace navTrace = new NavTrace(this, "makeCreatePartitioningKeyDefinition()");
        String pdef = "";
        GenericObjectVector keys = getChildren("PartitioningColumns");
        if (newPartitioningKey && (keys.size() > 0)) {
            pdef = " PARTITIONING KEY (";
            for (int i = 0; i < keys.size(); i++) {
                if (i > 0) {
                    pdef = pdef + ",";
                }
                pdef = pdef + ((Column) keys.elementAt(i)).getName();
            }
            pdef = pdef + ") ";
        }
        navTrace.x();
        return pdef;
    } // makeCreatePartitioningKeyDefinition

    /**
     * With a new key the old one is dropped first if the table started with one, then the columns
     * are added, e.g. " DROP PARTITIONING KEY  ADD PARTITIONING KEY (A) "; with no new key,
     * dropPartitioningKey alone gives the drop.
     */
    private String makeAlterPartitioningKeyDefinition() {
        NavTrace navTrace = new NavTrace(this, "makeAlterPartitioningKeyDefinition()");
        String pdef = "";
        GenericObjectVector keys = getChildren("PartitioningColumns");
        if (newPartitioningKey) {
            if (initTableHasPartKeys) {
                pdef = " DROP PARTITIONING KEY ";
            }
            if ((keys != null) && (keys.size() > 0)) {
                pdef = pdef + " ADD PARTITIONING KEY (";
                for (int i = 0; i < keys.size(); i++) {
                    if (i > 0) {
                        pdef = pdef + ",";
                    }
                    pdef = pdef + ((Column) keys.elementAt(i)).getName();
                }
                pdef = pdef + ") ";
            }
        } else if (dropPartitioningKey) {
            pdef = " DROP PARTITIONING KEY ";
        }
        navTrace.x();
        return pdef;
    } // makeAlterPartitioningKeyDefinition

    /**
     * Runs the SQL already placed in context, as built by buildListSQL, and turns each row into a
     * defined Table whose tree parent is this object. Columns are read by position in
     * buildListSQL's order: schema, name, type, tablespace, index and long tablespaces, data
     * capture, definer, remarks. Errors are stored in the context and printed, and rows read
     * before an error stay in children.
     */
    public Context getChildren(Context context, Vector children) {
        // Run the statement
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        if (context.getException() != null) {
            context.getException().printStackTrace();
            return context;
        }
        // Get the result set
        ResultSet rs = context.getResultSet();
        try {
            while (rs.next()) {
                DSDB2String rsTableSchema;
                DSDB2String rsTableName;
                DSDB2String rsType;
                DSDB2String rsTableSpace;
                DSDB2String rsIndexTbsp;
                DSDB2String rsLongTbsp;
                DSDB2String rsDefiner;
                rsTableSchema = new DSDB2String(getRSStringChar(rs, 1));
                rsTableName = new DSDB2String(getRSString(rs, 2));
                rsType = new DSDB2String(getRSString(rs, 3));
                rsTableSpace = new DSDB2String(getRSString(rs, 4));
                rsIndexTbsp = new DSDB2String(getRSString(rs, 5));
                rsLongTbsp = new DSDB2String(getRSString(rs, 6));
                rsDefiner = new DSDB2String(getRSStringChar(rs, 8));
                Table tab = new Table(getDatabase(), rsTableSchema.getString(), rsTableName.getString());
                tab.setType(rsType.getString());
                tab.setDefiner(rsDefiner.getString());
                tab.setIndexTbSpaceName(rsIndexTbsp.getString());
                tab.setLongTbSpaceName(rsLongTbsp.getString());
                // Data capture is passed raw; setDataCapture keeps only Y, N or L and ignores
                // anything else.
                tab.setDataCapture(rs.getString(7));
                tab.setTbSpaceName(rsTableSpace.getString());
                tab.setRemarks(getRSString(rs, 9));
                tab.setParentTreeObject(this);
                children.addElement(tab);
            }
            context.getStatement().close();
        } catch (Exception e) {
            context.setException(e);
            context.getException().printStackTrace();
            return context;
        }
        return context;
    }

    /**
     * Appends the cached Columns children to v in catalog order and returns a context built with
     * retry.
     */
    public Context getColumns(GenericObjectVector v, Retryable retry) {
        Context context = new Context(retry);
        GenericObjectVector cols = getChildren("Columns", false, context);
        for (int i = 0; i < cols.size(); i++) {
            v.addElement(cols.elementAt(i));
        }
        return context;
    }

    public Icon getIcon(int state) {
        // The container uses the inherited icon; a single table picks one by getCurrentIconIndex,
        // states 0 and 1 have a separate icon when prefiltered, and any index above 6 gets the
        // same icon as 6.
        if (isContainer()) {
            return super.getIcon(state);
        } else {
            switch (getCurrentIconIndex()) {
            case 0:
                if (isPrefiltered()) {
                    return loadCommonIcon(28);
                } else {
                    return loadCommonIcon(27);
                }
            case 1:
                if (isPrefiltered()) {
                    return loadCommonIcon(30);
                } else {
                    return loadCommonIcon(29);
                }
            case 2:
                return loadCommonIcon(21);
            case 3:
                return loadIcon(75);
            case 4:
                return loadIcon(76);
            case 5:
                return loadIcon(77);
            case 6:
                return loadIcon(78);
            default:
                return loadIcon(78);
            }
        }
    } // getIcon

    /**
     *  Overrides TreeObject method in order to disable expansion
     */
    public boolean isLeaf() {
        // Tables are not expanded in the tree; their children are reached through actions instead.
        return true;
    }

    /**
     * Seven columns whose order matches the seven values getDisplayData writes.
     */
    public ContainerColumn[] getDetailColumns() {
        return new NavCatalogColumn[] {
                new NavCatalogColumn(NavStringPool.get(268), NavObject.class, DB2UDBDictionary.kStrings[36]),
                new NavCatalogColumn(NavStringPool.get(5), String.class, DB2UDBDictionary.kStrings[37]),
                new NavCatalogColumn(NavStringPool.get(79), String.class, DB2UDBDictionary.kStrings[17]),
                new NavCatalogColumn(NavStringPool.get(99), String.class, DB2UDBDictionary.kStrings[12]),
                new NavCatalogColumn(NavStringPool.get(312), String.class, DB2UDBDictionary.kStrings[13]),
                new NavCatalogColumn(NavStringPool.get(314), String.class, DB2UDBDictionary.kStrings[47]),
                new NavCatalogColumn(NavStringPool.get(118), String.class, DB2UDBDictionary.kStrings[49]) };
    }

    public void getDisplayData(Object[] data) {
        // data needs at least seven slots; slot 0 holds the table itself so the first column can
        // show the object.
        data[0] = this;
        data[1] = getSchemaName();
        data[2] = getType();
        data[3] = getTablespaceName();
        data[4] = getIndexTbSpace();
        data[5] = getLongTbSpace();
        data[6] = getRemarks();
        return;
    }

    public String getObjectType() {
        return "Table";
    }

    /**
     * Builds the context menu: a single table gets alter (the default), rename, drop, copy,
     * privileges, sample contents, import, export, load, quiesce, reorg, statistics, constraints,
     * replication source, show related and size estimate, plus DDL generation and monitoring on
     * non-satellite instances and a spatial submenu when licensed and enabled. The container gets
     * creation and monitoring. The list goes through PluginRepository.updateActions, which is
     * called again with null if it throws.
     */
    public NavAction[] getPopupActions() {
        // Build actionVector
        Vector v = new Vector();
        NavAction action = null;
        // System tables do not get the generate DDL action
        boolean isSystem =
                !isContainer() &&
                        (getSchemaName().equals("SYSIBM") || (!database.isAtLeastV6(database.getProductVersion())));
        NavAction lineBreak = new NavAction();
        NavAction snapshotMonitoring = new NavAction(MenuStringPool.get(118));
        // Submenu for the define replication source actions
        NavAction defReplSource = new NavAction(NavStringPool.get(315), 1);
        NavAction spatialExtender = new NavAction(GseStringPool.get(19));
        // The monitor-activity entry and its separator are added only for non-partitioned objects.
        if (!isPartitioned()) {
            ((ObjectAction) snapshotMonitoring).add(new ShowMonitorActivity(MenuStringPool.get(120), this));
            ((ObjectAction) snapshotMonitoring).add(lineBreak);
        }
        if (!isContainer()) {
            ((ObjectAction) snapshotMonitoring).add(new StartDefaultMonitor(MenuStringPool.get(122), this));
            ((ObjectAction) snapshotMonitoring).add(new StartMonitor(MenuStringPool.get(121), this));
            ((ObjectAction) snapshotMonitoring).add(lineBreak);
        } else {
            ((ObjectAction) snapshotMonitoring).add(new StartMonitor(MenuStringPool.get(124), this, true));
        }
        ((ObjectAction) snapshotMonitoring).add(new StopMonitor(MenuStringPool.get(123), this));
        ((ObjectAction) defReplSource).add(new DPDefRepSource(NavStringPool.get(317), true));
        ((ObjectAction) defReplSource).add(new DPDefRepSource(NavStringPool.get(318), false));
        ((ObjectAction) defReplSource).add(new DPDefRepSource(DSYStringPool.get(393), true, true));
        ((ObjectAction) spatialExtender).add(new SpatialTableLayerList(GseStringPool.get(23)));
        ((ObjectAction) spatialExtender).add(new SpatialIndexList(GseStringPool.get(24)));
        ((ObjectAction) spatialExtender).add(lineBreak);
        ((ObjectAction) spatialExtender).add(new ImportSpatialData(GseStringPool.get(25)));
        ((ObjectAction) spatialExtender).add(new ExportSpatialData(GseStringPool.get(26)));
        // Add appropriate actions as container or object...
        if (!isContainer()) {
            if (isPartitioned())
                v.addElement(new OpenTablePartitions(NavStringPool.get(447)));
            ObjectAction action1 = new AlterTable(NavStringPool.get(247));
            action1.setDefault(true);
            v.addElement(action1);
            v.addElement(new RenameTable(NavStringPool.get(342)));
            v.addElement(new Drop(NavStringPool.get(3)));
            v.addElement(new CopyTable(NavStringPool.get(343)));
            v.addElement(lineBreak);
            v.addElement(new PrivilegesTable(NavStringPool.get(281)));
            v.addElement(lineBreak);
            v.addElement(new SampleContents(NavStringPool.get(335), "ttacn01"));
            v.addElement(new ImportTable(NavStringPool.get(49)));
            v.addElement(new ExportTable(NavStringPool.get(336)));
            v.addElement(new LoadTable(NavStringPool.get(337)));
            v.addElement(lineBreak);
            v.addElement(new QuiesceTable(NavStringPool.get(338)));
            v.addElement(new ReorgTable(NavStringPool.get(339)));
            v.addElement(new TableStatistics(NavStringPool.get(340)));
            v.addElement(new TableConstraints(NavStringPool.get(341)));
            v.addElement(lineBreak);
            v.addElement(defReplSource);
            v.addElement(lineBreak);
            v.addElement(new ShowRelated(NavStringPool.get(316)));
            v.addElement(new EstimateSize(MenuStringPool.get(98)));
            if (!getDatabase().getInstance().isSatellite()) {
                if (!isSystem) {
                    v.addElement(new GenerateDDLTable(NavStringPool.get(415)));
                }
                v.addElement(lineBreak);
                v.addElement(snapshotMonitoring);
            }
            // Spatial Extender menu must be visible only if:
            // 1) user has GSE license in DB
            // 2) and GSE has been enabled for this DB
            if (getDatabase().hasLicenseForSpatialExtender() & getDatabase().isEnabledForSpatialExtender()) {
                v.addElement(lineBreak);
                v.addElement(spatialExtender);
            }
        } // end if
        else {
            NavAction createTable = null;
            ObjectAction action1;
            // A partitioned container gets a single create action; otherwise a Create submenu
            // holds two create actions.
            if (isPartitioned()) {
                action1 = new CreateTable(NavStringPool.get(248));
            } else {
                action1 = new NavAction(NavStringPool.get(270)); // Create ->
                action1.add(new CreateTable(NavStringPool.get(1033)));
                action1.add(new CreateTableSg(NavStringPool.get(1032)));
            }
            v.addElement(action1);
            if (!getDatabase().getInstance().isSatellite()) {
                v.addElement(lineBreak);
                v.addElement(snapshotMonitoring);
            }
            v.addElement(lineBreak);
        } // end else
        // Get the actions into a normal array then pass it to PluginRepository
        int vSize = v.size();
        NavAction[] actions = new NavAction[vSize];
        for (int i = 0; i < vSize; i++) {
            actions[i] = (NavAction) (v.elementAt(i));
        }
        try
        {
            return PluginRepository.updateActions(actions, this);
        } catch (Exception e) {
            return PluginRepository.updateActions(null, this);
        }
    } // getPopupActions

    /**
     * Returns the shared static array, so a caller that changes it changes it for every table.
     */
    public String[] getRelatedObjectTypes() {
        return objectTypes;
    }

    /**
     * Builds a new array of eight keys on each call.
     */
    public String[] getRelatedObjectKeys() {
        String[] objectKeys = { NavStringPool.get(2), NavStringPool.get(116), NavStringPool.get(113),
                NavStringPool.get(382), NavStringPool.get(117), NavStringPool.get(114), NavStringPool.get(417),
                NavStringPool.get(416), };
        return objectKeys;
    }

    public String getNameForInfoArea() {
        return getFullName();
    }

    public String getShowRelatedTypeForInfoArea() {
        return NavStringPool.get(112);
    }

    /**
     * Lists the objects of the given related type that are related to this table
     */
    public Context getRelatedObjects(String key, String relatedType, Vector objects, Retryable retry) {
        // Finds the database folder for relatedType, asks it for list SQL related to this table
        // using the catalog delimiter, and lets that folder fill objects through
        // getChildren(Context, Vector) while a connection is held. No database gives an
        // UNDEFINED_OBJECT message, a failed connection returns null, and an unknown type returns
        // the context with nothing added.
        NavTrace navTrace = new NavTrace(this, "getRelatedObjects()");
        Context context = new Context();
        if (retry != null) {
            context.setRetryable(retry);
        }
        if (getDatabase() == null) {
            Vector messages = new Vector();
            messages.addElement(CMDef.UNDEFINED_OBJECT);
            context.setMessageText(messages);
            navTrace.x();
            return context;
        }
        Connection con = getDatabase().getConnection(context); // real connection
        if (context.getException() != null) {
            navTrace.write(context.getException());
            navTrace.x();
            return null;
        }
        // Obtain specified container associated to this object
        ShowRelatedTargetInterface targetObject = (ShowRelatedTargetInterface) (database.getFolder(relatedType));
        if (targetObject == null) {
            getDatabase().freeConnection(con);
            navTrace.x();
            return context;
        }
        context.setSQL(targetObject.buildListSQL(DB2UDBDictionary.kStrings[50], this, null));
        targetObject.getChildren(context, objects);
        getDatabase().freeConnection(con);
        navTrace.x();
        return context;
    }

    /**
     *  @param delimiter - delimiter
     *  @param relatedTo - either null, or an object to filter on
     *  @param criteria - a WHERE condition filter to apply to this SQL
     */
    public String buildListSQL(String delimiter, Object relatedTo, NavFilterCriteria criteria) {
        // Delegates with countOnly false, so the SELECT form is returned.
        return buildListSQL(false, delimiter, relatedTo, criteria);
    }

    /**
     *  Build SQL to retrieve the Table list corresponding to a specified object
     *  @param countOnly - if set, a count statement is returned instead of the select
     *  @param delimiter - delimiter
     *  @param relatedTo - either null, or an object to filter on
     *  @param criteria - a WHERE condition filter to apply to this SQL
     */
    public static String buildListSQL(boolean countOnly, String delimiter, Object relatedTo, NavFilterCriteria criteria) {
        // Builds a SELECT of the nine columns read by getChildren(Context, Vector), or a COUNT(*)
        // with the same FROM and WHERE, for all tables of type T or only those linked to
        // relatedTo: an alias's base table, an index's table, tables in a tablespace, tables a
        // view or trigger depends on, tables referencing or referenced by a table, or tables with
        // a column of a distinct type.
        NavTrace navTrace = new NavTrace("Table", "buildListSQL()");
        StringBuffer l_sbuf = new StringBuffer();
        String columns =
                "DISTINCT A.TABSCHEMA, A.TABNAME, A.TYPE, A.TBSPACE, A.INDEX_TBSPACE, A.LONG_TBSPACE, A.DATACAPTURE, A.DEFINER, A.REMARKS ";
        String tables = null;
        String predicate = null;
        String count_tables = null;
        String count_predicate = null;
        String filter = null;
        String iSelectStmt = null;
        String iCountSQL = null;
        String prefix = null; // allows use of a WITH clause
        if (criteria != null) {
            filter = criteria.getSQLPart();
        } else {
            filter = null;
        }
        if (relatedTo == null) {
            count_tables = "SYSCAT.TABLES A";
            tables = count_tables;
            count_predicate = "A.TYPE='T'";
            predicate = count_predicate;
        } else if (relatedTo instanceof Alias) {
            count_tables = "SYSCAT.TABLES A, SYSCAT.TABLES B";
            tables = count_tables;
            l_sbuf.setLength(0);
            // The delimiter surrounds every literal; e.g. with ' and alias S.AL this gives
            // "A.TYPE='T'AND A.TABNAME=B.BASE_TABNAME AND ... B.TYPE='A' AND B.TABNAME='AL'AND
            // B.TABSCHEMA='S'".
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter).append("AND ").append(
                    "A.TABNAME=B.BASE_TABNAME AND ").append("A.TABSCHEMA=B.BASE_TABSCHEMA AND ").append("B.TYPE=").append(
                    delimiter).append("A").append(delimiter).append(" AND ").append("B.TABNAME=").append(delimiter).append(
                    ((NavObject) relatedTo).getName()).append(delimiter).append("AND B.TABSCHEMA=").append(delimiter).append(
                    ((Alias) relatedTo).getSchemaName()).append(delimiter);
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        } else if (relatedTo instanceof Index) {
            count_tables = "SYSCAT.TABLES A, SYSIBM.SYSINDEXES B";
            tables = count_tables;
            l_sbuf.setLength(0);
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter).append(" AND ").append(
                    "A.TABNAME=B.TBNAME AND ").append("A.TABSCHEMA=B.TBCREATOR AND ").append("B.NAME=").append(delimiter).append(
                    ((NavObject) relatedTo).getName()).append(delimiter).append("AND B.CREATOR=").append(delimiter).append(
                    ((Index) relatedTo).getSchemaName()).append(delimiter);
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        } else if (relatedTo instanceof Tablespace) {
            count_tables = "SYSCAT.TABLES A";
            tables = count_tables;
            l_sbuf.setLength(0);
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter).append("AND A.TBSPACE=").append(delimiter)
                    .append(((NavObject) relatedTo).getName()).append(delimiter);
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        } else if (relatedTo instanceof View) {
            count_tables = "SYSCAT.TABLES A, SYSCAT.VIEWDEP B";
            tables = count_tables;
            l_sbuf.setLength(0);
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter).append(" AND ").append(
                    "A.TABNAME=B.BNAME AND ").append("A.TABSCHEMA=B.BSCHEMA AND ").append("B.BTYPE=").append(delimiter).append(
                    "T").append(delimiter).append(" AND ").append("B.VIEWNAME=").append(delimiter).append(
                    ((NavObject) relatedTo).getName()).append(delimiter).append("AND B.VIEWSCHEMA=").append(delimiter).append(
                    ((View) relatedTo).getSchemaName()).append(delimiter);
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        } else if (relatedTo instanceof Table) {
            // Picks up both parent and child tables through the references
            count_tables = "SYSCAT.TABLES A, T";
            tables = count_tables;
            l_sbuf.setLength(0);
            // The WITH prefix is stored apart and put in front of both the SELECT and the COUNT
            // form, since a common table expression must start the statement.
            l_sbuf.append("WITH T (TABNAME, TABSCHEMA) AS ");
            l_sbuf.append(" (SELECT REFTABNAME, REFTABSCHEMA FROM SYSCAT.REFERENCES");
            l_sbuf.append(" WHERE TABNAME=").append(delimiter).append(((NavObject) relatedTo).getName()).append(delimiter);
            l_sbuf.append(" AND TABSCHEMA=").append(delimiter).append(((Table) relatedTo).getSchemaName()).append(delimiter);
            l_sbuf.append(" UNION ALL");
            l_sbuf.append(" SELECT TABNAME, TABSCHEMA FROM SYSCAT.REFERENCES");
            l_sbuf.append(" WHERE REFTABNAME=").append(delimiter).append(((NavObject) relatedTo).getName()).append(delimiter);
            l_sbuf.append(" AND REFTABSCHEMA=").append(delimiter).append(((Table) relatedTo).getSchemaName()).append(delimiter);
            l_sbuf.append(")");
            prefix = l_sbuf.toString();
            l_sbuf.setLength(0);
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter);
            l_sbuf.append(" AND A.TABNAME=T.TABNAME ");
            l_sbuf.append(" AND A.TABSCHEMA=T.TABSCHEMA ");
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        } else if (relatedTo instanceof Trigger) {
            count_tables = "SYSCAT.TABLES A, SYSCAT.TRIGDEP B";
            tables = count_tables;
            l_sbuf.setLength(0);
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter).append(" AND ").append(
                    "A.TABNAME=B.BNAME AND ").append("A.TABSCHEMA=B.BSCHEMA AND ").append("B.BTYPE=").append(delimiter).append(
                    "T").append(delimiter).append(" AND ").append("B.TRIGNAME=").append(delimiter).append(
                    ((NavObject) relatedTo).getName()).append(delimiter).append("AND B.TRIGSCHEMA=").append(delimiter).append(
                    ((Trigger) relatedTo).getTriggerSchemaName()).append(delimiter);
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        } else if (relatedTo instanceof Datatype) {
            count_tables = "SYSCAT.TABLES A, SYSIBM.SYSCOLUMNS B";
            tables = count_tables;
            l_sbuf.setLength(0);
            // Only columns whose COLTYPE is DISTINCT and whose type name and schema match the
            // datatype link a table to it.
            l_sbuf.append("A.TYPE=").append(delimiter).append("T").append(delimiter).append(" AND ").append(
                    "A.TABNAME=B.TBNAME ").append(" AND A.TABSCHEMA=B.TBCREATOR ").append(" AND B.COLTYPE=").append(delimiter)
                    .append("DISTINCT").append(delimiter).append(" AND B.TYPENAME=").append(delimiter).append(
                            ((NavObject) relatedTo).getName()).append(delimiter).append(" AND B.TYPESCHEMA=").append(delimiter)
                    .append(((Datatype) relatedTo).getSchemaName()).append(delimiter);
            count_predicate = l_sbuf.toString();
            predicate = count_predicate;
        }
        // Now use generated pieces to make a complete statement
        if (predicate != null) {
            predicate = "(" + predicate + ")";
        }
        if (count_predicate != null) {
            count_predicate = "(" + count_predicate + ")";
        }
        if (filter != null) {
            filter = "(" + filter + ")";
        }
        if (iSelectStmt == null) {
            // Example: no relatedTo and no criteria give "SELECT DISTINCT A.TABSCHEMA, ... FROM
            // SYSCAT.TABLES A WHERE (A.TYPE='T') FOR FETCH ONLY".
            if ((predicate == null) && (filter == null)) {
                iSelectStmt = "SELECT " + columns + " FROM " + tables + " FOR FETCH ONLY";
            } else if ((predicate == null) && (filter != null)) {
                iSelectStmt = "SELECT " + columns + " FROM " + tables + " WHERE " + filter + " FOR FETCH ONLY";
            } else if ((predicate != null) && (filter == null)) {
                iSelectStmt = "SELECT " + columns + " FROM " + tables + " WHERE " + predicate + " FOR FETCH ONLY";
            } else if ((predicate != null) && (filter != null)) {
                iSelectStmt =
                        "SELECT " + columns + " FROM " + tables + " WHERE " + predicate + " AND " + filter +
                                " FOR FETCH ONLY";
            }
        }
        if ((iSelectStmt != null) && (prefix != null)) {
            iSelectStmt = prefix + iSelectStmt;
        }
        if (iCountSQL == null) {
            if ((count_predicate == null) && (filter == null)) {
                iCountSQL = "SELECT COUNT(*) FROM " + count_tables;
            } else if ((count_predicate == null) && (filter != null)) {
                iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " WHERE " + filter;
            } else if ((count_predicate != null) && (filter == null)) {
                iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " WHERE " + count_predicate;
            } else if ((count_predicate != null) && (filter != null)) {
                iCountSQL = "SELECT COUNT(*) FROM " + count_tables + " WHERE " + count_predicate + " AND " + filter;
            }
        }
        if ((iCountSQL != null) && (prefix != null)) {
            iCountSQL = prefix + iCountSQL;
        }
        // Return the resulting String...
        if (countOnly) {
            navTrace.write(iCountSQL);
            navTrace.x();
            return iCountSQL;
        } else {
            navTrace.write(iSelectStmt);
            navTrace.x();
            return iSelectStmt;
        }
    } // buildListSQL

    /**
     * Sums per-column maximum and minimum lengths; the average adds each column's catalog average
     * when positive, otherwise the integer midpoint of its minimum and maximum. Example: columns
     * (max 10, min 10, avg 0) and (max 40, min 0, avg 12) give maximum 50, minimum 10 and average
     * 10 + 12 = 22.
     */
    public void calculateRowLength() {
        NavTrace navTrace = new NavTrace(this, "calculateRowLength");
        averageRowLength = 0;
        minimumRowLength = 0;
        maximumRowLength = 0;
        GenericObjectVector cols = getChildren("Columns");
        for (int c = 0; c < cols.size(); c++) {
            Column col = (Column) cols.elementAt(c);
            int maxColLength = col.getMaximumLength();
            int minColLength = col.getMinimumLength();
            maximumRowLength += maxColLength;
            minimumRowLength += minColLength;
            int avgColumnLength = col.getAvgCollen();
            if (avgColumnLength > 0) {
                averageRowLength += avgColumnLength;
            } else {
                averageRowLength += (maxColLength + minColLength) / 2;
            }
        }
        navTrace.x();
    }

    public int getAverageRowLength() {
        // A stored 0 triggers a full recalculation, which resets and recomputes all three lengths
        // together.
        if (averageRowLength == 0) {
            calculateRowLength();
        }
        return averageRowLength;
    }

    public int getMinimumRowLength() {
        if (minimumRowLength == 0) {
            calculateRowLength();
        }
        return minimumRowLength;
    }

    public int getMaximumRowLength() {
        if (maximumRowLength == 0) {
            calculateRowLength();
        }
        return maximumRowLength;
    }

    /*
     * Uses the number of pages, or a calculated size if the number of pages is unknown (negative)
     */
    public int getEstimatedSize() {
        // getNPages runs so that details() loads the catalog values before nPages is read; its
        // return value is not needed.
        getNPages();
        int estimate = 0;
        // Unknown - (i.e. NPAGES is -1)
        if (this.nPages < 0) {
            estimate = calculatePages(getCard(), getAverageRowLength());
        }
        else {
            estimate = nPages;
        }
        if (estimate < 1) {
            estimate = 1;
        }
        return estimate;
    }

    /**
     * A value of -1 for either argument keeps the table's own row count or average length, and
     * tables above the threshold scale their catalog page count. Both arguments -1, or any value
     * below -1, match no branch and return the minimum 1.
     */
    public int getEstimatedSize(int numberOfRows, int averageLength) {
        getNPages();
        int estimate = 0;
        // A value of -1 for numberOfRows or averageLength means the current table value is used.
        // Tables above the page threshold extrapolate from their page count, smaller ones are calculated.
        if ((numberOfRows > -1) && (averageLength == -1) && (this.nPages > THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION)) {
            // Example: nPages 100, card 1000 and 5000 rows asked for give 5000 / 1000 * 100 = 500
            // pages.
            estimate = (int) ((1.0 * numberOfRows / getCard() * this.nPages));
        } else if ((numberOfRows > -1) && (averageLength == -1) && (this.nPages <= THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION)) {
            estimate = calculatePages(numberOfRows, getAverageRowLength());
        } else if ((numberOfRows == -1) && (averageLength > -1) && (this.nPages > THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION)) {
            estimate = (int) ((1.0 * averageLength / getAverageRowLength() * this.nPages));
        } else if ((numberOfRows == -1) && (averageLength > -1) && (this.nPages <= THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION)) {
            estimate = calculatePages(getCard(), averageLength);
        } else if ((numberOfRows > -1) && (averageLength > -1) && (this.nPages > THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION)) {
            estimate = (numberOfRows * averageLength * this.nPages / getCard() / getAverageRowLength());
            estimate =
                    (int) (1.0 * numberOfRows / getCard() * (1.0 * averageLength / getAverageRowLength()) * this.nPages);
        } else if ((numberOfRows > -1) && (averageLength > -1) && (this.nPages <= THRESHOLD_FOR_PAGEBASED_EXTRAPOLATION)) {
            estimate = calculatePages(numberOfRows, averageLength);
        }
        if (estimate < 1) {
            estimate = 1;
        }
        return estimate;
    } // getEstimatedSize

    /**
     * The parameter shadows the cached averageRowLength field, so only the passed length is used.
     * Rows per page are 4020 / (length + 8), at least 1; pages are records / rows-per-page in
     * integer division, times 1.1, truncated. Example: 1000 rows of 92 bytes give 40 per page, 25
     * pages, 27.5, so 27; 30 such rows give 0.
     */
    public int calculatePages(int numberOfRecords, int averageRowLength) {
        // 4020 usable bytes per page, 8 bytes overhead per row
        int recordsPerPage = 4020 / (averageRowLength + 8);
        if (recordsPerPage == 0) {
            recordsPerPage = 1;
        }
        int pages = (int) (numberOfRecords / recordsPerPage * 1.1); // Total pages +10%
        return pages;
    } // calculateSize

    public int getMinimumSize() {
        // Returns -1 when the row count is unknown; unlike getMaximumSize the result may be 0.
        if (getCard() == -1) {
            return -1;
        }
        return calculatePages(getCard(), getMinimumRowLength());
    }

    public int getMinimumSize(int numberOfRows) {
        return calculatePages(numberOfRows, getMinimumRowLength());
    }

    public int getMaximumSize() {
        if (getCard() == -1) {
            return -1;
        }
        // The maximum is raised to at least one page, so a small or empty table still reports 1.
        int maxPages = calculatePages(getCard(), getMaximumRowLength());
        if (maxPages == 0) {
            maxPages = 1;
        }
        return maxPages;
    }

    public int getMaximumSize(int numberOfRows) {
        int maxPages = calculatePages(numberOfRows, getMaximumRowLength());
        if (maxPages == 0) {
            maxPages = 1;
        }
        return maxPages;
    }

    public String[][] getSQLObjectTypes() {
        // One pair: the pooled type key and this class's name, used for find and SQL object
        // lookups.
        String[][] sqlObjectTable = { { NavStringPool.get(113), "calbefen.Table" } };
        return sqlObjectTable;
    }

    public String[] getFindObjectTypes() {
        // Takes the first element of each pair from getSQLObjectTypes, giving one key here.
        String[][] sqlObjectTable = getSQLObjectTypes();
        int tableSize = sqlObjectTable.length;
        String[] keys = new String[tableSize];
        for (int i = 0; i < tableSize; i++) {
            keys[i] = sqlObjectTable[i][0];
        }
        return keys;
    }

    public String[][] getNonSQLObjectTypes() {
        return null;
    }

    public ContainerColumn[] getCatalogColumns(FilterInterface object, String targetObj) {
        // One entry per column in catalog order, using the column name both as label and as
        // catalog key, with the type name as the type.
        GenericObjectVector vTableColumns = getChildren("Columns");
        NavCatalogColumn[] aNavCatalogColumn = new NavCatalogColumn[vTableColumns.size()];
        for (int i = 0; i < vTableColumns.size(); i++) {
            Column col = (Column) vTableColumns.elementAt(i);
            aNavCatalogColumn[i] = new NavCatalogColumn(col.getName(), col.getTypeName(), col.getName());
        }
        return aNavCatalogColumn;
    }

    public LocateObjectStateInterface getLocateObjectStateInterface(Object sourceObj, String targetObjType) {
        // No state information yet for building SQL that relates tables to other
        // table types View or Function Parameter is a good example
        return null;
    }

    public Object getScope() {
        return null;
    }

    /**
     * Single quote used to delimit literals in the list SQL built for this object.
     */
    public char getDelimiter() {
        return '\'';
    }

    public char getEscCh() {
        return ' ';
    }

    public int getPluginObjectType() {
        return 7;
    }

    public String getPluginObjectName() {
        // Example: database full name D, schema S and table T give "D - S.T".
        return getDatabase().getFullName() + " - " + getSchemaName() + "." + getName();
    }

    public void clearCacheAndUpdate() {
        // Clears the caches and then reloads details right away, so callers see fresh values.
        clearCache();
        details();
    }

    public FileSystem getFileSystem() {
        return getSystem().getSharedFileSystem();
    }

    public Vector getTableColumns() {
        // Names of the Columns children in catalog order.
        NavTrace navTrace = new NavTrace(this, "getTableColumns()");
        Vector columnNames = new Vector();
        GenericObjectVector columns = getChildren("Columns");
        for (int i = 0; i < columns.size(); i++) {
            columnNames.addElement(((Column) columns.elementAt(i)).getName());
        }
        navTrace.x();
        return columnNames;
    }

    public String getDatabaseVersion() {
        return database.getProductVersion();
    }

    public Vector getDBSchemaNames() {
        // Puts the connection user id first, upper-cased, falling back to the host's tool user id
        // when the database user id is empty, then every other schema in database order, skipping
        // the one equal to it. Example: user id u1 and schemas A, U1, B give U1, A, B.
        NavTrace navTrace = new NavTrace(this, "getDBSchemaNames()");
        Vector schemaNames = new Vector();
        GenericObjectVector schemas = new GenericObjectVector("Schema");
        schemas = (GenericObjectVector) (getDatabase()).getChildren("Schemas");
        String userid = null;
        if (getDatabase().getUserid().equals("")) {
            userid = ((DB2UDBObject) this).getHost().getToolUserid().toUpperCase();
        } else {
            userid = getDatabase().getUserid().toUpperCase();
        }
        schemaNames.addElement(userid);
        for (int i = 0; i < schemas.size(); i++) {
            String schName = ((Schema) (schemas.elementAt(i))).getName();
            if (!schName.equals(userid)) {
                schemaNames.addElement(schName);
            }
        }
        navTrace.x();
        return schemaNames;
    }

    public Vector getTablesFromSchema(String schema) {
        // Builds a temporary Schema object for the given name and reads its Tables children,
        // returning their names.
        NavTrace navTrace = new NavTrace(this, "getTablesFromSchema()");
        Vector tableNames = new Vector();
        GenericObjectVector tables = new GenericObjectVector("Table");
        Schema tempSchema = new Schema(getDatabase(), schema);
        tables = (GenericObjectVector) (tempSchema).getChildren("Tables");
        for (int i = 0; i < tables.size(); i++) {
            tableNames.addElement(((Table) (tables.elementAt(i))).getName());
        }
        navTrace.x();
        return tableNames;
    }

    public Vector getTempTablespaces() {
        // Force-refreshes the database's tablespaces on every call and keeps the names of those
        // whose data type is T.
        NavTrace navTrace = new NavTrace(this, "getTempTablespaces()");
        Vector tablespaceNames = new Vector();
        GenericObjectVector tablespaces = new GenericObjectVector("Tablespace");
        tablespaces = (GenericObjectVector) (getDatabase()).getChildren("Tablespaces", true);
        for (int i = 0; i < tablespaces.size(); i++) {
            if (((Tablespace) (tablespaces.elementAt(i))).getDataType().equals("T")) {
                tablespaceNames.addElement(((Tablespace) (tablespaces.elementAt(i))).getName());
            }
        }
        navTrace.x();
        return tablespaceNames;
    }

    public Vector getTableIndexes() {
        // Force-refreshes all database indexes on every call; entries come out as SCHEMA.NAME,
        // e.g. S.IX1.
        NavTrace navTrace = new NavTrace(this, "getTableIndexes");
        Vector indexNames = new Vector();
        GenericObjectVector indexes = new GenericObjectVector("Index");
        indexes = (GenericObjectVector) (getDatabase()).getChildren("Indexes", true);
        for (int i = 0; i < indexes.size(); i++) {
            // Indexes are matched on the table name and schema. Those with an index extension name
            // are skipped. Entries are returned as SCHEMA.NAME.
            if ((((Index) (indexes.elementAt(i))).getTabName().equals(getName())) &&
                    (((Index) (indexes.elementAt(i))).getTabSchemaName().equals(getSchemaName()))) {
                // Only indexes without an index extension name
                String ieName = ((Index) (indexes.elementAt(i))).getIeName();
                if (null == ieName || ieName.trim().equals("")) {
                    indexNames.addElement(((Index) (indexes.elementAt(i))).getSchemaName() + "." +
                            ((Index) (indexes.elementAt(i))).getName());
                }
            }
        }
        navTrace.x();
        return indexNames;
    }

    /**
     *  Get the calling mode
     */
    public int getMode() {
        int mode;
        // Satellite instances use a different mode
        if (getDatabase().getInstance().isSatellite()) {
            mode = 3;
        } else {
            mode = 0;
        }
        return mode;
    } // getMode

    /**
     * Always -1 for a table.
     */
    public int getPartitionNodeNumber() {
        return (-1);
    }

    /**
     * Keys are compared ignoring case. Indexes, Triggers and Aliases are filtered from the
     * database's own lists; Columns, Checks, ForeignKeys and PartitioningColumns are read from the
     * catalog with this table's schema and name; keys containing TABLEAUTHORIT give user or group
     * privileges; other keys go to the superclass. Each cache is rebuilt only when null or when
     * forceRefresh is true.
     */
    public GenericObjectVector getChildren(String childNameKey, boolean forceRefresh, Context context) {
        GenericObjectVector v = null;
        GenericObjectVector vChildren = null;
        int imax = 0;
        // Indexes are kept when both their table name and table schema equal this table's.
        if (childNameKey.equalsIgnoreCase("Indexes")) {
            if ((vIndex == null) || forceRefresh) {
                //we call Database's getChildren, which is cached
                vChildren = database.getChildren(childNameKey, forceRefresh, context);
                if (vChildren != null)
                    imax = vChildren.size();
                vIndex = new GenericObjectVector(getSingular(childNameKey));
                for (int i = 0; i < imax; i++)
                    if ((((Index) (vChildren.elementAt(i))).getTabName().equals(getName())) &&
                            (((Index) (vChildren.elementAt(i))).getTabSchemaName().equals(getSchemaName()))) {
                        vIndex.addElement(vChildren.elementAt(i));
                    }
            }
            v = vIndex;
        } else if (childNameKey.equalsIgnoreCase("Triggers")) {
            if ((vTrigger == null) || forceRefresh) {
                //we call Database's getChildren, which is cached
                vChildren = database.getChildren(childNameKey, forceRefresh, context);
                if (vChildren != null)
                    imax = vChildren.size();
                vTrigger = new GenericObjectVector(getSingular(childNameKey));
                for (int i = 0; i < imax; i++)
                    if (((Trigger) (vChildren.elementAt(i))).getTableName().equals(getName())) {
                        vTrigger.addElement(vChildren.elementAt(i));
                    }
            }
            v = vTrigger;
        } else if (childNameKey.equalsIgnoreCase("Aliases")) {
            if ((vAlias == null) || forceRefresh) {
                //we call Database's getChildren, which is cached
                vChildren = database.getChildren(childNameKey, forceRefresh, context);
                if (vChildren != null)
                    imax = vChildren.size();
                vAlias = new GenericObjectVector(getSingular(childNameKey));
                for (int i = 0; i < imax; i++)
                    if ((((Alias) (vChildren.elementAt(i))).getName().equals(getName())) &&
                            (((Alias) (vChildren.elementAt(i))).getSchemaName().equals(getSchemaName()))) {
                        vAlias.addElement(vChildren.elementAt(i));
                    }
            }
            v = vAlias;
        } else if (childNameKey.equalsIgnoreCase("Columns")) {
            if ((vColumn == null) || forceRefresh) {
                vColumn = new GenericObjectVector(getSingular(childNameKey));
                //setup SQL condition part in WHERE clause for column
                DSDataString dataString;
                dataString = new DSDataString(getSchemaName());
                String tableSchemaName = dataString.getStringAsNonDelimited();
                dataString = new DSDataString(getName());
                String tableName = dataString.getStringAsNonDelimited();
                String cond =
                        " WHERE TABSCHEMA = '" + tableSchemaName + "' AND " + " TABNAME = '" + tableName + "' ";
                // Ordered by ColNo, so positions in this cache line up with
                // firstNewColumnPosition.
                getColumns(vColumn, cond, null, " ORDER BY ColNo");
            }
            v = vColumn;
        } else if (childNameKey.equalsIgnoreCase("Checks")) {
            if ((vCheck == null) || forceRefresh) {
                DSDataString dataString;
                dataString = new DSDataString(getSchemaName());
                String tableSchemaName = dataString.getStringAsNonDelimited();
                dataString = new DSDataString(getName());
                String tableName = dataString.getStringAsNonDelimited();
                String cond =
                        "AND a.TABSCHEMA = '" + tableSchemaName + "' AND " + " a.TABNAME = '" + tableName + "' ";
                // getChecks returns null on a connection or query failure; a null stored here is
                // queried again on the next call, since the cache test sees null.
                vCheck = getChecks(cond);
            }
            v = vCheck;
        } else if (childNameKey.equalsIgnoreCase("ForeignKeys")) {
            if ((vForeignKey == null) || forceRefresh) {
                DSDataString dataString;
                dataString = new DSDataString(getSchemaName());
                String tableSchemaName = dataString.getStringAsNonDelimited();
                dataString = new DSDataString(getName());
                String tableName = dataString.getStringAsNonDelimited();
                String cond = "TABSCHEMA = '" + tableSchemaName + "' AND " + " TABNAME = '" + tableName + "' ";
                vForeignKey = getForeignKeys(cond);
            }
            v = vForeignKey;
        } else if (childNameKey.equalsIgnoreCase("PartitioningColumns")) {
            if ((vPartitioningColumn == null) || forceRefresh) {
                vPartitioningColumn = new GenericObjectVector(getSingular(childNameKey));
                //setup SQL condition part in WHERE clause for column
                DSDataString dataString;
                dataString = new DSDataString(getSchemaName());
                String tabSchemaName = dataString.getStringAsNonDelimited();
                dataString = new DSDataString(getName());
                String tabName = dataString.getStringAsNonDelimited();
                // Only columns with partkeyseq above 0 belong to the partitioning key, and
                // ordering by partkeyseq keeps the key's column order.
                String cond =
                        " WHERE partkeyseq > 0 AND TABSCHEMA = '" + tabSchemaName + "' AND " + "TABNAME = '" + tabName +
                                "' ";
                vPartitioningColumn.setClassname("PartitioningColumn");
                getColumns(vPartitioningColumn, cond, null, "ORDER by partkeyseq");
            }
            v = vPartitioningColumn;
        } else if (childNameKey.toUpperCase().indexOf("TABLEAUTHORIT") != -1) {
            DSDataString dsSchemaName = new DSDataString(getSchemaName());
            DSDataString dsTableName = new DSDataString(getName());
            String whereClause =
                    "AND a.TABNAME = '" + dsTableName.getStringAsNonDelimited() + "' " + "AND a.TABSCHEMA = '" +
                            dsSchemaName.getStringAsNonDelimited() + "' ";
            // User and group authorities each have their own cache, built from the same WHERE
            // clause on this table's name and schema.
            if (childNameKey.equalsIgnoreCase("PRIVUSERTABLEAUTHORITIES")) {
                if ((vUserAuth == null) || forceRefresh) {
                    vUserAuth =
                            new PrivUserTableAuthority("", getDatabase(), "", "").getAuthorities(whereClause, this, "",
                                    context);
                }
                v = vUserAuth;
            } else if (childNameKey.equalsIgnoreCase("PRIVGROUPTABLEAUTHORITIES")) {
                if ((vGroupAuth == null) || forceRefresh) {
                    vGroupAuth =
                            new PrivGroupTableAuthority("", getDatabase(), "", "").getAuthorities(whereClause, this, "",
                                    context);
                }
                v = vGroupAuth;
            } else {
                v = super.getChildren(childNameKey, forceRefresh, context);
            }
        } else {
            v = super.getChildren(childNameKey, forceRefresh, context);
        }
        return v;
    }

    /**
     * Queries SYSCAT.COLUMNS with the given WHERE and ORDER BY text and appends one Column per
     * row. The Identity column is selected, and read, only when the database reports that it
     * exists. Precision is set to 0 for every column. A query failure returns the context with its
     * exception; errors while reading are printed and traced, and the columns read so far stay in
     * the vector.
     */
    private Context getColumns(GenericObjectVector columns, String whereClause, Retryable retryable, String orderClause) {
        NavTrace navTrace = new NavTrace(this, "getColumns()");
        boolean identityColumnExists = database.doesIdentityColumnExistInSyscatColumnsTable();
        String stmtText = "SELECT TabSchema, TabName, ColName, ";
        if (identityColumnExists) {
            stmtText = stmtText + "Identity, ";
        }
        stmtText +=
                "ColNo, TypeSchema,  TypeName, Length, Scale, Nulls, Default, Logged, Compact, AvgCollen, Remarks "
                        + " FROM SYSCAT.COLUMNS " + whereClause + " " + orderClause;
        navTrace.write("stmtText " + stmtText);
        Context context = new Context(retryable);
        Connection con = database.getConnection(context);
        context.setSQL(stmtText);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        if (context.getException() != null) {
            navTrace.write(context.getException());
            database.freeConnection(con);
            navTrace.x();
            return context;
        }
        try {
            ResultSet rs = context.getResultSet();
            while (rs.next()) {
                DSDB2String rsColName = new DSDB2String(getRSString(rs, "ColName"));
                DSDB2String rsTypeSchemaName = new DSDB2String(getRSStringChar(rs, "TypeSchema"));
                // Only user defined type names are converted
                String typeName = getRSString(rs, "TypeName");
                if (!rsTypeSchemaName.getString().equals("SYSIBM")) {
                    DSDB2String rsTypeName = new DSDB2String(typeName);
                    typeName = rsTypeName.getString();
                }
                Column col = new Column(getDatabase(), this, rsColName.getString());
                col.setColNo(rs.getInt("ColNo"));
                col.setTypeSchemaName(rsTypeSchemaName.getString());
                col.setTypeName(typeName);
                if (identityColumnExists) {
                    col.setIdentity(getRSString(rs, "Identity").equals("Y"));
                }
                col.setLength(rs.getInt("Length"));
                col.setScale(rs.getInt("Scale"));
                col.setPrecision(0);
                col.setNulls(getRSString(rs, "Nulls").equals("Y"));
                col.setDefault(getRSString(rs, "Default"));
                col.setLogged(getRSString(rs, "Logged").equals("Y"));
                col.setCompact(getRSString(rs, "Compact").equals("Y"));
                col.setAvgColLen(rs.getInt("AvgCollen"));
                col.setRemarks(getRSString(rs, "Remarks"));
                columns.addElement(col);
            }
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
            navTrace.write("SQLException " + e.getMessage());
        }
        database.freeConnection(con);
        navTrace.x();
        return context;
    }

    /**
     * Joins SYSCAT.CHECKS with SYSCAT.TABCONST rows of type K for name, remarks and text;
     * whereClause must start with AND, as getChildren supplies it. Returns null on a connection or
     * query failure and an empty vector on a read error.
     */
    private GenericObjectVector getChecks(String whereClause) {
        NavTrace navTrace = new NavTrace(this, "getChecks()");
        GenericObjectVector checks = new GenericObjectVector("Check", 25, 25);
        Context context = new Context(null);
        Connection con = database.getConnection(context);
        if (context.getException() != null) {
            navTrace.write(context.getException());
            navTrace.x();
            return null;
        }
        String stmtText =
                "SELECT a.ConstName, a.TabSchema, a.TabName, b.remarks, a.text " + " FROM SysCat.Checks as a, "
                        + "Syscat.TabConst as b " + " WHERE a.TabSchema = b.TabSchema AND a.TabName = b.TabName "
                        + " AND b.type = 'K' " + " AND a.ConstName = b.ConstName " + whereClause +
                        " ORDER BY TabSchema, TabName, ConstName";
        navTrace.write("stmtText = " + stmtText);
        context.setSQL(stmtText);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        if (context.getException() != null) {
            navTrace.write(context.getException());
            database.freeConnection(con);
            navTrace.x();
            return null;
        }
        ResultSet rs = context.getResultSet();
        try {
            DSDB2String rsCheckName;
            DSDB2String rsTableSchemaName;
            DSDB2String rsTableName;
            while (rs.next()) {
                rsCheckName = new DSDB2String(getRSString(rs, 1));
                rsTableSchemaName = new DSDB2String(getRSStringChar(rs, 2));
                rsTableName = new DSDB2String(getRSString(rs, 3));
                // Each check is attached to the matching Table from the database's cached Tables
                // list, which may be a different object from this one; rows with no matching table
                // are skipped.
                GenericObjectVector tables = (GenericObjectVector) (database.getChildren("Tables", false, new Context()));
                for (int i = 0; i < tables.size(); i++) {
                    Table tbl = (Table) (tables.elementAt(i));
                    if (tbl.getSchemaName().equals(rsTableSchemaName.getString()) &&
                            tbl.getTableName().equals(rsTableName.getString())) {
                        Check ch = new Check(rsCheckName.getString(), tbl);
                        ch.setRemarks(getRSString(rs, 4));
                        ch.setText(getRSString(rs, 5));
                        checks.addElement(ch);
                        break;
                    }
                }
            }
            rs.close();
        } catch (SQLException e) {
            database.freeConnection(con);
            // Return an empty vector rather than null
            GenericObjectVector objectVector = new GenericObjectVector("Check");
            navTrace.x("SQLException = " + e.getMessage());
            return objectVector;
        }
        database.freeConnection(con);
        navTrace.x();
        return checks;
    }

    /**
     * whereClause is a bare condition placed straight after WHERE. Each row becomes a ForeignKey
     * attached to the matching Table from the database's cached list, with columns 8 and 9 holding
     * the foreign and parent column lists as the catalog returns them. Returns null on any
     * failure.
     */
    private GenericObjectVector getForeignKeys(String whereClause) {
        NavTrace navTrace = new NavTrace(this, "getForeignKeys()");
        GenericObjectVector keys = new GenericObjectVector("ForeignKey", 25, 25);
        Context context = new Context(null);
        Connection con = database.getConnection(context);
        if (context.getException() != null) {
            navTrace.write(context.getException());
            navTrace.x();
            return null;
        }
        String stmtText =
                "SELECT CONSTNAME, TABSCHEMA, TABNAME, "
                        + " REFTABSCHEMA, REFTABNAME, "
                        + " DELETERULE, UPDATERULE, "
                        + " FK_COLNAMES, PK_COLNAMES " + " FROM SysCat.REFERENCES "
                        + " WHERE " + whereClause
                        + " ORDER BY TABSCHEMA, TABNAME, CONSTNAME";
        navTrace.write("stmtText = " + stmtText);
        context.setSQL(stmtText);
        SQLExecute sqlExecute = new SQLExecute(context);
        sqlExecute.run();
        if (context.getException() != null) {
            navTrace.write(context.getException());
            database.freeConnection(con);
            navTrace.x();
            return null;
        }
        ResultSet rs = context.getResultSet();
        try {
            DSDB2String rsConstName;
            DSDB2String rsTableSchemaName;
            DSDB2String rsTableName;
            DSDB2String rsRefTableSchema;
            DSDB2String rsRefTableName;
            while (rs.next()) {
                rsConstName = new DSDB2String(getRSString(rs, 1));
                rsTableSchemaName = new DSDB2String(getRSStringChar(rs, 2));
                rsTableName = new DSDB2String(getRSString(rs, 3));
                rsRefTableSchema = new DSDB2String(getRSStringChar(rs, 4));
                rsRefTableName = new DSDB2String(getRSString(rs, 5));
                GenericObjectVector tables = (GenericObjectVector) (database.getChildren("Tables", false, new Context()));
                for (int i = 0; i < tables.size(); i++) {
                    Table tbl = (Table) (tables.elementAt(i));
                    if (tbl.getSchemaName().equals(rsTableSchemaName.getString()) &&
                            tbl.getTableName().equals(rsTableName.getString())) {
                        // The constraint name serves both as the key's name and as its constraint
                        // name, so makeAlterForeignKeyDefinition can drop it by that name.
                        ForeignKey key = new ForeignKey(rsConstName.getString(), tbl);
                        key.setConstraintName(rsConstName.getString());
                        key.setParentTabSchema(rsRefTableSchema.getString());
                        key.setParentTableName(rsRefTableName.getString());
                        key.setOnDelete(getRSString(rs, 6));
                        key.setOnUpdate(getRSString(rs, 7));
                        key.setForeignColumnName(getRSString(rs, 8));
                        key.setParentColumnName(getRSString(rs, 9));
                        keys.addElement(key);
                        break;
                    }
                }
            }
            context.getStatement().close();
        } catch (Exception e) {
            context.setException(e);
            database.freeConnection(con);
            navTrace.write(context.getException());
            navTrace.x();
            return null;
        }
        database.freeConnection(con);
        navTrace.x();
        return keys;
    } // getForeignKeys
}
