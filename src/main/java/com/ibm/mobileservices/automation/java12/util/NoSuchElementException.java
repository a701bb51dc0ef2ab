/*
 * Unchecked exception, optionally carrying a detail message for RuntimeException.
 */
package com.ibm.mobileservices.automation.java12.util;

public class NoSuchElementException extends RuntimeException
{
   public NoSuchElementException()
   {
   }

   public NoSuchElementException(String s)
   {
      super(s);
   }
}
