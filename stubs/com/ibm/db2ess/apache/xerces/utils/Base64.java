// Stand-in for the repackaged Xerces-1 Base64 utility, on java.util.Base64.
package com.ibm.db2ess.apache.xerces.utils;

public final class Base64 {

	private Base64() {}

	public static byte[] encode(byte[] binaryData) {
		return java.util.Base64.getEncoder().encode(binaryData);
	}

	public static byte[] decode(byte[] base64Data) {
		return java.util.Base64.getMimeDecoder().decode(base64Data);
	}
}
