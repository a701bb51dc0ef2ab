package com.ibm.mobileservices.admin.servlet;

/*
 * Abstract class with empty default methods.  This way a developer
 * can choose to implement or override only the methods that are needed instead 
 * of having to implement all the methods.
 */

public abstract class BlockMechanismListener 
{
   public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";

   public void thisServerBlocked ()
   {
   }

   public void thisServerUnblocked ()
   {
   }

   public void subscriptionBlocked (String subscrGUID)
   {
   }

   public void subscriptionUnblocked (String subscrGUID)
   {
   } 

   public void subscriptionAdded (String subscrGUID)
   {
   }

   public void subscriptionRemoved (String subscrGUID)
   {
   } 

   public void mirrorDatabaseBlocked (String mirrorDBName)
   {
   }

   public void mirrorDatabaseUnblocked (String mirrorDBName)
   {
   }
}
