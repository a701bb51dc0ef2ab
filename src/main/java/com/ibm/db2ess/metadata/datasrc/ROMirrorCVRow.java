/*
 * Immutable record pairing a client with its stage and output version numbers; the constructor
 * sets all three fields, and the getters and toString only read them.
 */
package com.ibm.db2ess.metadata.datasrc;

public class ROMirrorCVRow
{
	private String client = null;
	/**
	 * The -1 initial values are always replaced by the constructor's arguments.
	 */
	private int stageVersion = -1;
	private int outVersion = -1;
    
	public static final String copyrightNotice 
		= "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
          "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure " + 
		  "restricted by GSA ADP Schedule Contract with IBM Corp.";


	public ROMirrorCVRow(String client, int stageVersion, int outVersion)
	{
		this.client = client;
		this.stageVersion = stageVersion;
		this.outVersion = outVersion;

	}	// constructor

	public String getClient(){
		return this.client;
    }

	public int getOutVersion() {
    	return this.outVersion;
    }

    public int getStageVersion() {
		return this.stageVersion;
	}
               
	/**
	 * Lists outVersion before stageVersion, the reverse of the constructor's argument order.
	 */
	public String toString(){
		return new StringBuffer().append("client=").append(client).append(", outVersion=").append(outVersion)
								 .append(", stageVersion=").append(stageVersion).toString();
    }
}// ROMirrorCVRow
