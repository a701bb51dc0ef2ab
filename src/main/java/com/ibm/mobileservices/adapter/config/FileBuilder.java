package com.ibm.mobileservices.adapter.config;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.adapter.rdb.RDb;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.xml.builder.WbxmlBuilder;
import com.ibm.mobileservices.xml.builder.XmlBuilderException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;


/** The FileBuilder object is used by device adapters to construct
*   an XML file to be sent to an adapted device.
*/

public class FileBuilder {

    // Instance variables.
    private MDSSServlet mdssServlet_ = null;
    private ClientSession clientSession_ = null;
    private String outputQueueName_ = null;
    private String client_ = null;
    private String sessId_ = null;
    private int maxMsgSize_ = 0;
    private int curMsgNumber_ = 0;
    private java.util.Vector cumErrorVec = null;
    private int curSyncOp_ = 0;
    private ByteArrayOutputStream hdrBAOS_ = null;     // Output buffer for the MDSP header.
    private ByteArrayOutputStream bodyBAOS_ = null;    // Buffer for the MDSP body.
    private WbxmlBuilder hdrBuilder_ = null;  // Builder for the MDSP header portion.
    private WbxmlBuilder bodyBuilder_ = null; // Builder for the MDSP body portion.
    private boolean headerStarted_ = false;
    private boolean operationStarted_ = false;
    private boolean done_ = false;


    // CopyrightNotice
    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. All Rights Reserved.";


    /** Constructor.
    *
    *   @param  mdssServlet The associated MDSSServlet object.
    *   @param  clientSession The intended destination of the output
    *   @param  outputQueueName The output queue name.
    */

    public FileBuilder(MDSSServlet mdssServlet,
                       ClientSession clientSession,
                       String outputQueueName) throws Exception {

        DSYUtilities.traceConstructor("FileBuilder", null);
        // reset() assigns the servlet, session, queue name and buffers used below. It leaves
        // curSyncOp_ and curMsgNumber_ alone, so they are set here, and reset() can later recycle
        // a message without losing the operation or restarting the numbering.
        reset(mdssServlet, clientSession, outputQueueName);
        curSyncOp_ = 0;
        curMsgNumber_ = 0;
        // Created here rather than in reset(), so errors queued before a message is recycled are
        // still written by done().
        cumErrorVec = new java.util.Vector();

        // Assume refresh operation. Delete all of the message sets
        // associated with this session to free up resources.
        mdssServlet.deleteMsgs(clientSession.getAdapterName(),
                               clientSession.getDeviceName(),
                               clientSession.getDeviceId(),
                               clientSession.getSession(),
                               clientSession.getSubscriptionId());
    }


    /** Add a cumulative error to the builder.  The error will be
    *   sent when the done method is invoked.
    *
    *   @param  cumError The CumulativeError object to add.
    */

    public void addCumulativeError(CumulativeError cumError) {

        // Once done() has run, errors are dropped without notice.
        if (done_ == false) {
            cumErrorVec.addElement(cumError);   // Add error to vector.
        }
    }


    /** Add a Vector of cumulative error objects to the builder.  The
      * errors will be sent when the done method is invoked.
      *
      *   @param  cumErrInfo The CumulativeErrorsInfo object holding the errors to add.
      */

    public void addCumulativeErrors(CumulativeErrorsInfo cumErrInfo) {
        Vector errors;

        if (done_ == false) {
            // Process the CumulativeErrorsInfo object to exctract
            // all the Vector object.
            errors = cumErrInfo.getCumulativeErrorsVect();
            // Insert Vector objects into the FileBuilder much as
            // the cumErrorVec objects are handled.
            for (int i=0; i < errors.size(); i++) {
                // Each error goes through addCumulativeError, so the done_ check applies to every
                // element.
                addCumulativeError((CumulativeError) errors.elementAt(i));
            }
        }
    }


    /** Send a file to the client.
    *
    * The file will be written to the output as multiple
    * MDSP messages of the correct size if needed. The MDSSServlet
    * will create a ClientProcessor for this device and this
    * RESP message will be finally sent to the device.
    *
    *   @param  subName The name of the subscription, which the file belongs.
    *   @param  fileName the full path of the file to be sent.
    */

    public void addFile(String subName, String fileName) throws Exception {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("FileBuilder",
                                    "addFile",
                                    new Object[] { "subName=" + subName, "fileName=" + fileName });
        }

        byte[] tmpBytes = null; // Temporary bytes.
        File file = null;       // File object.
        FileInputStream fis = null; // File input stream.
        int totalBytesRead = 0; // Total number of bytes read from the file.
        int bytesRead = 0;      // Bytes read in one call.

