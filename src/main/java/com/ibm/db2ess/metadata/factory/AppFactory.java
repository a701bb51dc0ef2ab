/*
 * Declares how apps are obtained: createApp builds one without a Connection, and the name, id and
 * all-apps lookups query through an open Connection supplied by the caller. Each lookup takes a
 * loadChildren flag, so the caller chooses on every call whether children are loaded along with
 * the app.
 */
package com.ibm.db2ess.metadata.factory;

import com.ibm.db2ess.metadata.sub.App;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * The AppFactory provides methods to create and read a App.<p>
 */
public interface AppFactory
{
  String copyrightNotice = "Licensed Materials - Property of IBM " +
                           "(c) Copyright IBM Corp. 1999, 2003 " +
                           "    All Rights Reserved.  " +
                           "US Government Users Restricted Rights - " +
                           "Use, duplication or disclosure restricted by " +
                           "GSA ADP Schedule Contract with IBM Corp.";
                                 
  public App createApp();

  public App getAppByName(Connection con, 
                          String appName,
                          boolean loadChildren) 
    throws SQLException;
  
  public App getAppById(Connection con, 
                        String id,
                        boolean loadChildren) 
    throws SQLException;
  
  public List getApps(Connection con, 
                      boolean loadChildren) 
    throws SQLException;
}
