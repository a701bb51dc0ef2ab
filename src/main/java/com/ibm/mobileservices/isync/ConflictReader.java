package com.ibm.mobileservices.isync;

import java.sql.ResultSet;

/**
 * Passed with a conflict event (EVTTYPE_CONFLICT); describes the rows the server rejected.
 */
public interface ConflictReader {

  public String getConflictType();

  public String getConflictReason();

  public String getSchemaName() throws ISyncException;

  public String getTableName() throws ISyncException;

  public int getOperation() throws ISyncException;

  public ResultSet getPrimaryKeys() throws ISyncException;

  public ResultSet getRejectedRows() throws ISyncException;
}
