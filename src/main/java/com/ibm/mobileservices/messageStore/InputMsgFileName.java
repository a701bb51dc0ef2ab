/*
 * Splits a message file name of the form deviceType_deviceId_session_messageNumber into its four
 * parts.
 */
package com.ibm.mobileservices.messageStore;

public class InputMsgFileName {


  private String deviceType_;
  private String deviceId_;
  private int session_;
  private int messageNumber_;

  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
  "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
  "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
  "Contract with Examplesoft.";

  /**
   * The device type ends at the first underscore, and the message number and session are the last
   * two underscore-separated pieces, so the device ID keeps any underscores of its own;
   * "1_xyz_abc_3_4" gives type "1", ID "xyz_abc", session 3 and message 4.
   */
  public InputMsgFileName(String inputFileName) {
  		String remainder = inputFileName;
  		String work =inputFileName;

  		//
  		// Get deviceType
  		//
  		work=remainder;
  		deviceType_ = work.substring(0,remainder.indexOf("_"));
  		remainder = inputFileName.substring(deviceType_.length()+1);
  		//
  		// Get messageNumber
  		//
  		int l=remainder.lastIndexOf("_",remainder.length());
  		work=remainder;
  		work=work.substring(l+1);
  		// A non-numeric trailing piece makes parseInt throw NumberFormatException out of the
  		// constructor.
  		messageNumber_=Integer.parseInt(work);
  		remainder = remainder.substring(0,l);

  		//
  		// Get session
  		//
  		l=remainder.lastIndexOf("_",remainder.length());
  		work=remainder;
  		work=work.substring(l+1);
  		session_=Integer.parseInt(work);
  		remainder = remainder.substring(0,l);

  		//
  		// Get deviceId
  		//
  		l=remainder.lastIndexOf("_",remainder.length());
  		deviceId_ = remainder;
  }

  String getDeviceId() {
    return deviceId_;
  }

  String getDeviceType() {
    return deviceType_;
  }

  int getMessageNumber() {
    return messageNumber_;
  }

  int getSession() {
    return session_;
  }

  public static void main (String[] args) {

  		InputMsgFileName ourTestMsgFN= new InputMsgFileName ("1_xyz_abc_3_4");
  }
}
