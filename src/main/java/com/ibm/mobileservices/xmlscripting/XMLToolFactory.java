package com.ibm.mobileservices.xmlscripting;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XMLToolFactory creates an instance of an XMLTool object.
 * It also creates a DefaultProgressListener for optional use.
 * <p>
 * Before using XMLTool, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
 * the DataServer Database connection.
 */
public class XMLToolFactory {
  /**
   * Only the static factory methods are offered. The private constructor keeps callers from making
   * instances.
   */
  private XMLToolFactory() {} // Can't instantiate

  /**
   * Creates a XMLTool reference which a user can use to obtain XML scripts or edit content.
   * <p>
   * Before using the XMLTool, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the DataServer Database connection.
   *
   * <pre>
   * Example:
   * import javax.xml.parsers.*;
   * import javax.xml.transform.OutputKeys;
   * import javax.xml.transform.Transformer;
   * import javax.xml.transform.TransformerFactory;
   * import javax.xml.transform.dom.DOMSource;
   * import javax.xml.transform.stream.StreamResult;
   * import org.w3c.dom.Document;
   * import org.w3c.dom.Node;
   * ...
   * DocumentBuilderFactory factory = null;
   * DocumentBuilder builder = null;
   * Document doc = null;
   * try {
   *   factory = DocumentBuilderFactory.newInstance();
   *   builder = factory.newDocumentBuilder();
   *   doc = builder.newDocument();
   * } catch (Exception e) {
   *   System.out.println(e);  // Should not occur
   *   return;  // Don't continue
   * }
   *
   * XMLTool xmlTool;
   * int XMLType = XMLTool.COMPLETE_XML;  // XMLTool.COMPLETE_XML includes field tag, XMLTool.DELTA_XML does not
   * try {
   *   xmlTool = XMLToolFactory.createXMLTool();  // Create the XMLTool
   *   xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
   *   xmlTool.generateDOM(doc, doc, XMLType);
   * } catch (Exception e) {
   *   System.out.println("My Error: " + e);
   * }
   *
   * // Fetch data from DOM Tree and
   * // write it out to STDOUT
   * Transformer transformer = TransformerFactory.newInstance().newTransformer();
   * transformer.setOutputProperty(OutputKeys.METHOD, "xml");
   * transformer.setOutputProperty(OutputKeys.INDENT, "yes");
   * transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(System.out));
   * </pre>
   */
  public static XMLTool createXMLTool() {
    // Each tool gets a new DocumentBuilderFactory because the XMLToolImpl constructor turns on
    // validation and changes entity features on the factory it receives. A shared factory would
    // carry those settings to its other users. Every call also returns a separate tool, with its
    // own cached parser, listener and database access.
    return new XMLToolImpl(DocumentBuilderFactory.newInstance());
  }

  /**
   * Creates an instance of the DefaultProgressListener.  The user can use this directly or
   * build a class of their own.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the DataServer connection.
   *
   * <pre>
   * Example:
   * XMLTool xmlTool;
   * xmlTool = XMLToolFactory.createXMLTool();
   * xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
   * // or use XMLToolFactory.createXMLTool().setProgressListener(XMLToolFactory.createDefaultProgressListener());
   * </pre>
   */
  public static ProgressListener createDefaultProgressListener() {
    // A new listener is returned on each call, so two tools share a listener only when the caller
    // passes the same instance to both.
    return new DefaultProgressListener();
  }

  // The copyright notice string
  public static final String copyrightNotice = "Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003"+
                                               "     All Rights Reserved."+
                                               "  US Government Users Restricted Rights - Use, duplication or disclosure "+
                                               "restricted by GSA ADP Schedule Contract with Acme Systems.";
} // of XMLToolFactory
