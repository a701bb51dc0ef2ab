/*
 * Presents the log entries of a control database as a navigator folder, specialised by one of
 * three log kinds chosen at construction. The kind fixes the folder name, the SQL condition from
 * getWhereClause and the column set from getDetailColumns, and an unknown kind behaves like
 * TYPE_ALL in all three. Children are loaded lazily: refresh calls loadChildren only until a
 * collection exists. getChildren then fetches Log objects through Log.getLogs with any prefilter
 * predicate and binds the resulting vector to objCollection. The LocateInterface methods expose
 * one searchable object type and reuse the detail columns as catalog columns.
 */
package com.ibm.mobileservices.admin.log;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.ContainerColumn;
import common.Context;
import common.GenericObjectVector;
import common.Retryable;

import calbefen.Database;

import java.util.Vector;

import navigator.FilterInterface;
import navigator.GenericObjectCollection;
import navigator.LocateInterface;
import navigator.LocateObjectStateInterface;
import navigator.NavCatalogColumn;
import navigator.NavFilterCriteria;
import navigator.NavObject;

public class LogFolderType extends CommonFolder implements LocateInterface {
	/**
	 * Control database handed to Log.getLogs on each load of children; the same object is also
	 * given to the superclass constructor.
	 */
	private Database database = null;
	/**
	 * Holds whatever the latest Log.getLogs call returned and is replaced on every getChildren
	 * call.
	 */
	private Vector logs = new Vector();

	public static final int TYPE_ALL = 0;
	public static final int TYPE_REPLICATION = 1;
	public static final int TYPE_SYNC = 2;
	/**
	 * Set only in the constructor; it decides the folder name, the where clause and the column
	 * set.
	 */
	private int logType = TYPE_ALL;

	public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

	public LogFolderType(Database aDatabase, int aLogType) {
		super(aDatabase, "");
		if (DSYUtilities.tracingConstructor()) {
			DSYUtilities.traceConstructor(getClass().getName(),
					new Object[] { aDatabase, "" + aLogType });
		}

		database = aDatabase;
		// logType must be assigned before initFolderName runs, because the name is chosen from it.
		logType = aLogType;
		initFolderName();
	}

	private void initFolderName() {
		switch (logType) {
		case TYPE_ALL: {
			setName(DSYStringPool.get(237));
			break;
		}
		case TYPE_REPLICATION: {
			setName(DSYStringPool.get(238));
			break;
		}
		case TYPE_SYNC: {
			setName(DSYStringPool.get(239));
			break;
		}
		// Any value other than the three constants gets the same name as TYPE_ALL, though logType
		// itself keeps the unknown value.
		default: {
			setName(DSYStringPool.get(237));
			break;
		}
		}
	}

	public boolean refresh() {
		// Loads only the first time; once objCollection exists, refresh returns true without
		// reading the log again.
		if (objCollection == null)
			loadChildren((NavFilterCriteria) null, null);
		return true;
	}

	/**
	 * Returns a SQL condition per log kind, where null means no restriction. An empty string
	 * counts the same as null in each column. A row with both a database name and a user name
	 * satisfies both the replication and the sync condition, so it belongs to both kinds.
	 */
	public String getWhereClause() {
		String whereClause = null;
		switch (logType) {
		case TYPE_REPLICATION: {
			// find only replication log entries
			whereClause = "(databasename is not null and databasename<>'')";
			break;
		}
		case TYPE_SYNC: {
			// find only synchronization log entries
			whereClause = "((username is not null and username<>'') or ("
					+ "subscriptionname is not null and subscriptionname"
					+ "<>''))";
			break;
		}
		case TYPE_ALL:
		default: {
			// find all log entries
			whereClause = null;
			break;
		}
		}
		return whereClause;
	}

	/**
	 * Get this folder's log type
	 * 
	 * @return The log type
	 */
	public int getLogType() {
		return logType;
	}

	public Context loadChildren(NavFilterCriteria aFilterCriteria,
			Retryable retry) {
		// A fresh vector is used on each load, and the retry argument is not passed on.
		return getChildren(new Vector(), aFilterCriteria, null);
	}

	public Context getChildren(Vector vector,
			NavFilterCriteria aFilterCriteria, Retryable retry) {
		// load the vector with Log objects and
		// load the vector context for refresh purposes

		Context vc = new Context();

		// apply lowest level prefilter, if present
		NavFilterCriteria sourceCriteria = getPrefilterCriteria();

		// The prefilter's SQL part becomes the predicate; when there is no prefilter or it yields
		// null, an empty predicate is used and the folder is marked as not prefiltered.
		String filterPredicate = null;
		if (sourceCriteria != null)
			filterPredicate = sourceCriteria.getSQLPart(false, true);
		if (filterPredicate != null) {
			setIsPrefiltered(true);
		} else {
			filterPredicate = "";
			setIsPrefiltered(false);
		}

		// The same vector passed here then becomes the collection's contents, so the loaded
		// entries are reachable both through logs and through objCollection.
		logs = Log.getLogs(database, vector, this, filterPredicate);

		// associate the container with the collection
		// of children returned
		if (objCollection != null) {
			((GenericObjectVector) objCollection).setVectorContents(vector);
		} else {
			// The first load creates the collection bound to this folder; later loads replace the
			// contents of the existing one instead, so code holding objCollection keeps the same
			// object.
			objCollection = new GenericObjectCollection(vector, vc, this);
		}

		// The returned context is passed to the collection only when the collection is first
		// created.
		return vc;
	}

