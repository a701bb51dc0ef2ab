/*
 * Lazily creates one shared instance of a DSYProperties subclass bound to the resource name
 * "com.ibm.mobileservices.DSYIdflt" and reads install settings from it: an installation flag,
 * installed device types, a control database name and a database version. The version checks all
 * go through getInstalledDB2Version, which zero-pads each part to two digits so that plain string
 * comparison orders versions correctly when each part has one or two digits.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.DSYProperties;

public class DSYIdfltProperties extends DSYProperties
{
  public static final String PROPERTIES_NAME = "com.ibm.mobileservices.DSYIdflt";
  private static DSYIdfltProperties singleInstance;

  public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n" +
                                               "(c) Copyright Sample Vendor Company, 2000-2003.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Sample Vendor Co.";

  /*
  **************************************************
  * METHODS
  **************************************************
  */

  public synchronized static DSYIdfltProperties getSingleInstance()
  {
    // Creation happens only on the first call; the method is synchronized so concurrent first
    // calls build one instance. If construction throws, the error is traced and printed and the
    // field stays null, so this call returns null and a later call tries again.
    if (singleInstance==null)
    {
      try
      {
        singleInstance = new DSYIdfltProperties();
      }
      catch(Exception e)
      {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException("com.ibm.mobileservices.DSYIdfltProperties","getSingleInstance",e);
        System.out.println("com.ibm.mobileservices.DSYIdfltProperties.getSingleInstance: file '" + PROPERTIES_NAME + ".properties' is not found; exception=" + e);
        singleInstance = null;
      }
    }
    return singleInstance;
  }
  
  /*
  **************************************************
  * PRIVATE CONSTRUCTOR
  **************************************************
  */
  private DSYIdfltProperties()
  {
  }
  
  /*
  **************************************************
  * PUBLIC METHODS
  **************************************************
  */

  public String getProperties_Name()
  {
    return PROPERTIES_NAME;
  }

  public boolean isWESInstallation()
  {
    // True only when "WES.Installation" is exactly 1; a missing key falls back to 0 and gives
    // false.
    if (getInt("WES.Installation",0)==1) return true; else return false;
  }
  
  public String getInstalledDeviceTypes()
  {
    // Returns null when the key is absent, so callers must check for null.
    return getString("DB2e.InstalledDeviceTypes",null);
  }
  
  public String getInstalledDB2Version()
  {
    String v = getString("DSYIdflt.DB2version","00");
    String r = getString("DSYIdflt.DB2release","00");
    String m = getString("DSYIdflt.DB2modification","00");
    // Example: version "8", release "1", modification missing gives "08" + "01" + "00" = "080100".
    // Missing parts default to "00".
    if (v.length()==1) v = "0" + v;
    if (r.length()==1) r = "0" + r;
    if (m.length()==1) m = "0" + m;
    return v + r + m;
  }
  
  public boolean isInstalledDB2VersionOrLess(String version)
  {
    // compareTo is positive when the installed string sorts after the argument, so this is true
    // when installed <= version; "080100" against "080000" gives false.
    if (getInstalledDB2Version().compareTo(version)>=1) return false; else return true;
  }
  
  public boolean isInstalledDB2VersionOrLater(String version)
  {
    // True when installed >= version; the argument must use the same six-digit padded form.
    if (getInstalledDB2Version().compareTo(version)>=0) return true; else return false;
  }
  
  public boolean isInstalledDB2Version8()
  {
    // Any six-digit version from "080000" upward counts, so a later major version also returns
    // true.
    return isInstalledDB2VersionOrLater("080000");
  }
  
  public boolean isInstalledDB2Version(String version)
  {
    // Exact match only, so "8.1" does not match "080100"; a null argument throws
    // NullPointerException.
    return version.equals(getInstalledDB2Version());
  }
  
  public String getDSYCTLDB()
  {
    // Falls back to "DSYCTLDB" when the key is absent.
    return getString("DSYCTLDB","DSYCTLDB");
  }
}
