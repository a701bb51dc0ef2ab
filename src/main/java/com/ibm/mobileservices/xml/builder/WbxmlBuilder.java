package com.ibm.mobileservices.xml.builder;

import com.ibm.mobileservices.util.Primitives;

import java.io.OutputStream;
import java.util.Vector;

/**
 * Tags and attribute names are single-byte tokens; the string-named variants always throw.
 */
public class WbxmlBuilder extends AbstractXmlBuilder
{

  /**
  * Constructer for the WbxmlBuilder class
  */
  public WbxmlBuilder(OutputStream oStream, int charSet)
  {
    super(oStream, charSet);
  }

 
  /**
   * Starts the document with the default version, public ID, character set and name space.
   */
  public void startDocument() throws XmlBuilderException 
  {
    startDocument( DEFAULT_VERSION , DEFAULT_PUBLICID, DEFAULT_CHARSET, 0 );
  }

  private int _lastNS = 0;

  /**
  * Writes the WBXML header.
  * The version number is the WBXML version number.
  * The publicIdentifier is the WBXML public identifier stored as a numerical value.
  * The charsetID is the IANA number for the character set in numerical form.
  * The defaultNS is the default value for the namespace.
  */
  public void startDocument( int version, 
                                    int publicIdentifier , 
                                    int charsetID, 
                                    int defaultNS) throws XmlBuilderException 
  {
    // Tags in the default page need no page switch.
    _lastNS = defaultNS;
    writeInt(version);
    writeMBInt(publicIdentifier);
    writeMBInt(charsetID);
    writeInt(0); // empty string table
  }

  /**
  * String tag names are not supported; always throws.
  */
  public void startTag(String name, String nameSpace)  throws XmlBuilderException 
  {
    throw new XmlBuilderException("String table not supported");
  }
  
  /**
  * Special version of startTag where name and name space are IDs.
  */
  public void startTag(int token, int nameSpace)  throws XmlBuilderException 
  {
    // The parent is flushed as having content before any page switch, so the switch byte lands
    // after the parent's tag byte.
    checkPending(false);
 
    if (_lastNS != nameSpace) 
    {
      writeInt( 0 ); // switch code page
      writeInt( nameSpace );
      _lastNS = nameSpace;
    }
    
    // The tag byte carries the attribute and content flags, so it waits for the next attribute,
    // content or end.
    _pending = token; // wait until we have seen everything...
  }
  
  /**
  * Builds a WBXML end tag.
  */
  public  void endTag()  throws XmlBuilderException 
  {
    if (_pending != -1)
    {
      // A tag still pending at its end has no content, so it is written without the content flag
      // and no END byte follows.
      checkPending(true); 
    }
    else writeInt(1); // end
  }

  private int _pending = -1;
  private Vector attributes = new Vector();

  /**
  * String attribute names are not supported; always throws.
  */
  public void addAttribute(String name, String val) throws XmlBuilderException 
  {           
    throw new XmlBuilderException("String table is not supported");
  }
  
  public void addAttribute(int name, String val) throws XmlBuilderException 
  {           
    // Entries alternate name, value. A String value goes out as an inline string, an Integer as
    // one byte.
    attributes.addElement(Primitives.getInteger(name));
    attributes.addElement(val);
  }
  
  public void addAttribute(int name, int val) throws XmlBuilderException 
  {                 
    attributes.addElement(Primitives.getInteger(name));
    attributes.addElement(Primitives.getInteger(val));
  }  

  /**
  * Closes the output stream.
  */
  public void endDocument()  throws XmlBuilderException 
  {
    super.close();    
  }

  public void write(char[] chars) throws XmlBuilderException
  {
      write(new String(chars));
  }
  
  /**
  * Writes the string as an inline string.
  */
  public void write(String string) throws XmlBuilderException 
  {
    checkPending(false);
    writeStrI(string);
  }

  public void checkPending(boolean noChild)  throws XmlBuilderException 
  {
    if (_pending == -1) return;
                                    
    int len = attributes.size();
         
    // Example: token 0x05 with attributes and content gives 0x05 | 0xc0 = 0xC5. Tokens must stay
    // below 0x40 so the flags don't overlap them.
    int childAttr = (len == 0) ?   
                       (noChild ? 0 : 0x40) : // no attributes
                       (noChild ? 0x80 : 0xc0); // children? attributes?
    
    writeInt( _pending | childAttr );
    for ( int i = 0; i < len;)
    {
      Object name = attributes.elementAt(i++);
      Object value = attributes.elementAt(i++);
      writeInt(((Integer) name ).intValue() );
      if (value instanceof String) writeStrI((String) value);
      else
      {
        writeInt(((Integer) value ).intValue() );
      }
    }
    if (len >0)  writeInt(1); // end of attributes
    
    _pending = -1;
    attributes.removeAllElements();
  }
  
  public void write(byte b) throws XmlBuilderException
  {
    checkPending(false);
    super.write(b);
  } 
  
  public void writeOpaque(byte[] bytes) throws XmlBuilderException 
  {
    checkPending(false);
    // Followed by the length as a multi-byte integer, then the raw bytes.
    super.write((byte) 0xc3);    
    writeMBInt(bytes.length);
    super.write(bytes);
  }  
  
  public void writeOpaque(byte[] bytes, int offset, int len) throws XmlBuilderException 
  {
    checkPending(false);
    super.write((byte) 0xc3);    
    writeMBInt(len);
    super.write(bytes,offset,len);
  }  

  public void write(byte[] bytes) throws XmlBuilderException 
  {
    // raw data
    checkPending(false);
    super.write( bytes );
  }

  private void writeStrI(String str)  throws XmlBuilderException 
  {
    // The base write(String) is used because this class's override would flush and add the prefix
    // again.
    super.write( (byte) 3 );
    super.write( str);
  }
  
  /**
   * Only the low 8 bits are kept. The base write is called directly so checkPending is not
   * re-entered while a tag is pending.
   */
  private void writeInt(int i)  throws XmlBuilderException 
  {
    super.write( (byte) i );
  }
  
  /**
   * Shared scratch buffer, hence writeMBInt is synchronized. Five 7-bit groups cover any
   * non-negative int.
   */
  private byte[] mbBuf = new byte[5];
   
  // Writes the value as a multi-byte integer, most significant 7-bit group first.
  private synchronized void writeMBInt(int i)  throws XmlBuilderException 
  {
    // Example: 300 splits into groups 44 and 2 and is written as 0x82 then 0x2C. Every byte but
    // the last has the high bit set.
    int idx = 0;
    
    do {
      mbBuf[idx++] = (byte) ( i & 0x7f);
      i >>= 7; // bitshift
    }
    while ( i != 0 );
    while ( idx > 1) super.write( (byte) (mbBuf[--idx] | 0x80 )); 
    super.write( mbBuf[0]  );
  }
  public static final String copyrightNotice =
  "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  
  public static int DEFAULT_VERSION = 1;
  public static int DEFAULT_PUBLICID = 1;
  public static int DEFAULT_CHARSET = 106;
  
}
