/*
 * Builds a titled panel with one check box per supported device type and reports which types are
 * selected. Its constructor preselects boxes from a subscription's device types, then each box's
 * action events are forwarded to the listener it was given. getSelectedDevice_types maps the
 * checked box labels back to type codes.
 */
package com.ibm.mobileservices.admin.subscription;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.device.Device;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SubscriptionPickDeviceTypePanel extends JPanel implements ActionListener {
	/**
	 * Check boxes in the order of Device.getSupportedDeviceTypes(), used by the selection queries.
	 */
	Vector cbs = new Vector();
	ActionListener listener = null;
/**
 * Creates a panel with a check box for each supported device type.
 */

public SubscriptionPickDeviceTypePanel(ActionListener aListener, Subscription subscription) { 
	super();
	listener = aListener; 
	int cols = 3;
	setBorder(new TitledBorder(new EtchedBorder(), DSYStringPool.get(76)));
	Vector supportedDevices = Device.getSupportedDeviceTypes();
	// Three columns with rows = size / 3 + 1, so 4 types give 2 rows, 3 types also give 2 (the
	// last row empty), and 0 types give 1 row.
	int rows =(supportedDevices.size() / cols) +1;
	if (rows < 1)
		rows = 1;
	setLayout(new GridLayout(rows, cols));
	for (int i = 0; i < supportedDevices.size(); i++) {
		String type = (String)supportedDevices.elementAt(i);
		JCheckBox cb = new JCheckBox(Device.getTypeAsText(type));
		// Boxes start selected only when both the subscription and its device types are non-null;
		// otherwise all start unchecked.
		if (subscription != null)
			if (subscription.getDevice_types() != null)
				cb.setSelected(subscription.supportsDeviceType(type));
		cb.addActionListener(this);
		cbs.addElement(cb);
		add(cb);
	}
	// With no supported types, a label from string 277 is shown in place of the check boxes.
	if (Device.getSupportedDeviceTypes().size() == 0 )
		add(new JLabel(DSYStringPool.get(277)));
}

public boolean atLeastOneSelected() {
	for (int i = 0; i < cbs.size(); i++) {
		JCheckBox cb = (JCheckBox)cbs.elementAt(i);
		if (cb.isSelected())
			return true;
	}
	return false;
}
public void actionPerformed(ActionEvent e) {
	// Check box events go to the supplied listener, which may be null.
	if (listener != null)
		listener.actionPerformed(e);
}

/**
 * Returns the selected device types, each followed by ';', or null if none is selected
 * @return java.lang.String
 */
public String getSelectedDevice_types() {
	String device_types = "";
	for (int i = 0; i < cbs.size(); i++) {
		JCheckBox cb = (JCheckBox)cbs.elementAt(i);
		if (cb.isSelected()) {
			// Box text is turned back into a type code and followed by ';', so selecting types A
			// and B gives "A;B;".
			device_types += Device.getTypeFromText(cb.getText()) + ";";
		}
	}
	if (device_types.equals(""))
		device_types = null;
	return device_types;
}
public static final String copyrightNotice =
"Licensed Materials -- Property of IBM\n" +
 "(c) Copyright International Business Machines Corporation, 2000-2003.\n" +
 "All Rights Reserved.\n" +
 "US Government Users Restricted Rights -\n" +
 "Use, duplication or disclosure restricted by\n" +
 "GSA ADP Schedule Contract with IBM Corp.";
}