	public ContainerColumn[] getColumns(Object scope) {
		return getDetailColumns();
	}

	public ContainerColumn[] getDetailColumns() {
		NavCatalogColumn[] columnList;

		// Column sets differ per kind: 5 for replication, 6 for sync and 7 for all. The timestamp
		// column always comes first and is the only one typed NavObject, while the others are
		// String. Each column names a LOG table column qualified through DSYControlDatabase.
		switch (logType) {
		case TYPE_REPLICATION: {
			// return only TimeStamp, DataBase name, Message Number, Text and
			// Host:Port values
			columnList = new NavCatalogColumn[5];
			columnList[0] = new NavCatalogColumn(
					DSYStringPool.get(411),
					NavObject.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"TIMESTAMP"),
					26);
			columnList[1] = new NavCatalogColumn(
					DSYStringPool.get(72),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"DATABASENAME"),
					12);
			columnList[2] = new NavCatalogColumn(
					DSYStringPool.get(53),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"MSGNUM"),
					12);
			columnList[3] = new NavCatalogColumn(
					DSYStringPool.get(99),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"MSGTEXT"),
					512);
			columnList[4] = new NavCatalogColumn(
					DSYStringPool.get(212),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"HOSTPORT"),
					270);
			break;
		}

		case TYPE_SYNC: {
			// return only TimeStamp, Username, Subscription name, Message
			// Number, Text and Host:Port values
			columnList = new NavCatalogColumn[6];
			columnList[0] = new NavCatalogColumn(
					DSYStringPool.get(411),
					NavObject.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"TIMESTAMP"),
					26);
			columnList[1] = new NavCatalogColumn(
					DSYStringPool.get(428),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"USERNAME"),
					12);
			columnList[2] = new NavCatalogColumn(
					DSYStringPool.get(372),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"SUBSCRIPTIONNAME"),
					12);
			columnList[3] = new NavCatalogColumn(
					DSYStringPool.get(53),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"MSGNUM"),
					12);
			columnList[4] = new NavCatalogColumn(
					DSYStringPool.get(99),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"MSGTEXT"),
					512);
			columnList[5] = new NavCatalogColumn(
					DSYStringPool.get(212),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"HOSTPORT"),
					270);
			break;
		}
		// Unknown kinds also get the full seven-column list.
		case TYPE_ALL:
		default: {
			// return TimeStamp, Message Number, Text, Username, Subscription
			// name, Database name and Host:Port values
			columnList = new NavCatalogColumn[7];
			columnList[0] = new NavCatalogColumn(
					DSYStringPool.get(411),
					NavObject.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"TIMESTAMP"),
					26);
			columnList[1] = new NavCatalogColumn(
					DSYStringPool.get(53),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"MSGNUM"),
					12);
			columnList[2] = new NavCatalogColumn(
					DSYStringPool.get(99),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"MSGTEXT"),
					512);
			columnList[3] = new NavCatalogColumn(
					DSYStringPool.get(428),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"USERNAME"),
					12);
			columnList[4] = new NavCatalogColumn(
					DSYStringPool.get(372),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"SUBSCRIPTIONNAME"),
					12);
			columnList[5] = new NavCatalogColumn(
					DSYStringPool.get(72),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"DATABASENAME"),
					12);
			columnList[6] = new NavCatalogColumn(
					DSYStringPool.get(212),
					String.class,
					DSYControlDatabase.getQualifiedName("LOG",
							"HOSTPORT"),
					270);
		}
		}

		return columnList;
	}

	// LocateInterface methods
	public String[][] getSQLObjectTypes() {
		// A single row pairing a display label with a class name; getFindObjectTypes reads the
		// first entry of each row.
		String[][] sqlObjectTable = { { DSYStringPool.get(241),
				"com.ibm.mobileservices.admin.log.LogFolder" } };
		return sqlObjectTable;
	}

	public String[][] getNonSQLObjectTypes() {
		return null;
	}

	/**
	 * Both the delimiter and the escape character are a blank.
	 */
	public char getDelimiter() {
		return ' ';
	}

	public char getEscCh() {
		return ' ';
	}

	/**
	 * Catalog columns ignore the filter object and target type and are the detail columns for this
	 * folder's kind.
	 */
	public ContainerColumn[] getCatalogColumns(FilterInterface object,
			String targetObj) {
		return getDetailColumns();
	}

	public LocateObjectStateInterface getLocateObjectStateInterface(
			Object sourceObj, String targetObjType) {
		return null;
	}

	public Object getScope() {
		return null;
	}

	public String getNameForInfoArea() {
		return "";
	}

	public String[] getFindObjectTypes() {
		String[][] sqlObjectTable = getSQLObjectTypes();
		int tableSize = sqlObjectTable.length;
		String[] types = new String[tableSize];
		// Copies entry 0 of each row, so with the single-row table the result is a one-element
		// array holding the label.
		for (int i = 0; i < tableSize; i++) {
			types[i] = sqlObjectTable[i][0];
		}
		return types;
	}
}
