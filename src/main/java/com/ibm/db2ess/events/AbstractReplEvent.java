/*
 * Common type for the replication start and end events that adds nothing to AbstractEvent, so a
 * listener registered for it receives both.
 */
package com.ibm.db2ess.events;

public class AbstractReplEvent extends AbstractEvent {
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  //Constructor
  public AbstractReplEvent(Object source) {
    super(source);
  }
}
