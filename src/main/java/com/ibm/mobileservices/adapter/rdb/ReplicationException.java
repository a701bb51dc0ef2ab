package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

/**
 * This class represents all exceptions thrown by the
 * replication component of the adapter layer.
 */
public class ReplicationException extends Exception
{
    public static final String
        copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

    /**
     * Constructor for when no message is given.
     */
    public ReplicationException()
    {
       // Delegates to the message constructor, so the no-argument form is traced the same way.
       this("Generic Replication Exception");
    }

    /**
     * Constructor for when a message is provided.
     * @param iMessage diagnostic text explaining this exception
     */
    public ReplicationException(String iMessage)
    {
        super(iMessage);
        // Tracing happens at construction, so an instance that is created but never thrown is
        // still traced.
        if(DSYUtilities.tracingException()) {
            DSYUtilities.traceException("ReplicationException", "ReplicationException", this);
        }
    }
}
