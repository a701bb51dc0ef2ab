package com.ibm.mobileservices.mdsp;

import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.dom.Xml4j;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandler;
import com.ibm.mobileservices.wbxml.OpaqueHelper;
import com.ibm.mobileservices.wbxml.WbxmlSizeEstimator;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <code>RdbOutputIterator</code> accepts additions of Relational Data Blocks, and puts them into
 * DOM objects reflecting the structures that the client will expect to see, and gives those
 * structures to a <code>DomOutputIterator</code>.
 *
 * Relational Data Blocks are appended to the single operation element of the current message.
 * When the next block would not fit into the current message, the current message is handed to
 * the <code>DomOutputIterator</code> and a new message is started.
 */
public class RdbOutputIterator
{
    protected static final int INDEX_ITEM = 0;
    protected static final int INDEX_DATA = 1;
    // minimum size a dom needs to be to get 1 byte of real data in it
    protected static final int SIZE_MINIMUM_USEFULL = 100;
    // estimated wbxml overhead of a single relational data block element
    protected static int SIZE_ITEM_ELEMENT = 0;
    // Dom iterator writing into
    protected DomOutputIterator fDoms;
    /** Maximum wbxml size of a message. */
    protected int fMaxMessageSize;
    /** Client-id of the device being synchronized. */
    protected String fClient;
    /** Session number of the synchronization. */
    protected int fSession;
    /** Name of the target "surrogate device". */
    protected String fDeviceName;
    /** Type of synchronization operation to perform. */
    protected int fOpType;
    /** name of synch store for this device */
    protected String fSyncStoreName;
    /** WBXML character set handler. */
    protected CharSetHandler fCharsetHandler;
    /** The document for the current message. */
    protected Document fDoc;
    /** The current MDSP_MESSAGE element. */
    protected Element fMessage;
    /** The current ERROR_LIST element, if any. */
    protected Element fErrorListElement;
    /** The current synchronization or refresh operation element. */
    protected Element fOperationElement;
    /** Count of the messages (doms) we've generated. */
    protected int fNumMessagesSent;
    /** the size of the message before putting in the relational data blocks */
    protected int fBaseMessageSize;
    /** Object to help us determine the wbxml size of elements. */
    protected WbxmlSizeEstimator fWbxmlEstimator;
    /** Count of the number of RDB blocks i've written since the last message send */
    protected int fVerbCount;
    /** the size of the message in wbxml terms if it were sent now*/
    protected int fCurrentMessageSize;
    /**The verb string for this rdb */
    protected String fCurrentVerbString;
    /**The current verb element for the current message*/
    protected Element fCurrentVerbElement;
    public final static String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

    /**
     * Constructor takes the parameters for the first message indicated by the maxMessageSize,
     * which determines when the dom is considered full and is packaged and sent down
     *
     * @param doms
     * @param maxMessageSize,
     * @param client,
     * @param session,
     * @param deviceName,
     * @param syncStoreName,
     * @param opType,
     * @param charsetHandler,
     * @param errorsInfo
     */
    public RdbOutputIterator(DomOutputIterator doms, int maxMessageSize, String client, int session,
            String deviceName, String syncStoreName, int opType, CharSetHandler charsetHandler,
            CumulativeErrorsInfo errorsInfo)
    {
        // Trace entry and exit bracket the whole constructor, including the size probes and the
        // error list.
        TraceMgr.getInstance().traceEntry(1, 1, getClass().getName() + ".<constructor>", new Object[0], client);
        fDoms = doms;
        fMaxMessageSize = maxMessageSize;
        fClient = client;
        fSession = session;
        fDeviceName = deviceName;
        fSyncStoreName = syncStoreName;
        fOpType = opType;
        fCharsetHandler = charsetHandler;
        fNumMessagesSent = 0;
        fVerbCount = 0;
        // get a wbxml size estimator
        fWbxmlEstimator = new WbxmlSizeEstimator(charsetHandler);
        // make an Element to get the size of the overhead.
        SIZE_ITEM_ELEMENT = fWbxmlEstimator
                .estimate(makeRdbElement("a really rather long relation name", "quite a long operation", "error type",
                        true, true, Xml4j.createDocument()));
        // create the first document, message and operation elements
        fDoc = Xml4j.createDocument();
        // The root element is kept in fMessage and reused for every message; sendCurrentMessage
        // only rewrites its message_id attribute.
        fMessage = fDoc.createElement("MDSP_MESSAGE");
        fMessage.setAttribute("version", "1.0");
        fMessage.setAttribute("session", new String(String.valueOf(fSession)));
        fMessage.setAttribute("target", fDeviceName + ":" + fClient);
        // put the message into the document as the root
        fDoc.appendChild(fMessage);
        // Any fOpType other than 0 or 1 leaves this placeholder as the element name.
        String operationTag = "<bad operation>";
        switch (fOpType)
        {
        case 0:
            operationTag = "REFRESH_RESULT";
            break;
        case 1:
            operationTag = "SYNCHRONIZE";
            break;
        }
        // the operation tag in the message
        fOperationElement = fDoc.createElement(operationTag);
        // the id is always 1
        fOperationElement.setAttribute("id", "1");
        // set the attribute for the synch store
        fOperationElement.setAttribute("target", fSyncStoreName);
        // insert the operation element as a child of the message element
        fMessage.appendChild(fOperationElement);
        // what is the base size of this dom without rdb's
        fBaseMessageSize = fWbxmlEstimator.estimate(fDoc);
        
        // The error list is added after fBaseMessageSize was measured, so the base excludes it
        // while fCurrentMessageSize includes it. It hangs off the message, not the operation
        // element, so it stays in every later message too.
        Vector errors = errorsInfo.getCumulativeErrorsVect();
        if (errors.size() > 0)
        {
            Element errorListElement = fDoc.createElement("ERROR_LIST");
            fMessage.appendChild(errorListElement);
            for (int i = 0; i < errors.size(); i++)
            {
                Element errorElement = fDoc.createElement("ERROR");
                errorListElement.appendChild(errorElement);
                CumulativeError error = (CumulativeError)errors.elementAt(i);
                errorElement.setAttribute("type", error.getType());
                errorElement.setAttribute("error", error.getError());
                errorElement.setAttribute("operation", error.getOperation());
            }
        }
        // With a non-empty error list this is already above fBaseMessageSize, so the first message
        // counts as non-empty before any block is added.
        fCurrentMessageSize = fWbxmlEstimator.estimate(fDoc);
        // now the wbxml size estimate for the current message includes the error list, ready to be
        // filled up with rdb's
        TraceMgr.getInstance().traceExit(1, 1, getClass().getName() + ".<constructor>", new Object[0], client);
    }

