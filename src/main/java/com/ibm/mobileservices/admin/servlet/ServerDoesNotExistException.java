package com.ibm.mobileservices.admin.servlet;

/**
 * Checked exception with an optional message and no state of its own beyond what Exception holds.
 */
public class ServerDoesNotExistException extends Exception
{
  public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  public ServerDoesNotExistException()
  {
    super();
    // Empty constructor
  }

  /** Constructs an exception with a status message.
    * @param str A descriptive message string.
    */
  public ServerDoesNotExistException(String str)
  {
    super(str);
  }

}
