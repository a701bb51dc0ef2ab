/*
 * Wraps a correlation id string and compares holders by that string, so two holders whose ids are
 * both null count as equal.
 */
package com.ibm.mobileservices.common;

/**
 * Holds a correlation id string. toString ignores both of its arguments and returns that string.
 */
public class CorrelId {

  String        correlId_;

  public final static String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";


  public CorrelId (String iString) {
    correlId_ = iString;
  }

  /**
   * Takes a CorrelId, so it overloads Object.equals rather than overriding it; a null argument
   * throws NullPointerException.
   */
  public boolean equals (CorrelId iCorrelId) {
    boolean result = false;

    // If only one id is null the result stays false.
    if (iCorrelId.correlId_ == null ? correlId_ == null : iCorrelId.correlId_.equals (correlId_)){
       result = true;
     }

    return result;

  }

  public String toString (int msgSeqNumber, boolean lastMsg) {

    return(correlId_);

  }
}
