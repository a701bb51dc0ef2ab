package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.Messages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class ServerGroupFactory {

  // class constants
  public final static String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

  // class variables
  static private final String  dsyClassName_ = "ServerGroupFactory";

  // class data
  static private String  serverGroupId = null;
  
  /** Instantiate a new object that implements IServerGroup.
   */
  public static IServerGroup getServerGroup(){
     return new ServerGroup();
  }
  
  /**
   * The id is read from the control-table properties on the first call and then kept for the life
   * of the class. A missing key throws SQLException and leaves the cache null, so the next call
   * reads the properties again.
   */
  public static String getServerGroupId() throws java.io.IOException, ClassNotFoundException, java.sql.SQLException {      
      if(null == serverGroupId) {
          Properties dsyProps = com.ibm.db2ess.utils.CtrlDBPropertiesLoader.getInstance();
          serverGroupId = dsyProps.getProperty("INSTALL.DSYINSTANCEID");
          if(null == serverGroupId) {
              throw new java.sql.SQLException("ServerGroupId not found in dsy.properties control table (name='INSTALL.DSYINSTANCEID')");
          }
      }
      return serverGroupId;
  }

  /** Instantiate a new object that implements ISyncServer.
   * If the ip address appears to be for the local host, substitutes in the actual local host ip address.
   * @param name The server nick name.
   * @param ip The server IP address of the designated interface.
   * @param port The data port on the server.
   */
  public static ISyncServer getSyncServer(String name, String ip, int port){
    String dsyMethodName_ = "getSyncServer";
    try{
      if (ip.equalsIgnoreCase("localhost")) {
        InetAddress addr = InetAddress.getLocalHost();
        ip = addr.getHostAddress();
      }
    } catch(UnknownHostException uhe){
      DSYUtilities.traceException(dsyClassName_, dsyMethodName_, uhe);
    }
    return new SyncServer(name, ip, port);
  }
  
  /**
   * Get the name of the local host.  If unavailable for some reason, use "localhost".
   */
  protected static String getLocalHostname() {
    String dsyMethodName_ = "getLocalHostname";

    String hostname = null;
    try {
      InetAddress addr = InetAddress.getLocalHost();
      hostname = addr.getHostName();
    } catch (java.net.UnknownHostException uhe) {
      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(dsyClassName_, dsyMethodName_, Messages.getText(Messages.DSYG001E, new Object[] {uhe}));
      // The caller always gets a usable name, even when the JVM can't resolve the local host.
      hostname = "localhost";
    }
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(dsyClassName_, dsyMethodName_, "hostname=" + hostname + " from JVM");

    return hostname;
  }

  /**
   * Get the ip address of the local host.  If unavailable for some reason, use "127.0.0.1".
   */
  protected static String getDefaultIP() {
    String dsyMethodName_ = "getDefaultIP";

    String ip = null;
    try {
      InetAddress addr = InetAddress.getLocalHost();
      ip = addr.getHostAddress();
    } catch (java.net.UnknownHostException uhe) {
      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(dsyClassName_, dsyMethodName_, Messages.getText(Messages.DSYG001E, new Object[] {uhe}));
      // Loopback is the fallback, so callers never receive null.
      ip = "127.0.0.1";
    }
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(dsyClassName_, dsyMethodName_, "ip=" + ip + " from JVM");

    return ip;
  }

  /**
   * Instantiate a new object that implements ISyncServer.
   * Use dsy.properties for name, host and port.
   * If ip is not specifed in dsy.properties, use getDefaultIP to get it from the JVM.
   * If port in dsy.properties is missing or wrong, default to 8080.  If name is missing, get it from the JVM.
   */
  public static ISyncServer getSyncServer(){
    // Both defaults are computed before the lookups, so getDefaultIP and getLocalHostname run, and
    // may trace, even when the property is set.
    DSYGdfltProperties props = DSYGdfltProperties.getSingleInstance();

    int port = props.getInt("Server.Port", 8080);
    String ip = props.getString("Server.IP", getDefaultIP());
    String name = props.getString("Server.Name", getLocalHostname());
    // Going through the three-argument factory means a configured Server.IP of "localhost" is
    // still replaced with the local address.
    return ServerGroupFactory.getSyncServer(name, ip, port);
  }

}
