package com.ibm.db2ess.utils;

/**
 * This class provides utility methods for working with
 * op codes, which support a limited
 * set of values as defined here:<br>
 *	<ul>
 *  <li>N means None</li>
 *  <li>D means Delete (same as Remove)</li>
 *  <li>I means Insert</li>
 *  <li>U means Update</li>
 * </ul>
 * 
 */
public class OpUtils {

	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind Software (c) Copyright Northwind Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";

	/**
	 * This method converts a char containing an op value -- N, D, I, or U --
	 * into an integer.
	 * @return	-1 if no valid op code is found.
	 */
	public static int getOpAsInt(char op) {
		// Either case is accepted; the codes 0 to 3 match the char getters below, so valid ops
		// round-trip.
		switch (op) {
			case 'N' :
			case 'n' :
				return 0;
			case 'D' :
			case 'd' :
				return 1;
			case 'I' :
			case 'i' :
				return 2;
			case 'U' :
			case 'u' :
				return 3;
			default :
				return -1;
		}
	}

	/**
	 * This method converts an int containing an op packet code
	 * into a char.
	 */
	public static char getOpAsLowercaseChar(int op) {
		switch (op) {
			case 0 :
				return 'n';
			case 1 :
				return 'd';
			case 2 :
				return 'i';
			case 3 :
				return 'u';
			default :
				// Unknown codes give '?' instead of throwing.
				return '?';
		} //end switch
	}

	public static char getOpAsUppercaseChar(int op) {
		switch (op) {
			case 0 :
				return 'N';
			case 1 :
				return 'D';
			case 2 :
				return 'I';
			case 3 :
				return 'U';
			default :
				return '?';
		} //end switch
	}

	public static char getOpAsUppercaseChar(String op) {
		if (op == null) {
			return '?';
		}

		// Only the first character counts, so "Remove" and "R" both map to D; null gives '?', and
		// an empty string throws StringIndexOutOfBoundsException.
		switch (op.charAt(0)) {
			case 'N' :
			case 'n' :
				return 'N';
			case 'D' :
			case 'd' :
			case 'R' :
			case 'r' :
				return 'D';
			case 'I' :
			case 'i' :
				return 'I';
			case 'U' :
			case 'u' :
				return 'U';
			default :
				return '?';
		} //end switch
	}
	/**
	 * This is utility method returns a string description of the
	 * given op code (character).
	 * 
	 * @return It returns the String values: remove, insert, update, none
	 * 					
	 * @param op	an op packet code represented as a char. 
	 */
	public static String getOpAsLowercaseString(char op) {
		// Unlike the other getters, invalid input throws; 'R' is not accepted here.
		switch (op) {
			case 'N' :
			case 'n' :
				return "none";
			case 'D' :
			case 'd' :
				return "remove";
			case 'I' :
			case 'i' :
				return "insert";
			case 'U' :
			case 'u' :
				return "update";
			default :
				throw new IllegalArgumentException(
					"The argument op=" + op + " is invalid.");
		} //end switch
	}

}
