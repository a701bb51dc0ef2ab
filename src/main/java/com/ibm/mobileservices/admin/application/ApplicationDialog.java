package com.ibm.mobileservices.admin.application;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.server.DSYDatabase;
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
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

public class ApplicationDialog extends CommonDialog
{
   //  METHOD NAME:  init()
   //  This method realizes the ApplicationDialog.
   //  PRECONDITION: The ApplicationDialog has been constructed but not
   //                yet realized.
   //  POSTCONDITION: The ApplicationDialog is realized.
   //  Returns:       Nothing.

   public void init()
   {
      addStatusLine();

      // Add the client component to the dialog.
      JPanel mainPanel = getPanel();
      makeMainPanel(mainPanel);
      setClient(mainPanel);

      // Apply and Reset exist in both modes but are wired only when creating; makeSouthPanel uses
      // the same test to decide whether to show them.
      if (!isEdit())
      {
            applyButton.addActionListener(this);
            resetButton.addActionListener(this);
      }

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      // Keeps the Cancel button from becoming the dialog's default button.
      cancelButton.setDefaultCapable(false);
      helpButton.addActionListener(this);
      notebook.addChangeListener(this);
      addWindowListener(this);
      // The buttons get their initial enabled state before the dialog is sized and shown.
      checkAllPages();
      pack();

      // Adjust width and height
      int width = 500;
      // The packed size is raised to at least 500 by 400; for example a packed size of 620 by 350
      // becomes 620 by 400.
      int height = 400;

      if (getSize().width > width)
      {
         width = getSize().width;
      }

      if (getSize().height > height)
      {
         height = getSize().height;
      }

      setSize(width, height);

      setVisible(true);
   }

   //  METHOD NAME:  ApplicationDialog()
   //  This method constructs the ApplicationDialog.
   //  PRECONDITION: A database name is supplied, and an empty folder
   //                must also be supplied.
   //  POSTCONDITION: The ApplicationDialog is constructed.
   //  Parameters:    database - a database object, must be non-null value
   //                 applicationObject - an application object, can be null
   //                 objectsFolder - a folder which contains other tree
   //                                 objects (specifically, applications)
   //  Returns:       Nothing.

   public ApplicationDialog( Database database, Application
                        applicationObject, 
                             CommonFolder objectsFolder)
   {
      super(DSYUtilGUI.getJFrame(),
            DSYStringPool.get(19),
            true, "dsysync/dadcr", "",null, 1);

      if (DSYUtilities.tracingConstructor())
         DSYUtilities.traceConstructor(
                  this.getClass().getName(),
                  new Object[] { database, applicationObject, objectsFolder });

      // Passing a non-null application here still leaves the dialog in create mode; only the
      // one-argument constructor sets edit mode.
      application = applicationObject;

      ProgressWindow progressIndicator =
                   new ProgressWindow(DSYCenter.getInstance(),
                   DSYStringPool.get(16));

      // If not edit mode, create the application and keep track of the
      // tree object parent.

      if (getApplication() == null)
      {
         // The new, unsaved application is tied to the folder so the save step can later add it to
         // the tree.
         application = new Application(database);
         getApplication().setParentTreeObject(objectsFolder);
      }

      isEdit = false;
      progressIndicator.stop();
   }

   //  METHOD NAME:  ApplicationDialog()
   //  This method constructs the ApplicationDialog.
   //  PRECONDITION: An application object must be supplied.
   //  POSTCONDITION: The ApplicationDialog is constructed.
   //  Parameters:    applicationObject - an application object (non-null)
   //  Returns:       Nothing.

   public ApplicationDialog(Application applicationObject)
   {
      // applicationObject is dereferenced for the title before any other statement, so a null
      // argument fails at once.
      super(DSYUtilGUI.getJFrame(),
            DSYStringPool.get(20) +
            " - " + applicationObject.getName(), true,
              "dsysync/daded","",null, 1);

      if (DSYUtilities.tracingConstructor())
         DSYUtilities.traceConstructor(
                        this.getClass().getName(),
                        new Object[] { applicationObject });

      application = applicationObject;

      ProgressWindow progressIndicator =
                   new ProgressWindow(DSYCenter.getInstance(),
                   DSYStringPool.get(
                   18,
                      UICache.array(application.getName())));

      // Retrieve the data from the database here!

      getApplication().refreshApplication();
      // isEdit must be set before init(), which reads it to decide which buttons to add and listen
      // to.
      isEdit = true;

      originalEditObject = DSYDatabase.getSingleInstance().getApplication(getApplication().getId());
      progressIndicator.stop();
   }

