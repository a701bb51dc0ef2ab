/*
 * Name and description page of the group dialog. It gives the common identification page the
 * group's current name and description, the field limits, whether each field is required, and
 * whether the object is LDAP-related. Validation is handed to the parent dialog's check of all
 * pages.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import javax.swing.JPanel;

public class GroupDialogIdentificationPage extends CommonIdentificationPage
{
   private GroupDialog parent = null;

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   public GroupDialogIdentificationPage( GroupDialog aParent )
   {
      super( aParent );

      parent = aParent;

      init();
   }

   public void makeMainPanel( JPanel p )
   {
      super.makeMainPanel( p );
   }

   public void checkPage()
   {
      // The inherited checkPage is not called here; the parent's check of all pages decides
      // validity.
      parent.checkAllPages();
   }

   public boolean isEdit()
   {
      return parent.isEdit();
   }

   public String getOrigName()
   {
      return parent.getGroup().getName();
   }

   public String getOrigDescription()
   {
      return parent.getGroup().getDescription();
   }

   /**
    * Limits: the name is required and may have up to 254 characters; the description is optional
    * and may have up to 128.
    */
   public int getMaxNameLength()
   {
      return 254;
   }

   public boolean getNameRequired()
   {
      return true;
   }

   public int getMaxDescriptionLength()
   {
      return 128;
   }

   public boolean getDescriptionRequired()
   {
      return false;
   }

   /**
    * Follows the database-wide LDAP setting, not anything stored on this group.
    */
   public boolean isLDAPRelatedObject()
   {
      return DSYDatabase.isLDAPSupported();
   }

}
