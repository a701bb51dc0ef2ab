package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static org.junit.Assert.assertArrayEquals;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;
import java.sql.Timestamp;
import java.util.Arrays;
import org.junit.Test;

/**
 * The reply the message builder assembles for a device of type 10: a synchronize with one inserted row
 * whose timestamp goes out as a long (date in the high word, time in the low word), then the end tags.
 */
public class MessageBuilderTest {

    @Test
    public void timestampRowAndEndTagsOfTheLastMessage() throws Exception {
        controlDb();
        final byte[][] reply = new byte[1][];
        ClientSession cs = new ClientSession("10_dev", 1, "q", "RDB", "user") {
            public void addReply(byte[] msgBytes) {
                reply[0] = msgBytes;
            }
        };
        RDb servlet = new RDb() {
            public void putMsgSet(ClientSession clientSession, boolean createQ, int startingIndex, String lastMsg) {
            }
        };
        MessageBuilder mb = new MessageBuilder(servlet, cs, CharSetHandlerChooser.getCharSetHandler(cs.getCharSet()), 10000, 1);
        mb.startSynchronize("DB");
        mb.startInsertsSection("T");
        mb.addFieldDataTimestamp(Timestamp.valueOf("2004-05-06 07:08:09"), false);
        mb.endRecord();
        mb.done();
        // the long 0x07D40506_00070809, then the ends of RDbData, the operation and the header
        byte[] tail = {0x07, (byte) 0xD4, 0x05, 0x06, 0x00, 0x07, 0x08, 0x09, 0x01, 0x01, 0x01};
        assertArrayEquals(tail, Arrays.copyOfRange(reply[0], reply[0].length - tail.length, reply[0].length));
    }
}
