/*
 * Turns SAX-style message events plus opaque binary blocks into nested calls on a RelMsgHandler:
 * database, then table, then operation, then result set. startElement records the current target
 * database, table name, verb and reject flag from element attributes. opaque() loads each binary
 * block into the RDBResultSet and compares that context with the one seen before, so it closes and
 * opens only the levels that changed. setMsgHandler and setRelBlockDecoder must be called before
 * parsing, and reset() clears the remembered context between runs.
 */
package com.ibm.db2ess.engines.mdsp.rdb;

import com.ibm.db2ess.engines.MsgHandler;
import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgHandler;
import com.ibm.db2ess.engines.mdsp.MdspDecoder;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.utils.MiscUtils;

import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RelMdspDecoder 
  extends MdspDecoder 
{
  /**
   * The same handler the base class holds, kept as a RelMsgHandler for the relational callbacks.
   */
  private transient RelMsgHandler relHandler = null;
  private RDBResultSet relDec = null;
  private transient int[] colTypes = null;
  
  /**
   * Current context written by startElement; the prev* fields below hold the context the handler
   * last opened, and opaque() compares the two.
   */
  private transient String dbname = null;
  private transient boolean useTransaction = false;
  private transient String schema = null;
  private transient String tablename = null;
  private transient String operation = null;
  private transient boolean isReject = false;
  
  private transient String prevDbname = null;
  private transient boolean prevUseTransaction = false;
  private transient String prevSchema = null;
  private transient String prevTablename = null;
  private transient String prevOperation = null;
  private transient boolean prevIsReject = false;
  
  /**
   * issuedStart makes relHandler.start() fire once per run; isLastMsg comes from the last_message
   * attribute and gates the closing calls in endElement.
   */
  private transient boolean issuedStart = false;
  private transient boolean isLastMsg = false;
  
  public void setRelBlockDecoder(RDBResultSet relBlockDecoder) {
    this.relDec = relBlockDecoder;
  }

  public void reset() {
    dbname = null;
    useTransaction = false;
    schema = null;
    tablename = null;
    operation = null;
    isReject = false;
    
    prevDbname = null;
    prevUseTransaction = false;
    prevSchema = null;
    prevTablename = null;
    prevOperation = null;
    prevIsReject = false;
    
    issuedStart = false;
    isLastMsg = false;
  }

  /**
   * The chained checks run from outer to inner and stop at the first level that changed, since
   * that check already closed the inner levels. Example: after a block for table t1 with verb
   * insert, a block for t2 with verb update ends insert and t1, then starts t2 and update.
   */
  public void opaque(byte[] data, int offset, int len) throws org.xml.sax.SAXException {
    relDec.setInput(data, offset, len);
    if (isNewDatabase()) {
      relHandler.startDatabase(dbname, useTransaction);
      relHandler.startTable(tablename);
      relHandler.startOperation(operation, isReject);
    } else if (isNewTable()) {
      relHandler.startTable(tablename);
      relHandler.startOperation(operation, isReject);
    } else if (isNewOperation())
      relHandler.startOperation(operation, isReject);
    // Every block becomes a new result set on the same RDBResultSet object, whose input setInput
    // has just replaced.
    relHandler.newResultSet(relDec);
  }
  
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws org.xml.sax.SAXException {
    String attrName = null;
    String attrVal = null;
    int j;

    if (localName.equals("RELATION_DATA_BLOCK")) {
      // The reject flag is cleared for each block because the error attribute can only set it; its
      // presence alone marks a reject, whatever its value.
      isReject = false;
      j = attributes.getLength();
      for (int i=0; i<j; i++) {
        attrName = attributes.getLocalName(i).trim();
        attrVal = attributes.getValue(i).trim();
        if (attrName.equals("verb")) {
          operation = attrVal;
        } else if (attrName.equals("name")) {
          tablename = attrVal;
        } else if (attrName.equals("error")) {
          isReject = true;
        }
      }
    } else if (localName.equals("SYNCHRONIZE") || localName.equals("REFRESH_RESULT")) {
      j = attributes.getLength();
      for (int i=0; i<j; i++) {
        attrName = attributes.getLocalName(i).trim();
        attrVal = attributes.getValue(i).trim();
        if (attrName.equals("target")) {
          dbname = attrVal;
        }
      }
    } else if (localName.equals("MDSP_MESSAGE")) {
      if (!issuedStart) {
        relHandler.start();
        issuedStart = true;
      }
      j = attributes.getLength();
      for (int i=0; i<j; i++) {
        attrName = attributes.getLocalName(i).trim();
        attrVal = attributes.getValue(i).trim();
        if (attrName.equals("last_message")) {
          // Boolean.valueOf yields true only for the text true, ignoring case.
          isLastMsg = Boolean.valueOf(attrVal).booleanValue();
        }
      }
    }
  }
                        
  public void endElement(String uri, String localName, String qName) throws org.xml.sax.SAXException {
    if (localName.equals("SYNCHRONIZE") || localName.equals("REFRESH_RESULT")) {
      // The closing calls need all three names; if any was never set, no end call for operation,
      // table or database is made here.
      if (isLastMsg && operation != null && tablename != null && dbname != null) {
        relHandler.endOperation(operation, isReject);
        relHandler.endTable(tablename);
        relHandler.endDatabase(dbname, useTransaction);
      }
    } else if (localName.equals("MDSP_MESSAGE")) {
      if (isLastMsg) {
        relHandler.end();
      }
    }
  }
                
  public void setMsgHandler(MsgHandler msgHandler) {
    super.setMsgHandler(msgHandler);
    // The cast requires a RelMsgHandler; any other MsgHandler fails here with ClassCastException.
    relHandler = (RelMsgHandler) msgHandler;
  }

  /**
   * On the first block there is nothing to close, so it records the whole context and reports a
   * change. Later, a different database or transaction flag closes the previous operation, table
   * and database, innermost first, before recording the new context.
   */
  private boolean isNewDatabase() throws SAXException {
    if (prevDbname == null) {
      prevIsReject = isReject;
      prevOperation = operation;
      prevTablename = tablename;
      prevDbname = dbname;
      return true;
    }
    if (!dbname.equals(prevDbname) || useTransaction != prevUseTransaction) {
      relHandler.endOperation(prevOperation, prevIsReject);
      prevIsReject = isReject;
      prevOperation = operation;
      relHandler.endTable(prevTablename);
      prevTablename = tablename;
      relHandler.endDatabase(prevDbname, prevUseTransaction);
      prevDbname = dbname;
      return true;
    }
    return false;
  }
  
  private boolean isNewTable() throws SAXException {
    if (prevTablename == null) {
      prevIsReject = isReject;
      prevOperation = operation;
      prevTablename = tablename;
      return true;
    }
    if (!tablename.equals(prevTablename)) {
      relHandler.endOperation(prevOperation, prevIsReject);
      prevIsReject = isReject;
      prevOperation = operation;
      relHandler.endTable(prevTablename);
      prevTablename = tablename;
      return true;
    }
    return false;
  }
  
  /**
   * A change of the reject flag alone, with the same verb, also closes and reopens the operation,
   * so the handler sees separate operations for rejected and accepted blocks.
   */
  private boolean isNewOperation() throws SAXException {
    if (prevOperation == null) {
      prevIsReject = isReject;
      prevOperation = operation;
      return true;
    }
    if (!operation.equals(prevOperation)) {
      relHandler.endOperation(prevOperation, prevIsReject);
      prevIsReject = isReject;
      prevOperation = operation;
      return true;
    } else if (prevIsReject != isReject) {
      relHandler.endOperation(prevOperation, prevIsReject);
      prevIsReject = isReject;
      return true;
    }
    return false;
  }

  /**
   * Maps the document's character-set number to an encoding name through MiscUtils and hands it to
   * the result set decoder; an unsupported number is traced and rethrown as a SAXException.
   */
  public void startDocument(int version, int publicId, int charset) throws org.xml.sax.SAXException {
    String encoding = null;
    try {
      encoding = MiscUtils.getEncoding(charset);
      relDec.setEncoding(encoding);
    } catch (UnsupportedEncodingException ex) {
      TraceMgr.traceException(ex, "Unsupported encoding/mibenum: "+ encoding +"/"+ charset);
      throw new SAXException(ex);
    }
  }

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

}
