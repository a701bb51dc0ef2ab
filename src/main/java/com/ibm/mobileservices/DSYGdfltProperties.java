package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.DSYProperties;

/** This class allows access to the DSYGdflt properties.
 */
public class DSYGdfltProperties extends DSYProperties
{
  /** Name of the file that includes this class's properties.  The
   * properties are included in the same package in a file named "DSYGdflt.properties."
   */
  public static final String PROPERTIES_NAME = "com.ibm.mobileservices.DSYGdflt";

  /** Internal instance of the properties set. */
  private static DSYGdfltProperties singleInstance;

  public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";



  /** Returns the single instance of this properties' set.  If an error occurs
   * on the creation of the instance, then the error is reported and this
   * method returns null.
   */
  public static synchronized DSYGdfltProperties getSingleInstance()
  {
    // Synchronized so that only one instance is ever created. If creation fails, singleInstance
    // stays null, the next call tries again, and callers must handle a null result.
    if (singleInstance == null) {
      try {
        // create an instance w/a catchable error (if it throws an error)
        singleInstance = new DSYGdfltProperties();
      } catch (Exception e) {

        if (DSYUtilities.tracingException()) {
          DSYUtilities.traceException(
              "com.ibm.mobileservices.DSYGdfltProperties", "getSingleInstance", e);
        }
        System.out.println(
            "com.ibm.mobileservices.DSYGdfltProperties.getSingleInstance: file '"+
            PROPERTIES_NAME+".properties"+"' is not found; exception="+e);
        singleInstance = null;
      }
    }

    return singleInstance;
  }



  /** Constructs an instance of the default properties file.
   */
  private DSYGdfltProperties()
  {
    // Passes the "DSYGdflt." prefix, which matches the DSYGdflt.properties file named by
    // PROPERTIES_NAME.
    super.loadEnvironmentProperties("DSYGdflt.");
  }

  public String getProperties_Name() { return PROPERTIES_NAME; }
}  // end class DSYGdfltProperties
