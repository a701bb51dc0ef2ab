/*
 * An event that carries the column, group, user, table and database of an uploaded row that left
 * out a column with no default. The constructor only stores them, and getMessage always returns
 * Messages.DSYD039E, so listeners read the details from the getters.
 */
package com.ibm.db2ess.events;

import com.ibm.mobileservices.common.Messages;

/**
 * Raised when an uploaded row leaves out a column that has no default value for the user or the
 * user's group (message DSYD039E).
 */
public class InvalidDefaultValue extends AbstractEvent {
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  private String columnName;
  private String groupName;
  private String user;
  private String tableName;
  private String dbName;

  /**
   * The source goes to AbstractEvent. The five strings are stored as given, with no checks, and no
   * setter changes them afterwards.
   */
  public InvalidDefaultValue(Object source, String columnName, String groupName, String user,
                             String tableName, String dbName) {
    super(source);
    this.columnName = columnName;
    this.groupName = groupName;
    this.user = user;
    this.tableName = tableName;
    this.dbName = dbName;
  }

  public String getMessage() { return Messages.DSYD039E; }

  public String getColumnName() { return columnName; }

  public String getGroupName() { return groupName; }

  public String getUser() { return user; }

  public String getTableName() { return tableName; }

  public String getDbName() { return dbName; }
}
