/*
 * Registers one lazily built DB2PeISyncProviderImpl with ISyncManager when this class is
 * initialized.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncManager;
import com.ibm.mobileservices.isync.ISyncProvider;

public class DB2PeISyncProvider extends DB2jISyncProvider {

 private static DB2PeISyncProviderImpl instance;

 static {
  ISyncManager.registerProvider(getInstance());
 }

 public static ISyncProvider getInstance() {

  // The first call, made by the static initializer, builds the instance, so later calls return the
  // object already registered.
  if (instance == null) {
   instance = new DB2PeISyncProviderImpl();
  }

  return instance;
 }

}
