/*
 * Shows a modal notebook dialog that creates or edits a JDBC subscription from identification,
 * master, mirror, applications and custom-logic pages. A caller builds it with one of the two
 * constructors, may call setPut, then calls init, which builds the pages and blocks while the
 * dialog is shown. OK or Apply first checks passwords and tests the data sources. It then finds or
 * creates the master and mirror records in one transaction, and creates or edits the subscription
 * and its application links in a second one. If the second phase fails before its commit, the
 * master and mirror changes are undone. The pages, the subscription and the progress window are
 * shared state between the dialog and its inner ProgressMonitor.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.db2ess.lf.SimpleParserInfo;
import com.ibm.db2ess.lf.SimpleParserInterface;
import com.ibm.db2ess.metadata.Compatibility;
import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.JdbcMaster;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionDoesNotExistException;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.StringComparator;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.adapter.rdb.Replicate;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.common.CommonApplicationsPage;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonFolder;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.CommonSloshBucketPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.customlogic.CustomLogicInstance;
import com.ibm.mobileservices.admin.customlogic.CustomLogicPage;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.SubscriptionFolder;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSuggestedIndexInstance;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.common.CommonJdbcDatasourcePage;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import common.CommonTabbedPane;
import common.Context;

import calbefen.DB2UDBObjectUI;
import calbefen.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;

/**
 * Dialog for creating or editing a JDBC subscription.
 */
public class SubscriptionJdbcDialog extends CommonDialog implements ActionListener {

    /**
     * Class name passed as the tag to every trace call in this class, including those made from
     * ProgressMonitor.
     */
    transient final static String CLASSNAME = SubscriptionJdbcDialog.class.getName();

    //------------------------------------
    //member variables
    //------------------------------------

    JButton okButton;
    /**
     * Apply and Reset are created in makeSouthPanel but not added to its button row; their enabled
     * state is still kept in step by checkButtons and enableButtons.
     */
    private JButton applyButton;
    private JButton resetButton;
    private JButton cancelButton;
    private JButton helpButton;
    private CommonTabbedPane notebook;

    /**
     * The pages stay null until makeCenterPanel runs during init, which is why checkAllPages and
     * checkButtons test each one for null first.
     */
    private SubscriptionJdbcDialogIdentificationPage idPage;
    private SubscriptionJdbcDialogMasterPage masterPage;
    private SubscriptionJdbcDialogMirrorPage mirrorPage;
    private SubscriptionJdbcDialogApplicationsPage applicationsPage;
    private com.ibm.mobileservices.admin.customlogic.CustomLogicPage customLogicPage;
  {
    // Built in an instance initializer, so the custom logic page exists before either constructor
    // body runs and getCustomLogicPage never returns null.
    customLogicPage = new com.ibm.mobileservices.admin.customlogic.CustomLogicPage(new Vector(),new int[]{0,1});
  }

    //------------------------------------
    //other member variables
    //------------------------------------
    private Subscription subscription; //must be a sub type supported in this dialog
    /**
     * Fixed by whichever constructor ran; it chooses between lookup by name or by id, create or
     * edit calls, and whether the data source fields are locked.
     */
    private boolean isEdit = false;
    private boolean isApply = false;
    private Context context;
    private Connection con; //database connection
    /**
     * Assigned in processOKButton just before the database work; ProgressMonitor.start and stop
     * use this field, so the monitor must not be started before it is set.
     */
    private ProgressWindow progressIndicator;
    private Subscription originalEditObject = null;
    private boolean allowApplicationCreateButton = true;
    /**
     * Null in edit mode, so the subscription folder is reloaded only after a successful create.
     */
    private CommonFolder commonFolder; //don't insert/save until apply or ok is pushed, if this is a new subscription

    //all dlgs can have an optional Define/Refresh Tables button that will pop up the Define Tables dlg
    private boolean displayedDefineDialog = false; //true once the Define Tables dialog has been used

    private boolean triggerReplicationEngineSuccessful = false;
    /** set when a DSYM153E connection message was shown; keeps OK enabled */
    public boolean displayedDSYM153E = false;
    /**
     * Set by setPut; when true the mirror tab, custom logic tab and block checkbox are left out
     * and all mirror work in processOKButton is skipped. It must be set before init, because the
     * tabs are built there.
     */
    boolean putDialog = false;
    private Replicate replicateInstance = null;
    private boolean origBlock = false;

    // checkbox for replication setting
    private JCheckBox blockUntilReplicateCB;
/**
 * Constructor - add new subscription.
 */
    public SubscriptionJdbcDialog(Database aDatabase, Subscription aSubscription, CommonFolder aFolder) {
      // Modal dialog titled from string pool entry 365 with the create help topic; setPut may
      // later replace both.
      super(DSYUtilGUI.getJFrame(), DSYStringPool.get(365), true, "dsysync/dsjdcr", "", null, 1L);
      if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor(CLASSNAME, new Object[]{aDatabase, aSubscription, aFolder});
        isEdit = false;
        subscription = aSubscription;
        commonFolder = aFolder;

        // add progress pop up
        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(361));

        // A caller may pass no subscription; a new one tied to the database is made so that
        // getSubscription is never null afterwards.
        if (getSubscription() == null){
          subscription = new Subscription(aDatabase);
        }

        // Always attaches a fresh JDBC wrapper in create mode; getSubscriptionJdbc and every page
        // read through this object.
        subscription.setObject(new SubscriptionJdbc(subscription));

        // dispose of progress dlg
        if (progressIndicator != null) progressIndicator.stop();
    }
