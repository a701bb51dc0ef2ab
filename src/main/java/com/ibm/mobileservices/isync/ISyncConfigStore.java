package com.ibm.mobileservices.isync;

/**
 * The configuration store of a device: its subscription sets and the driver that syncs them.
 */
public interface ISyncConfigStore {

  public ISyncDriver getSyncDriver();

  public ISyncSubscriptionSet[] getSubscriptionSets();

  /**
   * Removes the user data of the subscriptions.
   */
  public void purge() throws ISyncException;

  public void close();
}
