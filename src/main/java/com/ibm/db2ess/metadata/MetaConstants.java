/*
 * Holds one notice string in an interface, so the metadata classes can share it as a constant.
 */
package com.ibm.db2ess.metadata;

/**
 * Constants shared by the metadata classes.
 */
public interface MetaConstants {
	/**
	 * Any class that implements this interface can refer to the notice by its simple name.
	 */
	public static final String COPYRIGHTNOTICE =
		"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
