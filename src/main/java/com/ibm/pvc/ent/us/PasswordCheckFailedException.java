package com.ibm.pvc.ent.us;

import java.io.Serializable;

/**
 * Signals that a password check failed, for instance because a new password does not meet the
 * password strength requirements.
 */
public class PasswordCheckFailedException extends Exception implements Serializable
{
  private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Sample Vendor Ltd., 2002.\nAll Rights Reserved * Licensed Materials - Property of Sample Vendor Ltd.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

  /**
   * Extends Exception directly rather than UserGroupInfoException, so handlers for that type do
   * not catch it and it needs its own catch.
   */
  public PasswordCheckFailedException()
  {
  }

  public PasswordCheckFailedException(String message)
  {
    super(message);
  }
}
