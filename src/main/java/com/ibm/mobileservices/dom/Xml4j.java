package com.ibm.mobileservices.dom;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;

public class Xml4j {
	public static final String copyrightNotice = "Licensed Materials - Property of Acme "
		+ "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved."
		+ "  US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * creates a document object to represent XML content
	 * 
	 * @return a new document object
	 **/
	public static Document createDocument() {

		// Returns the Xerces DocumentImpl directly, typed as the W3C Document interface, so
		// callers depend only on org.w3c.dom.
		DocumentImpl documentImpl =
			new DocumentImpl();
		
		return documentImpl;

	}
	
}
