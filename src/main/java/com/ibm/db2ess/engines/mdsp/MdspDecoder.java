package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.engines.AbsMsgDecoder;
import com.ibm.db2ess.engines.MsgHandler;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.xml.parser.WbxmlReader;
import com.ibm.db2ess.xml.tokens.MdspToks;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * The base class for all MDSP decoders.  It wraps the WBXML parser
 * into a safe interface used for decoding MDSP messages.
 */
public abstract class MdspDecoder extends AbsMsgDecoder
{
  /** The SAX wrapper used for decoding messages. */
  private WbxmlReader reader = null;
  /** Message handler to be called for each tag */
  protected MsgHandler msgHandler = null;

  public static final String copyrightNotice = "Licensed Materials - " +
    "Property of Example (c) Copyright Example Corp. 1999, 2004     " +
    "All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructs a new MdspDecoder instance.
   */
  public MdspDecoder() 
  {
    // One reader per decoder, reused for every message in every store.
    reader = new WbxmlReader();

    // The MDSP token table must be registered before parsing, so that tokens arrive as names such
    // as MDSP_MESSAGE that subclasses compare against.
    reader.addToks(new MdspToks());
  }
  
  /** Reset instance data to allow its reuse. */
  public void reset() {
  }
 
  /** Start the actual parsing. */
  public final void startDecoding() 
    throws IOException, SAXException {
      byte holding[] = null;
      MessageStore msgStore = null;

      // Without a handler nothing is parsed and the stores are left as they are.
      if (msgHandler != null) {
          reader.setContentHandler(this);
          for ( int i = 0; i < stores.length; i++) {
              msgStore = stores[i];
              // Called once per store, so subclass state does not carry over from one store to the
              // next.
              reset();
              TraceMgr.traceInfo("startDecoding",  
              "MdspDecoder",
              "Decoding store " + msgStore);
              int count = msgStore.numberOfMessages();
              int lastMsgId = msgStore.maxMessageNumber();
              // Message numbers are taken to run contiguously up to the maximum; e.g. count 3 and
              // max 7 give messages 5, 6 and 7.
              int firstMsgId = lastMsgId - count + 1;
              for (int current = firstMsgId; current <= lastMsgId; ++current) {
                  holding = msgStore.getMessage(current, 0L);
                  // A missing or empty message stops the whole decode with an IOException; the
                  // messages after it are not parsed.
                  if ((null == holding) || (0 == holding.length)) {
                      throw new IOException("Message number " + current + " not found within message set: " + msgStore);
                  }
                  reader.parse(holding);
              }//for
          }//for
     }//if
  }

  /** 
   * Set the MsgHandler being used by this decoder.  If msgHandler
   * is null, the SAX reader's content handler is set to null.
   */
  public void setMsgHandler(MsgHandler msgHandler) {
    if (msgHandler == null)
      reader.setContentHandler(null);
    this.msgHandler = msgHandler;
  } 
 
  /** End the actual parsing. */
  public final void endDecoding() 
    throws IOException, SAXException {
    // Empties each store and removes it from the repository, so the messages cannot be decoded
    // again afterwards.
    for (int i=0; i<stores.length; i++) {
          stores[i].removeAllMessages();
          MessageStoreRepository.removeStore(stores[i]);	
    }
  }
}
