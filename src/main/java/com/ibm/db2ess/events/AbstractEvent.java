/*
 * Base for every event in this package: each instance takes a sequential id from a counter shared
 * by all event classes at construction, and can carry a millisecond timestamp set later.
 */
package com.ibm.db2ess.events;

import java.util.EventObject;

public abstract class AbstractEvent extends EventObject {
  // Instance Variables
  private int eventID;
  /**
   * Stays -1 until setTimeStamp is called, and toString shows that value.
   */
  private long timeStamp = -1;
  private static int eventIDCounter = 0;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  //Constructor
  public AbstractEvent(Object source) {
     super(source);
     eventID = getNewEventID();
  }

  //Public methods

  public int getEventID() {
    return eventID;
  }

  protected long getTimeStamp() {
    return timeStamp;
  }

  public void setTimeStamp() {
    timeStamp = System.currentTimeMillis();
  }

  public String toString() {
    return "EventID=" + eventID + ", TimeStamp=" + timeStamp + ", Source=" + source;
  }

  //Public Static methods

  public static synchronized int getNewEventID() {
    // Synchronized so two threads cannot read the same counter value; ids start at 0 and wrap to
    // negative after Integer.MAX_VALUE.
    return eventIDCounter++;
  }
}
