/*
 * Authenticates a client through the singleton DSYDatabase, by LTPA token or by username and
 * password. It then walks the client's applications and their custom subscriptions on an adapter
 * named AgentAdapter or Agent Adapter, looking for one whose settings string permits the requested
 * database and procedure. getDBInfo drives the search, and parseOther splits each subscription's
 * semicolon-separated key=value settings into database names, procedure names and a database user.
 * parseOther passes the password text to decrypt, which runs fixed-size blocks through CmnEncrypt
 * and the des routine under the fixed key field. Results and an error code stay in instance fields
 * that callers read through getters after getDBInfo returns.
 */
package com.ibm.mobileservices.adapter.agent;

import com.ibm.mobileservices.admin.adapter.Adapter;
import com.ibm.mobileservices.admin.application.Application;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.admin.subscription.custom.SubscriptionCustom;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Validates a user and looks up the Agent Adapter subscription that
 * grants access to a database procedure, along with its database credentials.
 */
public class AgentDBInfo 
{
	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Keys recognised in a subscription's settings string; parseOther lower-cases each key before
	 * comparing it with equals, so DBNAME, PROCNAME and USER must stay lower case.
	 */
	private static String USER     = "username";
	private static String PWD      = "password";
	/**
	 * Located with a case-sensitive indexOf in parseOther, so only this exact spelling finds the
	 * text handed to decrypt.
	 */
	private static String PWD_EQUAL= "password=";
	private static String DBNAME   = "dbname";
	private static String PROCNAME = "procname";
	private static String SEP_EQUAL= "=";
	private static String SEP_SEMICOLON = ";";
	/**
	 * Both spellings are accepted, and each is compared with the adapter's name ignoring case.
	 */
	private static String AGENT_ADAPTER   = "AgentAdapter";
	private static String AGENT_ADAPTER2  = "Agent Adapter";
	/**
	 * Codes left in errorCode for getError; every failure path of getDBInfo sets one except an
	 * LDAP exception, which returns false and keeps whatever code was there before.
	 */
	private static String ERR_USER_NOTFOUND = "59101";
	private static String ERR_PASSWORD_NOTMATCH = "59102";
	@SuppressWarnings("unused")
	private static String ERR_GROUP_NOTFOUND = "59103"; 
	private static String ERR_APPLICATION_NOTFOUND = "59104";
	private static String ERR_SUBSCRIPTION_NOTFOUND = "59105";
	private static String ERR_SUBSCRIPTION_NOTCOMPLETE = "59106";

	/**
	 * Assigned on each getDBInfo call; log and logUsernameSubscriptionname dereference it, so
	 * getDBInfo must have run first.
	 */
	private DSYDatabase dsyDB;
	private String procName;
	private String dbName;
	private String dbUsername;
	private String dbPassword;
	/**
	 * Parallel lists filled by parseOther and paired by index in getDBInfo, so a settings string
	 * must list dbname and procname entries in matching order. They are created once per getDBInfo
	 * call and are not cleared between subscriptions, so entries from earlier subscriptions in the
	 * same call remain.
	 */
	private Vector  subProcNameVec;
	private Vector  subDBNameVec;
	/**
	 * Starts empty and is not reset when getDBInfo begins, so a successful call leaves any code
	 * set by an earlier failed call.
	 */
	private String errorCode = "";
	private String subName = "";
	private String userName = "";

