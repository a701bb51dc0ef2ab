/*
 * Applications page of the group dialog. It fills the available list with every application in the
 * group's database. When editing, it also marks the applications already tied to the group as
 * selected. Page checks run the parent dialog's check of all pages before the inherited check, and
 * the parent's setting decides whether the create button is enabled.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.application.ApplicationDialog;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;

public class GroupDialogApplicationsPage extends CommonApplicationsPage
{
   /**
    * Owning dialog, kept so the page can reach the group, the edit mode and the create-button
    * setting.
    */
   private GroupDialog parent = null;

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   public GroupDialogApplicationsPage( GroupDialog aParent )
   {
      super( aParent );

      parent = aParent;

      init();
   }

   public String getInstructionText()
   {
      return DSYStringPool.get( 204 );
   }

   public boolean enableCreateButton()
   {
      return parent.getAllowApplicationCreateButton();
   }

   public void checkPage()
   {
      parent.checkAllPages();

      super.checkPage();
   }

   public void processCreateButton()
   {
      // The new application dialog is bound to the group's database, and its own group-create
      // button is switched off before init() runs.
      ApplicationDialog d = new ApplicationDialog( parent.getGroup().getDatabase(), null, null );

      d.setAllowGroupCreateButton( false );
      d.init();
      super.processCreateButton();
   }

   public void refreshAvailableSelected()
   {
      // getAvailable() is filled in place; the selected list is looked up only in edit mode, so
      // nothing is preselected when a group is being created.
      Application.getApplications( parent.getGroup().getDatabase(), getAvailable(), null, "" );

      if( parent.isEdit() )
         setSelected( Application.getApplicationsForGroupId( parent.getGroup().getDatabase(), parent.getGroup().getId(), getAvailable() ) );
   }

   public boolean supportsUpDownOrdering()
   {
      return true;
   }
}
