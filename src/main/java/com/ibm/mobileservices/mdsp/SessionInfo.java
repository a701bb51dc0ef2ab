/*
 * Holds per-session state as plain fields behind getters and setters: client, session number,
 * database info, operation, subscribed tables, device and user details, and client code level. The
 * cumulative errors object is fixed by the constructor and has no setter. Every other field is set
 * after construction and keeps its default until then, with the operation starting at -1.
 */
package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.CodeLevel;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.admin.server.RDbInfo;

import java.util.Vector;

public class SessionInfo {

  protected String fClient;
  protected int    fSession;
  protected RDbInfo fDbInfo;
  protected CumulativeErrorsInfo fErrorsInfo = null;

  /**
   * -1 marks that no operation has been set, and getOperationString returns null for it.
   */
  protected int fOperation = -1;

  protected Vector fReplSubTables;
  protected String fDeviceName;
  protected String fUserName;
  protected String fUserPassword;
  protected CodeLevel fClientCodeLevel;

  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
  "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
  "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
  "Contract with Examplesoft.";

  public SessionInfo(CumulativeErrorsInfo errorInfo) {
    fErrorsInfo = errorInfo;
  }

  public String getClient() {
    return fClient;
  }

  public CodeLevel getClientCodeLevel() {
    return fClientCodeLevel;
  }

  public RDbInfo getDbInfo() {
    return fDbInfo;
  }

  public String getDeviceName() {
    return fDeviceName;
  }

  public CumulativeErrorsInfo getErrorsInfo() {
    return fErrorsInfo;
  }

  public int getOperation() {
    return fOperation;
  }

  public String getOperationString() {
    // Maps 0 to "REFRESH" and 1 to "SYNCHRONIZE"; any other code, including the initial -1, yields
    // null, so callers must handle a null result.
    switch (getOperation()) {
      case 0:
        return "REFRESH";
      case 1:
        return "SYNCHRONIZE";
      default:
        return null;
    }
  }

  public Vector getReplSubTables() {
    return fReplSubTables;
  }

  public int getSession() {
    return fSession;
  }

  public String getUserName() {
    return fUserName;
  }

  public String getUserPassword() {
    return fUserPassword;
  }

  public void setClient(String client) {
    fClient = client;
  }

  public void setClientCodeLevel(CodeLevel codeLevel) {
      fClientCodeLevel = codeLevel;
  }

  public void setDbInfo(RDbInfo dbInfo) {
    fDbInfo = dbInfo;
  }

  public void setDeviceName(String deviceName) {
    fDeviceName = deviceName;
  }

  public void setOperation(int operation) {
    fOperation = operation;
  }

  public void setReplSubTables(Vector tables) {
    // Stores the caller's Vector itself, so later changes the caller makes to it are seen through
    // getReplSubTables.
    fReplSubTables = tables;
  }

  public void setSession(int session) {
    fSession = session;
  }

  public void setUserName(String userName) {
    fUserName = userName;
  }

  public void setUserPassword(String userPassword) {
    fUserPassword = userPassword;
  }
}
