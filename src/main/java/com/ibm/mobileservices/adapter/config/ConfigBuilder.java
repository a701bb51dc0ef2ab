package com.ibm.mobileservices.adapter.config;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.rdb.RDb;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.xml.builder.WbxmlBuilder;
import com.ibm.mobileservices.xml.builder.XmlBuilderException;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/** The ConfigBuilder object builds the configuration reply (subscription sets,
*   subscriptions, tables and files as property maps) sent to a device, in the
*   MDSP message layout FileBuilder uses.
*/
public class ConfigBuilder {

    private MDSSServlet mdssServlet_ = null;
    private ClientSession clientSession_ = null;
    private Vector cumErrorVec_ = new Vector();
    private ByteArrayOutputStream bodyBAOS_ = new ByteArrayOutputStream();
    private WbxmlBuilder bodyBuilder_ = null;  // Builder for the MDSP body portion.
    private boolean operationStarted_ = false;
    private boolean done_ = false;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    /** Constructor.
    *
    *   @param  rDb The associated servlet.
    *   @param  clientSession The intended destination of the output
    *   @param  outputQueueName The output queue name.
    */
    public ConfigBuilder(RDb rDb, ClientSession clientSession, String outputQueueName) throws Exception {
        DSYUtilities.traceConstructor("ConfigBuilder", null);
        mdssServlet_ = rDb;
        clientSession_ = clientSession;
        bodyBuilder_ = new WbxmlBuilder(bodyBAOS_, clientSession.getCharSet());
        clientSession.setOutputQueueName(outputQueueName);
        // A config reply replaces whatever was queued for this session.
        rDb.deleteMsgs(clientSession.getAdapterName(), clientSession.getDeviceName(),
                       clientSession.getDeviceId(), clientSession.getSession(),
                       clientSession.getSubscriptionId());
    }

    /** The error is sent when done is invoked. */
    public void addCumulativeError(CumulativeError cumError) {
        if (done_ == false)
            cumErrorVec_.addElement(cumError);
    }

    public void startRefreshSection() throws XmlBuilderException {
        startOperation(32);
    }

    public void startSynchronizeSection() throws XmlBuilderException {
        startOperation(38);
    }

    /** Tells the device that a full configuration follows. */
    public void buildConfigSection() throws XmlBuilderException {
        buildStructData("CONFIG", null);
    }

    /** Device properties; this server sends none. */
    public void buildMiscSection() throws XmlBuilderException {
        buildStructData("PROPERTY", null);
    }

    public void buildFilesSection() throws XmlBuilderException {
        buildStructData("FILES", null);
    }

    /** Starts a subscription set; null (a set of deletes) writes nothing. */
    public void startSubscriptionSet(Properties props) throws XmlBuilderException {
        addPropertyMap(props);
    }

    public void buildSubscription(Properties props) throws XmlBuilderException {
        addPropertyMap(props);
    }

    public void buildTable(Properties props) throws XmlBuilderException {
        addPropertyMap(props);
    }

    public void buildFile(Properties props) throws XmlBuilderException {
        addPropertyMap(props);
    }

    /** Writes the errors, closes the message and sends it to the output queue. */
    public void done() throws Exception {
        if (done_)
            return;
        if (cumErrorVec_.size() > 0) {
            bodyBuilder_.startTag(20, 0);   // Error list tag.
            for (int i = 0; i < cumErrorVec_.size(); i++) {
                CumulativeError error = (CumulativeError) cumErrorVec_.elementAt(i);
                bodyBuilder_.startTag(19, 0);   // Error tag.
                bodyBuilder_.addAttribute(30, error.getType());
                bodyBuilder_.addAttribute(14, error.getError());
                bodyBuilder_.addAttribute(22, error.getOperation());
                bodyBuilder_.endTag();
            }
            bodyBuilder_.endTag();
        }
        if (operationStarted_)
            bodyBuilder_.endTag();
        bodyBuilder_.endDocument();

        ByteArrayOutputStream hdrBAOS = new ByteArrayOutputStream();
        WbxmlBuilder hdr = new WbxmlBuilder(hdrBAOS, clientSession_.getCharSet());
        hdr.startDocument(1, 1, clientSession_.getCharSet(), 0);
        hdr.startTag(27, 0);
        hdr.addAttribute(31, "1.0");
        hdr.addAttribute(36, String.valueOf(clientSession_.getSession()));
        hdr.addAttribute(29, clientSession_.getClient());
        hdr.addAttribute(20, "1");
        hdr.addAttribute(37, "true");
        hdr.checkPending(false);
        hdr.write(bodyBAOS_.toByteArray());
        hdr.endTag();
        hdr.endDocument();
        byte[] message = hdrBAOS.toByteArray();
        clientSession_.addReply(message);
        mdssServlet_.putMsgSet(clientSession_, true, 1, "true");
        done_ = true;
        DSYUtilities.traceExit("ConfigBuilder", "done", null);
    }

    private void startOperation(int syncOp) throws XmlBuilderException {
        if (done_ || operationStarted_)
            return;
        operationStarted_ = true;
        bodyBuilder_.startTag(syncOp, 0);
        bodyBuilder_.addAttribute(16, "1");   // Pending attribute.
    }

    /** STRUCT_DATA holding a DESC that names the section, then an optional property map. */
    private void buildStructData(String type, Properties props) throws XmlBuilderException {
        bodyBuilder_.startTag(37, 0);
        bodyBuilder_.startTag(16, 0);
        bodyBuilder_.addAttribute(29, type);
        bodyBuilder_.endTag();
        addPropertyMap(props);
        bodyBuilder_.checkPending(false);
        bodyBuilder_.endTag();
    }

    /** PROPERTY_MAP with one key element (attribute) and one DATA element per property. */
    private void addPropertyMap(Properties props) throws XmlBuilderException {
        if (props == null || done_)
            return;
        bodyBuilder_.startTag(30, 0);
        for (Enumeration e = props.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            Object val = props.get(key);
            bodyBuilder_.startTag(29, 0);
            bodyBuilder_.addAttribute(29, key);
            bodyBuilder_.endTag();
            bodyBuilder_.startTag(14, 0);
            if (val instanceof byte[])
                bodyBuilder_.writeOpaque((byte[]) val);
            else if (val.toString().length() > 0)
                bodyBuilder_.write(val.toString());
            bodyBuilder_.checkPending(false);
            bodyBuilder_.endTag();
        }
        bodyBuilder_.checkPending(false);
        bodyBuilder_.endTag();
    }
}
