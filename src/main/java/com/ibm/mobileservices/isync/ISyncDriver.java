package com.ibm.mobileservices.isync;

import com.ibm.mobileservices.isync.event.ISyncListener;

/**
 * Runs the synchronization of a configuration store. sync, syncConfig and resume return one of
 * the ISync.RTN_ codes.
 */
public interface ISyncDriver {

  public int sync() throws ISyncException;

  public int syncConfig() throws ISyncException;

  public int resume() throws ISyncException;

  public void setSyncListener(ISyncListener listener);

  public void cancelSync();

  public String getPref(int preference) throws ISyncException;

  public void setPref(int preference, String prefValue) throws ISyncException;

  public void close() throws ISyncException;
}
