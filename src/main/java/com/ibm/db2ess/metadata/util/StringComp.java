/*
 * Package-private Comparator that orders Strings with String.compareTo, which is case-sensitive. A
 * non-String argument throws ClassCastException, and a null first argument throws
 * NullPointerException.
 */
package com.ibm.db2ess.metadata.util;

import java.util.Comparator;

class StringComp implements Comparator
{
  // ===================================
  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;


  public int compare(Object o1, Object o2)
  {
    return ((String)o1).compareTo((String)o2);
  }
}
