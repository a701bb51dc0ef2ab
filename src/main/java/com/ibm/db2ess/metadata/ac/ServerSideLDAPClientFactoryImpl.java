package com.ibm.db2ess.metadata.ac;

public class ServerSideLDAPClientFactoryImpl extends LDAPClientDeviceFactoryImpl {
	public static final String copyrightNotice =
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
		+ "     All Rights Reserved.  US Government Users Restricted Rights "
		+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
		+ "Contract with IBM Corp.";
}
