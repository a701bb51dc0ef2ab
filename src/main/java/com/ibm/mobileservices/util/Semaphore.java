/*
 * Counting semaphore: P takes a permit and blocks while none are left, and V returns one and
 * releases at most one blocked thread. A negative value counts the threads still owed a permit,
 * and wakeups counts the releases granted but not yet taken, so a spurious wait return does not
 * let a thread through.
 */
package com.ibm.mobileservices.util;

public class Semaphore
{

  public static final String copyrightNotice = "Licensed Materials - Property of Example Co. "+
                                               "(c) Copyright Example "+
                                               "Co. 1999, 2003 "+
                                               "    All Rights Reserved.  "+
                                               "US Government Users "+
                                               "Restricted Rights - Use,"+ 
                                               " duplication or disclosure "+
                                               "restricted by GSA " +
                                               "ADP Schedule Contract with "+
                                               "Example Co.";

   private int value;
   private int waiting;
   private int wakeups;
   public Semaphore() {
     this(0);
   }
   public Semaphore(int n) {
     value = n;
   }
   /**
    * Releases every current waiter and resets the count to zero.
    */
   public synchronized void destroy() {
      wakeups = waiting;
      value = 0;
      notifyAll();
   }
   public synchronized void P() {
      value--;
      // Starting from value 0, P drops it to -1 and waits; a later V grants one wakeup and sets
      // value back to 0.
      if ( value < 0 ) {
        waiting++;
        try {
          while ( wakeups == 0 ) {
            wait();
          }
          wakeups--;
        } catch (InterruptedException e) {}
        waiting--;
        // A wakeup meant for an interrupted waiter goes to no other thread.
        if ( wakeups > waiting ) {
          wakeups = waiting;
        }
      }
   }

   public synchronized void V() {
      // Grants a wakeup only while some waiter has not yet been given one.
      if ( value < 0 && wakeups < waiting ) {
        wakeups++;
        notify();
      }
      value++;
   }
}
