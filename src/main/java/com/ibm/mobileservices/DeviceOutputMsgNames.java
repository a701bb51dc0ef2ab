/*
 * A FilenameFilter that accepts a name when it begins with any adapter string followed by
 * "SYNC.OUT.", the trimmed "<type>_<id>" client string and a dot; the directory is ignored.
 */
package com.ibm.mobileservices;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts output message file names for the given device that were written by one of the given adapters.
 */

public class DeviceOutputMsgNames implements FilenameFilter
{
  String client_;
  String[] adapters_;

  public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor Co. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Co.";

  public DeviceOutputMsgNames(String deviceType, String deviceId, String[] adapters)
  {
    client_ = deviceType.trim() + "_" + deviceId.trim();
    // The array is stored as passed; an empty array makes the filter accept nothing, and a null
    // one throws NullPointerException in accept.
    adapters_ = adapters;
  }

  public boolean accept(File dir,String name)
  {
    boolean result = false;    
    for (int i=0; i<adapters_.length; i++)
    {
      // Example: adapter "A1", type "PALM", id "42" accepts "A1SYNC.OUT.PALM_42.001". The trailing
      // dot stops id "42" from matching "PALM_421".
      if (name.startsWith(adapters_[i] + "SYNC.OUT." + client_ + ".")) { result = true; break; }
    }
    
    return result;
  }
}
