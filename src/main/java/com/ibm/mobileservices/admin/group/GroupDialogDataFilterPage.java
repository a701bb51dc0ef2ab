/*
 * Data filter page of the group dialog. It allows filters to be added and removed, and it takes
 * its starting list from the group's properties. Each add or edit opens a group data filter dialog
 * and then redraws the page.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonDataFilterPage;
import com.ibm.mobileservices.admin.common.DataFilter;

import java.util.Vector;

public class GroupDialogDataFilterPage extends CommonDataFilterPage
{
   private GroupDialog parent = null;

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   public GroupDialogDataFilterPage( GroupDialog aParent )
   {
      super( aParent );

      parent = aParent;

      init();
   }

   public String getInstructionText()
   {
      return DSYStringPool.get( 207 );
   }

   public boolean isAddSupported()
   {
      return true;
   }

   public boolean isRemoveSupported()
   {
      return true;
   }

   /**
    * Returns the group's own properties as the baseline list the page starts from.
    */
   public Vector getOriginalProperties()
   {
      return parent.getGroup().getProperties();
   }

   public void processDataFilter( DataFilter aDataFilter, boolean isEdit )
   {
      // The dialog is built only for its effects and no reference is kept; the container is
      // redrawn once the constructor returns.
      new GroupDialogDataFilterDialog( this, aDataFilter, isEdit );
      redrawContainer();
   }
}
