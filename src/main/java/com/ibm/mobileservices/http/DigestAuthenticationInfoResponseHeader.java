/*
 * Parses and formats the name=value list of a Digest authentication-info response header:
 * nextnonce, qop, rspauth, cnonce and nc. The string constructor runs parseHeaderString, which
 * hands each pair to the parse method for its name. That method stores the value through a setter
 * and returns how many characters it used, and the loop cuts them off. Parsing stops at an unknown
 * name, a missing '=' or an index error. toString writes the set fields back in a fixed order, and
 * the protected setters let callers fill the fields directly.
 */
package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.StringTokenizer;

public class DigestAuthenticationInfoResponseHeader {
	public static final String copyrightNotice = "Licensed Materials - Property of Acme "
		+ "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Corp.";

	private static final String dsyClassName = "DigestAuthenticationInfoResponseHeader";
	
	private String nextnonce = null;
	private String message_qop = null;
	private String response_auth = null;
	private String cnonce = null;
	private String nonce_count = null;
	
	private static String EMPTY_STRING = "";

	public DigestAuthenticationInfoResponseHeader() {
	}
	
	public DigestAuthenticationInfoResponseHeader(String authenticationInfoHeader) {
		this();
		
		parseHeaderString(authenticationInfoHeader);
	}
	
	private void parseHeaderString(String input) {
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(dsyClassName, "parseHeaderString", "parsing: " + input);

		// Unlike the challenge header, no leading scheme word is expected; pairs are read from the
		// start, and commas between them are skipped as before.
		boolean moreInput = (input != null);
		while (moreInput) {
			try {
				for (; input.charAt(0) == ','; )
					// first, we should skip over the irrelevent and illegal
					// ','s
					input = input.substring(1).trim();
				if ((input == null) || (input.length() == 0))
					// we have no more input
					moreInput = false;
				else {
					// we have more input
					int len = input.indexOf('=');
					if (len != -1) {
						// we have data to parse
						String name = input.substring(0, len).trim();
						input = input.substring(len + 1).trim();
						len = 0;
						// Each parser receives the text after '=' and returns the characters it
						// consumed; an unknown name stops the loop, and fields parsed so far stay
						// set.
						if (name.equalsIgnoreCase("nextnonce"))
							len = parseNextNonce(input);
						else if (name.equalsIgnoreCase("qop"))
							len = parseMessageQOP(input);
						else if (name.equalsIgnoreCase("rspauth"))
							len = parseResponseAuth(input);
						else if (name.equalsIgnoreCase("cnonce"))
							len = parseCNonce(input);
						else if (name.equalsIgnoreCase("nc"))
							len = parseNonceCount(input);
						else
							// bad error
							moreInput = false;
							
						// update input
						input = input.substring(len).trim();

						if (input == null || input.equals(EMPTY_STRING))
							moreInput = false;
					}
					else
						// bad error
						moreInput = false;
				}
			}
			catch (IndexOutOfBoundsException ioobe) {
				// Running out of text inside a pair or after trailing commas ends parsing here.
				moreInput = false;
				DSYUtilities.traceException(dsyClassName, "parseHeaderString", ioobe);
			}
		}
		
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		// nextnonce is written only when set. qop and nc below are written unquoted,
		// matching their token parsers.
		if (nextnonce != null) {
			buf.append("nextnonce=\"");
			buf.append(getNextNonce());
			buf.append('\"');
		}
		
		if (message_qop != null) {
			buf.append(", qop=");
			buf.append(getMessageQOP());
		}
		if (response_auth != null) {
			buf.append(", rspauth=\"");
			buf.append(getResponseAuth());
			buf.append('\"');
		}
		if (cnonce != null) {
			buf.append(", cnonce=\"");
			buf.append(getCNonce());
			buf.append('\"');
		}

		if (nonce_count != null) {
			buf.append(", nc=");
			buf.append(getNonceCount());
		}

		String ret = buf.toString();
		// When nextnonce is absent, the first field written starts with ", ", which is cut off
		// here.
		if (ret.startsWith(", "))
			ret = ret.substring(2);
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(dsyClassName, "toString", ret);
		
		return ret;
	}
	
	/**
	 * Prints the byte array's default identity form, then the same bytes decoded as text.
	 */
	public static void main(String[] args) {
		byte[] b = "0123456789abcdef".getBytes();
		
		for (int i = 0; i < 16; i++) {
			byte bb = b[i];
		}
		
		System.out.println(b);
		System.out.println(new String(b));
	}
	
