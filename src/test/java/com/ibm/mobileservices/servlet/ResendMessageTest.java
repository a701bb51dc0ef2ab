package com.ibm.mobileservices.servlet;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;

/** ResendMessage rewrites a buffered message from the command after a given command number. */
public class ResendMessageTest {

    @Test
    public void resumeAtFirstCommandResendsTheWholeMessage() throws Exception {
        // magic, version, binary id, then a message id command (-31, length 1, data 5), a command 50 and the end byte
        byte[] msg = {0, 0, 0, 0, 1, 0, -31, 0, 1, 5, 50, 1};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ResendMessage(msg, 0, new DataOutputStream(out), null).parseAndReWriteMessage();
        assertArrayEquals(new byte[] {-31, 0, 1, 5, 50}, out.toByteArray());
    }
}
