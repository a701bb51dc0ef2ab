/*
 * These tests drive ConfigServlet's first phase for a user and device that the test adds through
 * runXml, and check only the HTTP status it returns. config() builds a DOM message with only a
 * root MDSP_MESSAGE aimed at ConfigAdapter. It wraps that message in a ClientSession whose input
 * iterator yields just that document. It also swaps the static message store on MDSSServlet for a
 * LocalFile under home() while phase1MessageArrivedBeforeHttpReply runs. The swap and the restore
 * in finally must bracket the call, because the field is shared by the whole JVM.
 */
package com.ibm.mobileservices.adapter.config;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.CodeLevel;
import com.ibm.mobileservices.DomInputIterator;
import com.ibm.mobileservices.DomInputIteratorImpl;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.adapter.rdb.RDb;
import com.ibm.mobileservices.dom.Xml4j;
import com.ibm.mobileservices.messageStore.LocalFile;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Vector;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A config request (no refresh) from a registered user's registered device: the device is found, so the reply is
 * a synchronize; with no replicated subscription in the group's sets, there are no data changes, status 204.
 */
public class ConfigServletTest {

    @Test
    public void registeredDeviceGetsASynchronize() throws Exception {
        controlDb();
        // One runXml batch adds the group and then the user whose UserGroup names it, with the
        // user's WINCE device.
        runXml("<AddGroup><Name>CFGGRP</Name><Enabled>Y</Enabled></AddGroup>" + user("CFGU", "CFGGRP", "cfgdev"));
        assertEquals(204, config("CFGU", "cfgdev"));
    }

    @Test
    public void synchronizeOfAGroupWithASubscriptionSet() throws Exception {
        controlDb();
        // Each element names one added earlier in the same string: adapter, custom subscription,
        // subscription set, group, then user.
        runXml("<AddAdapter><Name>CfgAdapter</Name><Description>Cfg</Description><Signature>CFG</Signature><ClassName>CfgAdapter</ClassName></AddAdapter>"
            + "<AddCustomSubscription><Name>CFGSUB</Name><SubAdapter>CfgAdapter</SubAdapter><Other>x=1;</Other></AddCustomSubscription>"
            + "<AddSubscriptionSet><Name>CFGSET</Name><IncludeSubscription><Name>CFGSUB</Name></IncludeSubscription></AddSubscriptionSet>"
            + "<AddGroup><Name>CFGGRP2</Name><Enabled>Y</Enabled><IncludeSubscriptionSet><Name>CFGSET</Name></IncludeSubscriptionSet></AddGroup>"
            + user("CFGU2", "CFGGRP2", "cfgdev2"));
        // Including a subscription set in the group leaves the expected status at the same 204 as
        // the group without one.
        assertEquals(204, config("CFGU2", "cfgdev2"));
    }

    /**
     * The arguments are pasted into the XML unescaped, so they must be plain text with no markup
     * characters; the password is always pw.
     */
    private static String user(String name, String group, String device) {
        return "<AddUser><Name>" + name + "</Name><UserGroup>" + group + "</UserGroup><Password>pw</Password><AddDevice><Id>" + device
            + "</Id><Type>WINCE</Type><Enabled>Y</Enabled></AddDevice></AddUser>";
    }

    /** The HTTP status of a config request, without refresh, of the user's WINCE device. */
    private static int config(String user, String device) throws Exception {
        Document doc = Xml4j.createDocument();
        Element msg = doc.createElement("MDSP_MESSAGE");
        msg.setAttribute("target", "ConfigAdapter");
        doc.appendChild(msg);
        // The vector is final so the anonymous ClientSession below can capture it; it holds the
        // single document.
        final Vector doms = new Vector();
        doms.add(doc);
        // Overriding getDomInputIterator makes the servlet read exactly the one document built
        // above.
        ClientSession cs = new ClientSession("2", device, 1, "CONFIG", user) {
            public DomInputIterator getDomInputIterator() {
                return new DomInputIteratorImpl(doms);
            }
        };
        cs.setCodeLevel(CodeLevel.CLIENT_8_1_1_);
        // The empty putMsgSet drops any message set the servlet puts out; only the returned status
        // is checked.
        RDb servlet = new RDb() {
            public void putMsgSet(ClientSession clientSession, boolean createQ, int startingIndex, String lastMsg) {
            }
        };
        // The field is static, since get and set take null; getDeclaredField with setAccessible
        // reaches it whatever its access modifier.
        Field store = MDSSServlet.class.getDeclaredField("messageStoreImpl_");
        store.setAccessible(true);
        Object old = store.get(null);
        store.set(null, new LocalFile("RDB", new String[] {"RDB", "CONFIG"}, new File(home(), "CFGMSG").getPath()));
        try {
            return new ConfigServlet(servlet).phase1MessageArrivedBeforeHttpReply(cs);
        } finally {
            // Restoring in finally leaves the earlier store in place for later tests, even when
            // the servlet call throws.
            store.set(null, old);
        }
    }
}
