/*
 * Extends Collection with positional access: inserting, reading, replacing and removing at an
 * index, searching for an index from the front or back, list iterators starting at the beginning
 * or at an index, and sub-lists between two indices. The inherited Collection methods are
 * redeclared with the same signatures, so one set of bodies satisfies both interfaces.
 */
package com.ibm.mobileservices.automation.java12.util;

public interface List extends Collection
{
   public void     add(int index, Object element);
   public boolean  add(Object o);
   public boolean  addAll(int index, Collection c);
   public boolean  addAll(Collection c);
   public void     clear();
   public boolean  contains(Object o);
   public boolean  containsAll(Collection c);
   public boolean  equals(Object o);
   public Object   get(int index);
   public int      hashCode();
   public int      indexOf(Object o);
   public boolean  isEmpty();
   public Iterator iterator();
   public int      lastIndexOf(Object o);
   public ListIterator listIterator();
   public ListIterator listIterator(int index);
   public Object   remove(int index);
   public boolean  remove(Object o);
   public boolean  removeAll(Collection c);
   public boolean  retainAll(Collection c);
   public Object   set(int index, Object element);
   public int      size();
   public List     subList(int fromIndex, int toIndex);
   public Object[] toArray();
   public Object[] toArray(Object[] a);
}
