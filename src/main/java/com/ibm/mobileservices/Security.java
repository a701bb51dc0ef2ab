package com.ibm.mobileservices;

import com.ibm.mobileservices.wbxml.CharSetHandler;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.ByteArrayOutputStream;
import java.util.StringTokenizer;

/**
 * Security is a utility class. It uses the native security routines in CL for
 * encryption, hashing and random numbers.
 *  
 */
public class Security
{

 	public static final String copyrightNotice="Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems."; 

	public static final int ENCRYPT_NONE = 0;

	public static final int ENCRYPT_DES = 1;

	public static final int ENCRYPT_DES2 = 2;

	public static final int ENCRYPT_DES3 = 3;

	/**
	 * This Method allows you to decrypt a byte array based on a Key. The trailing
	 * pad bytes are removed from the result.
	 */
	static final byte[] desDecrypt(byte[] rawKey, byte[] data, int dataLength)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry(
				"Security",
				"desDecrypt",
				new Object[]{ "Decrypting" });

		byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };

		/**
		 * ASSERTION: assumes input data is a multiple of 8, since des requires this
		 */

		// create result destination
		byte pp[] = new byte[(dataLength / 8) * 8];

		CL.des(
			false,
			CL.desKey(false, rawKey, 0, rawKey.length),
			iv,
			data,
			0,
			dataLength,
			pp,
			0);

		byte padCount = pp[pp.length - 1];
		if (padCount < 1 || padCount > 8)
			throw new IllegalArgumentException("Invalid padding in decrypted data");
		byte result[] = new byte[pp.length - padCount];
		System.arraycopy(pp, 0, result, 0, pp.length - padCount);

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit(
				"Security",
				"desDecrypt",
			 new Object[]{"Decryption complete"} );
		return result;
	}

   /**
   * This Method allows you to encrypt a byte array based on a Key.
   */
   static final byte[] desEncrypt(byte[] rawKey, byte[] data)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","desEncrypt",
         new Object[]{"Encrypting"});
 

		byte[] iv = { 0, 0, 0, 0, 0, 0, 0, 0 };

		// create a buffer to hold data that will be encrypted. It has to be a multiple of 8 bytes.
		int encryptSize = ((data.length / 8) + 1) * 8;
		int padVal = encryptSize - data.length;
		byte pp[] = new byte[encryptSize]; // destination buffer

		// add the real data to the buffer
		System.arraycopy(data, 0, pp, 0, data.length);
		// and the pad bytes to the buffer
		for (int i = data.length; i < encryptSize; i++)
		{
			pp[i] = (byte) padVal;
		}

		// encrypt the data
		CL.des(
			true,
			CL.desKey(true, rawKey, 0, rawKey.length),
			iv,
			pp,
			0,
			encryptSize,
			pp,
			0);
 
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","desDecrypt", 
        new Object[]{"Encryption complete"});
  
		return pp;
	}

	/**
	 * Derives a DES key and IV from the passphrase by iterated SHA hashing.
	 * Returns 0 on success, -1 if the key or IV size is not supported.
	 */
	static int genDESKey(
		byte[] passphrase,
		int passphraseSize,
		byte[] salt,
		int saltSize,
		long count,
		long keySize,
		byte[] rawKey,
		byte[] iv)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","genDESKey",
         new Object[]{"Generating DES Key"} );

            long hashSize = 20;
            byte[] hashResult = new byte[20];
            int resultLen = 0;
            byte[] xorBuffer = new byte[20];
            byte icv = (byte) 0x00;
            byte[] bigEndian = new byte[4];
            long ni = 0;
            byte ii = 0;
            byte[] dummy = new byte[128];

            /* we only support DES for this method */
            if (((24 < keySize) || (8 < iv.length)))
                return -1;

            long blocks = ((keySize + 8) / hashSize) + (((keySize + 8) % hashSize) == 0 ? 0 : 1);
            for (ni = 1; ni <= blocks; ni++)
            {
                for (ii = 0; ii < hashSize; ii++)
                    xorBuffer[ii] = 0x00;

                for (long i = 0; i < count; i++) {
                        byte[] toBeHashed = new byte[128];
                        int toBeHashedSize = 0;

                    /* select data to be hashed */
                        System.arraycopy(passphrase, 0, toBeHashed, 0, passphraseSize);
                    toBeHashedSize = passphraseSize;
                    if (0 == i)
                    {
                        if ((null != salt) && (0 != saltSize))
                        {
                            System.arraycopy(salt, 0, toBeHashed, toBeHashedSize, saltSize);
                                toBeHashedSize += saltSize;
                        }
                        bigEndian[0] = (byte) ((ni >> 24) & 0xFF);
                        bigEndian[1] = (byte) ((ni >> 16) & 0xFF);
                        bigEndian[2] = (byte) ((ni >> 8) & 0xFF);
                        bigEndian[3] = (byte) (ni & 0xFF);
                        System.arraycopy(bigEndian, 0, toBeHashed, toBeHashedSize, 4);
                            toBeHashedSize += 4;
                        }
                        else
                        {
                            System.arraycopy(hashResult, 0, toBeHashed, passphraseSize, resultLen);
                            toBeHashedSize += resultLen;
                        }

                        resultLen = 20;
                    /**
                     * set ctx to null, and (unlike java api) re-use same ctx for
                     * update/finish
                     */	

                        CL.sha(null, dummy, 0, dummy.length, dummy, 0);
                        CL.sha(null, toBeHashed, 0, toBeHashedSize, hashResult, 0);

                    // then xor
                    for (ii = 0; ii < hashSize; ii++) {
                        xorBuffer[ii] ^= hashResult[ii];
                    }
                }

                // copy xor only those bytes required
                for (ii = 0; (ii < hashSize); ii++) {
                    if (((ni - 1) * hashSize) + ii < (keySize + 8)) {
                        if (((ni - 1) * hashSize) + ii < keySize) {
                            rawKey[(int) (((ni - 1) * hashSize) + ii)] = xorBuffer[ii];
                        } else if (icv < 8) {
                            iv[icv] = xorBuffer[ii];
                            icv++;
                        }
                    } else
                        break;
                }
            }

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","genDESKey",
         new Object[]{"Generated DES Key"});
 
		return 0;
	}

	/**
	 * generate DES key from the MD5 hash of the passphrase; the first keySize
	 * bytes of the hash (at most its 16) are copied into rawKey
	 * 
	 * @return 0
	 */
    static int genDESKey(
        int encLevel,
        byte[] passphrase,
        int passphraseSize,
        byte[] salt,
        int saltSize,
        long count,
        long keySize,
        byte[] rawKey,
        byte[] iv)
    {
        if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
            com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","genDESKey",
                new Object[]{"Generating DES Key"});

        byte[] hashKey = new byte[16];
            CL.md5(CL.md5Init(null), passphrase, 0, passphraseSize, hashKey, 0);  
            // the 16-byte digest gives K1,K2; for 3-key DES K1 is repeated as the third key,
            // the same K1,K2,K1 form that the callers build for 2-key DES
            System.arraycopy(hashKey, 0, rawKey, 0, Math.min((int) keySize, hashKey.length));
            if (encLevel == ENCRYPT_DES3)
                System.arraycopy(hashKey, 0, rawKey, 16, 8);
        if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
            com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","genDESKey",
                new Object[]{"Generated DES Key"});
        return 0;
    }
	/**
	 * Internal method. Get the quoted value of the second name/value pair of
	 * authValue (of the first one if there is only one). If it fails to parse
	 * the String properly, it will return NULL
	 * 
	 * for example, authValue="realm="default",cnonce
	 * ="kPurk01SalyHkR+khcC7lYXFFGo=" it will return "kPurk01SalyHkR+khcC7lYXFFGo="
	 * 
	 */
	static String getMd5(String authValue)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","getMd5",
         new Object[]{authValue});
		 

		String result = null;
		String temp = "";
		// At first, we separate those name/value pairs.
		StringTokenizer st = new StringTokenizer(authValue, ",");

		if (st.hasMoreTokens())
		{
			temp = st.nextToken();
			if (st.hasMoreTokens())
			{
				temp = st.nextToken();
			}

			StringTokenizer st2 = new StringTokenizer(temp, "\"");
			if (st2.hasMoreTokens())
			{
				temp = st2.nextToken();
				if (st2.hasMoreTokens())
				{
					temp = st2.nextToken();
					result = temp;
				}

			}
			st2 = null;
		}
		st = null;

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","getMd5",
         new Object[]{result});
 
		 
		return result;
	}

	static String getNewNonce()
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","getNewNonce",
         null);
 
		 
		byte[] resultByte = new byte[21];
		String result;

		CL.random(resultByte, 0, 21);


		result = java.util.Base64.getEncoder().encodeToString(resultByte); 

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","getNewNonce",
         new Object[]{result});
 
		return result;
	}

	/**
	 * Internal method. Get nonce from authValue. The first name/value pair must
	 * start with "Digest nonce" and be followed by further pairs. If it fails to
	 * parse the String properly, it will return an empty String
	 * 
	 * for example, authValue="Digest nonce="MTk1ZDNjMWI4",cnonce
	 * ="kPurk01SalyHkR+khcC7lYXFFGo=" it will return "MTk1ZDNjMWI4"
	 * 
	 */
	static String getNonce(String authValue)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","getNonce",
			 new Object[]{authValue});
 

		String result = "";
		String temp = "";
		// At first, we separate those name/value pairs.
		StringTokenizer st = new StringTokenizer(authValue, ",");

		if (st.hasMoreTokens())
		{
			temp = st.nextToken();
			if (temp.trim().startsWith("Digest nonce"))
			{
				if (st.hasMoreTokens())
				{
					StringTokenizer st2 = new StringTokenizer(temp, "\"");
					if (st2.hasMoreTokens())
					{
						temp = st2.nextToken();
					}
					if (st2.hasMoreTokens())
					{
						temp = st2.nextToken();
						result = temp;
					}
					st2 = null;
				}
			}

		}
		st = null;

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","getNonce",
         new Object[]{result});
 
		return result;
	}

	/**
	 * extract authValue and return it
	 * 
	 * @param authValue - authValue parsed from client response
	 * @param mibenum   - mime encoding
	 */
	static byte[] getResponse(String authValue, int mibenum)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","getResponse",
         new Object[]{authValue, new Integer(mibenum)});
 
                        // note: mibenum is ignored; the value is decoded as base-64
		byte[] result = null;
 
		char[] inChar = new char[authValue.length()];
		authValue.getChars(0,authValue.length(),inChar,0); 

		result = Base64.decode(authValue);

		inChar = null;  

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","getResponse",
         new Object[]{result});
 
		return result;
	}

	/**
	 * md5 Hash algorithm, computed by CL.
	 */
	public static void md5(
		int[] state,
		byte[] data,
		int off,
		int len,
		byte[] to,
		int pos)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","md5",new Object[]{});

		CL.md5(state, data, off, len, to, pos);

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","md5", 
        new Object[]{to});
 
	}

	/**
	 * md5 Hash algorithm. The source is not WBXML format
	 */
	static byte[] md5(String user, String pw, String nonce, int mibenum)
		throws Exception
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry(
				"Security",
				"md5",
				new Object[]{ user, nonce, new Integer(mibenum)});
 


		byte[] result = new byte[16];

		CharSetHandler csh = CharSetHandlerChooser.getCharSetHandler(mibenum);
		ByteArrayOutputStream byteResult = new ByteArrayOutputStream();
		ByteArrayOutputStream userBaos = new ByteArrayOutputStream();
		csh.writeString(user, userBaos);

		ByteArrayOutputStream pwBaos = new ByteArrayOutputStream();
		csh.writeString(pw, pwBaos);

		byte[] serverData;

		if (mibenum == 1014 || mibenum == 1013 )
		{
			serverData =
				new byte
					[(userBaos.size() - 2) + 1 + (pwBaos.size() - 2) + 1 + nonce.getBytes().length];

			int pos = 0;

			// Since the string returned from csh.WritString contains a NULL
			// terminator for the end of the String,
			// we do not want that to show up in the actual data so we exclude it

			System.arraycopy(
				userBaos.toByteArray(),
				0,
				serverData,
				0,
				userBaos.size() - 2);
			pos += (userBaos.size() - 2);
			serverData[pos] = (byte) ':';
			pos += 1;
			System.arraycopy(
				pwBaos.toByteArray(),
				0,
				serverData,
				pos,
				pwBaos.size() - 2);
			pos += (pwBaos.size() - 2);
			serverData[pos] = (byte) ':';
			pos += 1;
			System.arraycopy(nonce.getBytes(), 0, serverData, pos, nonce.getBytes().length);

		}
		else
		{

			serverData =
				new byte
					[(userBaos.size() - 1)
						+ 1
						+ (pwBaos.size() - 1)
						+ 1
						+ nonce.getBytes().length];

			int pos = 0;

			// Since the string returned from csh.WritString contains a NULL
			// terminator for the end of the String,
			// we do not want that to show up in the actual data so we exclude it

			System.arraycopy(
				userBaos.toByteArray(),
				0,
				serverData,
				0,
				userBaos.size() - 1);
			pos += (userBaos.size() - 1);
			serverData[pos] = (byte) ':';
			pos += 1;
			System.arraycopy(
				pwBaos.toByteArray(),
				0,
				serverData,
				pos,
				pwBaos.size() - 1);
			pos += (pwBaos.size() - 1);
			serverData[pos] = (byte) ':';
			pos += 1;
			System.arraycopy(nonce.getBytes(), 0, serverData, pos, nonce.getBytes().length);

		}

		CL.md5(null, serverData, 0, serverData.length, result, 0);

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		{
			StringBuffer resultStr = new StringBuffer();
			for (int i = 0; i < result.length; i++)
			{
				resultStr.append(" ").append(result[i]);
			}

			com.ibm.mobileservices.admin.common.DSYUtilities.traceExit(
				"Security",
				"md5",
				new Object[]{ result });
		}

		return result;

	}

	/**
	 * Random number generator, using CL.
	 */
	public static byte[] random(int length)
	{
		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry("Security","random",null);
 
		 
		byte[] result = new byte[length];
		CL.random(result, 0, length);

		if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
		    com.ibm.mobileservices.admin.common.DSYUtilities.traceExit("Security","random", 
        new Object[]{result});
 
		return result;
	}

   /**
   * sha Hash algorithm, computed by CL.
   */
   public static void sha(
      int [] ctx,
      byte[] data,
      int off,
      int len,
      byte[] to,
      int pos)
   {
      if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingEntry())
          com.ibm.mobileservices.admin.common.DSYUtilities.traceEntry(
             "Security","sha", new Object[]{});
 
      {
         CL.sha(ctx, data, off, len, to, pos);
      }

      if (com.ibm.mobileservices.admin.common.DSYUtilities.tracingExit())
          com.ibm.mobileservices.admin.common.DSYUtilities.traceExit(
             "Security","sha", new Object[]{to});
 
   }
}
