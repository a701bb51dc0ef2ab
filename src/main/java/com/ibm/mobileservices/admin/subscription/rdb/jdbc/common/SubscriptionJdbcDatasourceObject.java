/*
 * Adds JDBC-specific SQL helpers to the subscription datasource object: a static lookup of a row
 * id by database and driver in a given table, an update of one column in this object's row, and a
 * check of whether its driver allows tablespaces. Both SQL helpers put the statement on the
 * caller's Context, run it through SQLExecute and trace it when SQL tracing is on.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc.common;

import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;

import common.Context;
import common.SQLExecute;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SubscriptionJdbcDatasourceObject
extends SubscriptionDatasourceObject {

  private static final String CLASSNAME = "SubscriptionDatasourceObject";
  
  public static final String copyrightNotice =
    "Licensed Materials -- Property of IBM\n" +
    "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
    "All Rights Reserved.\n" +
    "US Government Users Restricted Rights -\n" +
    "Use, duplication or disclosure restricted by\n" +
    "GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Returns the trimmed ID of the first matching row. It returns null when no row matches, when
   * the context has no result set (reported through handleException) or when reading or closing
   * the result set fails. The result set is closed in every case.
   */
  public static String lookupId(String tablename, Context context, String aDatabase, String aDriver) {
    
    String aId = null;
    String sql = "SELECT ID";
    sql += " FROM " + tablename;
    sql += " WHERE (DATABASE=" + SubscriptionDatasourceObject.getSQLDatabase(aDatabase) + " and DRIVER=" + SubscriptionDatasourceObject.getSQLDriver(aDriver) + ")";
    if (DSYUtilities.tracingSQL())
      DSYUtilities.traceSQL("com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.SubscriptionJdbcDatasourceObject", "lookupId", new Object[] {  context, aDatabase, aDriver }, sql);
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
    
    ResultSet rs = context.getResultSet();
    if (rs == null) {
      DSYUtilGUI.handleException(context);
    }
    else {
      try {
        if (rs.next()) {
          String rs1 = rs.getString(1);
          if (rs1 != null) {
            rs1 = rs1.trim();
          }
          aId = rs1;
        }
      }
      catch(SQLException e) {
        DSYUtilGUI.handleException(e);
        aId = null;    
      }
      finally {
        try {
          rs.close();
        }
        catch(SQLException e) {
          DSYUtilGUI.handleException(e);
          aId = null;
        }
      }
    }
    return aId;    
  }

  /**
   * aValue is placed verbatim after "=", so the caller must pass a ready SQL expression or quoted
   * literal; for example field "NAME" and value "'x'" give "UPDATE DSY.T SET NAME = 'x'" followed
   * by the where clause for this object's id. The outcome isn't checked here.
   */
  public void update(String tablename, Context context, String aField, String aValue) {
    String sql = "UPDATE DSY." + tablename + " ";
    sql += "SET " + aField + " =";
    sql += " " + aValue;
    sql += " " + DSYUtilities.whereId(getId());
    if (DSYUtilities.tracingSQL())
      DSYUtilities.traceSQL(getClass().getName(), "update", new Object[] {  context, aField, aValue }, sql);
    context.setSQL(sql);
    SQLExecute sqlExecute = new SQLExecute(context);
    sqlExecute.run();
  }

  /**
   * Only the two listed driver class names count; a null driver gives false.
   */
  public boolean supportsTablespaces() {
    if (getDriver() != null && (getDriver().equals("COM.ibm.db2.jdbc.app.DB2Driver")  || getDriver().equals("COM.ibm.db2.jdbc.net.DB2Driver"))) {
      return true;
    } 
    // all others
    return false;
  }

}
