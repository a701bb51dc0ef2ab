/*
 * Opens the same fixed help topic through HelpManager whenever an action fires on any component
 * that registers this listener.
 */
package com.ibm.mobileservices.admin;

import com.ibm.db2.tools.common.uamanager.HelpManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DSYCenterHelpAction implements ActionListener {

	public void actionPerformed(java.awt.event.ActionEvent e) {
		// The topic path is constant, so every event shows the same help page.
		HelpManager.showHelp("dsysync/dsyhmdac", "");
	}
	
	public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor";
}
