package com.ibm.mobileservices.admin.syncmonitor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Dialog asking for database name, user and password. Values are copied out only when OK is
 * pressed; getModalResult tells the caller which button closed it.
 */
public class DatabaseInfoDlg extends JDialog implements ActionListener, WindowListener{
  DatabaseInfoPanel panel = new DatabaseInfoPanel();  
  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Stays CANCEL_OPTION unless OK is pressed, so Cancel and closing the window both read as
   * cancel.
   */
  protected int modalResult =  JOptionPane.CANCEL_OPTION;
  
  /**
   * Filled only on OK; before that, or after Cancel, the getters return null.
   */
  String db, user, pass;

  public int getModalResult() {
    return modalResult;
  }

  public DatabaseInfoDlg(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  //default constructor
  public DatabaseInfoDlg() {
    this(null, "", false);
  }

  //component initialization
  void jbInit() throws Exception  {
    // Both buttons route to actionPerformed, which tells them apart by event source.
    panel.jButtonOK.addActionListener(this);
    panel.jButtonCancel.addActionListener(this);
    panel.setPreferredSize(new Dimension(300,200));
    getContentPane().add(panel);
    // Enter in any field triggers OK.
    getRootPane().setDefaultButton(panel.jButtonOK);
    // Registered so windowOpened can move focus to the password field.
    addWindowListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == panel.jButtonOK) {
      modalResult = JOptionPane.OK_OPTION;
      db = panel.jTextFieldDatabaseName.getText();
      user = panel.jTextFieldUser.getText();
      // getPassword returns a char array; it is turned into a String here for getPass.
      pass = new String(panel.jPasswordFieldPass.getPassword());
      dispose();
    }
    else if (e.getSource() == panel.jButtonCancel) {
      dispose();
    }
  }
  
  public String getDb() {
    return db;
  }
  
  public String getUser() {
    return user;
  }
  
  public String getPass() {
    return pass;
  }
  
  /**
   * The setters only prefill the panel fields; getDb, getUser and getPass stay null until OK
   * copies the field text back.
   */
  public void setDb(String dbName) {
    panel.jTextFieldDatabaseName.setText(dbName);
  }
  
  public void setUser(String userName) {
    panel.jTextFieldUser.setText(userName);
  }
  
  public void setPass(String password) {
    panel.jPasswordFieldPass.setText(password);
  }
  
  /** Invoked the first time a window is made visible. */
  public void windowOpened(WindowEvent e) {
    // After the dialog is opened, focus in on the password field
    panel.jPasswordFieldPass.requestFocus();
  }
  
  /** Invoked when the user attempts to close the window
  from the window's system menu.  If the program does not
  explicitly hide or dispose the window while processing
  this event, the window close operation will be cancelled. */
  public void windowClosing(WindowEvent e) {
  }
  
  /** Invoked when a window has been closed as the result
  of calling dispose on the window. */
  public void windowClosed(WindowEvent e) {
  }
  
  /** Invoked when a window is changed from a normal to a
  minimized state. For many platforms, a minimized window
  is displayed as the icon specified in the window's
  iconImage property. */
  public void windowIconified(WindowEvent e) {
  }
  
  /** Invoked when a window is changed from a minimized
  to a normal state. */
  public void windowDeiconified(WindowEvent e) {
  }
  
  /** Invoked when the Window is set to be the active Window. Only a Frame or
  a Dialog can be the active Window. The native windowing system may denote the
  active Window or its children with special decorations, such as a highlighted
  title bar. The active Window is always either the focused Window, or the
  first Frame or Dialog that is an owner of the focused Window. */
  public void windowActivated(WindowEvent e) {
  }
  
  /** Invoked when a Window is no longer the active Window. Only a Frame or a
  Dialog can be the active Window. The native windowing system may denote the
  active Window or its children with special decorations, such as a highlighted
  title bar. The active Window is always either the focused Window, or the
  first Frame or Dialog that is an owner of the focused Window. */
  public void windowDeactivated(WindowEvent e) {
  }
}
