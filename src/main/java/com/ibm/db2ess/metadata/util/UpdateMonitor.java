/*
 * Plain holder for three lists of pending updates, deletes and inserts, plus a progress listener
 * and a link to another monitor, forming a singly linked chain through next_. Every field starts
 * null and changes only through its setter. The getters return the stored lists themselves, so
 * changes made through them show in the monitor. Nothing here walks the chain or checks it for
 * cycles.
 */
package com.ibm.db2ess.metadata.util;

import java.util.List;

/**
 * Holds lists of updates, deletes and inserts together with a progress
 * listener, chained to a next monitor.
 */
final public class  UpdateMonitor
{
	List		updates_;
	List		deletes_;
	List		inserts_;
	ProgressListener	listener_;
	UpdateMonitor	next_;

  public static final String copyrightNotice =
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003  "
   +"   All Rights Reserved.  US Government Users Restricted Rights - Use,"
   +" duplication or disclosure restricted by GSA ADP Schedule Contract with"
   +" IBM Corp." ;

	public List getDeletes()
	{
		return deletes_;
	}

	public List getInserts()
	{
		return inserts_;
	}

	public ProgressListener getListener()
	{
		return listener_;
	}

	public UpdateMonitor getNext()
	{
		return next_;
	}

	public List getUpdates()
	{
		return updates_;
	}

	public void setDeletes(List newDeletes)
	{
		deletes_ = newDeletes;
	}

	public void setInserts(List newInserts)
	{
		inserts_ = newInserts;
	}

	public void setListener(ProgressListener newListener)
	{
		listener_ = newListener;
	}

	public void setNext(UpdateMonitor newNext)
	{
		next_ = newNext;
	}

	public void setUpdates(List newUpdates)
	{
		updates_ = newUpdates;
	}
}
