package com.ibm.db2ess.transports.http;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import org.junit.Test;

/** ISCWrapper hands another server's service call to the inter-server communicator and sends back the result object: this server reports blocked the subscription the administrator blocked. */
public class ISCWrapperTest {

    @Test
    public void blocksASubscriptionForAnotherServer() throws Exception {
        String base = TestSupport.start(ISCWrapper.class, "/InterServerCommunicator");
        TestSupport.prepare("iscuser", "iscdev", 1);
        new BlockMechanism(true);
        new BlockMechanism(false).blockSubscriptionDBName("RCSUB"); // stored; the other servers are then told
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(body)) {
            out.writeObject(TestSupport.SUB_ID);
        }

        HttpURLConnection c = TestSupport.call(base + "/InterServerCommunicator?ServiceName=blockSubscription", "POST", body.toByteArray());

        try (ObjectInputStream in = new ObjectInputStream(c.getInputStream())) {
            assertEquals(BlockMechanism.SUCCESS, in.readObject());
        }
    }
}
