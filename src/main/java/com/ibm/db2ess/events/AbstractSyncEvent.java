/*
 * Adds user, session, subscription name, operation and message text to the base event. All are
 * null until set. Only subclasses or code in this package can set the message, and the subclasses
 * shown set it in their constructors.
 */
package com.ibm.db2ess.events;

public abstract class AbstractSyncEvent extends AbstractEvent {

  private String user = null;
  private String session = null;
  private String subName = null;
  private String syncType = null;
  private String message = null;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";


  public AbstractSyncEvent(Object source) {
    super(source);
  }

  public String getSession() {
    return session;
  }

  public String getUser() {
    return user;
  }

  public void setSession(String session) {
    this.session = session;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public String getSubName() {
    return subName;
  }

  public void setSubName(String subName) {
    this.subName = subName;
  }

  /**
   * The operation is stored in the syncType field; getOperation and setOperation are its only
   * accessors.
   */
  public String getOperation() {
    return syncType;
  }

  public void setOperation(String syncType) {
    this.syncType = syncType;
  }

  public String getMessage() {
    return message;
  }

  protected void setMessage(String message) {
    this.message = message;
  }
}
