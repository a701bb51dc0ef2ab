package com.ibm.db2ess.metadata.events;

import com.ibm.db2ess.metadata.Domain;

/**
 * This class defines the protocol for a listener interested in changes to a
 * Cache.
 */

public interface CacheListener
{
  /**
   * Fields declared in an interface are implicitly public static final, so every implementing
   * class inherits this constant, and other classes that read it get the text compiled in.
   */
  public static final String copyrightNotice = 
    "Licensed Materials - Property of Examplesoft " + 
    "(c) Copyright Examplesoft Inc. 1999, 2003     All Rights Reserved.  " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft Inc.";

  /**
   * A Domain has been added to the cache.
   *
   * @param cacheable the cacheable that was added
   */
  public void onAddedToCache(Domain cacheable);

  /**
   * A Domain has been replaced in the cache.
   *
   * @param old the cacheable that was replaced
   * @param _new the replacement cacheable
   */
  public void onReplacedInCache(Domain old, Domain _new);
  
  /**
   * A Domain has been removed from the cache.
   *
   * @param cacheable the cacheable that was removed
   */
  public void onRemovedFromCache(Domain cacheable);
}
