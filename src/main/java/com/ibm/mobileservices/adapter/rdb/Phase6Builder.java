/*
 * Builds one WBXML message from a user byte array and a password byte array, using two
 * WbxmlBuilder instances that each write into their own ByteArrayOutputStream. reset starts the
 * header document and opens its mdsp tag. The constructor then adds two getresult sections to the
 * body builder. done closes the body, copies its bytes into the header stream inside the still
 * open mdsp tag, and ends the header document. Calls must run in that order: getMessageBytes
 * returns null until done has stored the finished bytes.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.xml.builder.WbxmlBuilder;
import com.ibm.mobileservices.xml.builder.XmlBuilderException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;


// *************************************************************************************************
//
//   Class Name:    Phase6Builder
//
//
//   Purpose:       Builds a phase 6 getresult WBXML document
//
// *************************************************************************************************

public class Phase6Builder
{
	/**
	 * Header stream; after done it holds the whole message. reset clears this stream rather than
	 * replacing it.
	 */
	private ByteArrayOutputStream hdrBAOS_  = null;
    /**
     * Body stream for the getresult sections; done copies its bytes into the header stream.
     */
    private ByteArrayOutputStream bodyBAOS_ = null;
    private WbxmlBuilder          hdrBuilder_  = null;
    private WbxmlBuilder          bodyBuilder_ = null;
    /**
     * Set once the mdsp tag is open, so startMdspHeader opens it only once per reset and done
     * closes it only when it was opened.
     */
    private boolean headerStarted_  = false;
    private boolean getResultStarted_ = false;
    /**
     * Finished message, filled by done and returned by getMessageBytes; null before done runs.
     */
    private byte[] wbxmlBytes_ = null;

 public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  //-----------------------------------------------------------------------
  // constructor
  //-----------------------------------------------------------------------
  public Phase6Builder( byte[] db2eUser, byte[] db2ePassword, boolean newUserPw)
  throws XmlBuilderException {

   DSYUtilities.traceConstructor( "Phase6Builder", null  );

   // Maps the flag to the section mode for the password: true gives 1, false gives 0.
   int newGen = 0;

   if (newUserPw == true)
		newGen = 1;

   // reset must come first, since it creates the builders that the sections write to.
   reset();
   // The user section always uses mode -1, so its bytes are written with no extra attribute.
   createGetResultSection(23 /*GETRESULT*/, 191 /*SPECIALACTION*/, db2eUser, -1);
   // With newUserPw true the password section gets mode 1 and attribute value 168; with false it
   // gets mode 0 and value 169.
   createGetResultSection(23 /*GETRESULT*/, 192 /*SPECIALACTIONDATA*/, db2ePassword, newGen);

  }

  //-----------------------------------------------------------------------
  // Create the operation section
  //-----------------------------------------------------------------------
  private void createGetResultSection(int getResultOp, int attrToken, byte[] data, int newUserPw)
  throws XmlBuilderException
  {
   DSYUtilities.traceEntry( "Phase6Builder", "createOperationSection",
                            new Object[] { ("getResultOp="+getResultOp),
                                           new Integer(attrToken),
                                           data,
                                           new Integer(newUserPw)} );


	  // Each section is a start tag whose name attribute is attrToken, then the data as opaque,
	  // then an end tag. Mode 0 adds 49=169, mode 1 adds 49=168 and mode -1 adds nothing. Any
	  // other mode writes no data, leaving an empty element.
	  bodyBuilder_.startTag( getResultOp, 0 );
	  bodyBuilder_.addAttribute( 33/*DB2ENAME*/, attrToken );
	  if (newUserPw == 0) {
 		bodyBuilder_.addAttribute(49, 169); // opaque with header
		bodyBuilder_.writeOpaque(data);
	  } else if (newUserPw == 1) {
		bodyBuilder_.addAttribute(49, 168); // opaque without header
		bodyBuilder_.writeOpaque(data);
 	  } else if (newUserPw == -1) {
		bodyBuilder_.writeOpaque(data);
	  }
	  bodyBuilder_.endTag();

    DSYUtilities.traceExit( "Phase6Builder", "createGetResultSection", null );
  }


  public void done()
  throws Exception
  {
	DSYUtilities.traceEntry( "Phase6Builder", "done", null );

   //-- end open tags
   //--------------
   if ( getResultStarted_ )  // end the GetResult section
   {
	bodyBuilder_.endTag(); // end outer tag
   }
   // The body document is ended before its bytes are taken, so the header receives the complete
   // body.
   bodyBuilder_.endDocument();

   //--------------------------------
   // add the body to the mdsp header
   //--------------------------------
   hdrBuilder_.checkPending(false);
   // The body bytes are written while the mdsp tag is still open, so the sections become its
   // content.
   hdrBuilder_.write(bodyBAOS_.toByteArray());
   //-- end open tags
   //--------------
   if ( headerStarted_ )    // end the header section
   {
    hdrBuilder_.endTag();
   }
   hdrBuilder_.endDocument();
   // toByteArray returns a copy, so a later reset clears the streams but not this array.
   wbxmlBytes_ = hdrBAOS_.toByteArray();
	DSYUtilities.traceExit( "Phase6Builder", "done", null );
  }

   public String dumpBytes(byte[] bytes)
  throws Exception
  {
    ByteArrayInputStream bais = null;
    ByteArrayOutputStream baos = null;

    String x = null;

    bais = new ByteArrayInputStream(bytes);
    baos = new ByteArrayOutputStream();

    // Produces hex text with the bytes separated by spaces; for example, the bytes 0x01 and 0x0A
    // give "01 0a".
    baos.write(java.util.HexFormat.ofDelimiter(" ").formatHex(bytes).getBytes());
    x = baos.toString();

    return x;
  }
 byte[] getMessageBytes()
  throws Exception {
   DSYUtilities.traceExit( "Phase6Builder", "getMessageBytes",
                            new Object[] { wbxmlBytes_ });

  return wbxmlBytes_;
 }

  public static void main(String[] args)
  throws Exception {
    byte[] db2eUser = {(byte)0x01,
		(byte)0x02,
		(byte)0x03,
		(byte)0x04,
		(byte)0x05,
		(byte)0x06,
		(byte)0x07,
		(byte)0x08,
		(byte)0x09,
		(byte)0x0A,
		(byte)0x0B,
		(byte)0x0C,
		(byte)0x0D,
		(byte)0x0E,
		(byte)0x0F,
		(byte)0x10,
		(byte)0x11,
		(byte)0x12};
    byte[] db2ePassword = {(byte)0x01,
		(byte)0x02,
		(byte)0x03,
		(byte)0x04,
		(byte)0x05,
		(byte)0x06,
		(byte)0x07,
		(byte)0x08,
		(byte)0x09,
		(byte)0x0A,
		(byte)0x0B,
		(byte)0x0C,
		(byte)0x0D,
		(byte)0x0E,
		(byte)0x0F,
		(byte)0x10,
		(byte)0x11,
		(byte)0x12};
	boolean newGen = true;
	// Runs the full sequence: build with the new-password flag set, finish with done, read the
	// bytes and turn them into hex text.
	Phase6Builder p6b = new Phase6Builder(db2eUser, db2ePassword, newGen);
	p6b.done();
	byte[] p6Wbxml = p6b.getMessageBytes();
	p6b.dumpBytes(p6Wbxml);
   }

   public void reset()
  throws XmlBuilderException {
   headerStarted_       = false;
   getResultStarted_ = false;
   if (hdrBAOS_ == null)
    hdrBAOS_ = new ByteArrayOutputStream();
   else
    hdrBAOS_.reset();
   if (bodyBAOS_ == null)
    bodyBAOS_ = new ByteArrayOutputStream();
   else
    bodyBAOS_.reset();
   // New builders are made on every reset. Only the header builder gets startDocument, so the body
   // bytes are later written as plain content inside the header.
   hdrBuilder_  = new WbxmlBuilder(hdrBAOS_,  2252);
   hdrBuilder_.startDocument(1, 1,
                          2252, 0);
   startMdspHeader();
   bodyBuilder_ = new WbxmlBuilder(bodyBAOS_, 2252);
  }

  private void startMdspHeader()
  throws XmlBuilderException {
   if ( !headerStarted_ ) {
    hdrBuilder_.startTag(27 /*mdsp*/, 0);
    headerStarted_ = true;
   }
  }
}
