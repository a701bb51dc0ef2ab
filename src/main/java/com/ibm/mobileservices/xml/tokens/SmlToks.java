/*
 * Declares the core element names as string constants, each with an int index, and passes them to
 * the Toks constructor with the "SYNCML:SYNCML1.0" string and the numbers 0 and 0. The names array
 * follows the index order, so the strings and ints form one table that callers read through the
 * static constants. Unlike the other two token classes, the index run here has a gap. An empty
 * string in the array keeps the array positions lined up with the declared indexes past that gap.
 */
package com.ibm.mobileservices.xml.tokens;

public class SmlToks extends Toks {

	// element names
	public final static String s_ADD = "Add";
	public final static String s_ALERT = "Alert";
	public final static String s_ARCHIVE = "Archive";
	public final static String s_ATOMIC = "Atomic";
	public final static String s_CHAL = "Chal";
	public final static String s_CMD = "Cmd";
	public final static String s_CMDID = "CmdID";
	public final static String s_CMDREF = "CmdRef";
	public final static String s_COPY = "Copy";
	public final static String s_CRED = "Cred";
	public final static String s_DATA = "Data";
	public final static String s_DELETE = "Delete";
	public final static String s_EXEC = "Exec";
	public final static String s_FINAL = "Final";
	public final static String s_GET = "Get";
	public final static String s_ITEM = "Item";
	public final static String s_LANG = "Lang";
	public final static String s_LOCNAME = "LocName";
	public final static String s_LOCURI = "LocURI";
	public final static String s_MAP = "Map";
	public final static String s_MAPITEM = "MapItem";
	public final static String s_META = "Meta";
	public final static String s_MSGID = "MsgID";
	public final static String s_MSGREF = "MsgRef";
	public final static String s_NORESP = "NoResp";
	public final static String s_NORESULTS = "NoResults";
	public final static String s_PUT = "Put";
	public final static String s_REPLACE = "Replace";
	public final static String s_RESPURI = "RespURI";
	public final static String s_RESULTS = "Results";
	public final static String s_SEARCH = "Search";
	public final static String s_SEQUENCE = "Sequence";
	public final static String s_SESSIONID = "SessionID";
	public final static String s_SFTDEL = "SftDel";
	public final static String s_SOURCE = "Source";
	public final static String s_SOURCEREF = "SourceRef";
	public final static String s_STATUS = "Status";
	public final static String s_SYNC = "Sync";
	public final static String s_SYNCBODY = "SyncBody";
	public final static String s_SYNCHDR = "SyncHdr";
	public final static String s_SYNCML = "SyncML";
	public final static String s_TARGET = "Target";
	public final static String s_TARGETREF = "TargetRef";
	public final static String s_VERDTD = "VerDTD";
	public final static String s_VERPROTO = "VerProto";

	// element indexes
	public final static int i_ADD = 5;
	/**
	 * Indexes go up by one from 5 in the order of the names array, so each equals the array
	 * position plus 5. For example, Add is at position 0 and gets 5, and TargetRef is at position
	 * 42 and gets 47.
	 */
	public final static int i_ALERT = 6;
	public final static int i_ARCHIVE = 7;
	public final static int i_ATOMIC = 8;
	public final static int i_CHAL = 9;
	public final static int i_CMD = 10;
	public final static int i_CMDID = 11;
	public final static int i_CMDREF = 12;
	public final static int i_COPY = 13;
	public final static int i_CRED = 14;
	public final static int i_DATA = 15;
	public final static int i_DELETE = 16;
	public final static int i_EXEC = 17;
	public final static int i_FINAL = 18;
	public final static int i_GET = 19;
	public final static int i_ITEM = 20;
	public final static int i_LANG = 21;
	public final static int i_LOCNAME = 22;
	public final static int i_LOCURI = 23;
	public final static int i_MAP = 24;
	public final static int i_MAPITEM = 25;
	public final static int i_META = 26;
	public final static int i_MSGID = 27;
	public final static int i_MSGREF = 28;
	public final static int i_NORESP = 29;
	public final static int i_NORESULTS = 30;
	public final static int i_PUT = 31;
	public final static int i_REPLACE = 32;
	public final static int i_RESPURI = 33;
	public final static int i_RESULTS = 34;
	public final static int i_SEARCH = 35;
	public final static int i_SEQUENCE = 36;
	public final static int i_SESSIONID = 37;
	public final static int i_SFTDEL = 38;
	public final static int i_SOURCE = 39;
	public final static int i_SOURCEREF = 40;
	public final static int i_STATUS = 41;
	public final static int i_SYNC = 42;
	public final static int i_SYNCBODY = 43;
	public final static int i_SYNCHDR = 44;
	public final static int i_SYNCML = 45;
	public final static int i_TARGET = 46;
	public final static int i_TARGETREF = 47;
	/**
	 * No name uses 48, so VerDTD and VerProto sit one above where a gapless run would put them.
	 * Any new constant here must keep the array in step with that gap.
	 */
	public final static int i_VERDTD = 49;
	public final static int i_VERPROTO = 50;

	public final static String copyrightNotice = "Licensed Materials - Property of Acme Corp. (c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	public SmlToks() {
		// The array has 46 entries covering indexes 5 through 50. Without the placeholder, VerDTD
		// would move to position 43, which gives index 48 instead of its declared 49, and VerProto
		// would get 49 instead of 50. VerDTD and SourceRef have different indexes in the device
		// information table.
		super(
				0,
				0,
				"SYNCML:SYNCML1.0",
				// the empty entry fills the unused index 48
				new String[] { s_ADD, s_ALERT, s_ARCHIVE, s_ATOMIC, s_CHAL, s_CMD, s_CMDID, s_CMDREF, s_COPY, s_CRED,
						s_DATA, s_DELETE, s_EXEC, s_FINAL, s_GET, s_ITEM, s_LANG, s_LOCNAME, s_LOCURI, s_MAP, s_MAPITEM,
						s_META, s_MSGID, s_MSGREF, s_NORESP, s_NORESULTS, s_PUT, s_REPLACE, s_RESPURI, s_RESULTS,
						s_SEARCH, s_SEQUENCE, s_SESSIONID, s_SFTDEL, s_SOURCE, s_SOURCEREF, s_STATUS, s_SYNC,
						s_SYNCBODY, s_SYNCHDR, s_SYNCML, s_TARGET, s_TARGETREF, "", s_VERDTD, s_VERPROTO },
				null, null);
	}
}
