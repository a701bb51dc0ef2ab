package com.ibm.mobileservices.properties;

import java.util.EventListener;

/** Listener for property change events
 */
public interface DSYPropertiesInstanceListener extends EventListener {
    /**
     * Receives an event whose getProperty gives the affected property.
     */
    public void propertyChanged(DSYPropertiesInstanceEvent event);
}
