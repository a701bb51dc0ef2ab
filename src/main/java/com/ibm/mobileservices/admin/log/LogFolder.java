package com.ibm.mobileservices.admin.log;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYControlDatabase;

import common.ContainerColumn;
import common.Context;
import common.GenericObjectVector;
import common.Retryable;

import calbefen.DB2UDBObject;
import calbefen.Database;

import java.util.Vector;

import javax.swing.Icon;

import navigator.GenericObjectCollection;
import navigator.NavFilterCriteria;
import navigator.NavObject;

/**
 * LogFolder class.
 *
 */
public class LogFolder extends calbefen.DB2UDBObject {

    //
    // INSTANCE VARIABLES
    //

    /**
     * the database helper class.
     */
    Database database;

    private LogFolderType allFolder = null;
    private LogFolderType replicationFolder = null;
    private LogFolderType syncFolder = null;

    //
    // CONSTRUCTORS
    //
    /**
     * LogFolder constructor
     * defaults to an empty LogFolder instance (Log folder of the control database)
     * @param controlDatabase the control database object
     */
    public LogFolder(DSYControlDatabase controlDatabase) {
        this.database = controlDatabase.getDatabase();
        setFormalName(getName());
        setAbstractGroup(true);
    }

    /**
     * LogFolder constructor
     * defaults to an empty LogFolder instance
     */
    public LogFolder() {
        setFormalName(getName());
        setAbstractGroup(true);
    }

    /**
     * Display data in details view.
     */
    public void obtainDetails() {
        gotDetails = true;
    }

    /**
     * This is called if the Refresh menu action is used
     * on this item in the UI.
     * @return boolean flag indicating success or failure
     */
    public boolean refresh() {
        if (objCollection == null) {
            loadChildren((NavFilterCriteria)null, null);
        }
        allFolder.loadChildren((NavFilterCriteria)null, null);
        replicationFolder.loadChildren((NavFilterCriteria)null, null);
        syncFolder.loadChildren((NavFilterCriteria)null, null);
        return true;
    }

    //
    // CLASS METHODS
    //
    /**
     * Easily determine whether this object is the parent/owner of another object.
     * @param parent the prospective parent of this object
     * @return boolean specifying whether the passed in alleged parent is in fact the parent of this object.
     */
    public boolean isParent(DB2UDBObject parent) {
        return (parent != null) && (parent.equals(getDatabase()));
    }

    /**
     * Return the formal name of this folder
     * @return the formal name of this folder
     */
    public String getName() {
        return DSYStringPool.get(241);
    }

    /**
     * Return the fully qualified name of this Log object,
     * the database's full name followed by " - " and this folder's name.
     * @return the fully qualified name of this Log object
     */
    public String getFullName() {
        return getDatabase().getFullName() + " - " + getName();
    }

    /**
     *  Obtain the database object to which database this folder belongs.
     *  @return the database
     */
    public Database getDatabase() {
        return database;
    }

    /**
     * Set the database object to which database this folder belongs.
     * @param db the database
     */
    public void setDatabase(Database db) {
        this.database = db;
    }

    /**
     * Return the children of the given folder type
     * By default the list of children is cached and this data is returned
     * for future calls
     * but if forceRefresh is set to true, fresh data is returned
     * @param childNameKey the log type ("0", "1" or "2") of the folder for which to retrieve children
     * @param forceRefresh boolean flag to force a reload rather than return cached data
     * @return GenericObjectVector containing the children which match the given group type
     */
    public GenericObjectVector getChildren(String childNameKey, boolean forceRefresh) {
        GenericObjectVector children = null;
        if (objCollection == null) {
            loadChildren((NavFilterCriteria)null, null);
        }
        if(childNameKey.equalsIgnoreCase("0")){
            children = allFolder.getChildren(null, null, forceRefresh);
        }
        else if(childNameKey.equalsIgnoreCase("1")){
            children = replicationFolder.getChildren(null, null, forceRefresh);
        }
        else if(childNameKey.equalsIgnoreCase("2")){
            children = syncFolder.getChildren(null, null, forceRefresh);
        }
        return children;
    }

    /**
     * Loads this objects children into the given objCollection
     * The children are the three log type folders (all, replication and sync)
     * @param criteria the criteria which must be matched for the children to be returned
     * @param retry the retry object controlling whether a retry will occur in case of an error
     * @return a new Context
     */
    public Context loadChildren(NavFilterCriteria criteria, Retryable retry) {
        Vector children = new Vector();
        Context context = new Context();

        allFolder = new LogFolderType(database, 0);
        allFolder.setParentTreeObject(this);
        children.addElement(allFolder);

        replicationFolder = new LogFolderType(database, 1);
        replicationFolder.setParentTreeObject(this);
        children.addElement(replicationFolder);

        syncFolder = new LogFolderType(database, 2);
        syncFolder.setParentTreeObject(this);
        children.addElement(syncFolder);
        if (objCollection != null) {
            ((GenericObjectVector) objCollection).setVectorContents(children);
        } else {
            objCollection = new GenericObjectCollection(children, context, this);
            ((GenericObjectVector) objCollection).setClassname(DSYControlDatabase.class.getName());
        }
        return context;
    }

    /**
     * Rename the folder.
     * This does nothing.
     * @param name the new name of the LogFolder
     */
    public void setName(String name) {
    }

    /**
     * Whether the folder is a leaf node or not
     * Since this is just a folder it is not a leaf node
     * @return false 
     */
    public boolean isLeaf() {
        return false;
    }

    /**
     * Return the list of columns to be displayed in the details view for this container.
     * Overridden from DB2UDBObject
     * @return array of container columns to be displayed in the details view for this container
     */
    public ContainerColumn[] getDetailColumns() {
        return new ContainerColumn[] {
            new ContainerColumn(DSYStringPool.get(252), NavObject.class)
        };
    }

    /**
     * Returns an array representing the data for this object.
     * @param data array to be filled with the data
     */
    public void getDisplayData(Object[] data) {
        data[0] = this;
    }

   /**
     * Obtain the icon of this object.
     * @param mode a flag indicating whether the icon view is open, closed or in error
     * @return the icon of this object
     */
    public Icon getIcon(int mode) {
        return super.getIcon(mode);
    }

    /**
     * Determine whether this container is a prefilter candidate.
     * @return false
     */
    public boolean isPrefilterCandidate() {
        return false;
    }

    /**
     * Return the subfolder for the given log type,
     * creating the subfolders first if they have not been loaded yet
     * @param type the type of Log folder to retrieve
     * @return the subfolder, or null for an unknown type
     */
     public DB2UDBObject getFolder(String type) {
        if (objCollection == null) {
            loadChildren((NavFilterCriteria)null, null);
        }
        DB2UDBObject objectFolder = null;
        if(type.equalsIgnoreCase("0")){
            objectFolder = allFolder;
        }
        else if(type.equalsIgnoreCase("1")){
            objectFolder = replicationFolder;
        }
        else if(type.equalsIgnoreCase("2")){
            objectFolder = syncFolder;
        }
        return objectFolder;
    }
}
