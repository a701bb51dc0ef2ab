package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Name/Value pairs of data that gets sent to the client.
 */
public abstract class DataFilter extends Domain {
    protected Domain parent_;
    protected byte [] parentId_;
    protected String value_;
    
    //placeholder for at runtime DataFilter values after keyword substitution
    protected String runtimeValue_;
    
    /**
     * isKeyword tests the stored value against this list.
     */
    public static String [] KEYWORDS = {"$USERNAME"};
    
	public static final String copyrightNotice = 
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    

    protected DataFilter() {
    }

    /**
     * Construct instance from the result set row
     * (parent id, name, value in columns 1 to 3).
     */
    public void construct(ResultSet rs, int offset) throws SQLException {
        // The offset argument is ignored and columns 1 to 3 are always read. Any query feeding
        // this method must select parent id, name and value first, in that order.
        parentId_ = rs.getBytes(1);
        name_ = rs.getString(2);  
        value_ = rs.getString(3);     
        // The runtime value starts equal to the stored value until setRuntimeValue replaces it.
        runtimeValue_ = value_;    
    }

    /**
     * @return parent_
     */
    public Domain getParent() {
        return parent_;
    }

    /**
     * @return value_
     */
    public String getValue() {
        return value_;
    }

    /**
     * Here the stored value doubles as the default; ClientDataFilter overrides this with its own
     * field.
     */
    public String getDefaultValue() {
    	return value_;
    }
    
    /**
     * Sets the parent_.  Also sets the parentId_
     * @param parent The parent to set
     */
    public void setParent(Domain parent) {
        parent_ = parent;
        // parent must not be null. parentId_ is taken from it here, but setParentId can later
        // change it alone.
        parentId_ = parent.getByteId();
    }

    /**
     * Sets the value_.
     * @param value The value to set
     */
    public void setValue(String value) {
        value_ = value;
    }

    /**
     * @return parentId_
     */
    public byte[] getParentId() {
        return parentId_;
    }

    /**
     * Sets the parentId_.
     * @param parentId The parentId to set
     */
    public void setParentId(byte[] parentId) {
        this.parentId_ = parentId;
    }

    /**
     * Get the GUI representation for this object
     */
    public Object getGUI() {
        return null;
    }
    
    /**
     * @see com.ibm.db2ess.metadata.Domain#getType()
     */
    public abstract int getType();
    
    /**
     * Method isKeyword.
     * @return boolean
     */
    public boolean isKeyword() {
    	return DSYUtilities.contains(KEYWORDS, this.getValue());
    }
    
    public String toString() {
    	return "[Name=" + this.name_ + ", Value=" + this.value_ + ']';
    }
    
    public String getRuntimeValue() {
		return runtimeValue_;
	}
    
    /**
     * Package-private, so only classes in this package set the substituted value.
     */
    void setRuntimeValue(String value) {
    	runtimeValue_ = value;
    }
}