	/**
	 * Returns true as soon as some index k pairs dbName with procName in the collected lists, and
	 * getDbUsername and getDbPassword then hold what parseOther read. On false, getError tells
	 * why. dbName and procName must be non-null once a pair is compared, since equalsIgnoreCase is
	 * called on them.
	 */
	public boolean getDBInfo(String username, String password, String procName, String dbName,
			String LTPATokenString, String LTPARemoteUser ) 
	{
		DSYUtilities.traceEntry(this.getClass().getName(), "getDBInfo", null);

		boolean bFoundSub = false;
		// Recorded before any check, so getUserName reports the name even when the lookup or
		// validation fails.
		this.userName = username;

		dsyDB = DSYDatabase.getSingleInstance();

		Client client = null;
		try {
			// With a token, the client is found from the remote user paired with that token rather
			// than from username, and the password check below is skipped.
			if (LTPATokenString != null) {
				client = dsyDB.getClientByName(LTPARemoteUser, LTPATokenString);
			}
			else {
				client = dsyDB.getClientByName(username);
			}
		}
		catch( DSYLDAPException ldapE ) {
			DSYUtilities.traceException(this.getClass().getName(), "getDBInfo", ldapE);
			return false;
		}

		if( client == null ) {
			errorCode = ERR_USER_NOTFOUND;
			return false;
		}
		// Fresh vectors for this call; they gather entries from every matching subscription
		// visited before a match is found.
		subDBNameVec = new Vector();
		subProcNameVec = new Vector();

		// the password is only checked when no LTPA token is given
		if (LTPATokenString == null) {
			if( !dsyDB.validate(client, username, password) ) {
				errorCode = ERR_PASSWORD_NOTMATCH;
				return false;
			}
		}

		Vector apps = dsyDB.getApplications(client);
		if( apps.size() == 0 ) {
			errorCode = ERR_APPLICATION_NOTFOUND;
			return false;
		}

		for( int i=0; i<apps.size(); i++ )
		{
			Application app = (Application)apps.elementAt(i);
			Vector subs = app.getSubscriptions();
			for( int j=0; j<subs.size(); j++ )
			{
				Subscription sub = (Subscription)subs.elementAt(j);
				Adapter adapter = sub.getAdapter();
				// Only custom subscriptions on an adapter with either name are parsed; any other
				// subscription is passed over and leaves bFoundSub unchanged.
				if( sub.isTypeCustom() && 
						(adapter.getName().equalsIgnoreCase(AGENT_ADAPTER) || 
								adapter.getName().equalsIgnoreCase(AGENT_ADAPTER2)) )
				{
					bFoundSub = true;
					subName = sub.getName();
					SubscriptionCustom cust = sub.getObjectAsCustom();
					String other = cust.getOther();

					// parseOther returns nonzero only when the settings string is null.
					if( parseOther( other ) != 0 )
					{
						errorCode = ERR_SUBSCRIPTION_NOTCOMPLETE;
						return false;
					}

					// Because the vectors accumulate, this compares totals gathered so far. Two
					// subscriptions that each list one dbname and one procname give sizes 2 and 2.
					if( subDBNameVec.size() != subProcNameVec.size() ) {
						errorCode = ERR_SUBSCRIPTION_NOTCOMPLETE;
						return false;
					}

					// Example: dbname=SAMPLE;procname=P1 gives the pair (SAMPLE, P1) at some index
					// k, and a request for sample and p1 matches it because both comparisons
					// ignore case.
					for( int k = 0; k < subDBNameVec.size(); k++ ) {
						String subDBName = (String)subDBNameVec.elementAt(k);
						String subProcName = (String)subProcNameVec.elementAt(k);
						if( subProcName != null && subDBName != null ) {
							if( dbName.equalsIgnoreCase(subDBName) &&
									( procName.equalsIgnoreCase(subProcName) 
											|| 
											// "procedureCOLUMNS" matches any
											// procedure of the database
											procName.equals("procedureCOLUMNS") ) )
								return true;
						}
					}
				} // if( adapter.getName()
			} // for subs
		} // for apps

		// Reaching here means no pair matched: 59105 if no Agent Adapter subscription was seen,
		// otherwise 59106.
		if( bFoundSub == false )
			errorCode = ERR_SUBSCRIPTION_NOTFOUND;
		else
			errorCode = ERR_SUBSCRIPTION_NOTCOMPLETE;

		return false;
	}

	/**
	 * These getters are meaningful only after getDBInfo returned true; after false they may hold
	 * values from a partly parsed subscription or from an earlier call.
	 */
	public String getDbUsername() {
		return dbUsername;
	}

	public String getDbPassword() {
		return dbPassword;
	}

	public String getError() {
		return errorCode;
	}

	public String getSubName() {
		return subName;
	}

	public String getUserName() {
		return userName;
	}


	public boolean log(String msgNum, String[] msgValues) {
		return dsyDB.log(msgNum, msgValues);
	}

	public boolean logUsernameSubscriptionname(String msgNum, String[] msgValues, 
			String aUsername, String aSubscriptionname)
	{
		return dsyDB.logUsernameSubscriptionname(msgNum, msgValues, 
				aUsername, aSubscriptionname);
	}


	/**
	 * Reads tokens left to right and stops at the password key, so entries placed after it are
	 * never added. Example: dbname=DB1;procname=P1;username=u1;password=xyz; yields DB1, P1 and
	 * u1, and decrypt receives xyz. Repeated dbname or procname entries append, and a repeated
	 * username overwrites dbUsername.
	 */
	private int parseOther(String other)
	{
		int rc = 0;
		boolean bContinue = true;

		DSYUtilities.traceEntry(this.getClass().getName(), "parseOther", null);

		if (other == null)
			return 1;
		// The encrypted password is read directly from the string, up to but
		// excluding its last character.
		int nIndex = other.indexOf(PWD_EQUAL, 0);
		if (nIndex != -1)
		{
			// The value runs to one character before the end of the whole string, so the password
			// entry must come last and be followed by exactly one terminator; with password=xyz;
			// the text passed on is xyz.
			String strTemp = other.substring(nIndex + PWD_EQUAL.length(), other.length() - 1);
			dbPassword = (decrypt(strTemp));
		}

		// The whole string, including the password entry, is tokenized again here; the password
		// value already read above is not taken from these tokens.
		StringTokenizer strTok1 = new StringTokenizer(other, AgentDBInfo.SEP_SEMICOLON);
		while( bContinue && strTok1.hasMoreTokens() ) {
			String keyValue = strTok1.nextToken().trim();

			StringTokenizer strTok2 = new StringTokenizer(keyValue, AgentDBInfo.SEP_EQUAL);

			// A non-password key with no =value part makes the second nextToken throw
			// NoSuchElementException, which parseOther does not catch.
			String key = strTok2.nextToken().toLowerCase().trim();
			String value = null;
			if( !key.equalsIgnoreCase(PWD) )
			{
				value = strTok2.nextToken().trim();
			}
			// stop at the password key; its value was read above
			else
			{
				bContinue = false;
			}

			// Keys other than dbname, procname and username are ignored. The password key also
			// falls through here with a null value and matches none of these three.
			if( key.equals(DBNAME) )
				subDBNameVec.addElement(value);
			else if( key.equals(PROCNAME) )
				subProcNameVec.addElement(value);
			else if( key.equals(USER) )
			{
				dbUsername = value;
			}
		}
		return rc;
	}

