/*
 * Unchecked exception type, built with or without a detail message for RuntimeException.
 */
package com.ibm.mobileservices.automation.java12.util;

public class ConcurrentModificationException extends RuntimeException
{
   public ConcurrentModificationException()
   {
   }

   public ConcurrentModificationException(String message)
   {
      super(message);
   }
}
