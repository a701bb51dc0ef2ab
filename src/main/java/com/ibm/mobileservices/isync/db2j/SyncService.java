/*
 * Holds the settings one sync device needs: a server URI, credentials, a target database and a
 * local database for metadata. They are set either from explicit host, port, user and password
 * arguments or from a Properties object, which is checked while it is read. getConfigStore hands
 * this object to a new ConfigStore, and the package-private getters expose each setting. close
 * closes the most recent config store at most once.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncService;

import java.util.Properties;

/**
 * Implements iSync Service Adapter.
 */
class SyncService implements ISyncService {

  /* ----------------------------
   * Instance variables
   * ---------------------------- */
  private ConfigStore config;
  /**
   * Set only when the second constructor receives a Properties object; otherwise it stays null.
   */
  private Properties props;

  // device specific values
  private String uri;
  private String host;
  private String port;
  private String user;
  private String password;
  /**
   * Filled only from isync.encoding and returned by getCharEncoding; the host/port constructor
   * leaves it null.
   */
  private String codepage;

  // local database to store metadata
  private String controlJdbcUrl;
  private String controlJdbcDriver;
  private String controlDbUserName;
  private String controlDbPassword;

  // target database
  private String targetJdbcUrl;
  private String targetJdbcDriver;
  private String targetDbUserName;
  private String targetDbPassword;

  // maximum message size
  private String transferMax;

  // trace level and protocol version
  private String trace;
  /**
   * Starts as the constructor argument and may be replaced by isync.protocol.version.
   */
  private String protoVersion;

  private String deviceName;
  private String databaseType;

  /**
   * Makes close idempotent, so a second call returns without touching the config store again.
   */
  private boolean closed = false;

  /**
   * Constructor.
   * @param deviceName
   * @param databaseType
   * @param protoVersion
   * @param host
   * @param port
   * @param user
   * @param password
   */
  SyncService(String deviceName, String databaseType, String protoVersion,
      String host, String port, String user, String password) {
    this.uri = "http://" + host;
    if (port != null) {
      this.uri += ":" + port;
    }
    this.deviceName = deviceName;
    this.databaseType = databaseType;
    this.protoVersion = protoVersion;
    this.host = host;
    this.port = port;
    this.user = user;
    this.password = password;
  }

  /**
   * Creates a sync service configured from a Properties object.
   * @param deviceName
   * @param databaseType
   * @param protoVersion
   * @param uri
   * @param propObj
   * @throws ISyncException
   */
  SyncService(String deviceName, String databaseType, String protoVersion,
      String uri, Object propObj) throws ISyncException {
    String func = "createSyncService";
    this.deviceName = deviceName;
    this.databaseType = databaseType;
    this.protoVersion = protoVersion;
    this.uri = uri;
    // A null or non-Properties argument leaves every setting except the four constructor arguments
    // null, since instanceof is false for null.
    if (propObj != null && propObj instanceof Properties) {
      Properties p = (Properties) propObj;
      this.props = p;

      // device specific values
      this.user = p.getProperty("isync.user");
      this.password = p.getProperty("isync.password");

      // target database
      this.targetDbUserName = p.getProperty("target.db.user");
      this.targetDbPassword = p.getProperty("target.db.password");
      this.targetJdbcUrl = p.getProperty("target.db.url");
      this.targetJdbcDriver =p.getProperty("target.db.driver");

      // local database to store metadata
      this.controlDbUserName = p.getProperty("isync.db.user");
      this.controlDbPassword = p.getProperty("isync.db.password");
      this.controlJdbcUrl = p.getProperty("isync.db.url");
      this.controlJdbcDriver = p.getProperty("isync.db.driver");

      String x;
      // for debugging
      x = p.getProperty("isync.trace");
      if (x != null) {
        this.trace = x;
        // Only default, detailed or debug are accepted, in any case; any other value throws
        // ISyncException code 8 carrying that value, so no object is created.
        if (!(x.equalsIgnoreCase("default")
            || (x.equalsIgnoreCase("detailed"))
            || (x.equalsIgnoreCase("debug")))) {
          throw new ISyncException(8, this.trace);
        }
      }

      x = p.getProperty("isync.encoding");
      if (x != null) {
        this.codepage = x;
      }

      x = p.getProperty("isync.messagesize");
      // A missing or blank size leaves transferMax null. The value is kept as the original string
      // and parsed only to check it: "4096" is accepted, while "4k" or " 4096 " with spaces makes
      // parseInt fail and the constructor throw.
      if ((x != null) && (x.trim().length() > 0)) {
        try {
          Integer.parseInt(x);
          this.transferMax = x;
        } catch (NumberFormatException nfe) {
          throw new ISyncException("messagesize " + nfe.toString());
        }
      }

      x = p.getProperty("isync.protocol.version");
      // A blank or missing property keeps the protoVersion passed to the constructor.
      if ((x != null) && (x.trim().length() > 0)) {
        this.protoVersion = x;
      }

    }
  }

  /**
   * Return a ConfigStore for this SyncService.
   * @param targetDir directory in which to create the config store
   *  for the device
   */
  public ISyncConfigStore getConfigStore(String targetDir)
      throws ISyncException {

    // Each call builds a new ConfigStore and replaces the previous reference, so close reaches
    // only the last one created.
    config = new ConfigStore(this, targetDir);
    return config;
  }

  public String getHost() {
    return host;
  }

  public String getPort() {
    return port;
  }

  public String getCharEncoding() {
    return codepage;
  }

  /**
   * The config store is closed only if getConfigStore was called, and only once.
   */
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    // config stays null if getConfigStore was never called.
    if (config != null) {
      config.close();
    }
  }

  String getUri() {
    return uri;
  }
  String getUser() {
    return user;
  }
  String getPassword() {
    return password;
  }
  String getTargetJdbcUrl() {
    return this.targetJdbcUrl;
  }
  String getTargetJdbcDriver() {
    return this.targetJdbcDriver;
  }
  String getTargetDbUserName() {
    return this.targetDbUserName;
  }
  String getTargetDbPassword() {
    return this.targetDbPassword;
  }
  String getControlJdbcUrl() {
    return this.controlJdbcUrl;
  }
  String getControlJdbcDriver() {
    return this.controlJdbcDriver;
  }
  String getControlDbUserName() {
    return this.controlDbUserName;
  }
  String getControlDbPassword() {
    return this.controlDbPassword;
  }
  String getTrace() {
    return this.trace;
  }
  String getDeviceName() {
    return this.deviceName;
  }
  String getDatabaseType() {
    return this.databaseType;
  }
  String getProtocolVersion() {  return this.protoVersion; }
  Properties getProperties() {  return this.props; }
  /**
   * Returns either null or a string already checked to parse as an int.
   */
  String getTransferMax() {  return this.transferMax; }

} // end of class SyncService