   //  METHOD NAME:  makeMainPanel()
   //  This method creates the main container panel and adds the other
   //  main panels to it.
   //  PRECONDITION: The ApplicationDialog should be constructed.  A
   //                container panel should be provided which will
   //                hold the main panels.
   //  POSTCONDITION: The main container panel is built.
   //  Parameters:    p - the basic container (JPanel) provided by JDialog
   //  Returns:       the container's panel (JPanel)

   private JPanel makeMainPanel(JPanel p)
   {
        // Use BorderLayout.
      p.setLayout(new BorderLayout());
      p.setBorder(UICache.EmptyBorder_8_5_5_5);
      // Build panels which will be in each of these regions.

      p.add("North", makeNorthPanel(getPanel()));
      // The buttons are created here, before the pages in the center. checkButtons returns early
      // while any page or the Reset button is still null, so it is harmless if reached while this
      // panel is being built.
      p.add("South", makeSouthPanel(getPanel()));
      p.add("Center", makeCenterPanel(getPanel()));

      return p;
   }

   //  METHOD NAME:  makeNorthPanel()
   //  This method creates the contents of the NORTH section of
   //  the ApplicationDialog, this will be the location of the
   //  fully-qualified object name.
   //  PRECONDITION: The ApplicationDialog should be constructed.  A
   //                container panel should be provided which will
   //                hold the panel contents.
   //  POSTCONDITION: The panel contents are built.
   //  Parameters:    p - the sub-panel to be filled-in
   //  Returns:       the container's (sub-)panel (JPanel)

   private JPanel makeNorthPanel(JPanel p)
   {
      p.setLayout(new BorderLayout());
      String fullname;

      if(isEdit() || getApplication().getParentTreeObject() == null)
      {
        fullname = getApplication().getFullObjectName();
      } else {
        fullname = getApplication().getParentTreeObject().getFullName();
      }

      p.add("South", new JLabel(fullname));
      return p;
   }

   //  METHOD NAME:  makeCenterPanel()
   //  This method creates the contents of the CENTER section of
   //  the ApplicationDialog, this will be the location of the
   //  three-tab notebook.
   //  PRECONDITION: The ApplicationDialog should be constructed.  A
   //                container panel should be provided which will
   //                hold the panel contents.
   //  POSTCONDITION: The panel contents are built.
   //  Parameters:    p - the sub-panel to be filled-in
   //  Returns:       the container's (sub-)panel (JPanel)

   private JPanel makeCenterPanel(JPanel p)
   {
      p.setLayout(new BorderLayout(0,5));
      p.setBorder(UICache.EmptyBorder_8_5_5_5);
      // Build tabs and add them to the notebook.

      idPage = new ApplicationDialogIdentificationPage(this);
      subscriptionsPage   = new ApplicationDialogSubscriptionsPage(this);
      groupsPage = new ApplicationDialogGroupsPage(this);
      notebook = new CommonTabbedPane(SwingConstants.TOP);
      notebook.add(
            CommonIdentificationPage.getTabTitle(), idPage);
      notebook.add(
            ApplicationDialogSubscriptionsPage.getTabTitle(), subscriptionsPage);
      notebook.add(
            ApplicationDialogGroupsPage.getTabTitle(), groupsPage);

      p.add("Center", notebook);

      return p;
   }

   //  METHOD NAME:  makeSouthPanel()
   //  This method creates the contents of the SOUTH section of
   //  the ApplicationDialog, this will be the location of the
   //  standard push-buttons.
   //  PRECONDITION: The ApplicationDialog should be constructed.  A
   //                container panel should be provided which will
   //                hold the panel contents.
   //  POSTCONDITION: The panel contents are built.
   //  Parameters:    p - the sub-panel to be filled-in
   //  Returns:       the container's (sub-)panel (JPanel)

