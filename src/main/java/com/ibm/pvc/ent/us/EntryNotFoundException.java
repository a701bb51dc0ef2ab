package com.ibm.pvc.ent.us;

import java.io.Serializable;

/**
 * Signals that an entry was not found while accessing the user and group information.
 */
public class EntryNotFoundException extends Exception implements Serializable
{
  private static final String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Sample Vendor Ltd., 2002.\nAll Rights Reserved * Licensed Materials - Property of Sample Vendor Ltd.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.";

  /**
   * Extends Exception directly, so a catch of UserGroupInfoException does not catch it and callers
   * must handle it separately.
   */
  public EntryNotFoundException()
  {
  }

  public EntryNotFoundException(String message)
  {
    super(message);
  }
}
