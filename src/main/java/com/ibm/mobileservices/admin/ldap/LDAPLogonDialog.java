/*
 * Modal logon dialog that collects an LDAP user name, password and sync group list. It stores them
 * in the shared DSYLDAPProperties instance and writes them to DSYLDAP.properties. Unless LDAP is
 * unsupported, the constructor builds and shows the dialog itself, pre-filling the fields from the
 * stored properties. Key listeners keep OK enabled only while user name and password are
 * non-empty, and let Enter submit. Cancel ends the whole process, so a caller continues only after
 * OK or after the window is closed.
 */
package com.ibm.mobileservices.admin.ldap;

import com.ibm.db2.tools.common.CommonDialog;
import com.ibm.db2.tools.common.smart.SmartField;
import com.ibm.db2.tools.common.smart.SmartPassword;
import com.ibm.mobileservices.DSYLDAPProperties;
import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.common.DSYUtilGUI;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
* This is the LDAP logon dialog
*
*/
public class LDAPLogonDialog
	extends CommonDialog
	implements KeyListener
{
	private JButton okButton;
	private JButton cancelButton;
	private SmartField usernameTF;
	private SmartPassword passwordTF;
	private SmartField syncgroupTF;

    // copyright notice...
    public final static String copyrightNotice = "Licensed Materials -- Property of Example Vendor\n(c) Copyright Example Vendor Ltd., 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with Example Vendor Ltd.";

    /**
	* Constructor
	*/
	public LDAPLogonDialog()
	{
		super(new JFrame(), DSYStringPool.get(234), true, "dsysync/nohelp",
			"", null, 1L);

		// Without LDAP support the constructor returns before init, so nothing is shown.
		if (!DSYDatabase.isLDAPSupported())
			return;

		// A missing router is reported to the user, and the cancel path then exits the process, so
		// init is not reached in that case.
		if (DSYLDAPProperties.getSingleInstance().getRouter() == null)
		{
			DSYUtilGUI.displayDSYMessage(Messages.DSYM159E);

			processCancelButton();
		}

		if (DSYUtilities.tracingConstructor())
			DSYUtilities.traceConstructor(getClass().getName(), null);

		// init is called from the constructor. Because the dialog is modal, this call returns only
		// once the dialog is hidden.
		init();
	}

	/**
	* Initializes the GUI
	*/
	public void init()
	{
		JPanel mainPanel = getPanel();

		makeMainPanel(mainPanel);

		setClient(mainPanel);

		// button action listener
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		cancelButton.setDefaultCapable(false);

		addWindowListener(this);

		pack();
		requestFocus();
		setModal(true);
		setVisible(true);
	}

	private JPanel makeMainPanel(JPanel p)
	{
		// Create a panel
		p.setLayout(new BorderLayout(7, 7));
		p.setBorder(new EmptyBorder(8, 5, 5, 5));

		p.add("Center", makeCenterPanel(getPanel()));
		p.add("South", makeSouthPanel(getPanel()));

		return p;
	}

	private JPanel makeCenterPanel(JPanel p)
	{
		// create text fields
		syncgroupTF = new SmartField(4096, 255);
		syncgroupTF.setRequired(true);
		syncgroupTF.addKeyListener(this);

		usernameTF = new SmartField(4096, 254);
		usernameTF.setRequired(true);
		usernameTF.addKeyListener(this);

		passwordTF = new SmartPassword(true, "", 4096, 16, 254);
		passwordTF.addKeyListener(this);

		// Each field is pre-filled from the shared properties only when a value is present there,
		// so a later logon starts from the values last set.
		if (DSYLDAPProperties.getSingleInstance().getUsername() != null)
			usernameTF.setText(DSYLDAPProperties.getSingleInstance().getUsername());

		if (DSYLDAPProperties.getSingleInstance().getPassword() != null)
			passwordTF.setText(DSYLDAPProperties.getSingleInstance().getPassword());

		if (DSYLDAPProperties.getSingleInstance().getSyncgroup() != null)
			syncgroupTF.setText(DSYLDAPProperties.getSingleInstance().getSyncgroup());

		// creat layout and add lables and text fields
		JPanel p1a = getPanel();
		// The two three-row grids pair labels with fields by position: user name, password, then
		// sync group.
		p1a.setLayout(new GridLayout(3, 1, 7, 7));

		JPanel p1b = getPanel();
		p1b.setLayout(new GridLayout(3, 1, 7, 7));

		p1a.add(new JLabel(DSYStringPool.get(429)));
		p1a.add(new JLabel(DSYStringPool.get(283)));
		p1a.add(new JLabel(DSYStringPool.get(389)));

		p1b.add(usernameTF);
		p1b.add(passwordTF);
		p1b.add(syncgroupTF);

		JPanel p1 = getPanel();
		p1.setLayout(new BorderLayout(7, 7));
		p1.add("West", p1a);
		p1.add("Center", p1b);

		p.add("Center", p1);

		// Done - return panel
		return p;
	}

	private JPanel makeSouthPanel(JPanel p)
	{
		// create panel layout
		p.setLayout(new BorderLayout());

		JPanel p1 = getPanel();
		p1.setLayout(new GridLayout(1, 2, 7, 0));

		// create buttons
		okButton = new JButton(DSYStringPool.get(268));
		cancelButton = new JButton(DSYStringPool.get(257));

		p1.add(okButton);
		p1.add(cancelButton);

		p.add("East", p1);

		// Done - return panel
		return p;
	}

	public void keyPressed(KeyEvent e)
	{
		// Enter submits only when user name and password are both non-empty. The sync group is not
		// checked here.
		if (e.getKeyCode() == KeyEvent.VK_ENTER
			&& !usernameTF.getText().equals("")
			&& !passwordTF.getText().equals(""))
			processOKButton();
	}

	public void keyReleased(KeyEvent e)
	{
		// Runs after every key release in any of the three fields, so the enabled state of OK
		// follows the current text.
		okButton.setEnabled(
			!usernameTF.getText().equals("")
			&& !passwordTF.getText().equals(""));
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
			processOKButton();
		else if (e.getSource() == cancelButton)
			processCancelButton();
	}

	// cleanup
	private void shutdown()
	{
		setVisible(false);
		dispose();
	}

	// call-back from super class
	public void windowClosing(WindowEvent e)
	{
		super.windowClosing(e);

		shutdown();
	}

	private void processCancelButton()
	{
		// Cancel ends the JVM with status -1 instead of only closing the dialog.
		System.exit(-1);
	}

	/**
	* process the OK button
	*/
	private void processOKButton()
	{
		if (DSYUtilities.tracingEntry())
			DSYUtilities.traceEntry(getClass().getName(), "processOKButton", null);

		// Values go into the shared singleton first, so they are in effect even if the file writes
		// below fail.
		String username = usernameTF.getText();
		DSYLDAPProperties.getSingleInstance().setUsername(username);

		String pass = passwordTF.getText();
		DSYLDAPProperties.getSingleInstance().setPassword(pass);

		String syncGroup = getRefinedSyncgroupText(syncgroupTF.getText());
		DSYLDAPProperties.getSingleInstance().setSyncgroup(syncGroup);

		try
		{
			// Each value is saved under its own key. An exception from any write is traced and the
			// remaining writes are skipped, and the dialog closes either way.
			DSYUtilities.saveProperty("DSYLDAP.properties", 
										"WEBSERVICE_HTTP_USERNAME",
										username);
			DSYUtilities.saveProperty("DSYLDAP.properties",
										"WEBSERVICE_HTTP_PASSWORD",
										pass);
			DSYUtilities.saveProperty("DSYLDAP.properties",
										"SYNCGROUP",
										syncGroup);
		}
		catch (Exception ex)
		{
			DSYUtilities.traceException(
				"LDAPLogonDialog",
				"processOKButton",
				ex);
		}

		shutdown();
	}
	
	/**
	* Removes spaces before and after each valid group name and ignores the ';' 
	* character order by removing any empty token.
	* @param text the text from the groups
	* @return String which has a content formated to be valid.
	*/
	private static String getRefinedSyncgroupText(String text)
	{
		// Example: " a ; ;b;" becomes "a;b". Tokens are trimmed, empty tokens are dropped, and the
		// rest are joined with single semicolons. Empty input returns an empty string at once, and
		// input made only of separators and spaces also yields an empty string.
		int len = 0;
		if((len = text.length())>0)
		{
			StringTokenizer tk = new StringTokenizer(text, ";");
			// Capacity is the input length, which the refined result can never exceed.
			StringBuffer sb = new StringBuffer(len);
			while (tk.hasMoreTokens())
			{
				String group = tk.nextToken().trim();
				if(group.length()>0)
				{
					if (sb.length() > 0)
					{
						sb.append(';');
					}
					sb.append(group);
				}
			}
			return sb.toString();
		}
		return "";
	}
} // end of LDAPLogonDialog class