	/**
	 * The fixed key passed to des by CmnEncrypt for every block.
	 */
	private DSYENimmenseFed key = new DSYENimmenseFed(0x7269715C,0x0000016B);
	/**
	 * After the first des call, bit[n] holds 1 << (n-1) for n from 1 to 32; index 0 stays unused.
	 */
	private int[] bit = new int[33];
	/**
	 * Subkeys 1 to 16 built by ks; des reallocates the array on each call.
	 */
	private DSYENgreatFed kns[];
	/**
	 * Equals 1 until the first des call fills bit.
	 */
	private int initflag = 1;
	/**
	 * Key state carried from one ks call to the next; ks with n == 1 reloads it, so the subkeys
	 * must be built in order from 1 to 16.
	 */
	private DSYENimmenseFed icd = new DSYENimmenseFed();
	/**
	 * The result slot written by intToStrD and returned by CmnEncrypt; CmnEncrypt is synchronized,
	 * so one call's write and return of this field are not interleaved with another call on the
	 * same object.
	 */
	private String outStr = new String();

	/**
	 * Password encryption logic.
	 */
	private synchronized String encrypt(String in)
	{
		// Encrypt in 8 byte blocks (ECB mode)
		String strInput = in;
		StringBuffer sbEncrypted = new StringBuffer();
		int nInLength = strInput.length();

		String strTemp;
		int nLoop = nInLength/8;
		for (int i = 0; i < nLoop; i++)
		{
			strTemp = strInput.substring(8 *i, (8 * (i+1)));
			sbEncrypted.append(CmnEncrypt(strTemp, true));
		}

		strTemp = strInput.substring(nLoop * 8, nInLength);
		if (strTemp.length() > 0)
			sbEncrypted.append(CmnEncrypt(strTemp, true));

		String strEncrypted = sbEncrypted.toString();

		return strEncrypted;
	}

	/**
	 * Cuts the text into 12-character blocks, 8 data characters followed by 4 flag characters, and
	 * joins the text of each block. A 24-character input gives two blocks and at most 16 output
	 * characters. A shorter trailing block still goes to CmnEncrypt, where strToIntD returns
	 * without packing it.
	 */
	private synchronized String decrypt(String in)
	{
		// Decrypt in 12 character blocks (ECB mode)
		String strInput = in;
		StringBuffer sbDecrypted = new StringBuffer();
		int nInLength = strInput.length();

		String strTemp;
		int nLoop = nInLength/12;
		for (int i = 0; i < nLoop; i++)
		{
			strTemp = strInput.substring(12 *i, (12 * (i+1)));
			sbDecrypted.append(CmnEncrypt(strTemp, false));
		}

		strTemp = strInput.substring(nLoop * 12, nInLength);
		if (strTemp.length() > 0)
			sbDecrypted.append(CmnEncrypt(strTemp, false));

		String strDecrypted = sbDecrypted.toString();

		return strDecrypted;
	}

	/**
	 * Handles one block: it packs instr into two ints, runs des on them as the l and r halves with
	 * the fixed key, and unpacks des's output into outStr. iNewkey is built from 1 for each block,
	 * so des rebuilds all 16 subkeys every time. A null instr writes nothing, and the previous
	 * outStr is returned.
	 */
	private synchronized String CmnEncrypt(String instr, boolean bEncrypt)
	{
		DSYENimmenseFed datain = new DSYENimmenseFed();
		DSYENimmenseFed dataout = new DSYENimmenseFed();
		DSYENbyteblockFed Encin = new DSYENbyteblockFed();
		DSYENbyteblockFed Encout = new DSYENbyteblockFed();

		int iIws;

		String rc = null;
		DSYENintclassFed iNewkey = new DSYENintclassFed(1);
		iIws=0;

		if( instr != null )
		{
			if (bEncrypt)
				strToIntE(Encin.BSTR, Encin.RL, instr, 8);
			else
				strToIntD(Encin.BSTR, Encin.RL, instr, 8);
			datain.l = Encin.RL[0];  
			datain.r = Encin.RL[1];
			des(datain,key,iNewkey,iIws,dataout);

			Encout.RL[0] = dataout.l; 
			Encout.RL[1] = dataout.r;
			if (bEncrypt)
				intToStrE(Encout.BSTR, Encout.RL, 8);
			else
				intToStrD(Encout.BSTR, Encout.RL, 8);
		}

		return outStr;
	}

