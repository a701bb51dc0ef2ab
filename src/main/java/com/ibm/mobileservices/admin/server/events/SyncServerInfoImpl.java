/*
 * Holds a sync server's descriptive settings in mutable fields, with plain getters and setters.
 * Each string starts empty and both flags start true. A protected copy constructor fills a new
 * instance through the setters from any SyncServerInfo. A static helper builds a server ID from
 * the local host's address, the host name and a random digit string. toString joins the fields
 * into one line of space-separated Key:value pairs for printing.
 */
package com.ibm.mobileservices.admin.server.events;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SyncServerInfoImpl implements SyncServerInfo
{
	private String  m_BuildID 			= "";
	private String  m_DSYINSTDIR 		= "";
	private String  m_PatchLevel		= "";
	private String  m_Platform 			= "";
	private String  m_ServerGroupID		= "";
	private String  m_ServerID 			= "";
	private String	m_InstallID			= "";
	private String  m_Version 			= "";
	private boolean m_ReplEnabled 		= true;
	private boolean m_SyncEnabled 		= true;

	public SyncServerInfoImpl()
	{
		super();
	}

	/**
	 * Copies each value by calling the other object's getters and this object's setters, so a
	 * subclass that overrides a setter also sees the copied values. info must not be null.
	 */
	protected SyncServerInfoImpl(SyncServerInfo info)
	{
		super();
		setBuildID(info.getBuildID());
		setDSYINSTDIR(info.getDSYINSTDIR());
		setPatchLevel(info.getPatchLevel());
		setPlatform(info.getPlatform());
		setServerGroupID(info.getServerGroupID());
		setServerID(info.getServerID());
		setVersion(info.getVersion());
		setReplEnabled(info.isReplEnabled());
		setSyncEnabled(info.isSyncEnabled());
	}

	// Accessor Methods
	public String getBuildID()
	{
		return m_BuildID;
	}

	/**
	 * Combines this host's IP address and host name with getRandomUID, giving
	 * IP=<address>:NAME=<host>:SID=<digits>. If the local host cannot be resolved, both parts are
	 * left empty and the result is IP=:NAME=:SID= followed by the random digits.
	 */
	protected static String getBuiltInServerID()
	{
		try
		{
			String serverIP   = InetAddress.getLocalHost().getHostAddress();
			String serverName = InetAddress.getLocalHost().getHostName();
			return "IP=" + serverIP + ":NAME=" + serverName + ":SID=" + getRandomUID();
		}

		catch (UnknownHostException eth)
		{
			return "IP=" + ":NAME=" + ":SID=" + getRandomUID();
		}
	}

	public String getDSYINSTDIR()
	{
		return m_DSYINSTDIR;
	}

	public String getPatchLevel()
	{
		return m_PatchLevel;
	}

	public String getPlatform()
	{
		return m_Platform;
	}

	/**
	 * Appends four random integers, each from 0 to 9999, with no zero padding, so the result has 4
	 * to 16 digits. For example, 42, 9031, 7 and 1200 give 42903171200. Different sets of parts
	 * can join into the same string.
	 */
	private static String getRandomUID()
	{
		String id = "";
		id = id + Integer.toString((int)(Math.random() * 10000));
		id = id + Integer.toString((int)(Math.random() * 10000));
		id = id + Integer.toString((int)(Math.random() * 10000));
		id = id + Integer.toString((int)(Math.random() * 10000));
		return id;
	}

	public String getServerGroupID()
	{
		return m_ServerGroupID;
	}

	public String getServerID()
	{
		return m_ServerID;
	}

	public String getVersion()
	{
		return m_Version;
	}

	public boolean isReplEnabled()
	{
		return m_ReplEnabled;
	}

	public boolean isSyncEnabled()
	{
		return m_SyncEnabled;
	}

	public void setBuildID(String newBuildID)
	{
		m_BuildID = newBuildID;
	}

	public void setDSYINSTDIR(String newDSYINSTDIR)
	{
		m_DSYINSTDIR = newDSYINSTDIR;
	}

	public void setPatchLevel(String newPatchLevel)
	{
		m_PatchLevel = newPatchLevel;
	}

	public void setPlatform(String newPlatform)
	{
		m_Platform = newPlatform;
	}

	public void setReplEnabled(boolean newReplEnabled)
	{
		m_ReplEnabled = newReplEnabled;
	}

	public void setServerGroupID(String newServerGroupID)
	{
		m_ServerGroupID = newServerGroupID;
	}

	public void setServerID(String newServerID)
	{
		m_ServerID = newServerID;
	}

	public void setSyncEnabled(boolean newSyncEnabled)
	{
		m_SyncEnabled = newSyncEnabled;
	}

	public void setVersion(String newVersion)
	{
		m_Version = newVersion;
	}

	// Other Methods
	public String toString()
	{
		StringBuffer message = new StringBuffer();
        message.append(" BuildID:").append(getBuildID());
        message.append(" DSYINSTDIR:").append(getDSYINSTDIR());
        message.append(" PatchLevel:").append(getPatchLevel());
        message.append(" Platform:").append(getPlatform());
        message.append(" ServerGroupID:").append(getServerGroupID());
        message.append(" ServerID:").append(getServerID());
        message.append(" Version:").append(getVersion());
        message.append(" ReplEnabled:").append(isReplEnabled());
        message.append(" SyncEnabled:").append(isSyncEnabled());
        return message.toString();
    }
}
