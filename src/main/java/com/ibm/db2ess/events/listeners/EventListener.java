/*
 * Contract for event receivers: EventManager reads getEventTypes when registering or
 * deregistering, and each matching entry then calls handleEvent; a null array registers the
 * listener for nothing.
 */
package com.ibm.db2ess.events.listeners;

import com.ibm.db2ess.events.AbstractEvent;

public interface EventListener {

  String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  public void handleEvent(AbstractEvent event);
  public Class[] getEventTypes();
}
