/*
 * Supplies a new CustomSub on each createSub call, through the SubCreator interface.
 */
package com.ibm.db2ess.metadata.sub;

class CustomAdapterSubFactory implements SubCreator
{
    public Sub createSub() { return new CustomSub(); }
	public static final String copyrightNotice =
	 "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
	 + "     All Rights Reserved.  US Government Users Restricted Rights - Use, "
	 + "duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
