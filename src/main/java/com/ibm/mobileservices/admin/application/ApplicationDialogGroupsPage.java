/*
 * Supplies the groups tab of the application dialog as a two-list page with available and selected
 * groups. The selected list holds the groups assigned to the parent's application, and the
 * available list holds every other group. Validation and button state are passed back to the
 * parent dialog, and the create button opens a new group dialog.
 */
package com.ibm.mobileservices.admin.application;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.group.GroupDialog;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.util.Vector;

public class ApplicationDialogGroupsPage extends CommonSloshBucketPage
{
   private ApplicationDialog parent;

   public ApplicationDialogGroupsPage(ApplicationDialog aParent)
   {
     super(aParent);
     parent = aParent;
     init();
   }

   public static String getTabTitle()
   {
     return DSYStringPool.get(208);
   }

   public String getInstructionText()
   {
      return DSYStringPool.get(22);
   }


   /**
    * The parent's flag decides this, so a caller of the application dialog can switch group
    * creation off.
    */
   public boolean enableCreateButton()
   {
      return parent.getAllowGroupCreateButton();
   }

   /**
    * The create button is hidden whenever the database reports LDAP support.
    */
   public boolean displayCreateButton()
   {
      if (DSYDatabase.isLDAPSupported())
        return false;
      else
        return true;
   }

   /**
    * The parent re-evaluates its OK, Apply and Reset buttons before the base page runs its own
    * check.
    */
   public void checkPage()
   {
      parent.checkAllPages();
      super.checkPage();
   }

   public String getAvailableText()
   {
      return DSYStringPool.get(32);
   }

   public String getSelectedText()
   {
      return DSYStringPool.get(313);
   }

   //  This method should be used to pop up a new group
   //  dialog.

   public void processCreateButton()
   {
      GroupDialog d = new GroupDialog(
                parent.getApplication().getDatabase(),
         null, null);
      // The nested group dialog gets no application-create button.
      d.setAllowApplicationCreateButton(false);

      d.init();

      super.processCreateButton();
   }


  public void refreshAvailableSelected()
  {
      // Fill the selected list with the groups currently assigned
      // to the application.

      Group.getGroupsForApplicationId(parent.getApplication().getDatabase(),
          parent.getApplication().getId(),
          getSelected());

      // Groups are matched by id, not by object. For example, with all groups A, B and C and only
      // B assigned, the available list gets A and C.
      Vector groups = Group.getGroupsIdName(parent.getApplication().getDatabase());

      for (int i=0; i<groups.size(); i++)
      {
          boolean found = false;

          Group agroup = (Group) groups.elementAt(i);

          for (int j=0; j<getSelected().size(); j++)
          {
             Group sgroup = (Group) getSelected().elementAt(j);

             if (sgroup.getId().equals(agroup.getId()))
             {
                found = true;
                break;
             }
          }

          if (!found)
          {
             getAvailable().addElement(agroup);
          }
      }
  }

   public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor Inc\n(c) Copyright Sample Vendor Inc, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Inc.";
}
