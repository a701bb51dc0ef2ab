package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.wbxml.WBXML_to_DOM;
import org.apache.xerces.parsers.DOMParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * MdspMsg is responsible for constructing a Mobile Data Synchronization
 * Protocol message. It uses WBXML_to_DOM to parse the message into a DOM
 * in memory and relies upon the parent class, SyncMsg, for further
 * interpreting the message.
 */
public class MdspMsg extends SyncMsg implements MdspConst
{
	private static final boolean DEBUG = false;
	
	public static final String copyrightNotice = "Licensed Materials - Property of Northwind Systems " +
		"(c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted " +
		"Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems";   


	protected Document syncDom_ = null;
	protected WBXML_to_DOM parser_ = null;

	/**
	 * MdspMsg constructor. Creates a WBXML_to_DOM parser in order to parse
	 * the message byte array into a DOM tree.
	 * @param msgBytes byte array of the message to be parsed.
	 * @exception MdspException
	 * @see SyncMsg
	 */
	public MdspMsg(byte[] msgBytes) throws MdspException
	{
		// Order matters. The bytes and the WBXML flag must be set before parse() reads them, and
		// saveMsgInfo() reads the DOM that parse() stores.
		super();
		if (DSYUtilities.tracingConstructor()) {
		    DSYUtilities.traceConstructor("MdspMsg", new Object[] {msgBytes});
		}

		try {
		    parser_ = new WBXML_to_DOM();
		}catch (Throwable th) {
			LogErrorMgr.logError(1,
   	                	1,
      	                null, "Error creating WBXML parser", null, th);
            DSYUtilities.traceException("MdspMsg","Constructor", th);
       	    DSYDatabase.getSingleInstance().
	           log(Messages.DSYF000E,new String[]{th.toString()});
       	    // A parser creation failure is reported three ways and then rethrown. The new
       	    // MdspException logs it once more from its own constructor.
       	    throw new MdspException(th.getMessage());
		}

		setMsgBytes(msgBytes);
		// Messages built through this constructor always take the WBXML branch of parse().
		setWbxml(true);
		parse();
		saveMsgInfo();
	}

	/**
	 * GetDOM
	 * @return W3C XML Document object model of message
	 */
	public Document getDOM()
	{
		return syncDom_;
	}

	/**
	 * Obtains the MIBEnum or character set in order to obtain the character
	 * string.
	 * @return MIBEnum value
	 */
	public int getMibEnum()
	{
		// The value comes from the WBXML parser; the text branch of parse() does not touch it.
		return parser_.getMIBEnum();
	}
	
	/**
	 * Parses the message into a document object model for further
	 * interpretation by SyncMsg.
	 * @exception MdspException
	 * @see WBXML_to_DOM
	 */
	public void parse() throws MdspException
	{
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry("MdspMsg", "parse",
				new Object[]{"client="+client_});
		}

