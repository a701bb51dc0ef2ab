/*
 * Declares the device information element names as string constants, each with an int index, and
 * passes the names to the Toks constructor along with the "syncml:devinf" string and the numbers 2
 * and 2. The names array is given in the same order as the indexes, so the strings and ints form
 * one table that callers can use through the static constants without an instance. Only the
 * constructor touches Toks. The constants are static and final, and the class holds no other
 * state.
 */
package com.ibm.mobileservices.xml.tokens;

public class DevInfToks extends Toks {

	// element names
	public final static String s_CTCAP = "CTCap";
	/**
	 * Each value is the exact element tag text, case included. The two preference names, Rx-Pref
	 * and Tx-Pref, contain a hyphen that the Java constant names spell as an underscore.
	 */
	public final static String s_CTTYPE = "CTType";
	public final static String s_DATASTORE = "DataStore";
	public final static String s_DATATYPE = "DataType";
	public final static String s_DEVID = "DevID";
	public final static String s_DEVINF = "DevInf";
	public final static String s_DEVTYP = "DevTyp";
	public final static String s_DISPLAYNAME = "DisplayName";
	public final static String s_DSMEM = "DSMem";
	public final static String s_EXT = "Ext";
	public final static String s_FWV = "FwV";
	public final static String s_HWV = "HwV";
	public final static String s_MAN = "Man";
	public final static String s_MAXGUIDSIZE = "MaxGUIDSize";
	public final static String s_MAXID = "MaxID";
	public final static String s_MAXMEM = "MaxMem";
	public final static String s_MOD = "Mod";
	public final static String s_OEM = "OEM";
	public final static String s_PARAMNAME = "ParamName";
	public final static String s_PROPNAME = "PropName";
	public final static String s_RX = "Rx";
	public final static String s_RX_PREF = "Rx-Pref";
	public final static String s_SHAREDMEM = "SharedMem";
	public final static String s_SIZE = "Size";
	public final static String s_SOURCEREF = "SourceRef";
	public final static String s_SWV = "SwV";
	public final static String s_SYNCCAP = "SyncCap";
	public final static String s_SYNCTYPE = "SyncType";
	public final static String s_TX = "Tx";
	public final static String s_TX_PREF = "Tx-Pref";
	public final static String s_VALENUM = "ValEnum";
	public final static String s_VERCT = "VerCT";
	public final static String s_VERDTD = "VerDTD";
	public final static String s_XNAM = "Xnam";
	public final static String s_XVAL = "Xval";

	// element indexes
	public final static int i_CTCAP = 5;
	/**
	 * Indexes start at 5 and go up by one, following the names array in the constructor. Each
	 * index equals the name's array position plus 5. For example, CTCap is at position 0 and gets
	 * 5, and Xval is at position 34 and gets 39.
	 */
	public final static int i_CTTYPE = 6;
	public final static int i_DATASTORE = 7;
	public final static int i_DATATYPE = 8;
	public final static int i_DEVID = 9;
	public final static int i_DEVINF = 10;
	public final static int i_DEVTYP = 11;
	public final static int i_DISPLAYNAME = 12;
	public final static int i_DSMEM = 13;
	public final static int i_EXT = 14;
	public final static int i_FWV = 15;
	public final static int i_HWV = 16;
	public final static int i_MAN = 17;
	public final static int i_MAXGUIDSIZE = 18;
	public final static int i_MAXID = 19;
	public final static int i_MAXMEM = 20;
	public final static int i_MOD = 21;
	public final static int i_OEM = 22;
	public final static int i_PARAMNAME = 23;
	public final static int i_PROPNAME = 24;
	public final static int i_RX = 25;
	public final static int i_RX_PREF = 26;
	public final static int i_SHAREDMEM = 27;
	public final static int i_SIZE = 28;
	public final static int i_SOURCEREF = 29;
	public final static int i_SWV = 30;
	public final static int i_SYNCCAP = 31;
	public final static int i_SYNCTYPE = 32;
	public final static int i_TX = 33;
	public final static int i_TX_PREF = 34;
	public final static int i_VALENUM = 35;
	public final static int i_VERCT = 36;
	public final static int i_VERDTD = 37;
	public final static int i_XNAM = 38;
	public final static int i_XVAL = 39;

	public final static String copyrightNotice = "Licensed Materials - Property of Acme Corp. (c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	public DevInfToks() {
		// The array must list the names in exactly the order of the i_ constants. Its 35 entries
		// cover indexes 5 through 39, so inserting or removing a name in the middle shifts every
		// later index. SharedMem, Size, SourceRef and VerDTD also appear in the other token
		// classes under different indexes, so an index only has meaning with the class that
		// defines it.
		super(
				2, 2, "syncml:devinf",
				new String[] { s_CTCAP, s_CTTYPE, s_DATASTORE, s_DATATYPE, s_DEVID, s_DEVINF, s_DEVTYP,
						s_DISPLAYNAME, s_DSMEM, s_EXT, s_FWV, s_HWV, s_MAN, s_MAXGUIDSIZE, s_MAXID, s_MAXMEM, s_MOD,
						s_OEM, s_PARAMNAME, s_PROPNAME, s_RX, s_RX_PREF, s_SHAREDMEM, s_SIZE, s_SOURCEREF, s_SWV,
						s_SYNCCAP, s_SYNCTYPE, s_TX, s_TX_PREF, s_VALENUM, s_VERCT, s_VERDTD, s_XNAM, s_XVAL },
				null, null);
	}
}
