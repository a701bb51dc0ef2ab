/*
 * Abstract base that fixes a cache flag at construction; subclasses such as ROMirrorTV read it
 * through isCacheOn to decide whether to keep database results in memory.
 */
package com.ibm.db2ess.metadata.datasrc;

public abstract class ROMirror
{
	public static final String dsyClassName = "ROMirror";
	/**
	 * Only the constructor assigns this flag, so the mode stays fixed for the object's life.
	 */
	private boolean cacheOn = false;

	public static final String copyrightNotice 
		= "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
		  "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " +
		  "restricted by GSA ADP Schedule Contract with IBM Corp.";


	public ROMirror(boolean cacheOn)
	{
		this.cacheOn = cacheOn;
	}	// constructor

	public boolean isCacheOn(){ return this.cacheOn; }

	public String toString(){
		return new StringBuffer().append("cacheOn=").append(cacheOn).toString();
	} // toString
}// ROMirror
