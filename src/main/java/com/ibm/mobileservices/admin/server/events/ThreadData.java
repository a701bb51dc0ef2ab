/*
 * Takes a one-time, serializable snapshot of a thread's name, priority, daemon, interrupted and
 * alive states. The values do not follow later changes to the thread, and toString renders them as
 * a run of XML-like elements.
 */
package com.ibm.mobileservices.admin.server.events;

import java.io.Serializable;

public class ThreadData implements Serializable
{
	private String	m_Name 			= "";
	private int		m_Priority 		= -1;
	private boolean	m_Alive			= false;
	private boolean	m_Daemon		= false;
	private boolean	m_Interrupted	= false;

	public ThreadData(Thread t)
	{
		super();
		setName(t.getName());
		setPriority(t.getPriority());
		setDaemon(t.isDaemon());
		// Thread.isInterrupted reads the flag without clearing it, so taking the snapshot leaves
		// the thread's interrupt state unchanged.
		setInterrupted(t.isInterrupted());
		setAlive(t.isAlive());
	}

	public String getName()
	{
		return m_Name;
	}

	public int getPriority()
	{
		return m_Priority;
	}

	public boolean isAlive()
	{
		return m_Alive;
	}

	public boolean isDaemon()
	{
		return m_Daemon;
	}

	public boolean isInterrupted()
	{
		return m_Interrupted;
	}

	public void setAlive(boolean newAlive)
	{
		m_Alive = newAlive;
	}

	public void setDaemon(boolean newDaemon)
	{
		m_Daemon = newDaemon;
	}

	public void setInterrupted(boolean newInterrupted)
	{
		m_Interrupted = newInterrupted;
	}

	public void setName(String newName)
	{
		m_Name = newName;
	}

	public void setPriority(int newPriority)
	{
		m_Priority = newPriority;
	}

	/**
	 * Produces sibling tags with no enclosing element and no escaping of the name, e.g.
	 * <Name>main</Name><Priority>5</Priority> and so on.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "<Name>" ).append( getName() ).append( "</Name>" );
		sb.append( "<Priority>" ).append( getPriority() ).append( "</Priority>" );
		sb.append( "<IsAlive>" ).append( isAlive() ).append( "</IsAlive>" );
		sb.append( "<IsDaemon>" ).append( isDaemon() ).append( "</IsDaemon>" );
		sb.append( "<IsInterrupted>" ).append( isInterrupted() ).append( "</IsInterrupted>" );
		return sb.toString();
	}

}
