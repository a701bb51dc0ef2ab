/*
 * Connects to a datasource that is never a master, using a fixed DB2 app driver and a URL made of
 * the DB2 prefix plus getConnectAsDatabase, which returns the configured database name.
 */
package com.ibm.mobileservices.admin.subscription.rdb.dpropr.common;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionDatasourceObject;

public class SubscriptionDProprDatasourceObject extends SubscriptionDatasourceObject
{
	public static final String copyrightNotice = "Licensed Materials -- Property of IBM\n(c) Copyright International Business Machines Corporation, 2000-2003.\nAll Rights Reserved.\nUS Government Users Restricted Rights -\nUse, duplication or disclosure restricted by\nGSA ADP Schedule Contract with IBM Corp.";

	public DSYDatabase connect()
	{
		// An invalid datasource returns null without touching the connection cache.
		if (!isValid())
			return null;

		DSYDatabase.getSingleInstance();
		DSYDatabase result = DSYDatabase.getCachedDatabase("JDBC:DB2:" + getConnectAsDatabase(), getDriver(), getUserid(), getPassword());
		// A cached database that failed to connect is shut down and dropped, so callers get either
		// null or a connected database.
		if (!result.isConnected())
		{
			result.shutdown();
			result = null;
		}

		return result;
	}

	public String getDriver()
	{
		return "COM.ibm.db2.jdbc.app.DB2Driver";
	}

	public boolean isMaster()
	{
		return false;
	}

	public String getConnectAsDatabase()
	{
		return getDatabase();
	}
}
