/*
 * Pairs a source object with the DSYProperty that changed, for delivery to
 * DSYPropertiesInstanceListener.propertyChanged. The source goes to EventObject, which rejects a
 * null source. The property may be null and can be replaced later through setProperty.
 */
package com.ibm.mobileservices.properties;

import java.util.EventObject;

/**
 * DSYPropertiesInstanceEvent provides a means to 
 * communicate a property change to listeners.
 */
public class DSYPropertiesInstanceEvent extends EventObject {
    public static final String copyrightNotice = 
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    private DSYProperty property=null;

    public DSYPropertiesInstanceEvent(Object obj,DSYProperty aProperty) {
        super(obj);
        setProperty(aProperty);
    }

    public void setProperty(DSYProperty aProperty) {
        property=aProperty;
    }

    public DSYProperty getProperty() {
        return property;
    }
}
