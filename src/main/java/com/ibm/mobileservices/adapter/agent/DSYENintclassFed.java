package com.ibm.mobileservices.adapter.agent;

/** An int passed by reference (the cipher's "new key" flag). */
public class DSYENintclassFed
{
	public int i;

	public DSYENintclassFed(int i) { this.i = i; }
}