	/**
	 * Permutes the 64-bit input through ip, runs 16 rounds of cyfun with the subkeys in kns, swaps
	 * the halves and permutes through ipm into out. Bits 1 to 32 live in r and bits 33 to 64 in l,
	 * as getbit reads them.
	 */
	private void des(DSYENimmenseFed inp, DSYENimmenseFed key, DSYENintclassFed newkey, int isw, DSYENimmenseFed out)
	{
		// Fresh subkey objects on every call, so subkeys last only for this call; newkey.i must be
		// 1 here or the rounds use freshly constructed ones.
		this.kns = new DSYENgreatFed[17];  // zero element is not used.
		DSYENlongclassFed ic = new DSYENlongclassFed();
		DSYENimmenseFed itmp = new DSYENimmenseFed();

		int  i;
		int  j,k;
		for(i=0;i<17;i++)	
		{
			kns[i] = new DSYENgreatFed();
		}

		// One-time fill: bit[1] is 1, bit[2] is 2, up to bit[32] = 1 << 31. getbit and cyfun index
		// it from 1.
		if (initflag == 1)
		{
			initflag = 0; bit[1] = 1;
			for(j=2;j<=32;j++)
				bit[j] = bit[j-1] << 1;
		}
		if (newkey.i == 1)
		{
			newkey.i = 0;
			for (i=1; i<=16; ++i)	ks( key, i, this.kns[i] );
		}
		itmp.l = 0; itmp.r = 0;
		// Each step shifts left and brings in one bit, so the bit that ip[j] names lands at bit j
		// of r and the bit ip[k] names lands at bit k-32 of l.
		for(j=32,k=64;j>=1;--j,--k)		
		{
			itmp.r = (itmp.r << 1) | getbit(inp,ip[j],32);
			itmp.l = (itmp.l << 1) | getbit(inp,ip[k],32);
		}
		for(i=1;i<=16;++i)
		{
			int ii;
			ii = (isw==1) ? 16 : i;

			// Each round: ic.l becomes cyfun of l and the subkey, XORed with r; then r takes the
			// old l, and l takes ic.l.
			cyfun(itmp.l,kns[ii],ic);
			ic.l = ic.l ^ itmp.r;
			itmp.r = itmp.l;
			itmp.l = ic.l;
		}
		// One more swap after the last round, before the output permutation.
		ic.l = itmp.r; itmp.r = itmp.l; itmp.l = ic.l;
		out.l = 0; out.r = 0;
		for(j=32,k=64;j>=1;--j,--k)		
		{
			out.r = (out.r <<1) | getbit(itmp,ipm[j],32);
			out.l = (out.l <<1) | getbit(itmp,ipm[k],32);
		}
	}

	/**
	 * Reads bit bitno of a value split as r (bits 1 to nbits) and l (the bits above). With nbits
	 * 32, bitno 40 tests bit[8], mask 0x80, of l.
	 */
	private int getbit(DSYENimmenseFed source, int bitno, int nbits )
	{
		if (bitno <= nbits) return ( (bit[bitno] &  source.r) != 0 ) ? 1 : 0;
		else return ( (bit[bitno-nbits] & source.l) != 0 ) ? 1 : 0;
	}

	// n == 1 initializes the key state; each call produces subkey n.
	private synchronized void ks(DSYENimmenseFed key,int n,DSYENgreatFed kn)	
	{
		// For n == 1, loads icd through ipci: bits 1 to 28 into r and 29 to 56 into l. It then
		// applies the shift step once for n = 1, 2, 9 or 16 and twice otherwise, and picks 48 bits
		// into the three shorts of kn.
		int j,k;
		if (n == 1) {
			this.icd.l = this.icd.r = 0;
			for(j=28,k=56;j>=1;--j,--k)	
			{
				this.icd.r = (this.icd.r << 1) | getbit(key,ipci[j],32);
				this.icd.l = (this.icd.l << 1) | getbit(key,ipci[k],32);
			}
		}
		int i;
		int it;
		if (n==1 || n==2 || n==9 || n==16) it = 1; else it = 2;
		for(i=1;i<=it;++i)
		{
			this.icd.r = (this.icd.r | ((this.icd.r&1)<<28)) >> 1;
			this.icd.r = (this.icd.l | ((this.icd.l&1)<<28)) >> 1;
		}
		kn.l = kn.c = kn.r = 0;
		// getbit is called with nbits 28, so ipc2 entries 1 to 28 read icd.r and 29 to 56 read
		// icd.l. Entry j lands at bit j of kn.r, entry k at bit k-16 of kn.c, and entry i at bit
		// i-32 of kn.l.
		for(j=16,k=32,i=48;j>=1;--j,--k,--i)
		{
			kn.r =(short) ((kn.r << 1) | (short)getbit(this.icd,ipc2[j],28));
			kn.c =(short)  ((kn.c << 1) | (short)getbit(this.icd,ipc2[k],28));
			kn.l =(short)  ((kn.l << 1) | (short)getbit(this.icd,ipc2[i],28));
		}
	}

