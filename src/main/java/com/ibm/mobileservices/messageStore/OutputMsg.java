package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.MdspMsg;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;

/**
 * base class for the output messages of the message store
 */
public class OutputMsg
{
    private String    adapterName_;
	private String    deviceType_;
	private String    deviceId_;
    private String    subscriptionId_;
    private int       lastMsg_;
    private int       session_;
    private int       messageNumber_;
    /**
     * Protected so that OutputMsgFile can fill the bytes after calling the constructor that takes
     * none.
     */
    protected byte[]  msgBytes_;
	/**
	 * Parsed form of msgBytes_. The byte constructor builds it at once; otherwise getMdspMsg
	 * builds it on first call.
	 */
	private MdspMsg      mdspMsg_= null;
    protected static TraceMgr tr_ = TraceMgr.getInstance(); 
    protected static LogErrorMgr lm_ = LogErrorMgr.getInstance();
	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

    /**
     * constructs a new OutputMsg object.
     *
     * @param   msgBytes        - bytes[] of the message
     * @param   adapterName     - adapter name
     * @param   deviceType      - device type
     * @param   deviceId        - device id
     * @param   session         - session id number
     * @param   subscriptionId  - subscription ID
     * @param   messageNumber   - message number
     * @throws  MessageStoreException if building OutputMsg fails. The error 
     *                                code specifies the exact error.
     */
    public OutputMsg( byte[]     msgBytes,
                             String     adapterName,
                             String     deviceType,
                             String     deviceId,
                             int        session,
                             String     subscriptionId,
                             int        messageNumber )
                             throws MessageStoreException
    {
        this.msgBytes_       = msgBytes;
        this.adapterName_    = adapterName;
        this.deviceType_     = deviceType;
        this.deviceId_       = deviceId;
        this.session_        = session;
        this.subscriptionId_ = subscriptionId;
        this.messageNumber_  = messageNumber;

        try
        {
            // Parsing at construction fixes lastMsg_ up front. A message that cannot be parsed is
            // logged and then reported as MessageStoreException, so no OutputMsg is created.
            this.mdspMsg_ = new MdspMsg(msgBytes);
            // Only the exact string "true" marks the last message. Any other value, including
            // "TRUE", gives 0.
            if (mdspMsg_.getDOMlast_message().equals("true"))
                this.lastMsg_ = 1;
            else
                this.lastMsg_ = 0;
        }
        catch (MdspException me)
        {
            LogErrorMgr.logError( 1,
       		  	          1,
       		  	          new Object[] {
       		  	          			" com,ibm.mobileservices.messageStore.OutputMsg constructor",
       		  	          			adapterName,
									deviceType,
									deviceId,
                                    new Integer(session),
                                    new Integer(messageNumber)},
                          "MobilesServices.messageStoreException",
                           null,
                            me);
       
                          
            throw new MessageStoreException(
                                "Message store - MDSP parsing error");
        }
    }  

    /**
     * constructs a new OutputMsg object.
     * 
     * @param   adapterName     - adapter name
     * @param   deviceType      - device type
     * @param   deviceId        - device id
     * @param   session         - session id number
     * @param   subscriptionId  - subscription ID
     * @param   messageNumber   - message number
     * @throws  MessageStoreException if building OutputMsg fails. The error 
     *                                code specifies the exact error.
     */
    public OutputMsg( String     adapterName,
                             String     deviceType,
                             String     deviceId,
                             int        session,
                             String     subscriptionId,
                             int        messageNumber )
                             throws MessageStoreException
    {
        // This constructor leaves msgBytes_ and mdspMsg_ null and lastMsg_ at its default of 0.
        this.adapterName_    = adapterName;
        this.deviceType_     = deviceType;
        this.deviceId_       = deviceId;
        this.session_        = session;
        this.subscriptionId_ = subscriptionId;
        this.messageNumber_  = messageNumber;
    }

    /**
     * The method returns the name of the adapter which generated the message.
     *
     * @return adapter name
     */
    String getAdapterName()
    {
        return adapterName_;
    }


    /**
     * The method returns the client ID.
     *
     * @return device ID
     */
    String getDeviceId()
    {
        return deviceId_;
    }


    /**
     * The method returns the client type.
     *
     * @return device type
     */
    String getDeviceType()
    {
        return deviceType_;
    }

    /**
     * The method returns 1 if the message is the last message of the 
     * transaction.
     * 
     * @return  int  1: last message, 0: otherwise
     */
    int getLastMsg()
    {
        return lastMsg_;
    }
    /**
     * The method returns the MdspMsg of the message.
     *
     * @return MdspMsg instance
     * @throws MdspException
     */
    MdspMsg getMdspMsg()
                            throws MdspException
    {
        // The parse result is cached after the first call. The method returns null while no bytes
        // have been set.
        if ( (mdspMsg_ == null) && (msgBytes_ != null) )
        {
            mdspMsg_= new MdspMsg(msgBytes_);
        }                                                                                           

        return mdspMsg_;
    }

    

    /**
     * The method returns the message number.
     *
     * @return message number
     */
    int getMessageNumber()
    {
        return messageNumber_;
    }


    /**
     * The method returns the bytes of the message which is retrieved.
     *
     * @return message bytes[]
     */
    public byte[] getMsgBytes()
    {
        // Returns the stored array itself, not a copy, so changes made by a caller are seen by
        // this message.
        return msgBytes_;
    }

    /**
     * The method returns the session id.
     * @return The session id
     *
     */
    int getSession()
    {
        return session_;
    }

    /**
     * The method returns the subscription id.
     *
     * @return subscription ID
     */
    String getSubscriptionId()
    {
        return subscriptionId_;
    }
}
