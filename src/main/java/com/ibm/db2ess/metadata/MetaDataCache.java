package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.util.DomainCache;

import java.util.List;

/**
 * One DomainCache per element type. Every method except getConfigLevel is synchronized on this
 * instance.
 */
class MetaDataCache {
  /* 
     Caches holding the data elements of this model, one per element type.
     They are emptied only by clear() or init().
  */
  DomainCache subs_;
  DomainCache apps_;
  DomainCache adapters_;
  DomainCache masters_;
  DomainCache mirrors_;
  /**
   * -1 means no configuration level is recorded. clear() resets it; init() leaves it as is.
   */
  int configLevel_ = -1;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  MetaDataCache() {
    init();
  }

  /**
   * Replaces every cache with a fresh one rather than emptying the old ones.
   */
  public synchronized void init() {
    subs_ = new DomainCache();
    apps_ = new DomainCache();
    adapters_ = new DomainCache();
    masters_ = new DomainCache();
    mirrors_ = new DomainCache();
  }

  //Add a single Sub to this cache.
  public synchronized void put(Sub sub) {

    subs_.put(sub);
  }

  // Add a list of Subs to this cache.
  public synchronized void putSubs(List list) {
    subs_.putAll(list);
  }

  //Add a single App to this cache.
  public synchronized void put(App app) {

    apps_.put(app);
  }

  // Add a list of Apps to this cache.
  public synchronized void putApps(List list) {
    apps_.putAll(list);
  }

  //Add a single Adapter to this cache.
  public synchronized void put(Adapter adapter) {

    adapters_.put(adapter);
  }

  // Add a list of Adapters to this cache.
  public synchronized void putAdapters(List list) {
    adapters_.putAll(list);
  }

  //Add a single Master to this cache.
  public synchronized void put(Master master) {

    masters_.put(master);
  }

  // Add a list of Masters to this cache.
  public synchronized void putMasters(List list) {
    masters_.putAll(list);
  }

  //Add a single Mirror to this cache.
  public synchronized void put(Mirror mirror) {

    mirrors_.put(mirror);
  }

  // Add a list of Mirrors to this cache.
  public synchronized void putMirrors(List list) {
    mirrors_.putAll(list);
  }

  // Get a Sub from this cache by name. Returns null if not in the cache.
  public synchronized Object getSubByName(String name) {

    // Subs, apps and adapters can be looked up by name or by id; masters and mirrors only by id.
    return subs_.getByName(name);
  }

  // Get a Sub from this cache by id. Returns null if not in the cache.
  public synchronized Object getSubById(String id) {

    return subs_.getById(id);
  }

  //Get an App from this cache by name. Returns null if not in the cache.
  public synchronized Object getAppByName(String name) {

    return apps_.getByName(name);
  }

  //Get an App from this cache by id. Returns null if not in the cache.
  public synchronized Object getAppById(String id) {

    return apps_.getById(id);
  }

  //Get an Adapter from this cache by name. Returns null if not in the cache.
  public synchronized Object getAdapterByName(String name) {

    return adapters_.getByName(name);
  }

  //Get an Adapter from this cache by id. Returns null if not in the cache.
  public synchronized Object getAdapterById(String id) {

    return adapters_.getById(id);
  }

  //Get a Master from this cache by id. Returns null if not in the cache.
  public synchronized Object getMasterById(String id) {

    return masters_.getById(id);
  }

  //Get a Mirror from this cache by id. Returns null if not in the cache.
  public synchronized Object getMirrorById(String id) {

    return mirrors_.getById(id);
  }

  //get the configuration change counter associated with this cache.
  public int getConfigLevel() {
    // Read without taking the lock, unlike the setter.
    return configLevel_;
  }

  public synchronized void setConfigLevel(int configLevel) {
    configLevel_ = configLevel;
  }

  //Clear the cache of all objects
  public synchronized void clear() {
    // Empties the existing caches in place and resets the level to -1.
    adapters_.clear();
    apps_.clear();
    masters_.clear();
    mirrors_.clear();
    subs_.clear();
    configLevel_ = -1;
  }
}
