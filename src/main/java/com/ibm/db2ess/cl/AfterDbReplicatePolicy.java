/*
 * Abstract policy whose subclasses implement execute to inspect a CLResult once the outcome
 * exists.
 */
package com.ibm.db2ess.cl;

public abstract class AfterDbReplicatePolicy extends CustomLogicPolicy {

	public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public abstract void execute(CLResult iResult) throws CLException; 

    /**
     * Final and false, so no subclass can report data updates; readsData and implementsExecute
     * keep the inherited true.
     */
    public final boolean updatesData() {
        return false;
    }

}
