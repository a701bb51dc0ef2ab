package com.ibm.db2ess.utils;

import com.ibm.mobileservices.CL;

public class Security {

    public static final int ENCRYPT_NONE  = 0x00;
    public static final int ENCRYPT_DES   = 0x01;  // single DES
    public static final int ENCRYPT_DES2  = 0x02;  // 2-key DES
    public static final int ENCRYPT_DES3  = 0x03;  // 3-key DES
    public static final String copyrightNotice =
    "Licensed Materials - Property of Examplesoft " +
    "(c) Copyright Examplesoft 1999, 2003 " +
    "    All Rights Reserved.  " +
    "US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by " +
    "GSA ADP Schedule Contract with Examplesoft.";

//*******************************************************************
//  Static  method that provides for the decryption of an array of
//  bytes, using the encryption level and encryption password provided.
//*******************************************************************
    public static byte[] decrypt(boolean isV72OrOlderWinDevice, byte[] passphrase, int encryptLevel, byte[] iData){
        byte[] oData = null;
        long iteration = 1;
        byte[]salt = null;
        byte[] iv = {0,0,0,0,0,0,0,0};

        byte[] rawKey = getRawKey(encryptLevel);

        // For erserver versions 7.2 and older, the encryption key is created differently.
        if (isV72OrOlderWinDevice)
        {
            genDESKey(encryptLevel, passphrase, passphrase.length, salt, 0, iteration, rawKey.length, rawKey, iv);
        }
        else
        {
            genDESKey(passphrase, passphrase.length, salt, 0, iteration, rawKey.length, rawKey, iv);
        }
        byte[] encryptKey = getEncryptionKey(encryptLevel, rawKey);
        oData = desDecrypt(encryptKey, iData, iData.length);

        return oData;
        }

//*******************************************************************
//  Static  method that provides for the encryption of an array of
//  bytes, using the encryption level and encryption password provided.
//*******************************************************************
    public static byte[] encrypt(boolean isV72OrOlderWinDevice, byte[] passphrase, int encryptLevel, byte[] iData){
        byte[] oData = null;
        long iteration = 1;
        byte[]salt = null;
        byte[] iv = {0,0,0,0,0,0,0,0};

        byte[] rawKey = getRawKey(encryptLevel);

        // For erserver versions 7.2 and older, the encryption key is created differently.
        if (isV72OrOlderWinDevice)
        {
            genDESKey(encryptLevel, passphrase, passphrase.length, salt, 0, iteration, rawKey.length, rawKey, iv);
        }
        else
        {
            genDESKey(passphrase, passphrase.length, salt, 0, iteration, rawKey.length, rawKey, iv);
        }

        byte[] encryptKey = getEncryptionKey(encryptLevel, rawKey);
        oData = desEncrypt(encryptKey, iData);

        return oData;
        }

  private static byte[] getEncryptionKey(int encryptLevel, byte[] rawKey)
  {
     byte[] encryptKey = null;
     if (encryptLevel == ENCRYPT_DES || encryptLevel == ENCRYPT_DES3)
     {
         encryptKey    = rawKey;
     }
     else if (encryptLevel == ENCRYPT_DES2)
     {
         encryptKey = new byte[24];
         System.arraycopy(rawKey, 0, encryptKey, 0, 16);
         System.arraycopy(rawKey, 0, encryptKey, 16, 8);
     }
     return encryptKey;
  }

