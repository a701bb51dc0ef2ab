package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**************************************************************
 * Helpers for the HTTP Digest Access Authentication scheme.
 **************************************************************/

public class MD5Helpers {


    /**
     * Public constant, readable without creating an MD5Helpers instance.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

    private static final String dsyClassName = "MD5Helpers";

    public MD5Helpers() { }

    /**
     *  bytesToHex
     *
     *      Converts 16 raw bytes (as value 0-255) into 32 ascii hex bytes (as
     *      ascii chars "00"-"ff").
     *
     */
    public static byte[] bytesToHex(byte[] bytes) {
        // This method takes an array of exactly 16 bytes and converts it to an array
        // of 32 bytes which represent the 16 bytes as hex characters.
        if (bytes.length != 16)
            return null;
        // Each input byte gives two output bytes, high nibble first. For example, 0xAB becomes
        // "ab". Output is always lowercase.
        byte[] hex = new byte[32];
        byte nibble;

        for (int i = 0; i < 16; i++) {
            int pos = i * 2;
            // A byte shifted right is sign-extended, so the 0x0F mask is needed. For example,
            // (byte)0xAB >> 4 is -6, and masking gives 0x0A.
            nibble = (byte) (bytes[i] >> 4 & 0x0F);
            if (nibble <= 9)
                hex[pos] = (byte) (nibble + 0x30);              // (byte)'0'
            else
                hex[pos] = (byte) (nibble + 0x61 - 10);         // (byte)'a' - 10
            ++pos;
            nibble = (byte) (bytes[i] & 0x0F);
            if (nibble <= 9)
                hex[pos] = (byte) (nibble + 0x30);              // (byte)'0'
            else
                hex[pos] = (byte) (nibble + 0x61 - 10);         // (byte)'a' - 10
        }
        return hex;
    }


