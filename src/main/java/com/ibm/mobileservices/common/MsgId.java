/*
 * Pairs a client string with a session number as one identifier whose equality and hash both
 * depend on those two values, so instances can serve as keys in hash-based collections.
 */
package com.ibm.mobileservices.common;

public class MsgId
{
    private String client_;

    private int session_;

    private byte[] msgIdByte_;

    private String msgIdString_;

    private int C_END_INDEX_OF_CLIENT = 11;

    public MsgId( String iClient, int iSession )
    {
        client_ = iClient;
        session_ = iSession;
    }

    /**
     * Takes a MsgId. equals(Object) below hands MsgId arguments to it, so collections compare
     * client and session too. A null client_ throws here.
     */
    public boolean equals( MsgId iMsgId )
    {
        boolean result = false;
        if( client_.equals( iMsgId.getClient() ) && (session_ == iMsgId.getSession()) )
        {
            result = true;
        }
        return result;
    }

    public boolean equals( Object iObject )
    {
        // A null or non-MsgId argument gives false without reaching the typed overload, since
        // instanceof is false for null.
        return (iObject instanceof MsgId) && equals( (MsgId) iObject );
    }

    public int hashCode()
    {
        // Uses the same two values that equals compares, so equal ids hash alike; e.g. client "a"
        // (hash 97) with session 2 gives 97*31+2 = 3009, and a null client contributes 0.
        return (client_ == null ? 0 : client_.hashCode()) * 31 + session_;
    }

    public String getClient()
    {
        return client_;
    }

    public int getSession()
    {
        return session_;
    }

    public String toString( String client, int session )
    {
        return client_ + " " + session_;
    }

    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
