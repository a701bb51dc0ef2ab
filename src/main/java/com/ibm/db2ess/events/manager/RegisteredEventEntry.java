/*
 * Holds up to five listeners for one event class and delivers events to them. EventManager creates
 * one entry per registered type, adds and removes listeners through it, and calls dispatch on each
 * entry for every posted event. The type check here decides whether delivery happens.
 */
package com.ibm.db2ess.events.manager;

import com.ibm.db2ess.events.AbstractEvent;
import com.ibm.db2ess.events.listeners.EventListener;

public class RegisteredEventEntry {
  // Constants
  private static final int MAX_LISTENERS_PER_EVENT = 5;

  // Instance variables
  private Class eventType = null;
  /**
   * Fixed array of five slots, of which only the first numLstnrs are filled;
   * getRegisteredListeners returns this same array, null slots included.
   */
  private EventListener [] lstnrs = null;
  private int numLstnrs = 0;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  public RegisteredEventEntry(java.lang.Class eventClass) {
    eventType = eventClass;
    lstnrs = new EventListener[MAX_LISTENERS_PER_EVENT];
  }

  public Class getRegisteredEventType() {
    return eventType;
  }

  public EventListener [] getRegisteredListeners() {
    return lstnrs;
  }

  /**
   * There is no duplicate check, so adding the same listener twice uses two slots and it is called
   * twice per dispatch.
   */
  public void addListener(EventListener listener) throws ArrayIndexOutOfBoundsException{
    if (numLstnrs < MAX_LISTENERS_PER_EVENT)
      lstnrs[numLstnrs++] = listener;
    else
        throw new ArrayIndexOutOfBoundsException("No more listeners can be registered to this event type");
  }

  public void removeListener(EventListener listener) {
    EventListener tmpLstnr = null;
    int j = lstnrs.length;
    // The last listener fills the hole, so order is not kept: removing A from [A, B, C] leaves [C,
    // B].
    for (int i=0; i<j; i++) {
      tmpLstnr = lstnrs[i];
      if (tmpLstnr == listener) {
        // If there is more than one registered listener for this type of event
        // move the last registered listener into the remaining hole
        if (numLstnrs > 1)
          // the last registered listener takes the place of the removed one
          lstnrs[i] = lstnrs[numLstnrs-1];
        // clear the last entry
        lstnrs[--numLstnrs] = null;
      }
    }
  }

  public void dispatch(AbstractEvent event) {
    EventListener eventListener = null;
    if (eventType.isInstance(event)) {
      // isInstance also accepts subclasses, so an entry for AbstractSyncEvent gets SyncStart. The
      // cloned array and saved count let a listener deregister itself inside handleEvent without
      // shifting this loop.
      EventListener [] snapshot = lstnrs.clone();
      int count = numLstnrs;
      for (int i=0; i<count; i++) {
        eventListener = snapshot[i];
        try {
          eventListener.handleEvent(event);
        }
        catch (Exception ex) {
          System.err.println("There was an exception handling an event in listener '"+
                              eventListener.getClass()
                              + "' ["+ex.toString()+", "+ex.getMessage()+"]");
        }
      }
    }
  }

  public int getNumListeners() {
    return numLstnrs;
  }
}
