package com.ibm.mobileservices.admin.application;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.ActionCreate;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import common.ContainerColumn;
import common.Context;
import common.GenericObjectVector;
import common.Retryable;

import calbefen.DB2UDBObjectUI;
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
* An ApplicationFolder represents
* a folder of applications in a control database.
*/

public class ApplicationFolder extends    CommonFolder
                               implements LocateInterface
{
    //------------------------------------------------------------------------
    // Static Data
    //------------------------------------------------------------------------

    /**
     * The catalog columns for the object.
     */
    private static NavCatalogColumn detailColumns[] ={new NavCatalogColumn(
	                                                	DSYStringPool.get(252),
	                                                	(ApplicationFolder.navObjectClass == null ? (ApplicationFolder.navObjectClass = classForName("navigator.NavObject")) : ApplicationFolder.navObjectClass),
	                                                	DSYControlDatabase.getQualifiedName("APPLICATIONS", "NAME"),
	                                                	32),
	                                                    new NavCatalogColumn(
	                                                	DSYStringPool.get(99),
	                                                	(ApplicationFolder.stringClass == null ? (ApplicationFolder.stringClass = classForName("java.lang.String")) : ApplicationFolder.stringClass),
	                                                	DSYControlDatabase.getQualifiedName("APPLICATIONS", "DESCRIPTION")),
	                                                    new NavCatalogColumn(
	                                                	DSYStringPool.get(208),
	                                                	(ApplicationFolder.integerClass == null ? (ApplicationFolder.integerClass = classForName("java.lang.Integer")) : ApplicationFolder.integerClass),
	                                                	false),
	                                                    new NavCatalogColumn(
	                                                	DSYStringPool.get(373),
	                                                	(ApplicationFolder.integerClass == null ? (ApplicationFolder.integerClass = classForName("java.lang.Integer")) : ApplicationFolder.integerClass),
	                                                	false)};

	/**
	 * These are caches filled lazily by the detailColumns initializer. The first Integer column
	 * stores integerClass and the second reuses it. Plain static fields start as null, so the
	 * first test always loads the class.
	 */
	static Class navObjectClass;
	static Class stringClass;
	static Class integerClass;

    //------------------------------------------------------------------------
    // Data members of class
    //------------------------------------------------------------------------

     /* The database
     */
    private   Database                  database     = null;

    /**
     * The applications
     */
    private   Vector  applications = new Vector();

    public    static final String       copyrightNotice =
       "Licensed Materials -- Property of Example Vendor\n"
     + "(c) Copyright Example Vendor Company, 2000-2003.\n"
     + "All Rights Reserved.\n"
     + "US Government Users Restricted Rights -\n"
     + "Use, duplication or disclosure restricted by\n"
     + "GSA ADP Schedule Contract with Example Vendor.";

    //------------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------------

    public ApplicationFolder(DSYControlDatabase controlDatabase)
    {
        // The folder title comes from the string pool.
        super(controlDatabase, DSYStringPool.get(25));

        if (DSYUtilities.tracingConstructor())
            DSYUtilities.traceConstructor(
                getClass().getName(), new Object[]{controlDatabase});

        // This database backs the create action and every child query.
        this.database = controlDatabase.getDatabase();

        // Setup the actions
        actions = new NavAction[2];
        // Slot 0 is the create action for this folder.
        actions[0] = new ActionCreate(database, null, this);
        actions[1] = new NavAction();
    }

    //------------------------------------------------------------------------
    // Instance Methods
    //------------------------------------------------------------------------

    /**
      * Appends a new application to the vector of applications if it has
      * a unique name
      *
      * @param newApplication Adds a new application folder to the collection
      * if it has a unique name
      */
     public void addApplication(Application newApplication)
     {
        // Names are compared with case-sensitive equals. A second application with the same name
        // is dropped silently, and the first one is kept.
        for(int i = 0; i < applications.size(); i++)
        {
            Application currApplication = (Application) applications.elementAt(i);
            if (newApplication.getName().equals(currApplication.getName()))
                return;
        }

        applications.addElement(newApplication);

     }//end - public void addApplication(Application)

   /**
     * Removes an application from the vector of applications.
     *
     * @param application The application to remove.
     */
    public void removeApplication(Application application)
    {
        // getChildren replaces this field with whatever Application.getApplications returns, so it
        // is guarded before use.
        if (applications != null)
            applications.removeElement(application);

    }//end - public void removeApplication(Application)

    //------------------------------------------------------------------------
    // Public Pure Virtual Instance Methods
    //------------------------------------------------------------------------


   public Context getChildren(Vector  children,
                             NavFilterCriteria criteria,
                             Retryable retry)
   {
      Context context = new Context();

      // The folder's own prefilter decides the SQL used here. The criteria argument is not
      // consulted.
      NavFilterCriteria filterCriteria = getPrefilterCriteria();

      String filter = null;

      if (filterCriteria != null)
         filter = filterCriteria.getSQLPart(false, true);

      // A missing SQL part becomes "" and marks the folder as not prefiltered, so the query is
      // unrestricted.
      if (filter != null )
         setIsPrefiltered(true);
      else
      {
         filter = "";
         setIsPrefiltered(false);
      }

      // The vector is replaced wholesale. Applications added earlier through addApplication are
      // lost unless the query returns them again.
      applications = Application.getApplications(database, children, this, filter);

      // After the first load, the existing collection gets its contents swapped rather than being
      // recreated. The first call creates it with this context.
      if (objCollection != null)
         ((GenericObjectVector)objCollection).setVectorContents(children);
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
      // A fresh vector is used on every load, so children never accumulate across reloads.
      return getChildren(new Vector(), criteria, null);
   }

   //------------------------------------------------------------------------
   // Instance Methods, Public
   //------------------------------------------------------------------------


   /**
    * Returns the detail columns.
    *
    * @return The catalog columns
    */
   public ContainerColumn[] getDetailColumns()
   {
      // This returns the shared static array, not a copy. Changing an element affects every
      // ApplicationFolder.
      return (ContainerColumn[]) (Object) detailColumns;
   }

   /* Abstract methods */

   /**
    * Returns the SQL object types for this folder
    */
   public String[][] getSQLObjectTypes()
   {
      // There is one row: the folder's display name paired with its class name.
      String sqlObjectTable[][] =
      {
       {DSYStringPool.get(25),
            "com.ibm.mobileservices.admin.application.ApplicationFolder"},
      };
      return sqlObjectTable;
   }

   /*
    *This method gets the name for the information area for the NavObject
    */
   public String getNameForInfoArea()
   {
      return "";
   }

   /**
    *get SQL Object types to be used when finding
    */
   public String[] getFindObjectTypes()
   {
      // Find keys are the first entry of each row, the display name. With one row this gives a
      // one-element array.
      String sqlObjectTable[][] = this.getSQLObjectTypes();
      int tableSize = sqlObjectTable.length;
      String keys[] = new String[tableSize];

      for (int i = 0; i < tableSize; i++)
         keys[i] = sqlObjectTable[i][0];

      return keys;
   }

   /**
    * Non SQL Objects to be included in the list of candidates for find.
    */
   public String[][] getNonSQLObjectTypes()
   {
      return null;
   }


   /**
    * Allows the adapter to specify which columns are displayed in a catalog
    *
    * @return ContainerColumn[] Array of columns
    */
   public ContainerColumn[] getCatalogColumns(
      FilterInterface object, String targetObj)
   {
      // The catalog uses the same shared column array as the detail view, whatever object or
      // target is passed.
      return (ContainerColumn[]) (Object) detailColumns;
   }

   /**
    * This LocateObjectStateInterfaceIF is used to control which
    * instances of the targetObjType are displayed in the catalog
    * (based on the Object's state)
    */

   public LocateObjectStateInterface getLocateObjectStateInterface( Object sourceObj, String targetObjType )
   {
      return null;
   }

   /**
    * Returns the scope used for prefiltering children; this folder has none.
    */
   public Object getScope()
   {
      return null;
   }

   /**
    * Delimiter for parsing the SQL WHERE clause.
    */

   public char getDelimiter()
   {
      return ' ';
   }

   /**
    * Escape character for parsing the SQL WHERE clause.
    */


   public char getEscCh()
   {
      return ' ';
   }

    /**
     * Loads a class by name, failing with NoClassDefFoundError if it is missing.
     *
     */
    static Class classForName(String className) {

        // A checked exception cannot escape a static field initializer, which is where this is
        // called.
        try {
            return Class.forName(className);

        } catch (ClassNotFoundException e) {

            // Only the message is kept. The original ClassNotFoundException is not attached as the
            // cause.
            throw new NoClassDefFoundError(e.getMessage());
        }

    }
}
