/*
 * Supplies the Linux singleton of DProprImpl_Unix8. Apart from constructor tracing it adds
 * nothing, so commands run through the inherited dProprCmd.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

/**
 * linux 8 version of <code>DProprImpl</code>
 */
public class DProprImpl_linux8 extends DProprImpl_Unix8
{

    public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
        "(c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP " +
        "Schedule Contract with IBM Corp.";

    private static final String CLASSNAME = "DProprImpl_linux8";

    private static DProprImpl_linux8 myInstance_  = null;

    private DProprImpl_linux8()
    {
        super();
        if (DSYUtilities.tracingConstructor())
        {
            DSYUtilities.traceConstructor(
                                          CLASSNAME,
                                          null);
        }
    }

    /**
     * Returns a singleton instance of  the DProprImpl
     * for linux 8
     *
     * @return                              DProprImpl
     */
    public static DProprImpl getInstance()
    {
        // Built on the first call only; the private constructor prevents any second instance.
        if(myInstance_==null)
        {
            myInstance_ = new DProprImpl_linux8();
        }
        return myInstance_;
    }

}
