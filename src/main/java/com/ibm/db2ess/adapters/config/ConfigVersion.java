package com.ibm.db2ess.adapters.config;

import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.Sub;

import java.util.List;
import java.util.Map;

/**
 * Provides configuration information
 * to the client engine.
 * Defines a protocol for configuration
 * information generated for version
 * independence.
 */
public abstract class ConfigVersion
{
  //Library Extensions (General)
  private static final String UNKNOWN_EXT = "";

  /**
   * Unlike the other extensions, this one carries type and creator attributes after the suffix,
   * and it is appended to the library name exactly as written.
   */
  private static final String LIB_EXT = ".lib;type=libr;creator=AD2E";
  private static final String DLL_EXT = ".dll";
  private static final String SO_EXT = ".so";

  /**
   * Builds the subscription type and operation part of the comm property
   * @param sub - subscription information
   * @return
   *   String composed of the subscription type, operation and md5 flag,
   *   or an empty string for an unknown subscription type
   */
  public String getCommSubTypeAndOp(Sub sub)
  {
    // Every known type yields "ST=<letter>;OP=<n>;md5=1". An upload subscription gives
    // "ST=J;OP=1;md5=1", and a JDBC one differs from it only by OP=0.
    String comm = null;
    String md5 = "md5=1";
    // The first test that holds wins. If more than one predicate is true for a subscription, the
    // ST letter follows the order of these tests.
    if (sub.isTypeDPropR())
      comm = new StringBuffer().append("ST=D;OP=0;").append(md5).toString();
    else if (sub.isTypeFile())
      comm = new StringBuffer().append("ST=F;OP=0;").append(md5).toString();
    else if (sub.isTypeCustom())
      comm = new StringBuffer().append("ST=C;OP=0;").append(md5).toString();
    else if (sub.isTypeUpload())
      comm = new StringBuffer().append("ST=J;OP=1;").append(md5).toString();
    else if (sub.isTypeJdbc())
      comm = new StringBuffer().append("ST=J;OP=0;").append(md5).toString();
    else
      comm = "";
    return comm;
  }

  /**
  * method to decide Library extension depending upon device type
  * @param devType - type of device
  */
  public String getLibExtension(String devType)
  {
    //Get SO value as per Device for ADAPTERENTRIES
    int devTypeInt = Integer.parseInt(devType);

    // devType must be numeric text, or parseInt throws NumberFormatException. For example, "4"
    // gives ".so" and "1" gives LIB_EXT. Any number not listed gives "", so the caller's library
    // name keeps no suffix.
    switch (devTypeInt)
    {
      case 2:
      case 3:
      case 7:
      case 8:
      case 9:
        return DLL_EXT;

      case 1:
        return LIB_EXT;

      case 4:
      case 5:
      case 6:

        return SO_EXT;

      default: return UNKNOWN_EXT;
    }
  }

  /**
   * Get the config deletes for the deleted subscriptions of the user
   *
   * @return the list of deletes
   */
  public abstract List getConfigDeletes();

  /**
   * Checks for presence of configuration data to be sent
   * @return
   *   <i>true</i> indicating a sync for configuration is
   *   needed OR
   *   <i>false</i> indicating a sync for configuration is not
   *   needed.
   */
  public abstract boolean isSyncNeeded();

  /**
   * Builds the APP config properties
   *
   * @param app the domain object to send to the client
   * @return the properties
   */
  public abstract Map getAppMap(App app);

  /**
   * Builds the SUB config properties
   *
   * @param sub the subscription object to send to the client
   * @param app the parent domain object
   * @return the properties
   */
  public abstract Map getSubMap(Sub sub, App app);

  /**
   * Builds the TABLE config properties
   * @param info The create table information.
   * @param sub subscription information
   * @return the properties
   */
  public abstract Map getTableMap(RDbTableInfo info, Sub sub);

  /**
   * Builds the INDEX config properties   <i>NOTE: this method does
   * not live in the domain object because use of contained data
   * within the RDbIndexInfo object is version-dependent and must be
   * protocol-aware when dealing with tokens, etc</i>
   * @param info The Index information.
   * @param tableInfo The table information.
   * @param sub subscription information
   * @return the properties
   */
  public abstract Map getIndexMap(RDbIndexInfo info, RDbTableInfo tableInfo,
                                  Sub sub);

  /**
   * Builds the file config properties
   * @param sub the file subscription
   * @param param the parent domain object
   * @return the properties
   */
  public abstract Map getFileMap(Sub sub, App param);

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