    /**
     *  calculateHA1
     *
     *      If using MD5 or MD5-sess, calculate H( A1 ) or H( A1 )-sess based on
     *      the following:
     *
     *                  MD5            :  H( A1 ) = MD5( A1 )
     *                  MD5-sess       :  H( A1 ) = MD5(
     *                                                  MD5( username:realm:password )
     *                                                  :nonce
     *                                                  :cnonce
     *                                                  )
     *                  otherwise      :  H( A1 ) = MD5( username:realm:password )
     */
    public static byte[] calculateHA1(
            String algorithm,           // [OPT] The algorithm used MD5 is default. MD5-sess is another option
            String username,            // [REQ] user name provided by user
            String realm,               // [REQ] The MD5 Authentication Realm
            String password,            // [REQ] The password(uncoded) for the provided username
            String nonce,               // [OPT] nonce value provided by server in WWW-Authenticate header (must be provide for MD5-sess)
            String cnonce               // [OPT] cnonce value provided by the client (must be provide for MD5-sess)
            ) {


        // Check for required values and set up defaults
        if ((username == null) || (realm == null) || (password == null)) {
            // A null result makes calculateResponse return null, and equalDigests then reports no
            // match.
            return null;
        }

        // A null or unknown algorithm is handled as plain MD5.
        if (algorithm == null)
            algorithm = "";

        byte[] HA1 = null;

        try {
            byte[] colan = ":".getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(username.getBytes());
            md.update(colan);
            md.update(realm.getBytes());
            md.update(colan);
            md.update(password.getBytes());
            // This holds 16 raw bytes here. They are turned into hex only at the end.
            HA1 = md.digest();

            if (algorithm.equalsIgnoreCase("md5-sess")) {
                if (nonce == null || cnonce == null) {
                    return null;
                }

                // For md5-sess, the inner digest is fed in as its 16 raw bytes, followed by the
                // nonce and cnonce.
                md.reset();
                md.update(HA1);
                md.update(colan);
                md.update(nonce.getBytes());
                md.update(colan);
                md.update(cnonce.getBytes());
                HA1 = md.digest();
            }
            // This gives 32 lowercase hex bytes, the form calculateResponse takes as HA1.
            byte[] ret = MD5Helpers.bytesToHex(HA1);
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo("MD5Helpers", "calculateHA1", 
                     "Calculated HA1 for user: " + username);
            }
            return ret;
        }
        catch (NoSuchAlgorithmException nsae)
        {
            DSYUtilities.traceError("MD5Helpers", "calculateHA1", nsae.toString());
            return null;
        }
	}

    /**
     * if ( qop is "auth" or "auth-int" )  {
     * calculateResponse = MD5(
     *  H( A1 ) : nonce : nonce_count : cnonce : qop : H( A2 ) )
     * where
     *     H( A1 ) is described above.
     *     A2 = Method : Digest URI Value            {if qop is "auth"} <alternatively>
     *     A2 = Method : Digest URI Value : H(entity)  {if qop is "auth-int"} <alternatively>
     * HA2 = the value of a MD5 digest of the value of the method (POST, GET) and the
     *       digest-uri-value sent with the authorization header returned from the client.
     * }
     */
    public static byte[] calculateResponse(
        byte [] HA1,
		String nonce,
		String nonceCount,
		String cnonce,
		String qop,
		String method,
		String digestURI,
		byte [] HEntity
        ) {
        // Check for required values and set up defaults
        if ((HA1 == null) || (nonce == null) || (method == null) ||
		    (digestURI == null)) {
            return null;
        }

        // Absent optional fields become empty strings, so nothing below has to test for null.
        if (nonceCount == null)
            nonceCount = "";
        if (cnonce == null)
            cnonce = "";
        if (qop == null)
            qop = "";            
        if (HEntity == null)
            HEntity = new byte[0];


        try {
            byte[] colan = ":".getBytes();
			
            // Calculate HA2 here
            MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(method.getBytes());
			md.update(colan);
			md.update(digestURI.getBytes());

            // Only auth-int appends the entity hash to A2. A null entity contributes nothing.
            if (qop.equalsIgnoreCase("auth-int")) {
				md.update(colan);
				md.update(HEntity);
            }
            // HA2 enters the final hash as hex, not as raw bytes.
            byte[] HA2Hex = MD5Helpers.bytesToHex(md.digest());

            // Calculate response;
            md.reset();
            md.update(HA1);
            md.update(colan);
            md.update(nonce.getBytes());
            md.update(colan);
            // With an empty qop, the nonce-count, cnonce and qop fields are left out, which gives
            // MD5(HA1:nonce:HA2).
            if (!qop.equals("")) {
				md.update(nonceCount.getBytes());
				md.update(colan);
				md.update(cnonce.getBytes());
				md.update(colan);
				md.update(qop.getBytes());
				md.update(colan);
            }
            md.update(HA2Hex);

            // Convert it to hex
            byte[] ret = bytesToHex(md.digest());
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo("MD5Helpers", "calcResponse", "Calculated Digest: " + new String(ret));
            }
            return ret;

        } catch (NoSuchAlgorithmException nsae) {
            DSYUtilities.traceError("MD5Helpers", "calcResponse", nsae.toString());
			return null;
        }
    }

    /**
     * Compares 2 hash values. Both arrays must be in hex representation and
     * of length 32.
     * @param first Local hash component, in hex representation.
     * @param second Hash component that was transmitted, in hex representation.
     * @return A boolean indicating whether the 2 have matching values.
     */
    public static boolean equalDigests(byte [] first, byte [] second) {
        // A null array or a length other than 32 never matches. The comparison is case-sensitive,
        // so uppercase hex differs from the lowercase output of bytesToHex.
        if (first == null || second == null || first.length != 32 || second.length != 32)
			return false;
        for (int i=0; i<32; i++)
            if (first[i] != second[i])
                return false;
	    return true;
	}
}