   private JPanel makeSouthPanel(JPanel p)
   {
      p.setLayout(new BorderLayout());
      JPanel p1 = getPanel();
      // With a non-zero row count GridLayout ignores the column count, so the three or five
      // buttons always share one row at equal width, 8 pixels apart.
      p1.setLayout(new GridLayout(1,5,8,0));
      okButton = new JButton(DSYStringPool.get(268));
      cancelButton = new JButton(DSYStringPool.get(257));
      helpButton = new JButton(DSYStringPool.get(263));
      applyButton = new JButton(DSYStringPool.get(256));
      resetButton = new JButton(DSYStringPool.get(270));

      okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
      helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
      applyButton.setMnemonic(DSYStringPool.getMnemonicCode(256));
      resetButton.setMnemonic(DSYStringPool.getMnemonicCode(270));
      p1.add(okButton);
      p1.add(cancelButton);

      if (!isEdit())
      {
        p1.add(applyButton);
        p1.add(resetButton);
      }

      p1.add(helpButton);
      // Placed East so the button row keeps its preferred width along the right edge.
      p.add("East", p1);
      return p;
   }

   //  METHOD NAME:  actionPerformed()
   //  This method will respond to all ActionListener actions which
   //  derive from the pushbuttons on the sub-pages and on the notebook.
   //  PRECONDITION: A pushbutton has been pressed.
   //  POSTCONDITION: The button has been handled.
   //  Parameters:    event = the event info
   //  Returns:       Nothing.

   public void actionPerformed(ActionEvent event)
   {
      // Every action clears the status line, so an Apply result stays visible only until the next
      // button press.
      clearStatusInfo();

      if (event.getSource() == okButton)
      {
         processOKButton(false);
      }
      else if (event.getSource() == applyButton)
      {
         processApplyButton();
      }
      else if (event.getSource() == resetButton)
      {
         processResetButton();
      }
      else if (event.getSource() == cancelButton)
      {
         processCancelButton();
      }
      else if (event.getSource() == helpButton)
      {
         processHelpButton();
      }
      else
      {
         super.actionPerformed(event);
      }
   }

   //  METHOD NAME:  stateChanged()
   //  This method is called as a result of the 'Enable Status Listener'
   //  for the tabbedPane object.  This event is generated when a new
   //  tab is selected.  It is necessary to check each sub-page and to
   //  enable the important buttons only if each sub-page is valid.
   //  PRECONDITION: A new tab has been clicked.
   //  POSTCONDITION: The buttons' state is correctly reflecting the
   //                 validity of the selected page.
   //  Parameters:    event - the event info (not used)
   //  Returns:       Nothing.

   public void stateChanged(ChangeEvent event)
   {
      clearStatusInfo();
      checkAllPages();
   }

   //  METHOD NAME:  shutdown()
   //  This method shuts down the dialog.
   //  PRECONDITION: A Cancel button has been pressed (or the window close
   //                was invoked).
   //  POSTCONDITION: The dialog should be hidden and disposed.
   //  Returns:       nothing

   private void shutdown()
   {
     setVisible(false);
     dispose();
   }

   //  METHOD NAME:  windowClosing()
   //  This method will respond to WindowAdapter events.  If the event
   //  is a close window event, it will shut down the dialog.
   //  PRECONDITION: A WindowEvent was generated, possibly by closing
   //                the dialog window via the system menu.
   //  POSTCONDITION: The dialog has been disposed of if the event was
   //                 a window closing event.
   //  Parameters:    event -- the window event, passed to the superclass
   //  Returns:       Nothing.

   public void windowClosing(WindowEvent event)
   {
     // The superclass sees the event before the dialog is hidden and disposed.
     super.windowClosing(event);
     shutdown();
   }

   //  METHOD NAME:  processHelpButton()
   //  This method will provide the help GUI for the dialog itself.
   //  PRECONDITION: The Help button is pressed
   //  POSTCONDITION: The dialog help is displayed
   //  Returns:       Nothing.

   private void processHelpButton()
   {
      showHelp();
   }

   //  METHOD NAME:  processCancelButton()
   //  This method shuts down the dialog, without making any
   //  changes to the RDBMS.
   //  PRECONDITION: A Cancel button has been pressed.
   //  POSTCONDITION: The dialog should be hidden and disposed.
   //  Returns:       nothing

   private void processCancelButton()
   {
       shutdown();
   }

