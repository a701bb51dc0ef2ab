package com.ibm.db2ess.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** A 7.2-or-older Windows device's 3-key DES key is K1,K2,K1 from the passphrase's MD5 digest. */
public class SecurityTest {

    @Test
    public void encryptsAndDecryptsWithThreeKeyDesForAnOldWindowsDevice() throws Exception {
        byte[] passphrase = "nurse1secret".getBytes("UTF-8");
        byte[] data = "row 1: Smith".getBytes("UTF-8");

        byte[] sealed = Security.encrypt(true, passphrase, Security.ENCRYPT_DES3, data);

        assertArrayEquals(Security.encrypt(true, passphrase, Security.ENCRYPT_DES2, data), sealed);
        assertArrayEquals(data, Security.decrypt(true, passphrase, Security.ENCRYPT_DES3, sealed));
    }
}
