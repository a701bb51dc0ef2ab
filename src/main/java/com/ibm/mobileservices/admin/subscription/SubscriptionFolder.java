/*
 * Presents a control database's subscriptions as a navigator folder and acts as its locate source.
 * The constructor builds the Create action menu, whose nested table submenu leaves out the
 * DSYDPROPR entry when DB2 version 8 is installed. getChildren queries the subscriptions through
 * Subscription.getSubscriptions, narrowed by any prefilter, and stores the result in the
 * subscriptions field, which addSubscription, removeSubscription and reloadSubscriptions also read
 * and change. The LocateInterface methods mostly return fixed values, and both getCatalogColumns
 * and getColumns reuse getDetailColumns.
 */
package com.ibm.mobileservices.admin.subscription;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionCreate;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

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
import navigator.NavAction;
import navigator.NavCatalogColumn;
import navigator.NavFilterCriteria;
import navigator.NavObject;

public class SubscriptionFolder extends CommonFolder implements LocateInterface{
	private Database database = null;

	/**
	 * Cached subscription list; each getChildren call replaces it with what
	 * Subscription.getSubscriptions returns.
	 */
	private Vector subscriptions = new Vector();
/**
 * Creates the subscription folder of the given control database.
 * @param controlDatabase the control database
 */

	public SubscriptionFolder(DSYControlDatabase controlDatabase) {

		// Normal Folder initializations
		super(controlDatabase, DSYStringPool.get(373));
		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(getClass().getName(), new Object[]{controlDatabase});

		// Collect the database reference
		database = controlDatabase.getDatabase();

		// Build the actions
			NavAction create = new NavAction(DSYStringPool.get(61), 1);
				// Each ActionCreate gets the control database, this folder and a type key such as
				// "DSYFILE" that tells the entries apart.
				create.add(new ActionCreate(database, null, this, DSYStringPool.get(191), "DSYFILE"));

				NavAction table = new NavAction(DSYStringPool.get(397), 1);
				// The DSYDPROPR table entry is offered only when DB2 version 8 is not installed;
				// the JDBC and upload entries are always added.
				if (!DSYIdfltProperties.getSingleInstance().isInstalledDB2Version8()){
					table.add(new ActionCreate(database, null, this, DSYStringPool.get(128), "DSYDPROPR"));
				}
				table.add(new ActionCreate(database, null, this, DSYStringPool.get(226), "DSYJDBC"));
				table.add(new ActionCreate(database, null, this, DSYStringPool.get(291), "DSYUPLOAD"));
				create.add(table);
				create.add(new NavAction());
				create.add(new ActionCreate(database, null, this, DSYStringPool.get(70), "DSYCUSTOM"));

		// The folder exposes two actions, the Create menu built above and a no-argument NavAction.
		actions = new NavAction[] {
			create,
		    new NavAction()
		};


	}

	public void removeSubscription(Subscription s) {
		// Removal uses removeElement, so only the first matching element is dropped and a missing
		// one is ignored.
		if (subscriptions != null)
			subscriptions.removeElement(s);
	}
	
	public void reloadSubscriptions() {
		// The two treeSelect calls bracket the reload.
		DSYUtilGUI.getDSYCenter().getDSYNavigator().treeSelect(2);
		// loadChildren runs a query into a fresh vector, so the field is reassigned before the
		// clear below.
		this.loadChildren(null, null);
		this.subscriptions.clear();
		// The second query fills the emptied cached vector as its children list, and getChildren
		// then reassigns the field to the returned list.
		this.getChildren(subscriptions, null, null);
		DSYUtilGUI.getDSYCenter().getDSYNavigator().treeSelect(3);		
	}

