/*
 * Carries a CumulativeError together with the exception that caused it, for failures while
 * assembling a result. The message text comes only from the error's fields.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.adapter.CumulativeError;

public class ResultAssemblyException extends Exception
{
	private CumulativeError _error;
	private Exception _originalException;

	public static final String copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";

	public ResultAssemblyException(Exception originalException, CumulativeError error)
	{
		_error = error;
		_originalException = originalException;
	}

	public Exception getOriginalException()
	{
		return _originalException;
	}

	public CumulativeError getError()
	{
		return _error;
	}

	/**
	 * Client, type, error and op appear only when non-null, while session always appears; client
	 * c1 with session 7 and the rest null gives [client=c1, session=7].
	 */
	public String getMessage()
	{
		return "["
			+
		(_error.getClient() != null ? "client=" + _error.getClient() : "")
			+ ", session=" + _error.getSession()
			+ (_error.getType() != null ? ", type=" + _error.getType() : "")
			+ (_error.getError() != null ? ", error=" + _error.getError() : "")
			+ (_error.getOperation() != null ? ", op=" + _error.getOperation() : "")
			+ "]";
	}

	public String toString()
	{
		// Returns just the bracketed message, without the class name that Throwable.toString would
		// prepend.
		return getMessage();
	}
}
