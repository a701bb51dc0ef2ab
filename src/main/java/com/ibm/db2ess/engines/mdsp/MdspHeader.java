/*
 * Holds the values read from an MDSP message header, covering the device, the session and message,
 * size and last-message settings, and the character encoding. Each field has a plain getter and
 * setter with no checks or conversion, so string fields stay null and isLastMsg stays false until
 * something sets them.
 */
package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.engines.MsgHeader;

/**
 * This class holds MDSP message header information.
 */

public class MdspHeader implements MsgHeader
{
  public static final String copyrightNotice = "Licensed Materials - " +
    "Property of Example (c) Copyright Example Corp. 1999, 2003     " +
    "All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";

  private String devType;
  private String devId;
  private String devVersion;
  private String sessionId;
  private String msgId;
  /**
   * Kept as the raw text supplied; nothing here parses it as a number or checks its range.
   */
  private String maxMsgSize;
  /**
   * Defaults to false, so a header whose last-message value is never set reads as not the last
   * message.
   */
  private boolean isLastMsg;
  /**
   * Name of the character set used to read the message, set separately from the other header
   * values.
   */
  private String encoding;
  
  public String getDevVersion() {
    return devVersion;
  }
  
  public boolean getIsLastMsg() {
    return isLastMsg;
  }
  
  public String getMaxMsgSize() {
    return maxMsgSize;
  }
  
  public String getMsgId() {
    return msgId;
  }
  
  public String getSessionId() {
    return sessionId;
  }
  
  public void setDevVersion(String devVersion) {
    this.devVersion = devVersion;
  }
  
  public void setIsLastMsg(boolean isLastMsg) {
    this.isLastMsg = isLastMsg;
  }
  
  public void setMaxMsgSize(String maxMsgSize) {
    this.maxMsgSize = maxMsgSize;
  }
  
  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }
  
  public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
  
  public String getDevId() {
    return devId;
  }
  
  public String getDevType() {
    return devType;
  }
  
  public void setDevId(String devId) {
    this.devId = devId;
  }
  
  public void setDevType(String devType) {
    this.devType = devType;
  }

	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding() {
		return encoding;
	}
	/**
	 * @param encoding The encoding to set.
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
}
