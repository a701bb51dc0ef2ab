package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.util.StrUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class is used internally by XMLTool.
 * It is used to either fetch existing data from the database so that XML can be generated automatically
 * or to update/insert/delete the database data based on a previously fetched XML stream.
 *
 * @see XMLTool
 */
class XMLToolImpl implements XMLTool {
  /**
   * Written into the DOCTYPE system identifier by generateXML, so the generated text names this
   * DTD.
   */
  final static String dtdFileName  = "mdas3.dtd";
  /**
   * Message resource base. It is used here at class load and again by each public entry point if
   * StrUtil reports that it is not initialized.
   */
  final static String translationTextFile = "/com/ibm/mobileservices/xmlscripting/messages/xmlscripting";
  final static String CLASSNAME = "XMLToolImpl";

  /**
   * Created lazily by the first generate or apply call and reused for the life of this instance.
   * shutdown is passed on to it only once it exists.
   */
  DBAccess dbaccess = null;  // Intentional default

  static { /* Static Initializer */
    // Runs once, on class load, with the default locale. Later calls re-run init only when
    // isInitialized returns false.
    StrUtil.init(Locale.getDefault(), translationTextFile);

    // Create a reference of DBAccess to guarantee that the class gets loaded by JVM
    anti_GC_DBAccess = (XMLToolImpl.dbAccessClass == null) ? (XMLToolImpl.dbAccessClass = classForName("com.ibm.mobileservices.xmlscripting.DBAccess")) : XMLToolImpl.dbAccessClass;
  }

  /**
   * Read by the parse error handler at callback time and handed to DBAccess on each call. When
   * null, no progress or messages are reported.
   */
  ProgressListener listener;
  /**
   * Passed to DBAccess only by applyXML. Generating XML does not use it.
   */
  NodeValueHandler nodeValueHandler;
  DocumentBuilderFactory docBuilderFactory;
  /**
   * Built lazily from docBuilderFactory. getDOM and applyXML drop it after a successful parse, so
   * the next call builds a new one. After a failed parse, or after validateXML, it is kept and
   * reused.
   */
  DocumentBuilder docBuilder; /* parser */

  // For constructor (passes in a DocumentBuilderFactory instance)
  XMLToolImpl(DocumentBuilderFactory factory) {
    // The factory is changed in place, and every builder made from it later inherits these
    // settings.
    docBuilderFactory = factory;
    // Validation makes the parser read the DTD named in the DOCTYPE and report validity errors.
    // The handler in prepareParser turns those errors into exceptions.
    factory.setValidating(true);
    factory.setNamespaceAware(false);
    // The DTD is still read for validation; external entities are not
    setParserFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
    // Each feature is set in its own call, so a parser that rejects one of them still gets the
    // other.
    setParserFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
    factory.setXIncludeAware(false);
  }

