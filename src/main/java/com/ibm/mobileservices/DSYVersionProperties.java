/*
 * Produces two display strings for the product version by passing the same five DSYIdflt values
 * from the shared DSYPropertiesInstance into message templates 77 and 78 of DSYStringPool. The
 * class is a lazily created singleton with an empty constructor. Each string is built on first
 * request and cached in an instance field, so later property changes are not picked up.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;

public class DSYVersionProperties
{
  private static DSYVersionProperties singleInstance;
  /**
   * Null until the matching formatting method runs once; afterwards they hold the cached result.
   */
  private String PRODUCT_VERSION = null;
  private String VERSION = null;

  public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor\n" +
                                               "(c) Copyright Sample Vendor Company, 2000-2005.\n" +
                                               "All Rights Reserved.\n" +
                                               "US Government Users Restricted Rights -\n" +
                                               "Use, duplication or disclosure restricted by\n" +
                                               "GSA ADP Schedule Contract with Sample Vendor Co.";

  /*
  **************************************************
  * METHODS
  **************************************************
  */

  public synchronized static DSYVersionProperties getSingleInstance()
  {
    // Unlike the other property classes, a construction failure here is only traced, not printed;
    // the field stays null and the call returns null.
    if (singleInstance==null)
    {
      try
      {
        singleInstance = new DSYVersionProperties();
      }
      catch(Exception e)
      {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException("com.ibm.mobileservices.DSYVersionProperties","getSingleInstance",e);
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
  private DSYVersionProperties()
  {
  }
  
  /*
  **************************************************
  * PUBLIC METHODS
  **************************************************
  */

  public String toProductFormattedString()
  {
    // The values are read and formatted only on the first call; later calls return the cached
    // string.
    if (PRODUCT_VERSION==null)
    {
      // Arguments in order are version, release, modification, the suffix with a leading dot, and
      // the build date, each trimmed. Missing values become "?" (build date "-"), so version "8",
      // release "2", modification "0" with no suffix or date gives "8", "2", "0", ".?", "-".
      PRODUCT_VERSION = DSYStringPool
                     .get(77,
                          new String[]{DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYVersion","?").trim(),
                                       DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYRelease","?").trim(),
                                       DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYModification","?").trim(),
                                       "." + DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYVRMSuffix","?").trim(),
                                       DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYBuildDate","-").trim()});
    }
    return PRODUCT_VERSION;
  }
  
  public String toFormattedString()
  {
    if (VERSION==null)
    {
      // Same five arguments as toProductFormattedString; only the template number differs.
      VERSION = DSYStringPool
                     .get(78,
                          new String[]{DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYVersion","?").trim(),
                                       DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYRelease","?").trim(),
                                       DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYModification","?").trim(),
                                       "." + DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYVRMSuffix","?").trim(),
                                       DSYPropertiesInstance.getSingleInstance().getString("DSYIdflt","DSYBuildDate","-").trim()});
    }
    return VERSION;
  }
}
