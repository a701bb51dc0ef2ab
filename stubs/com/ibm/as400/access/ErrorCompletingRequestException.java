// Stand-in for the AS/400 toolbox class com.ibm.as400.access.ErrorCompletingRequestException.
package com.ibm.as400.access;

public class ErrorCompletingRequestException extends Exception
{
	public ErrorCompletingRequestException(String text) { super(text); }
}
