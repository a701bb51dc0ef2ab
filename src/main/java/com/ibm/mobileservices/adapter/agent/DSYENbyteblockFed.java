package com.ibm.mobileservices.adapter.agent;

/** A block of the password cipher as characters and as two ints. */
public class DSYENbyteblockFed
{
	public char[] BSTR = new char[9];
	public int[] RL = new int[2];
}
