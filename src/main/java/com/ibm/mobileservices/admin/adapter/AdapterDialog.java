/*
 * Creates or edits one adapter row and the subscriptions that use it. The constructors choose the
 * mode: create mode makes an unsaved Adapter under the folder, and edit mode reloads the given
 * one. init then builds the pages and buttons, and checkAllPages keeps OK, Apply and Reset enabled
 * to match page validity. processOKButton writes the changed values through one connection of the
 * adapter's database in a single transaction. It swaps the shared adapter and isEdit fields on
 * success and restores the adapter on failure.
 */
package com.ibm.mobileservices.admin.adapter;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.CommonTabbedPane;
import common.Context;

import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * Notebook dialog that creates or edits an adapter: an identification page (name, description,
 * class name, signature, communication and file attributes) and the page of subscriptions that
 * use the adapter. Built like ApplicationDialog.
 */
public class AdapterDialog extends CommonDialog
{
   /**
    * In create mode this starts as an unsaved Adapter. processOKButton replaces it with the
    * inserted one and puts the previous object back when a save fails.
    */
   private Adapter adapter;
   /**
    * Stays false until the first successful save. It decides which buttons makeSouthPanel adds and
    * which fields processOKButton must write.
    */
   private boolean isEdit;

   private CommonTabbedPane notebook;
   private AdapterDialogIdentificationPage idPage;
   private AdapterDialogSubscriptionsPage subscriptionsPage;

   private JButton okButton, cancelButton, helpButton, applyButton, resetButton;