        if(done_ == false) {

            try {

                // Create a FileInputStream for the file.
                file = new File(fileName);
                fis = new FileInputStream(file);

                // Create a buffer to read the file.
                int fileSize = (int) file.length(); // file size in bytes.
                // Current size of the document assuming other end tags
                // are put in the body buffer.
                int curSize = hdrBuilder_.size() + bodyBuilder_.size() + 5;
                int howMuchToAdd = maxMsgSize_ - curSize; // in bytes

                // A file smaller than the free space is read in one pass, so the buffer is never
                // larger than the file.
                if (howMuchToAdd > fileSize) {
                    howMuchToAdd = fileSize;
                }
                // This chunk size is fixed from the first message's free space and reused for
                // every following message of this file.
                tmpBytes = new byte[howMuchToAdd]; // amount read per call.

                // Create the data tag and attributes.  It only needs to be sent
                // once, but added each time in case the file has to be broken
                // across multiple packets.
                bodyBuilder_.startTag(15, 0);   // Data tag.
                bodyBuilder_.addAttribute(29, subName);
                // Attribute 27 carries the total file size, not the chunk size, and is repeated
                // unchanged in every chunk.
                bodyBuilder_.addAttribute(27, String.valueOf(fileSize));
                bodyBuilder_.startTag(17, 0);   // Row tag.
                bodyBuilder_.startTag(14, 0);   // Col tag.

                // The zero check is needed because read() on an empty buffer returns 0, not -1,
                // which would loop forever. When the file is empty, or the message has no free
                // space, only the empty data, row and col tags are written.
                while((howMuchToAdd != 0) &&
                        ((bytesRead = fis.read(tmpBytes)) != -1)) {

                    totalBytesRead = totalBytesRead + bytesRead;
                    bodyBuilder_.writeOpaque(tmpBytes, 0, bytesRead);
                    // A message is split only while bytes remain. The last chunk is closed by the
                    // end tags after the loop, so it goes out with done() or a later split rather
                    // than here.
                    if (totalBytesRead < fileSize) {
                        // End col, row and data tags, send the current
                        // message, and recycle the WbxmlBuilder.
                        bodyBuilder_.endTag();
                        bodyBuilder_.endTag();
                        bodyBuilder_.endTag();

                        if (DSYUtilities.tracingInfo()) {
                            DSYUtilities.
                            traceInfo("FileBuilder",
                                      "addFile",
                                      "Sending partial message (wrote " +
                                      totalBytesRead + " of " + fileSize +
                                      " bytes)");
                        }

                        // The partial message must be sent before recycling, because recycling
                        // clears the header and body buffers.
                        sendCurrentMessage(false);

                        // Recycling reopens the refresh or synchronize section when one is active.
                        // The data, row and col tags are reopened below so the next chunk sits at
                        // the same nesting depth.
                        recycleMdspMessage();
                        // Replicate the previous file send setup.
                        bodyBuilder_.startTag(15, 0);
                        bodyBuilder_.addAttribute(29, subName);
                        bodyBuilder_.addAttribute(27, String.valueOf(fileSize));
                        bodyBuilder_.startTag(17, 0);
                        bodyBuilder_.startTag(14, 0);
                    }
                }
                // End col, row and data tags.
                bodyBuilder_.endTag();
                bodyBuilder_.endTag();
                bodyBuilder_.endTag();

                if (DSYUtilities.tracingInfo()) {
                    DSYUtilities.
                    traceInfo("FileBuilder",
                              "addFile",
                              "End of file was reached (wrote " +
                              totalBytesRead + " of " + fileSize +
                              " bytes)");
                }
            } finally {
                // The stream is closed even when a read or send throws; the exception still
                // propagates to the caller.
                if (fis != null) {
                    fis.close();    // Close the file stream.
                }
            }
        }
        DSYUtilities.traceExit("FileBuilder", "addFile", null);
    }


    /** Create the operation section tag.
    *
    *   @param syncOp Refresh/Sync tag.
    */

    private void createOperationSection(int syncOp) throws XmlBuilderException {

        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry("FileBuilder",
                                    "createOperationSection",
                                    new Object[] { "syncOp=" + syncOp });
        }
        // The operation is remembered so recycleMdspMessage can reopen it in every later message.
        curSyncOp_ = syncOp;
        operationStarted_ = true;  // Set flag to true.
        // Only the start tag is written here. The matching end tag is written by
        // sendCurrentMessage while operationStarted_ is true.
        bodyBuilder_.startTag(syncOp, 0);
        bodyBuilder_.addAttribute(16, "1");   // Pending attribute.

        DSYUtilities.traceExit("FileBuilder", "createOperationSection", null);
    }


    /** This method must be invoked to finish building the message
      * and send it to the output queue.
      * After this method is inoked no more refresh or sync operations
      * can be initiated.
      */

    public void done() throws Exception {
        DSYUtilities.traceEntry("FileBuilder", "done", null);

        if (done_ == false) {
            // Errors are written before the final message and may themselves split into several
            // messages. done_ is set only after a successful send, so if sending throws, done()
            // can run again.
            writeCumulativeErrors();   // Send any cumulative message errors.
            sendCurrentMessage(true);  // Send the final message.
            done_ = true;
        }
        DSYUtilities.traceExit("FileBuilder", "done", null);
    }

    private String dumpBytes(byte[] bytes) throws Exception {
        java.io.ByteArrayInputStream bais = null;
        java.io.ByteArrayOutputStream baos = null;

        bais = new ByteArrayInputStream(bytes);
        baos = new ByteArrayOutputStream();
        baos.write(java.util.HexFormat.ofDelimiter(" ").formatHex(bytes).getBytes());
        return baos.toString();
    }

    private static void main(String [] argss) throws Exception {

        ClientSession cs = new ClientSession("a", "b", "c", "d", "e");
        cs.setCharSet(2252);
        cs.setMaxMessageSize(300000);
        FileBuilder fb = null;
        fb = new FileBuilder(new RDb(), cs, "MyOutputQ");
        fb.startRefresh();
        fb.addFile("MySub", "D:\\DB2Everyplace\\DB2e\\Clients\\PalmOS\\DB2eImport.prc");
        fb.done();
    }

    /** Determine if a particular size of message can be added
    *   to the message without exceeding the maximum message size
    *   for the device.
    *
    * @param additionalSize  The approximate size of the additional data.
    *                        This parameter is an XML document byte count.
    *
    * @return boolean  True if the data can be included.
    */

    private boolean msgSizeOkWith(int additionalSize) {

        boolean ret = false;

        int estDocSize = hdrBuilder_.size() + bodyBuilder_.size();
        int newTotalSize = estDocSize + additionalSize;

        if (newTotalSize > maxMsgSize_) {
            DSYUtilities.
            traceInfo("MessageBuilder",
                      "msgSizeOkWith",
                      "Maximum message size (" + maxMsgSize_ +
                      ") exceeded: " + newTotalSize);
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }


    /** Resets this builder and starts a new MDSP message.
    *   Special processing is done for refresh and synchronize messages,
    *   to preserve the proper message structure.
    */

    private void recycleMdspMessage() throws Exception {

        DSYUtilities.traceEntry("FileBuilder", "recycleMdspMessage", null);
        // reset() already restarts the header, so the startMdspHeader call after it adds nothing,
        // because headerStarted_ is already true.
        reset();             // Recycle this object.
        startMdspHeader();   // Restart the header.

        // 32 is the refresh tag, 38 the synchronize tag.
        if ((curSyncOp_ == 32) ||
                (curSyncOp_ == 38)) {
            createOperationSection(curSyncOp_); // Add operation tag.
        }

        DSYUtilities.traceExit("FileBuilder", "recycleMdspMessage", null);
    }


    /** Reset the builder to its initial state.
    *
    *   @throws XmlBuilderException
    */

    public void reset() throws XmlBuilderException {
        reset(mdssServlet_, clientSession_, outputQueueName_);
    }


    /** Reset the builder to its initial state.
    *
    *   @throws XmlBuilderException
    */

    public void reset(MDSSServlet mdssServlet,
                      ClientSession clientSession,
                      String outputQueueName) throws XmlBuilderException {

        mdssServlet_ = mdssServlet;
        clientSession_ = clientSession;
        outputQueueName_ = outputQueueName;
        // The size limit is taken from the session on every reset, so a change to the session's
        // maximum applies to the next message.
        maxMsgSize_ = clientSession.getMaxMessageSize();

        client_ = clientSession_.getClient();

        sessId_ = String.valueOf(clientSession_.getSession());

        headerStarted_ = false;
        operationStarted_ = false;
        // Clearing done_ here lets a builder that has finished be reused after an explicit
        // reset().
        done_ = false;

        // The byte streams are reused across messages, but new WbxmlBuilders are created over them
        // each time.
        if (hdrBAOS_ == null) {
            hdrBAOS_ = new ByteArrayOutputStream(); // Create Stream.
        } else {
            hdrBAOS_.reset();
        }

        if (bodyBAOS_ == null) {
            bodyBAOS_ = new ByteArrayOutputStream();  // Create Stream.
        } else {
            bodyBAOS_.reset();
        }

        // Create MDSP hdr WbxmlBuilder.
        hdrBuilder_ = new WbxmlBuilder(hdrBAOS_, clientSession.getCharSet());
        // Only the header starts a document. The body is built as a fragment and copied into the
        // header document when the message is sent.
        hdrBuilder_.startDocument(1, 1, clientSession_.getCharSet(), 0);

        startMdspHeader();

        // Create holding buffer for the MDSP body. When
        // a complete MDSP document is ready to send, its
        // content will be copied into the final buffer.
        bodyBuilder_ = new WbxmlBuilder(bodyBAOS_, clientSession.getCharSet());

        // Ensure that the client is aware of the correct output queue.
        clientSession.setOutputQueueName(outputQueueName_);
    }


    /**
     *  Finish processing the current MDSPmessage and send it.
     *  Reset for a new message.
     */

    private void sendCurrentMessage(boolean lastMsg) throws Exception {

        byte[] savedHdr = null;  // Saved MDSP header.

        if (lastMsg == false) {
            savedHdr = hdrBAOS_.toByteArray();
        }

        String lastMsgStr = String.valueOf(lastMsg);

        // Add the message number and last message attributes.
        hdrBuilder_.addAttribute(20, String.valueOf(++curMsgNumber_));
        // These attributes belong to the header start tag opened by startMdspHeader, so they are
        // added before checkPending and the body bytes are written.
        hdrBuilder_.addAttribute(37, lastMsgStr);

        // Closes the refresh or synchronize section inside the body before the body is copied.
        if (operationStarted_) {
            bodyBuilder_.endTag();
        }

        bodyBuilder_.endDocument(); // End of body document.

        // TRICK the MDSP header builder into writing a fragment.
        hdrBuilder_.checkPending(false);

        // Insert body into hdr document without a start tag.
        hdrBuilder_.write(bodyBAOS_.toByteArray());

        if (headerStarted_) {
            hdrBuilder_.endTag();
        }
        hdrBuilder_.endDocument();

        if (DSYUtilities.tracingEntry() == true) {
            DSYUtilities.traceEntry("FileBuilder",
                                    "sendCurrentMessage",
                                    new Object[] { "MsgNum=" + curMsgNumber_,
                                                   "LastMsg=" + lastMsg });
        }

        // The header stream now holds the complete message, because the body bytes were copied
        // into it.
        byte[] message = hdrBAOS_.toByteArray();

        // Send the MDSP message to the appropriate output queue.
        clientSession_.addReply(message);  // add to the client session
        // Tell the MDSS servlet that reply data is available.
        mdssServlet_.putMsgSet(clientSession_, true, curMsgNumber_, lastMsgStr);

        DSYUtilities.traceExit("FileBuilder", "sendCurrentMessage", null);
    }


    // Start the MDSP header via an XmlBuilder.  This will be added to the
    // body XmlBuilder when the message has been built.

    private void startMdspHeader() throws XmlBuilderException {

        // The guard keeps repeated calls from opening a second header tag.
        if (headerStarted_ == false) {
            hdrBuilder_.startTag(27, 0);
            hdrBuilder_.addAttribute(31, "1.0");
            hdrBuilder_.addAttribute(36, sessId_);
            hdrBuilder_.addAttribute(29, client_);
            headerStarted_ = true;
        }
    }


    /** Create the refresh section tag.
    */

    public void startRefresh() throws XmlBuilderException {

        if (done_ == false) {
            createOperationSection(32);
        }
    }

    /** Create the synchronize section tag.
    */

    public void startSynchronize() throws XmlBuilderException {

        if (done_ == false) {
            createOperationSection(38);
        }
    }


    /** Write any cumulative error information to the response output.
    */

    private void writeCumulativeErrors() throws Exception {

        if (done_ == false) {
            boolean startedErrorList = false;
            CumulativeError error = null;

            for (int i = 0; i < cumErrorVec.size(); i++) {
                error = (CumulativeError) cumErrorVec.elementAt(i);

                // See if size of message including another record
                // would produce an invalid out size.
                if (msgSizeOkWith(14 + error.getType().length() +
                                  error.getError().length() +
                                  error.getOperation().length()) == false) {

                    if (startedErrorList == true) {
                        bodyBuilder_.endTag();     // End error list tag.
                    }
                    sendCurrentMessage(false); // Done with the current MDSP message.
                    recycleMdspMessage();      // Start a new MDSP message.
                    startedErrorList = false;
                }

                if (startedErrorList == false) {
                    bodyBuilder_.startTag(20, 0);   // Error list tag.
                    startedErrorList = true;
                }

                bodyBuilder_.startTag(19, 0);   // Error tag.
                // Write the error type and correlation.
                bodyBuilder_.addAttribute(30, error.getType());
                bodyBuilder_.addAttribute(14, error.getError());
                bodyBuilder_.addAttribute(22, error.getOperation());
                bodyBuilder_.endTag();
            }
            // The error list tag is written only when at least one error exists, so an empty
            // vector adds nothing.
            if (startedErrorList == true) {
                bodyBuilder_.endTag();
            }
        }
    }
}
