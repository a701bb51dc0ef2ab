package com.ibm.mobileservices.adapter.agent;

/** A 48-bit round key of the password cipher in three 16-bit parts. */
public class DSYENgreatFed
{
	public int l, c, r;
}
