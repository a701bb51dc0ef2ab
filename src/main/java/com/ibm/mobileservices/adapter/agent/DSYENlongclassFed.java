package com.ibm.mobileservices.adapter.agent;

/** A 32-bit value passed by reference (output of the cipher function). */
public class DSYENlongclassFed
{
	public int l;
}
