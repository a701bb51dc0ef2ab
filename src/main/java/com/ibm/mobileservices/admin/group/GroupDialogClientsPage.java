/*
 * Clients page of the group dialog, a two-list page where clients move between an available list
 * and a selected list. Available clients are those whose DSY.CLIENTS.GROUP_ID is null. In edit
 * mode the selected list holds the clients whose group id equals this group's quoted id; in create
 * mode it stays empty. Each refresh builds both vectors fresh and installs available before
 * selected.
 */
package com.ibm.mobileservices.admin.group;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.client.ClientDialog;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Vector;

public class GroupDialogClientsPage extends CommonSloshBucketPage
{
   private GroupDialog parent = null;

   public static final String copyrightNotice = "Licensed Materials -- Property of Acme Widgets\n(c) Copyright Acme Widgets, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Acme Widgets.";

   public GroupDialogClientsPage( GroupDialog aParent )
   {
      super( aParent );

      parent = aParent;

      init();
   }

   /**
    * Queries only clients with no group, so a client already in some group never appears as
    * available.
    */
   private Vector getRefreshAvailable()
   {
      Vector available = new Vector();

      Client.getClients( parent.getGroup().getDatabase(), available, null, "DSY.CLIENTS.GROUP_ID is null", false );

      return available; // queried from the database
   }

   private Vector getRefreshSelected()
   {
      Vector selected = new Vector();

      // The group id passes through DSYUtilities.quoteId before it is joined into the SQL
      // condition.
      if( parent.isEdit() )
         Client.getClients( parent.getGroup().getDatabase(), selected, null, "DSY.CLIENTS.GROUP_ID=" + DSYUtilities.quoteId( parent.getGroup().getId(), false ), false );

      return selected;
   }

   public void refreshAvailableSelected()
   {
      setAvailable( getRefreshAvailable() );
      setSelected( getRefreshSelected() );
   }

   public void processCreateButton()
   {
      // The client dialog gets the group's database and has its group-create button turned off
      // before init(); the inherited create handling then runs.
      ClientDialog d = new ClientDialog( parent.getGroup().getDatabase(), null, null );

      d.setAllowGroupCreateButton( false );
      d.init();
      super.processCreateButton();
   }

   public boolean enableSync()
   {
      // Synchronising is allowed only while this page is valid.
      return isPageValid();
   }

   public static String getTabTitle()
   {
      return DSYStringPool.get( 52 );
   }

   public String getInstructionText()
   {
      return DSYStringPool.get( 205 );
   }

   public boolean enableCreateButton()
   {
      return parent.getAllowClientCreateButton();
   }

   public boolean displayCreateButton()
   {
      return true;
   }

   public void checkPage()
   {
      parent.checkAllPages();

      super.checkPage();
   }

   public String getAvailableText()
   {
      return DSYStringPool.get( 30 );
   }

   public String getSelectedText()
   {
      return DSYStringPool.get( 311 );
   }
}
