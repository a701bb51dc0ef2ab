/*
 * Registers one shared Sybase provider with ISyncManager when the class is loaded; getInstance
 * creates the SybISyncProviderImpl on its first call and returns that same object afterwards.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncManager;
import com.ibm.mobileservices.isync.ISyncProvider;

/**
 * Sybase implementation of ISyncProvider.
 */

public class SybISyncProvider extends DB2jISyncProvider {
  private static SybISyncProviderImpl instance;

  static {
    ISyncManager.registerProvider(getInstance());
  }

  public static ISyncProvider getInstance() {
    if (instance == null) {
      instance = new SybISyncProviderImpl();
    }

    return instance;
  }
}
