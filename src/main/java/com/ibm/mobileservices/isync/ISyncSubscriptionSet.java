/*
 * Declares what a subscription set offers: its name, id and status, plus enabling, disabling and
 * resetting it.
 */
package com.ibm.mobileservices.isync;

/**
 * A group of subscriptions synchronized together.
 */
public interface ISyncSubscriptionSet {

  public String getName() throws ISyncException;

  public String getId() throws ISyncException;

  public int getStatus();

  public void enable() throws ISyncException;

  public void disable() throws ISyncException;

  public void reset() throws ISyncException;

  public boolean isEnabled() throws ISyncException;

  /**
   * Unlike isEnabled, this declares no checked exception.
   */
  public boolean isReset();
}