  private static byte[] getRawKey(int encryptLevel)
  {
    byte[] rawKey = null;
    if (encryptLevel == ENCRYPT_DES)
      rawKey = new byte[8];
    else if (encryptLevel == ENCRYPT_DES2)
    {
       rawKey = new byte[16];
    }
    else if(encryptLevel == ENCRYPT_DES3)
    {
       rawKey = new byte[24];
    }
    return rawKey;
  }

private static final byte[] desDecrypt (byte[] rawKey, byte[] data, int dataLength)
  {
    byte[] iv = {0,0,0,0,0,0,0,0};

    byte[] paddedResult = new byte[(data.length/8)*8];

    CL.des(false, CL.desKey(false, rawKey, 0, rawKey.length), iv, data, 0, dataLength, paddedResult, 0);

    // get padding count
    byte padCount = paddedResult[paddedResult.length-1];
    if (padCount < 1 || padCount > 8)
      throw new IllegalArgumentException("Invalid padding in decrypted data");
    byte[] result = new byte[paddedResult.length - padCount];
    System.arraycopy(paddedResult, 0, result, 0, paddedResult.length-padCount);

    return result;

  }

private static final byte[] desEncrypt (byte[] rawKey, byte[] data)
  {
    byte[] iv = {0,0,0,0,0,0,0,0};

    int encryptSize = ((data.length/8)+1)*8;

    int padVal = encryptSize - data.length;

    byte[] result = new byte[encryptSize];

    System.arraycopy(data, 0, result, 0, data.length);

    for (int i=data.length; i<encryptSize; i++)
      result[i] = (byte)padVal;

    CL.des(true, CL.desKey(true, rawKey, 0, rawKey.length), iv, result, 0, encryptSize, result, 0);

    return result;
  }

/* PBKDF-style key derivation based on SHA.
 * Function genDESKey(...)
 *    Inputs
 *         passphrase ( Key Generation Password )
 *         passphraseSize ( Number of bytes of passphrase from 1 to 128 )
 *         salt ( pointer to Salt )             ( NULL )
 *         saltSize ( Number of bytes of salt )     ( 0 )
 *         count ( Iteration Count )          ( 1 )
 *         keySize ( number of bytes of Key Material )  ( 8 or 16 or 24 )
 *         iv      (Initialization Vector Output )   ( 8 bytes )
 *    Outputs
 *         rawKey    (Key Output)           ( 8, 16 or 24 bytes )
 *         iv      (Initialization Vector Output ) ( 8 bytes )
 *
 *  Returns -1 if keySize is more than 24 or iv is longer than 8 bytes, 0 otherwise.
 *  SHA digest size is 160 bits = 20 bytes
 */
private static int genDESKey(byte[] passphrase, int passphraseSize,
                byte[] salt, int saltSize,
                long count, long keySize,
                byte[] rawKey , byte[] iv)
{
int return_code = 0;

   final int HASH_LENGTH = 20;
   byte digest[] = new byte[HASH_LENGTH];
   int digestSize = 0;
   byte xorBuffer[] = new byte[HASH_LENGTH]; //size of hash digest
   byte blockCount[] = new byte[4];

   if(24 < keySize || 8 < iv.length)
   {
      return_code = -1;
   }
   else
   {
      final long numberOfHashesLong = (keySize + 8) / HASH_LENGTH;
      final int remainderKeySize = (int)((keySize+8) % HASH_LENGTH);

      final long numberOfMaterialBlocks =
                numberOfHashesLong + ((remainderKeySize == 0) ? 0 : 1);
      int ic=0;

     final byte[] dummyData = new byte[128];

     for(long block = 1; block <= numberOfMaterialBlocks; block++)
     {
        /* Calculate key/iv material : XOR (count) of the digest
         * Let M be count of Generated Digest
         *   Initialize M[ n ] = H1( G[ 0 ] )
         *   Loop    M[ n ] = H1( G( M[ n-1 ] ) )   Where G = Key Material Generation Password
         *        Where ic = Iteration. Total count = ic + 1 (1st iteration)
         */

         // Init XOR buffer of the digest
         for(byte digInit = 0; digInit < HASH_LENGTH; digInit++)
         {
            xorBuffer[digInit] = 0;
         }

         for(long ic1 = 0; ic1 < count; ic1++)
         {
            byte toBeHashed[] = new byte[128];
            int toBeHashedSize = 0;

            System.arraycopy(passphrase, 0, toBeHashed, 0, passphraseSize);
            toBeHashedSize = passphraseSize;

            /*    Loop M[ n ] = H1( G( M[ n-1 ] ) )
             *      Where G is Password
             */
            if( 0 == ic1 )
            {
               //optional Salt adding
               if( salt != null && saltSize != 0)
               {
                  System.arraycopy(salt, 0, toBeHashed, toBeHashedSize, saltSize);
                  toBeHashedSize += saltSize;
               }

               blockCount[0] = (byte)( ( block >> 24 ) & (long) 0xff);
               blockCount[1] = (byte)( ( block >> 16 ) & (long) 0xff);
               blockCount[2] = (byte)( ( block >>  8 ) & (long) 0xff);
               blockCount[3] = (byte)( ( block & (long) 0xff) );

               System.arraycopy(blockCount, 0, toBeHashed, toBeHashedSize, 4);
               toBeHashedSize += 4;
            }
            else  // ic1 > 0
            {
               System.arraycopy(digest, 0, toBeHashed, passphraseSize, digestSize);
                 toBeHashedSize += digestSize;
            }

            digestSize = HASH_LENGTH; // Number bytes SHA wants

            // hash dummy data first; the result is discarded
            CL.sha(null, dummyData, 0, dummyData.length, dummyData, 0);
            CL.sha(null, toBeHashed, 0, toBeHashedSize, digest, 0);
                 // The arguments toBeHashed and toBeHashedSize are the data to hash

         /* XOR the hash for the Key and IV */
         for(byte xorId = 0; xorId < HASH_LENGTH; xorId++)
         {
            xorBuffer[xorId] ^= digest[xorId];
         }

       } // for ic1

       // move XOR hash into rawkey and IV
       for(byte finalId = 0; finalId < HASH_LENGTH && (block - 1)*HASH_LENGTH + finalId < keySize + 8; finalId++)
       {
          if((block - 1)*HASH_LENGTH + finalId < keySize)
          {
             rawKey[ (int)( (block - 1)*HASH_LENGTH + finalId ) ] =
                    xorBuffer[finalId];
          }
          else if(ic < 8)
          {
              iv[ic] = xorBuffer[finalId];
              ic += 1;
          }
       }

    }  // for block

      return_code = 0;
    }
  return(return_code);
}

private static int genDESKey(int encLevel, byte[] passphrase, int passphraseSize, byte[] salt, int saltSize, long count, long keySize, byte[] rawKey, byte[] iv)
{
    byte[] hashKey  = new byte[16];

    // md5 has fixed length; source is the passphrase
    CL.md5(CL.md5Init(null), passphrase, 0, passphrase.length, hashKey, 0);

    // the 16-byte digest gives K1,K2; for 3-key DES K1 is repeated as the third key,
    // the same K1,K2,K1 form that getEncryptionKey builds for 2-key DES
    System.arraycopy(hashKey, 0, rawKey, 0, Math.min((int)keySize, hashKey.length));
    if (encLevel == ENCRYPT_DES3)
        System.arraycopy(hashKey, 0, rawKey, 16, 8);

    return(0);

}

}
