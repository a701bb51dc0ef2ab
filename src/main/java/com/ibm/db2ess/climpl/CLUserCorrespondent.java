/*
 * Identifies the user side of a sync, by device id and user name, to the custom logic policies
 * that receive it. Its flags always report a user, never the source or custom logic.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCorrespondent;

public class CLUserCorrespondent implements CLCorrespondent
{
	public static final String  copyrightNotice = 
		   "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";    
		    
    private String devId_ = null;
	private String user_  = null;
	/**
	 * Public and never assigned in this class, so it stays null unless outside code sets it.
	 */
	public  String stClientString_ = null;

    public
	CLUserCorrespondent(
		String iDeviceId,
		String iUserName
	)
	{
	    devId_   = iDeviceId;
	    user_    = iUserName;
	}
		

       public
       String
       getDeviceId()
       {
                return devId_;
        }


        public
        String
        getUserName()
        {
                return user_;
        }


        public
        boolean
        isCustomLogic()
        {
                // These three flags are constants: each instance reports itself as the user party,
                // whatever device or user it holds.
                return false;
        }


        public
        boolean
        isSource()
        {
                return false;
        }


        public
        boolean
        isUser()
        {
                return true;
        }
}
