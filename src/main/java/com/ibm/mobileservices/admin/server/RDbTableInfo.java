package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.adapter.rdb.LookupFiltering;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbColumnInfoContainerItem;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbIndexInfoContainerItem;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.common.Messages;

import common.Context;
import common.GenericObjectVector;
import common.SQLExecute;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class contains information for a single rdb table subscription.
 */
public class RDbTableInfo
{
	// filter filter filter filter filter filter filter filter filter filter filter filter filter filter begin

	/**
	 * Filtering by looking up the corresponding key in a second (parent) table.
	 */
	protected LookupFiltering lookupFiltering = null;

	/**
	 * @return LookupFiltering
	 */
	public LookupFiltering getLookupFiltering() {
		return lookupFiltering;
	}

	/**
	 * Sets the filtering by looking up the corresponding key in a second (parent) table.
	 */
	public void setLookupFiltering(LookupFiltering iLookupFiltering) {
		lookupFiltering = iLookupFiltering;
	}

	// filter filter filter filter filter filter filter filter filter filter filter filter filter filter end

	// Information on RDb indexes
	private Vector indexes = new Vector();

	/**
	 * Uses the key list reordered by keySeq, so keys whose seq does not fit 1..n are not counted.
	 */
	public boolean hasSourcePrimaryKey()
	{
		return getSourcePrimaryKeyColumns().size() > 0;
	}

	/**
	 * Counts subscribed columns flagged as target keys, not source primary keys.
	 */
	public boolean hasTargetKey()
	{
		return getSubscribedPrimaryKeyColumns().size() > 0;
	}

	public boolean hasSubscribed()
	{
		return getSubscribedColumns().size() > 0;
	}

	public boolean hasReplicated()
	{
		return getReplicatedColumns().size() > 0;
	}

	/********************************************************************************************/

	public Vector getIndexes()
	{
		return indexes;
	}
	/**
	 * Keeps indexList itself as the index list, then removes from it every index that duplicates
	 * the source primary key. Returns true when at least one index was removed.
	 */
	public boolean setIndexes(Vector indexList)
	{
		boolean indexesRemoved=false;
		indexes = indexList;
		Vector indexesToRemove = new Vector();
		for (int i=0; i < indexes.size(); i++){
			RDbIndexInfo index = (RDbIndexInfo)indexes.elementAt(i);
			Vector v = index.getColnamesAsVector();
			// Only an index with exactly as many columns as the key can match. An index on the key
			// plus one more column stays. With no key columns, an index with no columns matches
			// and is removed.
			if (v.size() == getSourcePrimaryKeyColumns().size()){
				boolean allPrimaryKeys = true;
				for (int j=0; j < v.size(); j++){
					String colname = (String)v.elementAt(j);
					// Index column names are compared after dropping any '+' and ';', so "+A"
					// matches column A. The lookup is case-sensitive on the source name.
					colname = DSYUtilities.replace(colname, "+", "", false);
					colname = DSYUtilities.replace(colname, ";", "", false);
					RDbColumnInfo col = getColumn(colname);
					if (col == null || !col.isPrimaryKey()){
						allPrimaryKeys = false;
						break;
					}
				}
				if (allPrimaryKeys){
					indexesToRemove.addElement(index);
				}
			}
		}
		for (int i=0; i < indexesToRemove.size(); i++){
			indexesRemoved=true;
			indexes.removeElement((RDbIndexInfo)indexesToRemove.elementAt(i));
		}
		return indexesRemoved;
	}
	/**
	 * Returns the first index with exactly this name, or null.
	 */
	public RDbIndexInfo getIndex(String iname)
	{
		for (int i=0; i < getIndexes().size(); i++){
			RDbIndexInfo index = (RDbIndexInfo)getIndexes().elementAt(i);
			if (index.getName().equals(iname)){
				return index;
			}
		}
		return null;
	}
	public int getJoinFilteringSetting()
	{
		return sub_table.getJoinfilter();
	}

	/********************************************************************************************/
	private RDbTableInfo(){}

	/**
	 * Constructor for RDbTableInfo.
	 */
	public RDbTableInfo(
		RDbInfo aDatabaseInfo,
		SubscriptionRDbSubTable aSub_table,
		DatabaseMetaData metadata)
	{
		this(aDatabaseInfo, aSub_table, metadata, null, null);
	}

	/**
	 * Constructor for RDbTableInfo.
	 */
	public RDbTableInfo(
		RDbInfo aDatabaseInfo,
		SubscriptionRDbSubTable aSub_table,
		DatabaseMetaData metadata,
		String aSchema,
		String aTable)
	{
		setDbInfo(aDatabaseInfo);
		setSub_table(aSub_table);
		// Missing names default to the target schema and table, whereas initColumns reads the
		// source ones.
		if (aSchema == null) {
			aSchema = aSub_table.getTarget_schema();
		}
		if (aTable == null) {
			aTable = aSub_table.getTarget_table();
		}
		// With no metadata no columns are loaded, but indexes are still populated, after the
		// column step.
		if (metadata != null) {
			populateColumns(metadata, aSchema, aTable);
		}
		RDbIndexInfo.populateIndexes(this);
	}

	private static final String CLASSNAME = "RDbTableInfo";

	public static final String copyrightNotice =
		"Licensed Materials -- Property of IBM\n"
			+ "(c) Copyright International Business Machines Corporation, 2000-2003.\n"
			+ "All Rights Reserved.\n"
			+ "US Government Users Restricted Rights -\n"
			+ "Use, duplication or disclosure restricted by\n"
			+ "GSA ADP Schedule Contract with IBM Corp.";

	// database info
	private RDbInfo dbInfo = null;
	// subscription info for this table
	private SubscriptionRDbSubTable sub_table = null;
	// Information on RDb columns
	private Vector columns = new Vector();

