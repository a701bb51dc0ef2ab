package com.ibm.mobileservices.mdsp;

/**
* interface to the class that accepts a stream of RelationalAction's
* from the client.  A relational action is a delete, insert, or update
* ordered within the iterator, used to pass the output from a client synch
* on down through the relational layer
*/
public interface RelationalActionOutputIterator
{

/**
 * Declared to throw Exception, so callers must handle any checked exception an implementation
 * raises.
 */
public void            addAction(RelationalAction action, boolean lastsynch) throws Exception;
public RelationalAction makeAction();

   public  static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";
}
