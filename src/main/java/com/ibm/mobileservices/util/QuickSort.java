/*
 * Sorts indices L to R inclusive in place, in ascending order of compareTo, for a subclass that
 * supplies compareTo and swap over its own storage. It partitions around the element at the middle
 * index, recurses on the left part and loops on the right part.
 */
package com.ibm.mobileservices.util;

public abstract class QuickSort {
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

  public void sort(int L, int R){
    if (L > R) return;
    while (true) {
      // Pivot is held as an index: L=0 and R=5 give p=2.
      int i = L, j = R, p = (L+R)>>1;
      while (true) {
        while (compareTo(i, p) < 0) i++;
        while (compareTo(j, p) > 0) j--;
        if (i <= j) {
          swap(i, j);
          // Swapping moves the pivot element, so p follows it to its new position and later
          // comparisons still use the same value.
          if (p == i) {
            p = j;
          }
          else if (p == j) {
            p = i;
          }
          i++;
          j--;
        }
        if (i > j) break;
      }
      if (L < j) {
        sort(L, j);
      }
      // Continues with the right part i..R in place of a second recursive call.
      if ((L = i) >= R) break;
    }
  }
  public abstract int compareTo(int i, int j);
  public abstract void swap(int i, int j);
}
