package com.ibm.mobileservices.messageStore;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;

/** The OutputDirFile class contains all the output messages in a directory
 */
public class OutputDirFile extends OutputDir {
	private Vector outputMsgFileVect_ = new Vector();
	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";

 /** 
  * constructs a new OutputDirFile object.
  * 
  * @param   syncDir               The directory containing the output directory.
  * @param   outputDirName         The name of the directory.
  *                                Format is: <appName>SYNC.OUT.<deviceType>_<deviceId>
  * @throws  MessageStoreException If building OutputDir fails.
  *                                The error code specifies the exact error.
  */
	public OutputDirFile(String syncDir, String outputDirName)
		throws MessageStoreException {
		super(outputDirName);

		String fileName;
		// syncDir is joined without a separator, so it must already end with one, and the result
		// must name an existing directory; File.list() returns null otherwise.
		File file = new File(syncDir + outputDirName);
		String[] fileList = file.list();
		for (int i = 0; i < fileList.length; ++i) {
			fileName = fileList[i];

			// Each file name is <session>_<messageNumber>, so 12_3 gives session 12 and message 3.
			// A missing part stays 0, and a non-numeric part throws NumberFormatException.
			StringTokenizer st2 = new StringTokenizer(fileName, "_");
			int session = 0;
			int messageNumber = 0;
			if (st2.hasMoreElements()) {
				session =
					Integer.parseInt((String) st2.nextElement());
				if (st2.hasMoreElements()) {
					messageNumber =
						Integer.parseInt((String) st2.nextElement());
				}
			}
			// OutputMsgFile reads and parses the file itself, so one unreadable or unparsable file
			// makes this whole constructor fail.
			outputMsgFileVect_.add(
				new OutputMsgFile(
					syncDir + outputDirName,
					fileList[i],
					this.adapterName_,
					this.deviceType_,
					this.deviceId_,
					session,
					this.subscriptionId_,
					messageNumber));

		}
	} // End of constructor OutputDirFile

	/**
	 * The method returns the Vector of OutputMsgFile objects for this
	 * output directory.
	 * 
	 * @return                        The Vector address.
	 */
	Vector getOutputMsgFileVect() {
		return outputMsgFileVect_;
	} // End of getOutputMsgFileVect

} // End of Class OutputDirFile
