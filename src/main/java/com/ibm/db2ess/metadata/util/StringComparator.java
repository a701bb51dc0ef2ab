/*
 * Public Comparator that orders Strings lexicographically with String.compareTo, so uppercase
 * letters sort before lowercase and "Z" comes before "a". Both arguments must be non-null Strings,
 * or a ClassCastException or NullPointerException is thrown.
 */
package com.ibm.db2ess.metadata.util;

import java.util.Comparator;

/**
 * A comparator class for comparing Strings.
 */
public class StringComparator implements Comparator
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
