package com.ibm.db2ess.metadata;

import com.ibm.db2ess.cl.CLException;
import com.ibm.db2ess.cl.CustomLogicPolicy;
import com.ibm.db2ess.metadata.exceptions.CustomLogicAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.CustomLogicDoesNotExistException;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

/**
 * Custom logic for installed custom logic row ( may not be the current one)
 */
public class CustomLogic extends Domain
{
    private static final String CLASSNAME= "CustomLogic";

    /**
     * Cache of loaded custom logic implementations, keyed by object id and type
     */
    static Hashtable globalCLPolicyCache_ = new Hashtable();

    /**
     * parent Domain object for this object
     */
    protected Domain parent_;
    
    /**
     * object_id of the object this CL policy applies to
     */
    protected byte[] objectId_;

    /**
     * the type of this policy end point ( where this policy hooks in)
     */
    protected int    type_;

    /**
     * fully qualified name of custom logic implementation class 
     */
    protected String className_;

    /**
     * enable flag for this custom logic policy
     */
    protected boolean enabled_ =true;
    
    /**
     * Cached instance of loaded class
     */
    CustomLogicPolicy policyInstance_;

    // type for database before apply
    public static final int TYPE_DATABASE_REPLICATE_BEFORE= 0;

    // type for database after apply
    public static final int TYPE_DATABASE_REPLICATE_AFTER = 1;

    // type for table replicate
    public static final int TYPE_TABLE_REPLICATE = 2;

    // type for table before replicate
    public static final int TYPE_TABLE_REPLICATE_BEFORE = 3;

    // type for table replicate after
    public static final int TYPE_TABLE_REPLICATE_AFTER = 4;

    // type for table syncin
    public static final int TYPE_TABLE_SYNCIN = 5;

    /**
     * Table sync-in hooks run before the table sync-in.
     */
    public static final int TYPE_TABLE_SYNCIN_BEFORE = 6;

    /**
     * Table sync-in hooks run after the table sync-in.
     */
    public static final int TYPE_TABLE_SYNCIN_AFTER = 7;

    /**
     * Equals the last index of POLICY_NAMES, that is, POLICY_NAMES.length - 1.
     */
    public static final int MAX_TYPE_INDEX = 7;
    
    static final String BeforeTableSyncInPolicy = "BeforeTableSyncInPolicy";
    static final String AfterTableSyncInPolicy = "AfterTableSyncInPolicy";
    static final String BeforeTableReplicatePolicy = "BeforeTableReplicatePolicy";
    static final String AfterTableReplicatePolicy = "AfterTableReplicatePolicy";
    static final String BeforeDbReplicatePolicy = "BeforeDbReplicatePolicy";
    static final String AfterDbReplicatePolicy = "AfterDbReplicatePolicy";
    static final String TableReplicatePolicy = "TableReplicatePolicy";
    static final String TableSyncInPolicy = "TableSyncInPolicy";
    
    /**
     * Indexed by the TYPE_ constants, so the order must match them. For example, TYPE_TABLE_SYNCIN
     * is 5 and maps to TableSyncInPolicy. These names are written to XML and parsed back, so
     * reordering changes both directions.
     */
    static final String [] POLICY_NAMES = new String [] 
       {
        BeforeDbReplicatePolicy,
        AfterDbReplicatePolicy,
        TableReplicatePolicy,      
        BeforeTableReplicatePolicy,
        AfterTableReplicatePolicy, 
        TableSyncInPolicy,      
        BeforeTableSyncInPolicy, 
        AfterTableSyncInPolicy

    };
    static final String INSERT_CL = "insert into dsy.cl_impl_map" +
        "(object_id, type, classname, enabled)" + 
        "values(?,?,?,?)"; 

    /**
     * Bind order is class name, enabled, object id, type. getUpdateStmt sets its parameters in
     * exactly this order.
     */
    static final String UPDATE_CL_BY_OBJECT_ID_AND_TYPE = 
        "update dsy.cl_impl_map set classname=?, enabled=? where object_id=? and type=?"; 

    static final String DELETE_CL_BY_OBJECT_ID_AND_TYPE = 
        "delete from dsy.cl_impl_map where object_id=? and type=?"; 
    
    /**
     * List of columns in custom logic
     */
    static final String CL_COLUMNS = " cl.object_id," + " cl.type," + " cl.classname,"
    + " cl.enabled ";

