package com.ibm.mobileservices.messageStore;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Message store output queue file name filter
 * 
 */

public class OutputDirNameFilter implements FilenameFilter {
	private String adapterName_;
	private String deviceType_;
	private String deviceId_;
	private String dirPrefix_;

	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

	// Constructor Method

	/**
	 *  Constructs a new OutputDirNameFilter object.
	 *  
	 * @param   adapterName - adapter name
	 * @param   deviceType - device type
	 * @param   deviceId - device id
	 */
	public OutputDirNameFilter(
		String adapterName,
		String deviceType,
		String deviceId) {
		adapterName_ = adapterName;
		deviceType_ = deviceType;
		deviceId_ = deviceId;
		// With adapter rdb, device type palm and device id 7, the prefix is RDBSYNC.OUT.PALM_7.
		// after upper-casing. The trailing dot keeps device id 7 from matching PALM_70.
		dirPrefix_ =
			adapterName
				+ "SYNC.OUT."
				+ deviceType
				+ "_"
				+ deviceId
				+ ".";
		dirPrefix_ = dirPrefix_.toUpperCase();
	} // End of OutputDirNameFilter constructor

	/**
	 *  Accept method allows the users to select files from the directory using
	 * their name as criteria. If the file name begins with the device
	 * prefix, the method returns `true`.
	 *
	 * @param   dir - directory
	 * @param   name - file name
	 * @return  boolean
	 */
	public boolean accept(File dir, String name) {
		boolean result = false;
		// Both sides are upper-cased, so matching ignores case. A name that is exactly
		// RDBSYNC.OUT.PALM_7, with no trailing dot, is not accepted.
		name = name.toUpperCase();
		if (name.startsWith(dirPrefix_))
			result = true;
		return result;
	} // End of accept method.

} // End of OutputDirNameFilter class