    /**
     * Adds a RelationalDataBlock to the current message. If the data doesn't fit into the space
     * left and the current message already holds data, the current message is sent first and the
     * block goes into a new message.
     *
     * @param relationName
     * @param verbString
     * @param errorString
     * @param data
     */
    public void addRelationalData(String relationName, String verbString, String errorString, byte[] data)
    {
        // A block is only pushed to a new message when the current one holds more than the base. A
        // block too large even for an empty message is still added, and that message exceeds
        // fMaxMessageSize.
        if (data.length > getAvailableDataSpace() && fCurrentMessageSize > fBaseMessageSize)
        {
            sendCurrentMessage(false);
        } // fall through to here if didn't start a new dom
        
        // Blocks are created in fDoc, the same document object that is reused after each send.
        Element rdbElement = makeRdbElement(relationName, verbString, errorString, false, false, fDoc);
        fOperationElement.appendChild(rdbElement);
        // The size is estimated after the data is attached, so the estimate covers the element and
        // its payload.
        OpaqueHelper.setOpaqueDataForElement(data, 0, data.length, rdbElement, fDoc);
        // when this is all over, set the new message size with the new element.
        fCurrentMessageSize += fWbxmlEstimator.estimate(rdbElement);
    }

    /**
     * Tell it to send the current message even if it's empty, marked as the last message.
     */
    public void close()
    {
        // Sends the current message as the last one even if it holds no blocks, so at least one
        // message always reaches fDoms.
        sendCurrentMessage(true);
    }

    /**
     * what is the largest single field I could put in this message??
     */
    public int getAvailableDataSpace()
    {
        // Reserves one block's overhead. Example: max 4000, current 1200 and overhead 60 leave
        // 2740; a negative result is returned as 0.
        int space = fMaxMessageSize - fCurrentMessageSize - SIZE_ITEM_ELEMENT;
        return (space < 0 ? 0 : space);
    }

    /**
     * what message # will the record I add next go into?
     */
    public int getCurrentMessageNumber()
    {
        // Message numbers start at 1 because fNumMessagesSent counts only messages already handed
        // off.
        return fNumMessagesSent + 1;
    }

    public RelationalDataEncoder makeEncoder(String relationName, String verbString, String errorString)
    {
        // The encoder gets two limits: the room left in the current message and the room a fresh
        // message offers, both net of one block's overhead.
        return new RelationalDataEncoder(this, fCharsetHandler, relationName, verbString, errorString,
                fNumMessagesSent + 1, fMaxMessageSize - fCurrentMessageSize - SIZE_ITEM_ELEMENT,
                fMaxMessageSize - fBaseMessageSize - SIZE_ITEM_ELEMENT);
    }

    /**
     * Static and taking its document as a parameter, so the constructor can size a dummy element
     * on a throwaway document.
     */
    protected static Element makeRdbElement(String relationName, String verbString, String errorString,
            boolean dataBefore, boolean dataAfter, Document docImpl)
    {
        Element rdbElement = docImpl.createElement("RELATION_DATA_BLOCK");
        rdbElement.setAttribute("name", relationName);
        rdbElement.setAttribute("verb", verbString);
        // The error attribute is omitted entirely when errorString is null.
        if (errorString != null)
        {
            rdbElement.setAttribute("error", errorString);
        }
        if (dataBefore)
        {
            rdbElement.setAttribute("databefore", "true");
        }
        if (dataAfter)
        {
            rdbElement.setAttribute("dataafter", "true");
        }
        return rdbElement;
    }

    /**
     * Hands the document off, then empties only the operation element. The message element, its
     * attributes and any error list carry over into the next message.
     */
    protected void sendCurrentMessage(boolean isLastMessage)
    {
        // set the message_id attribute in the message tag to the number of the message we're
        // sending now
        fMessage.setAttribute("message_id", "" + ++fNumMessagesSent);
        // Pre-increment: the first message sent is numbered 1, matching getCurrentMessageNumber
        // before the send.
        fDoms.addDom(fDoc, fNumMessagesSent, isLastMessage);
        // delete all the rdbs out of the opelement
        while (fOperationElement.getFirstChild() != null)
        {
            fOperationElement.removeChild(fOperationElement.getFirstChild());
        }
        // start over with the total message size of an empty dom..
        fBaseMessageSize = fWbxmlEstimator.estimate(fDoc);
        fCurrentMessageSize = fBaseMessageSize;
        // and note that we are not pointed at the current verb
        fCurrentVerbElement = null;
    }

    /**
     * starts a new message if this isn't the first record in it. No-op if it is
     */
    public void startNewMessageIflastNotEmpty()
    {
        // Does nothing while only the base content is present; an error list already counts as
        // content.
        if (fCurrentMessageSize > fBaseMessageSize)
        {
            sendCurrentMessage(false);
        }
    }
}
