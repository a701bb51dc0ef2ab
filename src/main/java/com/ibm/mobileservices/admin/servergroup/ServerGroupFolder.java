package com.ibm.mobileservices.admin.servergroup;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.admin.servlet.SyncServer;

import common.ContainerColumn;
import common.Context;
import common.Retryable;

import calbefen.Database;

import java.util.Vector;

import javax.swing.Icon;

import navigator.FilterInterface;
import navigator.LocateInterface;
import navigator.LocateObjectStateInterface;
import navigator.NavCatalogColumn;
import navigator.NavFilterCriteria;

/**
 * A folder class that displays a list of all SyncServers in the system.
 */
public class ServerGroupFolder extends CommonFolder 
                               implements LocateInterface
{
  public static final String copyrightNotice = 
    "Licensed Materials -- Property of IBM\n" +
    "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Six text columns, labelled from the string pool. They are shared by the detail view and by
   * catalog lookups in the find dialog.
   */
  private static NavCatalogColumn[] detailColumns = {
    new NavCatalogColumn(
        DSYStringPool.get(423),   
        String.class),  
    new NavCatalogColumn(
        DSYStringPool.get(99),   
        String.class),  
    new NavCatalogColumn(
        DSYStringPool.get(391),   
        String.class),  
    new NavCatalogColumn(
        DSYStringPool.get(298),   
        String.class),  
    new NavCatalogColumn(
        DSYStringPool.get(35), 
        String.class),
    new NavCatalogColumn(
        DSYStringPool.get(340), 
        String.class),
    };
  
  private Database      database                                  = null;  
  /**
   * Null until getChildren or addSyncServer runs. Each getChildren call replaces it with a fresh list.
   */
  private Vector   syncServers                               ;
  
/**
 * Constructor.
 * @param   controlDatabase persistent object repository.
 */
public ServerGroupFolder(DSYControlDatabase controlDatabase) 
{
  super(controlDatabase, 
        DSYStringPool.get(321));
  if (DSYUtilities.tracingConstructor()) 
  {
    DSYUtilities.traceConstructor(getClass().getName(), 
                                  new Object[] {controlDatabase});
  }

  database = controlDatabase.getDatabase();    
}
//----------------------------------------------------------------------------
/**
 * Adds the specified SyncServer to the list.
 */
public void addSyncServer(SyncServerInstance newSyncServer)
{
  
  // Ignore if the SyncServer already exists.
  
  if (syncServers == null)
    syncServers = new Vector();
  for (int i = 0; i < syncServers.size(); i++)
  {
    SyncServerInstance currSyncServer = (SyncServerInstance)syncServers.elementAt(i);
    // A duplicate is detected by equal toString() text, not by object identity.
    if (newSyncServer.toString().equals(currSyncServer.toString()))
      return;
  }

  syncServers.addElement(newSyncServer);

}
//----------------------------------------------------------------------------
/**
 * Removes the specified SyncServer from the list.
 */
public void removeSyncServerInstance(SyncServerInstance ssi)
{
  if (syncServers != null) {
    // removeElement matches by equals() and removes only the first match.
    syncServers.removeElement(ssi);
  }
}

  /**
   * Rebuilds the list from the server group on every call. Any instances added with addSyncServer
   * are discarded.
   */
  public Context getChildren(Vector children,
                             NavFilterCriteria criteria,
                             Retryable retry) {
    Vector v = new Vector();
	try {
	    v = ServerGroupFactory.getServerGroup().getAllServers();
	} catch( Exception exc ) {
		DSYUtilGUI.handleException( exc );
	}
    syncServers       = new Vector();
    for( int i = 0; i < v.size(); i++ ) {
    	syncServers.addElement( new SyncServerInstance(getDatabase(),(SyncServer)v.elementAt( i ) ) );
    }
	// This fills the caller's vector, and the method returns a null context.
	children.addAll(syncServers);
    return null;
  }
  
  public ContainerColumn[] getColumns(Object scope) {
    return getDetailColumns();
  }
  
  /**
   * Passes a fresh vector and a null retry, so the retry argument given here is not used.
   */
  public Context loadChildren(NavFilterCriteria criteria,
                   Retryable retry){
    return getChildren(new Vector(), criteria, null);
  }
  
//----------------------------------------------------------------------------
/**
 * Returns an array of ContainerColumns that correspond to the columns
 * that will appear on the detail tab for this object.
 */
public ContainerColumn[] getDetailColumns()
{
  return detailColumns;
}

  
/**
 * Gets the icon for this object.
 * @param state   Type <tt>int</tt>. Not used.
 * @return        <tt>Icon</tt> object
 */
public Icon getIcon(int state)
{
  return CommonFolder.icon[1];
}

//----------------------------------------------------------------------------
// LocateInterface methods
//----------------------------------------------------------------------------

public String[][] getSQLObjectTypes()
{
  // A single row with the display name and this class name. getFindObjectTypes returns the first
  // column of each row.
  String[][] sqlObjectTable =
  {
    { DSYStringPool.get(321),
      this.getClass().getName() }
  };
  return sqlObjectTable;
}

public String getNameForInfoArea()
{
  return "";
}

/**
 * This method will return the strings that are returned from
 * getSQLObjectTypes() but without the object class name. These
 * strings will show in the 'Find Object Types' field in the
 * FindDialog window.
 */

public String[] getFindObjectTypes()
{
  // One row yields a one-element array holding only the display name.
  String[][] sqlObjectTable = getSQLObjectTypes();
  int tableSize = sqlObjectTable.length;
  String keys[] = new String[tableSize];

  for (int i = 0; i < tableSize; i++)
     keys[i] = sqlObjectTable[i][0];

  return keys;
}

public String[][] getNonSQLObjectTypes()
{
  return null;
}

public ContainerColumn[] getCatalogColumns(FilterInterface object,
                                           String targetObjType)
{
  return detailColumns;
}

public LocateObjectStateInterface getLocateObjectStateInterface(
                                    Object object,
                                    String targetObjType)
{
  return null;
}

public Object getScope()
{
  return null;
}

/**
 * The delimiter and the escape character are both a space.
 */
public char getDelimiter()
{
  return ' ';
}

public char getEscCh()
{
  return ' ';
}
}
