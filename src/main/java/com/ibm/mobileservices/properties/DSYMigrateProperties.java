/*
 * Copies seven settings from DSYGdfltProperties into the DSYGdflt rows of the properties table,
 * using the listed default for any that DSYGdfltProperties does not supply. For each name,
 * setProperty prints the current row, then has DSYPropertiesInstance insert it or update its
 * value. The new row is printed only when exactly one row changed. For example, if Log.KeepDays
 * resolves to 7 and the table already holds 7, the values match, nothing is written, and only the
 * old row prints.
 */
package com.ibm.mobileservices.properties;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.TraceMgr;

public class DSYMigrateProperties {
    public  static final String    copyrightNotice = 
        "Licensed Materials -- Property of IBM\n" +
        "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
        "All Rights Reserved.\n" +
        "US Government Users Restricted Rights -\n" +
        "Use, duplication or disclosure restricted by\n" +
        "GSA ADP Schedule Contract with IBM Corp.";

    public static void main(String[] args) {
        TraceMgr.getSingleInstance(false);

        System.out.println("com.ibm.mobileservices.properties.DSYMigrateProperties\n");
        migrateDSYGdfltProperties();
    }

    private static void migrateDSYGdfltProperties() {
        // property name and its default value
        String[][] names = {
            {"DB2ClientSession.Connections", "12"},
            {"Log.KeepDays", "7"},
            {"Jdbc.MaxConnections", "25"},
            {"TaskScheduler.SleepInterval", "120"},
            {"Server.ResponseTimeout", "10"},
            {"RowFilter.OutOfScope.Delete", "0"},
            {"MaxSyncPeriod.Days", "-1"}
        };
        for (int i = 0; i < names.length; i++) {
            setProperty("DSYGdflt", names[i][0], DSYGdfltProperties.getSingleInstance().getString(names[i][0], names[i][1]));
        }
    }

    private static void setProperty(String type, String name, String value) {
        DSYPropertiesInstance pi = DSYPropertiesInstance.getSingleInstance();

        DSYProperty existingProperty = pi.getProperty(type, name);
        if (existingProperty != null) {
            System.out.println(DSYStringPool.get(154) + " " + existingProperty.toString());
        }

        // The DSYProperty constructor trims the value and turns an empty one into null, which is
        // then stored as SQL null.
        boolean changed = pi.setProperty(new DSYProperty(type, name, value, null));
        if (changed) {
            DSYProperty newProperty = pi.getProperty(type, name);
            if (newProperty != null) {
                System.out.println(DSYStringPool.get(153) + " " + newProperty.toString());
            }
        }
        System.out.println();
    }
}
