/*
 * Declares element-by-element traversal: hasNext, next and remove.
 */
package com.ibm.mobileservices.automation.java12.util;

public interface Iterator
{
   boolean   hasNext();
   Object    next();
   void      remove();   
}
