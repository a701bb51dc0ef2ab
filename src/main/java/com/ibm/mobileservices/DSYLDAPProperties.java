/*
 * Lazily creates one shared settings object for a web service connection, read from the resource
 * "com.ibm.mobileservices.DSYLDAP". The constructor copies the username, password, sync-group list
 * and group prefix into static fields, and the getters and setters work only on those fields
 * afterwards. The router address and the migration flag are read from the properties on every call
 * instead.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.DSYProperties;

import java.util.Iterator;
import java.util.Vector;

public class DSYLDAPProperties extends DSYProperties
{
  public static final String PROPERTIES_NAME = "com.ibm.mobileservices.DSYLDAP";
  private static DSYLDAPProperties singleInstance;
  
  public static final String ROUTER_KEY = "WEBSERVICE_SOAP_ROUTER";
  public static final String USERNAME_KEY = "WEBSERVICE_HTTP_USERNAME";
  public static final String PASSWORD_KEY = "WEBSERVICE_HTTP_PASSWORD";
  public static final String SYNCGROUP_KEY = "SYNCGROUP";
  public static final String DSYMIGRATELDAP_KEY = "DSYMIGRATELDAP";
  public static final String PREFIX_KEY = "GROUP_PREFIX";
  
  

  /**
   * Static, so one value is shared by every caller; the constructor sets them once and the setters
   * overwrite them without touching the underlying properties.
   */
  private static String username = null;
  private static String password = null;
  private static String syncgroup = null;
  private static String prefix = null;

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

  public synchronized static DSYLDAPProperties getSingleInstance()
  {
    // Same lazy, synchronized creation as the other property classes; a failed construction is
    // traced and printed and returns null, and a later call tries again.
    if (singleInstance==null)
    {
      try
      {
        singleInstance = new DSYLDAPProperties();
      }
      catch(Exception e)
      {
        if (DSYUtilities.tracingException())
          DSYUtilities.traceException("com.ibm.mobileservices.DSYLDAPProperties","getSingleInstance",e);
        System.out.println("com.ibm.mobileservices.DSYLDAPProperties.getSingleInstance: file '" + PROPERTIES_NAME + ".properties' is not found; exception=" + e);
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
  private DSYLDAPProperties()
  {
    setUsername(getString(USERNAME_KEY));
    setPassword(getString(PASSWORD_KEY));
    setSyncgroup(getString(SYNCGROUP_KEY));
    // Only the prefix has a default ("DB2e"); the other three use the one-argument getString, so a
    // missing key yields whatever DSYProperties returns in that case.
    setPrefix(getString(PREFIX_KEY,"DB2e"));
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

  public String getRouter()
  {
    return getString(ROUTER_KEY);
  }

  public String getUsername()
  {
    return username;
  }

  public void setUsername(String param)
  {
    // Assigns a static field through the instance, so the new value is seen by all callers.
    this.username = param;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String param)
  {
    this.password = param;
  }

  public String getSyncgroup()
  {
    return syncgroup;
  }
  
  public void setSyncgroup(String param)
  {
    this.syncgroup = param;
  }
  
  public Vector getSyncgroups()
  {
    // DSYUtilities converts the raw SYNCGROUP value into a Vector. The loop then drops null and
    // empty names through the iterator's own remove, which avoids ConcurrentModificationException;
    // if the helper yields ["A", "", "B"], the result is ["A", "B"].
    Vector v = DSYUtilities.getPropertiesAsVector(getSyncgroup());
    Iterator i = v.iterator();
    while (i.hasNext())
    {
      String name = (String)i.next();
      if ((name==null)||(name.length()==0))
      {
        i.remove();
      }
    }
    return v;
  }
  
  public boolean isDSYMIGRATELDAP()
  {
    int migrating = getInt(DSYMIGRATELDAP_KEY,0);
    // True only when DSYMIGRATELDAP is exactly 1; a missing key defaults to 0 and gives false.
    if (migrating==1) return true; else return false;
  }

  public String getPrefix()
  {
    return prefix;
  }
  
  public void setPrefix(String param)
  {
    this.prefix = param;
  }
}
