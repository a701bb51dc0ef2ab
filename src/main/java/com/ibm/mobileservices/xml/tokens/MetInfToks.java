/*
 * Declares the meta information element names as string constants, each with an int index, and
 * passes the names to the Toks constructor with the "syncml:metinf" string and the numbers 1 and
 * 1. The array order matches the indexes, so the strings and ints form one table that callers use
 * through the static constants.
 */
package com.ibm.mobileservices.xml.tokens;

public class MetInfToks extends Toks {

	// element names
	public final static String s_ANCHOR = "Anchor";
	public final static String s_EMI = "EMI";
	public final static String s_FORMAT = "Format";
	public final static String s_FREEID = "FreeID";
	public final static String s_FREEMEM = "FreeMem";
	public final static String s_LAST = "Last";
	public final static String s_MARK = "Mark";
	public final static String s_MAXMSGSIZE = "MaxMsgSize";
	public final static String s_MEM = "Mem";
	public final static String s_METINF = "MetInf";
	public final static String s_NEXT = "Next";
	public final static String s_NEXTNONCE = "NextNonce";
	public final static String s_SHAREDMEM = "SharedMem";
	public final static String s_SIZE = "Size";
	public final static String s_TYPE = "Type";
	public final static String s_VERSION = "Version";

	// element indexes
	public final static int i_ANCHOR = 5;
	/**
	 * Indexes run without gaps from 5 to 20, in the order of the names array. Anchor is at array
	 * position 0 and gets 5, and Version is at position 15 and gets 20.
	 */
	public final static int i_EMI = 6;
	public final static int i_FORMAT = 7;
	public final static int i_FREEID = 8;
	public final static int i_FREEMEM = 9;
	public final static int i_LAST = 10;
	public final static int i_MARK = 11;
	public final static int i_MAXMSGSIZE = 12;
	public final static int i_MEM = 13;
	public final static int i_METINF = 14;
	public final static int i_NEXT = 15;
	public final static int i_NEXTNONCE = 16;
	public final static int i_SHAREDMEM = 17;
	public final static int i_SIZE = 18;
	public final static int i_TYPE = 19;
	public final static int i_VERSION = 20;

	public final static String copyrightNotice = "Licensed Materials - Property of Acme Corp. (c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	public MetInfToks() {
		// The 16 names must stay in the order of the i_ constants. SharedMem is 17 here but 27 in
		// the device information table, and Size is 18 here but 28 there, so these indexes cannot
		// be swapped between classes.
		super(
				1,
				1,
				"syncml:metinf",
				new String[] { s_ANCHOR, s_EMI, s_FORMAT, s_FREEID, s_FREEMEM, s_LAST, s_MARK, s_MAXMSGSIZE, s_MEM,
						s_METINF, s_NEXT, s_NEXTNONCE, s_SHAREDMEM, s_SIZE, s_TYPE, s_VERSION },
				null, null);
	}

}