    /**
     * Number of columns in cl table
     */
    static final int CL_COLUMN_COUNT = 4;

    /**
     * Columns come back in CL_COLUMNS order, which construct reads as positions 1 to 4.
     */
    static final String LOAD_CL_BY_OBJECT_ID_AND_TYPE = 
        "select " + CL_COLUMNS +
        " from dsy.cl_impl_map cl" +
        " where object_id=? and type=?";
    static final String ADD_TAG_START= "<AddCustomLogic>";

    static final String ADD_TAG_END= "</AddCustomLogic>";

    static final String RM_TAG_START= "<RemoveCustomLogic>";

    static final String RM_TAG_END= "</RemoveCustomLogic>";

    public static final String copyrightNotice = "Licensed Materials - Property of " +
    "Northwind (c) Copyright Northwind Systems 1999, 2003 " +
    "    All Rights Reserved.  US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Northwind Systems.";

	/**
     * Constructor for Custom Logic.
     */
    public CustomLogic()
    {
    }
    
    /**
     * @see com.ibm.db2ess.metadata.Domain#getGUI()
     */
    public Object getGUI()
    {
        return null;
    }
    
    /**
     * @see com.ibm.db2ess.metadata.Domain#getInsertStmt(java.sql.Connection)
     */
    protected PreparedStatement getInsertStmt( Connection con) throws SQLException
    {
        PreparedStatement pStmt = con.prepareStatement(CustomLogic.INSERT_CL);
        
        pStmt.setBytes(1, objectId_);
	    pStmt.setInt( 2, type_);
        // The class name is trimmed only in the stored row. className_ in memory keeps any
        // surrounding blanks.
        pStmt.setString( 3, StrUtil.trim( className_));
        // Enabled is stored as "Y" or "N". construct maps anything other than "Y", including null,
        // back to false.
        pStmt.setString(4, enabled_ ? "Y" : "N");
        return pStmt;
    }
    
    /**
     * @see com.ibm.db2ess.metadata.Domain#getUpdateStmt(java.sql.Connection)
     */
    protected PreparedStatement getUpdateStmt( Connection con) throws SQLException
    {
        PreparedStatement pStmt = con.prepareStatement(CustomLogic.UPDATE_CL_BY_OBJECT_ID_AND_TYPE);
        
        pStmt.setString( 1, StrUtil.trim( className_));
        pStmt.setString(2, enabled_ ? "Y" : "N");
        pStmt.setBytes(3, objectId_);
	    pStmt.setInt( 4, type_);
        return pStmt;
    }
    
    /**
     * @see com.ibm.db2ess.metadata.Domain#getDeleteStmt(java.sql.Connection)
     */
    protected PreparedStatement getDeleteStmt( Connection con)
    throws SQLException
    {
        PreparedStatement pStmt = con.prepareStatement(CustomLogic. DELETE_CL_BY_OBJECT_ID_AND_TYPE);
        
        pStmt.setBytes( 1, objectId_);
 	    pStmt.setInt( 2, type_);
        return pStmt;
    }

     /**
     * @see com.ibm.db2ess.metadata.Domain#getLoadStmt(java.sql.Connection)
     */
    protected PreparedStatement getLoadStmt( Connection con) throws SQLException
    {
        PreparedStatement pStmt = con.prepareStatement(CustomLogic.LOAD_CL_BY_OBJECT_ID_AND_TYPE);
        
        pStmt.setBytes( 1, objectId_);
 	    pStmt.setInt( 2, type_);
        
        return pStmt;
    }

    /**
     * @see com.ibm.db2ess.metadata.Domain#getLoadIdStmt(java.sql.Connection)
     */
    protected PreparedStatement getLoadIdStmt( Connection con)
    throws SQLException
    {
        /* CL does not have id, load uses objectId and type*/
        return null;
    }
    
    /**
     * The offset is ignored, so the result set must start with the four CL_COLUMNS. setType also
     * sets the name from the type.
     */
    public void construct( ResultSet rs, int offset) throws SQLException
    {
        objectId_ = rs.getBytes( 1);
        setType( rs.getInt( 2));
        className_ = rs.getString( 3);
        enabled_ = "Y".equals( rs.getString( 4));
    }
    
