package com.ibm.mobileservices.adapter.agent;

/** A 64-bit block of the password cipher as its left and right halves. */
public class DSYENimmenseFed
{
	public int l, r;

	public DSYENimmenseFed() { }

	public DSYENimmenseFed(int l, int r) { this.l = l; this.r = r; }
}