/**
 * Constructor - edit existing subscription.
 */
    public SubscriptionJdbcDialog(Subscription aSubscription) {
      // The edit title appends the subscription name to string pool entry 366.
      super(DSYUtilGUI.getJFrame(), DSYStringPool.get(366) + " - " + aSubscription.getName(), true, "dsysync/dsjded", "", null, 1L);
      if (DSYUtilities.tracingConstructor()) DSYUtilities.traceConstructor(CLASSNAME, new Object[]{aSubscription});
        isEdit = true;
        subscription = aSubscription;
        // UICache.displayString is a shared array; slot 0 supplies the name parameter for the
        // progress message built on the next line, and getNameParam overwrites the same slot
        // later.
        UICache.displayString[0] = subscription.getName();

        ProgressWindow progressIndicator = new ProgressWindow(DSYCenter.getInstance(), DSYStringPool.get(362, UICache.displayString));
        // Refreshes the subscription and then its JDBC object so that the pages built in init show
        // the stored values.
        aSubscription.refreshSubscription(); //get up-to-date value if not in cache
        getSubscriptionJdbc().refresh();

        originalEditObject = DSYDatabase.getSingleInstance().getSubscription(aSubscription.getId());

        // dispose of progress dialog
        if (progressIndicator!=null) progressIndicator.stop();
  }

    /**
     * Edit mode only: tries to connect to the master database and, unless in put mode, to the
     * mirror database. For each connection that returns null, it shows the DSYM153E message with
     * the page's database, driver and user id. It then re-runs checkAllPages so checkButtons sees
     * the flag and keeps OK enabled.
     */
    private void checkIfConnected() {
        if (!isEdit) return;

        //get database conns for proper sub type
        DSYDatabase masterdb = getSubscriptionJdbc().getMasterAs().connect();
        if (masterdb == null) {
            displayedDSYM153E = true;
            DSYUtilGUI.displayDSYMessage(Messages.DSYM153E, new String[]{getSubscription().getName(),
                getMasterPage().getDatabase(), ((CommonJdbcDatasourcePage)getMasterPage()).getDriver(), 
				((CommonAuthenticationPage) getMasterPage()).getUserid() });
        }

        if (!isPut()) {
            DSYDatabase mirrordb = getSubscriptionJdbc().getMirrorAs().connect();
            if (mirrordb == null) {
                displayedDSYM153E = true;
                DSYUtilGUI.displayDSYMessage(Messages.DSYM153E, new String[]{getSubscription().getName(),
                    ((CommonJdbcDatasourcePage)getMirrorPage()).getDatabase(), ((CommonJdbcDatasourcePage)getMirrorPage()).getDriver(), 
					((CommonAuthenticationPage) getMirrorPage()).getUserid() });
            }
        }

        checkAllPages();
    }
/**
 * Builds, sizes and shows the dialog.
 */
    public void init() {

        ((CommonDialog) this).addStatusLine();

        // The order matters: makeMainPanel creates the buttons and pages that the listener
        // registration below dereferences. setVisible comes last because a modal dialog blocks
        // there until it is closed.
        JPanel mainPanel = ((CommonDialog) this).getPanel();
        makeMainPanel(mainPanel);
        ((CommonDialog) this).setClient(mainPanel);

        // register button listeners
        if (!isEdit()) {
          // Listeners for Apply and Reset are registered only when creating.
          applyButton.addActionListener(this);
          resetButton.addActionListener(this);
        }
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        cancelButton.setDefaultCapable(false);
        helpButton.addActionListener(this);
        ((JTabbedPane) notebook).addChangeListener(this);
        this.addWindowListener(this);

        // Packs to the preferred size, then enforces a 500x400 minimum on each axis independently.
        // For example, a packed size of 620x350 becomes 620x400.
        this.pack();
        int width = 500;
        int height = 400;
        if (this.getSize().width > width) width = this.getSize().width;
        if (this.getSize().height > height) height = this.getSize().height;
        ((CommonDialog) this).setSize(width,height);

        // in edit mode do not allow the user to change the connection settings
        if(isEdit()) {
          ((CommonJdbcDatasourcePage)getMasterPage()).forceDisabled();
          ((CommonJdbcDatasourcePage)getMirrorPage()).forceDisabled();
        }

        // Validates once before the connection check so the button states reflect the loaded
        // values even when no connection message is shown.
        checkAllPages();

        // checkIfConnected also returns at once outside edit mode; this guard only skips the call.
        if (isEdit()) checkIfConnected();

        ((CommonDialog) this).setVisible(true);
    }
/**
 * Main panel of the dialog.
 */
    private JPanel makeMainPanel(JPanel p) {
        // The south panel is built before the center panel, so the buttons already exist when the
        // pages are constructed.
        p.setLayout(new BorderLayout());
        p.setBorder(UICache.EmptyBorder_8_5_5_5);
        p.add(makeNorthPanel(((CommonDialog) this).getPanel()), BorderLayout.NORTH);
        p.add(makeSouthPanel(((CommonDialog) this).getPanel()), BorderLayout.SOUTH);
        p.add(makeCenterPanel(((CommonDialog) this).getPanel()), BorderLayout.CENTER);
        return p;
    }
/**
 * North panel - just the fully qualifed object name.
 */
    private JPanel makeNorthPanel(JPanel p) {
      // Puts the subscription's full object name as a label at the bottom of the north area.
      p.setLayout(new BorderLayout());
      String fullname = null;
      if (getSubscription() != null)
        fullname = getSubscription().getFullObjectName();
      else
        fullname = (((DB2UDBObjectUI) getSubscription()).getParentTreeObject()).getFullName();

      p.add(new JLabel(fullname), BorderLayout.SOUTH);
      return p;
    }
