/*
 * Declares a general object collection: adding, removing and membership tests, bulk forms taking
 * another Collection, size and emptiness queries, array conversion, and traversal through this
 * package's Iterator.
 */
package com.ibm.mobileservices.automation.java12.util;

public interface Collection
{
   public boolean   add(Object o);
   public boolean   addAll(Collection c);
   public void      clear();
   public boolean   contains(Object o); 
   public boolean   containsAll(Collection c);
   public boolean   equals(Object o);
   public int       hashCode();
   public boolean   isEmpty();
   public Iterator  iterator();
   public boolean   remove(Object o);
   public boolean   removeAll(Collection c);
   public boolean   retainAll(Collection c);
   public int       size();
   public Object[]  toArray();
   public Object[]  toArray(Object[] a);
}
