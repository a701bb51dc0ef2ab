package com.ibm.db2ess.messagestores;

import java.util.List;

/**
 * This interface is implemented by a class that is used to provide access to message stores.
 * The implementation should implement a <code>public init()</code> method that accepts no parameters.
 * This method is called once at startup, to provide an opportunity to initialize the store,
 * for example, to create an underlying database table, or initialize a repository.
 * <p>Messagestores, instances of the <code>MessageStore</code> interface, are
 * stored as objects within a message store repository in memory.
 * </p>
 */

public interface MessageStoreFactory {

  /**
   * Inherited by every factory implementation as a public static final constant.
   */
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  /**
   * Gets the messageStore object associated with a subscription/device.
   *
   * @param in_out Direction of the message within the MD-Server context.
   * @param subId The subscription id
   * @param devId The device id
   * @param sessId The session
   * @return The messagestore object associated with the subscription/device
   *
   * @throws MessageStoreException When an error occurs retrieving the messaegstore.
   */
  public MessageStore getInstance(String in_out, String subId, String devId,
                                  String sessId) throws MessageStoreException;

  /**
   * Unlike getInstance, this takes no session id.
   */
  public String[] getDirList(String in_out, String subId, String devId)
          throws MessageStoreException;

  /**
   * performs the necessary cleanup activities required for a given subscription that has been deleted.
   * @param subId The subscription id
   * @throws MessageStoreException if the cleanup cannot be performed.
   */
  public void removeStoreWithSubId(String subId) throws MessageStoreException;

  /**
   * performs the necessary steps to archive the messages for the previous device.
   * @param devId The device id
   * @throws MessageStoreException if the cleanup cannot be performed.
   */
  public void archiveStoreForDevId(String devId) throws MessageStoreException;

  /**
   * @return A list of all MessageStores.
   * @throws MessageStoreException when an error occurs.
   */
  public List getAllStores() throws MessageStoreException;

  /**
   * @param in_out Message store type
   * @return A List of the messageStores with the given type.
   * @throws MessageStoreException when an error occurs.
   */
  public List getStoresWithInOut(String in_out) throws MessageStoreException;

  /**
   * Initializes the messagestore implementation.  This method is called at startup to provide an opportunity
   * for the message store implementation to initialize the store, for example, to ensure that the database table exists.
   * If the implementation does not need this initialization step, method body can be left empty.
   *
   * @throws MessageStoreException when an error occurs
   */
  public void init() throws MessageStoreException;

  /**
   * Performs any necessary cleanup for the messagestore implementation when the MessageStoreRepository is destroyed.
   * If the implementation does not need this cleanup step, the method body can be left empty.
   *
   * @throws MessageStoreException when an error occurs
   */
  public void destroy() throws MessageStoreException;
}