	/**
	 * Round function: expands ir to 48 bits through iet into the three shorts of ie and XORs them
	 * with the subkey. It splits the result into eight 6-bit groups, looks each one up in is and
	 * maps it through ibin to 4 bits, then permutes the 32-bit result through ipp into iout.l.
	 */
	private void cyfun(int ir,DSYENgreatFed k,DSYENlongclassFed iout)
	{
		DSYENgreatFed ie = new DSYENgreatFed();
		int[] iec = new int[9];

		int j,l,m,x,y,z;

		ie.l = ie.c = ie.r = 0;

		for(j=16,l=32,m=48;j>=1;--j,--l,--m)	
		{
			x  = ((bit[iet[j]] & ir) != 0 ) ? 1 : 0;
			y  = ((bit[iet[l]] & ir) != 0 ) ? 1 : 0;
			z  = ((bit[iet[m]] & ir) != 0 ) ? 1 : 0;
			ie.r =(short)  ((ie.r << 1) | x);
			ie.c =(short)  ((ie.c << 1) | y);
			ie.l =(short)  ((ie.l << 1) | z);
		}
		ie.r = (short)(ie.r ^ k.r); ie.c = (short) (ie.c ^ k.c); ie.l = (short)(ie.l ^ k.l);

		// iec[1] to iec[4] take 6 bits at a time from ietmp1 (bits 1-6, 7-12, 13-18, 19-24).
		// iec[5] to iec[8] take the low 6 bits of successive bytes of ietmp2.
		int ietmp1 = (ie.c << 16) + ie.r;
		int ietmp2 = (ie.l << 8) + (ie.c >> 8);  

		for (j=1,m=5;j<=4;++j,++m)		{
			iec[j] = ietmp1 & 0x3f; iec[m] = ietmp2 & 0x3f;
			ietmp1 = ietmp1 >> 6; ietmp2 = ietmp2 >> 8;
		}
		int itmp=0;

		int irow, icol, iss;

		// irow takes bit 1 as its high bit and bit 6 as its low bit, and icol takes bits 2 to 5 in
		// reversed order. Example: j = 0x21 gives irow 3 and icol 0. Group 8 is shifted in first,
		// so it ends in the top four bits of itmp.
		for (int jj = 8; jj >= 1; --jj)		{
			j = iec[jj];
			irow = ((j&1)<<1) + ((j&32)>>5);
			icol = ((j&2)<<2) + (j&4) + ((j&8)>>2) + ((j&16)>>4);
			iss = is[icol][irow][jj];
			itmp =(itmp<<4) | ibin[iss];

		}

		iout.l = 0;

		// Output bit j of iout.l is the bit of itmp that ipp[j] names.
		for(j=32;j>=1;--j)	{
			iout.l = (iout.l <<= 1) | (((bit[ipp[j]] & itmp) != 0) ? 1 : 0);
		}
	}

	private void strToIntE(char[] BSTR, int[] RL, String instr, int len )
	{
		String[]   	str = new String[2];
		byte[]      b0 = new byte[4];
		byte[]      b1 = new byte[4];

		int n0,n1,n2,n3;

		str[0] = "";
		str[1] = "";

		String buff = new String();

		int strlen =instr.length();

		if(strlen > 8)
			instr = instr.substring(0, 8);

		if(strlen != 8)
		{
			// pad with null characters
			buff = "";
			int buffer = 8 - strlen; 
			for(int i=0; i<buffer; i++)
			{
				buff = buff+"\0";

			}

			instr = instr + buff; 
			instr.length(); 


		}

		if(instr.length() <= len)
		{
			BSTR = instr.toCharArray();

			// the first four characters go to RL[0], the last four to RL[1]
			for(int i=0;i<4;i++)
				str[0] = str[0] + BSTR[i];

			for(int i=4;i<8;i++)
				str[1] = str[1] + BSTR[i];

			b0 = str[0].getBytes();
			b1 = str[1].getBytes();

			n0 = b0[0];
			n1 = b0[1] <<  8;
			n2 = b0[2] << 16;
			n3 = b0[3] << 24;
			n0 = 0x000000ff & n0; 
			n1 = 0x0000ffff & n1;
			n2 = 0x00ffffff & n2;

			RL[0] = n3 | n2 | n1 | n0;

			n0= b1[0]; 
			n1 = b1[1] << 8;
			n2 = b1[2] << 16; 
			n3 = b1[3] << 24;
			n0 = 0x000000ff & n0;
			n1 = 0x0000ffff & n1;
			n2 = 0x00ffffff & n2;

			RL[1] = n3 | n2 | n1 | n0;

		}
	}


