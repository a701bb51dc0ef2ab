/*
 * Provides a navigator folder that lists the adapters of one control database. getChildren turns
 * the folder's prefilter into an SQL fragment, loads matching adapters through Adapter.getAdapters
 * into the caller's vector and the adapters field, and exposes them through a reusable object
 * collection. The static detailColumns table defines the list and search columns, and the Class
 * objects it needs are resolved on first use by classForName. The folder offers two actions: an
 * ActionCreate bound to the database and a plain NavAction.
 */
package com.ibm.mobileservices.admin.adapter;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionCreate;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.ContainerColumn;
import common.Context;
import common.GenericObjectVector;
import common.Retryable;

import calbefen.Database;

import java.util.Vector;

import navigator.GenericObjectCollection;
import navigator.LocateInterface;
import navigator.LocateObjectStateInterface;
import navigator.NavAction;
import navigator.NavCatalogColumn;
import navigator.NavFilterCriteria;

public class AdapterFolder extends CommonFolder implements LocateInterface
{
	private Database database;
	private Vector adapters = new Vector();
    /**
     * Static initializers run in textual order, so the Class fields declared below are still null
     * here. Each ternary loads the class on first use and stores it for the columns after it.
     * Those fields have no initializers of their own, so the stored values are not reset later.
     * The two columns built with false are excluded from queries.
     */
    private static NavCatalogColumn detailColumns[] =
    {
        new NavCatalogColumn(DSYStringPool.get(252), AdapterFolder.navObjectClass == null ? (navObjectClass = classForName("navigator.NavObject")) : AdapterFolder.navObjectClass, DSYControlDatabase.getQualifiedName("ADAPTERS", "NAME"), 32),
        new NavCatalogColumn(DSYStringPool.get(99), AdapterFolder.stringClass == null ? (stringClass = classForName("java.lang.String")) : AdapterFolder.stringClass, DSYControlDatabase.getQualifiedName("ADAPTERS", "DESCRIPTION")),
        new NavCatalogColumn(DSYStringPool.get(39), AdapterFolder.stringClass == null ? (stringClass = classForName("java.lang.String")) : AdapterFolder.stringClass, false), // not queryable
        new NavCatalogColumn(DSYStringPool.get(322), AdapterFolder.stringClass == null ? (stringClass = classForName("java.lang.String")) : AdapterFolder.stringClass, DSYControlDatabase.getQualifiedName("ADAPTERS", "SIGNATURE")),
        new NavCatalogColumn(DSYStringPool.get(373), AdapterFolder.integerClass == null ? (integerClass = classForName("java.lang.Integer")) : AdapterFolder.integerClass, false) // not queryable
    };
	public final static String copyrightNotice = 
		"Licensed Materials -- Property of Acme\n" + 
		"(c) Copyright Acme Corporation, 2000-2003.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Acme Corp.";
		
	public AdapterFolder(DSYControlDatabase controlDatabase)
	{
		super(controlDatabase, DSYStringPool.get(3));
		if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor(this.getClass().getName(), new Object[] {controlDatabase});
		this.database = controlDatabase.getDatabase();
		// Two actions: index 0 creates a new adapter against this folder's database, and index 1
		// is a bare NavAction.
		actions = new NavAction[2];
		actions[0] = new ActionCreate(database, null, this);
		actions[1] = new NavAction();
	}

	/**
	 * Skips an adapter whose name matches one already held, so names stay unique within the
	 * vector. getChildren later replaces the whole vector regardless.
	 */
	public void addAdapter(Adapter newAdapter)
	{
		for (int i=0; i < adapters.size(); i++)
		{
			Adapter currAdapter = (Adapter) adapters.elementAt(i);
			if (newAdapter.getName().equals(currAdapter.getName()))
				return;
		}
		adapters.addElement(newAdapter);
	}
	
	/**
	 * A missing prefilter, or one yielding no SQL part, becomes an empty filter and clears the
	 * prefiltered flag. Otherwise the SQL part is used and the flag is set. Adapter.getAdapters
	 * fills the caller's children vector and its result replaces the adapters field.
	 */
	public Context getChildren(Vector children, NavFilterCriteria criteria, Retryable retry)
    {
        Context context = new Context();
        NavFilterCriteria filterCriteria = getPrefilterCriteria();
		String filter = null;
		if (filterCriteria != null)
			 filter = filterCriteria.getSQLPart(false, true);
		if (filter != null)
			setIsPrefiltered(true);
		else
		{
			 filter = "";
			 setIsPrefiltered(false);
		}
		adapters = Adapter.getAdapters(database, children, this, filter, false);
        // The first call wraps the children in a new collection bound to this call's context.
        // Later calls only replace the collection's contents, so the context created by those
        // later calls is returned but not attached to the collection.
        if (objCollection != null)
            ((GenericObjectVector) objCollection).setVectorContents(children);
        else
            objCollection = new GenericObjectCollection(children, context, this);
        return context;
	}

	public ContainerColumn[] getColumns(Object scope) 		 {return getDetailColumns();}
    /**
     * Starts from a fresh vector and passes no retry handler.
     */
    public Context loadChildren(NavFilterCriteria criteria, Retryable retry) 	 {return (getChildren(new Vector(), criteria, null));}
    public ContainerColumn[] getDetailColumns()			  	{return (ContainerColumn[]) (Object) detailColumns;}
   	public char getDelimiter()	 							{return ' ';}
	public char getEscCh()		 							{return ' ';}
	public Object getScope()								{return null;}
	public String getNameForInfoArea() 						{return "";}
	public String[][] getNonSQLObjectTypes() 				{return null;}

	public String[][] getSQLObjectTypes()
	{
		String[][] sqlObjectTable =
		{
			{DSYStringPool.get(3), "com.ibm.mobileservices.admin.adapter.AdapterFolder"}
		};

		return sqlObjectTable;
	}

	public ContainerColumn[] getCatalogColumns(navigator.FilterInterface object, java.lang.String targetObj)
	{
		return (ContainerColumn[]) (Object) detailColumns;
	}

	/**
	 * Takes the first column of each getSQLObjectTypes row, which yields the single display name
	 * of this folder type.
	 */
	public String[] getFindObjectTypes()
	{
		String[][] sqlObjectTable = getSQLObjectTypes();
		int tableSize = sqlObjectTable.length;
		String[] keys = new String[tableSize];
		for (int i=0; i<tableSize; i++)
			keys[i] = sqlObjectTable[i][0];
		return keys;
	}
	
	public LocateObjectStateInterface getLocateObjectStateInterface(Object sourceObj, String targetObjType)
	{
		return null;
	}
	
	static Class navObjectClass;
	static Class stringClass;
	static Class integerClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, because the static field
     * initializer above cannot throw a checked exception.
     */
    static Class classForName(String className)
    {
        try
        {
			return Class.forName(className);
        }
		catch(ClassNotFoundException e)
		{
			 throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