    public void getAddXML( StringBuffer buff, int indent)
    {
        // Attributes are indented one level deeper than the enclosing tag.
        char[] space = Util.repeat(indent, Util.xmlspace);
        buff. append( Util.CRLF);
        buff. append( space);
        buff. append( ADD_TAG_START);
        char[] space2 = Util.repeat( indent+1, Util.xmlspace);
        XMLUtil.addAttrib( buff, "PolicyType",
            getFriendlyTypeName(type_), space2);
        XMLUtil.addAttrib( buff, "ClassName", className_, space2);
        XMLUtil.addAttrib( buff, "Enabled", enabled_ ? "Y" : "N", 
            space2);
        buff. append( Util.CRLF);
        buff. append( space);
        buff. append( ADD_TAG_END);
    }
    public void getDropXML( StringBuffer buff, int indent)
    {
        char[] space = Util.repeat(indent, Util.xmlspace);
        buff. append( '\n');
        buff. append( space);
        buff. append( RM_TAG_START);

        // A removal carries only the policy type, because rows are keyed by object id and type.
        XMLUtil.addAttrib( buff, "PolicyType",
            getFriendlyTypeName(type_), 
            Util.repeat( indent + 1, Util.xmlspace));

        buff. append( '\n');
        buff. append( space);
        buff. append( RM_TAG_END);
    }

    public static String getFriendlyTypeName(int  type)
    {
        // An out-of-range type falls back to its decimal text, for example 9 gives "9".
        // getTypeIndexFromFriendlyTypeName parses that text back to 9.
        return (type > -1 && type < POLICY_NAMES.length ?
                POLICY_NAMES[type] :
                String.valueOf( type));
    }
    
    /**
     * Names match case-insensitively, so "tablesyncinpolicy" returns 5. Anything else goes to
     * Integer.parseInt: "12" returns 12 with no range check, and a null or non-numeric name throws
     * NumberFormatException.
     */
    public static int getTypeIndexFromFriendlyTypeName(String typeName)
    throws NumberFormatException
    {
        for (int i = 0; i < POLICY_NAMES.length; i++ )
        {
            if (POLICY_NAMES[i].equalsIgnoreCase( typeName))
            {
                return i;
            }
        }
        // default to let get valid index or throw NumberFormatException
        return Integer.parseInt(typeName); 
    }
    /**
     * Gets the className.
     * @return Returns a String
     */
    public String getClassName()
    {
        return className_;
    }

    /**
     * Gets the enabled.
     * @return Returns a boolean
     */
    public boolean isEnabled()
    {
        return enabled_;
    }

    /**
     * Gets the object id.
     * @return Returns a byte[]
     */
    public byte[] getObjectId()
    {
        return objectId_;
    }
    /**
     * Gets the parent.
     * @return Returns the parent Domain
     */
    public Domain getParent()
    {
        return parent_;
    }

    /**
     * Gets the type.
     * @return Returns a int index into POLICY_NAMES
     */
    public int getType()
    {
        return type_;
    }

    /**
     * Sets the className.
     * @param className The className to set
     */
    public void setClassName(String className)
    {
        className_ = className;
    }

    /**
     * Sets the enabled.
     * @param enabled The enabled to set
     */
    public void setEnabled(boolean enabled)
    {
        enabled_ = enabled;
    }

    /**
     * Sets the object id.
     * @param objectId The object id to set
     */
    public void setObjectId( byte[] objectId)
    {
        objectId_ = objectId;
    }
    
    /**
     * @see com.ibm.db2ess.metadata.Domain#setParent(com.ibm.db2ess.metadata.Domain)
     */
    public void setParent(Domain parent)
    {
        parent_ = parent;
        // Copies the parent's byte id and overwrites any id set earlier by setObjectId. The parent
        // must not be null.
        this.objectId_ = parent.getByteId();
    }

    /**
     * Sets the type - the codepoint for where it hooks
     * @param type The type to set
     */
    public void setType(final int type)
    {
        type_ = type;
        // The name is always derived from the type, so the two stay consistent.
        setName( getFriendlyTypeName( type));
    }

    /**
     * @see com.ibm.db2ess.metadata.Domain#createAlreadyExistsException(java.sql.SQLException)
     */
    public SQLException createAlreadyExistsException(SQLException e)
    {
        return new CustomLogicAlreadyExistsException(this, e);
    }

