/*
 * Navigator folder that lists the groups of one control database and lets them be found through
 * the locate interface. getChildren loads groups narrowed by any prefilter, fills the caller's
 * vector and replaces the cached groups vector. forceRefresh empties that cache with fake deletes,
 * reloads through getChildren and replays each loaded group as a fake add. The LDAP support flag
 * decides the folder's first action (create or LDAP refresh) and whether the detail view has six
 * columns or three.
 */
package com.ibm.mobileservices.admin.group;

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
import navigator.NavObject;

/**
 * Navigator container for groups.
 */

public class GroupFolder extends CommonFolder
                         implements LocateInterface
{
   /**
    * Database taken from the control database in the constructor and used for every group query
    * and action.
    */
   private Database database = null;
   /**
    * Cached groups of this folder; every getChildren call replaces it, and addGroup refuses names
    * already present.
    */
   private Vector groups = new Vector();

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   /**
    * Constructs a new groups container.
    *
    * @param controlDatabase The control database to which this container belongs.
    */
   public GroupFolder( DSYControlDatabase controlDatabase )
   {
      super( controlDatabase, DSYStringPool.get( 208 ) );

      if( DSYUtilities.tracingConstructor() )
         DSYUtilities.traceConstructor( getClass().getName(), new Object [] { controlDatabase } );

      database = controlDatabase.getDatabase();

      // Both branches build two actions with a plain NavAction second; only the first differs,
      // create without LDAP and an LDAP refresh with it.
      if( !DSYDatabase.isLDAPSupported() )
      {
         actions = new NavAction [2];
         actions[0] = new ActionCreate( database, null, this );
         actions[1] = new NavAction();
      }
      else
      {
         actions = new NavAction [2];
         actions[0] = new ActionRefreshWPSLDAP( database, null, this, DSYStringPool.get( 295 ) );
         actions[1] = new NavAction();
      }
   }

   /**
    * Adds a new group to the in-memory copy of this container.
    *
    * @param newGroup New group to add
    */
   public void addGroup( Group newGroup )
   {
      // Names decide duplicates: with groups A and B cached, adding another object named B returns
      // with no change, even if it is a different instance.
      for( int i = 0; i < groups.size(); i++ ) // check for duplicate groups in this container
      {
         Group currGroup = (Group)groups.elementAt( i );

         if( newGroup.getName().equals( currGroup.getName() ) )
            return;
      }

      groups.addElement( newGroup );
   }

   /**
    * Removes a group from the in-memory copy of this container.
    *
    * @param g Group to remove.
    */
   public void removeGroup( Group g )
   {
      // removeElement drops only the first entry equal to g and does nothing if g is absent.
      if( groups != null )
         groups.removeElement( g );
   }

   /**
    * Force a real-time refresh of the container from the database.  All
    * items will incur either a fake add or delete operation.  If this
    * operation results in a change to the list of groups, the fake
    * add/delete operations will allow the user to see these changes
    * even if auto-refresh is turned off.
    */
   public void forceRefresh()
   {
      // Each pass removes element 0, so the vector shrinks by one every time and the loop ends
      // once it is empty.
      while( groups.size() > 0 )
      {
         Group g = (Group)groups.elementAt( 0 );

         removeGroup( g );
         g.fakeDelete();
      }

      Vector newgroups = new Vector();
      // This call also reassigns groups to the freshly loaded vector, so the addGroup calls below
      // skip any name already present there.
      getChildren( newgroups, null, null );

      for( int i = 0; i < newgroups.size(); i++ )
      {
         Group g = (Group)newgroups.elementAt( i );

         addGroup( g );
         g.fakeAdd();
      }
   }

   public Context getChildren( Vector children, NavFilterCriteria criteria, Retryable retry )
   {
      Context context = new Context();

      // The filter comes only from the folder's prefilter; the criteria and retry arguments play
      // no part in the query.
      NavFilterCriteria filterCriteria = getPrefilterCriteria();
      String filter    = null;

      if( filterCriteria != null )
         filter = filterCriteria.getSQLPart( false, true );

      // A null SQL part means no prefilter, so an empty filter string is used and the folder is
      // marked unfiltered.
      if( filter != null )
         setIsPrefiltered( true );
      else
      {
         filter = "";
         setIsPrefiltered( false );
      }

      groups = Group.getGroups( database, children, this, filter, false );
      // The existing object collection is reused by resetting its contents; a new one is created
      // only on the first load.
      if( objCollection != null )
         ((GenericObjectVector)objCollection).setVectorContents( children );
      else
         objCollection = new GenericObjectCollection( children, context, this );
      return context;
   }

   public ContainerColumn [] getColumns( Object scope )
   {
      return getDetailColumns();
   }

   public Context loadChildren( NavFilterCriteria criteria, Retryable retry )
   {
      Vector children = new Vector();
      // Retry is always passed as null, whatever the caller supplied.
      return getChildren( children, criteria, null );
   }

   public ContainerColumn [] getDetailColumns()
   {
      NavCatalogColumn [] results;

      // Without LDAP the view has six columns; with LDAP it keeps three, the first and last two of
      // the six. Only the name and description columns carry a qualified GROUPS column name.
      if( !DSYDatabase.isLDAPSupported() )
      {
         results = new NavCatalogColumn []
         {
            new NavCatalogColumn(   DSYStringPool.get( 252 ),   NavObject.class,  DSYControlDatabase.getQualifiedName( "GROUPS", "NAME" ),  32 ),
            new NavCatalogColumn(   DSYStringPool.get(  176 ),  String.class,    false ),
            new NavCatalogColumn(   DSYStringPool.get(  99  ),  String.class,    DSYControlDatabase.getQualifiedName( "GROUPS", "DESCRIPTION" ) ),
            new NavCatalogColumn(   DSYStringPool.get(  52  ),  Integer.class, false ),
            new NavCatalogColumn(   DSYStringPool.get(  25  ),  Integer.class, false ),
            new NavCatalogColumn(   DSYStringPool.get(  71  ),  String.class,    false )
         };
      }
      else
      {
         results = new NavCatalogColumn []
         {
            new NavCatalogColumn(   DSYStringPool.get( 252 ),   NavObject.class,  DSYControlDatabase.getQualifiedName( "GROUPS", "NAME" ),  32 ),
            new NavCatalogColumn(   DSYStringPool.get(  25  ),  Integer.class,   false ),
            new NavCatalogColumn(   DSYStringPool.get(  71  ),  String.class,    false )
         };
      }

      return results;
   }

   public String [][] getSQLObjectTypes()
   {
      // One row pairing the folder's display name with this class's fully qualified name.
      String [][] sqlObjectTable =
      {
         { DSYStringPool.get( 208 ), "com.ibm.mobileservices.admin.group.GroupFolder" }
      };

      return sqlObjectTable;
   }

   public String getNameForInfoArea()
   {
      String local = "";
      return local;
   }

   /**
    * LocateInterface method
    * @return String []
    */
   public String [] getFindObjectTypes()
   {
      // Keeps column 0 of each row, so the one-row table yields a one-element array holding the
      // display name.
      String [][] sqlObjectTable = getSQLObjectTypes();
      int tableSize = sqlObjectTable.length;

      String keys [] = new String [tableSize];

      for( int i = 0; i < tableSize; i++ )
         keys[i] = sqlObjectTable[i][0];

      return keys;
   }

   /**
    * LocateInterface method
    * @return String []
    */
   public String [][] getNonSQLObjectTypes()
   {
      return null;
   }

   /**
    * LocateInterface method
    * @param obj FilterInterface
    * @param findType String
    * @return ContainerColumn []
    */
   public ContainerColumn [] getCatalogColumns( FilterInterface obj, String findType )
   {
      return getDetailColumns();
   }

   /**
    * LocateInterface method
    * @param obj
    * @param findType
    * @return LocateObjectStateInterface
    */
   public LocateObjectStateInterface getLocateObjectStateInterface( Object obj, String findType )
   {
      return null;
   }

   /**
    * LocateInterface method
    */
   public Object getScope()
   {
      return null;
   }

   /**
    * LocateInterface method
    */
   public char getDelimiter()
   {
      // Delimiter and escape character are both a space.
      return ' ';
   }

   public char getEscCh()
   {
      return ' ';
   }
}
