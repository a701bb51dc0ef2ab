package com.ibm.mobileservices.adapter;

import java.util.Vector;

/**
 * The CumulativeErrors gathered for one sync session, in the order they were added.
 */
public class CumulativeErrorsInfo
{
	private Vector errors_ = new Vector();

	public void addElement(String client, int session, String type, String error, String operation)
	{
		errors_.addElement(new CumulativeError(client, session, type, error, operation));
	}

	public Vector getCumulativeErrorsVect()
	{
		return errors_;
	}

	public boolean isEmpty()
	{
		return errors_.isEmpty();
	}
}
