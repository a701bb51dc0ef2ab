/*
 * Checked exception that can wrap a lower-level Exception kept in innerException_ instead of being
 * passed to super as the Throwable cause. The wrapping constructors also trace the original
 * through DSYUtilities when exception tracing is enabled.
 */
package com.ibm.mobileservices.util;

import com.ibm.mobileservices.admin.common.DSYUtilities;

public class SyncServerException extends Exception {

  protected Exception innerException_;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Co. "+
                                               "(c) Copyright Example "+
                                               "Co. 1999, 2003 "+
                                               "    All Rights Reserved.  "+
                                               "US Government Users "+
                                               "Restricted Rights - Use,"+ 
                                               " duplication or disclosure "+
                                               "restricted by GSA " +
                                               "ADP Schedule Contract with "+
                                               "Example Co.";


  public SyncServerException() {
    super();
  }
  public SyncServerException(String message) {
    super(message);
  }
  /**
   * The message goes to the superclass; a null original is stored but not traced.
   */
  public SyncServerException(Exception original, String message) {
    super(message);
    innerException_ = original;
    if (original != null && DSYUtilities.tracingException())
    {
      DSYUtilities.traceException("SyncServerException",
                                  "constructor",
                                  original);
    }
  }
  /**
   * Leaves the message null; getMessage does not take the text of the original.
   */
  public SyncServerException(Exception original) {
    super();
    innerException_ = original;
    if (original != null && DSYUtilities.tracingException())
    {
      DSYUtilities.traceException("SyncServerException",
                                  "constructor",
                                  original);
    }
  }
  /**
   * Null for the no-argument and message-only constructors, or when null was wrapped.
   */
  public Exception getInnerException() {
    return innerException_;
  }
}
