package com.ibm.mobileservices.messageStore;

import java.util.StringTokenizer;

/**
 * class for interpreting message file names for the LocalFile manager. 
 *
 */
public class OutputMsgFileName
{
    private int       session_;
    private int       messageNumber_;
	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

    /**
     * constructs a new OutputMsgFileName object.
     *
     * @param fileName - file name
     */
    public OutputMsgFileName( String  fileName)
    {
        // The name is <session>_<messageNumber>, so 12_3 gives session 12 and message number 3. A
        // missing part leaves 0, tokens after the second are ignored, and a non-numeric part
        // throws NumberFormatException.
        StringTokenizer   st = new StringTokenizer(fileName,"_");
        if (st.hasMoreTokens())
        {                    
            this.session_ = Integer.parseInt(st.nextToken());
        }
        if (st.hasMoreTokens())
        {                    
            this.messageNumber_ = Integer.parseInt(st.nextToken());
        }
    }


    /**
     * The method returns the message number of the message
     *
     * @return message number
     */
    int getMessageNumber()
    {
        return messageNumber_;
    }

    /**
     * The method returns the session id of the message.
     * @return session id number
     *
     */
    int getSession()
    {
        return session_;
    }

 
}
