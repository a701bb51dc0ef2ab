package com.ibm.mobileservices;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/** The sync servlet's key for a 7.2-GA-or-older Windows device at 3-key DES is K1,K2,K1 from the MD5 digest. */
public class SecurityTest {

    @Test
    public void threeKeyDesKeyOfAnOldWindowsDeviceRepeatsTheFirstKey() throws Exception {
        byte[] passphrase = "nurse1secret".getBytes("UTF-8");
        byte[] rawKey = new byte[24];

        Security.genDESKey(Security.ENCRYPT_DES3, passphrase, passphrase.length, null, 0, 1, rawKey.length, rawKey, new byte[8]);

        assertArrayEquals(Arrays.copyOfRange(rawKey, 0, 8), Arrays.copyOfRange(rawKey, 16, 24));
        byte[] data = "row 1: Smith".getBytes("UTF-8");
        assertArrayEquals(data, Arrays.copyOf(Security.desDecrypt(rawKey, Security.desEncrypt(rawKey, data), 16), data.length));
    }
}
