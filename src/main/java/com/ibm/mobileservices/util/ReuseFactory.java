/*
 * Hands out Integer objects for small values from a cache filled once, and shared Boolean and
 * String values for booleans, so that callers avoid new allocations.
 */
package com.ibm.mobileservices.util;

public class ReuseFactory {
  
  private ReuseFactory() {
  }

  /**
   * Cache covers 0 to 29; the byte loop counter fits because this size is below 127.
   */
  static byte intCacheSize = 30;
  static Integer[] intCache = new Integer[intCacheSize];
  
  static {
    for (byte i = 0 ; i < intCacheSize ; i++)
      intCache[i] = new Integer(i);
  }
  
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


  
  /**
   * getInteger(29) returns the same cached object on every call, while getInteger(30) and any
   * negative value get a new Integer each time.
   */
  public static Integer getInteger(int n) {
    if (n > -1 && n < intCacheSize)
      return intCache[n];
    else
      return new Integer(n);
  }
  
  public static Boolean getBoolean(boolean bool) {
    return bool ? Boolean.TRUE : Boolean.FALSE;
  }
  
  public static String toString(boolean b) {
    return b ? "true" :  "false";
  }
}
