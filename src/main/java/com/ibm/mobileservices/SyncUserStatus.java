package com.ibm.mobileservices;

import com.ibm.mobileservices.common.Messages;

import java.util.Date;

/**
 * The sync state of one user, built by SyncUserMonitor from the user's newest log messages.
 * State codes: 0 subscription sync failed, 1 sync started, 2 receiving a subscription sync
 * request, 3 subscription sync started, 4 subscription sync complete.
 */
public class SyncUserStatus {

  /** The log message that gives each state, by state code. */
  private static final String[] STATE_MSGS = { "DSYS002E", "DSYS008I", "DSYS006I", "DSYS000I", "DSYS001I" };

  private String userName;
  private String subscriptionName;
  private Date startTime;
  private Date subscriptionStartTime;
  private Date updateTime;
  private int stateCode;
  private String hostPort;

  public SyncUserStatus(String userName, String subscriptionName, Date startTime,
                        Date subscriptionStartTime, Date updateTime, int stateCode, String hostPort) {
    this.userName = userName;
    this.subscriptionName = subscriptionName;
    this.startTime = startTime;
    this.subscriptionStartTime = subscriptionStartTime;
    this.updateTime = updateTime;
    this.stateCode = stateCode;
    this.hostPort = hostPort;
  }

  /** The text of the state's log message, starting with its message id; "" for an unknown code. */
  public static String getStateString(int stateCode) {
    if (stateCode < 0 || stateCode >= STATE_MSGS.length)
      return "";
    String text = Messages.getText(STATE_MSGS[stateCode], false);
    return text == null ? STATE_MSGS[stateCode] : text;
  }

  public String getUserName() { return userName; }
  public String getSubscriptionName() { return subscriptionName; }
  public Date getStartTime() { return startTime; }
  public Date getSubscriptionStartTime() { return subscriptionStartTime; }
  public Date getUpdateTime() { return updateTime; }
  public int getStateCode() { return stateCode; }
  public String getHostPort() { return hostPort; }
}
