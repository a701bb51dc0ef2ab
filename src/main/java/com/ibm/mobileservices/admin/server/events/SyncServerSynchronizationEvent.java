/*
 * Adds the client's message number and session ID to a base event. Until the setters run, the
 * number is -1 and the ID is an empty string.
 */
package com.ibm.mobileservices.admin.server.events;

public class SyncServerSynchronizationEvent extends SyncServerEventImpl
{
	private long m_ClientMessageNumber = -1;
	private String m_ClientSessionID = "";

	public long getClientMessageNumber()
	{
		return m_ClientMessageNumber;
	}

	public String getClientSessionID()
	{
		return m_ClientSessionID;
	}

	public void setClientMessageNumber(long newClientMessageNumber)
	{
		m_ClientMessageNumber = newClientMessageNumber;
	}

	public void setClientSessionID(String newClientSessionID)
	{
		m_ClientSessionID = newClientSessionID;
	}

}
