/*
 * Builds the credential form used by the database dialog: a single grid-bag column of labelled
 * database name, user and password fields, a stretching spacer, and a centred row with the OK and
 * Cancel buttons. The fields and buttons have package access because the hosting dialog attaches
 * the button listeners and reads the entered text. Label and button captions come from StrUtil
 * message keys.
 */
package com.ibm.mobileservices.admin.syncmonitor;

import com.ibm.mobileservices.util.StrUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class DatabaseInfoPanel extends JPanel {
  GridBagLayout gridBagLayoutMain = new GridBagLayout();
  JLabel jLabelDatabaseName = new JLabel();
  JTextField jTextFieldDatabaseName = new JTextField();
  JLabel jLabelUser = new JLabel();
  JTextField jTextFieldUser = new JTextField();
  JLabel jLabelPass = new JLabel();
  JPasswordField jPasswordFieldPass = new JPasswordField();
  JButton jButtonOK = new JButton();
  JButton jButtonCancel = new JButton();
  JPanel jPanelPlaceHolder = new JPanel();
  JPanel jPanelButtons = new JPanel();
  Border border1;
  GridLayout gridLayoutButtons = new GridLayout();
  Border border2;
  
  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Any exception thrown during setup is printed and swallowed, so construction never fails,
   * though the panel may then be only partly built.
   */
  public DatabaseInfoPanel() {
    try  {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception  {
    jLabelDatabaseName.setText(StrUtil.getTextMessage("SM_DbName"));
    setLayout(gridBagLayoutMain);
    jTextFieldDatabaseName.setText("");
    jLabelUser.setText(StrUtil.getTextMessage("SM_User"));
    jTextFieldUser.setText("");
    jLabelPass.setText(StrUtil.getTextMessage("SM_Pass"));
    jPasswordFieldPass.setText("");
	
	jButtonOK.setText(StrUtil.getTextMessage("SM_OK"));
	jButtonCancel.setText(StrUtil.getTextMessage("SM_Cancel"));

    jPanelButtons.setLayout(gridLayoutButtons);
    // GridLayout's default of one row gives OK and Cancel equal widths, with 5 pixels between
    // them.
    gridLayoutButtons.setHgap(5);
	
    // border2 has not been assigned by this point, so the button row is given a null border, which
    // means none.
    jPanelButtons.setBorder(border2);
    // Fields get 5 pixels on every side; labels get only a 5 pixel left indent, so each label sits
    // close above its field.
    Insets insets_5_5_5_5 = new Insets(5,5,5,5);
    Insets insets_0_0_0_0 = new Insets(0,0,0,0);
    Insets insets_0_5_0_0 = new Insets(0,5,0,0);
    // Taking the arguments in GridBagConstraints constructor order, rows run name label 0, name
    // field 1, user label 2, user field 3, password label 4, password field 5, spacer 6 and
    // buttons 7; the name field is added before its label but still lands below it. Fields have
    // weightx 1 with horizontal fill, so they widen with the panel.
    add(jTextFieldDatabaseName, Util.getGridBagConstraints(0,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,insets_5_5_5_5,0,0));
    add(jLabelDatabaseName, Util.getGridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets_0_5_0_0,0,0));
    add(jLabelUser, Util.getGridBagConstraints(0,2,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets_0_5_0_0,0,0));
    add(jTextFieldUser, Util.getGridBagConstraints(0,3,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,insets_5_5_5_5,0,0));
    add(jLabelPass, Util.getGridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,insets_0_5_0_0,0,0));
    add(jPasswordFieldPass, Util.getGridBagConstraints(0,5,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,insets_5_5_5_5,0,0));
    // The spacer is the only row with weighty 1, so it absorbs all extra height, keeping the
    // fields at the top and the buttons at the bottom.
    add(jPanelPlaceHolder, Util.getGridBagConstraints(0,6,1,1, 0,1,GridBagConstraints.CENTER,GridBagConstraints.BOTH,insets_0_0_0_0,0,0));
    add(jPanelButtons, Util.getGridBagConstraints(0,7,1,1,0, 0,GridBagConstraints.CENTER,GridBagConstraints.NONE,insets_0_0_0_0,0,0));
    jPanelButtons.add(jButtonOK, null);
    jPanelButtons.add(jButtonCancel, null);
  }
}
