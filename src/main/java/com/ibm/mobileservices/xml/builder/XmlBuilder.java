package com.ibm.mobileservices.xml.builder;

import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class XmlBuilder extends AbstractXmlBuilder
{
  private BuilderState _curState = null; // The current nested tag.
  private boolean _pending = false;
  private String _lastNS = null;
  private int _charSet;

  /**
   * Holds one entry per open tag, linked to its parent; endTag pops it.
   */
  private class BuilderState
  {
    // Construct a state for one nested tag
    public BuilderState(String tag, String ns, BuilderState prevState)
    {
      _tag = tag;
      _ns = ns;
      _prevState = prevState;
    }
    public String getTag()
    {
      return _tag;
    }
    public String getNS()
    {
      return _ns;
    }
    public BuilderState getPreviousState()
    {
      return _prevState;
    }
    private String _tag = null;
    private String _ns = null;
    private BuilderState _prevState = null;
  }
  
  /**
  * Construct the XML builder.
  */
  public XmlBuilder(OutputStream oStream, int charSet)
  {
    super(oStream, charSet);
    _charSet = charSet;
  }
  
  /**
  * Opens the XML document by resetting the tag state.
  */
  public void startDocument() throws XmlBuilderException
  {
    // Start with a null tag. 
    _curState = null;
  }

  /**
  * Opens a tag in the XML document.
  */
  public void startTag(String tag, String ns) throws XmlBuilderException
  {
    // Push a new state
    _curState = new BuilderState(tag, ns, _curState);
    // Complete the previous tag
    checkPending();
    // Start the next tag.
    write("<" + tag);
    // Must be set before the xmlns attribute below, because addAttribute throws when no start tag
    // is open.
    _pending = true;

    // Check to see if the namespace has changed.
    if (_curState == null || 
        _curState.getPreviousState() == null ||   
        !(_curState.getPreviousState().getNS().equals(ns)))
    {
      // Reached for the root tag, and for a child whose namespace differs from its parent's.
      addAttribute("xmlns", ns);
      _lastNS = ns;
    }
  }

  /**
  * Close the current tag.
  */
  public void endTag() throws XmlBuilderException
  {
    // A tag with no content since startTag is self-closed, e.g. <a/>.
    if (_pending)
    {
      write("/>");
      _pending = false;
    }      
    else
    {
      write("</");
      write(_curState.getTag());
      write(">");
    }
    // Pop the state.
    _curState = _curState.getPreviousState();      
  }

  /**
  * Add an attribute to the current tag.
  */    
  public void addAttribute(String name, String val) throws XmlBuilderException 
  {
    if (!_pending)
    {
      throw new XmlBuilderException("No start tag for attribute");
    }
    else
    {
      write(" ");
      write(name);
      write("=\"");
      write(val);
      write("\"");
    }
  }
  
  /**
  * Ends the XML document
  */
  public void endDocument() throws XmlBuilderException
  {
    // A still-open start tag is finished first. Unclosed tags then raise an exception and the
    // stream stays open.
    checkPending();
    if (_curState != null)
    {
      throw new XmlBuilderException("Not all tags were closed");      
    }
    super.close();
  }
    
  private void checkPending() throws XmlBuilderException
  {
    // write(String) does not call this, so markup pieces can be written while a tag is open.
    if (_pending)
    {
      write(">");
      _pending = false;
    }
  }

  public void write(char[] chars) throws XmlBuilderException
  {
    checkPending();
    write(new String(chars).getBytes(Charset.forName(CharSetHandlerChooser.getCharSetHandler(_charSet).getEncoding())));
  }
  
  public static final String copyrightNotice =
  "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