	// Decryption version of str-to-int.  The last four characters carry flags
	// that restore zero bytes and bytes with the high bit set.
	private void strToIntD(char[] BSTR, int[] RL, String instr, int len )
	{
		// flag bits for even (first element) and odd (second element) byte positions
		byte[] supportR={(byte)0x10, (byte)0x02};
		byte[] supportS={(byte)0x20, (byte)0x04};
		byte[] cs = new byte[4];
		byte[] bb0 = new byte[4];  
		byte[] bb1 = new byte[4];
		String strB, strC, strB1, strB2;
		int n0,n1,n2,n3;
		int cPos, sPos;

		// A block that is not exactly 12 characters leaves RL untouched.
		if (instr.length() != 12)
			return;

		strB  = instr.substring(0,8);
		strC  = instr.substring(8,12);
		strB1 = strB.substring(0,4);
		strB2 = strB.substring(4,8);

		cs  = strC.getBytes();  // support byte
		bb0 = strB1.getBytes(); // swizzled bytes
		bb1 = strB2.getBytes();

		// Flag character cPos covers data bytes 2*cPos and 2*cPos+1 of the first half; characters
		// 2 and 3 cover the second half below. Example: cs[0] = 0x21 resets bb0[0] to 0, and cs[0]
		// = 0x31 turns bb0[0] into 0x80, because the zero step runs before the high-bit step.
		for(int i=0; i<4; i++)
		{
			cPos = i/2;
			sPos = i%2;

			if ( (cs[cPos] & supportS[sPos]) > 0 )
			{
				bb0[i] = 0;
			}

			if ( (cs[cPos] & supportR[sPos]) > 0 )
			{
				bb0[i] |= 0x80;	
			}
		}

		for(int i=0; i<4; i++)
		{
			cPos = 2 + (i/2);
			sPos = i%2;

			if ( (cs[cPos] & supportS[sPos]) > 0 )
			{
				bb1[i] = 0;
			}

			if ( (cs[cPos] & supportR[sPos]) > 0 )
			{
				bb1[i] |= 0x80;	
			}
		}

		// Little-endian packing: byte 0 is the lowest byte. The masks strip the sign extension a
		// negative byte brings, so only its 8 bits land; n3 needs no mask because its bits fill
		// the top byte.
		n0 = bb0[0];	n1 = bb0[1] <<  8; 	n2 = bb0[2] << 16;  n3= bb0[3] << 24;
		n0 = 0x000000ff & n0;     n1 = 0x0000ffff & n1;   	n2 = 0x00ffffff & n2;
		RL[0] = n3 | n2 | n1 | n0;

		n0= bb1[0]; 	n1 = bb1[1] << 8;  n2 = bb1[2] << 16; 	n3= bb1[3] << 24;
		n0 = 0x000000ff & n0;  n1 = 0x0000ffff & n1;     n2 = 0x00ffffff & n2;
		RL[1] = n3 | n2 | n1 | n0;
	} 


	// encryption version of int-to-str 
	private void intToStrE(char[] BSTR, int[] RL, int len )
	{
		byte[] b0 = new byte[4];
		byte[] b1 = new byte[4];
		String s1,s2,strTemp;

		byte[] cs = {(byte)0x01, (byte)0x01, (byte)0x01, (byte)0x01};  // support byte

		byte[] supportR={(byte)0x10, (byte)0x02};
		byte[] supportS={(byte)0x20, (byte)0x04};
		int cPos,sPos;

		b0[0] = (byte) (RL[0] & 0x000000ff);
		b0[1] = (byte) ((RL[0] & 0x0000ff00) >> 8);
		b0[2] = (byte) ((RL[0] & 0x00ff0000) >> 16);
		b0[3] = (byte) ((RL[0] & 0xff000000) >> 24);

		b1[0] = (byte) (RL[1] & 0x000000ff);
		b1[1] = (byte) ((RL[1] & 0x0000ff00) >> 8);
		b1[2] = (byte) ((RL[1] & 0x00ff0000) >> 16);
		b1[3] = (byte) ((RL[1] & 0xff000000) >> 24);

		for(int i=0; i<4; i++)
		{
			cPos = i/2;
			sPos = i%2;

			if (b0[i] == 0)    
			{
				b0[i] = 1;  // a zero byte is stored as 1 and flagged
				cs[cPos] |= supportS[sPos];  
			}
			else if ( b0[i] < 0 )
			{
				b0[i] &= 0x7F;        
				cs[cPos] |= supportR[sPos];

				if (b0[i] == 0)    
				{
					b0[i] = 1;  // a zero byte is stored as 1 and flagged
					cs[cPos] |= supportS[sPos];  
				}
			}
		}

		for(int i=0; i<4; i++)
		{
			cPos = 2 + (i/2);
			sPos = i%2;

			if( b1[i] == 0)
			{
				b1[i] = 1; // a zero byte is stored as 1 and flagged
				cs[cPos] |= supportS[sPos];			
			}
			else if ( b1[i] < 0 )
			{
				b1[i] &= 0x7F;        
				cs[cPos] |= supportR[sPos];

				if (b1[i] == 0)    
				{
					b1[i] = 1;  // a zero byte is stored as 1 and flagged
					cs[cPos] |= supportS[sPos];  
				}
			}
		}

		s1 = new String(b0); s2 = new String(b1);
		strTemp = s1 + s2 + new String(cs);

		outStr = strTemp;	
	}  // int-to-Str-E

