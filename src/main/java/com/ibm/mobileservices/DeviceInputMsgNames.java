/*
 * A FilenameFilter for File.list or listFiles that accepts names starting with "<type>_<id>_"; the
 * directory argument is ignored.
 */
package com.ibm.mobileservices;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts input message file names that belong to the given device.
 */

public class DeviceInputMsgNames implements FilenameFilter
{
  String client_;

  public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor Co. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Co.";

  public DeviceInputMsgNames(String deviceType, String deviceId)
  {
    // Both parts are trimmed, so "PALM " and "42" give "PALM_42", and the filter matches
    // "PALM_42_...".
    client_ = deviceType.trim() + "_" + deviceId.trim();
  }

  public boolean accept(File dir,String name)
  {
    if (name.startsWith(client_ + "_")) return true; else return false;
  }
}
