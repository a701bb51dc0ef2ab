package com.ibm.mobileservices.admin.servergroup;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionDisable;
import com.ibm.mobileservices.admin.common.ActionEnable;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;

import common.ContainerColumn;
import common.Context;
import common.DeleteInterface;
import common.ObjectDataInterface;
import common.SloshBucketItemInt;

import calbefen.DB2UDBObject;
import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.util.Vector;

import javax.swing.Icon;

import navigator.NavAction;

/**
 * Tree leaf for one server of the server group, wrapping its ISyncServer. A status of 0 is treated
 * as offline throughout.
 */
public final class SyncServerInstance
extends DB2UDBObject
implements DeleteInterface, SloshBucketItemInt {

	/**
	 * The qualified name is needed: navObjectClass is declared further down, and reading it by
	 * simple name before its declaration would not compile. That field has no initialiser, so the
	 * value cached here is kept.
	 */
	private static ContainerColumn[] detailColumns = {
		new ContainerColumn(DSYStringPool.get(252), (SyncServerInstance.navObjectClass == null ? SyncServerInstance.navObjectClass=classForName("navigator.NavObject") : SyncServerInstance.navObjectClass)) //$NON-NLS-1$
	};

	private Database database;
	private ISyncServer syncServer = null;

	public static final int	REPLICATE = 1;
	public static final int STATUS_DEAD = 3;

	public static final int	DEFAULT_PORT = 8080;
	public static final String DEFAULT_IPADDRESS = "127.0.0.1"; //$NON-NLS-1$

	public final static String copyrightNotice =
		"Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

	public SyncServerInstance() {
	}

	public SyncServerInstance(Database aDatabase) {

		if (DSYUtilities.tracingConstructor()) {
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] {aDatabase});
		}

		setDatabase(aDatabase);
		setSyncServer(ServerGroupFactory.getSyncServer());
	}

	public SyncServerInstance(Database aDatabase, ISyncServer aSyncServer) {

		if (DSYUtilities.tracingConstructor()) {
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] {aDatabase, aSyncServer});
		}

		setDatabase(aDatabase);
		setSyncServer(aSyncServer);
	}

	/**
	 ** This method implements the delete() method of DeleteInterface.
	 ** Only a server with status 0 is removed.
	 **
	 ** @returns Context
	 **/
	public Context delete() {
		try {
			// A server whose status is not 0 is left alone, and observers are not told. "DELETE"
			// is only sent once removeServer has returned without throwing.
			if (getSyncServer().getStatus() == 0) {
				ServerGroupFactory.getServerGroup().removeServer(getSyncServer());
				setChanged();
				notifyObservers("DELETE"); //$NON-NLS-1$
			}
		} catch(Exception e) { DSYUtilGUI.handleException(e);	}
		return new Context();
	}

	/**
	 ** This method uses enableDisable to set the object's state.
	 ** We pass true for the second input parameter
	 ** enableSw so the state is changed to true.
	 **
	 ** @returns Context
	 **/
	public Context enable(int type) {
		return (enableDisable(type, true));
	}

	/**
	 ** This method uses enableDisable to set the object's state.
	 ** We pass false for the second input parameter
	 ** enableSw so the state is changed to false.
	 **
	 ** @returns Context
	 **/
	public Context disable(int type) {
		return (enableDisable(type, false));
	}

	public Context enableDisable(int type, boolean enableSw) {
		// A status that cannot be read counts as 0.
		int status = 0;
		try { status = getSyncServer().getStatus(); } catch(Exception exc) {}
		// STATUS_DEAD first sets the status to 0, and failures here are reported. That
		// type then falls to the default branch, so replication is left unchanged.
		if (type == STATUS_DEAD && status != 0) {
			try {
				getSyncServer().setStatus(0);
				status = getSyncServer().getStatus();
			} catch (Exception exc) {
				DSYUtilGUI.handleException(exc);
			}
		}
		try {
			switch (type) {
				case REPLICATE:
					getSyncServer().setReplication(enableSw); break;
				default:
					break;
			}
		} catch (Exception e) {
			DSYUtilGUI.handleException(e);
		}
		// Runs whatever the outcome, so the display is redone even after a failure.
		super.refresh();
		return new Context();
	}

	public boolean isParent(DB2UDBObject o)
	{
		return (o != null && o instanceof SyncServerFolder);
	}

	/**
	 ** This method fills data with the values of all the columns in the
	 ** column catalog. Every entry is cleared first so that updates don't
	 ** leave residual data in a column that will be refreshed.
	 **/
	public void getDisplayData(Object[] data) {
		// data must hold at least six entries, since indexes 0 to 5 are written; they match the
		// columns built by getColumns.
		for (int i=0; i<data.length; i++)
			data[i] = ""; //$NON-NLS-1$

		data[0] = this;
		// Each value is read in its own try, so a failing getter leaves "" in its column and the
		// others are still filled.
		try { data[1] = getSyncServer().getDescription(); } catch (Exception e) {}
		try { data[2] = ""+getSyncServer().getIP(); } catch (Exception e) {} //$NON-NLS-1$
		try { data[3] = ""+getSyncServer().getPort(); } catch (Exception e) {} //$NON-NLS-1$
		try { data[4] = DSYUtilities.toYesNo(getSyncServer().getReplication()); } catch (Exception e) {}
		try { data[5] = DSYUtilities.display(getSyncServer().getStatusAsText()); } catch (Exception e) {}
	}

	/**
	 ** This returns the columns that make up the detail for this object.
	 **
	 ** @returns ContainerColumn[]
	 **/
	public ContainerColumn[] getColumns(Object scope) {
		// Same six columns, in the same order, as the folder's detailColumns and the indexes
		// filled by getDisplayData.
		ContainerColumn[] detailColumns = new ContainerColumn[6];
		detailColumns[0] = new ContainerColumn(DSYStringPool.get(252),
											(navObjectClass == null ? navObjectClass=classForName("navigator.NavObject") : navObjectClass)); //$NON-NLS-1$
		detailColumns[1] = new ContainerColumn(DSYStringPool.get(99),
											(stringClass==null ? stringClass=classForName("java.lang.String") : stringClass)); //$NON-NLS-1$
		detailColumns[2] = new ContainerColumn(DSYStringPool.get(223),
											(stringClass==null ? stringClass=classForName("java.lang.String") : stringClass)); //$NON-NLS-1$
		detailColumns[3] = new ContainerColumn(DSYStringPool.get(289),
											(stringClass==null ? stringClass=classForName("java.lang.String") : stringClass)); //$NON-NLS-1$
		detailColumns[4] = new ContainerColumn(DSYStringPool.get(298),
											(stringClass==null ? stringClass=classForName("java.lang.String") : stringClass)); //$NON-NLS-1$
		detailColumns[5] = new ContainerColumn(DSYStringPool.get(340),
											(stringClass==null ? stringClass=classForName("java.lang.String") : stringClass)); //$NON-NLS-1$
		if (scope==null)
			/* Without a scope, the name column is rebuilt from its own name. */
			detailColumns[0] = new ContainerColumn (
					detailColumns[0].getName(),
					(navObjectClass == null ? navObjectClass=classForName("navigator.NavObject") : navObjectClass)
					);
		return detailColumns;
	}

