package com.ibm.mobileservices.isync.event;

/**
 * Receives the events of a sync; returns one of the ISync.RTNCB_ codes.
 */
public interface ISyncListener {

  public int eventIssued(ISyncEvent event);
}