/**
 * Center panel of the dialog.
 */
    private JPanel makeCenterPanel(JPanel p) {
        // Each page receives this dialog, so the pages can reach the dialog's public methods.
        p.setLayout(new BorderLayout(0,5));
        p.setBorder(UICache.EmptyBorder_8_5_5_5);

        //pages that are specific to the sub type
        idPage = new SubscriptionJdbcDialogIdentificationPage(this);
        masterPage = new SubscriptionJdbcDialogMasterPage(this);
        mirrorPage = new SubscriptionJdbcDialogMirrorPage(this);
        applicationsPage = new SubscriptionJdbcDialogApplicationsPage(this);

        // Tab order is Identification, Master, Mirror (not in put mode), Applications, then Custom
        // logic when it is supported and the dialog is not in put mode.
        notebook = new CommonTabbedPane(SwingConstants.TOP);
        ((JTabbedPane) notebook).add(CommonIdentificationPage.getTabTitle(), this.getIdPage());
        ((JTabbedPane) notebook).add(SubscriptionJdbcDialogMasterPage.getTabTitle(), this.getMasterPage());
        if (!isPut())
          ((JTabbedPane) notebook).add(SubscriptionJdbcDialogMirrorPage.getTabTitle(), this.getMirrorPage());
        ((JTabbedPane) notebook).add(CommonApplicationsPage.getTabTitle(), this.getApplicationsPage());
        if (CustomLogicInstance.isSupported()&&!isPut()) {
          ((JTabbedPane) notebook).add(DSYStringPool.get(68), customLogicPage);
          // Custom logic instances are loaded only when the mirror page already reports a mirror,
          // using that mirror's id.
          if (getMirrorPage().getMirror()!=null)
           customLogicPage.initNewCustomLogicInstances(getMirrorPage().getMirror().getId());
        }

        p.add(notebook, BorderLayout.CENTER);
        return p;
    }
/**
 * South panel of the dialog for checkbox, buttons.
 */
    private JPanel makeSouthPanel(JPanel p) {
        // The button row is a one-row grid of five columns with 8-pixel gaps, placed at the east
        // side. It holds OK, Cancel and Help.
        p.setLayout(new BorderLayout());
        JPanel p1 = ((CommonDialog) this).getPanel();
        p1.setLayout(new GridLayout(1, 5, 8, 0));
        okButton = new JButton(DSYStringPool.get(268));
        cancelButton = new JButton(DSYStringPool.get(257));
        helpButton = new JButton(DSYStringPool.get(263));
        applyButton = new JButton(DSYStringPool.get(256));
        resetButton = new JButton(DSYStringPool.get(270));
        // Each mnemonic comes from the same string pool id as its button label.
        okButton.setMnemonic(DSYStringPool.getMnemonicCode(268));
        helpButton.setMnemonic(DSYStringPool.getMnemonicCode(263));
        applyButton.setMnemonic(DSYStringPool.getMnemonicCode(256));
        resetButton.setMnemonic(DSYStringPool.getMnemonicCode(270));
        p1.add(okButton);
        p1.add(cancelButton);
        p1.add(helpButton);
        p.add(p1, BorderLayout.EAST);

        // add block until replicated checkbox
        blockUntilReplicateCB = new JCheckBox(DSYStringPool.get(299), false);
        blockUntilReplicateCB.setMnemonic(DSYStringPool.getMnemonicCode(299));
        // Checkbox clicks reach actionPerformed, match no button and fall through to the
        // superclass handler.
        blockUntilReplicateCB.addActionListener(this);
        if (!isPut())
                p.add(blockUntilReplicateCB, BorderLayout.WEST);

        return p;
    }
/**
 * Action listener for widgets in the dialog.
 */
    public void actionPerformed(ActionEvent e) {
        ((CommonDialog) this).clearStatusInfo();
        // Buttons are disabled while the OK work runs so it cannot be started twice. Afterwards
        // they are re-enabled, and checkButtons then recomputes their real states.
        if (e.getSource() == okButton) {
            isApply = false;
            this.enableButtons(false);
            this.processOKButton();
            this.enableButtons(true);
            this.checkButtons();
        }
        else if (e.getSource() == applyButton)
            this.processApplyButton();
        else if (e.getSource() == resetButton)
            this.processResetButton();
        else if (e.getSource() == cancelButton)
            this.processCancelButton();
        else if (e.getSource() == helpButton)
            this.processHelpButton();
        else
            super.actionPerformed(e);
    }
/**
 * Action listener for pages change in the dialog.
 */
  public void stateChanged(ChangeEvent e) {
    ((CommonDialog) this).clearStatusInfo();
    // Revalidates all pages and buttons whenever the selected tab changes.
    this.checkAllPages();
  }
  /**
   * Hides and disposes the dialog without saving anything; both Cancel and closing the window end
   * here.
   */
  private void shutdown() {
  
    ((CommonDialog) this).setVisible(false);
    ((CommonDialog) this).dispose();
  }
  /**
    User presses X on the frame; this is treated like the Cancel button.
    param e Event that process this window closing event
    */
  public void windowClosing(WindowEvent e){
    // Lets the superclass handle the event first, then closes the dialog as Cancel does.
    super.windowClosing(e);
    this.shutdown();
  }

    /**
     * Copies the page field values into the in-memory JDBC subscription's master and mirror
     * objects without writing to the database. The adapter is refreshed first. The mirror fields
     * are copied even in put mode.
     */
    public void setSubscriptionUserValues(){
	    Subscription s = this.getSubscription();
        s.refreshAdapter();

        SubscriptionJdbc sj = this.getSubscriptionJdbc();
        // The target database comes from the identification page.
        sj.setTarget_database(getIdPage().getTarget());

        SubscriptionJdbcMaster master = sj.getMasterAs();
        SubscriptionJdbcDialogMasterPage aMasterPage = getMasterPage();
        master.setDatabase(aMasterPage.getDatabase());
        master.setDriver(((CommonJdbcDatasourcePage)aMasterPage).getDriver());
        master.setUserid(((CommonAuthenticationPage) aMasterPage).getUserid());
        master.setPassword(((CommonAuthenticationPage) aMasterPage).getPassword());
        // Only the master receives a control tablespace.
        master.setControlTablespace(((CommonJdbcDatasourcePage)aMasterPage).getTablespace());

        SubscriptionJdbcMirror mirror = sj.getMirrorAs();
        SubscriptionJdbcDialogMirrorPage aMirrorPage = this.getMirrorPage();
        mirror.setDatabase(((CommonJdbcDatasourcePage)aMirrorPage).getDatabase());
        mirror.setDriver(((CommonJdbcDatasourcePage)aMirrorPage).getDriver());
        mirror.setUserid(((CommonAuthenticationPage) aMirrorPage).getUserid());
        mirror.setPassword(((CommonAuthenticationPage) aMirrorPage).getPassword());
    }
    /**
     * Copies name, description and adapter id from the identification page, then refreshes the
     * adapter so it matches the new id.
     */
    public void setMoreSubscriptionUserValues(){
      Subscription s = this.getSubscription();
      s.setName(((CommonIdentificationPage) getIdPage()).getName());
      s.setDescription(((CommonIdentificationPage) getIdPage()).getDescription());
      s.setAdapter_id(((CommonIdentificationPage) getIdPage()).getAdapter_id());
      s.refreshAdapter();
    }
    /**
     * Help button listener.
     */
    private void processHelpButton() {
        ((CommonDialog) this).showHelp();
    }
