/*
 * Describes the running sync server to anyone who asks the event handler. SimulateSyncServer fills
 * one in through SyncServerInfoImpl. An empty server ID causes
 * SyncServerEventHandler.getSyncServerInfo to replace the stored info with a copy that carries the
 * built-in ID.
 */
package com.ibm.mobileservices.admin.server.events;

//--------------------------------------------------------------------------
//IBM DB2 Everyplace
//--------------------------------------------------------------------------

// **************************************************************************
/**
 * <P>
 * This interface provides general information about the sync server.
 */
//**************************************************************************

public interface SyncServerInfo
{

  // **************************************************************************
  /** assessor methods API */
  //**************************************************************************

  public String getBuildID();

  public String getDSYINSTDIR();

  public String getPatchLevel();

  public String getPlatform();

  public String getServerGroupID();

  public String getServerID();

  public String getVersion();

  public boolean isReplEnabled();

  public boolean isSyncEnabled();


} // interface
