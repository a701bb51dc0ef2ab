/*
 * Data filter editor opened from the group dialog's data filter page; it marks itself as
 * group-level and picks its help topic and instruction text by mode.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonDataFilterDialog;
import com.ibm.mobileservices.admin.common.DataFilter;

public class GroupDialogDataFilterDialog extends CommonDataFilterDialog
{
   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   public GroupDialogDataFilterDialog( GroupDialogDataFilterPage aParent, DataFilter aDataFilter, boolean aIsEdit )
   {
      super( aParent, aDataFilter, aIsEdit );
   }

   public String getHelpFilename()
   {
      // Edit mode selects the "dsysync/ddfc" help topic; adding a new filter selects
      // "dsysync/ddfa".
      if( isEdit() )
         return "dsysync/ddfc";
      else
         return "dsysync/ddfa";
   }

   public String getInstructionText()
   {
      return DSYStringPool.get( 206 );
   }

   public boolean isGroup()
   {
      return true;
   }
}