/**
 * Cancel button listener.
 */
    private void processCancelButton() {
      this.shutdown();
    }
/**
 * Reset button listener.
 */
    private void processResetButton() {
      // With a subscription and JDBC object present, which both constructors ensure, the pages
      // reload their stored values. Otherwise they reset to defaults. The custom logic page is not
      // touched either way.
      if (this.getSubscription() != null && this.getSubscriptionJdbc() != null) {
        getIdPage().refreshFields();
        ((CommonJdbcDatasourcePage)getMasterPage()).refreshFields();
        ((CommonJdbcDatasourcePage)getMirrorPage()).refreshFields();
        ((CommonSloshBucketPage)getApplicationsPage()).refreshFields();
      }
      else {
        getIdPage().resetFields();
        ((CommonJdbcDatasourcePage)getMasterPage()).resetFields();
        ((CommonJdbcDatasourcePage)getMirrorPage()).resetFields();
        ((CommonSloshBucketPage)getApplicationsPage()).resetFields();
      }
    }
/**
 * Apply button listener.
 */
    private void processApplyButton() {
        ((CommonDialog) this).showStatusInfo(DSYStringPool.get(267));
        // Runs the same flow as OK, after showing a status message. processOKButton still disposes
        // the dialog on success.
        this.isApply = true;
        this.enableButtons(false);
        this.processOKButton();
        this.enableButtons(true);
        this.checkButtons();
    }
/**
 * Copies the custom logic page's instances to the mirror.
 */
    private void doDataExchangeCustomLogic(Mirror mirror) {
        // Converts the page's custom logic instances onto the mirror before it is inserted or
        // updated, so they are saved in the same transaction.
        if (CustomLogicInstance.isSupported())
          Compatibility.convertCustomLogics(mirror,customLogicPage.getCustomLogicInstances());
    }