		Document result = null;
		if (isWbxml())
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(getMsgBytes());
			InputStream wbxml_input = bais;
			try {
				parser_.parse(wbxml_input);
			}
			catch (Throwable th) {
	            LogErrorMgr.logError(1,
                1, null, "MdspMsg_parse_parseMdsp_error", null, th);
                DSYUtilities.traceException("MdspMsg","parse", th);
                DSYDatabase.getSingleInstance().
                    log(Messages.DSYF000E,new String[]{th.toString()});
                // Any parse failure becomes an MdspException carrying only the original message
                // text.
                throw new MdspException(th.getMessage());	
			}
			result = parser_.getDocument();
		}
		else
		{
 			// The text branch decodes the bytes with the platform default charset.
 			StringReader sr = new StringReader(new String(getMsgBytes()));
  			DOMParser parser = null;
			parser = new DOMParser();
			InputSource source = new InputSource(sr);
			try
			{
			  parser.parse(source);			  
			}
			catch (SAXException se)
			{
				// Ignore in order to continue
				
			}
			catch (IOException ie)
			{
				// Ignore in order to continue
			}
			// The document is read even after a SAX or IO error, so parsing continues with
			// whatever the parser built.
			result = parser.getDocument();
		}

		syncDom_ = result;

		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit("MdspMsg", "parse",
				new Object[]{"client="+client_+", result="+result});
		}
	}

	/**
	 * Retrieves information needed for processing the message before
	 * proceeding with processing a document in memory.
	 */
	protected void saveMsgInfo()
	{
		if (DSYUtilities.tracingEntry()) {
			DSYUtilities.traceEntry("MdspMsg", "saveMdspHdrInfo", null);
		}

		// Header attributes are read only when the first child is an MDSP_MESSAGE element. The
		// child scan below runs on that first node either way.
		Node mdspNode = syncDom_.getFirstChild();
		if (mdspNode instanceof Element &&
		    mdspNode.getNodeName().equals("MDSP_MESSAGE"))
		{
			Element mdsp = (Element) mdspNode;
			setDOMlast_message(mdsp.getAttribute("last_message"));
			setDOMmax_message_size(mdsp.getAttribute("max_message_size"));
			setDOMmessage_id(mdsp.getAttribute("message_id"));
			setDOMSession(mdsp.getAttribute("session"));
			setDOMTargetAdapter(mdsp.getAttribute("target"));
			setDOMVersion(mdsp.getAttribute("version"));
			String firstSubscriptionInSync = mdsp.getAttribute("first_sub_in_sync");
			// Only the literal "true" sets the flag; any other value leaves it unchanged.
			if ((firstSubscriptionInSync != null) &&
			    (firstSubscriptionInSync.equals("true")))
			{
				setDOMFirstSubscriptionInSync(true);
			}
			
		    CodeLevel cl = CodeLevel.parse(mdsp.getAttribute("client_version"));
		    setDOMClientCodeLevel(cl);
			
		}
		NodeList nodeL = mdspNode.getChildNodes();

		for(int i=0;(nodeL!= null) && i<nodeL.getLength(); i++)
		{
			Node child = nodeL.item(i);
			if (child instanceof Element)
			{
				Element desc = (Element) child;
				if (child.getNodeName().equals("DESCRIPTION"))
				{
					// DESCRIPTION elements whose ID is neither "user" nor "device" are skipped.
					if (desc.getAttribute("ID").equals("user"))
					{
						setDOMUser(desc.getAttribute("name"));
						setDOMPassword(desc.getAttribute("password"));
					}
					else if (desc.getAttribute("ID").equals("device"))
					{
						String dn = desc.getAttribute("name");
				        String duid = desc.getAttribute("unique_id");
				        setDOMDeviceName(dn);
				        setDOMDeviceId(duid);
				        // The client key joins the name and unique id with an underscore, e.g.
				        // "pda1" and "42" give "pda1_42".
				        setDOMClient(dn + "_" + duid);
				    }
				}
				else if (child.getNodeName().equals("SYNCHRONIZE") ||
						 child.getNodeName().equals("REFRESH"))
				{
					String target = null;
					// Adapters other than FileAdapter take the target straight from the
					// SYNCHRONIZE or REFRESH element.
					if (!getDOMTargetAdapter().equals("FileAdapter"))
					{
						target = desc.getAttribute("target");
					}
					else  // File adapter: the target comes from the first DATA_COL child
					{
						// For FileAdapter, only a first child named DATA_COL supplies the target.
						// Otherwise the target stays null.
						Node dataColNode = child.getFirstChild();
						if (dataColNode != null && dataColNode.getNodeName().equals("DATA_COL"))
						{							
							target = ((Element) dataColNode).getAttribute("target");
						}
					}
					// Each SYNCHRONIZE or REFRESH element overwrites the subscription target, so
					// the last one in document order wins.
					setDOMTargetSubscription(target);
				}
			}
        } 
		if (DSYUtilities.tracingExit()) {
			DSYUtilities.traceExit("MdspMsg", "saveMdspHdrInfo",
									 new Object[]{this.toString()});
		}
	}

}