/**
 ** This method gets the actions that apply to this Object.
 **
 ** @returns NavAction[]
 **/
	public NavAction[] getPopupActions() {
		Vector v = new Vector();
		int status = 0;
		// A status that cannot be read counts as 0, which hides the STATUS_DEAD action.
		try { status = getSyncServer().getStatus();	} catch(Exception exc) {}
		try {
			// If replication cannot be read, neither the enable nor the disable action is offered.
			if (getSyncServer().getReplication() == false) {
				v.addElement(new ActionEnable(this, DSYStringPool.get(301), REPLICATE));
			}
			else {
				v.addElement(new ActionDisable(this, DSYStringPool.get(300), REPLICATE));
			}
		} catch(Exception e) {}
		// Resetting to status 0 is only offered when the status is not already 0, with a plain
		// NavAction placed before it.
		if (status != 0) {
			v.addElement(new NavAction());
			v.addElement(new ActionDisable(this, DSYStringPool.get(341), STATUS_DEAD));
		}
		NavAction[] actions = new NavAction[v.size()];
		for (int i=0; i<v.size(); i++) {
			actions[i] = (NavAction)v.elementAt(i);
		}
		return actions;
	}
	/**
	 ** This method gets the actions that apply to multiple Objects of this type.
	 **
	 ** @returns NavAction[]
	 **/
	public NavAction[] getPopupActions(ObjectDataInterface[] selectedObjects) {
		// The selected servers may be in different states, so all actions are offered whatever
		// each one's state.
		NavAction[] actions = new NavAction[4];
		actions[0] = new ActionEnable(selectedObjects, DSYStringPool.get(301), REPLICATE);
		actions[1] = new ActionDisable(selectedObjects, DSYStringPool.get(300), REPLICATE);
		actions[2] = new NavAction();
		actions[3] = new ActionDisable(selectedObjects, DSYStringPool.get(341), STATUS_DEAD);
		return actions;
	}

	public String getFullName() {
		return this.toString();
	}

	public String getFullObjectName() {
	    // Example: database full name "SAMPLE" and server "s1" give "SAMPLE - s1". An unnamed
	    // server gives just "SAMPLE".
	    if (this.toString() != null && !this.toString().equals(""))
	        return this.getDatabase().getFullName() + " - " +  this.toString(); //$NON-NLS-1$
		return this.getDatabase().getFullName();
	}

	/**
	 ** isLeaf implements the same-named Navigator Interface method.
	 ** A sync server has no children.
	 **/
	public boolean isLeaf() {
		return true;
	}

	public Icon getIcon(int state) {
		return (DB2UDBObjectUI.loadIcon(425));
	}

	/**
	 ** There are no further details to load.
	 **/
	public void obtainDetails() {}

	/**
	 ** This returns the columns that make up the detail for this object.
	 **
	 ** @returns ContainerColumn[]
	 **/
	public ContainerColumn[] getDetailColumns() {
		return detailColumns;
	}

	/**
	 ** This method fills in the data values: the display data if scope
	 ** is null, otherwise the data with the name as a string.
	 **/
	public void getData(Object[] data, Object scope) {
		// With a scope, the first column holds the name as a String instead of this object.
		if (scope == null)
			getDisplayData(data);
		else
			getData(data);
	}
	/**
	 ** This method fills in all the data values, with the name as a string.
	 **/
	public void getData(Object[] data) {
		getDisplayData(data);
		data[0] = this.toString();
	}
	public String toString() {
		// Never returns null: a missing name or a failing lookup gives "". The folder matches
		// servers by this value.
		String foo = "";
		try {
			foo = getSyncServer().getName();
		} catch (Exception e) {}
		if (foo == null) {
			return "";
		}
		return foo;
	}

	public String getName() {
		return this.toString();
	}

	public boolean isOffline() {
		int status = 0;
		// A status that cannot be read is reported as offline.
		try { status = getSyncServer().getStatus();	} catch(Exception exc) {}
		return status == 0;
	}

	public Database getDatabase() {
		return database;
	}

	public void setDatabase(Database database) {
		this.database = database;
	}

	public ISyncServer getSyncServer() {
		return syncServer;
	}

	public void setSyncServer(ISyncServer syncServer) {
		this.syncServer = syncServer;
	}

	static Class navObjectClass, stringClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