/**
 * OK button listener.
 */
    private boolean processOKButton() {

        // display popup that asks whether or not its okay to let the application
        // be replicated as soon as possible
        if ((isEdit() && (!isPut()))){
            // Asks for confirmation only in edit mode outside put mode, and only when the block
            // checkbox is unchecked. Declining returns false before any validation or database
            // work.
            if (!blockUntilReplicateCB.isSelected()) {
                // show popup message
                boolean sw = DSYUtilGUI.displayMessageDialogYesNo(DSYStringPool.get(433),
                    DSYStringPool.get(285, new String[] {
                    ((CommonIdentificationPage) getIdPage()).getName(), ((CommonJdbcDatasourcePage) getMirrorPage()).getDatabase()}));
                if (!sw) // if they don't want to continue
                    return false;
            }
        }

        if (DSYUtilities.tracingEntry()) DSYUtilities.traceEntry(CLASSNAME, "processOKButton", null);
        // The master password must equal its confirmation. On a mismatch, the mismatch message is
        // shown with the subscription name, focus moves to the confirmation field, and nothing is
        // saved.
        if (!((CommonAuthenticationPage) getMasterPage()).getPassword().equals(((CommonAuthenticationPage) getMasterPage()).getConfirmPassword())) {
            DSYUtilGUI.displayDSYMessage(getMasterPage().getPasswordMismatchId(), this.getNameParam());
            ((CommonAuthenticationPage) getMasterPage()).getConfirmPasswordTF().requestFocus();
            if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "processOKButton", null);
            return false;
        }
        // The mirror password is checked the same way, except in put mode.
        if (!isPut()) {
          if (!((CommonAuthenticationPage) getMirrorPage()).getPassword().equals(((CommonAuthenticationPage) getMirrorPage()).getConfirmPassword())) {
            DSYUtilGUI.displayDSYMessage(getMirrorPage().getPasswordMismatchId(), this.getNameParam());
            ((CommonAuthenticationPage) getMirrorPage()).getConfirmPasswordTF().requestFocus();
            if (DSYUtilities.tracingExit()) DSYUtilities.traceExit(CLASSNAME, "processOKButton", null);
            return false;
          }
        }

        // Verify the mirror source
        if (!isPut())
          if (!((CommonJdbcDatasourcePage)getMirrorPage()).processTestButton(false))
            return false;

        // Verify the master source
        if (!((CommonJdbcDatasourcePage)getMasterPage()).processTestButton(false))
          return false;

        // Reached only after both data source tests pass. The window starts with an empty message;
        // ProgressMonitor.start later gives it a message list.
        progressIndicator = new ProgressWindow(DSYCenter.getInstance(), "", 0);

        // Declared outside the try blocks so the second phase can attach master and mirror to the
        // subscription and can undo them. A null old copy means the record was newly inserted.
        Connection con = null;
        Master master = null, oldMaster = null;
        Mirror mirror = null, oldMirror = null;
        try {
          // First transaction: the metadata cache is refreshed, then auto-commit is turned off so
          // the master and mirror writes commit together.
          con = MetaDataFactory.getConnection();
          MetaData.updateCacheIfNotUptoDate(con);

          con.setAutoCommit(false);

          // The master is looked up by database name and driver.
          master = MetaDataFactory.getMasterFactory().getJdbcMaster(con,
              getMasterPage().getDatabase(), ((CommonJdbcDatasourcePage)getMasterPage()).getDriver());
          // No match: a new master is built from the master page values and inserted.
          if (master == null) {
              master = MetaDataFactory.getMasterFactory()
                                .createJdbcMaster(
                                          ((CommonJdbcDatasourcePage)getMasterPage()).getDriver());
              master.setDatabase(getMasterPage().getDatabase());
              master.setDriver(((CommonJdbcDatasourcePage) getMasterPage()).getDriver());
              master.setUserid(((CommonAuthenticationPage) getMasterPage()).getUserid());
              master.setPassword(((CommonAuthenticationPage) getMasterPage()).getPassword());
              ((JdbcMaster)master).setControlTableSpace(((CommonJdbcDatasourcePage) getMasterPage()).getTablespace());
              ((CustomLogicHolder) master).insert(con);
          } else {
              // Match: the full record is reloaded by id and cloned as the undo snapshot before
              // page values are applied. The database name is left unchanged because it was the
              // lookup key.
              master = MetaData.getMasterById(con, master.getId());

              oldMaster = (Master) master.cloneIt();

              master.setDriver(((CommonJdbcDatasourcePage) getMasterPage()).getDriver());
              master.setUserid(((CommonAuthenticationPage) getMasterPage()).getUserid());
              master.setPassword(((CommonAuthenticationPage) getMasterPage()).getPassword());
              ((JdbcMaster)master).setControlTableSpace(((CommonJdbcDatasourcePage) getMasterPage()).getTablespace());
              master.update(con);
          }

          // In put mode no mirror is touched, so mirror stays null and the subscription receives
          // no mirror.
          if (!isPut()) {
            mirror = MetaDataFactory.getMirrorFactory().getJdbcMirror(con,
                        ((CommonJdbcDatasourcePage) getMirrorPage()).getDatabase(),
                        ((CommonJdbcDatasourcePage) getMirrorPage()).getDriver());
            if (mirror == null) {
              mirror = MetaDataFactory.getMirrorFactory().createJdbcMirror();

              mirror.setDatabase(((CommonJdbcDatasourcePage) getMirrorPage()).getDatabase());
              mirror.setDriver(((CommonJdbcDatasourcePage) getMirrorPage()).getDriver());
              mirror.setUserid(((CommonAuthenticationPage) getMirrorPage()).getUserid());
              mirror.setPassword(((CommonAuthenticationPage) getMirrorPage()).getPassword());
              // The sync window is parsed from the in-memory JDBC mirror's string. A non-numeric
              // value throws NumberFormatException, which the catch below turns into a rollback.
              mirror.setSyncWindow(Integer.parseInt(getSubscription().getObjectAsJdbc().getMirrorAs().getSync_window()));
              doDataExchangeCustomLogic(mirror);
              ((CustomLogicHolder) mirror).insert(con);
            } else {
              mirror = MetaData.getMirrorById(con, mirror.getId());

              oldMirror = (Mirror) mirror.cloneIt();

              mirror.setDriver(((CommonJdbcDatasourcePage) getMirrorPage()).getDriver());
              mirror.setUserid(((CommonAuthenticationPage) getMirrorPage()).getUserid());
              mirror.setPassword(((CommonAuthenticationPage) getMirrorPage()).getPassword());
              mirror.setSyncWindow(Integer.parseInt(getSubscription().getObjectAsJdbc().getMirrorAs().getSync_window()));
              doDataExchangeCustomLogic(mirror);
              mirror.update(con);
            }
          }
          // Commits the master and mirror writes together.
          con.commit();
        } catch (Exception ex) {
         // Rollback failures are ignored, including the case where no connection was obtained. The
         // progress window is stopped before the error is shown.
         try{con.rollback();}catch(Exception e2){}
          if (progressIndicator != null) progressIndicator.stop();
          DSYUtilGUI.handleException(ex);
          return false;
        } finally {
          // The metadata connection is released whatever the outcome.
          MetaDataFactory.release(con);
          con = null;
        }
        // Second phase on a new connection; the monitor feeds progress messages to the window
        // created above.
        ProgressMonitor progressMonitor = new ProgressMonitor();
        JdbcSub jSub = null;
        // Stays false until the final commit, and decides whether a failure undoes the master and
        // mirror changes.
        boolean subCommitted = false;
        try {

          progressMonitor.start();
			
          con = MetaDataFactory.getConnection();

          // Create mode looks the subscription up by the name typed on the identification page;
          // edit mode looks it up by the existing id.
          if (!isEdit())
            jSub = (JdbcSub) MetaDataFactory.getSubFactory().getSubByName(con, getName(), true);
          else
            jSub = (JdbcSub) MetaDataFactory.getSubFactory().getSubById(con, getSubscription().getId(), true);

          if (!isEdit()) {
            // Creating a name that already exists throws, which sends control to the catch block
            // that undoes master and mirror.
            if (jSub != null){
              throw new SubscriptionAlreadyExistsException(jSub,
                  new SQLException("Subscription already exists."));
            }

            // Loads the adapter with a fixed id; the subscription is created with the flag
            // !isPut().
            Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterById(con,"00000000000000000000000002");
            jSub = (JdbcSub) MetaDataFactory.getSubFactory().createRDbSub(adp, !isPut());
            jSub.setAdapter(adp);
          } else {
            // Editing a subscription that no longer exists is an error.
            if (jSub == null)
              throw new SubscriptionDoesNotExistException("Subscription "+getName()+" does not exist.");
          }

          jSub.setDescription(((CommonIdentificationPage) getIdPage()).getDescription());
          jSub.setEncryptionLevel(((CommonIdentificationPage)getIdPage()).getSelectedEncryptionLevel());
          jSub.setName(((CommonIdentificationPage) getIdPage()).getName());

          jSub.setMaster(master);
          jSub.setMirror(mirror);
          // The target database follows the mirror's database whenever a mirror exists.
          if (mirror != null) jSub.setTargetDatabase(mirror.getDatabase());

          // Set only for non-upload subscriptions, as the inverse of the checkbox: checked stores
          // false and unchecked stores true.
          if (!jSub.isTypeUpload()) jSub.setBlockUntilReplicate(!blockUntilReplicateCB.isSelected());

          // add tables
          if (displayedDefineDialog) {
            // Tables come from the in-memory JDBC subscription and are converted to metadata
            // tables.
            Vector tables = getSubscriptionJdbc().getAllRDbTableInfo();
            jSub.setTables(Compatibility.convertTables(jSub,tables));

            con.setAutoCommit(false);

            if (!isEdit()) {
              // A create is not committed here; the final commit covers it together with the
              // application links. An edit updates the timestamp and commits at once.
              jSub.create(con,progressMonitor);
            } else {
              jSub.edit(con,progressMonitor);
              jSub.updateTimestamp(con);
              con.commit();
            }
          } else {
            // Without a table definition, creating is refused, while editing only updates the
            // subscription's own attributes.
            con.setAutoCommit(false);

            if (!isEdit()) {
              throw new Exception("Must subscribe to tables before creating a subscription.");
            } else {
              jSub.update(con);
              con.commit();
            }
          }

          // add/remove application(s)
          if (((CommonSloshBucketPage) getApplicationsPage()).isChanged()) {
            // Applications are diffed by name. For example, originally {A, B} and now {B, C} give
            // removed {A} and added {C}; A drops the subscription by name, C gains it, and each
            // app is updated.
            List apps = ((CommonSloshBucketPage) getApplicationsPage()).getOriginalSelected();
            List oldAppNamesThatUseThisSub = new ArrayList(apps.size());
            for (int i=0;i<apps.size();i++)
              oldAppNamesThatUseThisSub.add(((Application)apps.get(i)).getName());

            apps = ((CommonSloshBucketPage) getApplicationsPage()).getNewSelected();
            List newAppNamesThatUseThisSub = new ArrayList(apps.size());
            for (int i=0;i<apps.size();i++)
              newAppNamesThatUseThisSub.add(((Application)apps.get(i)).getName());

            List removedFromApps = Util.diff(oldAppNamesThatUseThisSub,newAppNamesThatUseThisSub,new StringComparator());
            List addedToApps = Util.diff(newAppNamesThatUseThisSub,oldAppNamesThatUseThisSub,new StringComparator());

            App anApp = null;
            for (int i=0;i<removedFromApps.size();i++) {
              String appName = (String)removedFromApps.get(i);
              anApp = MetaDataFactory.getAppFactory().getAppByName(con, appName, true);
              anApp.removeSub(jSub.getName()); //remove from this app
              anApp.update(con);
            }

            for (int i=0;i<addedToApps.size();i++) {
              String appName = (String)addedToApps.get(i);
              anApp = MetaDataFactory.getAppFactory().getAppByName(con, appName, true);
              anApp.addSub(jSub); //add to this app
              anApp.update(con);
            }
          }

          // Commits the remaining work. subCommitted is set only after the commit succeeds.
          con.commit();
          subCommitted = true;

         // after user selects the tables for a subscription, a dlg pops up, asking if they
         // want to define the recommended index(es)
         if (jSub!=null && !isPut() && getDisplayedDefineDialog()){
           Vector sis = new Vector();
           // Connects to the mirror database, which is then used to build the suggestions and the
           // dialog.
           DSYDatabase mirrorDb = getSubscriptionJdbc().getMirrorAs().connect();
           RDbTableInfo[] tables = jSub.getTables();
           for (int i=0;i<tables.length; i++){
             RDbTableInfo rst = tables[i];
             // Only tables whose mirror-to-target filter is non-blank are parsed.
             String filter = ((SubTable)rst).getWhereClauseMirrorToTarget();
             if(filter!=null && !filter.trim().equals("")){
               if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "filter="+filter);
               try {
                 // The metadata cache is refreshed, and the mirror is fetched by its database name
                 // so its table definitions can be read.
                 MetaData.updateCacheIfNotUptoDate();
                 Mirror mirror_ = MetaData.getMirrorByName(getSubscriptionJdbc().getMirror().getDatabase());
                 if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "mirror="+getSubscriptionJdbc().getMirror().getDatabase());
                 SubTable rst_ = (SubTable)rst;
                 // The target table is cloned to mirror form and parsed together with its filter.
                 MirrorTableInfo mti = ((DataSource)mirror_).getTable(rst_.getFullTargetTableName()).cloneToMirror();
                 if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "calling SimpleParserInfo.getInstance("+((SubTable)mti).getFullTargetTableName()+","+filter+")");
                 SimpleParserInterface spi = SimpleParserInfo.getInstance(mti,filter);
                 if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "return  simpleParserInterface="+spi);
                 // Each matrix row holds a table name followed by column names. For example, row
                 // {T, C1, C2} resolves C1 and C2 on T case-insensitively, and columns that are
                 // not found are dropped.
                 String[][] m = spi.getTableColumnMatrix();
                 for (int t=0; t<m.length; t++){
                   MirrorTableInfo mti_ = ((DataSource)mirror_).getTable(m[t][0]).cloneToMirror();
                   if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "matrix table="+mti_);
                   Vector columns = new Vector();
                   for (int c=1; c<m[t].length; c++){
                     RDbColumnInfo c_ = ((RDbTableInfo)mti_).getColumnByTargetNameIgnoreCase(m[t][c]);
                     if (c_ != null) columns.add(c_);
                   }
                   if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "matrix   columns="+columns.toString());
                   // A suggestion is made only when at least one column resolved, and an equal
                   // suggestion is not added twice.
                   if (columns.size()>0){
                     SubscriptionRDbSuggestedIndexInstance si = SubscriptionRDbSuggestedIndexInstance.createSuggestedIndex(mirrorDb, ((SubTable)mti_).getTargetSchema(), ((SubTable)mti_).getTargetTable(), columns);
                     if (si != null && !sis.contains(si))
                       sis.addElement(si);
                   }
                 }
               }catch (SQLException se){
                 // A SQLException for one table is traced and that table is skipped. Other
                 // exceptions reach the outer catch, but by then subCommitted is true, so master
                 // and mirror are kept.
                 if (DSYUtilities.tracingException()) DSYUtilities.traceException(CLASSNAME,"processOKButton sqlException", se);
               }
             }
           }

           if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo(CLASSNAME, "processOKButton suggestedIndex", "suggestedIndexes="+sis);
           // All collected suggestions are shown together in one dialog.
           if (sis.size()>0){
             SubscriptionRDbSuggestedIndexInstance foosi = new SubscriptionRDbSuggestedIndexInstance();
             foosi.displaySuggestedIndexesDialog(null,mirrorDb,sis);
           }
         }

          // The in-memory subscription takes the stored id and is refreshed from it.
          getSubscription().setId(jSub.getId());
          getSubscription().refreshSubscription();

        } catch (Exception ex) {
         // Before the final commit, a failure restores master and mirror. A newly inserted one is
         // deleted and an updated one is written back from its clone; the mirror step is skipped
         // when no mirror was created. Failures during this undo are only traced.
         try{con.rollback();}catch(Exception e2){}

          // undo the master/mirror changes stored above, unless the subscription now uses them
          if (!subCommitted) try {
            if (oldMaster == null)
              master.delete(con);
            else
              oldMaster.update(con);

            if (oldMirror == null) {
              if ( mirror != null)
                mirror.delete(con);
            } else {
              oldMirror.update(con);
            }
            con.commit();
          } catch (Exception ex2) {
           try{con.rollback();}catch(Exception e2){}
            DSYUtilities.traceException(CLASSNAME, "processOKButton", ex2);
          }
          DSYUtilGUI.handleException(ex);
          return false;
        } finally {
          // The progress window is stopped and the connection released whether the save succeeded
          // or not.
          progressMonitor.stop();
          MetaDataFactory.release(con);
        }//end finally

        // On success an edited subscription is removed from the cache and the local cache is
        // flushed. The creating folder is then reloaded and the dialog disposed.
        if (isEdit())
          DSYDatabase.getSingleInstance().removeSubscriptionFromCache(getSubscription().getId());

        DSYDatabase.flushLocalCache(); //applet must get the latest data
        if (commonFolder != null)
          ((SubscriptionFolder)commonFolder).reloadSubscriptions();
        ((CommonDialog) this).dispose();

        return true;
    }
