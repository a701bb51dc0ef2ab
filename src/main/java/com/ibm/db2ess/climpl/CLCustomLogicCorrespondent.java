/*
 * Supplies the single correspondent that stands for custom logic itself: it reports isCustomLogic
 * true, isSource and isUser false, and has no device id or user name. Instances come only from
 * getSingleInstance, since the constructor is private.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCorrespondent;

/**
 * Custom Logic correspondent. This is a singleton class.
 *
 */

public class CLCustomLogicCorrespondent implements CLCorrespondent
{
    //////////
    // Fields
    
    private static CLCustomLogicCorrespondent singleInstance_ = null;
    
    public static final String copyrightNotice =
        "Licensed Materials - Property of Acme Systems " +
        "(c) Copyright Acme Systems Inc. 1999, 2003     All Rights Reserved.  " + 
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Acme Systems Inc.";
    
    
    ////////////////
    // Constructors
    
    private CLCustomLogicCorrespondent()
    {    
    }
    
    
    /**
     * Created on the first call; synchronized so that concurrent first calls still share one
     * instance.
     */
    public static synchronized CLCustomLogicCorrespondent getSingleInstance()
    {
        if (singleInstance_ == null)
            singleInstance_ = new CLCustomLogicCorrespondent();
        return singleInstance_;
    }
    

    /////////////////////////////
    // Implementing CLCorrespondent
    
    public String getDeviceId() 
    {
        return null;
    }

    
    public String getUserName() 
    {
        return null;
    }

    
    public boolean isCustomLogic() 
    {
        return true;
    }

    
    public boolean isSource() 
    {
        return false;
    }

    
    public boolean isUser() 
    {
        return false;
    }
}