	/**
	 * Reads a quoted value and returns the closing quote's index plus one, or 0 if a quote is
	 * missing; parseCNonce works the same way.
	 */
	private int parseNextNonce(String input) {
		int first = -1, second = -1;

		first = input.indexOf('"');
		if (first == 0) {
			// we have an open quote to the next nonce string
			second = input.indexOf('"', 1);
			if (second != -1)
				// we have a close quote
				// set the next nonce string
				setNextNonce(input.substring(1, second));
		}

		return (second + 1);
	}

	/**
	 * Reads the unquoted token up to the first comma or whitespace: "auth, nc=..." stores auth and
	 * returns 4.
	 */
	private int parseMessageQOP(String input) {
		message_qop = null;
		
		StringTokenizer st = new StringTokenizer(input, ", \t\n\r\f");
		if (st.hasMoreTokens())
			setMessageQOP(st.nextToken());
		
		return ((message_qop == null) ? 0 : message_qop.length());
	}

	/**
	 * Lowercases the quoted value and stores it only if every character is a hex digit; otherwise
	 * it returns 0 and leaves response_auth as it was. For rspauth="6629FAE4" it stores 6629fae4
	 * and returns 10.
	 */
	private int parseResponseAuth(String input) {
		int first = -1, second = -1;

		first = input.indexOf('"');
		if (first == 0) {
			// we have an open quote to the response auth string
			second = input.indexOf('"', 1);
			if (second != -1) {
				// we have a close quote
				// set the response auth string
				
				// first, make sure it is valid
				String s = input.substring(1, second).toLowerCase();
				int len = s.length();
				for (int i = 0; i < len; i++) {
					char c = s.charAt(i);
					if ((c < '0' || c > '9') && (c < 'a' || c > 'f'))
						return 0;
				}

				// passed test
				setResponseAuth(s);
			}
		}

		return (second + 1);
	}

	private int parseCNonce(String input) {
		int first = -1, second = -1;

		first = input.indexOf('"');
		if (first == 0) {
			// we have an open quote to the cnonce string
			second = input.indexOf('"', 1);
			if (second != -1) {
				// we have a close quote
				// set the cnonce string
				
				setCNonce(input.substring(1, second));
			}
		}

		return (second + 1);
	}

	/**
	 * Takes the first eight characters after '=', unquoted, and stores them only if all are hex
	 * digits: nc=00000001 stores 00000001 and returns 8, while fewer than eight characters or a
	 * non-hex one returns 0.
	 */
	private int parseNonceCount(String input) {
		if (input.length() < 8)
			return 0;
		
		String s = input.substring(0, 8);
		s = s.toLowerCase();
		for (int i = 0; i < 8; i++) {
			char c = s.charAt(i);
			if ((c < '0' || c > '9') && (c < 'a' || c > 'f'))
				return 0;		
		}

		// passed the test
		setNonceCount(s);
		
		return 8;
	}
	
	protected final void setNextNonce(String nn) {
		nextnonce = nn;
	}
	protected final String getNextNonce() {
		return nextnonce;
	}
	
	protected final void setMessageQOP(String qop) {
		message_qop = flattenWhiteSpace(qop);
	}
	protected final String getMessageQOP() {
		return message_qop;
	}
	
	protected final void setResponseAuth(String ra) {
		response_auth = ra;
	}
	protected final String getResponseAuth() {
		return response_auth;
	}
	
	protected final void setCNonce(String cn) {
		cnonce = cn;
	}
	protected final String getCNonce() {
		return cnonce;
	}
	
	/**
	 * Formats as zero-padded, eight-digit lowercase hex: 1 gives 00000001 and 255 gives 000000ff;
	 * negative values already give eight digits, e.g. -1 gives ffffffff.
	 */
	protected final void setNonceCount(int nc) {
		// convert to a hex string
		String s = Integer.toHexString(nc);
		while (s.length() < 8)
			s = "0" + s;
		nonce_count = s;
	}
	protected final void setNonceCount(String nc) {
		nonce_count = nc;
	}
	protected final String getNonceCount() {
		return nonce_count;
	}
		
	/**
	 * Removes each character at or below the space code; only setMessageQOP uses it.
	 */
	private String flattenWhiteSpace(String s) {
		if (s == null)
			return null;

		int len = s.length();
		StringBuffer buf = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c > ' ')
				buf.append(c);
		}
			
		return buf.toString();
	}

}
