package com.ibm.mobileservices.automation.java12.util;

/**
 * The methods of java.util.ListIterator: an Iterator over a List that also moves backwards and
 * changes the list at its position.
 */
public interface ListIterator extends Iterator
{
   boolean   hasPrevious();
   Object    previous();
   int       nextIndex();
   int       previousIndex();
   void      set(Object o);
   void      add(Object o);
}
