/*
 * Keeps one process-wide factory and a map of stores keyed by direction, subscription, device and
 * session. init builds the factory by reflection from a control-database property, with
 * FileSystemStoreFactory as the default. getFactory calls init each time, so callers never need to
 * call init first. getStore returns the cached store for a key, or asks the factory for a new one
 * and caches it. removeStore only drops the store from the map.
 */
package com.ibm.db2ess.messagestores;

import com.ibm.db2ess.utils.CtrlDBPropertiesLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the message stores of the server. The factory class is named by the control database
 * property messagestore.factory; stores are kept by key until they are removed.
 */
public class MessageStoreRepository {
  public static final String IN = "IN";
  public static final String OUT = "OUT";

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private static MessageStoreFactory factory = null;
  private static Map stores = new HashMap();

  /**
   * Creates and initialises the configured factory, once.
   */
  public static synchronized void init() throws MessageStoreException {
    // If an earlier attempt failed, factory is still null, so the next call tries again.
    if (factory != null)
      return;
    try {
      String className = CtrlDBPropertiesLoader.getInstance().getProperty(
        CtrlDBPropertiesLoader.PROP_MSGSTORE_FACTORY, FileSystemStoreFactory.class.getName());
      // The class needs a public no-argument constructor. Errors such as a missing class or a bad
      // cast are wrapped below.
      MessageStoreFactory f = (MessageStoreFactory) Class.forName(className.trim()).newInstance();
      f.init();
      // Set only after f.init succeeds, so other callers never see a factory that failed to
      // initialise.
      factory = f;
    } catch (MessageStoreException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new MessageStoreException("Unable to create the message store factory", ex);
    }
  }

  public static MessageStoreFactory getFactory() throws MessageStoreException {
    init();
    return factory;
  }

  public static synchronized MessageStore getStore(String in_out, String subId, String devId, String sessId)
      throws MessageStoreException {
    // For example, IN, subscription "s1", device "d1" and session "7" give the key "IN/s1/d1/7". A
    // null part appears as "null".
    String key = in_out + '/' + subId + '/' + devId + '/' + sessId;
    MessageStore store = (MessageStore) stores.get(key);
    if (store == null) {
      store = getFactory().getInstance(in_out, subId, devId, sessId);
      // The key is kept on the store so that removeStore can find the map entry.
      store.setStoreKey(key);
      stores.put(key, store);
    }
    return store;
  }

  public static MessageStore getInputStore(String subId, String devId, String sessId) throws MessageStoreException {
    return getStore(IN, subId, devId, sessId);
  }

  public static MessageStore getOutputStore(String subId, String devId, String sessId) throws MessageStoreException {
    return getStore(OUT, subId, devId, sessId);
  }

  /**
   * Forgets the store; its messages stay where the store keeps them.
   */
  public static synchronized void removeStore(MessageStore store) throws MessageStoreException {
    if (store != null && store.getStoreKey() != null)
      stores.remove(store.getStoreKey());
  }
}
