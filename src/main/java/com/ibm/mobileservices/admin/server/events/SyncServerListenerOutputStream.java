/*
 * Prints listener callbacks to a given PrintStream. Before each task event it prints the current
 * server info taken from the SyncServerEventHandler instance.
 */
package com.ibm.mobileservices.admin.server.events;

import java.io.PrintStream;

public class SyncServerListenerOutputStream implements SyncServerListener
{
	private PrintStream v_Out = null;

	public SyncServerListenerOutputStream( PrintStream theStream )
	{
		super();
		v_Out = theStream;
	}

	public void serverInfo(SyncServerInfo info)
	{
		v_Out.println(info);
	}

	public void taskEvent(SyncServerEvent event)
	{
		serverInfo(SyncServerEventHandler.getInstance().getSyncServerInfo());
		v_Out.println(event);
	}

}
