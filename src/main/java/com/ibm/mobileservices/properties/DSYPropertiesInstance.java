package com.ibm.mobileservices.properties;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;

import java.sql.ResultSet;
import java.util.Vector;

/** DSYPropertiesInstance is a singleton in-memory cache of
 * the dsy.properties table.
 */
public class DSYPropertiesInstance {
    private static final String CLASSNAME = "DSYPropertiesInstance";

    public static final String     copyrightNotice =
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    // attributes

    /** singleton instance of DSYPropertiesInstance
     */
    private static DSYPropertiesInstance singleInstance;

    /** properties which reside in the instance
     */
    private Vector properties = new Vector();

    /** listeners for property changes
     */
    private Vector eventList=new Vector();

    /**
     * Created lazily; the first call loads the whole table through reload.
     */
    public static synchronized DSYPropertiesInstance getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new DSYPropertiesInstance();
        }

        return singleInstance;
    }

    private DSYPropertiesInstance() {
        reload();
    }

    /**
     * Replaces the vector rather than clearing it, so a vector obtained earlier from getProperties
     * keeps the old contents. If the query fails, the cache holds only the rows read before the
     * failure.
     */
    public synchronized void reload() {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "reload", null);

        // start over.. give back to GC
        properties=new Vector();

        // get the database
        DSYDatabase db=DSYDatabase.getSingleInstance();
        DSYDatabaseObject dbobj=null;

        try {
            // Rows arrive ordered by type then name, and lookups return the first match in this
            // order.
            dbobj=db.execute("select type,name,value,description from dsy.properties order by type,name");
            ResultSet rs=dbobj.getResultSet();
            if (rs!=null)
            {
                while (rs.next()) {
                    // fill in properties vector
                    String aType=rs.getString(1);
                    String aName=rs.getString(2);
                    String aValue=rs.getString(3);
                    String aDescription=rs.getString(4);

                    // construct property object
                    DSYProperty prop=new DSYProperty(aType,aName,aValue,aDescription);

                    // add to list of properties
                    properties.addElement(prop);
                }
            }
        }
        catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "reload", e);
        }
        db.close(dbobj);
        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "reload", new Object[] {DSYUtilities.toString(properties)});
    }

    /** setProperty first checks to see if the new property
     * contains a new value.  If so, the new value is written out
     * to the dsy.properties table.
     */
    public synchronized boolean setProperty(DSYProperty newProperty) {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME, "setProperty", new Object[]{newProperty});
        }

        DSYProperty existingProperty;
        boolean changed=false;
        DSYDatabase db=DSYDatabase.getSingleInstance();
        DSYDatabaseObject dbobj=null;

        // Values are compared as SQL literals, so two nulls are equal. An unchanged value issues
        // no statement and returns false. On update only the value column changes; the description
        // is written only on insert.
        try {
            // get the existing property
            existingProperty=getProperty(newProperty.getType(),newProperty.getName());

            // check to see if this is a new property
            if (existingProperty==null) {
                // insert a new property
                dbobj=db.executeUpdate("insert into dsy.properties(type,name,value,description) values("+newProperty.toSQLType()+","+newProperty.toSQLName()+","+newProperty.toSQLValue()+","+newProperty.toSQLDescription()+")");
            }
            else if (!existingProperty.toSQLValue().equals(newProperty.toSQLValue())) {
                // update the existing property
                dbobj=db.executeUpdate("update dsy.properties set value="+newProperty.toSQLValue()+" where(type="+newProperty.toSQLType()+" and name="+newProperty.toSQLName()+")");
            }

            // if a database row was inserted or updated then change memory data to match
            if (dbobj!=null&&dbobj.getUpdateCount()==1) {
                changed=true;
                if (existingProperty==null) {
                    // The caller's object itself is cached, so later changes to it through the
                    // caller's reference show up in lookups.
                    existingProperty=newProperty;
                    properties.addElement(existingProperty);    // using pointer to new object
                }
                else {
                    // Updated in place so references already handed out see the new value.
                    existingProperty.setValue(newProperty.getValue());  // point at existing object, not new one
                }
            }
        }
        catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "setProperty", e);
        }

        db.close(dbobj);
        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "setProperty", new Object[]{""+changed});

        return changed;
    }

    public synchronized void removePropertiesOfType(String type) {
        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "removePropertiesOfType", new Object[]{type});

        DSYDatabase db=DSYDatabase.getSingleInstance();
        DSYDatabaseObject dbobj=null;

        try {

            // remove the properties from the database
            dbobj=db.executeUpdate("delete from dsy.properties where type='"+(type==null?null:type.replace("'","''"))+"'");
        }
        catch (Exception e) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "removePropertiesOfType", e);
        }
        finally {
            db.close(dbobj);
        }

        // remove the properties from memory
        Vector propertiesToRemove=getPropertiesOfType(type);
        DSYProperty prop=null;
        for (int i=0;i<propertiesToRemove.size();i++)
        {
            prop=(DSYProperty)propertiesToRemove.elementAt(i);
            // removeElement removes the first element equal to prop; DSYProperty does not override
            // equals, so this is the same object.
            properties.removeElement(prop);
        }

        if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "removePropertiesOfType", null);
    }


    /** getProperty( aType, aName ) are case sensitive
      */
    public DSYProperty getProperty(String aType,String aName) {
        return getProperty(aType,aName,false);
    }

    /** getProperty is private so that the 
      * ignoreCase flag may be used without confusing
      * the caller.  The option is made available here
      * in order to avoid code duplication with getStringIgnoreCase
      */
    private DSYProperty getProperty(String aType,String aName,boolean ignoreCase) {
        // Iterate through vector and find property
        DSYProperty returnprop=null;
        // Type always matches exactly; ignoreCase relaxes only the name comparison.
        for (int i=0;i<properties.size();i++)
        {
            // get handle to property in vector
            DSYProperty prop=(DSYProperty)properties.elementAt(i);

            // are the properties the same?
            if ( prop.getType().equals(aType) &&
                 (prop.getName().equals(aName)||(ignoreCase&&prop.getName().equalsIgnoreCase(aName))))
            {
                // be done
                returnprop=prop;
                break;
            }
        }

        // did we find it?
        if (DSYUtilities.tracingInfo())
        {
            if (returnprop==null)
            {
                DSYUtilities.traceInfo(CLASSNAME, "getProperty", "["+aType+"] "+aName+"=null");
            }
            else
            {
                DSYUtilities.traceInfo(CLASSNAME, "getProperty", returnprop.toString());
            }
        }

        return returnprop;
    }

    /** getPropertiesOfType( aType )
      * @param aType type of property
      * @return vector of properties of that type.
      */
    public Vector getPropertiesOfType(String aType) {
        // Iterate through vector and find all properties of a type
        Vector v=new Vector();
        // Returns a new vector that holds the cached objects themselves.
        for (int i=0;i<properties.size();i++)
        {
            // get handle to property in vector
            DSYProperty prop=(DSYProperty)properties.elementAt(i);

            // are the types the same?
            if (prop.getType().equals(aType ) )
            { 
                // keep
                v.addElement( prop );
            }
        }

        // return all matching properties
        return v;
    }

    /** getPropertiesLikeType
     * @param aType Type of property to retrieve
     * @return vector of matching properties
     */
    public Vector getPropertiesLikeType(String aType) {
        // Iterate through vector and find all properties like type
        Vector v=new Vector();
        for (int i=0;i<properties.size();i++)
        {
            // get handle to property in vector
            DSYProperty prop = (DSYProperty)properties.elementAt(i);

            // does the type start with aType?
            if (prop.getType().startsWith(aType))
            { 
                v.addElement(prop);
            }
        }

        // return all matching properties
        return v;
    }

    public String getString(String aType,String aName,String defaultValue) {
        DSYProperty prop=getProperty(aType,aName);  // case sensitive
        // The default is used only when no row exists; a row whose value is null returns null.
        if (prop==null) {
            return defaultValue;
        }
        return prop.getValue();
    }

    public String getString(String aType,String aName) {
        return getString(aType,aName,null);
    }

    public int getInt(String aType,String aName,int defaultValue) {
        // Parses the stored value, or the default when no row exists; for example, no row with
        // default 7 gives "7" and then 7. A row with a non-numeric or null value throws
        // NumberFormatException.
        return Integer.parseInt(getString(aType,aName,String.valueOf(defaultValue)));
    }

    public int getInt(String aType,String aName) {
        return getInt(aType,aName,0);
    }

    public long getLong(String aType,String aName,long defaultValue) {
        return Long.parseLong(getString(aType,aName,String.valueOf(defaultValue)));
    }

    public long getLong(String aType,String aName) {
        return getLong(aType,aName,0L);
    }

    public String getStringIgnoreCase(String aType,String aName) {
        DSYProperty prop = getProperty(aType,aName,true);   // ignore case
        if (prop!=null) {
            return prop.getValue();
        }
        return null;
    }

    public boolean hasNameStartsWith(String aType,String aNameLike) {
        if (aNameLike==null) {
            return false;
        }

        // Only the name prefix is case-insensitive; the type must match exactly.
        aNameLike=aNameLike.toUpperCase();  // case INsensitive
        for (int i=0;i<properties.size();i++) {
            DSYProperty prop=(DSYProperty)properties.elementAt(i);
            if (prop.getType().equals(aType)&&prop.getName().toUpperCase().startsWith(aNameLike)) {
                // found one
                return true;
            }
        }

        // didnt find one
        return false;
    }

    public String toString() {
        // construct a little info about ourself
        String foo="DSYPropertiesInstance properties ["+properties.size()+"] ";

        // add in the properties
        for (int i=0;i<properties.size();i++)
        {
            DSYProperty prop=(DSYProperty)properties.elementAt(i);
            foo=foo+i+": "+prop.toString()+"; ";
        }

        // return the string
        return foo;
    }

    /** Returns the live property vector, not a copy.
      */
    public Vector getProperties() {
        return properties;
    }

    /** deleteProperty( aProperty )
      */
    public void deleteProperty(DSYProperty property) {
        if (property==null) {
            return;
        }

        DSYDatabase db=DSYDatabase.getSingleInstance();
        DSYDatabaseObject dbobj=null;

        // delete from vector
        properties.remove(property);

        // delete from database
        try {
            dbobj=db.execute("delete from dsy.properties where(type="+property.toSQLType()+" and name="+property.toSQLName()+")");
        }
        catch (Exception exc) {
            if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME, "deleteProperties", exc);
        }
        db.close(dbobj);
    }

    /** deleteProperties( someProperties )
      */
    public void deleteProperties(Vector propertiesToRemove) {
        // iterate over and delete
        for (int i=0;i<propertiesToRemove.size();i++) {
            // Each property is deleted with its own statement. Passing the vector from
            // getProperties would skip elements, because removal shifts the remaining ones down
            // while the index advances.
            deleteProperty((DSYProperty)propertiesToRemove.elementAt(i));
        }
    }
}