	/**
	 * Unpacks RL[0], then RL[1], low byte first, into 8 bytes and decodes them with the platform
	 * default charset. Example: RL[0] = 0x00006261 and RL[1] = 0 give "ab" followed by six '\0'
	 * characters, which are then stripped.
	 */
	private void intToStrD(char[] BSTR, int[] RL, int len )
	{
		byte[] b0 = new byte[4];
		byte[] b1 = new byte[4];
		String s1,s2,strTemp;

		b0[0] = (byte) (RL[0] & 0x000000ff);
		b0[1] = (byte) ((RL[0] & 0x0000ff00) >> 8);
		b0[2] = (byte) ((RL[0] & 0x00ff0000) >> 16);
		b0[3] = (byte) ((RL[0] & 0xff000000) >> 24);

		b1[0] = (byte) (RL[1] & 0x000000ff);
		b1[1] = (byte) ((RL[1] & 0x0000ff00) >> 8);
		b1[2] = (byte) ((RL[1] & 0x00ff0000) >> 16);
		b1[3] = (byte) ((RL[1] & 0xff000000) >> 24);

		s1 = new String(b0); s2 = new String(b1);
		strTemp = s1 + s2;

		byte[] bT2 = new byte[8];
		bT2 = strTemp.getBytes();

		// strip the trailing null padding
		int nPos;
		// If all eight characters are '\0', nPos ends at -1 and the result is empty.
		for (nPos = 7; nPos >= 0; nPos--)
		{
			if (strTemp.charAt(nPos) == '\0')
				continue;
			else
				break;
		}
		outStr = strTemp.substring(0, nPos+1);
	}

	void printKey() { }

	/**
	 * The tables below keep a leading 0 at index 0 so bit numbers can index them directly; des
	 * reads ip for the input bits and ipm for the output bits.
	 */
	private final int ip[] = { 0,
			58, 50, 42, 34, 26, 18, 10, 2, 60, 52, 44, 36, 28, 20, 12, 4,
			62, 54, 46, 38, 30, 22, 14, 6, 64, 56, 48, 40, 32, 24, 16, 8,
			57, 49, 41, 33, 25, 17,  9,  1, 59, 51, 43, 35, 27, 19, 11, 3,
			61, 53, 45, 37, 29, 21, 13,  5, 63, 55, 47, 39, 31, 23, 15, 7};
	private final int ipm[] = { 0,
			40,  8, 48, 16, 56, 24, 64, 32, 39,  7, 47, 15, 55, 23, 63, 31,
			38,  6, 46, 14, 54, 22, 62, 30, 37,  5, 45, 13, 53, 21, 61, 29, 36,  4, 44, 12, 52, 20, 60, 28, 35,  3,
			43, 11, 51, 19, 59, 27, 34,  2, 42, 10, 50, 18, 58, 26, 33,  1, 41,  9, 49, 17, 57, 25};

	// used by ks function
	private final int ipci[] = { 0,
			57, 49, 41, 33, 25, 17,   9,  1, 58, 50, 42, 34, 26, 18,
			10,  2, 59, 51, 43, 35,  27, 19, 11,  3, 60, 52, 44, 36,
			63, 55, 47, 39, 31, 23,  15,  7, 62, 54, 46, 38, 30, 22,
			14,  6, 61, 53, 45, 37,  29, 21, 13,  5, 28, 20, 12,  4};

	/**
	 * ks reads ipc2 to pick 48 subkey bits from the 56-bit state in icd.
	 */
	private final int ipc2[] = { 0,
			14, 17, 11, 24,  1,  5,  3, 28, 15,  6, 21, 10, 23, 19, 12,  4,
			26,  8, 16,  7, 27, 20, 13,  2, 41, 52, 31, 37, 47, 55, 30, 40,
			51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32};

	/**
	 * cyfun reads these 48 entries, each a bit number from 1 to 32 of the round input, with some
	 * numbers repeated.
	 */
	private final int iet[] = { 0,
			32,  1,  2,  3,  4,  5, 4, 5, 6, 7, 8, 9, 8, 9, 10, 11, 12, 13,
			12, 13, 14, 15, 16, 17, 16, 17, 18, 19, 20, 21, 20, 21,
			22, 23, 24, 25, 24, 25, 26, 27, 28, 29, 28, 29, 30, 31, 32,  1 };

