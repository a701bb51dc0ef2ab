package com.ibm.db2ess.metadata.util;

/**
 * ProgressListener is not really part of the metadata class model
 * but is a useful feature for communicating with the UI which is
 * separated from the data layer by connectivity and by latency.
 */
public interface ProgressListener
{
  static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

  void onProgress(double percent, String msg);

  void onSendBackMessage(String msg);

  /**
   * Declared to throw, so a listener may rethrow the exception it is given instead of absorbing
   * it.
   */
  void onException(Exception ex) throws Exception;
}