/**
 * Invoked when sub adapter changes.
 */
    public void processAdapterChanged() {
    }//end processAdapterChanged()

/**
 * Check all tabs.
 */
    private void checkAllPages() {
        // Each page that has been built validates itself; the button states are then recomputed
        // from the results.
        if (getIdPage() != null )
            getIdPage().checkPage();

        if (getMasterPage() != null )
            ((CommonJdbcDatasourcePage)getMasterPage()).checkPage();

        if (getMirrorPage() != null )
            ((CommonJdbcDatasourcePage)getMirrorPage()).checkPage();

        if (getApplicationsPage() != null )
            ((CommonApplicationsPage)getApplicationsPage()).checkPage();

        this.checkButtons();
    }
/**
 * Returns true if all tab panes are valid.
 */
    private boolean allIsValid() {
      // Requires all four pages to be valid, unlike checkButtons, which also accepts an empty
      // applications page.
      if (((CommonIdentificationPage) getIdPage()).isPageValid() &&
          ((CommonJdbcDatasourcePage)getMasterPage()).isPageValid() &&
          ((CommonJdbcDatasourcePage)getMirrorPage()).isPageValid() &&
          ((CommonSloshBucketPage)getApplicationsPage()).isPageValid()) {
        return true;
      } else {
        return false;
      }
    }