   //  METHOD NAME:  processResetButton()
   //  This method resets all pages to the original (edit) state.
   //  PRECONDITION: The Reset button has been pressed.
   //  POSTCONDITION: The dialog is reset, and can be re-invoked.
   //  Returns:       nothing

   private void processResetButton()
   {
      //  On Reset (not cancel), revert to data values if the application
      //  has an ID, or blank values otherwise.

      if (getApplication() == null || getApplication().getId().equals(""))
      {
          // getId() must not return null here while the application is non-null, since equals is
          // called on it.
          idPage.resetFields();
          subscriptionsPage.resetFields();
          groupsPage.resetFields();
      } else {
          idPage.refreshFields();
          subscriptionsPage.refreshFields();
          groupsPage.refreshFields();
      }
   }

   //  METHOD NAME:  processApplyButton()
   //  This method carries out the Apply button, which will call
   //  the processOKButton() method.
   //  PRECONDITION: The Apply button has been pressed.
   //  POSTCONDITION: The dialog state is set up.  The method
   //                 processOKButton() may or may not succeed.
   //  Returns:       Nothing.

   private void processApplyButton()
   {
      showStatusInfo(DSYStringPool.get(267));

      // Passing true keeps the dialog open; the status line then shows the success or the failure
      // message.
      if (processOKButton(true))
      {
         showStatusInfo(DSYStringPool.get(265));
      }
      else
      {
         showStatusInfo(DSYStringPool.get(266));
      }
   }

   //  METHOD NAME:  processOKButton()
   //  This method commits all designated changes to the RDBMS.
   //  PRECONDITION: The OK or APPLY button has been pressed.
   //  POSTCONDITION: The RDBMS is updated.
   //  Parameters: aShuttingDown - true when invoked from the Apply button,
   //                              in which case the dialog is not shut
   //                              down when finished.
   //  Returns:       false if one of the update steps failed, true otherwise.

