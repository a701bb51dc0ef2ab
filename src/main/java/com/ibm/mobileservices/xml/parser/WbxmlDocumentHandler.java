/*
 * Extends the SAX DocumentHandler callbacks with WBXML events: a header with version, public
 * identifier and charset as numbers, three extension callbacks (string, token, or code alone), and
 * raw opaque bytes.
 */
package com.ibm.mobileservices.xml.parser;

import org.xml.sax.DocumentHandler;

public interface WbxmlDocumentHandler extends DocumentHandler {
	public void startDocument(int version, int public_id, int charset);
	public void ext_i(int extension, String opaqueData);	
	public void ext_t(int extension, int token);
	public void ext(int extension);
	public void opaque(byte[] data);


	static final String copyrightNotice =
	"Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
