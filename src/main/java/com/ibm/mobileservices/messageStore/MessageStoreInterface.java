package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.MdspException;

import java.util.Vector;

/**
 * A store of input and output messages, keyed by adapter, queue, device type, device id, session
 * and message number. The element type of each returned Vector is not fixed by this interface.
 */
public interface MessageStoreInterface {
      
  static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
  "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
  "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
  "Contract with Examplesoft.";
  
   /**
   Archives the output messages of the given adapter, queue, device type and device id.
   @param adapterName Name of adapter to which message belongs.
   @param qName Name of queue to which message belongs.
   @param deviceType Name of device type to which message belongs.
   @param deviceId Name of device id to which message belongs.
   @throws MessageStoreException Exception thrown when an error is encountered while archiving the messages.
   */
    public void archiveOutMsg(
                          String adapterName,
                          String qName,
                          String deviceType,
                          String deviceId) throws MessageStoreException;        

  /**
   * Deletes ALL of the input and output messages in the message store (for the given adapter(s)).
   * @param adapterNames An array of adapter names for which the messages should be deleted.
   * @throws MessageStoreException Thrown when an exception is encountered while deleting the messages.
   */
  public void deleteAllMessages(String[] adapterNames) throws MessageStoreException;

  /**
   * Identifies the output message by adapter, session and message number only, with no queue,
   * device type or device id.
   */
  public void deleteOutMsg(String adapterName,
                          int session,
                          int messageNumber) throws MessageStoreException;
  
  /**
   * Identifies the output message by all six keys. Note that the session comes before the device
   * id.
   */
  public void deleteOutMsg(
                          String adapterName,
                          String qName,
                          String deviceType,
                          int session,
                          String deviceId,
                          int messageNumber)
                          throws MessageStoreException;

  /**
   * Removes the output messages of one adapter. Input messages are not named here.
   */
  public void deleteOutMsgs(String adapterName) throws MessageStoreException;

  /**
   * Covers the same key set as getRemainingMsgNumbers and getRemainingOutputMsgs, but reports
   * failure with its own leftover-message exception text.
   */
  public Vector determineLeftOverMsgs(
                                    String adapterName,
							                      String qName,
							                      String deviceType,
							                      String deviceId)
                                    throws MessageStoreException;

  /**
   * Takes the input messages to flush as a Vector, keyed by adapter, queue, device type and
   * session but not device id.
   */
  public void flushIn(  
		      			Vector inMsgs,
                  String adapterName, 
		      			String qName,
		      			String deviceType,
                  int session
                  ) throws MessageStoreException;  

    /**
     * Overload keyed by adapter, session, device type and device id, without a queue. The compress
     * and discoverOK options are not available here.
     */
    public void flushOut(String adapterName,
                 				    int session,
                 				    String deviceType,
                 				    String deviceId, boolean deleteAskSet,
                 				    boolean clearInstallDoneFlag) throws MessageStoreException;


  /**
   * Full overload. The two boolean groups are separate: compress and discoverOK, then deleteAskSet
   * and clearInstallDoneFlag, which both overloads share.
   */
  public void flushOut(String adapterName, 
		       String qName, 
		       String deviceType, 
                       String deviceId,
                       int session, 
                       boolean compress, 
                       boolean discoverOK,
		       boolean deleteAskSet,
		       boolean clearInstallDoneFlag)
                       throws MessageStoreException;
  
  /**
   * Input messages of every queue of the adapter.
   */
  public Vector getAllInputMsgs(String adapterName) throws MessageStoreException;

  /**
   * Input messages of one adapter and queue, across all device types and sessions.
   */
  public Vector getAllInputMsgs(String adapterName,
                          String qName)
                          throws MessageStoreException ;
  
  /**
   * Input messages narrowed to one device type and session.
   */
  public Vector getInMsgs(String adapterName, String qName,
                          String deviceType, int session)
                          throws MessageStoreException ;

  /**
   * The only query that can also throw MdspException, so callers must handle parsing failures of
   * stored messages.
   */
  public Vector getAllOutMsgs(
                          String adapterName,
                          String qName)
                          throws MessageStoreException, 
                          MdspException;

  /**
   * Keyed by adapter, session, device type and message number, without a queue or device id. Note
   * that the session comes before the device type, unlike in the six-key overload.
   */
  public byte[] getOutMsg(String adapterName,
                          int session,
                            String deviceType,
                            int messageNumber) 
                            throws MessageStoreException;

  /**
   * Six-key lookup, with the parameters in the same order as the six-key deleteOutMsg.
   */
  public byte[] getOutMsg(String adapterName, 
                          String qName, 
                          String deviceType, 
                          int session, 
                          String deviceId, 
                         int messageNumber)
                         throws MessageStoreException;

  /**
   * Remaining message numbers for a whole adapter and queue, across all devices.
   */
  public Vector getRemainingMsgNumbers(String adapterName, String qName)
    throws MessageStoreException;

	/**
		Gets the numbers of the output messages that remain for the given adapter,
		queue, device type and device id.
		@param adapterName name of adapter to which the messages belong
		@param qName name of queue to which the messages belong
		@param deviceType name of device type to which the messages belong
		@param deviceId name of device id to which the messages belong
		@return a Vector of message numbers
		@throws MessageStoreException thrown if there is some internal Error with message store
	*/
	public Vector getRemainingMsgNumbers(
	  String      adapterName,
	  String      qName,
	  String      deviceType,
	  String      deviceId)
	  throws MessageStoreException;
	
  /**
   * Obtain a list of remaining output messages.
   * @param adapterName Name of adapter to which Output messages belong.
   * @param queueName Queue name to which Output messages belong.
   * @param deviceType Device type to which Output messages belong.
   * @param deviceId Device ID to which Output messages belong.
   * @return A Vector of the remaining output messages.
   * @exception MessageStoreException Thrown when an exception is encountered while
   * obtaining the remaining messages.
   */
    public Vector getRemainingOutputMsgs(String adapterName,
				 String queueName,
				 String deviceType,
                                 String deviceId) throws MessageStoreException;

 	/**
   Brings a message into the message store from an external source.
   @param messageBytes Byte array of message to put in message store.
   @param adapterName Name of adapter to which message belongs.
   @param qName Name of queue to which message belongs.
   @param deviceType Name of device type to which message belongs.
   @param session Session number to which message belongs.
   @param messageNumber Message number of new message.
   @return True if message was successfully placed in store, false otherwise.
   @throws MessageStoreException Thrown when an exception is encountered while trying to put the message into the message store.
 */

  public boolean putInMsg(byte[] messageBytes, String adapterName,
			  String qName, String deviceType,
			  int session, int messageNumber)
    throws MessageStoreException;

    /**
     Put output message into the message store
     @param adapterName Adapter name
     @param qName Queue name
     @param deviceType Device type
     @param deviceId Device ID
     @param session Session number
     @param messageNumber Message number
     @param maxLobSize Maximum LOB size
     @param messageBytes Byte Array containing message
     @exception MessageStoreException Thrown when there is a failure putting message
     */
  
  public void putOutMsg(String adapterName, String qName,
        String deviceType, String deviceId, int session,
        int messageNumber, int maxLobSize, byte[] messageBytes)
        throws MessageStoreException; 
  
}      		// End of interface definition