   private boolean processOKButton(boolean aShuttingDown)
   {
      if (DSYUtilities.tracingEntry())
        DSYUtilities.traceEntry(this.getClass().getName(), "processOKButton",
                          new Object[] { aShuttingDown + "" });

      // The context collects errors from each database call; every step below checks it rather
      // than relying on exceptions.
      Context context = new Context(null);
      ProgressWindow progressIndicator;

      if (isEdit())
      {
         // The progress text differs between saving an edit and creating; both name the
         // application from the identification page.
         progressIndicator = new ProgressWindow(DSYCenter.getInstance(),
            DSYStringPool.get(21,
             UICache.array(idPage.getName())));
      }
      else
      {
         progressIndicator = new ProgressWindow(DSYCenter.getInstance(),
            DSYStringPool.get(17,
             UICache.array(idPage.getName())));
      }

      // Verify that we can get a connection to the database
      // before entering into this major operation.

      Connection c = getApplication().getDatabase().getConnection(context);

      // At this point, the old application record contains the unmodified
      // data, as it has not yet synced to the DB record.  Store this record
      // so that it can be reverted if the need arises.

      Application oldApplication = getApplication();

      // Look up the devices referenced by the application.
      Device.getReferencedDevices(getApplication());
 
      // Any SQL error recorded in the context so far is reported here instead of starting the
      // transaction.
      if (context.getSQLException() != null)
      {
         DSYUtilGUI.handleException(context);
         progressIndicator.stop();

         if (c != null)
            getApplication().getDatabase().freeConnection(c);

         return false;
      }
      else
      {
         // Every failure path inside this block rolls back, restores autocommit and stops the
         // progress window before it returns. A new step added here needs the same cleanup.
         try
         {
            // Turn autocommit off so that transactions can be treated
            // atomically.

            c.setAutoCommit(false);

            Application newApplication;

            // Create mode builds a second Application for the insert instead of writing the one
            // made in the constructor. It takes that one's parent tree object and is assigned to
            // the field only after its id is looked up.
            if (!isEdit())
            {
               newApplication = new Application(getApplication().getDatabase());
               newApplication.setParentTreeObject(application.getParentTreeObject());
               newApplication.insert(context, idPage.getName());

               // The field still holds the unsaved application here, so no revert is needed before
               // returning.
               if (context.apiError())
               {
                  c.rollback();
                  c.setAutoCommit(true);
                  progressIndicator.stop();
                  newApplication.getDatabase().freeConnection(c);
                  DSYUtilGUI.displayDSYMessage(Messages.DSYM006E,
                              UICache.array(idPage.getName()), context);

                  if (DSYUtilities.tracingExit())
                     DSYUtilities.traceExit(this.getClass().getName(),
                                      "processOKButton", new Object[] { "DSYM006E" });

                  return false;
               }

               //  Retrieve the ID of the new application.

               newApplication.setId(Application.lookupId(context, idPage.getName()));

               //  Assign the object variable

               application = newApplication;

               // Because a new record, ensure that subscription and
               // group sets return nothing.

               subscriptionsPage.setSelected(new Vector());
               groupsPage.setSelected(new Vector());
            }

            // Make sure we have a uid
            // (record has some kind of object ID, not just new)

            if (getApplication().getId() == null)
            {
               // A null id, in either mode, aborts before any update uses it.
               c.rollback();
               c.setAutoCommit(true);
               progressIndicator.stop();
               getApplication().getDatabase().freeConnection(c);
               DSYUtilGUI.displayDSYMessage(Messages.DSYM001E,
                             UICache.array(idPage.getName()), context);

               //  Revert application to the old version.

               application = oldApplication;
               return false;
            }

            // Write changed info for:
            //    Application name
            //    Description
            //    Signature
            //    Subscriptions and groups

            if (idPage.isNameChanged() && isEdit())
            {
               // The name is rewritten only in edit mode; in create mode insert() has already
               // stored it.
               getApplication().updateName(context, idPage.getName());

               if (context.apiError())
               {
                  c.rollback();
                  c.setAutoCommit(true);
                  progressIndicator.stop();
                  getApplication().getDatabase().freeConnection(c);
                  DSYUtilGUI.displayDSYMessage(Messages.DSYM007E, UICache.array(idPage.getName()),
                                 context);
                  application = oldApplication;

                  if (DSYUtilities.tracingExit())
                     DSYUtilities.traceExit(this.getClass().getName(),
                                      "processOKButton", new Object[] { "DSYM007E" });

                  return false;
               }
            }

            // When called from Apply (aShuttingDown true) the description is written even if
            // unchanged; from OK it is written only when the page reports a change. The signature,
            // subscription and group steps below follow the same rule.
            if (idPage.isDescriptionChanged() || aShuttingDown)
            {
               getApplication().updateDescription(context, idPage.getDescription());

               if (context.apiError())
               {
                  c.rollback();
                  c.setAutoCommit(true);
                  progressIndicator.stop();
                  getApplication().getDatabase().freeConnection(c);
                  DSYUtilGUI.displayDSYMessage(Messages.DSYM008E, UICache.array(idPage.getName()),
                                 context);
                  application = oldApplication;

                  if (DSYUtilities.tracingExit())
                     DSYUtilities.traceExit(this.getClass().getName(),
                                     "processOKButton",
                                 new Object[] { "DSYM008E" });

                  return false;
               }
            }

            if (idPage.isSignatureChanged() || aShuttingDown)
            {
               getApplication().updateSignature(context, idPage.getSignature());

               if (context.apiError())
               {
                  c.rollback();
                  c.setAutoCommit(true);
                  progressIndicator.stop();
                  getApplication().getDatabase().freeConnection(c);
                  DSYUtilGUI.displayDSYMessage(Messages.DSYM009E,
                                 UICache.array(idPage.getName()), context);
                  application = oldApplication;

                  if (DSYUtilities.tracingExit())
                     DSYUtilities.traceExit(this.getClass().getName(),
                                        "processOKButton", new Object[] { "DSYM009E" });

                  return false;
               }
            }

            if (subscriptionsPage.isChanged() || aShuttingDown)
            {
               Subscription.updateSubscriptionsForApplicationId(context,
                                       getApplication().getId(),
                                       subscriptionsPage.getOriginalSelected(),
                                       subscriptionsPage.getNewSelected());

               if (context.apiError())
               {
                  c.rollback();
                  c.setAutoCommit(true);
                  progressIndicator.stop();
                  getApplication().getDatabase().freeConnection(c);
                  DSYUtilGUI.displayDSYMessage(Messages.DSYM010E,
                                 UICache.array(idPage.getName()), context);
                  application = oldApplication;

                  if (DSYUtilities.tracingExit())
                     DSYUtilities.traceExit(this.getClass().getName(),
                                         "processOKButton", new Object[] { "DSYM010E" });

                  return false;
               }
            }

            if (groupsPage.isChanged() || aShuttingDown)
            {
               Group.updateGroupsForApplicationId(context,
                                  getApplication().getId(),
                                  groupsPage.getOriginalSelected(),
                                  groupsPage.getNewSelected());

               if (context.apiError())
               {
                  c.rollback();
                  c.setAutoCommit(true);
                  progressIndicator.stop();
                  getApplication().getDatabase().freeConnection(c);
                  DSYUtilGUI.displayDSYMessage(Messages.DSYM011E,
                                 UICache.array(idPage.getName()), context);
                  application = oldApplication;

                  if (DSYUtilities.tracingExit())
                     DSYUtilities.traceExit(this.getClass().getName(),
                                          "processOKButton",
                                   new Object[] { "DSYM011E" });

                  return false;
               }
            }

            // This check runs after every write but before commit, so the rollback undoes the
            // writes already made. The parent tree object must be an ApplicationFolder, since it
            // is cast to one to remove the application.
            if (!getApplication().targetTablesUnique(context))
            {

               //  If not unique, roll back the record, delete from the
               //  tree view and give a message.

               c.rollback();
               c.setAutoCommit(true);
               progressIndicator.stop();
               ((ApplicationFolder) application.getParentTreeObject()).
                                             removeApplication(application);
               getApplication().getDatabase().freeConnection(c);
               DSYUtilGUI.displayDSYMessage(Messages.DSYM083E,
                                UICache.array(idPage.getName()), context);

               //  Revert application to the old version.

               application = oldApplication;

               if (DSYUtilities.tracingExit())
                  DSYUtilities.traceExit(this.getClass().getName(),
                                            "processOKButton",
                                   new Object[] { "DSYM083E" });

               return false;
            }

            //  Check the target tables of each selected group.

            for (int i = 0; i < groupsPage.getNewSelected().size(); i++)
            {
               // Every entry of the new group selection must be a Group. One group whose target
               // tables are not unique rolls back the whole transaction, including the
               // application's own writes.
               Group g = (Group) groupsPage.getNewSelected().elementAt(i);

               if (!g.targetTablesUnique(context))
               {
                 c.rollback();
                 c.setAutoCommit(true);
                 progressIndicator.stop();
                 ((ApplicationFolder) application.getParentTreeObject()).
                                             removeApplication(application);
                 getApplication().getDatabase().freeConnection(c);
                 DSYUtilGUI.displayDSYMessage(Messages.DSYM085E,
                               UICache.array(idPage.getName()), context);

                 // Revert application to the old version.
                 application = oldApplication;

                 if (DSYUtilities.tracingExit())
                    DSYUtilities.traceExit(this.getClass().getName(),
                                      "processOKButton", new Object[] { "DSYM085E" });

                 return false;
               }
            }

            // Commit happens only after every write and uniqueness check has passed; any earlier
            // return leaves nothing committed.
            c.commit();
            c.setAutoCommit(true);
         }
         catch(Exception e)
         {
            // Each cleanup call is guarded on its own, so a failing rollback still lets autocommit
            // be restored.
            try { c.rollback(); } catch (Exception exc) { }
            try { c.setAutoCommit(true); } catch (Exception exc) { }
            progressIndicator.stop();
            DSYUtilGUI.handleException(e);
            getApplication().getDatabase().freeConnection(c);
            application = oldApplication;
            return false;
         }
      }

      // Free up the connection and set the application-related
      // objects back in view.

      getApplication().getDatabase().freeConnection(c);

      // Only a newly created application is added to its parent folder, and only when it has one.
      if (!isEdit)
      {
         if (application.getParentTreeObject() != null)
         {
             ((ApplicationFolder) application.getParentTreeObject()).
                                                addApplication(application);
         }

         isEdit = true;
      }

      DSYDatabase.getSingleInstance().
                  removeApplicationFromCache(getApplication());

      getApplication().refreshApplication();

      progressIndicator.stop();

      // The flag is false for OK, so the dialog closes; Apply keeps it open.
      if (!aShuttingDown)
      {
         if (DSYUtilities.tracingExit())
            DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);

         shutdown();
      }

