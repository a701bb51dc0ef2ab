/*
 * Measures elapsed wall-clock time for one traced object. The constructor starts two timestamps at
 * the current time. Each getProlog call reports the time since the previous call and the time
 * since creation, then restarts the first interval.
 */
package com.ibm.mobileservices.util;

import java.util.Date;

public class TraceMgrPerformanceObject
{
    private Object object= "";
    private long origTimestamp= 0;
    private long lastTimestamp= 0;

    public static final String copyrightNotice
    = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public TraceMgrPerformanceObject(Object aObject)
    {
        object= aObject;
        origTimestamp= new Date().getTime();
        lastTimestamp= origTimestamp;
    }

    /**
     * Builds "<since last>ms <since creation>ms " and moves lastTimestamp forward, so each call
     * measures only its own interval. Example: created at 1000, called at 1250 gives "250ms 250ms
     * ", then called at 1400 gives "150ms 400ms ".
     */
    private String calculate()
    {
        long currentTimestamp= new Date().getTime();
        String foo= (currentTimestamp-lastTimestamp) + "ms " + (currentTimestamp-origTimestamp) + "ms ";
        lastTimestamp= currentTimestamp;
        return foo;
    }

    public String toString()
    {
        return object.toString();
    }

    public String getProlog( String aMessage )
    {
        String foo= calculate() + " " + aMessage;
        return foo;
    }
}
