package com.ibm.mobileservices.xmlscripting;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The XML scripting tool: exports the mobile catalog as XML and applies or validates XML
 * scripts. Instances come from XMLToolFactory.createXMLTool().
 * @see XMLToolFactory
 */
public interface XMLTool
{
  void generateXML(Writer writer, int XMLType) throws XMLScriptException;

  void generateDOM(Document aParentDoc, Node putUnderThisNode, int XMLType) throws XMLScriptException;

  void applyXML(Reader reader) throws XMLScriptException;

  void applyXML(InputStream inStream) throws XMLScriptException;

  void validateXML(InputStream inStream) throws XMLScriptException;

  void setProgressListener(ProgressListener listener);

  void setNodeValueHandler(NodeValueHandler handler);
}
