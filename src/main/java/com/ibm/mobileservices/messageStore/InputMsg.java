/*
 * Represents one incoming message, keyed by adapter, device type, device ID, session and message
 * number, together with its raw bytes. The first constructor takes the bytes and parses them at
 * once to learn the subscription ID. The second takes a queue name instead and leaves the bytes
 * null, for a subclass or a later setMsgBytes call to supply. Most accessors are package-private,
 * for use by the message store classes.
 */
package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.MdspMsg;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;

public class InputMsg {

    private String adapterName_;
    private String qName_;
    private String deviceType_;
    private String deviceId_;
    private int session_;
    private String subscriptionId_;
    private int messageNumber_;
    protected byte[] msgBytes_;  // MDSP message - set by the first constructor or by a derived class

    protected static TraceMgr tr_ = TraceMgr.getInstance();
    protected static LogErrorMgr lm_ = LogErrorMgr.getInstance();

    public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
    "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
    "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Examplesoft.";

  public InputMsg(String adapterName,
                  String deviceType,
                  String deviceId,
                  int session,
                  int messageNumber,
                  byte[] msgBytes)
                  throws MessageStoreException {
      adapterName_ = adapterName;
      deviceType_ = deviceType;
      deviceId_ = deviceId;
      session_ = session;
      messageNumber_ = messageNumber;

      msgBytes_ = msgBytes;
      //get subscription id from MDSP, if possible
      try {
      	// Null bytes leave the subscription ID null rather than causing a failure.
      	if (msgBytes_ != null) {
	  	 	MdspMsg msg = new MdspMsg (msgBytes_);
	  	 	// The subscription ID is taken as the target adapter named in the parsed message.
	  	 	subscriptionId_ = msg.getDOMTargetAdapter();
      	}
      }
      catch (MdspException me) {
        // A parse failure is logged with the constructor's name and rethrown carrying the
        // parsing-error text, so callers only ever see a MessageStoreException.
        lm_.logError(1, 1, 
          new Object[] { getClass().getName() + ".InputMsg constructor" },
          "MobileServices.exception", null, me);
        throw new MessageStoreException(
          MessageStoreException.C_MESSAGE_STORE_MDSP_PARSING_ERROR);
      }
  }

  /**
   * Constructor used when we don't yet have a msgBytes_ array.
   */
    public InputMsg(String adapterName, String qName,
                  String deviceType,
                  String deviceId,
                  int session,
                  int messageNumber)
                  throws MessageStoreException {
      adapterName_ = adapterName;
      qName_ = qName;
      deviceType_ = deviceType;
      deviceId_ = deviceId;
      session_ = session;
      messageNumber_ = messageNumber;
  }


   String getAdapterName() {
    return adapterName_;
  }

  public String getDeviceId() {
    return deviceId_;
  }

  String getDeviceType() {
    return deviceType_;
  }

  int getMessageNumber() {
    return messageNumber_;
  }

  public byte[] getMsgBytes() {
    return msgBytes_;
  }

  String getQName() {
    return qName_;
  }

  int getSession() {
    return session_;
  }

  String getSubscriptionId() {
    return subscriptionId_;
  }

  /**
   * Replaces the bytes only; the subscription ID is not parsed again, so it keeps whatever value
   * construction left.
   */
  void setMsgBytes(byte[] msgBytes) {
    msgBytes_ = msgBytes;
  }

}      // End of class declaration
