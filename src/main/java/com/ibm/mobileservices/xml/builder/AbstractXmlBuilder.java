package com.ibm.mobileservices.xml.builder;

import com.ibm.mobileservices.wbxml.CharSetHandler;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for builders that write one document to one stream; subclasses decide how tags, attributes
 * and text are encoded.
 */
public abstract class AbstractXmlBuilder 
{
  private OutputStream _oStream = null;
  /**
   * The constructor always replaces this with its argument.
   */
  private int _charSet = 106;
  // The total number of bytes written so far
  private int _bytesWritten = 0; 

  /**
  * Constructor for the class AbstractXmlBuilder 
  *
  * @param oStream - The OutputStream to write the XML tree to.
  * @param charSet - The standard IANA character set used to encode the XML.
  */  
  public AbstractXmlBuilder(OutputStream oStream, int charSet)
  {
    _oStream = oStream;
    _charSet = charSet;
    _bytesWritten = 0;   
  }
  
  /**
  * Starts an XML document.
  */
  public abstract void startDocument() throws XmlBuilderException;  

  /**
  * Inserts the specified start tag in the given namespace.
  */
  public abstract void startTag(String tag, String ns) throws XmlBuilderException ;
  /**
  * Builds the end of a tag
  */
  public abstract void endTag() throws XmlBuilderException;
  
  /**
  * Adds the given attribute to a tag.
  */
  public abstract void addAttribute(String name, String val) throws XmlBuilderException ;
  
  /**
  * Close off the XML document.
  */
  public abstract void endDocument() throws XmlBuilderException;

  /**
  * Returns the number of bytes written  so far. 
  */
  public int size()
  {
    return _bytesWritten;
  }  
  
  /**
   * Subclasses decide how characters are encoded and whether an open start tag is finished first.
   */
  public abstract void write(char[] chars)  throws XmlBuilderException;    
  /**
  * Writes a single byte to the output stream.
  */
  public void write(byte b)  throws XmlBuilderException  
  {
    try
    {
      _oStream.write(b);
      _bytesWritten++;
    }
    catch(IOException ioe)
    {
      // Only the exception text is kept; the IOException is not attached as a cause.
      throw new XmlBuilderException(ioe.toString());
    }      
  }
  
  /**
  * Writes an array of bytes to the output stream.
  */  
  public void write(byte[] bytes)  throws XmlBuilderException  
  { 
    try
    {
      _oStream.write(bytes);
      // The count is advanced only after the stream accepts the bytes, so a failed write leaves
      // size() unchanged.
      _bytesWritten += bytes.length;
    }
    catch(IOException ioe)
    {
      throw new XmlBuilderException(ioe.toString());
    }      
  }

  /**
  * Writes part of an array of bytes to the output stream
  */  
  public void write(byte[] bytes, int offset, int len)  throws XmlBuilderException
  {
    try
    {
      _oStream.write(bytes, offset, len);
      _bytesWritten += len;
    }
    catch(IOException ioe)
    {
      throw new XmlBuilderException(ioe.toString());
    }      
  }  
  
  /**
  * writes the String to the OutputStream
  */
  public void write(String str)  throws XmlBuilderException
  {
    try
    {
      // The handler is looked up on every call from the charset fixed at construction. Any
      // exception, including runtime ones, is printed and rethrown carrying only its text.
      CharSetHandler csh = CharSetHandlerChooser.getCharSetHandler(_charSet);
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      csh.writeString(str, buf);
      _oStream.write(buf.toByteArray());
      _bytesWritten += buf.size();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new XmlBuilderException(ex.toString());  
    }
  }
  
  /**
  * Closes the output stream.
  */
  public void close() throws XmlBuilderException
  {
    try
    {
      _oStream.close();
    }
    catch(IOException ioe)
    {
      throw new XmlBuilderException(ioe.toString());
    }            
  }
  
  public static final String copyrightNotice =
  "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
