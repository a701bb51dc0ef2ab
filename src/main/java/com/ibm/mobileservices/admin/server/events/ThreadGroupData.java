/*
 * Takes a one-time, serializable snapshot of a thread group's name, parent name, maximum priority,
 * daemon state and destroyed state. toString renders it as a run of XML-like elements with no
 * enclosing element.
 */
package com.ibm.mobileservices.admin.server.events;

import java.io.Serializable;

public class ThreadGroupData implements Serializable
{
	private String  m_Name 			= "";
	private String	m_ParentName	= "";
	private boolean m_Destroyed 	= false;
	private boolean m_Daemon 		= false;
	private int		m_MaxPriority	= -1;

	public ThreadGroupData(ThreadGroup tg)
	{
		super();
		setName(tg.getName());
		setMaxPriority( tg.getMaxPriority() );
		// Throws NullPointerException for a group with no parent, because getParent then returns
		// null, so only groups below the top-level one can be captured.
		setParentName( tg.getParent().getName() );
		setDaemon( tg.isDaemon() );
		setDestroyed( tg.isDestroyed() );
	}

	public int getMaxPriority()
	{
		return m_MaxPriority;
	}

	public String getName()
	{
		return m_Name;
	}

	public String getParentName()
	{
		return m_ParentName;
	}

	public boolean isDaemon()
	{
		return m_Daemon;
	}

	public boolean isDestroyed()
	{
		return m_Destroyed;
	}

	public void setDaemon(boolean newDaemon)
	{
		m_Daemon = newDaemon;
	}

	public void setDestroyed(boolean newDestroyed)
	{
		m_Destroyed = newDestroyed;
	}

	public void setMaxPriority(int newMaxPriority)
	{
		m_MaxPriority = newMaxPriority;
	}

	public void setName(String newName)
	{
		m_Name = newName;
	}

	public void setParentName(String newParentName)
	{
		m_ParentName = newParentName;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The element order differs from the constructor's: name, parent name, destroyed, daemon,
		// then maximum priority, e.g. <Name>main</Name><ParentName>system</ParentName> and so on.
		sb.append( "<Name>" ).append( getName()                     ).append( "</Name>"                       );
		sb.append( "<ParentName>" ).append( getParentName()         ).append( "</ParentName>"                 );
		sb.append( "<IsDestroyed>" ).append( isDestroyed()          ).append( "</IsDestroyed>"                );
		sb.append( "<IsDaemon>" ).append( isDaemon()                ).append( "</IsDaemon>"                   );
		sb.append( "<MaxPriority>" ).append( getMaxPriority()       ).append( "</MaxPriority>"                );
		return sb.toString();
	}

}
