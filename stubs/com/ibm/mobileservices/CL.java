// Stand-in for the native crypto library CL (DES/3DES CBC, MD5, SHA-1, random) on the JDK's javax.crypto, MessageDigest and SecureRandom.
package com.ibm.mobileservices;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CL {

	private static final SecureRandom rnd = new SecureRandom();

	private CL() {}

	/** Key of 8 bytes gives DES; 16 (K1 K2 K1) or 24 bytes give triple DES. */
	public static SecretKey desKey(boolean encrypt, byte[] raw, int off, int len) {
		if (len == 8)
			return new SecretKeySpec(raw, off, 8, "DES");
		byte[] k = new byte[24];
		System.arraycopy(raw, off, k, 0, 16);
		System.arraycopy(raw, off + (len == 16 ? 0 : 16), k, 16, 8);
		return new SecretKeySpec(k, "DESede");
	}

	/** CBC without padding over whole 8-byte blocks of in[off..off+len). */
	public static void des(boolean encrypt, SecretKey key, byte[] iv, byte[] in, int off, int len, byte[] out, int pos) {
		try {
			Cipher c = Cipher.getInstance(key.getAlgorithm() + "/CBC/NoPadding");
			c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv, 0, 8));
			c.doFinal(in, off, len - len % 8, out, pos);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public static int[] md5Init(int[] state) {
		return new int[0];
	}

	/** Digest of data[off..off+len) into to[pos..pos+16); the state is not kept between calls. */
	public static void md5(int[] state, byte[] data, int off, int len, byte[] to, int pos) {
		digest("MD5", data, off, len, to, pos);
	}

	/** SHA-1 digest of data[off..off+len) into to[pos..pos+20). */
	public static void sha(int[] ctx, byte[] data, int off, int len, byte[] to, int pos) {
		digest("SHA-1", data, off, len, to, pos);
	}

	public static void random(byte[] to, int off, int len) {
		byte[] b = new byte[len];
		rnd.nextBytes(b);
		System.arraycopy(b, 0, to, off, len);
	}

	private static void digest(String alg, byte[] data, int off, int len, byte[] to, int pos) {
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			md.update(data, off, len);
			byte[] d = md.digest();
			System.arraycopy(d, 0, to, pos, d.length);
		} catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
