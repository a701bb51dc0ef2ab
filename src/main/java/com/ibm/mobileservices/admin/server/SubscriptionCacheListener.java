package com.ibm.mobileservices.admin.server;

import com.ibm.mobileservices.admin.subscription.Subscription;

/**
 * An event listener, interested in changes to the server cache.
 */

public interface SubscriptionCacheListener
{


   /**
    * Interface fields are implicitly public, static and final, so every implementing class
    * inherits this constant.
    */
   public static final String copyrightNotice =
      "Licensed Materials - Property of IBM "
    + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
    + "US Government Users Restricted Rights - "
    + "Use, duplication or disclosure restricted by "
    + "GSA ADP Schedule Contract with IBM Corp.";


  /**
   * called when a new subscription is added to the cache.
   */
  public void onSubscriptionCached(Subscription subscription);


  /**
   * called when a subscription is replaced in the cache.
   */
      public void onSubscriptionReplacedInCache(
    
         Subscription old_subscription,
         Subscription new_subscription
    
    );


  /**
   * called when a subscription has been removed from the cache.
   */
  public void onSubscriptionRemovedFromCache(Subscription subscription);


}
