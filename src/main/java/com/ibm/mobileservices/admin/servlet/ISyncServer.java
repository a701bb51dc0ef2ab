/*
 * Describes one server's record in the group: its address, flags, an integer status with a text
 * form, and a comparison with another record. HTTPRemoteServiceObject builds its request URL from
 * getIP and getPort. The servlet's init writes status 0 to this server's record.
 */
package com.ibm.mobileservices.admin.servlet;

/**
 * equals(ISyncServer) overloads rather than overrides Object.equals, so collection lookups and any
 * call through an Object reference do not use it. HTTPRemoteServiceObject calls it directly to
 * tell whether a target is the local server. Every method except equals may throw Exception.
 */
public interface ISyncServer {
    public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";

// ------------------------------------------------------------------------

  public boolean getBlocked() throws Exception;
   
// ------------------------------------------------------------------------

  public void setBlocked(boolean blocked) throws Exception;
   
// ------------------------------------------------------------------------

  public String getDescription() throws Exception;
   
// ------------------------------------------------------------------------

  public void setDescription(String description) throws Exception;   
   
// ------------------------------------------------------------------------

  public void setName(String name) throws Exception;   
   
// ------------------------------------------------------------------------

  public String getName() throws Exception;
   
// ------------------------------------------------------------------------

  public void setIP(String ip) throws Exception;   
   
// ------------------------------------------------------------------------

  public String getIP() throws Exception;
   
// ------------------------------------------------------------------------

  public boolean getReplication() throws Exception;
   
// ------------------------------------------------------------------------

  public void setReplication(boolean replication) throws Exception;
   
// ------------------------------------------------------------------------

  public boolean getSynchronization() throws Exception;
   
// ------------------------------------------------------------------------

  public void setSynchronization(boolean replication) throws Exception;
   
// ------------------------------------------------------------------------

  public String getHost() throws Exception;
   
// ------------------------------------------------------------------------

  public void setHost(String host) throws Exception;
   
// ------------------------------------------------------------------------

  public int getPort() throws Exception;

// ------------------------------------------------------------------------

  public void setPort(int port) throws Exception;   
   
// ------------------------------------------------------------------------

  public boolean getAlive() throws Exception;
   
// ------------------------------------------------------------------------

  public int getStatus() throws Exception;

// ------------------------------------------------------------------------

  public String getStatusAsText() throws Exception;   
   
// ------------------------------------------------------------------------

  public void setStatus(int status) throws Exception;   

// ------------------------------------------------------------------------

  public boolean equals(ISyncServer iss2);

}
