/*
 * Builds the page where a JDBC datasource is entered: a database URL field with a picker button, a
 * driver combo box plus driver text field, user id and password fields inherited from the
 * authentication page, a connection test button and an optional tablespace combo box. Key and
 * action events go to the process methods, which update fields and then call checkPage to
 * recompute which controls are enabled from the edit, master, mirror, put and forced-disable
 * states. The driver combo lists drivers read from properties, plus one trailing free-form entry
 * that is the only one enabling the driver text field. Choosing a listed driver may also fill the
 * database field from a parallel helper list. Hooks such as isMaster, isMirror, getTablespaceLabel
 * and processTablespaceCB return defaults here, and a subclass can override them.
 */
package com.ibm.mobileservices.admin.subscription.rdb.jdbc.common;

import com.ibm.db2.tools.common.ProgressWindow;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.mobileservices.admin.DSYCenter;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.CommonAuthenticationPage;
import com.ibm.mobileservices.admin.common.CommonIdentificationPage;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.DSYDatabaseObject;
import com.ibm.mobileservices.admin.subscription.rdb.DatabaseSingleSelectDialog;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbc;
import com.ibm.mobileservices.admin.subscription.rdb.jdbc.SubscriptionJdbcDialog;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.UICache;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CommonJdbcDatasourcePage extends CommonAuthenticationPage implements KeyListener, ActionListener, MouseListener {
  
  // page & panel controls
  private SubscriptionJdbcDialog parentDialog;
  
  private SmartField databaseTF;
  private JComboBox driverCB;
  private SmartField driverTF;
  
  private Vector JDBCDRIVERS = new Vector();
  private Vector JDBCDRIVERS_HELPER = new Vector();
  private int lastDriverCBIndex = -1;
  
  private JButton databaseSelectButton;
  
  private JButton testButton = new JButton(DSYStringPool.get(409));
  
  // flags
  private boolean forceDisable = false;
  
  private JComboBox tablespaceCB = new JComboBox();
  
  
  /**
   * True after the database picker found a stored row with a non-empty user id; any key release or
   * driver change clears it, and while it is true checkPage keeps the tablespace combo disabled.
   */
  private boolean existingRow = false;
  
  public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";
  
  public CommonJdbcDatasourcePage(SubscriptionJdbcDialog aParent) {
    super(aParent);
    parentDialog = aParent;
    init();
    initData();
  }
  
  /**
   * Creates databaseTF, driverCB and driverTF, so getDatabase, getDriver and checkPage need this
   * to have run first; returns two rows of label and control panel pairs, one for the database and
   * one for the driver.
   */
  public Object[][] getMainPanelPreObjects() {
    
    // database
    databaseTF = new SmartField(4096, getMaxDatabaseLength());
    databaseTF.setRequired(getDatabaseRequired());
    databaseTF.addKeyListener(this);
    
    // driver
    driverCB = new JComboBox(initDriverCB());
    
    driverTF = new SmartField(4096, getMaxDriverLength());
    driverTF.setRequired(getDriverRequired());
    driverTF.addKeyListener(this);
    
    // add listeners
    databaseSelectButton = new JButton(DSYStringPool.get(124));
    databaseSelectButton.addActionListener(this);
    
    driverCB.addActionListener(this);
    
    tablespaceCB.addKeyListener(this);    
    
    // setup panels
    
    JLabel databaseLabel = new JLabel(DSYStringPool.get(75));
    databaseLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(75));
    databaseLabel.setLabelFor(databaseTF);
    JPanel p1a = getPanel();
    p1a.setLayout(new BorderLayout(7, 7));
    p1a.add("Center", databaseLabel);
    
    JPanel p1b = getPanel();
    p1b.setLayout(new BorderLayout(7, 7));
    p1b.add("Center", databaseTF);
    p1b.add("East", databaseSelectButton);
    
    // When editing a master datasource the database can't be re-picked; checkPage also disables
    // the button for every edit.
    if ( isEdit() && isMaster() ) {
      databaseSelectButton.setEnabled(false);
    }
    
    JLabel driverLabel = new JLabel(DSYStringPool.get(132));
    driverLabel.setDisplayedMnemonic(DSYStringPool.getMnemonicCode(132));
    driverLabel.setLabelFor(driverCB);
    JPanel p2a = getPanel();
    p2a.setLayout(new BorderLayout(7, 7));
    p2a.add("Center", driverLabel);
    
    JPanel p2b = getPanel();
    p2b.setLayout(new BorderLayout(7, 7));
    
    // The combo sits to the west and the driver text field takes the remaining width, so a
    // free-form class name can be typed beside it.
    p2b.add("West", driverCB);
    p2b.add("Center", driverTF);
    
    
    return new Object[][] { { p1a, p1b }, { p2a, p2b } };
    
  }
  
  
  /**
   * pta and ptb start as empty panels and are rebuilt only when the page has a tablespace label;
   * the tablespace row is returned only if there is such a label and the dialog isn't in put mode,
   * otherwise only the test button row.
   */
  public Object[][] getMainPanelPostObjects() {
    
    // panel for display
    JPanel pta = getPanel();
    JPanel ptb = getPanel();
    
    if ( getTablespaceLabel() != null ) {
      // The mouse listener is attached only here, so mouseEntered triggers processTablespaceCB
      // only on pages that show a tablespace row.
      tablespaceCB.addMouseListener(this);
      pta = getPanel();
      pta.setLayout(new BorderLayout(7, 7));
      pta.add("Center", new JLabel(getTablespaceLabel())); 
      ptb = getPanel();
      ptb.setLayout(new BorderLayout(7, 7));
      ptb.add("Center", tablespaceCB);
    }
    
    testButton.setMnemonic(DSYStringPool.getMnemonicCode(409));
    testButton.addActionListener(this);
    
    JPanel p1a = getPanel();
    p1a.setLayout(new BorderLayout(7, 7));
    p1a.add("East", testButton);
    
    if ((getTablespaceLabel() != null) && !(parentDialog.isPut())) {
      return new Object[][] { { pta, ptb }, { getPanel(), p1a } }; 
    }
    else {
      // not a database with configurable tablespaces or put mode
      // return only the testButton
      return new Object[][] { { getPanel(), p1a } }; 
    }
    
  }
  
  /**
   * Asks DSYDatabase's cache for a database built from the current URL, driver, user id and
   * password; callers must allow for a null result.
   */
  public DSYDatabase connect() {
    return DSYDatabase.getCachedDatabase(
      getDatabase(),
      getDriver(),
      getUserid(),
      getPassword());
  }
  
  /**
   * Returns false at once with a message if password and confirmation differ; otherwise reports
   * through a message whether a connection could be opened and returns whether it is connected.
   */
  public boolean processTestButton(boolean reportSuccess) {
    
    if (!getPassword().equals(getConfirmPassword())) {
      DSYUtilGUI.displayDSYMessage(
        getPasswordMismatchId(),
        UICache.array(((CommonIdentificationPage)parentDialog.getIdPage()).getName()));
      return false;
    }
    
    ProgressWindow progressIndicator =
      new ProgressWindow(
        DSYCenter.getInstance(),
        DSYStringPool.get(410, UICache.array(getDatabase())));
    
    // test the connection
    DSYDatabase db = connect();
    if (db != null) {
      db.shutdown();
      DSYDatabase.getCachedDatabases().remove(db);
      db = connect();
    }
    // The progress window is stopped before any message box appears.
    progressIndicator.stop();
    
    if (db != null && db.isConnected()) {
      if (reportSuccess) {
        
        // OS400
        if (db.isDB2400() &&
            !db.isDB2400SupportedVersion() &&
            !isMirror()) {
          DSYUtilGUI.displayDSYMessage(Messages.DSYM132E, UICache.array(getDatabase()));
        }
        // other OSes
        else {
          DSYUtilGUI.displayDSYMessage(Messages.DSYG004I, UICache.array(getDatabase()));
        }
        
      }
      return true;
    }
    else {
      DSYUtilGUI.displayDSYMessage(Messages.DSYG003E, UICache.array(getDatabase()));
      return false;
    }

  }
  
  /**
   * No-op here; it runs when the mouse enters the tablespace combo or a key is pressed on it, so a
   * subclass can fill the list at that moment.
   */
  public void processTablespaceCB() {
    // override me!
  }
  
  public void mouseEntered(MouseEvent e) {
    if (e.getSource().equals(tablespaceCB)) {
      processTablespaceCB();
    }
  }
  
  public void keyPressed(KeyEvent e) {
    if (e.getSource().equals(tablespaceCB)) {
      processTablespaceCB();
    }
  }
  
  /**
   * The page is checked before the superclass handles the key, and edits to the database field
   * reset the tablespace list; existingRow is cleared last, so this checkPage still sees its old
   * value.
   */
  public void keyReleased(KeyEvent e) {
    checkPage();
    super.keyReleased(e);
    if (e.getSource().equals(databaseTF)) {
      processDatabaseTFChanged();
    }
    existingRow = false;
  }
  
  // events handling
  public void actionPerformed(ActionEvent e) {
    if (e.getSource().equals(driverCB)) {
      processDriverCBChanged();
    }
    else if (e.getSource().equals(databaseSelectButton)) {
      processDatabaseSelectButton();
    }
    else if (e.getSource().equals(testButton)) {
      processTestButton(true);
    }
    
  }
  
  /**
   * Locks the datasource fields and the tablespace combo. In mirror put mode it also locks the
   * credentials and the picker, and the test button stays off. The user id field is disabled in
   * every case.
   */
  public void forceDisabled() {
    
    forceDisable = true;

    // enable or disable fields based on put mode
    databaseTF.setEnabled(false);
    driverCB.setEnabled(false);
    driverTF.setEnabled(false);

    if (isMirrorPut()) {
      getUseridTF().setEnabled(false);
      getPasswordTF().setEnabled(false);
      getConfirmPasswordTF().setEnabled(false);
      databaseSelectButton.setEnabled(false);
    }
    
    tablespaceCB.setEnabled(false);

    // enable testButton
    if (!isMirrorPut()) {
      testButton.setEnabled(isPageValid());
    }
    else {
      testButton.setEnabled(false);
    }

    getUseridTF().setEnabled(false);
  }
  
  /**
   * After the superclass check, a shown define dialog or the forceDisable flag routes everything
   * to forceDisabled; otherwise each control is enabled unless this is a mirror page in put mode,
   * with the exceptions below.
   */
  public void checkPage()  {
    
    super.checkPage();
    
    if (parentDialog.getDisplayedDefineDialog() || forceDisable) {
      forceDisabled();
      return;
    }
    
    boolean enabled = !isMirrorPut();
    databaseTF.setEnabled(enabled);
    driverCB.setEnabled(enabled);
    getUseridTF().setEnabled(enabled);
    getPasswordTF().setEnabled(enabled);
    getConfirmPasswordTF().setEnabled(enabled);
    
    if (isEdit()) {
      databaseSelectButton.setEnabled(false);
    }
    else {
      databaseSelectButton.setEnabled(enabled);
    }
    
    // enable or disable driverTF
    int index = driverCB.getSelectedIndex();
    // The free-form entry sits at index size(); for example, with three listed drivers, indexes 0
    // to 2 pick a driver and index 3 enables typing one.
    if ( enabled && index == getJDBCDRIVERS().size() ) {
      if (index == getJDBCDRIVERS().size()) {
        driverTF.setEnabled(true);
      }
    }
    else {
      driverTF.setEnabled(false);
    }
    
    // enable testButton
    if (!isMirrorPut()) {
      testButton.setEnabled(isPageValid());
    }
    else {
      testButton.setEnabled(false);
    }
    
    // enable or disable fields based on db
    if (isMirror()) {
      databaseTF.setEnabled(true);
      driverTF.setEnabled(false);
      driverCB.setEnabled(false);
      driverTF.setText("COM.ibm.db2.jdbc.app.DB2Driver");
    }
    
    // disable userid if on edit panel
    if (isEdit()) {
      getUseridTF().setEnabled(false);
    }
    
    // controls for tablespaces
    if (!existingRow && testButton.isEnabled() && 
      (getTablespaceLabel() != null) && 
      (getDriver().equals("COM.ibm.db2.jdbc.app.DB2Driver") || getDriver().equals("COM.ibm.db2.jdbc.net.DB2Driver")) ) {
      tablespaceCB.setEnabled(true);
    }
    else {
      tablespaceCB.setEnabled(false);
    }

  }
  
  /**
   * Builds size()+1 display strings: the property value of each driver entry, then the free-form
   * entry as the last item.
   */
  private String[] initDriverCB() {
    String[] drivers = new String[getJDBCDRIVERS().size() + 1];
    for( int i = 0; i < getJDBCDRIVERS().size(); i++ ) {
      drivers[i] = DSYUtilities.getPropertyValue((String)getJDBCDRIVERS().elementAt(i));
    }
    drivers[getJDBCDRIVERS().size()] = DSYStringPool.get(279);
    return drivers;
  }
  
  /**
   * Runs processDriverCBChanged after the superclass init so that the driver, database and
   * tablespace state match the combo's current selection.
   */
  public void init() {
    super.init();
    processDriverCBChanged();
  }
  
  /**
   * Returns null when the dialog has no subscription, so callers must check.
   */
  public SubscriptionJdbc getSubscriptionJdbc() {
    if (parentDialog.getSubscription() != null) {
      return parentDialog.getSubscription().getObjectAsJdbc();
    }
    else {
      return null;
    }
  }
  
  /**
   * Selects the combo entry whose property name equals the current driver text; if none matches,
   * the free-form entry is selected so the typed driver stays editable.
   */
  public void initData() {
    for (int i=0; i < getJDBCDRIVERS().size(); i++) {
      if (DSYUtilities.getPropertyName((String)getJDBCDRIVERS().elementAt(i)).equals(getDriver())) {
        driverCB.setSelectedIndex(i);
        return;
      }
    }
    driverCB.setSelectedIndex(getJDBCDRIVERS().size()); 
  }
  
  // events handling
  public void processDatabaseTFChanged() {
    
    // controls for tablespaces
    resetTablespaceCB();
    
  }
  
  private void processDriverTFChanged() { 
    
    // controls for tablespaces
    resetTablespaceCB();
    
  } 
  
  /**
   * True only when the database field exactly equals one of the helper values, meaning it still
   * holds an unedited sample; an empty field gives false. isPageValid rejects such a value.
   */
  private boolean isDatabaseHelper() {
    boolean foundDatabaseHelper = false;
    if (!getDatabase().equals("")) {
      for (int i = 0; i < getJDBCDRIVERS_HELPER().size(); i++) {
        if ( getDatabase().equals( DSYUtilities.getPropertyValue((String)getJDBCDRIVERS_HELPER().elementAt(i)) ) ) {
          foundDatabaseHelper = true;
          break;
        }
      }
    }
    return foundDatabaseHelper;
  }
  
  /**
   * The helper list is indexed in step with the driver list, so entry i of each belongs together.
   * A listed driver sets the driver text. The database is replaced only if it is empty or still a
   * helper value: it gets the matching helper value, or is emptied for the free-form entry or a
   * mirror page. Index -1 changes neither field.
   */
  private void processDriverCBChanged() {
    // A mirror page in put mode can't change the driver, so only the enabled states are refreshed.
    if (isMirrorPut()) {
      checkPage();
      return;
    }
    int index = driverCB.getSelectedIndex();
    // no selection
    if (index > -1) {
      if ( index != getJDBCDRIVERS().size() ) {
        setDriver(DSYUtilities.getPropertyName((String)getJDBCDRIVERS().elementAt(index)));
      }
      // do not change database if user has modified it
      if ( getDatabase().equals("") || isDatabaseHelper() ) {
        if ( index != getJDBCDRIVERS().size() && !isMirror() ) {
          setDatabase(DSYUtilities.getPropertyValue((String)getJDBCDRIVERS_HELPER().elementAt(index)));
        }
        else {
          setDatabase("");
        }
      }
    }
    processDriverTFChanged();
    checkPage();
    existingRow = false;
  }
  
  /**
   * Opens the single-select database dialog; master and non-master pages pass different title
   * strings and different values for two of the flags.
   */
  private void processDatabaseSelectButton() {
    if (isMaster()) {
      new DatabaseSingleSelectDialog(
        parentDialog,
        DSYStringPool.get(81),
        DSYStringPool.get(80),
        "dsysync/dstdms",
        false,
        false,
        false,
        isMaster());
    }
    else {
      new DatabaseSingleSelectDialog(
        parentDialog,
        DSYStringPool.get(85),
        DSYStringPool.get(84),
        "dsysync/dstdms",
        false,
        true,
        true,
        isMaster());
    }
  }
  
  /**
   * Receives the picked database name and adds the JDBC URL prefix unless it is null or empty. It
   * sets the app driver and looks up any stored user id and password (plus the control tablespace
   * for a master) for that database and driver. Those values are copied into the fields.
   */
  public void processDatabaseSelectButton(String newName) {
    if ((newName != null) && (!newName.equals(""))) {
      newName = "jdbc:db2:" + newName;
    }
    setDatabase(newName);
    
    driverTF.setText("COM.ibm.db2.jdbc.app.DB2Driver");
    driverCB.setSelectedItem("COM.ibm.db2.jdbc.app.DB2Driver");
    
    String sql = "select userid,password,id";
    if (isMaster()) {
      sql = sql + ",control_tablespace from dsy.jdbc_master";
    }
    else {
      sql = sql + " from dsy.jdbc_mirror";
    }
    sql += " where (database=" + SubscriptionDatasourceObject.getSQLDatabase(getDatabase()) +
           " and driver=" + SubscriptionDatasourceObject.getSQLDriver(getDriver()) + ")";
    
    // assume no data
    String aUserid = "";
    String aPassword = "";
    String aId = null;
    String aTablespace = "";
    DSYDatabaseObject mdobj = null; 
    // Column values are copied to the locals only after every column is read, so a failure, which
    // is only traced, leaves the user id and password empty.
    try {
      mdobj = DSYDatabase.getSingleInstance().execute(sql);
      ResultSet rs = mdobj.getResultSet();
      if (rs != null && rs.next()) {
        String rs1 = rs.getString(1);
        if (rs1 != null) {
          rs1 = rs1.trim();
        } 
        String rs2 = rs.getString(2);
        if (rs2 != null) {
          rs2 = rs2.trim();
        } 
        String rs3 = rs.getString(3);
        if (rs3 != null) {
          rs3 = rs3.trim();
        } 
        if (isMaster()) { 
          aTablespace = rs.getString(4);
          if (aTablespace != null) {
            aTablespace = aTablespace.trim(); 
          }
        }
        aUserid = rs1;
        aPassword = rs2;
        aId = rs3;
      }
    }
    catch(Exception exc) {
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException(getClass().getName(), "processDatabaseSelectButton", exc);
      }
    }
    // Runs after the try and catch, so the statement object is closed even when the query failed.
    DSYDatabase.getSingleInstance().close(mdobj);
    
    // Stored columns may be SQL NULL, and the text fields need empty strings instead.
    if (aUserid == null) {
      aUserid = "";
    }
    if (aPassword == null) {
      aPassword = "";
    }
    if (aTablespace == null) {
      aTablespace = "";
    }
    
    getUseridTF().setText(aUserid);
    getPasswordTF().setText(aPassword);
    getConfirmPasswordTF().setText(aPassword);
    
    // controls for tablespaces
    processDatabaseTFChanged();
    // The list goes back to a single blank item, and a stored tablespace is then added and
    // selected, so getTablespace returns it.
    resetTablespaceCB();
    if(!aTablespace.equals("")) {
      tablespaceCB.addItem(aTablespace);
      tablespaceCB.setSelectedItem(aTablespace);
    }
    
    // A non-empty stored user id marks the entry as an existing row, which keeps the tablespace
    // combo disabled until the user edits something.
    existingRow = !aUserid.equals("");
    
    checkPage();

  } // processDatabaseSelectButton
  
  
  /**
   * Checks for emptiness
   */
  public boolean isEmpty() {
    return
      super.isEmpty() &&
        getDatabase().equals("") &&
        getDriver().equals("");
  }
  
  /**
   * Resets all the field entries to empty strings
   */
  public void resetFields() {
    super.resetFields();
    if (!isMirror()) {
      databaseTF.setText("");
      driverTF.setText("");
    }
    tablespaceCB.setSelectedItem(""); 
    
    checkPage();
    
  }
  
  /**
   * Refreshes all the field entries to original values (used for reset)
   */
  public void refreshFields() {
    super.refreshFields();
    databaseTF.setText(getOrigDatabase());
    driverTF.setText(getOrigDriver());
    checkPage();

  }
  
  public boolean isMirrorPut() {
    // parentDialog is null until the page's constructor has set it.
    return isMirror() && parentDialog != null && parentDialog.isPut();
  }
  
  /** 
  * Checks for panel validity
  */
  public boolean isPageValid() {
    if (isMirrorPut()) { return true; }
    return
      super.isPageValid() &&
        !getDatabase().equals("") &&
        !getDriver().equals("") && 
        !getUserid().equals("") && 
        !getPassword().equals("") && 
        !getConfirmPassword().equals("") &&
        !isDatabaseHelper();
  }
  
  /**
   * Checks for object field changes
   * The intention is to check if the object values in the control change during an edit action
   */
  public boolean isDatabaseChanged() {
    return !getDatabase().equals(getOrigDatabase());
  }
  
  public boolean isDriverChanged() {
    return !getDriver().equals(getOrigDriver());
  }

  public boolean isChanged() {
    return
      super.isChanged() ||
        isDatabaseChanged() ||
        isDriverChanged();
  }
  
  public JComboBox getTablespaceCB() {
    return tablespaceCB;
  }
  
  /**
   * Maps no selection and the blank item to null, so callers see null when no tablespace is
   * chosen.
   */
  public String getTablespace() { 
    String tspace = (String)tablespaceCB.getSelectedItem();
    if (tspace == null || tspace.equals("")) { 
      return null; 
    }
    else { 
      return tspace; 
    }
  }
  
  public void setTablespace(String s) {
    tablespaceCB.setSelectedItem(s);
  }
  
  public String getDatabase() {
    return databaseTF.getText();
  }
  
  public String getDriver() {
   return driverTF.getText();
  }
  
  public void setDatabase(String s) {
    databaseTF.setText(s);
  }

  public void setDriver(String s) {
    driverTF.setText(s);
    // reset tablespace choices for the new driver
    processDriverTFChanged();    
  }
  
  /**
   * Empty here, so isDatabaseChanged reports a change for any non-empty database; getOrigDriver
   * works the same way for the driver.
   */
  public String getOrigDatabase() { 
    return "";
  }
  
  public int getMaxDatabaseLength() {
    return 255;
  }
  
  public boolean getDatabaseRequired() {
    return true;
  }
  
  public String getOrigDriver() {
    return "";
  }
  
  public int getMaxDriverLength() {
    return 255;
  }
  
  public boolean getDriverRequired() {
    return true;
  }
  
  public boolean getDisplayUseridTF() {
    return true;
  }
  
  public boolean supportsMultiAuth() {
    return false;
  }
  
  public boolean isMaster() {
    return false;
  }

  public boolean isMirror() {
    return false;
  }

  public String getPasswordMismatchId() {
    return null;
  }
  
  public boolean isDB2() {
    return DSYDatabase.isDB2Driver(getDriver());
  }
  
  public boolean supportsOnlyDB2() {
    return false;
  }
  
  /**
   * Read from properties again on every call, not cached; each entry gives a driver class through
   * getPropertyName and display text through getPropertyValue.
   */
  public Vector getJDBCDRIVERS() {
    return DSYUtilities.getPropertiesAsVector(DSYStringPool.get(227));
  } 
  
  /**
   * Each helper entry has '*' replaced by ';' and '|' by '=', so "a*b|c" becomes "a;b=c" before
   * getPropertyValue reads it.
   */
  public Vector getJDBCDRIVERS_HELPER() {
    Vector v = DSYUtilities.getPropertiesAsVector(DSYStringPool.get(228));
    for (int i =0; i < v.size(); i++) {
      String foo = (String)v.elementAt(i); 
      foo = DSYUtilities.replace(foo,"*",";");
      foo = DSYUtilities.replace(foo,"|","="); 
      v.setElementAt(foo,i);
    }
    return v;
  }
  
  public boolean supportsCreateButton() {
    return false;
  }
  
  public boolean isEdit() {
    return parentDialog.isEdit();
  }
  
  public String getTablespaceLabel() {
    return null;
  }
  
  /**
   * Leaves one blank item, so the combo always has a selectable empty choice and getTablespace
   * returns null.
   */
  public void resetTablespaceCB() {
    tablespaceCB.removeAllItems();
    tablespaceCB.addItem("");
  }
  
}
