package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.util.StrUtil;

import java.util.StringTokenizer;

/**
 * The OutputDir class is used to represent the output directory in the
 * local file version of the message store
 * The directory name is reprtesented by <adapterName>SYNC.OUT.<deviceType>_<deviceId>
 */
public class OutputDir {
	protected String adapterName_;
	protected String deviceType_;
	protected String deviceId_;
	protected String subscriptionId_;
	public static final String copyrightNotice =
		"Licensed Materials - "
			+ "Property of IBM (c) Copyright IBM Corp. 1999, 2003"
			+ "     All Rights Reserved.  US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP "
			+ "Schedule Contract with IBM Corp.";
	/** 
	 * constructs a new OutputDir object
	 * 
	 * @param   outputDirName         The name of the directory
	 *                                Format is: <appName>SYNC.OUT.<deviceType>_<deviceId>
	 * @throws  MessageStoreException If building OutputDir fails.
	 *                                The error code specifies the exact error.
	 */
	public OutputDir(String outputDirName) throws MessageStoreException {

		// Extract the deviceType and deviceId from the directory name
		StringTokenizer st = new StringTokenizer(outputDirName, ".");
		// Get the adapter
		if (st.hasMoreElements()) {
			// The first dot-separated token is the adapter name followed by
			// LocalFile.SYNC_OUTPUTQ. If it does not end with that suffix, adapterName_ stays
			// null.
			String adapterSYNC = (String) st.nextElement();
			if (adapterSYNC.endsWith(LocalFile.SYNC_OUTPUTQ))
				this.adapterName_ =
					adapterSYNC.substring(
						0,
						adapterSYNC.indexOf(LocalFile.SYNC_OUTPUTQ));

			// The second token is skipped without checking its value. Missing later tokens leave
			// the device fields and the subscription ID null instead of failing.
			if (st.hasMoreElements()) {
				// Get the keyword OUT
				String out = (String) st.nextElement();

				if (st.hasMoreElements()) {
					// Get the deviceType-deviceId combination
					String client = (String) st.nextElement();

					// The client token is split at '_' into the device type and the device id.
					String[] tokens = StrUtil.SplitInTwo(client, '_');
					deviceType_ = tokens[0];
					deviceId_ = tokens[1];
					// A fourth token, when present, is the subscription ID. For a name with only
					// three tokens it stays null.
					if (st.hasMoreElements()) {
						// GEt the subscription ID
						subscriptionId_ = (String) st.nextElement();
					}
				}

			}
		}
	} // End of construtor OutputDir(String)

	/**
	 * The method returns the adapter name.
	 * 
	 * @return                        The adapter name.
	 */
	public String getAdapterName() {
		return adapterName_;
	}

	/**
	 * The method returns the client Id.
	 * 
	 * @return                        The client Id.
	 */
	public String getDeviceId() {
		return deviceId_;
	}

	/**
	 * The method returns the client type.
	 * 
	 * @return                        The client type.
	 */
	public String getDeviceType() {
		return deviceType_;
	}

	/**
	 * The method returns the subscrption ID for this output directory
	 * if any.
	 * 
	 * @return                        The subscription ID.
	 */
	public String getSubscriptionId() {
		return subscriptionId_;
	}

} // End of class OutputDir
