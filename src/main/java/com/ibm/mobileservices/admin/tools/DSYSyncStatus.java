package com.ibm.mobileservices.admin.tools;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Vector;

/**
 * Title: DSYSyncStatus
 * 
 * <p> The DSYSyncStatus tool displays the sync status of user(s).</p>
 */
public class DSYSyncStatus {
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
		+ "     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure restricted"
		+ " by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * Main method so that DSYSyncStatus can be launched from the jvm.
	 * 
	 * @param args Arguments specifying the user(s) for which to
	 * display sync information.
	 */
	public static void main(String args[]) {

		// Check input parms, if none, print instructions
		if (args == null || args.length == 0) {
			displayInstructions();
			return;
		}

		boolean all = false;
		// Without -f, missing, disabled and device-less users get an empty status instead of an
		// explanatory message.
		boolean onlySync = true;
		String parms = "";
		if (args != null && args.length > 0) {

			// Loop thru the parms to find any -a or -f argument
			for (int i = 0; i < args.length; i++) {
				String parm = args[i];
				String lparm = "";
				if (parm != null)
					lparm = parm.toLowerCase();

				// The -a and -f flags are recognized at any position. All other arguments are
				// joined with ";", so "u1", "u2" becomes "u1;u2;".
				if (lparm.startsWith("-a")) {
					all = true;
				} else if (lparm.startsWith("-f")) {
					onlySync = false;
				} else {
					parms = parms + parm + ";";
				}
			}
		}

		// If requested, print instructions and exit without processing

		if ((parms.indexOf("?") >= 0) || (parms.indexOf("help") >= 0)) {
			displayInstructions();
			return;
		}

		com.ibm.mobileservices.util.TraceMgr.getSingleInstance(false);
		System.out.println("DSYSyncStatus " + parms + "\n");
		String username = "";

		Vector users = new Vector();
		// With -a, any names given are ignored.
		if (all) {
			users = DSYDatabase.getSingleInstance().getAllClientNames();
		} else {
			users = DSYUtilities.getPropertiesAsVector(parms);
		}

		for (int i = 0; i < users.size(); i++) {
			username = (String) users.elementAt(i);

			// Prefix such as "2/5 name: ", giving the position in the list and its size.
			String lout =
				(i + 1) + "/" + users.size() + " " + username + ": ";

			String syncstatus = "";

			Client c = DSYDatabase.getSingleInstance().getClientByName(username);
			if (c == null) {
				if (!onlySync) {
					syncstatus +=
						DSYStringPool.get(278);
				}
			} else if (!c.isEnabled()) {
				if (!onlySync) {
					syncstatus +=
						DSYStringPool.get(122);
				}
			} else if (!c.hasDevices()) {
				if (!onlySync) {
					syncstatus += Device.getNoDeviceMessage();
				}
			} else {
				// Only enabled clients with devices get a real status. An empty one is replaced by
				// message 276.
				syncstatus = c.getStatusFormatted(true);
				if (syncstatus.equals("")) {
					syncstatus =
						DSYStringPool.get(
							276);
				}
			}
			// A line is dropped only when listing all users without -f and the status is empty.
			// Named users are always printed, even with a blank status.
			if ((all && onlySync && syncstatus.equals("")) == false) {
				System.out.println(lout + syncstatus);
			}
		}
		return;
	}
	private static void displayInstructions() {
		System.out.println(DSYStringPool.get(155));
	}
}
