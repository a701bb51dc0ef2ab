package com.ibm.mobileservices.messageStore;

/**
 * A class for holding detailed information about a message file.
 */
public class MessageFileInfo {
    
  private String       _parentDir;
  private String       _fileName;
  private int          _sessionID;
  private int          _messageID;
    
  public static final String copyrightNotice = "Licensed Materials - Property of Examplesoft " +
                                        "(c) Copyright Examplesoft 1999, 2003     All Rights Reserved.  US Government Users " +
                                        "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                        "Contract with Examplesoft.";
  /**
   * Stores the values as given; none of them are checked.
   */
  public MessageFileInfo(String parentDir, String fileName, int sessionID, int messageID) {
    _parentDir = parentDir;
    _fileName  = fileName;
    _sessionID = sessionID;
    _messageID = messageID;
  }
    
  /**
   * Obtain message file name.
   * @return The merssage file name.
   */
  public String getFileName() {
    return _fileName;
  }
    
  /**
   * Obtain full path name of message file.
   * @return The full path name.
   */
  public String getFullPathName() {
    // The directory and the name are joined with no separator, so the parent directory must
    // already end with one.
    return _parentDir + _fileName;
  }
    
  /**
   * Obtain message ID.
   * @return The merssage ID.
   */
  public int getMessageID() {
    return _messageID;
  }
    
  /**
   * Obtain the name of the directory that the file is in.
   * @return The parent directory.
   */
  public String getParentDir() {
    return _parentDir;
  }

  
  /**
   * Obtain session ID.
   * @return The Session ID.
   */
  public int getSessionID() {
    return _sessionID;
  }    
}
