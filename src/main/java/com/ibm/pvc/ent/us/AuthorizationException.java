package com.ibm.pvc.ent.us;

import java.io.Serializable;

/**
 * Signals that an authorization violation was detected while accessing the user and group
 * information.
 */
public class AuthorizationException extends UserGroupInfoException implements Serializable
{
  public AuthorizationException()
  {
  }

  /**
   * Hands the message to the superclass constructor unchanged.
   */
  public AuthorizationException(String message)
  {
    super(message);
  }

}