	/**
	 * Indexed as [icol][irow][group]: 16 columns, 4 rows and groups 1 to 8, with index 0 unused.
	 */
	private final int is[][][] = {
			{ 
			{0,14,15,10, 7, 2,12, 4,13}, {0, 0, 3,13,13,14,10,13, 1}, {0, 4, 0,13,10, 4, 9, 1, 7},
			{0,15,13, 1, 3,11, 4, 6, 2} },
			{ 
			{0, 4, 1, 0,13,12, 1,11, 2}, {0,15,13, 7, 8,11,15, 0,15}, {0, 1,14, 6, 6, 2,14, 4,11},
			{0,12, 8,10,15, 8, 3,11, 1} },
			{ 
			{0,13, 8, 9,14, 4,10, 2, 8}, {0, 7, 4, 0,11, 2, 4,11,13}, {0,14, 7, 4, 9, 1,15,11, 4},
			{0, 8,10,13, 0,12, 2,13,14} },
			{ 
			{0, 1,14,14, 3, 1,15,14, 4}, {0, 4, 7, 9, 5,12, 2, 7, 8}, {0, 8,11, 9, 0,11, 5,13, 1},
			{0, 2, 1, 0, 6, 7,12, 8, 7} },
			{ 
			{0, 2, 6, 6, 0, 7, 9,15, 6}, {0,14,15, 3, 6, 4, 7, 4,10}, {0,13,10, 8,12,10, 2,12, 9},
			{0, 4, 3, 6,10, 1, 9, 1, 4} },
			{ 
			{0,15,11, 3, 6,10, 2, 0,15}, {0, 2, 2, 4,15, 7,12, 9, 3}, {0, 6, 4,15,11,13, 8, 3,12},
			{0, 9,15, 9, 1,14, 5, 4,10} },
			{ 
			{0,11, 3,15, 9,11, 6, 8,11}, {0,13, 8, 6, 0,13, 9, 1, 7}, {0, 2,13, 3, 7, 7,12, 7,14},
			{0, 1, 4, 8,13, 2,15,10, 8} },
			{ 
			{0, 8, 4, 5,10, 6, 8,13, 1},	{0, 1,14,10, 3, 1, 5,10, 4}, {0,11, 1, 0,13, 8, 3,14, 2},
			{0, 7, 2, 7, 8,13,10, 7,13} },
			{ 
			{0, 3, 9, 1, 1, 8, 0, 3,10},	{0,10,12, 2, 4, 5, 6,14,12}, {0,15, 5,11,15,15, 7,10, 0},
			{0, 5,11, 4, 9, 6,11, 9,15} },
			{ 
			{0,10, 7,13, 2, 5,13,12, 9},	{0, 6, 0, 8, 7, 0, 1, 3, 5}, {0,12, 8, 1, 1, 9, 0,15, 6},
			{0,11, 6,15, 4,15,14, 5,12} },
			{ 
			{0, 6, 2,12, 8, 3, 3, 9, 3},	{0,12, 1, 5, 2,15,13, 5, 6}, {0, 9,12, 2, 3,12, 4, 6,10},
			{0, 3, 7,14, 5, 0, 1, 0, 9} },
			{ 
			{0,12,13, 7, 5,15, 4, 7,14},	{0,11,10,14,12,10,14,12,11}, {0, 7, 6,12,14, 5,10, 8,13},
			{0,14,12, 3,11, 9, 7,15, 0} },
			{ 
			{0, 5,12,11,11,13,14, 5, 5}, {0, 9, 6,12, 1, 3, 0, 2, 0}, {0, 3, 9, 5, 5, 6, 1, 0,15},
			{0,10, 0,11,12,10, 6,14, 3} },
			{ 
			{0, 9, 0, 4,12, 0, 7,10, 0}, {0, 5, 9,11,10, 9,11,15,14}, {0,10, 3,10, 2, 3,13, 5, 3},
			{0, 0, 5, 5, 7, 4, 0, 2, 5} },
			{ 
			{0, 0, 5, 2, 4,14, 5, 6,12}, {0, 3,11,15,14, 8, 3, 8, 9}, {0, 5, 2,14, 8, 0,11, 9, 5},
			{0, 6,14, 2, 2, 5, 8, 3, 6} },
			{ 
			{0, 7,10, 8,15, 9,11, 1, 7}, {0, 8, 5, 1, 9, 6, 8, 6, 2}, {0, 0,15, 7, 4,14, 6, 2, 8},
			{0,13, 9,12,14, 3,13,12,11} }
	};

	/**
	 * For each j from 1 to 32, cyfun places the itmp bit that ipp[j] names at bit j of its output.
	 */
	private final int ipp[] = { 0,
			16,  7, 20, 21, 29, 12, 28, 17,  1, 15, 23, 26,  5, 18, 31, 10,  2,  8, 24, 14, 32, 27,  3,  9, 19, 13, 30,  6, 22, 11,  4, 25 };

	/**
	 * cyfun maps each 4-bit value from is through this array before shifting it into itmp.
	 */
	private final int ibin[] = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};
}
