package com.ibm.db2ess.adapters.config;

/**
 * This class enapsulates information about the configuration information needed
 * by ConfigVersion methods.
 */
public class ConfigInfo
{
  /**
   * Defaults to true, so a new instance means a full refresh until setIsRefresh(false) selects an
   * incremental update.
   */
  private boolean isRefresh = true;

  /**
   * get the _isRefresh_ flag setting
   * @return true - refresh; false - incremental update
   */
  public boolean isRefresh()
  {
    return this.isRefresh;
  }

  /**
   * set the Refresh flag on the config information
   * @param newRefresh boolean value
   */
  public void setIsRefresh(boolean newRefresh)
  {
    this.isRefresh = newRefresh;
  }

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