   /** Create mode: a new adapter of the database, listed in the folder once saved. */
   public AdapterDialog(Database database, Adapter adapterObject, AdapterFolder objectsFolder)
   {
      super(DSYUtilGUI.getJFrame(), DSYStringPool.get(10), true, "dsysync/dadpcr", "", null, 1);
      ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(7));
      adapter = adapterObject;
      // A null adapter means a fresh one is made and parented to the folder. init can then show
      // the folder's name, and a save can add the adapter to that folder.
      if (adapter == null)
      {
         adapter = new Adapter(database);
         adapter.setParentTreeObject(objectsFolder);
      }
      isEdit = false;
      progressIndicator.stop();
   }

   /** Edit mode. */
   public AdapterDialog(Adapter adapterObject)
   {
      super(DSYUtilGUI.getJFrame(), DSYStringPool.get(11) + " - " + adapterObject.getName(), true, "dsysync/dadped", "", null, 1);
      adapter = adapterObject;
      ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(),
                                                            DSYStringPool.get(9, UICache.array(adapter.getName())));
      // Reloads the adapter before init builds the pages, so editing starts from the stored
      // values.
      adapter.refreshAdapter();
      isEdit = true;
      progressIndicator.stop();
   }

   public void init()
   {
      addStatusLine();
      JPanel mainPanel = getPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.setBorder(UICache.EmptyBorder_8_5_5_5);
      // A saved adapter shows its own full name. A new one shows its parent folder's name, since
      // it is not stored yet.
      mainPanel.add("North", new JLabel(isEdit() ? adapter.getFullName() : adapter.getParentTreeObject().getFullName()));
      mainPanel.add("Center", makeCenterPanel(getPanel()));
      mainPanel.add("South", makeSouthPanel(getPanel()));
      setClient(mainPanel);

      // Registered only after the notebook exists; stateChanged then rechecks the buttons on each
      // tab switch.
      notebook.addChangeListener(this);
      checkAllPages();
      pack();
      // Keeps the packed size but never smaller than 500 by 400.
      setSize(Math.max(getSize().width, 500), Math.max(getSize().height, 400));
      setVisible(true);
   }

   private JPanel makeCenterPanel(JPanel p)
   {
      p.setLayout(new BorderLayout(0, 5));
      p.setBorder(UICache.EmptyBorder_8_5_5_5);
      idPage = new AdapterDialogIdentificationPage(this);
      subscriptionsPage = new AdapterDialogSubscriptionsPage(this);
      notebook = new CommonTabbedPane(SwingConstants.TOP);
      notebook.add(CommonIdentificationPage.getTabTitle(), idPage);
      notebook.add(AdapterDialogSubscriptionsPage.getTabTitle(), subscriptionsPage);
      p.add("Center", notebook);
      return p;
   }

   private JPanel makeSouthPanel(JPanel p)
   {
      p.setLayout(new BorderLayout());
      JPanel p1 = getPanel();
      p1.setLayout(new GridLayout(1, 5, 8, 0));
      okButton = button(268);
      cancelButton = button(257);
      applyButton = button(256);
      resetButton = button(270);
      helpButton = button(263);
      p1.add(okButton);
      p1.add(cancelButton);
      // Apply and Reset are only added in create mode. They are built in both modes, so
      // checkAllPages can always set them.
      if (!isEdit())
      {
         p1.add(applyButton);
         p1.add(resetButton);
      }
      p1.add(helpButton);
      p.add("East", p1);
      return p;
   }

   private JButton button(int id)
   {
      JButton b = new JButton(DSYStringPool.get(id));
      b.setMnemonic(DSYStringPool.getMnemonicCode(id));
      b.addActionListener(this);
      return b;
   }

   public void actionPerformed(ActionEvent event)
   {
      clearStatusInfo();
      if (event.getSource() == okButton)
         processOKButton(false);
      else if (event.getSource() == applyButton)
      {
         // Passing true keeps the dialog open. The status line shows progress first, then success
         // or failure text.
         showStatusInfo(DSYStringPool.get(267));
         showStatusInfo(DSYStringPool.get(processOKButton(true) ? 265 : 266));
      }
      else if (event.getSource() == resetButton)
         processResetButton();
      else if (event.getSource() == cancelButton)
         shutdown();
      else if (event.getSource() == helpButton)
         showHelp();
      else
         super.actionPerformed(event);
   }

   public void stateChanged(ChangeEvent event)
   {
      clearStatusInfo();
      checkAllPages();
   }

   public void windowClosing(WindowEvent event)
   {
      super.windowClosing(event);
      shutdown();
   }

   private void shutdown()
   {
      setVisible(false);
      dispose();
   }

   private void processResetButton()
   {
      // An adapter without an id has never been saved, so the pages are cleared. A saved one
      // reloads its stored values.
      if (getAdapter().getId() == null || getAdapter().getId().equals(""))
      {
         idPage.resetFields();
         subscriptionsPage.resetFields();
      }
      else
      {
         idPage.refreshFields();
         subscriptionsPage.refreshFields();
      }
   }

   /**
    * Writes the dialog's values in one transaction. Returns false, after a message, when a step
    * fails; the transaction is then rolled back.
    */
   private boolean processOKButton(boolean aShuttingDown)
   {
      if (DSYUtilities.tracingEntry())
         DSYUtilities.traceEntry(getClass().getName(), "processOKButton", new Object[] { aShuttingDown + "" });

      Context context = new Context(null);
      ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(),
         DSYStringPool.get(isEdit() ? 12 : 8, UICache.array(idPage.getName())));
      // When no connection is available, the method gives up before any change, and the adapter
      // field stays as it was.
      Connection c = getAdapter().getDatabase().getConnection(context);
      if (context.getSQLException() != null)
      {
         progressIndicator.stop();
         DSYUtilGUI.handleException(context);
         return false;
      }
      // Kept so every failure path can put the dialog back on the adapter it had before this save.
      Adapter oldAdapter = getAdapter();
      String failed = null;
      try
      {
         // Turning autocommit off lets every update below commit or roll back as one unit.
         c.setAutoCommit(false);
         if (!isEdit())
         {
            Adapter newAdapter = new Adapter(getAdapter().getDatabase());
            newAdapter.setParentTreeObject(adapter.getParentTreeObject());
            // The new row's id is looked up by name after the insert. If that lookup gives null,
            // the adapter is still swapped in, but the set failure message rolls everything back
            // and restores oldAdapter.
            newAdapter.insert(context, idPage.getName());
            if (context.apiError())
               failed = Messages.DSYM089E;
            else
            {
               newAdapter.setId(Adapter.lookupId(context, idPage.getName()));
               if (newAdapter.getId() == null)
                  failed = Messages.DSYM090E;
               adapter = newAdapter;
               subscriptionsPage.setSelected(new java.util.Vector());
            }
         }
         // Only edit mode needs a rename; in create mode the insert already stored the name.
         if (failed == null && idPage.isNameChanged() && isEdit())
         {
            getAdapter().updateName(context, idPage.getName());
            if (context.apiError()) failed = Messages.DSYM091E;
         }
         // aShuttingDown is true for Apply. In that case the description is rewritten even when
         // unchanged, and so is a new adapter's.
         if (failed == null && (idPage.isDescriptionChanged() || aShuttingDown || !isEdit()))
         {
            getAdapter().updateDescription(context, idPage.getDescription());
            if (context.apiError()) failed = Messages.DSYM092E;
         }
         // Signature and class name are written as a pair. The class name is skipped if the
         // signature update reported an error, and either error gives the same message.
         if (failed == null && (idPage.isSignatureChanged() || idPage.isClassnameChanged() || !isEdit()))
         {
            getAdapter().updateSignature(context, idPage.getSignature());
            if (!context.apiError())
               getAdapter().updateClassname(context, idPage.getClassname());
            if (context.apiError()) failed = Messages.DSYM093E;
         }
         if (failed == null && (idPage.isComm_attributesChanged() || !isEdit()))
         {
            // The four page values are copied into the adapter first, because getComm_attributes
            // builds the stored value from them.
            getAdapter().setCommand(idPage.getCommand());
            getAdapter().setServer(idPage.getServer());
            getAdapter().setQueueManagerSuffix(idPage.getQueueManagerSuffix());
            getAdapter().setInputQueueName(idPage.getInputQueueName());
            getAdapter().updateComm_attributes(context, getAdapter().getComm_attributes());
            if (context.apiError()) failed = Messages.DSYM095E;
         }
         if (failed == null && (idPage.isFile_attributesChanged() || !isEdit()))
         {
            getAdapter().setLibname(idPage.getLibname());
            getAdapter().setOther(idPage.getOther());
            getAdapter().updateFile_attributes(context, getAdapter().getFile_attributes());
            if (context.apiError()) failed = Messages.DSYM096E;
         }
         // Subscriptions are rewritten when the page changed or on Apply, from the original and
         // the new selection.
         if (failed == null && (subscriptionsPage.isChanged() || aShuttingDown))
         {
            Subscription.updateSubscriptionsForAdapterId(context, getAdapter().getId(),
                                                         subscriptionsPage.getOriginalSelected(),
                                                         subscriptionsPage.getNewSelected());
            if (context.apiError()) failed = Messages.DSYM098E;
         }
         // A failed step rolls back and restores autocommit before the connection is freed. The
         // previous adapter is restored, and the message names the page's adapter name.
         if (failed != null)
         {
            c.rollback();
            c.setAutoCommit(true);
            progressIndicator.stop();
            getAdapter().getDatabase().freeConnection(c);
            adapter = oldAdapter;
            DSYUtilGUI.displayDSYMessage(failed, UICache.array(idPage.getName()), context);
            if (DSYUtilities.tracingExit())
               DSYUtilities.traceExit(getClass().getName(), "processOKButton", new Object[] { failed });
            return false;
         }
         c.commit();
         c.setAutoCommit(true);
      }
      catch (Exception e)
      {
         // Any exception lands here, including one thrown by setAutoCommit or commit. Rollback and
         // the autocommit reset are best effort, and their own failures are ignored.
         try { c.rollback(); } catch (Exception exc) { }
         try { c.setAutoCommit(true); } catch (Exception exc) { }
         progressIndicator.stop();
         getAdapter().getDatabase().freeConnection(c);
         adapter = oldAdapter;
         DSYUtilGUI.handleException(e);
         return false;
      }
      getAdapter().getDatabase().freeConnection(c);

      // Only a newly created adapter joins its folder. isEdit then turns true, so a later Apply
      // updates instead of inserting again.
      if (!isEdit && getAdapter().getParentTreeObject() != null)
         ((AdapterFolder) getAdapter().getParentTreeObject()).addAdapter(getAdapter());
      isEdit = true;
      getAdapter().refreshAdapter();
      progressIndicator.stop();
      // OK closes the dialog. Apply keeps it open and refreshes the pages, which now reload
      // because the adapter has an id.
      if (!aShuttingDown)
         shutdown();
      else
         processResetButton();
      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(getClass().getName(), "processOKButton", null);
      return true;
   }

   public void checkAllPages()
   {
      // The pages get this dialog while they are being built and may call back early. The method
      // does nothing until both pages and the buttons exist.
      if (idPage == null || subscriptionsPage == null || okButton == null)
         return;
      // OK needs a valid identification page and a subscriptions page that is empty or valid.
      // Apply follows OK, and Reset is enabled only once either page changed.
      okButton.setEnabled(idPage.isPageValid() && (subscriptionsPage.isEmpty() || subscriptionsPage.isPageValid()));
      applyButton.setEnabled(okButton.isEnabled());
      resetButton.setEnabled(idPage.isChanged() || subscriptionsPage.isChanged());
   }

   public boolean isEdit()
   {
      return isEdit;
   }

   public Adapter getAdapter()
   {
      return adapter;
   }
}
