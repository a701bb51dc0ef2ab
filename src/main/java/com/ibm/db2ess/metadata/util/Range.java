package com.ibm.db2ess.metadata.util;

public class Range
{
        // Must be a closed set but to preserve the clarity of the utility, it
        // is simpler to use greater than and less than.  To do this we reduce
        // the low limit by one and increase the high limit by one.

  int       lowLimit_;
  int       highLimit_;

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

	/**
	 * Bounds are inclusive: Range(48, 57) accepts 48 through 57. high must be below
	 * Integer.MAX_VALUE, or high+1 wraps and nothing matches.
	 */
	public Range(int low, int high)
	{
    lowLimit_ = low-1;
    highLimit_ = high+1;
	}

	public boolean isInRange(int c)
	{
    return (c > lowLimit_ && c < highLimit_);
	}

}
