/*
 * A checked exception for message store failures, whose message is normally one of the text
 * constants declared here. Creating one with a message logs it at once through LogErrorMgr,
 * passing the exception itself. The no-argument constructor logs nothing and leaves lm_ null.
 */
package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.util.LogErrorMgr;

public class MessageStoreException extends Exception {

  public final static String  C_MESSAGE_STORE_CREATION_FAILED                = "Message store creation failed";
  public final static String  C_MESSAGE_STORE_INIT_FAILED                = "Message store init failed";
  public final static String  C_MESSAGE_STORE_DELETE_STORE_FAILED            = "Message store delete store failed";
  public final static String  C_MESSAGE_STORE_PUT_INPUT_MSG_FAILED           = "Message store put input message failed";
  public final static String  C_MESSAGE_STORE_DELETE_OUT_MSGS_FAILED         = "Message store delete output messages failed";
  public final static String  C_MESSAGE_STORE_DELETE_IN_MSGS_FAILED          = "Message store delete input messages failed";
  public final static String  C_MESSAGE_STORE_METHOD_NOT_SUPPORTED           = "Message store method not supported for the configured message store";
  public final static String  C_MESSAGE_STORE_EXCEPTION                      = "Message store exception";
  public final static String  C_MESSAGE_STORE_DUPLICATE_MESSAGE_RECEIVED     = "Message store - received duplicate message";
  public final static String  C_MESSAGE_STORE_MDSP_PARSING_ERROR			 = "Message store - MDSP parsing error";
  public final static String  C_MESSAGE_STORE_FILE_NOT_FOUND			= "Message store file not found";
  public final static String  C_MESSAGE_STORE_IOEXCEPTION		= " Message store I/O Exception";
  /**
   * Error string given to indicate that we were unable to archive the output
   * messages.
   */
  public final static String  C_MESSAGE_STORE_ARCHIVE_MSG_FAILED 
                                                            = "Message store archive output message failed";
  public final static String  C_MESSAGE_STORE_SORT_LEFTOVER_MSG_EXCEPTION 
                                                    = "Message store sort leftover output message exception";
  public final static String   C_MESSAGE_STORE_DETERMINE_LEFTOVER_MSG_EXCEPTION 
                                                    = "Message store determine leftover output message exception";
    /**
     * Indicates we could not get a DB connection.
     */
  public static final String   C_MESSAGE_STORE_GET_CONNECTION_FAILED = "Message store get DB connection failed";
  /**
   * Set only by the message constructor; it stays null for instances made with no message.
   */
  protected LogErrorMgr  lm_;
  
  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
  "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
  "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
  "Contract with Examplesoft.";

  public MessageStoreException () {
    super();
  }

  /**
   * Because logging happens here, the failure is recorded where the exception is created, even if
   * a caller later catches and discards it.
   */
  public MessageStoreException (String s) {
    super (s);
    
    lm_ = LogErrorMgr.getInstance();
    lm_.logError(1, 1, 
      null, null, null, this);
    
  }

}