      // After a successful save the application has an id, so this re-reads the pages from the
      // stored record instead of blanking them.
      processResetButton();

      progressIndicator.stop();

      if (DSYUtilities.tracingExit())
         DSYUtilities.traceExit(this.getClass().getName(), "processOKButton", null);

      return true;
   }

   //  METHOD NAME:  checkAllPages()
   //  This method ensures that each dialog is legitimately filled-in
   //  with data.  It then enables the OK, Apply, and Reset buttons.
   //  Each page also controls their own individual data validation.
   //  PRECONDITION: A Java event occurs which could alter the data
   //                integrity of the dialog.
   //  POSTCONDITION: The Apply buttons state is correctly reflecting the
   //                 validity of the data.

   public void checkAllPages()
   {
      checkButtons();
   }

   //  METHOD NAME: allIsValid()
   //  This method checks whether the identification, subscriptions and
   //  groups pages are all valid.
   //  PRECONDITION: The various sub-pages must have been initialized.
   //  POSTCONDITION: The Return value is correctly reflecting the
   //                 validity of the data.
   //  Returns: true if all pages are valid, false otherwise.

   private boolean allIsValid()
   {
      if (idPage.isPageValid()               &&
          subscriptionsPage.isPageValid() &&
          groupsPage.isPageValid())
         return true;

      return false;
   }

   //  Carry out the work of the check button method.

   private void checkButtons()
   {
      // These guards let checkButtons be called while the dialog is still under construction.
      if (idPage == null     ||
          subscriptionsPage == null ||
          groupsPage == null)
      return;

      if (resetButton == null)
      return;

      // An empty subscriptions or groups page is accepted even when it would not report itself
      // valid; the identification page must always be valid.
      if (idPage.isPageValid() &&
          (subscriptionsPage.isEmpty() || subscriptionsPage.isPageValid()) &&
          (groupsPage.isEmpty() || groupsPage.isPageValid())
          )
          {
             okButton.setEnabled(true);
          }
          else
          {
             okButton.setEnabled(false);
          }

      // Apply always follows OK; Reset is enabled only while some page reports a change. In edit
      // mode both are still updated even though they are not shown.
      applyButton.setEnabled(okButton.isEnabled());
      resetButton.setEnabled(isChanged());
   }

   //  Retrieve the changed state of each of the pages; return
   //  true if anything changed, false if nothing was changed.

   private boolean isChanged()
   {
      return (idPage.isChanged() ||
         subscriptionsPage.isChanged() ||
         groupsPage.isChanged()
         );
   }

   public boolean isEdit()
   {
      return isEdit;
   }

   public Application getApplication()
   {
       return application;
   }

   // If the group page is called, the user can create a new subscription.
   // Allow this method to switch that button on or off.
   public boolean getAllowSubscriptionCreateButton() { return allowSubscriptionCreateButton; }
   public void setAllowSubscriptionCreateButton(boolean allow) { allowSubscriptionCreateButton = allow; }

   // If the subscription page is called, the user can create a new group.
   // Allow this method to switch that button on or off.
   public boolean getAllowGroupCreateButton() { return allowGroupCreateButton; }
   public void setAllowGroupCreateButton(boolean allow) { allowGroupCreateButton = allow; }

   //  Instance variables, used to identify which Database is open and what
   //  mode the window is in.

   private boolean isEdit;
   private Application application;
   private Application originalEditObject = null;

   //  Pushbuttons
   private JButton okButton;
   private JButton applyButton;
   private JButton resetButton;
   private JButton cancelButton;
   private JButton helpButton;

   //   This is the notebook object itself, which is a tabbedPane
   //   derivative.

   private CommonTabbedPane notebook;

   //  Tab pages: each an extension of SloshBucketPage or of DialogBasePage.

   private ApplicationDialogIdentificationPage idPage;
   private ApplicationDialogSubscriptionsPage subscriptionsPage;
   private ApplicationDialogGroupsPage groupsPage;

   /**
    * Both create buttons are allowed unless a caller switches them off.
    */
   private boolean allowSubscriptionCreateButton = true;
   private boolean allowGroupCreateButton = true;

   public static final String copyrightNotice = "Licensed Materials -- Property of Sample Vendor Inc\n(c) Copyright Sample Vendor Inc, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Sample Vendor Inc.";
}
