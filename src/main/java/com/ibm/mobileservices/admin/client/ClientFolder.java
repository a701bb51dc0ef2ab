/*
 * A navigator folder that lists the clients of a control database and supports locate. The
 * constructor chooses the folder's actions: Create without LDAP, or a directory refresh with LDAP.
 * getChildren loads the clients through Client.getClients using the folder's prefilter, keeps the
 * returned vector in clients, and feeds the children to objCollection. addClient, removeClient and
 * forceRefresh maintain clients afterwards. getDetailColumns builds the columns, leaving out three
 * of them under LDAP, and the locate methods reuse those columns and a single object type.
 */
package com.ibm.mobileservices.admin.client;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionCreate;
import com.ibm.mobileservices.admin.common.ActionRefreshWPSLDAP;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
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

public class ClientFolder extends CommonFolder implements LocateInterface
{
	private Database database;
	/**
	 * Null until getChildren first runs; addClient and forceRefresh use it without a null check,
	 * so they need a load to have happened first.
	 */
	private Vector clients;

	public ClientFolder(DSYControlDatabase controlDatabase)
	{
		super(controlDatabase, DSYStringPool.get(52));

		// Tracing happens only when constructor tracing is turned on.
		if(DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(this.getClass().getName(), new Object[]{controlDatabase});

		database = controlDatabase.getDatabase();

		if (!DSYDatabase.isLDAPSupported())
		{
			// Both branches build a two-element array whose second slot is a plain NavAction; only
			// the first action depends on LDAP.
			actions    = new NavAction[2];
			actions[0] = new ActionCreate(database, null, this);
			actions[1] = new NavAction();
		}
		else
		{
			actions    = new NavAction[2];
			// With LDAP, the folder offers a refresh in place of create.
			actions[0] = new ActionRefreshWPSLDAP(database, null, this, DSYStringPool.get(296));
			actions[1] = new NavAction();
		}
	}	

  /**
   * A client whose name equals (case-sensitively) one already listed is ignored, so names stay
   * unique; a client with a null name would throw here.
   */
  public void addClient (Client newClient)
  {
	  // a client with the same name is already listed
	  for (int i = 0; i < clients.size(); i++)
	  {
	    Client currClient = (Client)clients.elementAt(i);    	
	    if (newClient.getName().equals(currClient.getName()))
	    {    	    
	      return;
	    }
	  }
	
    // The list keeps arrival order, and forceRefresh's reload preserves the order in which
    // getChildren returns clients.
    clients.addElement(newClient);
	}
	
  public void removeClient (Client c)
  {
    if (clients != null)
      clients.removeElement(c);
  }
	
  public void forceRefresh()
  {
    //--------------------
    // refresh clients
    //--------------------
	
    //----- clear out existing ------
    while (clients.size() > 0)
    {
      // Always takes element 0, because removeClient shrinks the vector; the loop ends once it is
      // empty. Each client is removed from the list before fakeDelete is called on it.
      Client c = (Client)clients.elementAt(0);
		  		
      removeClient(c);
      c.fakeDelete();
    }
	    
    //----- refresh clients -----      
  	Vector newclients = new Vector();
    // getChildren also replaces clients with the vector returned by Client.getClients. The
    // addClient loop below then adds only clients whose names that vector lacks, while fakeAdd
    // still runs for every new client.
    getChildren(newclients, null, null);
	    
    for (int i = 0; i < newclients.size(); i++)
   	{
      Client c = (Client)newclients.elementAt(i);
      addClient (c);
      c.fakeAdd();
   	}
  }

	public Context getChildren(Vector children, NavFilterCriteria criteria, Retryable retry)
	{
		Context context = new Context();

		// A missing prefilter, or one that yields no SQL, means no filtering: filter becomes the
		// empty string and the folder is marked not prefiltered.
		NavFilterCriteria filterCriteria = getPrefilterCriteria();
		String filter = null;
		if ( filterCriteria != null )
			filter = filterCriteria.getSQLPart(false, true );
		
		if ( filter != null )
			setIsPrefiltered(true);
		else
		{
			filter = "";
			setIsPrefiltered(false);
		}

		clients = Client.getClients(database, children, this, filter, false);
	   	// The first load creates the collection; later loads replace its contents with the new
	   	// children.
	   	if(objCollection != null)
			((GenericObjectVector) objCollection).setVectorContents(children);
		else
			objCollection = new GenericObjectCollection(children, context, this);
	   	return context;
	}

	public ContainerColumn[] getColumns(Object scope)
	{
		return getDetailColumns();
	}

	public Context loadChildren(NavFilterCriteria criteria, Retryable retry)
	{
		// Each load starts from a fresh vector.
		return getChildren(new Vector(), criteria, null);
	}

	public ContainerColumn[] getDetailColumns()
	{
		Vector v = new Vector();

		// The Class objects are looked up once and cached in the static fields through
		// classForName.
		v.addElement(
			new NavCatalogColumn(DSYStringPool.get(252),
				navObjectClass == null ? (navObjectClass = classForName("navigator.NavObject")) : navObjectClass, DSYControlDatabase.getQualifiedName("CLIENTS", "NAME"), 32));

		// Each of these three checks drops one column under LDAP, so the table has 7 columns
		// without LDAP and 4 with it.
		if (!DSYDatabase.isLDAPSupported())
		{
			v.addElement(
				new NavCatalogColumn(DSYStringPool.get(176),
					stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, false));
		}

		if (!DSYDatabase.isLDAPSupported())
		{
			v.addElement(
				new NavCatalogColumn(DSYStringPool.get(99),
					stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, DSYControlDatabase.getQualifiedName("CLIENTS", "DESCRIPTION")));
		}
		
		if (!DSYDatabase.isLDAPSupported())
		{
			v.addElement(
				new NavCatalogColumn(DSYStringPool.get(195),
					stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, false));
		}

		v.addElement(
		    new NavCatalogColumn(DSYStringPool.get(71),
		    stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, false));
		    
		v.addElement(
			new NavCatalogColumn(DSYStringPool.get(120),
				stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, false));

		v.addElement(
	    new NavCatalogColumn(DSYStringPool.get(388),
	    stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass, false, 64));    
		    
		
		// The column vector is copied into a typed array in the same order.
		NavCatalogColumn[] detailColumns = new NavCatalogColumn[v.size()];

		for( int i = 0; i < v.size(); i++)
			detailColumns[i] = (NavCatalogColumn) v.elementAt(i);

		return detailColumns;
	}

	/**
		Return a table of this folder's object types.  The first column
		of this table is the object type name as it appears in the find
		dialog.  The second column is the SQL object class.
	*/
	public String[][] getSQLObjectTypes()
	{
		// One row only: the display name and this folder's class name.
		String[][] sqlObjectTable = { 	{ DSYStringPool.get(52),  "com.ibm.mobileservices.admin.client.ClientFolder" }	};
	
		return sqlObjectTable;
	}

	public String getNameForInfoArea()
	{
		return "";
	}

	/**
		Return an array of the types of objects that are located by this folder.
	*/
	public String[] getFindObjectTypes()
	{
		// Takes column 0 of each row; with the single-row table this yields one name.
		String[][] sqlObjectTable = getSQLObjectTypes();
		int tableSize = sqlObjectTable.length;

		String[] keys = new String[tableSize];
		for (int i = 0; i < tableSize; i += 1)
			keys[i] = sqlObjectTable[i][0];

		return keys;
	}

	/**
		This folder has no non-SQL object types.
	*/
	public String[][] getNonSQLObjectTypes()
	{
		// Null signals that the folder has no non-SQL types.
		return null;
	}

	/**
		Find out what catalog view should be displayed in the locate tab, given
		the object type that has been selected for location.
	*/
	public ContainerColumn[] getCatalogColumns(FilterInterface object, String targetObj)
	{
		return getDetailColumns();
	}

	/**
		No locateObjectState interface is provided by this folder.
	*/
	public LocateObjectStateInterface getLocateObjectStateInterface(Object sourceObj, String targetObjType)
	{
		return null;
	}

	/**
		Return the scope to be used in locate by association; there is none.
	*/
	public Object getScope()
	{
		return null;
	}

	/**
		Get the delimiter character, to separate the names in the filter column.
	*/
	public char getDelimiter()
	{
		// Space is also the escape character (see getEscCh).
		return ' ';
	}

	/**
		Return the character to use for "escaping" characters in names.
	*/
	public char getEscCh()
	{
		return ' ';
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the column-building
	 * expressions need no try block.
	 */
	static Class classForName (String className)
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

  public static final String copyrightNotice = 
    "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";
  
  /**
   * Filled lazily by getDetailColumns and shared by all instances.
   */
  static Class navObjectClass;
  static Class stringClass;
}
