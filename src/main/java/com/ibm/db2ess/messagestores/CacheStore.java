package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.engines.mdsp.MdspSession;
import com.ibm.db2ess.engines.mdsp.ReqInfo;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.transports.http.HttpTransportSession;

/**
 * Base for stores addressed by direction, subscription, device and session. Subclasses provide the
 * storage; size and emptiness here come from numberOfMessages and maxMessageNumber.
 */
public abstract class CacheStore implements MessageStore {
  protected String in_out = null;
  protected String subId = null;
  protected String devId = null;
  protected String sessId = null;
  /**
   * Transient, so Java serialization does not write it. After deserialization the key is null
   * until setStoreKey runs again.
   */
  protected transient String storeKey = null;

  public CacheStore(String in_out, String subId, String devId, String sessId) {
    this.in_out = in_out;
    this.subId = subId;
    this.devId = devId;
    this.sessId = sessId;
  }

  public String getDeviceId() {
    return devId;
  }

  public String getSessionId() {
    return sessId;
  }

  public String getSubId() {
    return subId;
  }

  public String getType() {
    return in_out;
  }

  public String getStoreKey() {
    return storeKey;
  }

  public void setStoreKey(String storeKey) {
    this.storeKey = storeKey;
  }

  /**
   * Returns the store key, so this is null until setStoreKey has been called.
   */
  public String toString() {
    return storeKey;
  }

  /**
   * Emptiness depends only on the subclass's numberOfMessages count.
   */
  public boolean isEmpty() throws MessageStoreException {
    return (numberOfMessages() == 0);
  }

  //Check if this message is last (has last flag)
  protected boolean checkLastMsg(byte[] msgBytes) {
    // A throwaway request context, built only to parse the content. Nothing from it is kept.
    ReqInfo reqInfo = new ReqInfo(new MdspSession(new HttpTransportSession()));

    try {
      // Content that does not parse into request info counts as not last. Any exception is traced
      // and also reported as not last, so callers never see parse failures.
      if (reqInfo.setInfoFromContent(null, msgBytes))
        return reqInfo.isLastMsg();
      else
        return false;
    } catch (Exception ie) {
      TraceMgr.traceException(ie, null);
      return false;
    }
  }

  /*
   * @returns The size of the data to be stored.
   */
  public int getDataSize() throws MessageStoreException {
    int start = 0;
    int end = 0;
    int count = 0;
    byte[] msg = null;

    int numOfMsgs = this.numberOfMessages();
    // Assumes the stored numbers are contiguous and end at maxMessageNumber. For example, 3
    // messages with max 10 are read as numbers 8, 9 and 10.
    start = this.maxMessageNumber() - numOfMsgs + 1;
    end = start + numOfMsgs;

    for (int i = start; i < end; i++) {
      // Uses a timeout of 1 rather than a long wait. A number with no message returns null and
      // adds nothing to the total.
      msg = this.getMessage(i, 1L);

      if (msg != null) {
        count += msg.length;
      }
    }
    return count;
  }

  /**
   * Fetches a message from the store.
   * @param timeout Time to wait for the message.
   * @param messageNumber The message to get.
   * @return The message
   * @exception MessageStoreException When an error occurs retreiving the message.
   */
  public abstract byte[] getMessage(int messageNumber, long timeout)
          throws MessageStoreException;

  /**
   * Adds a message to the store. By adding last message, store thinks the message is complete.
   *
   * @param msg The message to add.
   * @throws MessageStoreException when an error occurs.
   */
  public abstract boolean addMessage(int messageNumber, boolean isLastSeg, byte[] msg) throws MessageStoreException;

  /**
   * Must report whether every expected message is present, not just whether a last segment was
   * added.
   */
  public abstract boolean isMsgSetComplete() throws MessageStoreException;

  /**
   * Remove message from the store.
   * @param messageNumber the message number of the message to delete.
   * @return true if a message for messageNumber was deleted from the store.
   * @throws MessageStoreException when an error occurs.
   */
  public abstract boolean removeMessage(int messageNumber) throws MessageStoreException;

  /**
   * @param messageNumber the message number to which all messages up to (and including) should be acknowledged.
   * @return The number of messages deleted.
   * @throws MessageStoreException when an error occurs.
   */
  public abstract int removePreviousMessages(int messageNumber) throws MessageStoreException;

  /**
   * Removes all messages in the store.
   *
   * @return The number of messages deleted.
   * @throws MessageStoreException when an error occurs.
   */
  public abstract int removeAllMessages() throws MessageStoreException;

  /**
   *
   * @return The number of messages in the store.
   * @throws MessageStoreException when an error occurs.
   */
  public abstract int numberOfMessages() throws MessageStoreException;

  /**
   *
   * @return the maximum message number used.
   * @throws MessageStoreException when an error occurs
   */
  public abstract int maxMessageNumber() throws MessageStoreException;

}
