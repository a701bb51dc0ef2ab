/*
 * Parses a Digest authenticate challenge header into a list of Challenge objects and formats them
 * back into header text. parseHeaderString walks the string from left to right. Each "Digest" word
 * opens a new Challenge through newChallenge, and the name=value pairs after it go to that
 * challenge's parse methods. Each parse method stores its value and returns how many characters it
 * used, so the loop can cut them off and go on. Commas between pairs and between challenges are
 * skipped. Parsing stops at an unknown name, a missing '=', text before any "Digest" or an index
 * error, and it keeps whatever was already parsed.
 */
package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class DigestAuthenticateResponseHeader {
	public static final String copyrightNotice = "Licensed Materials - Property of Acme "
		+ "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Corp.";

	private static final String dsyClassName = "DigestAuthenticateResponseHeader";
	
	/**
	 * Challenges in the order they were opened; the parser, newChallenge and toString all share
	 * this list, and getChallenges copies it in the same order.
	 */
	private Vector challenges = new Vector();

	private static String EMPTY_STRING = "";
	
	public DigestAuthenticateResponseHeader() {
	}
	
	public DigestAuthenticateResponseHeader(String authenticateHeader) {
		this();
		
		parseHeaderString(authenticateHeader);
	}
	
	private void parseHeaderString(String input) {
		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(dsyClassName, "parseHeaderString", "parsing: " + input);

		// A null header yields no challenges; otherwise the loop ends when moreInput is cleared,
		// or when charAt(0) throws IndexOutOfBoundsException on an empty string.
		boolean moreInput = (input != null);
		Challenge currChallenge = null;
		while (moreInput) {
			try {
				// Removes commas left before a name or a new challenge, trimming after each; for
				// the ",\t\t , ,      qop=..." left after realm in main, three commas go one at a
				// time, leaving "qop=...".
				for (; input.charAt(0) == ','; )
					// first, we should skip over the irrelevent and illegal
					// ','s
					input = input.substring(1).trim();
				// The match is case-sensitive and needs no space after it; the six characters of
				// "Digest" are cut before the pairs are read.
				if (input.startsWith("Digest")) {
					// off to a new challenge
					currChallenge = newChallenge();
					input = input.substring(6).trim();
				}
				else if (currChallenge == null) {
					// we have not yet started a new challenge AND we don't seee one
					// the only other option is :
					// most likely we have malformed input; skip it
					moreInput = false;
				}
				else {
					// we have a current challenge
					int len = input.indexOf('=');
					if (len != -1) {
						// we have data to parse
						String name = input.substring(0, len).trim();
						input = input.substring(len + 1).trim();
						len = 0;
						if (name.equalsIgnoreCase("realm"))
							len = currChallenge.parseRealm(input);
						else if (name.equalsIgnoreCase("nonce"))
							len = currChallenge.parseNonce(input);
						else if (name.equalsIgnoreCase("domain"))
							len = currChallenge.parseDomain(input);
						else if (name.equalsIgnoreCase("opaque"))
							len = currChallenge.parseOpaque(input);
						else if (name.equalsIgnoreCase("stale"))
							len = currChallenge.parseStale(input);
						else if (name.equalsIgnoreCase("algorithm"))
							len = currChallenge.parseAlgorithm(input);
						else if (name.equalsIgnoreCase("qop"))
							len = currChallenge.parseQOPOptions(input);
						else
							// bad error
							moreInput = false;

						// update input
						input = input.substring(len).trim();

						// The last pair has been consumed, so parsing ends normally.
						if (input == null || input.equals(EMPTY_STRING))
							moreInput = false;
					}
					else
						// bad error
						moreInput = false;
				}
			}
			catch (IndexOutOfBoundsException ioobe) {
				// Reaching the end inside a pair, or running out after trailing commas, lands
				// here; challenges already filled stay in the list.
				moreInput = false;
				DSYUtilities.traceException(dsyClassName, "parseHeaderString", ioobe);
			}
		}
		
	}
	
	/**
	 * Appends the new empty Challenge before returning it, so later setters on the returned object
	 * show up in toString; the parser calls this for each "Digest", and main calls it to build
	 * headers by hand.
	 */
	protected Challenge newChallenge() {
		Challenge c = new Challenge();
		challenges.addElement(c);
		
		return c;
	}
	
	/**
	 * Writes each challenge after "Digest " and separates them with " , Digest ", which the
	 * parser's comma skipping and "Digest" test accept, so the output parses back into the same
	 * challenges; with no challenges the result is an empty string.
	 */
	public String toString() {
		String ret;
		Enumeration e = challenges.elements();
		if (e.hasMoreElements()) {
			StringBuffer buf = new StringBuffer();
			buf.append("Digest ");
			buf.append(e.nextElement().toString());
			for (; e.hasMoreElements(); )
				buf.append(" , Digest "
					+ e.nextElement().toString());
			ret = buf.toString();
		}
		else
			ret = "";

		if (DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo(dsyClassName, "toString", ret);
		
		return ret;
	}

        /**
         * Parses a sample header with stray commas and tabs, builds two challenges through
         * setters, prints them, then parses the printed text again and prints it to show the round
         * trip.
         */
        public static void main(String[] args) {
                DigestAuthenticateResponseHeader darh = new DigestAuthenticateResponseHeader(
                 "Digest"            +        "\t\t        "
         + "realm=\"testrealm@host.com\",\t\t , ,      "
         + "qop=\"auth,auth-int\",\t\t        "
             + "nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\",\t\t        "
                 +        "opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"");
       System.out.println(darh.toString());


                darh = new DigestAuthenticateResponseHeader();
                Challenge c = darh.newChallenge();
                c.setRealm("who@where.example");
                c.setNonce("NonceString");
                c.addDomain("http://devhost.example/");
                c.addDomain("http://www.vendor.example/");
                c.setOpaque("OpaqueString");
                c.setStale(Boolean.TRUE);
                c.setAlgorithm("MD5");
                c.addQOPOption("auth");
                c.addQOPOption("auth-int");
                c = darh.newChallenge();
                c.setRealm("me@where.example");
                c.setNonce("myNonceString");
                c.addDomain("ftp://devhost.example/");
                c.addDomain("ftp://www.vendor.example/");
                c.setOpaque("myOpaqueString");
                c.setStale(Boolean.FALSE);
                           c.setAlgorithm("MD5-ess");
                           c.addQOPOption("yadda");
                           c.addQOPOption("bob");

        System.out.println(darh.toString());
        darh = new DigestAuthenticateResponseHeader(darh.toString());
        System.out.println(darh.toString());
   }

	/**
	 * Returns null rather than an empty array when there is no challenge; otherwise a new array in
	 * insertion order.
	 */
	protected Challenge[] getChallenges() {
		int len = challenges.size();
		if (len < 1)
			return null;
		else {
			Challenge c[] = new Challenge[len];
			for (int i = 0; i < len; i++)
				c[i] = (Challenge) challenges.elementAt(i);
			
			return c;
		}
	}
	
	/**
	 * Holds one challenge's parameters; each field stays null until it is parsed or set, and
	 * toString uses null to decide whether an optional field is written.
	 */
	protected class Challenge {
		private String realm = null;
		private String nonce = null;
		private Vector domain = null;
		private String opaque = null;
		private Boolean stale = null;
		private String algorithm = null;
		private Vector qop_options = null;

		/**
		 * Reads a value only if it starts with a quote and has a closing one, and returns the
		 * closing quote's index plus one; it returns 0 when either quote is missing. parseNonce
		 * and parseOpaque work the same way.
		 */
		private int parseRealm(String input) {
			int first = -1, second = -1;

			first = input.indexOf('"');
			if (first == 0) {
				// we have an open quote to the realm string
				second = input.indexOf('"', 1);
				if (second != -1)
					// we have a close quote
					// set the realm string
					setRealm(input.substring(1, second));
			}

			return (second + 1);
		}

		private int parseNonce(String input) {
			int first = -1, second = -1;

			first = input.indexOf('"');
			if (first == 0) {
				// we have an open quote to the nonce string
				second = input.indexOf('"', 1);
				if (second != -1)
					// we have a close quote
					// set the nonce string
					setNonce(input.substring(1, second));
			}

			return (second + 1);
		}

		/**
		 * Splits the quoted text on whitespace only, so domain="a b" gives two entries, and
		 * replaces any earlier domain list instead of adding to it.
		 */
		private int parseDomain(String input) {
			int first = -1, second = -1;

			first = input.indexOf('"');
			if (first == 0) {
				// we have an open quote to the domain string
				second = input.indexOf('"', 1);
				if (second != -1) {
					// we have a close quote
					// set the domain string
					String data = input.substring(1, second);
					StringTokenizer st = new StringTokenizer(data);
					newDomain(st.countTokens());
					for (; st.hasMoreTokens(); )
						addDomain(st.nextToken());
				}
			}

			return (second + 1);
		}
		
		private int parseOpaque(String input) {
			int first = -1, second = -1;

			first = input.indexOf('"');
			if (first == 0) {
				// we have an open quote to the opaque string
				second = input.indexOf('"', 1);
				if (second != -1)
					// we have a close quote
					// set the opaque string
					setOpaque(input.substring(1, second));
			}

			return (second + 1);
		}


		/**
		 * Accepts an unquoted false or true in any case and consumes 5 or 4 characters; anything
		 * else leaves stale null and returns 0.
		 */
		private int parseStale(String input) {
			int len = 0;
			
			stale = null;
			
			String s;
			if (input.length() >= 5) {
				s = input.substring(0, 5);
				if (s.equalsIgnoreCase("false")) {
					len = 5;
					setStale(Boolean.FALSE);
				}
			}

			if (input.length() >= 4) {
				s = input.substring(0, 4);
				if (s.equalsIgnoreCase("true")) {
					len = 4;
					setStale(Boolean.TRUE);
				}
			}
			
			// else, invalid
			
			return len;

		}
		
		/**
		 * Takes the unquoted token up to the first comma or whitespace: "MD5, qop=..." stores MD5
		 * and returns 3, and an empty value returns 0.
		 */
		private int parseAlgorithm(String input) {
			algorithm = null;
			
			StringTokenizer st = new StringTokenizer(input, ", \t\n\r\f");
			if (st.hasMoreTokens())
				setAlgorithm(st.nextToken());

			return ((algorithm == null) ? 0 : algorithm.length());
		}
		
		/**
		 * Splits the quoted list on commas and whitespace, so qop="auth,auth-int" gives two
		 * options; the new list replaces any earlier one.
		 */
		private int parseQOPOptions(String input) {
			int first = -1, second = -1;

			first = input.indexOf('"');
			if (first == 0) {
				// we have an open quote to the qop string
				second = input.indexOf('"', 1);
				if (second != -1) {
					// we have a close quote
					// set the qop_options
					String data = input.substring(1, second);
					StringTokenizer st = 
						new StringTokenizer(data, ", \t\n\r\f");
					newQOPOptions(st.countTokens());
					for (; st.hasMoreTokens(); )
						addQOPOption(st.nextToken());
				}
			}

			return (second + 1);
		}

		/**
		 * Realm and nonce are written every time; domain, opaque and qop are quoted while stale
		 * and algorithm are not, matching how their parsers read them.
		 */
		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("realm=\"");
			buf.append(getRealm());
			buf.append("\", ");
			if (domain != null) {
				buf.append("domain=\"");
				buf.append(getDomain());
				buf.append("\", ");
			}
			buf.append("nonce=\"");
			buf.append(getNonce());
			buf.append('\"');
			if (opaque != null) {
				buf.append(", ");
				buf.append("opaque=\"");
				buf.append(getOpaque());
				buf.append('\"');
			}
			if (stale != null) {
				buf.append(", ");
				buf.append("stale=");
				buf.append(getStale());
			}
			if (algorithm != null) {
				buf.append(", ");
				buf.append("algorithm=");
				buf.append(getAlgorithm());
			}
			if (qop_options != null) {
				buf.append(", ");
				buf.append("qop=\"");
				buf.append(getQOPOptions());
				buf.append('\"');
			}
			
			return buf.toString();
		}
		
		protected final void setRealm(String r) {
			realm = r;
		}
		protected final String getRealm() {
			return realm;
		}
		
		protected final void setNonce(String n) {
			nonce = n;
		}
		protected final String getNonce() {
			return nonce;
		}
		
		/**
		 * Strips whitespace and control characters from each entry before storing it; the list is
		 * created on first use.
		 */
		protected final void addDomain(String d) {
			if (domain == null)
				newDomain();
			domain.addElement(flattenWhiteSpace(d));
		}
		
		protected final void newDomain() {
			domain = new Vector();
		}
		protected final void newDomain(int size) {
			domain = new Vector(size);
		}
		/**
		 * Joins entries with single spaces, the separator parseDomain splits on, and gives an
		 * empty string when no domain is set.
		 */
		protected final String getDomain() {
			StringBuffer ret = new StringBuffer();
			if (domain != null) {
				boolean first = true;
				for (Enumeration e = domain.elements(); e.hasMoreElements(); ) {
					if (!first) 
						ret.append(' ');
					else
						first = false;
					ret.append((String) e.nextElement());
				}
			}
			
			return ret.toString();
		}
		
		protected final void setOpaque(String o) {
			opaque = o;
		}
		protected final String getOpaque() {
			return opaque;
		}
		
		protected final void setStale(Boolean s) {
			stale = s;
		}
		/**
		 * The Boolean's lowercased text, or null when stale is unset.
		 */
		protected final String getStale() {
			return (stale == null) ? null : stale.toString().toLowerCase();
		}
		
		protected final void setAlgorithm(String a) {
			algorithm = flattenWhiteSpace(a);
		}
		protected final String getAlgorithm() {
			return algorithm;
		}
		
		protected final void addQOPOption(String qop) {
			if (qop_options == null) 
				newQOPOptions();
			qop_options.addElement(flattenWhiteSpace(qop));
		}
		protected final void newQOPOptions() {
			qop_options = new Vector();
		}
		protected final void newQOPOptions(int size) {
			qop_options = new Vector(size);
		}
		/**
		 * Joins options with commas and no spaces, e.g. auth,auth-int, which parseQOPOptions
		 * splits back into the same entries.
		 */
		protected final String getQOPOptions() {
			StringBuffer ret = new StringBuffer();
			if (qop_options != null) {
				boolean first = true;
				for (Enumeration e = qop_options.elements(); e.hasMoreElements(); ) {
					if (!first) 
						ret.append(',');
					else
						first = false;
					ret.append((String) e.nextElement());
				}
			}
			
			return ret.toString();
		}
		
		private boolean quotedString(String s) {
			return ((s != null) && (s.length() >= 2)
				&& s.startsWith("\"") && s.endsWith("\""));
		}

		private String removeQuotes(String s) {
			return s.substring(1, s.length() - 1);
		}

		/**
		 * Drops each character whose code is at or below the space, so "MD5 -ess" becomes
		 * "MD5-ess"; null gives null.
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

}
