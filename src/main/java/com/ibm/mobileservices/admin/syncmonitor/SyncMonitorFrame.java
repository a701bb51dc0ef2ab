/*
 * Builds a Swing window that shows the sync status of users read through a SyncUserMonitor. It
 * offers a status filter, a refresh-interval box, a Stop button, and column, copy, export and help
 * actions. A refresh first checks the connection, prompting for control database, user and
 * password when needed. It then replaces the background UpdateThread, which fetches rows through
 * getItems off the event thread while a ProgressThread animates the status bar, and posts them
 * through TableUpdate so updateList changes the table model on the event thread. The worker and
 * the connect dialog share the monitor field under monitorLock, and the connection settings apart
 * from the password are loaded from a properties file at construction and saved when the window
 * closes.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import com.ibm.mobileservices.SyncUserMonitor;
import com.ibm.mobileservices.SyncUserStatus;
import com.ibm.mobileservices.util.ReuseFactory;
import com.ibm.mobileservices.util.StrUtil;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SyncMonitorFrame
    extends JFrame
    implements ActionListener {
  public final static String copyrightNotice =
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  static {
      // Static initializers run in source order, so this block loads the message bundle before the
      // static String fields further down call getTextMessage; moving those fields above it would
      // build them before the bundle is ready.
      StrUtil.init(Locale.getDefault(),
                   "/com/ibm/mobileservices/admin/syncmonitor/messages/syncmonitor");
      // These keys are global UIManager defaults, so every option pane and file chooser in the
      // process gets the localized button texts, not just those opened by this frame.
      UIManager.put("OptionPane.okButtonText",
                    StrUtil.getTextMessage("SM_OK")); //$NON-NLS-1$
      UIManager.put("OptionPane.yesButtonText",
                    StrUtil.getTextMessage("SM_Yes")); //$NON-NLS-1$
      UIManager.put("OptionPane.noButtonText",
                    StrUtil.getTextMessage("SM_NegativeNo")); //$NON-NLS-1$
      UIManager.put("OptionPane.cancelButtonText",
                    StrUtil.getTextMessage("SM_Cancel")); //$NON-NLS-1$
      UIManager.put("FileChooser.cancelButtonText",
                    StrUtil.getTextMessage("SM_Cancel")); //$NON-NLS-1$
      UIManager.put("FileChooser.cancelButtonToolTipText",
                    StrUtil.getTextMessage("SM_Cancel")); //$NON-NLS-1$
      UIManager.put("FileChooser.helpButtonText",
                    StrUtil.getTextMessage("SM_Help")); //$NON-NLS-1$
      UIManager.put("FileChooser.helpButtonToolTipText",
                    StrUtil.getTextMessage("SM_Help")); //$NON-NLS-1$
  }
  JButton jButtonStop = new JButton();
  JPanel contentPane;
  JMenuBar jMenuBarMain = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuRefresh = new JMenuItem();
  JMenuItem jMenuColumns = new JMenuItem();
  /**
   * A shared placeholder list: it is the table's first model data and what getItems and
   * UpdateThread fall back to when there is no result or no monitor.
   */
  static Vector dummyVector = new Vector();
  BorderLayout borderLayoutMain = new BorderLayout();
  JScrollPane jScrollPaneTable = new JScrollPane();
  JPanel jPanel1 = new JPanel();
  /**
   * A relative name, so the file is read and written in the process's working directory.
   */
  static final String settingsFile = "sm.properties"; //$NON-NLS-1$
  static final String
      STR_CONTROLDB = "controldb", //$NON-NLS-1$
      STR_USER = "username"; //$NON-NLS-1$
  static final String
      STR_ALL = StrUtil.getTextMessage("SM_All"), //$NON-NLS-1$
      STR_FAILED = StrUtil.getTextMessage("SM_Fld"), //$NON-NLS-1$
      STR_STARTED = StrUtil.getTextMessage("SM_Strtd"), //$NON-NLS-1$
      STR_RECEIVING = StrUtil.getTextMessage("SM_Rcvng"), //$NON-NLS-1$
      STR_PROCESSING = StrUtil.getTextMessage("SM_Prcsng"), //$NON-NLS-1$
      STR_COMPLETED = StrUtil.getTextMessage("SM_Cmpltd"), //$NON-NLS-1$
      STR_NO_REFRESH = StrUtil.getTextMessage("SM_NoRefrsh");
  /**
   * The order matters: index 0 means all users in getItems, and indexes 1 to 5 go through
   * getStatusCode to status codes 0 to 4, both for queries and for the status help text.
   */
  String[] states = {
      STR_ALL, STR_FAILED, STR_STARTED, STR_RECEIVING, STR_PROCESSING,
      STR_COMPLETED};
  /**
   * The first entry is the no-refresh word that jButtonUpdate compares against; the others are
   * seconds between refreshes, and because the combo is editable a user may type any other number.
   */
  static String[]
      intervals = new String[] {
      STR_NO_REFRESH, "20", "60", "90", "120"};
  Properties settings = new Properties();
  /**
   * This first instance is never started, so isAlive stays false until a refresh replaces it; the
   * field is reassigned on every refresh and also serves as the lock for the updating flag.
   */
  UpdateThread updateThread = new UpdateThread(this);
  SyncUserMonitor monitor = null;
  boolean databaseConnected = false;
  /**
   * Guards reads and writes of monitor between the connect dialog on the event thread and
   * UpdateThread.
   */
  Object monitorLock = new Object();
  JPanel jPanel2 = new JPanel();
  SyncMonitorTable jTable = new SyncMonitorTable();
  JLabel jLabelProgress = new JLabel();
  JLabel jLabelStatus = new JLabel();
  FlowLayout flowLayout2 = new FlowLayout();
  JPanel jPanel3 = new JPanel();
  JLabel jLabelSecond = new JLabel();
  JComboBox
      jComboBoxInterval = new JComboBox(
      intervals);
  JButton jButtonUpdate = new JButton();
  JPanel jPanel4 = new JPanel();
  JComboBox
      jComboBoxSubSet = new JComboBox(states);
  JLabel jLabelShow = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  GridBagLayout
      gridBagLayout1 = new GridBagLayout();
  GridBagLayout
      gridBagLayout2 = new GridBagLayout();
  JMenuItem jMenuFileSetDb = new JMenuItem();
  JMenuItem jMenuFileExit = new JMenuItem();
  /**
   * Lazily filled by getDesc, mapping status codes 0 to 4 to their text; static, so all frames
   * share one cache.
   */
  static Hashtable statusStrings = null;
  /**
   * Four spinner frames that ProgressIndicator steps through in order and then wraps around.
   */
  static String[]
      indicators = {
      "|", "/", "-", "\\"
  };
  static String
      STR_RETRIEVING = StrUtil.getTextMessage("SM_Retrvng"), //$NON-NLS-1$
      STR_READY = StrUtil.getTextMessage("SM_Ready"); //$NON-NLS-1$

  /**Construct the frame*/
  public SyncMonitorFrame() {
    // Enabling window events lets processWindowEvent see WINDOW_CLOSING without a registered
    // listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      // Settings are loaded before the UI is built; any exception from either step is only
      // printed, so the frame is still created, possibly half built.
      loadSettings();
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayoutMain);
    // jMenuCopy and the other menus declared near the end of the class are already set here,
    // because field initializers run before the constructor body whatever their position in the
    // source.
    jMenuCopy.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuCopy_actionPerformed(e);
      }
    });
    jMenuCopy.setText(StrUtil.getTextMessage("SM_Copy")); //$NON-NLS-1$
    jMenuEdit.setText(StrUtil.getTextMessage("SM_Edit")); //$NON-NLS-1$
    jMenuView.setText(StrUtil.getTextMessage("SM_View")); //$NON-NLS-1$
    jMenuHelp.setText(StrUtil.getTextMessage("SM_Help")); //$NON-NLS-1$
    jMenuExport.setText(StrUtil.getTextMessage("SM_Expt")); //$NON-NLS-1$
    jMenuExport.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuExport_actionPerformed(e);
      }
    });
    jMenuRefresh.setText(StrUtil.getTextMessage("SM_Rfrsh")); //$NON-NLS-1$
    jMenuRefresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuRefresh_actionPerformed(e);
      }
    });
    jMenuColumns.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuColumns_actionPerformed(e);
      }
    });
    jMenuColumns.setText(StrUtil.getTextMessage("SM_Cols")); //$NON-NLS-1$
    jLabelSecond.setText(StrUtil.getTextMessage("SM_Scnds")); //$NON-NLS-1$
    jComboBoxInterval.setEditable(true);
    // Index 0 is the no-refresh entry, so a refresh started with the default value fetches once.
    jComboBoxInterval.setSelectedIndex(0);
    jComboBoxInterval.setToolTipText(StrUtil.getTextMessage("SM_ScndsTip")); //$NON-NLS-1$
    jButtonUpdate.setIcon(Util.getImageIcon("refresh.gif")); //$NON-NLS-1$
    jButtonUpdate.setText(StrUtil.getTextMessage("SM_Rfrsh")); //$NON-NLS-1$
    jButtonUpdate.setToolTipText(StrUtil.getTextMessage("SM_RfrshTip")); //$NON-NLS-1$
    jButtonUpdate.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonUpdate_actionPerformed(e);
      }
    });
    jButtonUpdate.setMnemonic('R');
    jLabelShow.setText(StrUtil.getTextMessage("SM_Show")); //$NON-NLS-1$
    jPanel4.setLayout(gridBagLayout1);
    jPanel3.setLayout(gridBagLayout2);
    jMenuFileSetDb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileSetDb_actionPerformed(e);
      }
    });
    jMenuFileSetDb.setText(StrUtil.getTextMessage("SM_SetDb")); //$NON-NLS-1$
    jMenuFileExit.setText(StrUtil.getTextMessage("SM_Exit")); //$NON-NLS-1$
    jMenuFileExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jButtonStop.setIcon(Util.getImageIcon("stop.gif")); //$NON-NLS-1$
    jButtonStop.setText(StrUtil.getTextMessage("SM_Stop")); //$NON-NLS-1$
    jButtonStop.setToolTipText(StrUtil.getTextMessage("SM_StopTip")); //$NON-NLS-1$
    // The frame itself listens to Stop and to the subset combo; actionPerformed tells them apart
    // by event source.
    jButtonStop.addActionListener(this);
    jMenuHelpStatDesc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpStatDesc_actionPerformed(e);
      }
    });
    jMenuHelpStatDesc.setText(StrUtil.getTextMessage("SM_StatDesc")); //$NON-NLS-1$
    jMenuHelpColDesc.setText(StrUtil.getTextMessage("SM_ColDesc")); //$NON-NLS-1$
    jMenuHelpColDesc.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpColDesc_actionPerformed(e);
      }
    });
    jMenuHelpAbout.setText(StrUtil.getTextMessage("SM_About")); //$NON-NLS-1$
    jMenuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });

    contentPane.add(jScrollPaneTable, BorderLayout.CENTER);
    jScrollPaneTable.getViewport().add(jTable, null);
    contentPane.add(jPanel1, BorderLayout.NORTH);
    jPanel1.setLayout(borderLayout1);
    jPanel1.add(jPanel4, BorderLayout.WEST);
    Insets insets = new Insets(2, 2, 2, 2);
    jPanel4.add(jLabelShow, Util.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    jPanel4.add(jComboBoxSubSet,
                Util.getGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           insets, 0, 0));
    jPanel1.add(jPanel3, BorderLayout.EAST);
    jPanel3.add(jButtonUpdate, Util.getGridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.CENTER, GridBagConstraints.NONE, insets, 0, 0));
    jPanel3.add(jComboBoxInterval,
                Util.getGridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                                           GridBagConstraints.CENTER,
                                           GridBagConstraints.HORIZONTAL,
                                           insets, 0, 0));
    jPanel3.add(jLabelSecond, Util.getGridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    // Built directly rather than with the Util helper so it can use a wider left inset, 6 instead
    // of 2, to set Stop apart from the interval controls.
    jPanel3.add(jButtonStop,
                new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 6, 2, 2), 0, 0));
    jPanel2.setLayout(flowLayout2);
    flowLayout2.setAlignment(FlowLayout.LEFT);
    // Drawing grid lines in the background color hides them.
    jTable.setGridColor(jTable.getBackground());
    // The table starts with the shared empty placeholder until the first refresh posts real rows.
    jTable.setModel(new SyncMonitorTableModel(dummyVector));
    jLabelProgress.setText(""); //$NON-NLS-1$
    jLabelStatus.setText(STR_READY);
    this.setSize(new Dimension(640, 480));
    this.setTitle(StrUtil.getTextMessage("SM_SyncStat")); //$NON-NLS-1$
    jMenuFile.setText(StrUtil.getTextMessage("SM_File")); //$NON-NLS-1$
    jMenuFile.add(jMenuFileSetDb);
    jMenuFile.add(jMenuFileExit);
    jMenuBarMain.add(jMenuFile);
    jMenuBarMain.add(jMenuEdit);
    jMenuBarMain.add(jMenuView);
    jMenuBarMain.add(jMenuHelp);
    jPanel2.add(jLabelStatus, null);
    jPanel2.add(jLabelProgress, null);
    contentPane.add(jPanel2, BorderLayout.SOUTH);
    this.setJMenuBar(jMenuBarMain);
    // Gives the table a back reference to this frame.
    jTable.parentFrame = this;
    jMenuEdit.add(jMenuCopy);
    jMenuEdit.add(jMenuExport);
    jMenuView.add(jMenuRefresh);
    jMenuView.add(jMenuColumns);
    jMenuHelp.add(jMenuHelpStatDesc);
    jMenuHelp.add(jMenuHelpColDesc);
    jMenuHelp.add(jMenuHelpAbout);
    jComboBoxSubSet.addActionListener(this);
    jComboBoxSubSet.setToolTipText(StrUtil.getTextMessage("SM_SubsetTip")); //$NON-NLS-1$
    // Stop stays disabled until an UpdateThread starts its loop.
    jButtonStop.setEnabled(false);
  }

  /**
   * Called before every refresh. When there is no monitor or the last connect failed, it opens the
   * connect dialog; if the user cancels, monitor is left as a new, unconnected instance and
   * databaseConnected stays false, so the caller returns without fetching.
   */
  protected void initSyncUserMonitor() {
    if (monitor == null || !databaseConnected) {
      monitor = new SyncUserMonitor();
      jMenuFileSetDb_actionPerformed(null);
    }
  }

  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    // Interrupting only asks the daemon worker to stop; System.exit ends the process whether or
    // not it has finished.
    if (updateThread.isAlive()) {
      try {
        updateThread.interrupt();
      }
      catch (Throwable t) {
      }
    }
    System.exit(0);
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    // The superclass runs first so registered window listeners still see the event. Settings are
    // saved only on this path; File, Exit alone does not write them.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      saveSettings();
      jMenuFileExit_actionPerformed(null);
    }
  }

  public void actionPerformed(ActionEvent e) {
    // Choosing another status subset starts a refresh straight away, with the current interval.
    if (e.getSource() == jComboBoxSubSet) {
      jButtonUpdate_actionPerformed(e);
    }
    else if (e.getSource() == jButtonStop) {
      // Stop only interrupts the current worker; UpdateThread itself disables the button once it
      // has ended and is still the current thread.
      synchronized (updateThread) {
        if (updateThread.isAlive()) {
          try {
            updateThread.interrupt();
          }
          catch (Throwable t) {
          }
        }
      }
    }
  }

  void jButtonUpdate_actionPerformed(ActionEvent e) {
    initSyncUserMonitor();

    // Returns quietly when the connect dialog was cancelled or failed; that dialog has already
    // shown any error.
    if (!databaseConnected)
      return;

    synchronized (updateThread) {
      // A fetch is in progress, so this request is dropped rather than starting a second worker.
      if (updateThread.updating) {
        return;
      }
    }

    // Reads the editor text instead of the selected item so a typed value counts, for example " 45
    // " becomes 45.
    String intervalText = jComboBoxInterval.getEditor().getItem().toString().
        trim();
    int interval = 0;
    try {
      // The no-refresh word, compared ignoring case, keeps interval at 0. Text that is not a
      // number throws before the running worker is interrupted, so an invalid entry leaves the
      // current refresh cycle untouched.
      if (!intervalText.equalsIgnoreCase(STR_NO_REFRESH)) {
        interval = Integer.parseInt(intervalText);
      }
      synchronized (updateThread) {
        if (updateThread.isAlive()) {
          updateThread.interrupt();
        }
      }
      // For example "20" gives updateInterval 20000 ms and a repeating worker; 0 gives one fetch
      // (loops = 1); a negative number only stops the old worker and starts none.
      if (interval > 0) {
        updateThread = new UpdateThread(this);
        synchronized (updateThread) {
          updateThread.updateInterval = interval * 1000;
          updateThread.start();
        }
      }
      else if (interval == 0) {
        updateThread = new UpdateThread(this);
        synchronized (updateThread) {
          updateThread.loops = 1;
          updateThread.start();
        }
      }
    }
    catch (NumberFormatException ex) {
      JOptionPane.showMessageDialog(this,
                                    StrUtil.getTextMessage("SM_InvUpd"), //$NON-NLS-1$
                                    StrUtil.getTextMessage("SM_Err"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$
    }
  }

  void updateList(Vector items) {
    // Locking on jTable keeps model replacement and re-sorting together; the model's existing sort
    // column and direction are reapplied to the new rows.
    synchronized (jTable) {
      SyncMonitorTableModel model = (SyncMonitorTableModel) jTable.getModel();
      model.setUserStatusInfo(items);
      model.sort(model.sortByColumn, model.isAscending);
    }
  }

  /**
   * Runs on the UpdateThread, not the event thread. Index 0 asks for all users; other indexes
   * query one status through getStatusCode. Query exceptions are printed and a null result becomes
   * the shared placeholder list, so callers never get null, and the wait cursor is reset on both
   * return paths.
   */
  public Vector getItems(SyncUserMonitor pMonitor) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Vector items = null;
    if (jComboBoxSubSet.getSelectedIndex() == 0) {
      try {
        items = pMonitor.getAllUsersStatus();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    else {
      try {
        items = pMonitor.getUsersStatus(
            getStatusCode(jComboBoxSubSet.getSelectedIndex()));
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    if (items == null) {
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      return dummyVector;
    }
    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    return items;
  }

  // Maps a subset combo index to a sync user status code
  private int getStatusCode(int comboIndex) {
    // Combo indexes 1 to 5 become codes 0 to 4; anything else, including index 0 for all users,
    // gives 0, which is why getItems handles index 0 separately.
    switch (comboIndex) {
      case 1:
        return 0;
      case 2:
        return 1;
      case 3:
        return 2;
      case 4:
        return 3;
      case 5:
        return 4;
      default:
        return 0;
    }
  }

  /**
   * Status texts starting with "DSY" lose everything up to and including the first space, so only
   * the text after it is shown. With no space, indexOf gives -1, beginIndex is 0 and the whole
   * text is returned.
   */
  private String getDescString(int statusCode) {
    String temp = SyncUserStatus.getStateString(statusCode);
    if (!temp.startsWith("DSY")) {
      return temp;
    }
    int beginIndex = temp.indexOf(" ") + 1;
    return temp.substring(beginIndex);
  }

  public String getDesc(int statusCode) {
    // Filled once on first use for codes 0 to 4; any other code is not in the table, so get
    // returns null.
    if (statusStrings == null) {
      statusStrings = new Hashtable();
      statusStrings.put(ReuseFactory.getInteger(0),
                        getDescString(0));
      statusStrings.put(ReuseFactory.getInteger(1),
                        getDescString(1));
      statusStrings.put(ReuseFactory.getInteger(2),
                        getDescString(2));
      statusStrings.put(ReuseFactory.getInteger(3),
                        getDescString(3));
      statusStrings.put(ReuseFactory.getInteger(4),
                        getDescString(4));
    }
    return (String)this.statusStrings.get(ReuseFactory.getInteger(statusCode));
  }

  private String getStatusHelpString() {
    StringBuffer sb = new StringBuffer();
    // Starts at 1 to skip the all-users entry; each of the five states is listed with its
    // description and a blank line after it.
    for (int i = 1; i < 6; i++) {
      sb.append(this.states[i]);
      sb.append("\n");
      sb.append(getDesc(getStatusCode(i)));
      sb.append("\n\n");
    }
    return sb.toString();
  }

  private void showStatusHelpDlg() {
    JOptionPane.showMessageDialog(this, getStatusHelpString(),
                                  StrUtil.getTextMessage("SM_StatDesc"),
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  public String getColumnHelpString() {
    StringBuffer sb = new StringBuffer();
    // Lists every column in originalOrder with its description, whatever columns are currently
    // shown or how they are ordered.
    for (int i = 0; i < SyncMonitorTableModel.originalOrder.length; i++) {
      sb.append(SyncMonitorTableModel.originalOrder[i]);
      sb.append("\n");
      sb.append(SyncMonitorTableModel.getColDesc(SyncMonitorTableModel.
          originalOrder[i]));
      sb.append("\n\n");
    }
    return sb.toString();
  }

  private void showColumnHelpDlg() {
    JOptionPane.showMessageDialog(this, getColumnHelpString(),
                                  StrUtil.getTextMessage("SM_ColDesc"),
                                  JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * A low-priority daemon that animates the status bar while a fetch runs; UpdateThread starts one
   * per fetch and interrupts it when the fetch returns.
   */
  public static class ProgressThread
      extends java.lang.Thread {
    private final SyncMonitorFrame frame;
    /**
     * Posted to the event thread over and over as the same instance, so progress is only changed
     * there. While run is true it shows the retrieving text and the next spinner frame, going 0,
     * 1, 2, 3, 0; once run is false it restores the ready text and clears the spinner.
     */
    class ProgressIndicator
        implements Runnable {
      int progress = 0;
      public boolean run = true;
      public void run() {
        if (this.run) {
          frame.jLabelStatus.setText(STR_RETRIEVING);
          frame.jLabelProgress.setText(indicators[progress]);
          if (progress < 3) {
            progress++;
          }
          else {
            progress = 0;
          }
        }
        else {
          frame.jLabelStatus.setText(STR_READY);
          frame.jLabelProgress.setText("");
        }
      }

    }

    public ProgressThread(SyncMonitorFrame frame) {
      this.frame = frame;
      setPriority(MIN_PRIORITY);
      setDaemon(true);
    }

    public void run() {
      ProgressIndicator indicator = new ProgressIndicator();
      // The loop ends either when the interrupt flag is seen or when sleep is interrupted; both
      // paths reach the final post that resets the labels.
      while (true) {
        if (isInterrupted()) {
          break;
        }

        SwingUtilities.invokeLater(indicator);
        try {
          sleep(100);
        }
        catch (InterruptedException ex) {
          break;
        }
      }
      // The last invokeLater is queued after any frame updates already posted, so the ready state
      // is what stays on screen.
      indicator.run = false;
      SwingUtilities.invokeLater(indicator);
    }

  }

  /**
   * Fetches rows in the background, once when loops is 1 or every updateInterval milliseconds
   * otherwise, until interrupted. The updating flag is what jButtonUpdate checks to drop
   * overlapping refreshes.
   */
  public static class UpdateThread
      extends java.lang.Thread {
    public int updateInterval;
    public int loops;
    public boolean updating;
    TableUpdate tableUpdate;
    private final SyncMonitorFrame frame;
    public UpdateThread(SyncMonitorFrame frame) {
      this.frame = frame;
      updateInterval = 0;
      loops = 0;
      updating = false;
      // A TableUpdate is an inner class of the frame, so it is created through the frame
      // reference; one instance is reused for every fetch of this thread.
      tableUpdate = this.frame.new TableUpdate();
      setPriority(MIN_PRIORITY);
      setDaemon(true);
    }

    public void run() {
      SyncUserMonitor localMonitor = null;
      long startTime = 0;
      long elapsedTime = 0;

      while (!isInterrupted()) {
        this.frame.jButtonStop.setEnabled(true);

        // A copy of the monitor reference is taken under the lock so the slow fetch runs outside
        // it and cannot block the connect dialog. With no monitor, the table is reset to the
        // placeholder, Stop is disabled and the thread ends.
        synchronized (this.frame.monitorLock) {
          if (this.frame.monitor == null) {
            this.tableUpdate.items = this.frame.dummyVector;
            SwingUtilities.invokeLater(this.tableUpdate);
            this.frame.jButtonStop.setEnabled(false);
            return;
          }
          localMonitor = this.frame.monitor;
        }

        try {
          this.updating = true;

          // The spinner runs only for the fetch itself and is interrupted as soon as getItems
          // returns.
          ProgressThread progress = new ProgressThread(this.frame);
          progress.start();

          startTime = System.currentTimeMillis();
          this.tableUpdate.items = this.frame.getItems(localMonitor);
          progress.interrupt();

          this.updating = false;

          Thread.yield();
          SwingUtilities.invokeLater(this.tableUpdate);

          // A single-shot run ends after posting its rows without sleeping.
          if (this.loops == 1)
            break;

          elapsedTime = System.currentTimeMillis() - startTime;

          // Clamping elapsed time to the range 0 to updateInterval keeps the sleep from going
          // negative. For example, with a 20000 ms interval and a 3000 ms fetch the thread sleeps
          // 17000 ms; a 25000 ms fetch gives no sleep; a clock step backwards counts as 0 elapsed.
          if (elapsedTime < 0) {
            elapsedTime = 0;
          }
          else if (elapsedTime > this.updateInterval) {
            elapsedTime = this.updateInterval;
          }

          sleep(this.updateInterval - elapsedTime);
        }
        catch (InterruptedException ex) {
          // Catching the exception clears the interrupt flag, so it is set again to make the while
          // test end the loop.
          interrupt();
        }
      }

      // Runs on the event thread, so a newer refresh that replaced this thread keeps Stop enabled.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (frame.updateThread == UpdateThread.this) {
            frame.jButtonStop.setEnabled(false);
          }
        }
      });
    }

  }

  /**
   * Carries the rows from the worker to the event thread; items must be set before this is posted
   * with invokeLater.
   */
  class TableUpdate
      implements Runnable {
    Vector items;
    public void run() {
      updateList(this.items);
    }

  }

  void jButtonExport_actionPerformed(ActionEvent e) {
    jTable.exportToFile();
  }

  void centerOnWindow(Component c, Component parent) {
    Point p = parent.getLocation();
    Dimension r = parent.getSize();
    int w = r.width;
    int h = r.height;
    r = c.getSize();
    int cw = r.width;
    int ch = r.height;
    // Shifting right by one halves each size. For example, a parent at (100, 50) sized 640x480 and
    // a dialog sized 200x100 gives (100+320-100, 50+240-50) = (320, 240).
    c.setLocation(p.x + (w >> 1) - (cw >> 1), p.y + (h >> 1) - (ch >> 1));
  }

  void jButtonColumns_actionPerformed(ActionEvent e) {
    PickAndSortListDlg dlg = new PickAndSortListDlg(this,
                                                    StrUtil.
                                                    getTextMessage("SM_Cols"), //$NON-NLS-1$
                                                    true);

    centerOnWindow(dlg, this);

    SelectionListModel listModel = dlg.getListModel();

    SyncMonitorTableModel tableModel = (SyncMonitorTableModel) jTable.getModel();

    // The list is filled in the model's current column order, and the current visible-column names
    // become the checked items.
    for (int i = 0; i < tableModel.columnNames.length; i++)
    {
      listModel.addElement(tableModel.columnNames[i]);
    }

    Hashtable visibleCols = tableModel.visibleCols;

    Enumeration keys = visibleCols.keys();
    while (keys.hasMoreElements())
    {
      Integer key = (Integer) keys.nextElement();
      listModel.checkedItems.addElement(visibleCols.get(key));
    }

    dlg.show();

    // A modal result of 0 means the dialog was accepted; any other result leaves the table
    // unchanged.
    if (dlg.getModalResult() == 0)
    {
      String sortedByColumn = null;
      // The sorted column's name is read before columnNames is rewritten below, because afterwards
      // the same index may name a different column.
      if (tableModel.sortByColumn > 0)
      {
        sortedByColumn = tableModel.columnNames[tableModel.getColIndex(tableModel.
            sortByColumn) - 1];
      }

      // The dialog's list order becomes the new column order.
      for (int i = 0; i < listModel.size(); i++)
      {
        String colName = (String) listModel.elementAt(i);
        tableModel.columnNames[i] = colName;
      }

      tableModel.initCols();

      // Unchecked columns are removed from the visible map before the column mapping is rebuilt.
      Enumeration list = listModel.elements();
      while (list.hasMoreElements())
      {
        Object item = list.nextElement();
        if (!listModel.checkedItems.contains(item))
        {
          Util.removeValue(visibleCols, item);
        }
      }
      tableModel.updateColMap();

      // If the sorted column is now hidden, sorting is cancelled; otherwise the sort index is
      // looked up again by name among the visible columns.
      if (sortedByColumn != null)
      {
        if (!Util.containsValue(visibleCols, sortedByColumn))
        {
          tableModel.cancelSortByColumn();
        }
        else
        {
          tableModel.sortByColumn = tableModel.getVisibleColIndex(sortedByColumn);
        }
      }

      jTable.updateColumnHeader();
      // Passing a null event asks the model's listener to refresh the whole table.
      tableModel.listener.tableChanged(null);
    }
  }

  void jMenuColumns_actionPerformed(ActionEvent e) {
    jButtonColumns_actionPerformed(e);
  }

  void jMenuCopy_actionPerformed(ActionEvent e) {
    jTable.copyToClipboard();
  }

  void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    JOptionPane.showMessageDialog(this,
                                  StrUtil.getTextMessage("SM_Cpyright"), //$NON-NLS-1$
                                  StrUtil.getTextMessage("SM_About"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
  }

  JMenuItem jMenuCopy = new JMenuItem();
  JMenu jMenuEdit = new JMenu();
  JMenu jMenuView = new JMenu();
  JMenu jMenuHelp = new JMenu();

  void jMenuExport_actionPerformed(ActionEvent e) {
    jButtonExport_actionPerformed(e);
  }

  void jMenuRefresh_actionPerformed(ActionEvent e) {
    jButtonUpdate_actionPerformed(e);
  }

  JMenuItem jMenuExport = new JMenuItem();

  JMenuItem jMenuHelpStatDesc = new JMenuItem();
  JMenuItem jMenuHelpColDesc = new JMenuItem();
  JMenuItem jMenuHelpAbout = new JMenuItem();

  void jMenuFileSetDb_actionPerformed(ActionEvent e) {
    DatabaseInfoDlg dlg = new DatabaseInfoDlg(this,
                                              StrUtil.
                                              getTextMessage("SM_SetDb"), true); //$NON-NLS-1$

    centerOnWindow(dlg, this);

    // The fields start from the saved settings, or built-in defaults when none are saved. The
    // password always starts empty and is never stored.
    dlg.setDb(settings.getProperty(STR_CONTROLDB, "dsyctldb"));
    dlg.setUser(settings.getProperty(STR_USER, "db2admin"));
    dlg.setPass("");
    dlg.show();

    if (dlg.getModalResult() == 0)
    {
      // The new monitor is swapped in under monitorLock so a running UpdateThread sees either the
      // old or the new reference. If the connect throws, monitor is set to null, which makes a
      // running worker clear the table and stop on its next loop.
      synchronized (monitorLock) {
        try {
          monitor = new SyncUserMonitor();
          monitor.setControlDatabase(dlg.getDb(), dlg.getUser(), dlg.getPass());
          databaseConnected = true;
        }
        catch (Exception ex) {
          databaseConnected = false;
          monitor = null;
          JOptionPane.showMessageDialog(this,
                                        StrUtil.getTextMessage("SM_ConErr",
              ex.getMessage()),
                                        StrUtil.getTextMessage("SM_Err"),
                                        JOptionPane.ERROR_MESSAGE);

          // Returning here skips the settings update, so a failed connection does not overwrite
          // the last saved database and user.
          return;
        }
      }
      // Only the database and user are kept; they reach the file when saveSettings runs at window
      // close.
      settings.put(STR_CONTROLDB, dlg.getDb());
      settings.put(STR_USER, dlg.getUser());
    }
  }

  public void loadSettings() {
    FileInputStream file = null;

    try {
      // A missing or unreadable file makes the constructor throw and lands in the catch, which
      // only closes the stream; settings then stay empty and the connect dialog falls back to its
      // defaults.
      file = new FileInputStream(settingsFile);

      if (file != null) {
        settings.load(file);
        file.close();
      }
    }
    catch (Exception ex) {
      if (file != null) {
        try {
          file.close();
        }
        catch (Exception closeEx) {
        }
      }
    }
  }

  public void saveSettings() {
    FileOutputStream out = null;

    try {
      // Any failure to write is ignored, so the settings are lost without notice.
      out = new FileOutputStream(settingsFile);
      settings.save(out, null);
      out.close();
    }
    catch (Exception ex) {
    }
  }

  void jMenuHelpStatDesc_actionPerformed(ActionEvent e) {
    this.showStatusHelpDlg();
  }

  void jMenuHelpColDesc_actionPerformed(ActionEvent e) {
    this.showColumnHelpDlg();
  }

}
