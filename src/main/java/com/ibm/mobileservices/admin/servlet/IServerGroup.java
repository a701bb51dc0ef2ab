/*
 * Declares the operations on a group of synchronization servers. It adds and removes members and
 * answers queries that pick members by liveness, block state, replication or synchronization
 * flags, host or name. List queries return a raw Vector, and every operation may throw Exception.
 */
package com.ibm.mobileservices.admin.servlet;

import java.util.Vector;

/**
 * The two addServer overloads differ in that the longer one also takes a description, an integer
 * status and a blocked flag. removeServer and getServerByName deal in ISyncServer records.
 */
public interface IServerGroup {
	
    public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";

    
// ------------------------------------------------------------------------

   public String getId() throws Exception;
   
// ------------------------------------------------------------------------

  public void addServer(String name, String ip, int port, boolean replication, boolean synchronization) throws Exception;
   
// ------------------------------------------------------------------------

  public void addServer(String name, String ip, int port, String description, boolean replication, boolean synchronization, int status, boolean blocked) throws Exception;
   
// ------------------------------------------------------------------------

  public void removeServer(ISyncServer iss) throws Exception;
   
// ------------------------------------------------------------------------

  public Vector getAllServers() throws Exception;
      
// ------------------------------------------------------------------------

  public Vector getAliveSyncEnabledServers() throws Exception;
      
// ------------------------------------------------------------------------

  public boolean aliveUnblockedSyncEnabledServerExists() throws Exception;
      
// ------------------------------------------------------------------------

  public Vector getAliveUnblockedReplEnabledServers() throws Exception;
      
// ------------------------------------------------------------------------

  public Vector getAliveServers() throws Exception;
      
// ------------------------------------------------------------------------

  public Vector getServersOnHost(String host) throws Exception;
      
// ------------------------------------------------------------------------

  public Vector getDeadServers() throws Exception;
      
// ------------------------------------------------------------------------

  public ISyncServer getServerByName(String name) throws Exception;

// ------------------------------------------------------------------------

}