/**
  * Check all buttons, based on pages and other serious logic.
  */
  public void checkButtons() {
   // Returns early while init has not yet built the pages and buttons. The mirror page is required
   // here even in put mode, where it is created but not shown.
   if (getIdPage() == null || getMasterPage() == null ||getMirrorPage() == null || getApplicationsPage() == null ||
      resetButton == null) return; //to avoid runtime exceptions;

   boolean state = false;

    // OK is enabled only when the identification, master and mirror pages are valid and the
    // applications page is empty or valid. The JDBC subscription must also hold at least one
    // table.
    if( ((CommonIdentificationPage) getIdPage()).isPageValid() &&
        ((CommonJdbcDatasourcePage)getMasterPage()).isPageValid() &&
        ((CommonJdbcDatasourcePage)getMirrorPage()).isPageValid() &&
        (((CommonSloshBucketPage)getApplicationsPage()).isEmpty() || ((CommonSloshBucketPage)getApplicationsPage()).isPageValid()) &&
        this.getSubscriptionJdbc() != null && this.getSubscriptionJdbc().getSubscriptionJdbcSubTables().size()>0)//need at least one table
      state = true;

    okButton.setEnabled(state);
    // Once a connection failure message was shown, OK stays enabled regardless of page validity.
    if (displayedDSYM153E) okButton.setEnabled(true);
    applyButton.setEnabled(okButton.isEnabled());
    // Reset is enabled only when some page reports a change.
    resetButton.setEnabled(isChanged());

  }//end checkButtons();
  /**
   * Check if any of the tabs changed.
   * @returns true if any of the tabs changed.
   */
  private boolean isChanged() {
    // True when any of the four pages reports a change; the custom logic page is not consulted.
    return (getIdPage().isChanged() ||
            ((CommonJdbcDatasourcePage)getMasterPage()).isChanged() ||
            ((CommonJdbcDatasourcePage)getMirrorPage()).isChanged() ||
            ((CommonSloshBucketPage)getApplicationsPage()).isChanged());
  }
    public boolean isEdit() {
        return isEdit;
    }

    public boolean isPut() {
       return putDialog;
    }
    /**
     * Only a true value changes the title and help topic, which are chosen by edit or create mode.
     * A false value just clears the flag.
     */
    public void setPut(boolean isput) {
       putDialog=isput;
       if(isput){
          if (isEdit) {
              this.setTitle(DSYStringPool.get(368, UICache.array(subscription.getName())));
             this.setHelp("dsysync/dsyhmst31.htm","");
          }else{
              this.setTitle(DSYStringPool.get(367));
             this.setHelp("dsysync/dsyhmst20.htm","");
          }
       }
    }
    public SubscriptionJdbcDialogIdentificationPage getIdPage(){
        return idPage;
    }

    public SubscriptionJdbcDialogMasterPage getMasterPage(){
        return masterPage;
    }

    public SubscriptionJdbcDialogMirrorPage getMirrorPage(){
        return mirrorPage;
    }

    public SubscriptionJdbcDialogApplicationsPage getApplicationsPage(){
        return applicationsPage;
    }

    public CustomLogicPage getCustomLogicPage() {
        return customLogicPage;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public String getName() {
        return ((CommonIdentificationPage) getIdPage()).getName();
    }

    /**
     * Reads the JDBC object attached to the subscription by the constructors.
     */
    public SubscriptionJdbc getSubscriptionJdbc() {
        return getSubscription().getObjectAsJdbc();
    }

/**
 * Marks that the Define Tables dialog has been used.
 */
    public void setDisplayedDefineDialog() {
        // After this is set, OK writes the subscription's tables and may offer suggested indexes.
        displayedDefineDialog = true;
        //they are no longer allowed to edit master/mirror fields
        ((CommonJdbcDatasourcePage)getMasterPage()).forceDisabled();
        ((CommonJdbcDatasourcePage)getMirrorPage()).forceDisabled();
    }

    public boolean getDisplayedDefineDialog() {
      return displayedDefineDialog;
    }
/**
 *  If the master driver is the domino driver,
 *  then this is a domino subscription
 */
    public boolean isDominoSubscription() {
      // Compares the trimmed master driver class name with one fixed driver class name; the master
      // page must return a non-null driver.
      return ("lotus.jdbc.domino.DominoDriver".equals(((CommonJdbcDatasourcePage)masterPage).getDriver().trim()));
    }
    /**
     * Sets all four buttons alike; Help is never disabled.
     */
    private void enableButtons(boolean state) {
        okButton.setEnabled(state);
        cancelButton.setEnabled(state);
        applyButton.setEnabled(state);
        resetButton.setEnabled(state);
    }//end enableButtons()

    /**
     * Returns the name of subscription as an String array.
     */
    public String[] getNameParam() {
        // Writes the current name into the shared UICache array and returns that same array, so a
        // later call changes earlier results.
        UICache.displayString[0] = ((CommonIdentificationPage) getIdPage()).getName();
        return UICache.displayString;
    }//end getNameParam()

/**
 * Display and maintain progress.
 */
    class ProgressMonitor implements ProgressListener {
        /**
         * Its message list is handed to the dialog's progress window on start, which therefore
         * must already exist. Stop closes the window and clears the status line. The other
         * callbacks only trace, and onException does not rethrow.
         */
        Vector messages = new Vector();
        public void start() {
            progressIndicator.setProgressMessages(messages);
        }
        public void stop() {
            progressIndicator.stop();
            ((CommonDialog) SubscriptionJdbcDialog.this).clearStatusInfo();
        }
        public void onException(Exception ex) throws Exception {
          DSYUtilities.traceException(CLASSNAME, "onException", ex);
        }
        public void onProgress(double progress, String msg) {
          DSYUtilities.traceInfo(CLASSNAME, "onProgress", "Progress: " + msg);
        }
        public void onSendBackMessage(String msg) {
          DSYUtilities.traceInfo(CLASSNAME, "onSendBackMessage", "Message: " + msg);
        }
    }//end class ProgressMonitor implements ProgressListener{}

  /**
  * <p>Returns whether the application create button is allowed.</p>
  */
  public boolean getAllowApplicationCreateButton() {
    return allowApplicationCreateButton;
  }

  /**
  * <p>Sets whether the application create button is allowed.</p>
  */
  public void setAllowApplicationCreateButton(boolean param) {
    // Stored flag; within this class only its getter reads it.
    allowApplicationCreateButton = param;
  }

    public static final String copyrightNotice = "Licensed Materials -- Property of Example Corp\n(c) Copyright Example Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Corp.";
}//end SubscriptionJdbcDialog
