/*
 * Provides one lazily created, shared holder of the sample properties, which passes the
 * "dsysample." prefix to the inherited environment-properties loader. getSingleInstance is
 * synchronized, so concurrent first calls build only one instance. If construction throws, the
 * failure is traced and printed, and null is returned.
 */
package com.ibm.mobileservices.sample;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.common.DSYProperties;

/**
 * Sample properties loaded from the 'dsysample' environment properties.
 */
public class DSYSampleProperties extends DSYProperties
{
      public static final String copyrightNotice = 
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003 " +
        "    All Rights Reserved.  " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with IBM Corp.";
    public static final String PROPERTIES_NAME = "dsysample";
    private static DSYSampleProperties singleInstance = null;
    public static synchronized DSYSampleProperties getSingleInstance()
    {
        if (singleInstance == null)
        {
            try
            {
                singleInstance =
                    new DSYSampleProperties();
            }
            catch (Exception e)
            {
                if (DSYUtilities.tracingException())
                {
                    DSYUtilities.traceException("com.ibm.mobileservices.DSYSampleProperties", "getSingleInstance", e);
                }
                System.out.println("com.ibm.mobileservices.DSYSampleProperties.getSingleInstance: file 'dsysample.properties' is not found; exception="+e);

                // Left null so that a later call tries construction again, and every caller must
                // handle a null return.
                singleInstance = null;
            }
        }
        return singleInstance;
    }

    private DSYSampleProperties()
    {
        super();
        // The prefix string includes the trailing dot that separates it from each key name.
        super.loadEnvironmentProperties("dsysample.");
    }
    public  String getProperties_Name()
    {
        return PROPERTIES_NAME;
    }

}
