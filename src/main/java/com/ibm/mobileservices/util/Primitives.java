package com.ibm.mobileservices.util;

/**
 * This class implements standard object types for primitives int and boolean.
 * This class may include specialized methods that further complement or extend 
 * capabilities provided by the standard implementation for these objects.
 */
public class Primitives {
  /**
   * Values whose magnitude is above maxCacheSize are never cached and get a fresh Integer on each
   * call.
   */
  private static int maxCacheSize = 4096;
  private static int cacheSize = 128;
  /**
   * Indexed by i for 0 and up. negIntCache is indexed by -i, so its slot 0 stays unused.
   */
  private static Integer[] intCache = new Integer[cacheSize];
  private static int negCacheSize = 128;
  private static Integer[] negIntCache = new Integer[negCacheSize];
  /** This specifies what string to return for "true" */
  public static String TRUE = "true";
  /** This specifies what string to return for "false" */  
  public static String FALSE = "false";
  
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
   * This method returns an Integer Object which maintains a reference to 
   * the specified int. The returned object can be used anywhere an Integer
   * object is explicitly required.
   *
   * @param   i    int to get Integer object representation of.
   * @return       Integer object that contains the value of i.
   */
   public synchronized static Integer getInteger(int i) {
 
    Integer retInt = null;
   
    // synchronized because growth replaces the array and its size field together; an unlocked
    // caller could see one without the other.
    if (i <= maxCacheSize && i >= -maxCacheSize) {
      if (i > -1) {
        if (i >= intCache.length) {
          Integer[] newCache;
          // grow so that index i fits
          int newSize = (i + (cacheSize * 2)) & ~((cacheSize * 2)-1);
          newCache = new Integer[newSize];
          // Only the old cacheSize slots are copied. The rest start null and are filled on demand.
          for (int j=0;j<cacheSize;j++) {
            newCache[j] = intCache[j];
            intCache[j] = null;
          }
          intCache = null;
          intCache = newCache;
          newCache = null;
          cacheSize = newSize;
          retInt = new Integer(i);
          intCache[i] = retInt;
        } else {
          retInt = intCache[i];
          if (retInt == null) {
            retInt = new Integer(i);
            intCache[i] = retInt;
          }
        }
      } else {
        if ((i*-1) >= negIntCache.length) {
          Integer[] newCache;
          // grow so that index -i fits
          int newSize = ((i*-1) + (negCacheSize * 2)) & ~((negCacheSize * 2)-1);
          newCache = new Integer[newSize];
          for (int j=0;j<negCacheSize;j++) {
            newCache[j] = negIntCache[j];
            negIntCache[j] = null;
          }
          negIntCache = null;
          negIntCache = newCache;
          newCache = null;
          negCacheSize = newSize;
          retInt = new Integer(i);
          negIntCache[(i*-1)] = retInt;
        } else {
          retInt = negIntCache[(i*-1)];
          if (retInt == null) {
            retInt = new Integer(i);
            negIntCache[(i*-1)] = retInt;
          }
        }
      }     
    } else {
      retInt = new Integer(i);
    }
    return retInt;
  }

  /**
   * This method returns a String depending upon the state of a boolean value.
   * The returned object can be used anywhere a String is explicitly specified.
   *
   * @param   b    boolean to get representation of.
   * @return       String that contains the textual value of the boolean.
   */
   public synchronized static String getBooleanString(boolean b) {
    // TRUE and FALSE are public and not final, so this returns whatever they hold at call time.
    return b ? TRUE : FALSE;
  }


  /**
   * This method tests the getInteger method.
   *
   * @param   args
   */
  private  static void main(String[] args) {
    long start = System.currentTimeMillis();
    for (int i=0;i<100;i++) {
      for (int j=1000;j<2049;j++) {
        getInteger(j*-1).intValue();
      }
    }
    System.out.println("int: " + getInteger(-1).intValue());
    long end = System.currentTimeMillis();
    System.out.println("Time: " + (end-start));
  }



}
