/*
 * Authentication page of the group dialog: it reports edit mode from the parent dialog and hands
 * validation to the parent's check of all pages.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;

public class GroupDialogAuthenticationPage extends CommonAuthenticationPage
{
   private GroupDialog parent = null;

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   public GroupDialogAuthenticationPage( GroupDialog aParent )
   {
      super( aParent );

      parent = aParent;

      init();
   }

   public String getInstructionText()
   {
      return DSYStringPool.get( 203 );
   }

   public boolean isEdit()
   {
      return parent.isEdit();
   }

   /**
    * The inherited checkPage is not called, so validation rests on the parent's check alone.
    */
   public void checkPage()
   {
      parent.checkAllPages();
   }
}
