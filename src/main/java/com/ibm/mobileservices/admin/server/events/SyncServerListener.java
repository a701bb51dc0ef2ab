/*
 * Receives a sync server's descriptive info and its task events as callbacks.
 */
package com.ibm.mobileservices.admin.server.events;

public interface SyncServerListener
{

	public void serverInfo(SyncServerInfo theInfo);

	public void taskEvent(SyncServerEvent theEvent);

}
