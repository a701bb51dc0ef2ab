package com.ibm.db2ess.events.manager;

import com.ibm.db2ess.events.AbstractEvent;
import com.ibm.db2ess.events.listeners.EventListener;

import java.security.InvalidParameterException;

/**
 * Static registry of event classes and their listeners. It holds at most MAX_EVENTS (10) distinct
 * classes, each with up to 5 listeners.
 */
public class EventManager {
  // Constants
  private static final int MAX_EVENTS = 10;

  //Instance Variables
  private static EventManager singleton;
  /**
   * Slots 0 to numRegisteredEvents-1 hold entries. Deregistration keeps the array packed by moving
   * the last entry into a freed slot.
   */
  private static RegisteredEventEntry [] registeredEvents = new RegisteredEventEntry[MAX_EVENTS];
  private static int numRegisteredEvents = 0;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  static {
    singleton = new EventManager();
  }

  //Constructor
  private EventManager (){};

  //Public static methods

  public static void registerListener (EventListener eventLstnr)
    throws ArrayIndexOutOfBoundsException {

    Class [] lstnrEventTypes = null;
    Class lstnerEventType = null;
    RegisteredEventEntry registeredEventEntry = null;
    Class registeredEventType = null;

    // A null listener throws InvalidParameterException, a RuntimeException.
    if (eventLstnr == null)
      throw new InvalidParameterException("null is not a valid parameter");

    // Which event types was this listener registered to?
    lstnrEventTypes = eventLstnr.getEventTypes();
    // A null array from getEventTypes registers nothing.
    for (int i=0; lstnrEventTypes != null && i<lstnrEventTypes.length; i++) {
      lstnerEventType = lstnrEventTypes[i];
      // Re-read on each outer pass, so an entry created for an earlier type in this call is found
      // again. Classes match by identity, so a subclass gets its own entry.
      int l = numRegisteredEvents;
      // See if the event type that the listener is registered for
      // has already been registered
      for (int k=0; k<l; k++) {
        registeredEventEntry = registeredEvents[k];
        registeredEventType = registeredEventEntry.getRegisteredEventType();
        if (registeredEventType == lstnerEventType)
          break;
        else
          registeredEventEntry = null;
      }

      // Non-null only when the inner loop broke on a match. A class listed twice adds the listener
      // twice to the same entry.
      if (registeredEventEntry != null) {
        // The RegisteredEventEntry object for this type of event was
        // already added to the list.
        // Ask the registered info object to add the listener to the list
        registeredEventEntry.addListener(eventLstnr);
      }
      else {
        // We're a new event type that hasn't been registered. Create a
        // registered event entry object for this listener
        if (numRegisteredEvents >= registeredEvents.length)
          throw new ArrayIndexOutOfBoundsException("No more events can be registered");
        // Reached only when a slot is free. If all 10 are taken, the throw above leaves the
        // classes handled earlier in this call registered.
        registeredEventEntry = new RegisteredEventEntry(lstnerEventType);
        registeredEventEntry.addListener(eventLstnr);
        // add the new event to the registered events list
        registeredEvents[numRegisteredEvents++] = registeredEventEntry;
      }
    }
  }

  // A listener may need to remove itself from the event notification list
  // eg. the Synchronization Listener. Once a posted event has been received and
  // processed, the listener needs to be able to terminate itself.
  public static void deregisterListener(EventListener eventLstnr)  {

    Class [] lstnrEventTypes = null;
    Class lstnrEventType = null;
    RegisteredEventEntry registeredEventEntry = null;
    Class registeredEventType = null;

    if (eventLstnr == null)
      throw new InvalidParameterException("null is not a valid parameter");

    // Which event types was this listener registered to?
    lstnrEventTypes = eventLstnr.getEventTypes();
    for (int i=0; lstnrEventTypes != null && i<lstnrEventTypes.length; i++) {
      lstnrEventType = lstnrEventTypes[i];
      for (int k=0; k<numRegisteredEvents; k++) {
        registeredEventEntry = registeredEvents[k];
        registeredEventType = registeredEventEntry.getRegisteredEventType();
        if (lstnrEventType == registeredEventType) {
          // Remove the listener from the registered listeners list
          registeredEventEntry.removeListener(eventLstnr);
          // If there aren't anymore listeners associated with this event type
          // remove it from the list of registered events
          if (registeredEventEntry.getNumListeners() == 0) {
            // Moves the last entry into slot k so the array stays packed. Entry order is not
            // preserved.
            if (numRegisteredEvents > 1)
              registeredEvents[k] = registeredEvents[numRegisteredEvents-1];
            registeredEvents[--numRegisteredEvents] = null;
          }
        }
      }
    }
  }

  /**
   * Offers the event to every entry. Each entry checks it with isInstance, so listeners of a
   * superclass of the event's class are notified too.
   */
  public static void newEvent(AbstractEvent event) {
    RegisteredEventEntry eventEntry = null;
    RegisteredEventEntry [] entries = registeredEvents.clone();
    int n = numRegisteredEvents;
    for (int i=0; i<n; i++) {
      eventEntry = entries[i];
      // If a listener for this event HAS been registered (and never deregistered)
      // then dispatch an event notification to its listeners
      if (eventEntry != null)
        eventEntry.dispatch(event);
    }
  }
}
