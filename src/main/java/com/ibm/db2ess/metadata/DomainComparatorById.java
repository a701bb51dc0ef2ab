/*
 * Orders Domain objects by their hex id strings using String.compareTo, in both the untyped
 * Comparator form and the Domain-typed form.
 */
package com.ibm.db2ess.metadata;

import com.ibm.db2ess.metadata.util.DomainComparator;

import java.util.Comparator;

class DomainComparatorById implements Comparator, DomainComparator {
  public int compare(Object o1, Object o2) {
    String id1 = ((Domain) o1).getId();
    String id2 = ((Domain) o2).getId();
    return id1.compareTo(id2);
  }

  public int compare(Domain d1, Domain d2) {
    return d1.getId().compareTo(d2.getId());
  }
}
