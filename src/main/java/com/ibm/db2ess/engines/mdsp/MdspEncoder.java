package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.engines.AbsMsgEncoder;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.MiscUtils;
import com.ibm.db2ess.xml.builder.WbxmlBuilder;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base class for all MDSP encoders.  It ensures that the
 * MDSP message context objects are reset properly for each
 * message.
 */
public class MdspEncoder extends AbsMsgEncoder {
	
  /** Public identifier for WBXML tokens */
  private final int publicId = 1;
  
  /** WBXML version. */
  private final int version = 1;
  
  /** Stream to hold the header portion of the current message. */
  protected ByteArrayOutputStream hdrBAOS = null;
  
  /** Builder used to construct the header portion of the current message. */
  protected WbxmlBuilder hdrBuilder = null;
  
  /** Stream used to hold the actual doc portion of the current message. */
  protected ByteArrayOutputStream docBAOS = null;
  
  /** Builder used to construct the actual doc portion of the current message. */
  protected WbxmlBuilder docBuilder = null;
  
  /* The current message number within this result set. */
  protected int curMsgNumber = 1;
  
  /** true/false depending on whether assembly is done */
  private boolean done = false;
  
  public static final String copyrightNotice = "Licensed Materials - " +
    "Property of Example (c) Copyright Example Corp. 1999, 2003     " +
    "All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Resets the package assembler.
   */
  protected void reset() throws IOException {
    // The byte streams are reused across messages, but the builders are recreated, so each message
    // starts from a fresh builder.
    done = false;
    
    // Create the header
    if(hdrBAOS == null) 
      hdrBAOS = new ByteArrayOutputStream();
    else     
      hdrBAOS.reset();
    // Now create the builder for the header
    hdrBuilder = new WbxmlBuilder(hdrBAOS, encoding);
    // Only the header gets a WBXML document start; the doc part is later copied into the header's
    // MDSP_MESSAGE tag by end().
    hdrBuilder.startDocument(publicId, version, 
		    MiscUtils.getMibEnum(encoding), 0);
 
    // Create the doc
    if(docBAOS == null)
      docBAOS = new ByteArrayOutputStream();
    else
      docBAOS.reset();
    // Create the builder
    docBuilder = new WbxmlBuilder(docBAOS, encoding);
  }

  /**
   * Finish the assembly of the current message.  Warning - this method
   * may only produce part of the actual MDSP message.  The MDSP protocol
   * may require that another client request be sent to retrieve the rest
   * of the message.
   */
  protected void end(boolean lastMsg) throws IOException {
	// The order matters: the doc must be complete before its bytes are copied, and the attribute
	// must go on the open header tag before that content is written.
	byte[] holding = null;
	
    // Grab the header and then shut ourselves down
    docBuilder.endDocument();
    docBAOS.close();
    
    // Append on the document; 37 is the last-message attribute, 168/169 its true/false values
    hdrBuilder.addAttribute(
      37,
      lastMsg ? 168 : 169);
    hdrBuilder.checkPending(false);
    hdrBuilder.write(docBAOS.toByteArray(), 0, docBAOS.size());
    hdrBuilder.endTag();
    hdrBuilder.endDocument();
    hdrBAOS.close();
    
    // Build the actual output buffer
    holding = hdrBAOS.toByteArray();

    //Add the message to the store
    getStore().addMessage(curMsgNumber++, lastMsg, holding); 
  }
  
  protected int pendingSize() {
    return 2;
  }
  
  // ---
  // Override helpers that take advantage of putting the WBXML
  // tokens into the context as a single byte instead of a string
  // ---

  /** Starts the 'SYNCHRONIZE' or 'REFRESH' element. */
  protected void start_Sequence() throws IOException {
    // Both end variants only close the innermost open tag, so end_Sequence closes whatever tag is
    // open.
    if(isRefresh()) 
      start_REFRESH();
    else
      start_SYNCHRONIZE();
  }

  /** Ends the 'SYNCHRONIZE' or 'REFRESH' element. */
  protected void end_Sequence() throws IOException { 
    if(isRefresh()) 
      end_REFRESH();
    else
      end_SYNCHRONIZE();
  }

  /** Starts the 'SYNCHRONIZE' element. */
  private void start_SYNCHRONIZE() throws IOException { 
    docBuilder.startTag(38, 0);
  }
  
  /** Ends the 'SYNCHRONIZE' element. */
  private void end_SYNCHRONIZE() throws IOException { 
    docBuilder.endTag();
  }
  
  /** Start the 'REFRESH' element. */
  private void start_REFRESH() throws IOException { 
    docBuilder.startTag(32, 0);
  }
  
  /** Ends the 'REFRESH' element. */
  private void end_REFRESH() throws IOException { 
    docBuilder.endTag();
  }    
    
  /** Starts the 'ERROR_LIST' element. */
  public void start_ERROR_LIST() throws IOException { 
    docBuilder.startTag(20, 0);
  }

  /** Ends the 'ERROR_LIST' element. */
  public void end_ERROR_LIST() throws IOException { 
    docBuilder.endTag();
  }

  /** Adds the 'ERROR' element with its type, error code and operation attributes. */
  public void add_ERROR(String errorType, String errorCode, String operation) 
    throws IOException {
      docBuilder.startTag(19, 0);
      // A null argument omits that attribute rather than writing an empty value.
      if(errorType != null) 
        docBuilder.addAttribute(30, errorType);
      if(errorCode != null) 
        docBuilder.addAttribute(14, errorCode);
      if(operation != null) 
        docBuilder.addAttribute(22, operation);
      docBuilder.endTag();
  }

  /* (non-Javadoc)
   * @see com.ibm.db2ess.engines.MsgEncoder#end()
   */
  public void end() throws IOException {
    // Always marks the message as the last one; send a non-final part with end(false).
    end(true);
	}

  /* (non-Javadoc)
   * @see com.ibm.db2ess.engines.MsgEncoder#start()
   */
  public void start() throws IOException {
    // Must come first: reset creates the header builder used below.
    reset();
    // Start the header: MDSP_MESSAGE tag with session and message id attributes
    hdrBuilder.startTag(27, 0);
    hdrBuilder.addAttribute(36, getSessionId());
    hdrBuilder.addAttribute(20, String.valueOf(curMsgNumber));
    // Server group id attribute, sent only when it can be retrieved
    String serverGroupId = null;
	// Failure to get the server group id is traced, not thrown; the message is still built, just
	// without that attribute.
	try
	{
			serverGroupId=ServerGroupFactory.getServerGroup().getId();
	}
	catch(Exception e)
	{
		TraceMgr.traceException(e, "Unable to retreive server group id to send to the client");
	}
	if(serverGroupId!= null){
	    hdrBuilder.addAttribute(45, serverGroupId);
    }
	}
  
}
