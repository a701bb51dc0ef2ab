package com.ibm.mobileservices;

import com.ibm.mobileservices.util.LogErrorMgr;

/**
 * this class handles parsing and storing of the incoming requests and
 * composition of the responses are done in its own thread
 *  
 */
public class SyncServerThread implements Runnable
{

	public MDSSServlet syncServ_;
	public ClientSession clientSession_;

 	public static final String copyrightNotice="Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems."; 



	/**
 * SyncServerThread constructor
 * save info for threaded creation of message resultset
 */
	public SyncServerThread(MDSSServlet syncServ, ClientSession clientSession)
	{
		syncServ_ = syncServ;
		clientSession_ = clientSession;
	}

	/**
 * run()
 * implements Runnable method
 */
	public void run()
	{
		try
		{
			syncServ_.phase1MessageSetArrived(clientSession_);  	
		}
		catch (Exception e)
		{
			LogErrorMgr.logError(
				1,
				1,
				new Object[]{ getClass().getName() + ".run" },
				"MobileServices.exception",
				null,
				e);
		}
		finally
		{
			syncServ_ = null;
			clientSession_ = null;
		}
	}
}
