/*
 * Keeps one timer per traced key so repeated trace calls for the same key report split and total
 * times. The key is the object's toString text. trace finds the timer for a key, or creates and
 * stores one on first use. It then sends the timed message to TraceMgr at level 5 with a "perf  "
 * prefix. remove drops the timer, so the next trace for that key starts again from zero.
 */
package com.ibm.mobileservices.util;

import java.util.Vector;

public class TraceMgrPerformanceObjects
{
    private Vector performanceObjects= new Vector();

    public static final String copyrightNotice
    = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * aObject must not be null, because locate calls its toString.
     */
    public void trace( Object aObject, String aMessage, Object[] selfs )
    {
        TraceMgrPerformanceObject performanceObject= locate( aObject );

        if( performanceObject == null )
        {
            performanceObject= new TraceMgrPerformanceObject( aObject );
            performanceObjects.addElement( performanceObject );
        }
        // getProlog moves the timer's last timestamp forward, so this call also starts the next
        // interval.
        TraceMgr.trace( 5, "perf  "+performanceObject.getProlog(aMessage), selfs );
    }

    /**
     * Linear search by toString equality that returns the first match or null. Two different
     * objects with equal toString text share one timer.
     */
    private TraceMgrPerformanceObject locate( Object aObject )
    {
        TraceMgrPerformanceObject performanceObject= null;
        for( int i=0; i < performanceObjects.size(); i++ )
        {
            TraceMgrPerformanceObject currentPerfObject=  (TraceMgrPerformanceObject) performanceObjects.elementAt(i);
            if( currentPerfObject.toString().equals(aObject.toString() ))
            {
                performanceObject= currentPerfObject;
                break;
            }
        }
        return performanceObject;
    }

    /**
     * After removal, a later trace with the same key creates a new timer with fresh timestamps.
     */
    public void remove( Object aObject )
    {
        TraceMgrPerformanceObject performanceObject= locate(aObject);
        if(performanceObject != null )
        {
            performanceObjects.removeElement( performanceObject );
        }
    }
}
