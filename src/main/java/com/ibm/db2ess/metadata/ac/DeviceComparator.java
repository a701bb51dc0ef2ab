/*
 * Orders Device objects by id and then by type, with a device whose id is null placed before any
 * device that has an id. Two devices that both lack an id are ordered by type alone. The Domain
 * overload checks identity and then delegates to the Object overload, so both interfaces give the
 * same order.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.util.DomainComparator;

import java.util.Comparator;

class DeviceComparator implements Comparator, DomainComparator 
{
	////////////////////////////////////////////////////////////////////////////// 
	//                       Class Data Members                                 //
	////////////////////////////////////////////////////////////////////////////// 

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";


	////////////////////////////////////////////////////////////////////////////// 
	//                             Methods                                      //
	////////////////////////////////////////////////////////////////////////////// 
	
  public int compare(Object o1, Object o2) {
		// The identity check also returns 0 when both arguments are null; any other argument is
		// cast to Device, so a non-Device argument throws ClassCastException.
		if (o1 == o2) {
			return 0;
		}
		Device d1 = (Device)o1;
		Device d2 = (Device)o2;
		// Example: d1 has a null id and d2 has id "A". The check at 29 fails, the check at 31
		// returns -1, and d1 sorts first.
		if (d1.getId() == null || d2.getId() == null) {
			if (d1.getId() != null)
				return 1;
			if (d2.getId() != null)
				return -1;
			return d1.getType().compareTo(d2.getType());
		}
		// When both ids are present, the id decides, and type only breaks ties between equal ids.
		int comp = d1.getId().compareTo(d2.getId());
		if(comp != 0)
			return comp;
		return d1.getType().compareTo(d2.getType());
	}

  public int compare(Domain d1, Domain d2) {
		if (d1 == d2) {
			return 0;
		}
		// delegate to the Object overload
		return compare((Object)d1, (Object)d2);
	}
	
}
