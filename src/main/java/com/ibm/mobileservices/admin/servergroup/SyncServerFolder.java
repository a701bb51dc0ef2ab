/*
 * Presents the servers of a server group as a navigator folder whose children are
 * SyncServerInstance objects. getChildren asks ServerGroupFactory for all servers, wraps each one
 * in an instance parented to this folder, and fills both the caller's children vector and the
 * syncServers list that getSS returns; loadChildren calls it with a fresh vector. addSyncServer
 * and removeSyncServerInstance edit that same list, so the next getChildren call discards those
 * edits. The static column definitions are returned by getColumns, getDetailColumns and
 * getCatalogColumns alike.
 */
package com.ibm.mobileservices.admin.servergroup;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;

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

public class SyncServerFolder extends CommonFolder implements LocateInterface {

	/**
	 * Class references are cached lazily by the ternaries in detailColumns, so classForName runs
	 * at most once per class during static initialization.
	 */
	static Class navObjectClass, stringClass;

	/** The column definitions **/
	private static NavCatalogColumn[] detailColumns = {
			new NavCatalogColumn(DSYStringPool.get(252),
					navObjectClass == null? (navObjectClass=classForName("navigator.NavObject")): navObjectClass, //$NON-NLS-1$
					false),
			new NavCatalogColumn(DSYStringPool.get(99),
										 stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass, //$NON-NLS-1$
										 false),
			new NavCatalogColumn(DSYStringPool.get(223),
										 stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass, //$NON-NLS-1$
										 false),
			new NavCatalogColumn(DSYStringPool.get(289),
										 stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass, //$NON-NLS-1$
										 false),
			new NavCatalogColumn(DSYStringPool.get(298),
										 stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass, //$NON-NLS-1$
										 false),
			new NavCatalogColumn(DSYStringPool.get(340),
										 stringClass==null? (stringClass=classForName("java.lang.String")) : stringClass, //$NON-NLS-1$
										 false)
	};

	private Database			database = null;
	/**
	 * Holds the instances built by the latest getChildren plus any added since then.
	 */
	private Vector syncServers = new Vector();

	public final static String copyrightNotice =
		"Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

	public SyncServerFolder(DSYControlDatabase database) {
		super(database, DSYStringPool.get(321));

		if (DSYUtilities.tracingConstructor()) {
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] {database});
		}

		// Only the underlying Database is kept, and each SyncServerInstance built in getChildren
		// receives it.
		this.database = database.getDatabase();
	}
	public void addSyncServer(SyncServerInstance newSyncServer) {
		// Duplicates are detected by display name, so two servers with the same name count as one,
		// as do two whose name lookups fail and both yield empty strings.
		for (int i=0; i<syncServers.size(); i++) {
			SyncServerInstance currSyncServer =
				(SyncServerInstance)syncServers.elementAt(i);
			if (newSyncServer.toString().equals(currSyncServer.toString()))
				return;
		}
		// After adding, the folder's object collection is refilled with the whole list, which
		// requires objCollection to already be a GenericObjectVector.
		syncServers.addElement(newSyncServer);
		((GenericObjectVector)this.objCollection).setVectorContents(syncServers);
	}
	public void removeSyncServerInstance(SyncServerInstance ssi) {
		// Only the list changes here; unlike addSyncServer, the object collection is not refilled.
		if (syncServers != null)
			syncServers.removeElement(ssi);
	}
	/**
	 ** getChildren implements the Navigator CatalogInterface.
	 ** Adds an object for each server of the server group to children.
	 **/
	public Context getChildren(Vector children
			, NavFilterCriteria criteria
			, Retryable retry
	) {
		Vector v = new Vector();
		try {
			// If the lookup throws, the error is reported and v stays the empty vector, so the
			// folder ends up with no children.
			v = ServerGroupFactory.getServerGroup().getAllServers();
		} catch (Exception e) {
			DSYUtilGUI.handleException(e);
		}

		SyncServerInstance ssi;
		// A new list replaces the old one rather than clearing it, so a vector obtained earlier
		// from getSS keeps its old contents.
		syncServers = new Vector();
		for (int i=0; i<v.size(); i++) {
			ssi = new SyncServerInstance(database, (ISyncServer)v.elementAt(i));
			ssi.setParentTreeObject(this);
			children.addElement(ssi);
			syncServers.addElement(ssi);
		}

		// The first call creates the collection from children; later calls refill the existing one
		// with children, not with syncServers.
		if (this.objCollection != null)
			((GenericObjectVector)this.objCollection).setVectorContents(children);
		else
			this.objCollection = new GenericObjectCollection(children, new Context(), this);
		return new Context();
	}

	public Vector getSS() {
		return syncServers;
	}

	public ContainerColumn[] getColumns(Object scope) {
		return getDetailColumns();
	}

	public Context loadChildren(NavFilterCriteria criteria, Retryable retry) {
		// The retry argument is not passed on; getChildren receives null instead.
		return getChildren(new Vector(), criteria, null);
	}

	public ContainerColumn[] getDetailColumns() {
		return detailColumns;
	}

	public String[][] getSQLObjectTypes() {
		// A single row pairs the folder's display string with this class name, so
		// getFindObjectTypes returns a one-element array holding that string.
		String[][] sqlObjectTable = { { DSYStringPool.get(321),
				this.getClass().getName() } };
		return sqlObjectTable;
	}

	public String getNameForInfoArea() {
		return ""; //$NON-NLS-1$
	}

	public String[] getFindObjectTypes() {
		String[][] sqlObjectTable = getSQLObjectTypes();
		int tableSize = sqlObjectTable.length;
		String[] keys = new String[tableSize];
		for (int i = 0; i < tableSize; i++) {
			keys[i] = sqlObjectTable[i][0];
		}

		return keys;
	}

	/**
	 ** No non-SQL object types are offered.
	 **/
	public String[][] getNonSQLObjectTypes() {
		return null;
	}

	public ContainerColumn[] getCatalogColumns(FilterInterface object, String targetObj) {
		return detailColumns;
	}

	public LocateObjectStateInterface getLocateObjectStateInterface(
			Object sourceObj,
			String targetObjType) {
		return null;
	}

	public Object getScope() {
		return null;
	}

	// No delimiter is used.
	public char getDelimiter()
	{
		return ' ';
	}

	// No escape character is used.
	public char getEscCh()
	{
		return ' ';
	}

	/**
	 * A missing class becomes a NoClassDefFoundError, which surfaces while detailColumns is being
	 * initialized.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