    /**
     * @see com.ibm.db2ess.metadata.Domain#createDoesNotExistException(java.sql.SQLException)
     */
    public SQLException createDoesNotExistException(SQLException e)
    {
        return new CustomLogicDoesNotExistException(this, e);
    }
    
    /**
     * Return an instance of CustomLogicPolicy for this CustomLogic. This is
     * the method to be called to get the custom logic policy impl for
     * this CustomLogic
     * @return CustomLogicPolicy that implements this CustomLogic
     * @throws CLException diagnostics and linked to cause found 
     */
    public synchronized CustomLogicPolicy getCustomLogicPolicy()
    throws CLException
    {
        // If we have never instantiated this CL, do so by loading the class
        if ( policyInstance_ == null)
        {
            // The method locks only this instance. The cache is static and shared by every
            // CustomLogic with the same object id and type.
            try
            {
                String key = "";
                Object[] ref;

                // Attempt to get this custom logic implementation class from
                // the cache
                key = DSYUtilities.toHex(getObjectId()) + getType();
                // The key is the hex object id followed by the decimal type. For example, id bytes
                // shown as "0A1B" with type 3 give "0A1B3".
                ref = (Object[]) globalCLPolicyCache_.get(key);

                // Have not seen this custom logic implementation before
                if ( ref == null)
                {
                    // Load custom logic class, cache it and return it
                    policyInstance_ = (CustomLogicPolicy) 
                            Class.forName(className_).newInstance();
                    // A newly loaded class name needs a public no-argument constructor and must
                    // implement CustomLogicPolicy. Any failure falls into the catch below. The
                    // second slot is always set to TRUE in this method.
                    ref = new Object[2];
                    ref[0] = policyInstance_;
                    ref[1] = Boolean.TRUE;
                    globalCLPolicyCache_.put(key, ref);
                }
                else
                {
                    /**
                     * Have encountered this CL before.
                     * Check if same CL class name as before - if not then 
                     * load the new class.
                     */
                    policyInstance_ = (CustomLogicPolicy) ref[0];

                    // if name is the same, then use cached version
                    if (policyInstance_.getClass().getName().equals(
                        className_))
                    {
                        // The same class name reuses the cached instance, so all objects with this
                        // key share one policy instance.
                        ref[1] = Boolean.TRUE;
                    }
                    else
                    {
                        // Otherwise, the custom logic class has changed:
                        // load custom logic class, cache it and return it
                        policyInstance_ = (CustomLogicPolicy) Class.forName(
                            className_).newInstance();
                        // A changed class name replaces the cache entry for every later caller
                        // with this key.
                        ref = new Object[2];
                        ref[0] = policyInstance_;
                        ref[1] = Boolean.TRUE;
                        globalCLPolicyCache_.put(key, ref);
                    }
                }
            } // end try for loading class
            catch (Exception e)
            {
                /**
                 * An error has occurred during the class loading 
                 * process.  Trace the class path, log a message and
                 * throw an exception highlighting the error.
                 */
                try
                {
                    // A failure while tracing the class path is only traced, so the original load
                    // error is still the one logged and thrown.
                    String cp = System.getProperty("java.class.path");
                    DSYUtilities.traceError(CLASSNAME, 
                        "getCustomLogicPolicy", "CLASSPATH=" + cp);
                }
                catch (Exception ee)
                {
                    DSYUtilities.traceException(CLASSNAME, 
                        "getCustomLogicPolicy", ee);
                }
                // Building this message requires parent_ to be set.
                String msg = "Could not load CustomLogic " + 
                        className_
                    + " of type " + getType() + "=" +getFriendlyTypeName(getType())
                    + " for CustomLogicHolder " + parent_.getName()
                    + " because of " + e;

                String [] msgArgs = { className_ };
                DSYDatabase.getSingleInstance().
                    log(Messages.DSYG013E, msgArgs);
                throw new CLException(msg, e);
            }
            return policyInstance_;
        }
        else
        {
            return policyInstance_;
        }
    }
 
   /**
    * @see com.ibm.db2ess.metadata.Domain#toCompareString()
    */
   public String toCompareString()
   {
       // Gives "type;classname;Y/N", for example "3;com.acme.Foo;Y". The object id is not part of
       // the comparison.
       return String.valueOf(type_) + ';' + className_ + ';' +
           DSYUtilities.toYN(enabled_);
   }
   
}
