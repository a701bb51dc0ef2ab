/*
 * Checked exception carrying nothing beyond Exception's optional message; both constructors are
 * package-private, so only classes in this package can create it, with or without a message text.
 */
package com.ibm.mobileservices.admin.servlet;

public class SubscriptionDoesNotExistException extends Exception {

  // class constants
  public final static String copyrightNotice = "Licensed Materials - Property of Acme Software (c) Copyright Acme Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Software.";

  SubscriptionDoesNotExistException() {
    super();
  }
  SubscriptionDoesNotExistException(String message) {
    super(message);
  }
}