	/**
	 * Checks that the master-to-mirror where clause can be run against the master table.
	 *
	 * @return String error message, or null if the where clause is valid
	 */
	public String validateWhere_clause_MasterToMirror(SubscriptionDatasourceObject sdo)
	{
		// Returns null (treated as valid) when there is no data source, when the connection fails,
		// or when the clause is empty.
		if (sdo == null)
			return null;
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "validateWhere_clause_MasterToMirror", new Object[] { sdo });
		// connect to master database
		DSYDatabase masterDB = sdo.connect();
		if (masterDB == null)
			return null;
		String messageString = null;
		String whereclause = getWhere_clause_MasterToMirror();
		if (whereclause != null && !whereclause.trim().equals(""))
		{
			DSYDatabaseObject mdobj = null;
			String tablename = getFullSourceTableName();
			String sql = "select ";
			Vector columns = getReplicatedColumns();
			for (int i = 0; i < columns.size(); i++)
			{
				sql += ((RDbColumnInfo) columns.elementAt(i)).getName();
				if (i < columns.size() - 1)
					sql += ',';
			}
			// The "and 0=1" makes the statement return no rows. It only checks that the clause and
			// the replicated column names are accepted by the master database.
			sql += " from " + tablename + " where ((" + whereclause + ") and 0=1)";
			try {
				mdobj = masterDB.execute(sql);
			}
			catch (SQLException e) {
				if (DSYUtilities.tracingException())
					DSYUtilities.traceException(CLASSNAME, "validateWhere_clause_MasterToMirror", e);
				messageString = Messages.getText(Messages.DSYM167E, new String[] { tablename, whereclause });
			}
			masterDB.close(mdobj);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "validateWhere_clause_MasterToMirror", new Object[] { messageString });
		return messageString;
	}

	/**
	 * Returns a clone of this RDbTableInfo.
	 *
	 * @return RDbTableInfo
	 */
	public RDbTableInfo cloneIt()
	{
		// Uses the private constructor so no metadata or index lookup runs. The database info is
		// shared, while the sub table, columns and indexes are copied. lookupFiltering is left
		// null in the copy.
		RDbTableInfo t = new RDbTableInfo();
		// give it the same database info
		t.setDbInfo(getDbInfo());
		// give it a copy of the subscription sub table
		t.setSub_table(getSub_table().cloneIt());
		// getColumns and getIndexes return the live Vectors, so adding to them fills the copy.
		Vector newItems = t.getColumns();
		Vector items = getColumns();
		int nItems = items.size();
		for (int i = 0; i < nItems; i++)
			newItems.addElement(((RDbColumnInfo) items.elementAt(i)).cloneIt());
		newItems = t.getIndexes();
		items = getIndexes();
		nItems = items.size();
		for (int i = 0; i < nItems; i++)
			newItems.addElement(((RDbIndexInfo) items.elementAt(i)).cloneIt());
		return t;
	}

	/**
	 * Clones this table info and maps its columns to the mirror.
	 *
	 * @return RDbTableInfo
	 */
	public RDbTableInfo cloneToMirror(String driver)
	{
		// Clones the RDbInfo and fills in the mapped columns
		RDbTableInfo mirrorRDbTableInfoInstance = cloneIt();
		// Only the columns are replaced by mirror-mapped copies; the cloned indexes are kept.
		mirrorRDbTableInfoInstance.setColumns(mirrorRDbTableInfoInstance.getColumnsMappedToMirror(driver));
		return mirrorRDbTableInfoInstance;
	}

	/**
	 * Returns a Vector of the columns mapped so they can be saved to the mirror.
	 * Mapped to what the subscription mirror database supports.
	 *
	 * @param driver String the driver that identifies the mirror
	 * @return Vector containg the columns data objects
	 */
	public Vector getColumnsMappedToMirror(String driver)
	{
		Vector v = new Vector();
		RDbColumnInfo col;

		// attempt to do the type mapping on the table's columns
		for (int i = 0; i < columns.size(); i++)
		{
			col = (RDbColumnInfo) columns.elementAt(i);
			v.addElement(RDbTypeMappingsProperties.getSingleInstance().mapColumnToMirror(col, driver));
		}
		return v;
	}

	/**
	 * Initializes the column info for this table.
	 */
	public void initColumns()
	{
		// Reads the source schema and table from the master data source. Failures are only traced.
		try
		{
			// get database meta data and populate the tables and columns
			DSYDatabase db = getDbInfo().getMasterDatasourceObject().connect();
			DSYDatabaseObject dbobj = db.getDatabaseMetaData();
			populateColumns(dbobj.getMetaData(), getSub_table().getSource_schema(), getSub_table().getSource_table());
			db.close(dbobj);
		}
		catch (Exception exc)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "initColumns", exc);
		}
	}

	/**
	 * get the column info this for table from the metadata.
	 */
	private void populateColumns(DatabaseMetaData metadata, String aSchema, String aTable)
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "populateColumns", new Object[] { metadata, aSchema, aTable });
		try
		{
			boolean traceInfo = DSYUtilities.tracingInfo();
			Vector cols = new Vector();
			// The new empty Vector is installed before it is filled. That way getColumn and
			// initWithDataFromDSY_RDB_SUB_COLUMNS below see the loaded columns. If an exception
			// stops loading, the table keeps the columns read so far.
			setColumns(cols);
			if (traceInfo)
				DSYUtilities.traceInfo(CLASSNAME, "populateColumns", "schema=" + DSYUtilities.stripDoubleQuotes(aSchema) + "; table=" + DSYUtilities.stripDoubleQuotes(aTable));
			ResultSet resultSet = null;
			String metadataDriverName = metadata.getDriverName();
			boolean isDomino = metadataDriverName != null && metadataDriverName.startsWith("Lotus Domino");
			if (isDomino)
			{
				// Domino is queried without catalog or schema, by table name only.
				resultSet = metadata.getColumns(null, null, DSYUtilities.stripDoubleQuotes(aTable), "%");
				while (resultSet.next())
				{
					// TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX,
					// NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE 
					String colName = resultSet.getString(4);
					if (colName != null)
						colName = colName.trim();
					// skip columns starting with an underbar
					if ((colName != null && colName.length() > 0 && colName.charAt(0) == '_'))
						continue;
					String name = colName;
					if (name.equals("NoteID"))
						continue;
					if (name.equals("NoteRef"))
						continue;
					if (name.equals("NoteFile"))
						continue;
					if (name.equals("NoteForm"))
						continue;
					if (name.equals("NoteFormType"))
						continue;
					if (name.equals("NoteCreated"))
						continue;
					if (name.equals("NoteRefUNID"))
						continue;
					short dataType = resultSet.getShort(5);
					String typeName = resultSet.getString(6);
					if (typeName != null)
						typeName = typeName.trim();
					int columnSize = resultSet.getInt(7);
					int decimalDigits = resultSet.getInt(9);
					String remarks = resultSet.getString(13);
					if (remarks != null)
						remarks = remarks.trim();
					// For Domino, remarks are never kept, and every column is created nullable
					// until its key setting is applied below.
					remarks = null;
					int ordinal = resultSet.getInt(16);
					RDbColumnInfo col = new RDbColumnInfo(colName, dataType, typeName, columnSize, decimalDigits, ordinal, remarks, true);
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME, "populateColumns", "added column " + col);
					col.setIsDomino(true);
					cols.addElement(col);
				}
				resultSet.close();
			}
			else
			{
				// TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, TYPE_NAME, COLUMN_SIZE, BUFFER_LENGTH, DECIMAL_DIGITS, NUM_PREC_RADIX,
				// NULLABLE, REMARKS, COLUMN_DEF, SQL_DATA_TYPE, SQL_DATETIME_SUB, CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE 
				resultSet = metadata.getColumns(null, DSYUtilities.stripDoubleQuotes(aSchema), DSYUtilities.stripDoubleQuotes(aTable), "%");
				while (resultSet.next())
				{
					String colName = resultSet.getString(4);
					if (colName != null)
						colName = colName.trim();
					short dataType = resultSet.getShort(5);
					String typeName = resultSet.getString(6);
					if (typeName != null)
						typeName = typeName.trim();
					int columnSize = resultSet.getInt(7);
					int decimalDigits = resultSet.getInt(9);
					String remarks = resultSet.getString(13);
					if (remarks != null)
						remarks = remarks.trim();
					int ordinal = resultSet.getInt(16);
					String nullable = resultSet.getString(18);
					if (nullable != null)
						nullable = nullable.trim();
					RDbColumnInfo col = new RDbColumnInfo(colName, dataType, typeName, columnSize, decimalDigits, ordinal, remarks, nullable.equals("YES"));
					if (DSYUtilities.tracingInfo())
						DSYUtilities.traceInfo(CLASSNAME, "populateColumns", "added column " + col);
					cols.addElement(col);
				}
				resultSet.close();
			}
			// Domino metadata gives no primary keys. The keys come from the stored target-key
			// settings instead, numbered 1, 2, ... in column order and made non-nullable.
			if (isDomino)
			{
				initWithDataFromDSY_RDB_SUB_COLUMNS();
				int size = cols.size();
				int keySeq = 1;
				for (int i = 0; i < size; i++)
				{
					RDbColumnInfo aCol = (RDbColumnInfo) cols.elementAt(i);
					if (aCol.isTargetKey())
					{
						aCol.setKeySeq(keySeq++);
						aCol.setNullable(false);
					}
				}
			}
			else
			{
				// TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, KEY_SEQ, PK_NAME
				resultSet = metadata.getPrimaryKeys(null, DSYUtilities.stripDoubleQuotes(aSchema), DSYUtilities.stripDoubleQuotes(aTable));
				while (resultSet.next())
				{
					String colName = resultSet.getString(4);
					if (colName != null)
						colName = colName.trim();
					RDbColumnInfo col = getColumn(colName);
					if (traceInfo)
						DSYUtilities.traceInfo(CLASSNAME, "populateColumns", "setting primary key column for " + colName + ": " + col);
					// A key column that the column query did not return is skipped.
					if (col != null)
					{
						col.setKeySeq(resultSet.getShort(5));
						if (traceInfo)
							DSYUtilities.traceInfo(CLASSNAME, "populateColumns", "  setting key sequence for " + colName + ": " + col.getKeySeq());
					}
				}
				resultSet.close();
			}
			// Type support is checked only when database info is present, against the master
			// driver. Columns with no mapping are flagged, which is what getUnsupportedColumns and
			// isUnsupportedColumnsValid read.
			if (getDbInfo() != null)
			{
				String driver = getDbInfo().getMasterDatasourceObject().getDriver();
				RDbColumnInfo col;
				RDbColumnInfo mappedCol;
				for (int i = 0; i < getColumns().size(); i++)
				{
					col = (RDbColumnInfo) getColumns().elementAt(i);
					// attempt to do the type mapping on the table's columns
					mappedCol = RDbTypeMappingsProperties.getSingleInstance().mapUnsupported(col, driver);
					// if no type mapping exists for this column report the column as an unsupported column
					if (!mappedCol.isTypeSupported())
					{
						col.setTypeSupported(false);
						if (DSYUtilities.tracingInfo())
							DSYUtilities.traceInfo(CLASSNAME, "populateColumns", "column type not supported; column: " + col);
					}
				}
			}
		}
		catch (Exception e)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "populateColumns", e);
		}
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "populateColumns", null);
	}

	/**
	 * Never returns null: an unset clause gives "". The same holds for the master-to-mirror
	 * clause.
	 */
	public String getWhere_clause_MirrorToTarget()
	{
		if (sub_table != null && sub_table.getWhere_clause() != null)
			return sub_table.getWhere_clause();
		return "";
	}
	public String getWhere_clause_MasterToMirror()
	{
		if (sub_table != null && sub_table.getWhere_clause_MasterToMirror() != null)
			return sub_table.getWhere_clause_MasterToMirror();
		return "";
	}

	/**
	 * A table counts as valid only when it has at least one column.
	 */
	public boolean isValid()
	{
		if (columns == null || columns.size() == 0)
			return false;
		return true;
	}

	/**
	 * Returns the first column whose source name matches exactly, or null. The other lookups
	 * differ only in name field or case.
	 */
	public RDbColumnInfo getColumn(String colName)
	{
		Vector cols = getColumns();
		int size = cols.size();
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
			if (col.getName().equals(colName))
				return col;
		}
		return null;
	}

	public RDbColumnInfo getColumnIgnoreCase(String colName)
	{
		Vector cols = getColumns();
		int size = cols.size();
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
			if (col.getName().equalsIgnoreCase(colName))
				return col;
		}
		return null;
	}

	public RDbColumnInfo getColumnByTargetName(String colName)
	{
		Vector cols = getColumns();
		int size = cols.size();
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
			if (col.getTargetName().equals(colName))
				return col;
		}
		return null;
	}

	public RDbColumnInfo getColumnByTargetNameIgnoreCase(String colName)
	{
		Vector cols = getColumns();
		int size = cols.size();
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
			if (col.getTargetName().equalsIgnoreCase(colName))
				return col;
		}
		return null;
	}

	/** The table type and remarks that the source database's catalog gives for the table. */
	private String type = null;
	private String desc = null;

	public String getTable() { return getSourceTableName(); }
	public String getSchema() { return getSourceSchemaName(); }
	public String getType() { return type; }
	public void setType(String aType) { type = aType; }
	public String getDesc() { return desc; }
	public void setDesc(String aDesc) { desc = aDesc; }

	/**
	 * @return String
	 */
	public String getSourceSchemaName()
	{
		if (getSub_table() != null)
			return getSub_table().getSource_schema();
		return null;
	}

	/**
	 * @return String
	 */
	public String getTargetSchemaName()
	{
		if (getSub_table() != null)
			return getSub_table().getTarget_schema();
		return null;
	}

	/**
	 * @return String
	 */
	public String getSourceTableName()
	{
		if (getSub_table() != null)
			return getSub_table().getSource_table();
		return null;
	}

	/**
	 * @return String
	 */
	public String getTargetTableName()
	{
		if (getSub_table() != null)
			return getSub_table().getTarget_table();
		return null;
	}

	/**
	 * @return String
	 */
	public String getFullSourceTableName()
	{
		String schema = getSourceSchemaName();
		// Schema S and table T give "S.T". A null or empty schema gives just "T".
		if (schema == null || schema.length() == 0)
			return getSourceTableName();
		return getSourceSchemaName() + '.' + getSourceTableName();
	}

	/**
	 * @return String
	 */
	public String getFullTargetTableName()
	{
		// Unlike the source form, the schema is always joined with a dot.
		return getTargetSchemaName() + '.' + getTargetTableName();
	}

	/**
	 * @return boolean
	 */
	public boolean supportsDelete()
	{
		// These delegates require a sub table; unlike the name getters they do not check for null.
		return getSub_table().supportsDelete();
	}

	/**
	 * @return boolean
	 */
	public boolean supportsInsert()
	{
		return getSub_table().supportsInsert();
	}

	/**
	 * @return boolean
	 */
	public boolean supportsSelect()
	{
		return getSub_table().supportsSelect();
	}

	/**
	 * @return boolean
	 */
	public boolean isEncrypted()
	{
		return getSub_table().isEncrypted();
	}

	public boolean isInsertOnly()
	{
		return getSub_table().isInsertOnly();
	}
	
	/**
	 * @return boolean
	 */
	public boolean supportsUpdate()
	{
		return getSub_table().supportsUpdate();
	}

	/**
	 * return a Vector of all the columns in the table that have data filters
	 * @return Vector
	 */
	public Vector getDefaultColumns()
	{
		Vector v = new Vector();
		RDbColumnInfo col;
		for (int i = 0; i < getColumns().size(); i++)
		{
			col = (RDbColumnInfo) getColumns().elementAt(i);
			if (col.getDatafilter() != null)
				v.addElement(col);
		}
		return v;
	}

	/**
	 * @param changedProps Vector - of DataFilter objects
	 * @return boolean
	 */
	public boolean whereClauseContainsProperty(Vector changedProps)
	{
		String masterToMirror = getWhere_clause_MasterToMirror();
		String mirrorToTarget = getWhere_clause_MirrorToTarget();
		DataFilter df;
		for (int i = 0; i < changedProps.size(); i++)
		{
			df = (DataFilter) changedProps.elementAt(i);
			// This is a plain substring test in either clause, so a filter named ID also matches a
			// clause mentioning USERID.
			if ((masterToMirror != null && masterToMirror.indexOf(df.getName()) >= 0) || (mirrorToTarget != null && mirrorToTarget.indexOf(df.getName()) >= 0))
				return true;
		}
		return false;
	}

	/**
	 * Tables are equal when the database name and both full table names match. Columns, indexes
	 * and where clauses are not compared.
	 */
	public boolean equals(Object otherInfo)
	{
		// not comparing class but alternate implementations must be derived from this class
		if (otherInfo == null || !(otherInfo instanceof RDbTableInfo))
			return false;
		// quick comparison
		if (otherInfo == this)
			return true;
		// more complete comparison
		return toStringNames().equals(((RDbTableInfo) otherInfo).toStringNames());
	}

	public String toStringNames()
	{
		String s = "RDbInfo.name=";
		if (getDbInfo() != null)
			s += getDbInfo().getName();
		else
			s += "null";
		s += "; fullSourceTableName=" + getFullSourceTableName();
		s += "; fullTargetTableName=" + getFullTargetTableName();
		return s;
	}

	public String toString()
	{
		String s = "RDbTableInfo --> " + toStringNames();
		s += "; columns=" + DSYUtilities.toString(getColumns());
		s += "; indexes=" + DSYUtilities.toString(getIndexes());
		s += "; where_clause_MasterToMirror=" + getWhere_clause_MasterToMirror();
		s += "; where_clause_MirrorToTarget=" + getWhere_clause_MirrorToTarget();
		return s;
	}
	public void initWithDataFromDSY_RDB_SUB_COLUMNS()
	{
		initWithDataFromDSY_RDB_SUB_COLUMNS(null);
	}
	// loads the stored column settings; without a sub table id every column is subscribed and replicated
	public void initWithDataFromDSY_RDB_SUB_COLUMNS(Connection con)
	{
		// Without a stored sub table id, every column is subscribed and replicated, and its target
		// key follows its primary-key flag. No database read happens and no trace is written.
		String subTableId = getSub_table().getId();
		if (subTableId == null || subTableId.length() == 0){
			Vector cols = getColumns();
			int size = cols.size();
			for (int i = 0; i < size; i++)
			{
				RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
				col.setSubscribe(true);
				col.setReplicate(true);
				col.setOrigSubscribe(true);
				col.setOrigReplicate(true);
				col.setTargetKey(col.isPrimaryKey());
			}
			return;
		}
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(CLASSNAME, "initWithDataFromDSY_RDB_SUB_COLUMNS", null);
		DSYDatabase db = DSYDatabase.getSingleInstance();
		DSYDatabaseObject mdobj = null;
		try
		{
			RDbColumnInfo col;
			ResultSet resultSet;
			String sql = "select source,target,subscribe,replicate,key,constrnt,datafilter from dsy.rdb_sub_columns ";
			sql += DSYUtilities.whereId("REPL_SUB_TABLE_ID", getSub_table().getId(), false);
			mdobj = db.execute(con, sql);
			resultSet = mdobj.getResultSet();
			if (resultSet != null)
			{
				while (resultSet.next())
				{
					String sourceName = resultSet.getString(1);
					if (sourceName != null)
						sourceName = sourceName.trim();
					String targetName = resultSet.getString(2);
					if (targetName != null)
						targetName = targetName.trim();
					String subscribe = resultSet.getString(3);
					if (subscribe != null)
						subscribe = subscribe.trim();
					String replicate = resultSet.getString(4);
					if (replicate != null)
						replicate = replicate.trim();
					String key = resultSet.getString(5);
					if (key != null)
						key = key.trim();
					String constraint = resultSet.getString(6);
					if (constraint != null)
						constraint = constraint.trim();
					String datafilter = resultSet.getString(7);
					if (datafilter != null)
						datafilter = datafilter.trim();
					// associate the information with the column
					// already created and saved in columns in this table info
					boolean foundIt = false;
					Vector cols = getColumns();
					int size = cols.size();
					for (int i = 0; i < size; i++)
					{
						col = (RDbColumnInfo) cols.elementAt(i);
						// Stored rows are matched to loaded columns by exact source name after
						// trimming. Rows naming no loaded column are ignored, and columns with no
						// row keep their current settings.
						if (col.getName().equals(sourceName))
						{
							col.setTargetName(targetName);
							col.setSubscribe(DSYUtilities.isY(subscribe));
							col.setReplicate(DSYUtilities.isY(replicate));
							col.setTargetKey(DSYUtilities.isY(key));
							col.setConstraint(constraint);
							col.setDatafilter(datafilter);
							col.setOrigSubscribe(DSYUtilities.isY(subscribe));
							col.setOrigReplicate(DSYUtilities.isY(replicate));
							foundIt = true;
							break;
						}
					}
				}
			}
			db.close(mdobj);
			// Cleared so the close after the try receives null on the normal path and the open
			// object only when an exception cut the try short.
			mdobj = null;
		}
		catch (Exception e)
		{
			if (DSYUtilities.tracingException())
				DSYUtilities.traceException(CLASSNAME, "initWithDataFromDSY_RDB_SUB_COLUMNS", e);
		}
		db.close(mdobj);
		if (DSYUtilities.tracingExit())
			DSYUtilities.traceExit(CLASSNAME, "initWithDataFromDSY_RDB_SUB_COLUMNS", null);
	}

	/**
	 * @param v Vector - of strings naming a column and its constraint
	 */
	public void associateConstraints(Vector v)
	{
		if (v == null || v.size() == 0)
			return;
		RDbColumnInfo col;
		String constraint;
		for (int i = 0; i < getColumns().size(); i++)
		{
			col = (RDbColumnInfo) getColumns().elementAt(i);
			// For each column the last matching entry in v sets its constraint. Columns with no
			// entry keep their old one.
			for (int j = 0; j < v.size(); j++)
			{
				// parse out the column name from the constraint
				constraint = (String) v.elementAt(j);
				if (col.getName().equals(DSYUtilities.getPropertyName(constraint)))
					col.setConstraint(DSYUtilities.getPropertyValue(constraint));
			}
		}
	}

	public static void associateColumn(Context context, String aRepl_sub_table_id, RDbColumnInfo column)
	{
		// insert the column's subscription settings
		String sql = "INSERT INTO DSY.RDB_SUB_COLUMNS";
		sql += " (ID,REPL_SUB_TABLE_ID,SOURCE,TARGET,SUBSCRIBE,REPLICATE,KEY,CONSTRNT,DATAFILTER)";
		sql += " VALUES(";
		// ID
		if (column.getId() == null)
			sql += DSYUtilities.generateUnique();
		else
			sql += column.getSQLId();
		sql += ", " + DSYUtilities.quoteId(aRepl_sub_table_id, false);
		sql += ", " + column.getSQLSource();
		sql += ", " + column.getSQLTarget();
		sql += ", " + column.getSQLSubscribe();
		sql += ", " + column.getSQLReplicate();
		sql += ", " + column.getSQLKey();
		sql += ", " + column.getSQLConstraint();
		sql += ", " + column.getSQLDatafilter();
		sql += ")";
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.server.RDbTableInfo", "associateColumn", new Object[] { context }, sql);
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}

	public static void disassociateAllColumns(Context context, String id)
	{
		String sql = "DELETE FROM DSY.RDB_SUB_COLUMNS " + DSYUtilities.whereId("REPL_SUB_TABLE_ID", id, false);
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.server.RDbTableInfo", "disassociateAllColumns", new Object[] { context, id }, sql);
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}
	public static void disassociateAllIndexesByREPL_SUB_TABLE_ID(Context context, String id)
	{
		String sql = "DELETE FROM DSY.RDB_SUB_INDEXES " + DSYUtilities.whereId("REPL_SUB_TABLE_ID", id, false);
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.server.RDbTableInfo", "disassociateAllIndexesByREPL_SUB_TABLE_ID", new Object[] { context, id }, sql);
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}
	public static void disassociateAllIndexesByID(Context context, String id)
	{
		// This filters with the single-argument whereId, unlike the REPL_SUB_TABLE_ID variant
		// above.
		String sql = "DELETE FROM DSY.RDB_SUB_INDEXES " + DSYUtilities.whereId(id);
		if (DSYUtilities.tracingSQL())
			DSYUtilities.traceSQL("com.ibm.mobileservices.admin.server.RDbTableInfo", "disassociateAllIndexesByID", new Object[] { context, id }, sql);
		context.setSQL(sql);
		SQLExecute sqlExecute = new SQLExecute(context);
		sqlExecute.run();
	}

	/**
	 * @return String
	 */
	public String getSourceTablespace()
	{
		if (getSub_table() != null)
			return getSub_table().getSourceTablespace();
		return null;
	}
	
	public String getMirrorTablespace()
	{
		if (getSub_table() != null)
			return getSub_table().getMirrorTablespace();
		return null;
	}
	/********************************************************************************************/
	/*
	 * get the columns from cols whose target key setting equals isKey
	 */
	private Vector getTargetKeyColumns(Vector cols, boolean isKey)
	{
		Vector v = new Vector();
		RDbColumnInfo col;
		for (int i = 0; i < cols.size(); i++)
		{
			col = (RDbColumnInfo) cols.elementAt(i);
			if (col.isTargetKey() == isKey)
				v.addElement(col);
		}
		return v;
	}

	public Vector getSubscribedColumns()
	{
		Vector v = new Vector();
		RDbColumnInfo col;
		for (int i = 0; i < getColumns().size(); i++)
		{
			col = (RDbColumnInfo) getColumns().elementAt(i);
			if (col.isSubscribed())
				v.addElement(col);
		}
		return v;
	}

	public Vector getSubscribedColumnsTargetNames()
	{
		Vector v = getSubscribedColumns();
		int size = v.size();
		Vector newv = new Vector(size, 1);
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) v.elementAt(i);
			newv.addElement(col.getTargetName());
		}
		return newv;
	}

	/**
	 * Subscribed keys follow the target-key flag, while the replicated and source splits below
	 * follow the source primary-key flag.
	 */
	public Vector getSubscribedPrimaryKeyColumns()
	{
		return getTargetKeyColumns(getSubscribedColumns(), true);
	}

	public Vector getSubscribedNonPrimaryKeyColumns()
	{
		return getTargetKeyColumns(getSubscribedColumns(), false);
	}

	public Vector getSubscribedColumnsNotReplicatedPrimaryKeyColumns()
	{
		Vector v = getSubscribedColumns();
		int size = v.size();
		Vector cols = new Vector(size, 1);
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) v.elementAt(i);
			// Selects subscribed columns that are not source primary keys; replication is not
			// checked.
			if (!col.isPrimaryKey())
				cols.addElement(col);
		}
		return cols;
	}

	public Vector getReplicatedColumns()
	{
		Vector cols = getColumns();
		int size = cols.size();
		Vector v = new Vector(size, 1);
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
			if (col.isReplicated())
				v.addElement(col);
		}
		return v;
	}

	// replicated primary and nonprimary key columns
	public Vector getReplicatedPrimaryKeyColumns()
	{
		return getReplicatedPrimaryKeyColumns(true);
	}
	public Vector getReplicatedNonPrimaryKeyColumns()
	{
		return getReplicatedPrimaryKeyColumns(false);
	}

	private Vector getReplicatedPrimaryKeyColumns(boolean isKey)
	{
		Vector v = getReplicatedColumns();
		int size = v.size();
		Vector cols = new Vector(size, 1);
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) v.elementAt(i);
			if (col.isPrimaryKey() == isKey)
				cols.addElement(col);
		}
		return cols;
	}

	/**
	 * @return Vector
	 */
	public Vector getUnsupportedColumns()
	{
		Vector v = new Vector();
		RDbColumnInfo col;
		for (int i = 0; i < getColumns().size(); i++)
		{
			col = (RDbColumnInfo) getColumns().elementAt(i);
			if (!col.isTypeSupported())
				v.addElement(col);
		}
		return v;
	}

	/**
	 *
	 * @return GenericObjectVector
	 */
	public GenericObjectVector convertToSubscriptionRDbColumnInfoContainerItemsCloned()
	{
		Vector cols = getColumns();
		int size = cols.size();
		GenericObjectVector v = new GenericObjectVector();
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(i);
			v.addElement(new SubscriptionRDbColumnInfoContainerItem(col.cloneIt()));
		}
		return v;
	}

	/**
	 *
	 * @return Vector
	 */
	public Vector getSourceColumns()
	{
		return getColumns();
	}

	/**
	 * @return Vector
	 */
	public Vector getSourcePrimaryKeyColumns()
	{
		return getSourcePrimaryKeyColumns(true);
	}

	/**
	 * @return Vector
	 */
	public Vector getSourceNonPrimaryKeyColumns()
	{
		return getSourcePrimaryKeyColumns(false);
	}

	/**
	 * Each key column may be at most 255 long and all key columns together at most 1024. Four
	 * columns of 255 give 1020 and pass; five would give 1275 and fail. A table without a key
	 * passes.
	 */
	public boolean allPrimaryKeysValid()
	{
		int len = 0;
		Vector v = getSourcePrimaryKeyColumns();
		for (int i = 0; i < v.size(); i++){
			RDbColumnInfo col = (RDbColumnInfo)v.elementAt(i);
			if (col.getLength() > 255) {
				return false;
			}
			len += col.getLength();
		}
		if (len > 1024)
			return false;
		return true;
	}
	
	/**
	 * Returns the columns whose primary-key flag equals isKey. Domino key columns are renumbered
	 * 1, 2, ... in column order and set non-nullable on every call, so this getter changes column
	 * state.
	 */
	private Vector getSourcePrimaryKeyColumns(boolean isKey)
	{
		Vector allCols = getColumns();
		int size = allCols.size();
		int keySeq = 1;
		Vector cols = new Vector(size, 1);
		for (int i = 0; i < size; i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) allCols.elementAt(i);
			if (col.isPrimaryKey() == isKey)
			{
				cols.addElement(col);
				if (isKey && col.isDomino())
				{
					col.setKeySeq(keySeq++);
					col.setNullable(false);
				}
			}
		}
		// Key columns are returned in keySeq order, not column order. With A at seq 2 and B at seq
		// 1 the result is [B, A]. Only seqs 1..n are looked up for n key columns, so with seqs 1
		// and 3 only the seq 1 column comes back, and a duplicated seq keeps the first match.
		if (isKey)
		{
			// reorder in key sequence
			size = cols.size();
			Vector v = new Vector(size, 1);
			for (int seqNo = 0; seqNo < size; seqNo++)
			{
				for (int k = 0; k < size; k++)
				{
					RDbColumnInfo col = (RDbColumnInfo) cols.elementAt(k);
					if (col.getKeySeq() == seqNo + 1)
					{
						v.addElement(col);
						break;
					}
				}
			}
			return v;
		}
		return cols;
	}

	/**
	 * get cloned container items for the indexes, skipping special DB2e indexes
	 *
	 * @return GenericObjectVector
	 */
	public GenericObjectVector convertToSubscriptionRDbIndexInfoContainerItemsCloned()
	{
		GenericObjectVector v = new GenericObjectVector();
		for (int i = 0; i < getIndexes().size(); i++)
		{
			RDbIndexInfo index = (RDbIndexInfo) getIndexes().elementAt(i);
			// Special DB2e indexes are left out of the containers.
			if (!index.isSpecialDB2eIndex())
				v.addElement(new SubscriptionRDbIndexInfoContainerItem(index.cloneIt()));
		}
		return v;
	}

	/**
	 * A string that contains the properties and values of
	 * this table separated by ';' that can be used to
	 * compare this object to another using the String 'equals'
	 */
	public String toCompareString()
	{
		// Covers the sub table settings and the columns' string forms but not the indexes. Both
		// isChanged and this require a non-null sub table.
		return "RDbTableInfo.toCompareString: " + sub_table.toCompareString() + ';' + DSYUtilities.toString(getColumns());
	}

	public boolean isChanged(RDbTableInfo tab)
	{
		return (!toCompareString().equals(tab.toCompareString()));
	}

	/**
	 * Check to see if the column name lengths are valid.
	 *
	 * @return boolean
	 */
	public boolean allTargetColumnNameLengthsValid()
	{
		for (int i = 0; i < getColumns().size(); i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) getColumns().elementAt(i);
			// if column name is longer than max allowed, then no
			if (col.getTargetName().length() > 18)
				return false;
		}
		return true;
	}

	/**
	 * Get the create table statement for this table.
	 *
	 * @return String create sql statement
	 */
	public String getCreateSourceTableSQL()
	{
		// get the table's column names and data types
		String sql = "CREATE TABLE " + getFullSourceTableName() + '(';
		for (int i = 0; i < getColumns().size(); i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) getColumns().elementAt(i);
			sql += col.getCreateColumnSQL();
			if (i < getColumns().size() - 1)
				sql += ", ";
		}
		// add primary key on same column(s)
		Vector v = getSourcePrimaryKeyColumns();
		if (v.size() > 0)
		{
			// The key clause lists source names in key sequence order.
			sql += ", PRIMARY KEY(";
			for (int i = 0; i < v.size(); i++)
			{
				RDbColumnInfo col = (RDbColumnInfo) v.elementAt(i);
				sql += col.getName();
				if (i < v.size() - 1)
					sql += ',';
			}
			sql += ')';
		}
		sql += ')';
		// add the tablespace
		if (getSourceTablespace() != null && !getSourceTablespace().equals(""))
			sql += " IN " + getSourceTablespace();
		return sql;
	}

	/**
	 * Get the create table statement for this table.
	 *
	 * @return String create sql statement
	 */
	public String getCreateMirrorTableSQL(Subscription sub)
	{
		String driver = null;
		if (sub.isTypeJdbc())
		{
			driver = sub.getObjectAsJdbc().getMasterAs().getDriver();
		}
		else
		{
			driver = sub.getObjectAsDPropr().getMasterAs().getDriver();
		}
		// get the table's column names and data types
		String sql = "CREATE TABLE " + getFullTargetTableName() + '(';
		Vector v = getReplicatedColumns();
		for (int i = 0; i < v.size(); i++)
		{
			RDbColumnInfo col = (RDbColumnInfo) v.elementAt(i);
			col = RDbTypeMappingsProperties.getSingleInstance().mapColumnToMirror(col, driver);
			sql += col.getCreateColumnSQL();
			if (i < v.size() - 1)
				sql += ", ";
		}
		// add primary key on same column(s)
		v = getSourcePrimaryKeyColumns();
		if (v.size() > 0)
		{
			sql += ", PRIMARY KEY(";
			for (int i = 0; i < v.size(); i++)
			{
				RDbColumnInfo col = (RDbColumnInfo) v.elementAt(i);
				sql += col.getName();
				if (i < v.size() - 1)
					sql += ',';
			}
			sql += ')';
		}
		sql += ')';
		// add the tablespace
		if (getMirrorTablespace() != null && !getMirrorTablespace().equals(""))
			sql += " IN " + getMirrorTablespace();
		return sql;
	}

	/**
	 * get the columns of this table mapped to the target device types.
	 *
	 * @param sub Subscription that gives the source and mirror drivers
	 * @param device Device the target device
	 * @return Vector
	 */
	public Vector getColumnsMappedToTarget(Subscription sub, Device device)
	{
		String sourceDriver = null;
		String mirrorDriver = null;
		boolean isPut = false;
		// For a put subscription only the master driver is set, and the mirror driver is passed as
		// null.
		if (sub.isTypeJdbc())
		{
			SubscriptionJdbc subjdbc = sub.getObjectAsJdbc();
			if (subjdbc.isPut())
			{
				isPut = true;
				sourceDriver = subjdbc.getMasterAs().getDriver();
			}
			else
			{
				sourceDriver = subjdbc.getMasterAs().getDriver();
				mirrorDriver = subjdbc.getMirrorAs().getDriver();
			}
		}
		else
		{
			sourceDriver = sub.getObjectAsDPropr().getMasterAs().getDriver();
			mirrorDriver = sub.getObjectAsDPropr().getMirrorAs().getDriver();
		}
		RDbColumnInfo col;
		Vector v = new Vector();
		for (int i = 0; i < columns.size(); i++)
		{
			col = (RDbColumnInfo) columns.elementAt(i);
			v.addElement(RDbTypeMappingsProperties.getSingleInstance().mapColumnToTarget(col, sourceDriver, mirrorDriver, device.getType()));
		}
		return v;
	}

	/**
	 * get the CREATE TABLE text for this table when mapped to the target device.
	 *
	 * @param sub Subscription that gives the source and mirror drivers
	 * @param device Device the target device
	 * @return String
	 */
	public String getCreateTargetTableSQL(Subscription sub, Device device)
	{
		String sourceDriver = null;
		String mirrorDriver = null;
		boolean isPut = false;
		if (sub.isTypeJdbc())
		{
			SubscriptionJdbc subjdbc = sub.getObjectAsJdbc();
			if (subjdbc.isPut())
			{
				isPut = true;
				sourceDriver = subjdbc.getMasterAs().getDriver();
			}
			else
			{
				sourceDriver = subjdbc.getMasterAs().getDriver();
				mirrorDriver = subjdbc.getMirrorAs().getDriver();
			}
		}
		else
		{
			sourceDriver = sub.getObjectAsDPropr().getMasterAs().getDriver();
			mirrorDriver = sub.getObjectAsDPropr().getMirrorAs().getDriver();
		}
		// The target table name has no schema. Key columns use target names, taken from the
		// target-key flag.
		String sql = "CREATE TABLE " + getTargetTableName() + "(";
		Vector cols = getSubscribedColumns();
		RDbColumnInfo col;
		for (int i = 0; i < cols.size(); i++)
		{
			col = (RDbColumnInfo) cols.elementAt(i);
			// attempt to map a device specific type for the column
			col = RDbTypeMappingsProperties.getSingleInstance().mapColumnToTarget(col, sourceDriver, mirrorDriver, device.getType());
			// add the column creation string
			sql += col.getCreateColumnSQL();
			if (i < cols.size() - 1)
				sql += ", ";
		}
		// add primary key on same column(s)
		Vector v = getSubscribedPrimaryKeyColumns();
		if (v.size() > 0)
		{
			sql += ", PRIMARY KEY(";
			for (int i = 0; i < v.size(); i++)
			{
				col = (RDbColumnInfo) v.elementAt(i);
				sql += col.getTargetName();
				if (i < v.size() - 1)
					sql += ",";
			}
			sql += ")";
		}
		// add ")"
		sql += ")";
		// WITH ENCRYPTION is added only when the table is encrypted and the device supports it.
		if (isEncrypted() && device.supportsEncryption())
			sql += " WITH ENCRYPTION";
		return sql;
	}

	/**
	 * get the CREATE INDEX text for each index for this table.
	 *
	 * @return Vector of Strings
	 */
	public Vector getCreateTargetIndexesSQL()
	{
		Vector v = new Vector();
		for (int i = 0; i < getIndexes().size(); i++)
		{
			RDbIndexInfo index = (RDbIndexInfo) getIndexes().elementAt(i);
			// Unlike the container conversion, this includes special DB2e indexes.
			v.addElement(index.getCreateIndexSQL(this));
		}
		return v;
	}
	/**
	 * Returns the dbInfo.
	 *
	 * @return RDbInfo
	 */
	public RDbInfo getDbInfo()
	{
		return dbInfo;
	}
	/**
	 * Sets the dbInfo.
	 *
	 * @param info
	 *            The dbInfo to set
	 */
	public void setDbInfo(RDbInfo info)
	{
		dbInfo = info;
	}
	/**
	 * Returns the sub_table.
	 *
	 * @return SubscriptionRDbSubTable
	 */
	public SubscriptionRDbSubTable getSub_table()
	{
		return sub_table;
	}
	/**
	 * Sets the sub_table.
	 *
	 * @param subTable
	 *            The sub_table to set
	 */
	public void setSub_table(SubscriptionRDbSubTable subTable)
	{
		sub_table = subTable;
	}
	/**
	 * Returns the columns.
	 *
	 * @return Vector
	 */
	public Vector getColumns()
	{
		return columns;
	}
	/**
	 * Sets the columns.
	 *
	 * @param columnList
	 *            The columns to set
	 */
	public void setColumns(Vector columnList)
	{
		columns = columnList;
	}
	/**
	 * Returns if the unsupported columns are valid. All unsupported columns need to allow nulls or have a defaulted value
	 *
	 * @return true if the unsupported columns are valid, false otherwise.
	 */
	public boolean isUnsupportedColumnsValid()
	{
		// columns should allow nulls or have defaulted values
		Vector unsupportedColumns = getUnsupportedColumns();
		for (int i = 0; i < unsupportedColumns.size(); i++)
		{
			RDbColumnInfo column = (RDbColumnInfo) unsupportedColumns.elementAt(i);
			// An unsupported column passes when it is nullable or has a default value.
			if (!column.isNullable() && column.getDefaultValue() == null)
				return false;
		}
		return true;
	}
}
