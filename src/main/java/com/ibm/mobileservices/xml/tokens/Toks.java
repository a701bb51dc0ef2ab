/*
 * Holds per-namespace lookup tables that turn integer tokens into tag, attribute-start and
 * attribute-value strings, along with the namespace's type id, alias token and URI string. Callers
 * get a table set through getInstance, which builds one instance per known namespace type on first
 * request and returns the same object afterwards. Any other type gets a fresh empty instance. The
 * get*String methods index their table with token minus 5, so the first string in each table
 * answers token 5.
 */
package com.ibm.mobileservices.xml.tokens;

public class Toks
{
    // Definitions of specific Namespace URIs
    public static final String NS_SYNCML_STR  = "SYNCML:SYNCML1.0";
    public static final String NS_DEVINF_STR  = "syncml:devinf";
    public static final String NS_METINF_STR  = "syncml:metinf";
    public static final String NS_XREL_STR    = "syncml:xrelational";
    public static final String NS_MDSP_STR    = "MDSP:MDSP1.0";
    
    // identifiers for the different Namespaces
    public static final int NS_TYPE_SYNCML    = 0;
    public static final int NS_TYPE_METINF    = 1;
    public static final int NS_TYPE_DEVINF    = 2;
    public static final int NS_TYPE_XREL      = 3;
    public static final int NS_TYPE_MDSP      = 4;
    
    // alias token assignments for the different Namespaces
    public static final int NS_SYNCML_INT     = 0;
    public static final int NS_METINF_INT     = 1;
    public static final int NS_DEVINF_INT     = 2;
    public static final int NS_XREL_INT       = 5;
    public static final int NS_MDSP_INT       = 0;
    
    /**
     * Each stays null until getInstance is first called for its type; no cache field exists for
     * NS_TYPE_XREL.
     */
    private static Toks syncMLInstance_ = null;
    private static Toks metInfInstance_ = null;
    private static Toks devInfInstance_ = null;
    private static Toks mdspInstance_   = null;
    
    /**
     * Empty arrays rather than null, so an instance built by the no-argument constructor still
     * returns non-null tables, though any get*String call on it throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] tagTable_        = new String[0];
    private String[] attrStartTable_  = new String[0];
    private String[] attrValueTable_  = new String[0];
    
    /**
     * -1 and null mark an instance with no namespace, as returned for unknown types.
     */
    private int nsType_               = -1;
    private int nsInt_                = -1;
    private String nsStr_             = null;
    
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";
    
    /**
     * Used by the default branch of getInstance, leaving empty tables and the -1/null namespace
     * values.
     */
    protected Toks()
    {
    }
    
    /**
     * The arrays are stored by reference and the getters return those same arrays, so changing one
     * changes the shared instance every later getInstance caller sees.
     */
    protected Toks( int nsType, int nsInt, String nsStr, String[] tagTable, String[] attrStartTable, String[] attrValueTable )
    {
        nsType_       = nsType;
        nsInt_        = nsInt;
        nsStr_        = nsStr;
        tagTable_      = tagTable;
        attrStartTable_ = attrStartTable;
        attrValueTable_ = attrValueTable;
    }
    
    /**
     * Returns the shared token tables for the given namespace type,
     * or an empty instance for unknown types.
     */
    public static Toks getInstance( int nsType )
    {
        Toks myInstance = null;
        
        switch (nsType)
        {
            case NS_TYPE_SYNCML:
                // Created lazily on the first request for this type; later calls return the same
                // object.
                if(syncMLInstance_ == null)
                {
                    syncMLInstance_ = new com.ibm.mobileservices.xml.tokens.SmlToks();
                }
                myInstance = syncMLInstance_;
                break;
                
            case NS_TYPE_DEVINF:
                if(devInfInstance_ == null)
                {
                    devInfInstance_ = new com.ibm.mobileservices.xml.tokens.DevInfToks();
                }
                myInstance = devInfInstance_;
                break;
                
            case NS_TYPE_MDSP:
                if(mdspInstance_ == null)
                {
                    mdspInstance_ = new com.ibm.mobileservices.xml.tokens.MdspToks();
                }
                myInstance = mdspInstance_;
                break;
                
            case NS_TYPE_METINF:
                if(metInfInstance_ == null)
                {
                    metInfInstance_ = new com.ibm.mobileservices.xml.tokens.MetInfToks();
                }
                myInstance = metInfInstance_;
                break;
            
            // NS_TYPE_XREL and every unlisted value land here; a new empty instance is made on
            // each call and is not cached.
            default:
                myInstance = new Toks();
                break;
        }
        return myInstance;
    }
    
    public String[] getTagTable()
    {
        return tagTable_;
    }
    
    // token values start at 5
    public String getTagString( int token )
    {
        // Token 5 maps to index 0, so token 7 reads tagTable_[2]; a token below 5 or past the
        // table's end throws ArrayIndexOutOfBoundsException.
        return tagTable_[token-5];
    }
    
    public String[] getAttrStartTable()
    {
        return attrStartTable_;
    }
    
    public String getAttrStartString( int token )
    {
        // Uses the same offset of 5 as getTagString, e.g. token 5 returns attrStartTable_[0].
        return attrStartTable_[token-5];
    }
    
    public String[] getAttrValueTable()
    {
        return attrValueTable_;
    }
    
    public String getAttrValueString( int token )
    {
        // Same offset of 5; a token below 5 or beyond the table throws
        // ArrayIndexOutOfBoundsException.
        return attrValueTable_[token-5];
    }
    
    public int getNSType()
    {
        return nsType_;
    }
    
    public int getNSInt()
    {
        return nsInt_;
    }
    
    public String getNSStr()
    {
        return nsStr_;
    }
    
}
