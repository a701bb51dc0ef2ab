package com.ibm.db2ess.xml.tokens;

/**
 * Two-way lookup between words and integer tokens for one XML namespace, with separate tables for
 * tags, attribute names and attribute values. A token is meaningful only together with its kind,
 * since implementations may reuse the same numbers across kinds.
 */
public interface Toks {

	/**
	 * Return an int cooresponding to the namespace in use
	 */
	public int getNameSpaceAsInt();

	/**
	 * Return a string cooresponding to the namespace in use
	 */
	public String getNameSpaceAsString();
	
    /**
     * Return tag name associated with passed in token
     */
	public String getTag(int token);

	/**
     * Return attribute name associated with passed in token
     */
	public String getAttrName(int token);

    /**
     * Return attribute value associated with passed in token
     */
    public String getAttrValue(int token);
	
	
    /**
     * Return tag token associated with passed in name
     */
	public int getTag(String name);


    /**
     * Return attribute token associated with passed in name
     */
	public int getAttrName(String name);

    /**
     * Return attribute value token associated with passed in name
     */
    public int getAttrValue(String name);

    public static final String copyrightNotice = "Licensed Materials - Property of Acme (c) Copyright Acme Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
}
