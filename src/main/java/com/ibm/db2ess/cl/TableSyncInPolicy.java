/*
 * Abstract policy whose subclasses implement execute over one CLRecord; it keeps the inherited
 * updatesData of true, unlike the Before and After types.
 */
package com.ibm.db2ess.cl;

public abstract class TableSyncInPolicy extends CustomLogicPolicy {

	public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public abstract void execute(CLRecord iRecord) throws CLException; 

}
