package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.util.DomainComparator;

import java.util.Comparator;

/**
 * The same object, or two nulls, compare equal. Otherwise a null argument or a null name throws
 * NullPointerException.
 */
class DomainComparatorByName implements Comparator, DomainComparator {
  public int compare(Object o1, Object o2) {
    if (o1 == o2)
      return 0; // both are null or both are the same

    String id1 = ((Domain) o1).getName();
    String id2 = ((Domain) o2).getName();

    return id1.compareTo(id2);
  }

  public int compare(Domain d1, Domain d2) {
    if (d1 == d2)
      return 0; // both are null or both are the same
    return d1.getName().compareTo(d2.getName());
  }
}
