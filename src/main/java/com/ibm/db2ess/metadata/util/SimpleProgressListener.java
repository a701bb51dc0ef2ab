/*
 * Implements ProgressListener by writing to the DSYUtilities trace, and only when the matching
 * trace level is on; onProgress ignores the percentage and logs only the message.
 */
package com.ibm.db2ess.metadata.util;

import com.ibm.mobileservices.admin.common.DSYUtilities;

public class SimpleProgressListener implements ProgressListener
{
  private static final String CLASSNAME = "SimpleProgressListener";

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

  /**
   * The exception is traced at most and never rethrown, so a caller that relies on onException to
   * stop gets a normal return instead.
   */
  public void onException(Exception ex) throws Exception
  {
    if (DSYUtilities.tracingException())
      DSYUtilities.traceException(CLASSNAME,"onException",ex);
  }

  public void onProgress(double percent, String msg)
  {
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(CLASSNAME,"onProgress",msg);
  }

  public void onSendBackMessage(String msg)
  {
    if (DSYUtilities.tracingInfo())
      DSYUtilities.traceInfo(CLASSNAME,"onSendBackMessage",msg);
  }
}
