package com.ibm.db2ess.messagestores;

/**
 * An object to store queued messages.  There are two types of message stores, incoming and outgoing,
 * that are used for communication between the MD-Server and the devices.
 * <ul>
 *   <li> in: Contains messages sent from the device to the MD-Server.
 *   <li> out: Contains messages sent from the MD-Server to the device.
 * </ul>
 * <br>Note: the class that implements this interface should have a constructor that accepts 4 string parameters:
 * in_out, subId, devId, sessId; these parameters will be passed to the constructor (in this order) when a
 * messagestore is constructed.
 */

public interface MessageStore {
  /**
   * Interface constants are implicitly public static final and are inherited by every
   * implementation, including CacheStore.
   */
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Fetches a message from the store.
   * @param messageNumber The message to get.
   * @param timeout Time to wait for the message.
   * @return The message
   * @exception MessageStoreException When an error occurs retreiving the message.
   */
  public byte[] getMessage(int messageNumber, long timeout)
          throws MessageStoreException;

  /**
   * Adds a message to the store. By adding last message, store thinks the message is complete.
   *
   * @param msg The message to add.
   * @throws MessageStoreException when an error occurs.
   */
  public boolean addMessage(int messageNumber, boolean isLastSeg, byte[] msg) throws MessageStoreException;

  /**
   * Remove message from the store.
   * @param messageNumber the message number of the message to delete.
   * @return true if a message for messageNumber was deleted from the store.
   * @throws MessageStoreException when an error occurs.
   */
  public boolean removeMessage(int messageNumber) throws MessageStoreException;

  /**
   * Removes all messages in the store.
   *
   * @return The number of messages deleted.
   * @throws MessageStoreException when an error occurs.
   */
  public int removeAllMessages() throws MessageStoreException;

  /**
   * @param messageNumber the message number to which all messages up to (and including) should be acknowledged.
   * @return The number of messages deleted.
   * @throws MessageStoreException when an error occurs.
   */
  public int removePreviousMessages(int messageNumber) throws MessageStoreException;

  /**
   *
   * @return The number of messages in the store.
   * @throws MessageStoreException when an error occurs.
   */
  public int numberOfMessages() throws MessageStoreException;


  /**
   *
   * @return the maximum message number used.
   * @throws MessageStoreException when an error occurs
   */
  public int maxMessageNumber() throws MessageStoreException;

  /*
   * @returns The size of the data to be stored.
   */
  public int getDataSize() throws MessageStoreException;

  /**
   *
   * @return true is this message store is empty.
   * @throws MessageStoreException when an error occurs.
   */
  public boolean isEmpty() throws MessageStoreException;

  /**
   * @return the subscription id of this message store.
   */
  public String getSubId();

  /**
   * @return the device id of this message store.
   */
  public String getDeviceId();

  /**
   * @return the session id of this message store.
   */
  public String getSessionId();

  /**
   * @return the type (direction) of this messagestore.
   */
  public String getType();

  /**
   * @return the key used to reference this messagestore.
   */
  public String getStoreKey();

  /**
   * Sets the key to be used to reference this messagestore.
   *
   * Once this message store key has been set it should not be changed.
   *
   * @param storeKey The key to be used for this message store.
   */
  public void setStoreKey(String storeKey);

  // Verify that this set of msgs is complete, i.e. all expected msgs exists
  public boolean isMsgSetComplete() throws MessageStoreException;
}
