package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The DeviceFactory provides methods to create and read a Device.<p>
 */
public interface DeviceFactory
{
  /**
   * Interface fields are implicitly public, static and final, so every implementation shares this
   * constant.
   */
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  /**
   * Only creation works without a connection; both getDevicePlus overloads need an open one and
   * differ in whether the Client is populated.
   */
  public Device createDevice();

 /**
  * Factory method to get a Device given a device Id. The Client 
  * is not populated.
  * @param con An open SQL connection
  * @param deviceId the unique id of the device
  * @return The device.
  * @exception SQLException
  */
  public Device getDevicePlus(Connection con, 
                              String deviceId) 
    throws SQLException;

 /**
  * Factory method to get a Device given a device Id. The Client 
  * is populated.
  * @param con An open SQL connection
  * @param deviceId the unique id of the device
  * @param c The client owner. Null, if this method is to find it
  * @return The device.
  * @exception SQLException
  */
  public Device getDevicePlus(Connection con, 
                              String deviceId, 
                              Client c) 
    throws SQLException;
}
