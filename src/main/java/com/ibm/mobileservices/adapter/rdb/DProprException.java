/*
 * Checked ReplicationException subtype for DataPropagator failures that only adds a default
 * message.
 */
package com.ibm.mobileservices.adapter.rdb;

// Extension of DataPropagator exception.
public class DProprException extends ReplicationException
{
  public static final String copyrightNotice = 
  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
  "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or " + 
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  // Constructor
  public DProprException()
  {
    this("Generic DataPropagator Exception");
  }

  // Constructors  
  public DProprException(String iMessage)
  {
    super(iMessage);
  }
}