	public void addSubscription(Subscription newSubscription) {
		if (subscriptions == null)
			subscriptions = new Vector();
		// A linear scan keeps names unique: if any cached subscription has an equal name, the new
		// one is silently not added.
		for (int i = 0; i < subscriptions.size(); i++) {
			Subscription currSubscription = (Subscription)subscriptions.elementAt(i);
			// if name exists then return
			if (newSubscription.getName().equals(currSubscription.getName()))
				return;
		}
		subscriptions.addElement(newSubscription);
	}


/**
 * Return children of this folder.
 */

public Context getChildren(Vector children, NavFilterCriteria criteria, Retryable retry) {
	Context context = new Context();
	// The prefilter's SQL part, when present, narrows the subscriptions query and marks the folder
	// as prefiltered; with no prefilter an empty filter string is passed and the flag is cleared.
	NavFilterCriteria filterCriteria = getPrefilterCriteria();
	String filter = null;
	if (filterCriteria != null)
		filter = filterCriteria.getSQLPart(false, true);
	if (filter != null)
		setIsPrefiltered(true);
	else {
		filter = "";
		setIsPrefiltered(false);
	}

	subscriptions = Subscription.getSubscriptions(database, children, this, null, filter, false, null);

	// An existing collection is reused by swapping in the new children, and the cast assumes it is
	// a GenericObjectVector; only the first call creates a GenericObjectCollection bound to the
	// returned context.
	if (objCollection != null)
		((GenericObjectVector)objCollection).setVectorContents(children);
	else
		objCollection = new GenericObjectCollection(children, context, this);

	return context;
	
}
public ContainerColumn[] getColumns(Object scope) {
	return getDetailColumns();
}
/**
 * Loads the children of this folder
 */

public Context loadChildren(NavFilterCriteria criteria, Retryable retry) {
	return getChildren(new Vector(), criteria, null);
}

public ContainerColumn[] getDetailColumns() {
	Vector v = new Vector();

	// Only the name and description columns map to qualified SUBSCRIPTIONS catalog columns; the
	// name column holds the NavObject itself, 32 wide.
	v.addElement(new NavCatalogColumn(DSYStringPool.get(252),NavObject.class, DSYControlDatabase.getQualifiedName("SUBSCRIPTIONS", "NAME"), 32));
	v.addElement(new NavCatalogColumn(DSYStringPool.get(414),java.lang.String.class, false, 16));
	v.addElement(new NavCatalogColumn(DSYStringPool.get(99),java.lang.String.class, DSYControlDatabase.getQualifiedName("SUBSCRIPTIONS", "DESCRIPTION")));
	v.addElement(new NavCatalogColumn(DSYStringPool.get(1),java.lang.String.class, false));
	v.addElement(new NavCatalogColumn(DSYStringPool.get(25),Integer.class, false));
	// The column from string 179 appears only without LDAP support, so the result has 6 columns
	// instead of 7.
	if (!DSYDatabase.isLDAPSupported())
		v.addElement(new NavCatalogColumn(DSYStringPool.get(179),java.lang.String.class, false));
	v.addElement(new NavCatalogColumn(DSYStringPool.get(35),java.lang.String.class, false));

	// The vector is copied into an array sized to the column count.
	ContainerColumn[] s = new ContainerColumn[v.size()];
	for (int i=0; i<v.size(); i++)
		s[i] = (NavCatalogColumn)v.elementAt(i);

	return s;
}

	// implements method from LocateInterface
	public String getNameForInfoArea() {
		return "";
	}
	// implements method from LocateInterface
	public String[] getFindObjectTypes() {
		// Keys are the first entry of each row from getSQLObjectTypes; with its single row the
		// result is a one-element array holding the folder's display name.
		String[][] sqlObjectTable = getSQLObjectTypes();
		int tableSize = sqlObjectTable.length;
		String[] keys = new String[tableSize];
		for (int i = 0; i < tableSize; i++) {
			keys[i] = sqlObjectTable[i][0];
		}
		return keys;
	}
	// implements method from LocateInterface
	public String[][] getSQLObjectTypes() {
			// Each row pairs a display name with a fully qualified class name.
			String[][] sqlObjectTable = {
				{DSYStringPool.get(373), "com.ibm.mobileservices.admin.subscription.SubscriptionFolder"},
			};
			return sqlObjectTable;
	}
	// implements method from LocateInterface
	public String[][] getNonSQLObjectTypes() {
		return null;
	}
	// implements method from LocateInterface
	public ContainerColumn[] getCatalogColumns(FilterInterface object, String targetObj) {
		return getDetailColumns();
	}
	// implements method from LocateInterface
	public char getDelimiter() {
		return ' ';
	}
	// implements method from LocateInterface
	public char getEscCh() {
		return ' ';
	}
	// implements method from LocateInterface
	public LocateObjectStateInterface getLocateObjectStateInterface(Object sourceObj, String targetObjType) {
	  	return null;
	}
	// implements method from LocateInterface
	public Object getScope() {
		return null;
	}
public static final String copyrightNotice =
"Licensed Materials -- Property of IBM\n" +
 "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
 "All Rights Reserved.\n" +
 "US Government Users Restricted Rights -\n" +
 "Use, duplication or disclosure restricted by\n" +
 "GSA ADP Schedule Contract with IBM Corp.";
}
