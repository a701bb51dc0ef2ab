package com.ibm.mobileservices.mdsp;

/**
 * interface to the class that handles providing a stream of RelationalAction's
 * from the client
 */
public interface RelationalActionInputIterator
{


/**
 * Reports the number of the message the current action was put into.
 */
public void            actionWasPutInDomNumber(int messageNumber);


/**
 * Closes the iterator.
 */
public void            close();

/**
 * Returns the action the iterator is positioned on.
 */
public RelationalAction getCurrentAction();

/**
 * Moves the iterator back by one action.
 */
public void             gobackOneAction();

/**
 * Moves the iterator to the next action; returns false if there is none.
 */
public boolean          gotoNextAction();

   /**
    * Fields in an interface are implicitly public static final, so every implementing iterator
    * inherits this constant.
    */
   public  static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

}
