/*
 * Base for synchronisable domain objects that carry named DataFilter properties held in an array,
 * starting empty and reset to empty when setProperties gets null. setProperties, addDataFilter and
 * removeDataFilter assign a new array to the field instead of editing entries in place. Lookups
 * scan the array in order and use the first property whose name matches. insert writes the object
 * itself through the SyncDomain chain and then each property on the same connection; subclasses
 * supply loadProps to read properties back.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.ac.DataFilter;
import com.ibm.db2ess.metadata.util.Util;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

abstract public class PropertyHolder extends SyncDomain {
	public static final int CLIENT = 1;
	public static final int GROUP = 2;
	protected DataFilter[] properties_=Util.EMPTY_DATAFILTER_ARRAY;
	public static final String copyrightNotice = com.ibm.db2ess.metadata.MetaConstants.COPYRIGHTNOTICE;
	
    public DataFilter[] getProperties() {
        return properties_;
    }
    /**
     * Returns defVal only when no name matches, so a matching property whose runtime value is null
     * still yields null.
     */
    public Object getPropertyRuntimeValue(String name,Object defVal) {
        DataFilter[] df=getProperties();
        int n=df.length;
        for(int i=0;i<n;i++) {
            if(df[i].getName().equals(name)) {
                return df[i].getRuntimeValue();
            }
        }
        return defVal;
    }
    /**
     * Null means either no property with that name or a property whose value is null; the two
     * cases are not told apart.
     */
    public String getPropertyValue(String name) {
        DataFilter[] df=getProperties();
        int n=df.length;
        for(int i=0;i<n;i++) {
            if(df[i].getName().equals(name)) {
                return df[i].getValue();
            }
        }
        return null;
    }
    public void setProperties(List properties) {
    	if(properties==null) {
    		properties_=Util.EMPTY_DATAFILTER_ARRAY;
    		return;
    	}
        // The array is sized to the list, so toArray fills and returns this same array.
        DataFilter[] temp = new DataFilter[properties.size()];
        properties_ = (DataFilter[])properties.toArray(temp);
    }
    public void addDataFilter(DataFilter dataFilter) {
        if(dataFilter==null) {
            return;
        }
        // The parent link is set before the filter is appended, so the stored filter already
        // points back at this holder.
        dataFilter.setParent(this);
        properties_ = (DataFilter[])Util.grow(properties_,dataFilter);
    }
    public void removeDataFilter(String dataFilterName) {
        if(dataFilterName==null) {
            return;
        }
        int index=Util.findDomainByName(properties_,dataFilterName);
        // Only a found index within the current array removes anything; an unknown name leaves the
        // properties unchanged.
        if(index>-1 && index<properties_.length) {
            properties_=(DataFilter[])Util.remove(properties_,index);
        }
    }
    public DataFilter getProperty(String name) {
        DataFilter[] df=getProperties();
        int n=df.length;
        for(int i=0;i<n;i++) {
            if(df[i].getName().equals(name)) {
                return df[i];
            }
        }
        return null;
    }
    abstract public void loadProps(Connection con) throws SQLException;
    /**
     * Inserts this object and its properties into the database.
     *
     * @param conn - a database connection
     *
     * @exception SQLException if a database error occurs
     */    
    public void insert(Connection conn) throws SQLException {
    	// The holder is inserted first, so if that fails no property is written; properties then
    	// go in array order on the same connection.
    	super.insert(conn);
        DataFilter[] df=getProperties();
        int n=df.length;

        for(int i=0;i<n;i++) {
            df[i].insert(conn);
        }
    }
}
