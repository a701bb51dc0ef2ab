/*
 * Abstract policy whose subclasses implement execute for a single CLCorrespondent before any
 * CLResult exists.
 */
package com.ibm.db2ess.cl;

public abstract class BeforeTableSyncInPolicy extends CustomLogicPolicy {

	public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public abstract void execute(CLCorrespondent iCorr) throws CLException; 

    /**
     * Final and false, so no subclass can report data updates; readsData and implementsExecute
     * stay true.
     */
    public final boolean updatesData() {
        return false;
    }

}
