package com.ibm.db2ess.messagestores;

import java.io.IOException;

/**
 * <P>
 * This exception is thrown on unrecoverable errors that occur while interacting with a
 * MessageStore.
 */
public class MessageStoreException extends IOException {


  /**
   * Set only by the two-argument constructor and null otherwise. It is held apart from the
   * standard cause, so getCause() stays null and printStackTrace does not show it. As an
   * IOException, this is also caught by handlers for IOException.
   */
  private Throwable innerException = null;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  /** Initializes the MessageStoreException with no text */
  public MessageStoreException() {
  }

  /** Initializes the MessageStoreException with message and an inner exception */
  public MessageStoreException(String message, Exception ex) {
    super(message);
    // Only an Exception is accepted here, although the getter returns Throwable.
    innerException = ex;

  }

  /** Initializes the MessageStoreException with a message */
  public MessageStoreException(String message) {
    super(message);
  }

  /**
   * Gets the inner exception that caused this MessageStoreException to occur.
   *
   * @return the internal exception
   */
  public Throwable getInnerException() {
    return innerException;
  }
}
