package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncDriver;
import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncService;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;

// ======================================================================
/**
 * IMPL
 * The ConfigStore is an implementation of the ISyncConfigStore interface.
 * It is supplied by a ISyncProvider. This implementation
 * keeps configuration in a file system directory.
 * The subscriptions are managed by the SyncDriver.
 */
 
// ======================================================================
class ConfigStore implements ISyncConfigStore {


 // ------------------------------------------------------------------------
 // INSTANCE variables
 // ------------------------------------------------------------------------


 private SyncService service;


 /**
  * path for the directory containing the configuration store
  */

 private String targetDir;


 /**
  * The name of the device. All subscriptions must use
  * the same device name.
  */

 private String deviceName;
 
 
  /** The type of database being synced
  */

 private String databaseType;


 /** The protocol version used for communication with the server
  */

  private String protoVersion;
 
  
 /** The driver to use for synching
  */

private ISyncDriver driver;


 /** The transfer maximum of the service
  */
 
private String transferMax;
 
 
/**
 * closed is set to true when the configuration store is
 * closed.
 */
 
private boolean closed = false;


/**
 * CONFIG_NAME is the fixed name of the configuration
 */
 
static final String CONFIG_NAME = "CONFIG";


/**
 * ssArray is an array of the subscription sets currently
 * defined
 */
 
private ISyncSubscriptionSet[] ssArray;


// ----------------------------------------------------------------------
// CONSTRUCTOR
// ----------------------------------------------------------------------


// Open the configuration store
 
public ConfigStore(ISyncService iservice, String targetDir) throws ISyncException {
 String func = "getConfigStore";

 // iservice must be a SyncService, or the cast throws ClassCastException.
 service = (SyncService)iservice;
 
 // save the targetDir
 if (targetDir != null && targetDir.trim().length() == 0) {
  // A blank or all-whitespace directory is treated the same as no directory.
  targetDir = null;
 }
 this.targetDir = targetDir;
 // These settings are read from the service once, before the driver is chosen, and are passed
 // unchanged to the driver.
 this.deviceName=service.getDeviceName();
 this.databaseType=service.getDatabaseType();
 this.protoVersion = service.getProtocolVersion();
 this.transferMax = service.getTransferMax();
 // create and open the configuration store
 // based on the type of database we're querying against.

 if(databaseType.equals("db2j")){
  // Matching on the database type is exact and case-sensitive. Any value other than "db2j", "db2"
  // or "sybase" leaves driver null.
  driver = new DB2jSyncDriver(service, this, deviceName, databaseType, protoVersion, transferMax);
 } else if(databaseType.equals("db2")){
  driver = new DB2PeSyncDriver(service, this, deviceName, databaseType, protoVersion, transferMax);
 } else if(databaseType.equals("sybase")){
  driver= new SybSyncDriver(service, this, deviceName, databaseType, protoVersion, transferMax);
 }
 
 //All possible DBDrivers will have inherited the method from DB2jSyncDriver() 
 ((DB2jSyncDriver)driver).openConfigStore(targetDir);
}


// ---- METHODS

/**
 * Returns the path to the directory containing
 * this configuration store. (Used internally).
 */

String getTargetDir() {
 return targetDir;
}

/**
 * @return the driver for this config store
 */

public ISyncDriver getSyncDriver() {
 return driver;
}

/**
 * Retrieves the subscription set for this configuration
 *
 * @return
 * the array of ISyncSubscriptionSet
*/

 public ISyncSubscriptionSet[] getSubscriptionSets() {
  String func = "getSubScriptionSets";

  ISyncSubscriptionSet[] results = null;
  
  // get the subscriptions for this ConfigStore

  results = ((DB2jSyncDriver)driver).getSubscriptionSets();
  return results;
 }

/**
 * purge removes the user data associated with the subscriptions
 */
 
 public final void purge() throws ISyncException {
   ((DB2jSyncDriver)driver).purge();
 }
 
 // ----------------------------------------------------------------------
 //
 // close the configuration store.
 //
 
 public void close() {
 
  // Closing twice is allowed; the second call returns at once.
  if (closed)
   return;

  if (driver != null) {
   try {
    // An ISyncException from the driver is swallowed, and the store is still marked closed.
    driver.close();
   } catch (ISyncException ise) {}
  }
  closed = true;
 }

 }
