// Stand-in for the AS/400 toolbox class com.ibm.as400.access.AS400SecurityException.
package com.ibm.as400.access;

public class AS400SecurityException extends Exception
{
	public AS400SecurityException(String text) { super(text); }
}
