/*
 * Appends a 65,537-character string, one more than 64 × 1024, to a CharBufferedOutputStream over a
 * byte array, and checks that every character reached the array without a flush.
 */
package com.ibm.db2ess.trace;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class CharBufferedOutputStreamTest {

    @Test
    public void aStringLongerThanTheDefaultBufferGoesStraightToTheStream() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        char[] line = new char[64 * 1024 + 1];
        Arrays.fill(line, 'x');

        new CharBufferedOutputStream(bytes).append(new String(line));

        assertEquals(line.length, bytes.size());
    }
}