  /**
   * An unsupported feature is traced and skipped, which leaves the factory default for it.
   * Construction never fails here.
   */
  private static void setParserFeature(DocumentBuilderFactory factory, String name, boolean value) {
    try {
      factory.setFeature(name, value);
    } catch (ParserConfigurationException pcEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "setParserFeature", pcEx);
    }
  }

  /**
   * Generates an XML stream based on the database you are working against.
   * The XML data is returned via a Writer which is used to read the streamed data.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the local DataServer Database connection.
   * There is possibly time consuming to perform this function, so you should set the ProgressListener
   * to allow the maximum flexibility of performing background work for the user, while this function is running.
   * The ProgressListener is set by (the object which implements XMLTool).setProgressListener(ProgressListener listener).
   * <p>
   * <pre>
   * Example:
   * // For Asset Frame
   * // Generate XML script for the entire database
   * // Output XML script to STDOUT
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
   * PrintWriter xmlWriter = new PrintWriter(System.out);
   * try {
   *  xmlTool.generateXML(xmlWriter, XMLTool.COMPLETE_XML);  // Generate XML
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());
   * }
   * </pre>
   * @param writer is the Writer handle
   */
  public void generateXML(Writer writer) throws XMLScriptException {
    // The one-argument form always uses type 1, the same default as generateDOM(Document, Node).
    generateXML(writer, 1);
  }
  /**
   * Output order is the XML declaration, DOCTYPE, opening Root, the body from DBAccess, a line
   * break, then the closing Root. Only IOException is wrapped. The writer is neither flushed nor
   * closed here.
   */
  public void generateXML(Writer writer, int XMLType) throws XMLScriptException {
    try {
      // Make sure this is initialized
      if (! StrUtil.isInitialized())
        StrUtil.init(Locale.getDefault(), translationTextFile);

      // A missing connection only produces a message. DBAccess is still created and used.
      if (dbaccess == null) { // If DBAccess was just instantiated in here,
        DSYDatabase dsyctldb = DSYDatabase.getSingleInstance();
        if (! dsyctldb.isConnected()) { // It requires a DataServer connection
          // Inform listener that there is no connection, if non-null.  Nothing is thrown.
          if (listener != null)
            listener.onSendBackMessage(StrUtil.getTextMessage("X_NoConn"));
        }
        dbaccess = DBAccessFactory.createDBAccess();
      }
      // Reassigned on every call, so a listener set after DBAccess was created still takes effect.
      dbaccess.setProgressListener(listener);

      // Start XML document
      StringBuffer sb = new StringBuffer(500);
      // The declaration says UTF-8, but characters go to a Writer, so the real encoding is
      // whatever the caller's Writer applies.
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      sb.append(Util.CRLF);

      // Every XML export is wrapped in a "Root" tag
      sb.append("<!DOCTYPE ");
        // The DOCTYPE name, both Root tags and the element lookup in getDOM all use "Root". A
        // validating parse requires the DOCTYPE name to match the root element, so these must
        // change together.
        sb.append("Root");
        // The system identifier is a file: URL built from the package path and dtdFileName. getDOM
        // installs the entity resolver before parsing this output.
        sb.append(" SYSTEM \"file:/com/ibm/mobileservices/xmlscripting/");
        sb.append(dtdFileName).append("\">");
      sb.append(Util.CRLF);
      sb.append('<');
        sb.append("Root");
      sb.append('>');

      // Up to here the header is only buffered, so if getXML fails nothing has reached the writer.
      String str = dbaccess.getXML(XMLType);

      if (listener != null) {
        // 97 marks the write phase. 100 follows only after the closing tag is written without an
        // IOException.
        listener.onProgress(97, StrUtil.getTextMessage("X_WrtXML")); // Completing
      }

      // Now write all the data
      writer.write(sb.toString());
      writer.write(str);

      // Add this to complete Root tag
      writer.write(Util.CRLF);  // Make the file cleaner
      writer.write("</");
        writer.write("Root");
      writer.write('>');
    } catch (IOException ioEx) {
      // Create a more meaningful message
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailGenXML"), null, ioEx);
    }

    if (listener != null) {
      listener.onProgress(100, StrUtil.getTextMessage("X_DoneGenXML"));
    }
  } // generateXML

  /* getDOM - generates the XML, parses it and appends a copy of its Root element
   * under the given parent node of aDoc.
   */
  protected void getDOM (Document aDoc, Node parent, int XMLType)
                   throws XMLScriptException {
    // This is the same lazy setup as generateXML, except that a missing connection is printed to
    // standard output. When generateXML runs below, dbaccess is already set, so its own check is
    // skipped.
    if (dbaccess == null) { // If DBAccess was just instantiated in here,
      DSYDatabase dsyctldb = DSYDatabase.getSingleInstance();
      if (! dsyctldb.isConnected()) // It requires a DataServer connection
        System.out.println(StrUtil.getTextMessage("X_NoConn"));  // Use System out, not strUtil
      dbaccess = DBAccessFactory.createDBAccess();
    }
    dbaccess.setProgressListener(listener);

    try {
      // Get parser
      if (docBuilder == null)
        docBuilder = docBuilderFactory.newDocumentBuilder();
      // Initial buffer sized for large XML streams
      Writer stringWriter = new StringWriter(65536);
      // The generated document is round-tripped through text, so it is parsed and validated
      // against the DTD exactly as applied XML is. 65536 is only the initial buffer capacity in
      // characters; the writer grows past it.
      generateXML(stringWriter, XMLType);
      String xml = stringWriter.toString();
      StringReader reader = new StringReader(xml);

      /* Instantiate EntityResolver, which is used for resolving external entities.
         In our case this is the common DTD. */
      docBuilder.setEntityResolver(new DTDMemoryCache());

      // The resolver must already be installed, because the validating parser reads the DTD named
      // in the generated DOCTYPE during this call.
      Document doc = parse(docBuilder, reader);

      // Get all the root elements
      NodeList rootList = doc.getElementsByTagName("Root");

      // There should just be one Root to read
      Element root = (Element) rootList.item(0);

      // Copy root from its rightful domain into ours (see API DOM Standard)
      Node newNode = aDoc.importNode(root, true); // true for deep copy of child nodes
      // The deep import copies Root and all its descendants into aDoc, and the parsed document is
      // then discarded. DOM rules require parent to belong to aDoc, and a Document parent that
      // already has an element child rejects a second one. Those DOMExceptions are not caught
      // here.
      parent.appendChild(newNode);

      // Reached only after a successful parse. On failure the builder is kept for the next call.
      docBuilder = null;  // Create a new parser next time
    } catch (SAXException saxEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", saxEx);
      // All three failure kinds map to the same X_FailApplyXML message, with the cause attached.
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, saxEx);
    } catch (IOException ioEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", ioEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, ioEx);
    } catch (ParserConfigurationException pcEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", pcEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, pcEx);
    }

    // Parsing is done
    if (listener != null) {
      // For one generateDOM call a listener sees 100 three times: from generateXML, here, and
      // again in generateDOM.
      listener.onProgress(100, StrUtil.getTextMessage("X_DoneApplyXML"));
    }
  } // of getDOM

  /**
   * Generates a DOM Tree based on the database you are working against.
   * The DOM Tree data is returned. This method is used internally by DataServer Objects.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the local DataServer Database connection.
   * There is possibly time consuming to perform this function, so you should set the ProgressListener
   * to allow the maximum flexibility of performing background work for the user, while this function is running.
   * The ProgressListener is set by (the object which implements XMLTool).setProgressListener(ProgressListener listener).
   * <p>
   * <pre>
   * Example:
   * import javax.xml.parsers.*;
   * import org.w3c.dom.Document;
   * ...
   * // For Asset Frame
   * // Generate DOM tree for the entire database
   * // Output DOM Tree to STDOUT
   * DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
   * DocumentBuilder builder = factory.newDocumentBuilder();
   * Document doc = builder.newDocument();  // This is an existing document
   *
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
   * try {
   *   xmlTool.generateDOM(doc, doc, XMLTool.COMPLETE_XML);
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());
   * }
   *
   * // Fetch data from DOM Tree and
   * // write it out to STDOUT
   * Transformer transformer = TransformerFactory.newInstance().newTransformer();
   * transformer.setOutputProperty(OutputKeys.METHOD, "xml");
   * transformer.setOutputProperty(OutputKeys.INDENT, "yes");
   * transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(System.out));
   * </pre>
   *
   * @param aParentDoc the parent Document object, which is the root Document for which you will be adding the resulting data.
   * @param putUnderThisNode is the Node where you want the results added.
   * @param XMLType is the type of DOM Tree you want - complete (for Asset Frame, include field tags) or just the delta (for other programs)
   * @see DocumentBuilder
   * @see DocumentBuilderFactory
   */
  public void generateDOM (Document aParentDoc, Node putUnderThisNode, int XMLType)
                   throws XMLScriptException {
    // Make sure this is initialized
    if (! StrUtil.isInitialized())
      StrUtil.init(Locale.getDefault(), translationTextFile);

    // Both arguments are checked before any database work. When both are null, the parent error is
    // the one reported.
    if (putUnderThisNode == null) {
      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(CLASSNAME, "generateDOM", StrUtil.getTextMessage("X_NullPrnt"));
      throw new XMLScriptException(StrUtil.getTextMessage("X_NullPrnt"), null, null);
    }
    if (aParentDoc == null) {
      if (DSYUtilities.tracingError())
        DSYUtilities.traceError(CLASSNAME, "generateDOM", StrUtil.getTextMessage("X_NullDoc"));
      throw new XMLScriptException(StrUtil.getTextMessage("X_NullDoc"), null, null);
    }

    // getDOM also runs generateXML, so the connection and progress behaviour described there
    // applies here too.
    getDOM(aParentDoc, putUnderThisNode, XMLType);

    if (listener != null)
      listener.onProgress(100, StrUtil.getTextMessage("X_DoneGenXML"));
  } // generateDOM

  /**
   * Generates a DOM Tree based on the database you are working against.
   * The DOM Tree data is returned. This method is used internally by DataServer Objects.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the local DataServer Database connection.
   * There is possibly time consuming to perform this function, so you should set the ProgressListener
   * to allow the maximum flexibility of performing background work for the user, while this function is running.
   * The ProgressListener is set by (the object which implements XMLTool).setProgressListener(ProgressListener listener).
   * <p>
   * This method should be called with the XMLToolImpl instance.
   * <p>
   * <pre>
   * Example:
   * import javax.xml.parsers.*;
   * import org.w3c.dom.Document;
   * ...
   * // For Asset Frame
   * // Generate DOM tree for the entire database
   * // Output DOM Tree to STDOUT
   * DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
   * DocumentBuilder builder = factory.newDocumentBuilder();
   * Document doc = builder.newDocument();  // This is an existing document
   *
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
   * try {
   *   xmlTool.generateDOM(doc, doc);
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());
   * }
   * // Fetch data from DOM Tree and
   * // write it out to STDOUT
   * Transformer transformer = TransformerFactory.newInstance().newTransformer();
   * transformer.setOutputProperty(OutputKeys.METHOD, "xml");
   * transformer.setOutputProperty(OutputKeys.INDENT, "yes");
   * transformer.transform(new DOMSource(doc.getDocumentElement()), new StreamResult(System.out));
   * </pre>
   *
   * @param aParentDoc the parent Document object, which is the root Document for which you will be adding the resulting data.
   * @param putUnderThisNode is the Node where you want the results added.
   * @see DocumentBuilder
   * @see DocumentBuilderFactory
   */
  public void generateDOM (Document aParentDoc, Node putUnderThisNode)
                   throws XMLScriptException {
    // Type 1 is the same default used by generateXML(Writer).
    generateDOM(aParentDoc, putUnderThisNode, 1); // default type
  } // generateDOM

  /**
   * Creates or Updates data based on the XML you apply.
   * The XML data is based on a Reader.
   * <p>
   * This method should be called with the XMLToolImpl instance.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the local DataServer Database connection.
   * There is possibly time consuming to perform this function, so you should set the ProgressListener
   * to allow the maximum flexibility of performing background work for the user, while this function is running.
   * The ProgressListener is set by (the object which implements XMLTool).setProgressListener(ProgressListener listener).
   * </p>
   * <pre>
   * Example:
   * // For all frames (Asset Manager, Asset Frame, Content Platform or EIP)
   * // Create an entry (or entries) in the database
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * BufferedReader br = new BufferedReader(new FileReader("myScript.xml")));  // The xml script.
   * try {
   *   xmlTool.applyXML(br);
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());
   * }
   * </pre>
   * @param reader is the Reader supplying the XML stream.
   * @see java.io.Reader
   */
  public void applyXML(Reader reader) throws XMLScriptException {
    // Make sure this is initialized
    if (! StrUtil.isInitialized())
      StrUtil.init(Locale.getDefault(), translationTextFile);

    // This is the same lazy setup as getDOM. A missing connection is printed but does not stop the
    // call.
    if (dbaccess == null) { // If DBAccess was just instantiated in here,
      DSYDatabase dsyctldb = DSYDatabase.getSingleInstance();
      if (! dsyctldb.isConnected()) // It requires a DataServer connection
        System.out.println(StrUtil.getTextMessage("X_NoConn"));  // Use System out, not strUtil
      dbaccess = DBAccessFactory.createDBAccess();
    }
    try {
      Document aDoc;
      // Get parser
      if (docBuilder == null)
        docBuilder = docBuilderFactory.newDocumentBuilder();

      /* Instantiate EntityResolver, which is used for resolving external entities.
         In our case this is the common DTD. */
      docBuilder.setEntityResolver(new DTDMemoryCache());

      // The whole document is parsed and validated before anything reaches the database. A
      // validity or well-formedness error throws here, and nothing is applied.
      aDoc = parse(docBuilder, reader);
      docBuilder = null;  // Create a new parser next time

      dbaccess.setProgressListener(listener);
      // The handler is copied into DBAccess on each apply. Setting a new one affects the next
      // apply, not one already running.
      dbaccess.setNodeValueHandler(nodeValueHandler);

      // Progress is 0 before DBAccess applies the document and 100 after it returns without error.
      if (listener != null)
        listener.onProgress(0, StrUtil.getTextMessage("X_ApplyXML"));

      // Only SAX, I/O and parser configuration failures are wrapped. Anything else thrown by
      // DBAccess propagates unchanged.
      dbaccess.applyXML(aDoc);
    } catch (SAXException saxEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", saxEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, saxEx);
    } catch (IOException ioEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", ioEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, ioEx);
    } catch (ParserConfigurationException pcEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", pcEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, pcEx);
    }

    if (listener != null) {
      listener.onProgress(100, StrUtil.getTextMessage("X_DoneApplyXML"));
    }
  } // of applyXML

  /**
   * Creates or Updates data based on the XML you apply.
   * The XML data is based on an input stream.
   * <p>
   * This method should be called with the XMLToolImpl instance.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the local DataServer Database connection.
   * There is possibly time consuming to perform this function, so you should set the ProgressListener
   * to allow the maximum flexibility of performing background work for the user, while this function is running.
   * The ProgressListener is set by (the object which implements XMLTool).setProgressListener(ProgressListener listener).
   * </p>
   * <pre>
   * Example:
   * // For all frames (Asset Manager, Asset Frame, Content Platform or EIP)
   * // Create an entry (or entries) in the database
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * try {
   *   FileInputStream fis = new FileInputStream("myFile.xml");
   *   try {
   *     xmlTool.applyXML(fis);  // Apply the data
   *   } catch (XMLScriptException xmlEx) {
   *     System.out.println(xmlEx.getMessage());
   *   }
   * } catch (FileNotFoundException fnfEx) {
   *   System.out.println(fnfEx.getMessage());
   * }
   * </pre>
   * @param inStream is the stream representing the XML stream that has been passed in.
   * @see java.io.InputStream
   */
  public void applyXML(InputStream inStream) throws XMLScriptException {
    // Make sure this is initialized
    if (! StrUtil.isInitialized())
      StrUtil.init(Locale.getDefault(), translationTextFile);

    if (dbaccess == null) { // If DBAccess was just instantiated in here,
      DSYDatabase dsyctldb = DSYDatabase.getSingleInstance();
      if (! dsyctldb.isConnected()) // It requires a DataServer connection
        System.out.println(StrUtil.getTextMessage("X_NoConn"));  // Use System out, not strUtil
      dbaccess = DBAccessFactory.createDBAccess();
    }
    try {
      Document aDoc;
      // Get parser
      if (docBuilder == null)
        docBuilder = docBuilderFactory.newDocumentBuilder();

      /* Instantiate EntityResolver, which is used for resolving external entities.
         In our case this is the common DTD. */
      docBuilder.setEntityResolver(new DTDMemoryCache());

      // A byte stream lets the parser detect the encoding from the XML declaration or a byte order
      // mark.
      aDoc = parse(docBuilder, inStream);
      docBuilder = null;  // Create a new parser next time

      dbaccess.setProgressListener(listener);
      dbaccess.setNodeValueHandler(nodeValueHandler);

      if (listener != null)
        listener.onProgress(0, StrUtil.getTextMessage("X_ApplyXML"));

      dbaccess.applyXML(aDoc);
    } catch (SAXException saxEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", saxEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, saxEx);
    } catch (IOException ioEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", ioEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, ioEx);
    } catch (ParserConfigurationException pcEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "applyXML", pcEx);
      throw new XMLScriptException(StrUtil.getTextMessage("X_FailApplyXML"), null, pcEx);
    }

    if (listener != null) {
      listener.onProgress(100, StrUtil.getTextMessage("X_DoneApplyXML"));
    }
  } // of applyXML

  /**
   * Creates or Updates data based on the XML you apply.
   * The XML data is based on a String.
   * <p>
   * This method should be called with the XMLToolImpl instance.
   * <p>
   * Before using, just obtain (on the server-side) or invoke DSYGE (on the client side) to activate
   * the local DataServer Database connection.
   * There is possibly time consuming to perform this function, so you should set the ProgressListener
   * to allow the maximum flexibility of performing background work for the user, while this function is running.
   * The ProgressListener is set by (the object which implements XMLTool).setProgressListener(ProgressListener listener).
   * </p>
   * <pre>
   * Example:
   * // For all frames (Asset Manager, Asset Frame, Content Platform or EIP)
   * // Create an entry (or entries) in the database
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * final String xml =
   *   "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
   *   "<!DOCTYPE Collection SYSTEM \"mdas3.dtd\">"+
   *   "<Collection>"+
   *     "<Asset Name=\"Asset3\" State=\"Draft\">"+
   *     "</Asset>"+
   *   "</Collection>";
   * try {
   *   xmlTool.applyXML(xml);
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());
   * }
   * </pre>
   * @param xmlStr is the string holding the XML; null is treated as empty.
   */
  public void applyXML(String xmlStr) throws XMLScriptException {
    // Empty input is not well-formed XML. Null or "" therefore ends in a fatal parse error and an
    // XMLScriptException, and the database is not touched.
    if (xmlStr == null) xmlStr = "";  // Default
    StringReader reader = new StringReader(xmlStr);
    // The cast selects the Reader overload rather than calling this method again.
    applyXML((Reader)reader);
  } // of applyXML

  // Remember if you have not created/deployed the DTD, this will fail
  /**
   * Validates the XML based on the DTD.
   * The XML data is based on a Reader.
   * <p>
   * If the data is not valid, the method throws an exception.
   * </p>
   * <pre>
   * Example:
   * // Validate an entire xml stream
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * BufferedReader br = new BufferedReader(new FileReader("myScript.xml")));  // The xml script.
   * try {
   *   xmlTool.validateXML(br);
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());  // Validation failed
   * }
   * </pre>
   * @param reader is the Reader supplying the XML stream.
   * @see XMLToolFactory
   */
  public void validateXML(Reader reader) throws XMLScriptException {
    // Make sure this is initialized
    if (! StrUtil.isInitialized())
      StrUtil.init(Locale.getDefault(), translationTextFile);

    // This only parses. No database connection is needed and the resulting document is discarded.
    // The cached builder is not cleared afterward.
    try {
      // Get parser
      if (docBuilder == null)
        docBuilder = docBuilderFactory.newDocumentBuilder();

      /* Instantiate EntityResolver, which is used for resolving external entities.
         In our case this is the common DTD. */
      docBuilder.setEntityResolver(new DTDMemoryCache());

      // Parsing with the validating parser checks the document against the DTD
      parse(docBuilder, reader);
    } catch (SAXException saxEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateXML", saxEx);
      // The message is empty, so the detail is available only through the attached cause.
      throw new XMLScriptException("", null, saxEx);
    } catch (IOException ioEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateXML", ioEx);
      throw new XMLScriptException("", ioEx);
    } catch (ParserConfigurationException pcEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateXML", pcEx);
      throw new XMLScriptException("", null, pcEx);
    }
  } // of validateXML

  // Remember if you have not created/deployed the DTD, this will fail
  /**
   * Validates the XML based on the DTD.
   * The XML data is based on an input stream.
   * <p>
   * If the data is not valid, the method throws an exception.
   * </p>
   * <pre>
   * Example:
   * // Validate an entire xml stream
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * try {
   *   FileInputStream fis = new FileInputStream("myFile.xml");
   *   try {
   *     xmlTool.validateXML(fis);
   *   } catch (XMLScriptException xmlEx) {
   *     System.out.println(xmlEx.getMessage());
   *   }
   * } catch (FileNotFoundException fnfEx) {
   *   System.out.println(fnfEx.getMessage());
   * }
   * </pre>
   * @param inStream is the stream supplying the XML.
   * @see XMLToolFactory
   */
  public void validateXML(InputStream inStream) throws XMLScriptException {
    // Make sure this is initialized
    if (! StrUtil.isInitialized())
      StrUtil.init(Locale.getDefault(), translationTextFile);

    try {
      // Get parser
      if (docBuilder == null)
        docBuilder = docBuilderFactory.newDocumentBuilder();

      /* Instantiate EntityResolver, which is used for resolving external entities.
         In our case this is the common DTD. */
      docBuilder.setEntityResolver(new DTDMemoryCache());

      // Parsing with the validating parser checks the document against the DTD
      parse(docBuilder, inStream);
    } catch (SAXException saxEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateXML", saxEx);
      throw new XMLScriptException("", null, saxEx);
    } catch (IOException ioEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateXML", ioEx);
      throw new XMLScriptException("", ioEx);
    } catch (ParserConfigurationException pcEx) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "validateXML", pcEx);
      throw new XMLScriptException("", null, pcEx);
    }
  } // of validateXML

  // For one string of XML
  // Remember if you have not created/deployed the DTD, this will fail
  /**
   * Validates the XML based on the DTD.
   * The XML data is based on a String.
   * <p>
   * If the data is not valid, the method throws an exception.
   * </p>
   * <pre>
   * Example:
   * // Validate an entire xml stream
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * final String xml =
   *   "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
   *   "<!DOCTYPE Collection SYSTEM \"mdas3.dtd\">"+
   *   "<Collection>"+
   *     "<Asset Name=\"Asset3\" State=\"Draft\">"+
   *     "</Asset>"+
   *   "</Collection>";
   *
   * try {
   *   xmlTool.validateXML(xml);
   * } catch (XMLScriptException xmlEx) {
   *   System.out.println(xmlEx.getMessage());
   * }
   * </pre>
   * @param xmlStr is the string holding the XML; null is treated as empty.
   * @see XMLToolFactory
   */
  public void validateXML(String xmlStr) throws XMLScriptException {
    // As in applyXML(String), null and "" are rejected as not well formed.
    if (xmlStr == null) xmlStr = ""; // Default
    Reader reader = new StringReader(xmlStr);
    validateXML(reader);
  } // of validateXML

  // For any stream
  protected Document parse (DocumentBuilder aParser, InputStream inStream)
                  throws SAXParseException, SAXException, XMLScriptException, IOException {
    // The error handler must be installed before parse, or validity errors would not stop it.
    prepareParser(aParser);

    // Parse the user data in the canned input stream
    InputSource inputSource = new InputSource(inStream);
    return aParser.parse(inputSource);
  }

  // For any stream
  protected Document parse (DocumentBuilder aParser, Reader reader)
                  throws SAXParseException, SAXException, XMLScriptException, IOException {
    prepareParser(aParser);

    // Parse the user data in the canned input stream
    InputSource inputSource = new InputSource(reader);

    // With a Reader the characters are already decoded, so the encoding in the XML declaration
    // does not change how the text is read.
    return aParser.parse(inputSource);
  }

  /**
   * A new handler is installed for each parse. It reads the listener field at callback time, not
   * when it is created.
   */
  private void prepareParser(DocumentBuilder aParser) {
    // Supply a Inner Class which does the non-null logging and provides the user with localization feedback
    ErrorHandler errHandler = new ErrorHandler() {
      // Warnings are reported but not thrown, so parsing continues.
      public void warning (SAXParseException saxEx) throws SAXException {
        if (listener != null) {
          String warning = StrUtil.getTextMessage("X_ParseWarn", saxEx.getMessage());
          String info = StrUtil.getTextMessage("X_LineCol", String.valueOf( saxEx.getLineNumber() ),
                                                            String.valueOf( saxEx.getColumnNumber() ) );
          listener.onSendBackMessage(warning);
          listener.onSendBackMessage(info);
        }
      }
      // SAX ignores recoverable errors, including validity errors, unless the handler throws.
      // Rethrowing makes any DTD violation abort the parse.
      public void error (SAXParseException saxEx) throws SAXException {
        if (listener != null) {
          String err = StrUtil.getTextMessage("X_ParseErr", saxEx.getMessage());
          String info = StrUtil.getTextMessage("X_LineCol", String.valueOf( saxEx.getLineNumber() ),
                                                            String.valueOf( saxEx.getColumnNumber() ) );
          listener.onSendBackMessage(err);
          listener.onSendBackMessage(info);
        }
        throw saxEx;
      }
      // Fatal errors, such as malformed markup or empty input, stop the parse. Rethrowing passes
      // the original exception to the caller.
      public void fatalError (SAXParseException saxEx) throws SAXException {
        if (listener != null) {
          String err = StrUtil.getTextMessage("X_ParseErr", saxEx.getMessage());
          String info = StrUtil.getTextMessage("X_LineCol", String.valueOf( saxEx.getLineNumber() ),
                                                            String.valueOf( saxEx.getColumnNumber() ) );
          listener.onSendBackMessage(err);
          listener.onSendBackMessage(info);
        }
        throw saxEx;
      }
    };

    // The handler is set on the builder itself, so it replaces any handler left from an earlier
    // parse when a builder is reused.
    aParser.setErrorHandler(errHandler);
  }

  /* This is a clean-up operator, which works on all types of DOM objects
   * in all domains.
   * @param parent is the Node of which children you want removed from that type.
   */
  private static void removeNodes (Node parent, short nodeTypeToRemove) {
    // Use a list of children so that once you clean out a child,
    // you can immediately use the list to keep the search under
    // a parent rather than the entire tree
    NodeList children = parent.getChildNodes();
    for (int i=0; i < children.getLength(); i++) { /* for all children in that group */
      Node aChild = children.item(i);
      if (aChild.getNodeType() == nodeTypeToRemove) {
        parent.removeChild(aChild);
        // The list position has reduced, so offset it
        i--;
      } else {  // Recurse
        removeNodes(aChild, nodeTypeToRemove);
      }
    }
  } // of removeNodes

  /**
   * Assigns a ProgressListener for querying 'stop' status, monitoring progress and sending
   * messages.
   *
   * <pre>
   * Example:
   * XMLTool xmlTool = XMLToolFactory.createXMLTool();
   * xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
   * </pre>
   *
   * @param listener is the ProgressListener
   * @see ProgressListener
   * @see XMLToolFactory#createDefaultProgressListener
   */
  public void setProgressListener(ProgressListener listener) {
    // Takes effect on the next call. DBAccess is given the listener at the start of each generate
    // or apply.
    this.listener = listener;
  } // of setProgressListener

  /**
   * Obtains the ProgressListener (used for querying 'stop' status, monitoring progress and sending
   * messages) currently being used by this instance of the class.
   *
   * @return the assigned ProgressListener or null if none defined.
   * @see ProgressListener
   * @see #setProgressListener(ProgressListener listener)
   */
  public ProgressListener getProgressListener() {
    return listener;
  } // of getProgressListener

  /**
   * Assigns a NodeValueHandler, which is passed on to the database access when XML is applied.
   *
   * @param handler is the instance of a NodeValueHandler object.  This is allowed to be null.
   * @see #getNodeValueHandler()
   * @see NodeValueHandler
   */
  public void setNodeValueHandler(NodeValueHandler handler) {
    nodeValueHandler = handler;
  }

  /**
   * Gets the NodeValueHandler currently set for use by this instance of the class.
   *
   * @return the assigned NodeValueHandler or null if not set.
   * @see #setNodeValueHandler(NodeValueHandler)
   * @see NodeValueHandler
   */
  public NodeValueHandler getNodeValueHandler() {
    return nodeValueHandler;
  }

  /**
   * Does nothing until a generate or apply call has created DBAccess.
   */
  public void shutdown(){
    if(dbaccess!=null)
      dbaccess.shutdown();
  }
  
  /**
   * A simple test harness
   */
  public static void main(String[] args) {
    // Create a recipient for the retrieved document
    Document doc=null;

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      doc = builder.newDocument();
    } catch (Exception e) {
      System.out.println(e);  // Should not occur
    }

    XMLTool xmlTool;
    // Obtain data
    int XMLType = 1;
    try {
      xmlTool = XMLToolFactory.createXMLTool();
      xmlTool.setProgressListener(XMLToolFactory.createDefaultProgressListener());
      // doc is empty, so the imported Root becomes its document element.
      xmlTool.generateDOM(doc, doc, XMLType);
    } catch (Exception e) {
      System.out.println("My Error: " + e);
    }

    // Fetch data from DOM Tree and
    // write it out to STDOUT
    System.out.println(doc.getDocumentElement());

    StringBuffer sb = new StringBuffer(65536);
    DOMUtil.toStringBuffer( doc.getDocumentElement(), sb, 2 );

    System.out.println(sb);
  } // of main

  /**
   * Both fields are assigned by the static initializer above, which runs before these declarations
   * in textual order. They must stay without initializers, since an "= null" here would run
   * afterward and clear the values already set. Holding the Class object keeps a reference to
   * DBAccess for the life of this class.
   */
  static Class anti_GC_DBAccess; // Anti Garbage Collection
  static Class dbAccessClass;

  // Get access to Class.forName even in Try Block
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException cnfEx) {
      // ClassNotFoundException is checked and cannot leave a static initializer, so it becomes
      // NoClassDefFoundError. As an Error thrown during class initialization it propagates
      // unchanged, and XMLToolImpl is left unusable in that class loader.
      throw new NoClassDefFoundError(cnfEx.getMessage());
    }
  }

  // The copyright notice string
  public static final String copyrightNotice = "Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003"+
                                               "     All Rights Reserved."+
                                               "  US Government Users Restricted Rights - Use, duplication or disclosure "+
                                               "restricted by GSA ADP Schedule Contract with Acme Systems.";

} // of XMLToolImpl
