/*
 * Declares one method that compares two Domain objects, for callers that need to order or match
 * domains by a rule each implementation chooses.
 */
package com.ibm.db2ess.metadata.util;

import com.ibm.db2ess.metadata.Domain;

/**
*
* Interface for comparing two Domain objects.
*/

public interface DomainComparator
{
  static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

	int compare(Domain d1, Domain d2);
}
