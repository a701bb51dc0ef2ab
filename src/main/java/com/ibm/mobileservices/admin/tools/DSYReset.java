package com.ibm.mobileservices.admin.tools;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Vector;

/**
 * Title: DSYReset
 * 
 * <p> The DSYReset tool resets the devices of a user, group, or device,
 * or of all users.</p>
 */
public class DSYReset {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
		+ "     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure restricted"
		+ " by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * These values are used as mutually exclusive selectors compared with ==, never combined as
	 * bits.
	 */
	public static final int USER = 1;
	public static final int GROUP = 2;
	public static final int DEVICE = 4;
	public static final int ALL = 8;

	/**
	 * Main method so that DSYReset can be launched from the jvm.
	 * 
	 * @param args Arguments specifying what to reset and the user, group, or 
	 * device name.
	 */
	public static void main(String args[]) {

		// Check input parms, if none, print instructions
		if (args == null || args.length == 0) {
			displayInstructions();
			return;
		}

		// Resets a user unless the first argument selects something else.
		int resetWhat = USER;
		String origparms = "";
		String parms = "";
		if (args != null && args.length > 0) {

			// Loop thru the parms; a leading -g, -d or -a selects what to reset
			for (int i = 0; i < args.length; i++) {
				String parm = args[i];
				origparms = origparms + parm + " ";
				String lparm = "";
				if (parm != null) {
					lparm = parm.toLowerCase();
				}
				// Only the first argument can act as a flag, and a flag is left out of the name.
				// The remaining arguments are joined with single spaces, so "-g", "a", "b" resets
				// the group "a b".
				if ((i == 0) && (lparm.startsWith("-g"))) {
					resetWhat = GROUP;
				} else if ((i == 0) && (lparm.startsWith("-d"))) {
					resetWhat = DEVICE;
				} else if ((i == 0) && (lparm.startsWith("-a"))) {
					resetWhat = ALL;
				} else {
					parms = parms + parm;
					if (i < args.length - 1)
						parms = parms + " ";
				}
			}
		}

		// If requested, print instructions and exit without processing

		if ((parms.indexOf("?") >= 0) || (parms.indexOf("help") >= 0)) {
			displayInstructions();
			return;
		}

		com.ibm.mobileservices.util.TraceMgr.getSingleInstance(false);
		System.out.println("DSYReset " + origparms + "\n");
		try {
			int resetCount = reset(resetWhat, parms);
			// Message 145 is used for a count of exactly one and 146 for every other count,
			// including zero.
			if (resetCount == 1) {
				System.out.println(
					DSYStringPool.get(
						145,
						new String[] { String.valueOf(resetCount) }));
			} else {
				System.out.println(
					DSYStringPool.get(
						146,
						new String[] { String.valueOf(resetCount) }));
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
		return;
	}
	/**
	 * Returns the number of successful resets. Throws DSYResetException for an unknown user, group
	 * or device, or for a user with no devices.
	 */
	public static int reset(int resetWhat, String desc)
		throws DSYResetException {

		TraceMgr.getSingleInstance(false);
		DSYDatabase db = DSYDatabase.getSingleInstance();

		int resetCount = 0;
		
		// RESET ALL Clients
		if (ALL == resetWhat) {
			// In this branch the count is of clients whose devices reset successfully, not of
			// devices. Names that no longer resolve to a client are skipped.
			Vector v = db.getAllClientNames();
			for (int i = 0; i < v.size(); i++) {
				String clientName = (String) v.elementAt(i);
				Client c = db.getClientByName(clientName);
				if (c != null) {
					boolean successful = db.resetDevices(c);
					if (successful)
						resetCount++;
				}
			}

			return resetCount;
		}
		
		// RESET CLIENT or DEVICE
		else if ((USER == resetWhat) || (DEVICE == resetWhat)) {
			Vector devices = new Vector();
			if (resetWhat == USER) {
				Client c = db.getClientByName(desc);
				if (c == null) {
					throw new DSYResetException(
						DSYStringPool.get(
							151,
							new String[] { desc }),
						USER);
				}
				if (c.hasDevices() != true) {
					throw new DSYResetException(
						DSYStringPool.get(
							150,
							new String[] { desc}),
						USER);
				}
				devices = c.getDevices();
			} else if (resetWhat == DEVICE) {
				Device d = db.getDeviceById(desc);
				if (d == null) {
					throw new DSYResetException(
						DSYStringPool.get(
							148,
							new String[] { desc }),
						DEVICE);
				}
				devices.addElement(d);
			}

			// Reset every Device
			for (int i = 0; i < devices.size(); i++) {
				Device d = (Device) devices.elementAt(i);
				boolean successful = db.resetDevice(d);
				if (successful) {
					resetCount++;
				}
			}
		} 
		
		// RESET GROUP
		else {
			Group g = db.getGroupByName(desc);
			if (g == null) {
				throw new DSYResetException(
					DSYStringPool.get(
						149,
						new String[] { desc }),
					GROUP);
			}
			resetCount = db.resetDevices(g);
		}

		return resetCount;
	}
	private static void displayInstructions() {
		System.out.println(DSYStringPool.get(147)); 
	}
}
