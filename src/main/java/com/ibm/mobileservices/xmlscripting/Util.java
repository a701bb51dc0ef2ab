package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Enumeration;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class consists of static methods and constants.  It is also used for escaping and unescaping
 * special characters in XML strings.
 */

final class Util {

  static final boolean __DEBUG__ = false;

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private Util() {
  }
  
  /**
   * 
   * @param s String to parse
   * @return trimmed String with newline, carriage return, '&', '<' and '>' escaped
   */  
  public static final String escape(String s) {
    if (s != null && s.length() > 0) {
      s = s.trim();
      StringBuffer str = null;
      char[] chr = s.toCharArray();
      int len = chr.length;
      final int addAmount = 16;
      int firstIndexToStart = 0;
      for (int i = 0; i < len; i++) {
        char ch = chr[i];

        switch (ch) {
          // Line breaks are written as numeric references so an XML parser does not normalize
          // them. For example, an inner "\r\n" becomes "&#13;&#10;".
          case 10: // \n
          case 13: { // \r
            // The buffer is created only at the first special character. Input with none is
            // returned as the trimmed string itself.
            if (str == null) str = new StringBuffer(len + addAmount);
            str.append(chr,firstIndexToStart,i - firstIndexToStart); //append what's already OK.
            // need to preserve the character in XML naturally escaped form.
            str.append("&#"); //append symbol for character
            str.append(Integer.toString(ch)); //append decimal value of the character
            str.append(';'); //append terminating semicolon
            firstIndexToStart = i + 1;
            break;
          }
          case '&': {
            if (str == null) str = new StringBuffer(len + addAmount);
            str.append(chr,firstIndexToStart,i - firstIndexToStart);
            str.append("&amp;");
            firstIndexToStart = i + 1;
            break;
          }
          case '<': {
            if (str == null) str = new StringBuffer(len + addAmount);
            str.append(chr,firstIndexToStart,i - firstIndexToStart);
            str.append("&lt;");
            firstIndexToStart = i + 1;
            break;
          }
          case '>': {
            if (str == null) str = new StringBuffer(len + addAmount);
            str.append(chr,firstIndexToStart,i - firstIndexToStart);
            str.append("&gt;");
            firstIndexToStart = i + 1;
            break;
          }
        }// end switch
      }// end for
      if (str != null) {
        // Copies the unescaped tail after the last special character, if there is one.
        if (firstIndexToStart <= len - 1) str.append(chr,firstIndexToStart,len - firstIndexToStart);
        return str.toString();
      } else {
        return s;
      }
    }
    return s;
  }

  /**
   * 
   * @param s String to unescape
   * @return String with escape sequences for all pre-defined XML chars and decimal numeric values replaced with their
   * respective characters.
   */  
  public static final String unescape(String s) {
    // Named entities other than "&amp;" are replaced before numeric ones, and "&amp;" is replaced last.
    // So "&amp;lt;" yields "&lt;", not "<".
    int len;
    if (s == null || (len = s.length()) <= 0) {
         return s;
    } else {
    
      s = StrUtil.replace(s, "&lt;",  '<');
      s = StrUtil.replace(s, "&gt;",  '>');
      s = StrUtil.replace(s,"&apos;" ,'\'');
      s = StrUtil.replace(s,"&quot;" ,'"');
      len = s.length();

      int end;
      int index = 0;
      int prevIndex = 0;
      int maxIndex = len-1;
      int ascii;
      char ch;

      // Only decimal references are decoded, e.g. "&#60;" becomes '<'. The value is cast to char,
      // so only its low 16 bits are kept.
      if ((index = s.indexOf("&#", 0)) > -1) {
      
        char[] chr = s.toCharArray();
        StringBuffer sb = new StringBuffer(len);
        do {
          // At least two characters must follow "&#", such as a digit and ';'. A shorter reference
          // near the end is copied unchanged.
          if (index + 2 < maxIndex){ 
            sb.append(chr, prevIndex, index - prevIndex);
            prevIndex = index + 1;
 
            if ((end = s.indexOf(';', index + 2)) > -1) {
              prevIndex = end;  
              try {
                ascii = Integer.parseInt(s.substring(index + 2, prevIndex));
              } catch (NumberFormatException ex) {
                // A non-decimal reference such as "&#x3C;" stops decoding. Everything from that
                // "&#" to the end is copied literally.
                sb.append(chr, index, len - index);
                prevIndex = len;
                break;
              }
              ch = (char)ascii;
              sb.append(ch == '&' ? "&amp;" : String.valueOf(ch));
              prevIndex = end + 1; // skip the terminating ';'
            } else {
              // Without a closing ';', the rest of the string is copied literally and scanning
              // stops.
              sb.append(chr, index, len - index);
              prevIndex = len;
              break;
            }
          } else {
            // too short for a numeric reference; the rest is copied below
            break;
          }
        } while ((index = s.indexOf("&#", prevIndex)) > -1);
        
        sb.append(chr, prevIndex, len - prevIndex);                          
        return StrUtil.replace(sb.toString(), "&amp;", '&');
      } else {
        return StrUtil.replace(s, "&amp;", '&');
      }
    }
  }

  /**
   * Indents three spaces per level and ends lines with CRLF. Attributes are not written, and text
   * values have '&', '<' and '>' escaped. An element whose single child is text or CDATA is
   * written on one line.
   */
  public static void toStringBuffer(Node aNode,StringBuffer sb,int level) {
    if (aNode.getNodeType() == Node.TEXT_NODE) {
      sb.append(escapeText(aNode.getNodeValue()));
      return;
    }

    if (aNode.getNodeType() == Node.CDATA_SECTION_NODE) {
      sb.append("<![CDATA[");
      sb.append(aNode.getNodeValue());
      sb.append("]]>");
      return;
    }

    NodeList children = aNode.getChildNodes();
    sb.append(space(level * 3));
    sb.append('<');
    sb.append(aNode.getNodeName());
    int nChildren = children.getLength();

    if (nChildren > 0) {
      if (nChildren == 1 && (aNode.getFirstChild().getNodeType() == Node.TEXT_NODE || aNode.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)) {
        sb.append('>');
        toStringBuffer(aNode.getFirstChild(),sb,level + 1);
        sb.append("</");
        sb.append(aNode.getNodeName());
        sb.append(">\r\n");
      } else {
        // Only the first child is tested for NULL. When it matches, any sibling children are not
        // written.
        if (aNode.getFirstChild().getNodeName().equals("NULL")) { // a NULL child is written as <NULL/> only
          sb.append("><NULL/></");
          sb.append(aNode.getNodeName());
          sb.append(">\r\n");
        } else {
          sb.append(">\r\n");
          for (int i = 0;i < children.getLength();i++) {
            toStringBuffer(children.item(i),sb,level + 1);
          }
          sb.append(space(level * 3));
          sb.append("</");
          sb.append(aNode.getNodeName());
          sb.append(">\r\n");
        }
      }
    } else {
      // An element with no children is written self-closed.
      sb.append("/>\r\n");
    }
  }

  /**
   * Writes elements with no indentation, line breaks or attributes. Only TEXT and CDATA nodes
   * contribute their value; every other node is written by its node name.
   */
  public static void toStringBufferNoFormat(Node aNode,StringBuffer sb) {
    if (aNode.getNodeType() == Node.TEXT_NODE) {
      String val = aNode.getNodeValue();
      // Doubled newlines are collapsed and carriage returns removed, so the text does not depend
      // on CRLF line ends.
      val = StrUtil.replace(val,"\n\n",'\n');
      val = StrUtil.replace(val,'\r',"");
      sb.append(escapeText(val));
      return;
    }
    if (aNode.getNodeType() == Node.CDATA_SECTION_NODE) {
      sb.append("<![CDATA[");
      sb.append(aNode.getNodeValue());
      sb.append("]]>");
      return;
    }
    sb.append('<');
    sb.append(aNode.getNodeName());
    NodeList children = aNode.getChildNodes();
    int nChildren = children.getLength();

    if (nChildren > 0) {
      sb.append('>');
      for (int i = 0; i < children.getLength(); i++) {
        toStringBufferNoFormat(children.item(i), sb);
      }
      sb.append("</");
      sb.append(aNode.getNodeName());
      sb.append('>');
    } else {
      sb.append("/>");
    }
  }

  private static String escapeText(String s) {
    return StrUtil.replace(StrUtil.replace(StrUtil.replace(s,'&',"&amp;"),'<',"&lt;"),'>',"&gt;");
  }

  private static final char[] space(int len) {
    final char[] chars = new char[len];
    for (int i = 0; i < len; i++) {
      chars[i] = ' ';
    }
    return chars;
  }

  /**
   * Consumes the enumeration. For example, elements a and b give "[ a, b ]", and an empty one
   * gives "[  ]".
   */
  public static final String toString(Enumeration enumeration) {
    StringBuffer sb = new StringBuffer("[ ");
    while (enumeration.hasMoreElements()) {
      sb.append(enumeration.nextElement().toString());
      if (enumeration.hasMoreElements()) sb.append(", ");
    }

    sb.append(" ]");
    return sb.toString();
  }

  public static final String toString(Node el) {
    StringBuffer sb = new StringBuffer();
    toStringBuffer(el,sb,0);
    return sb.toString();
  }

  /**
   * Appends to the caller's buffer and returns all of its contents, including any text that was
   * already there.
   */
  public static final String toString(Node el,StringBuffer sb) {
    toStringBuffer(el,sb,0);
    return sb.toString();
  }

  /**
   * Formats only the current row and does not move the cursor. Null columns appear as "<null>". On
   * an error the partial text is still closed with " ]" and returned.
   */
  public static final String toString(ResultSet rs) {
    if (rs == null) return "";
    StringBuffer sb = new StringBuffer("[ ");
    try {
      ResultSetMetaData metaData = rs.getMetaData();
      int count = metaData.getColumnCount();
      int i = 1;
      Object anObject = null;
      for (;i <= count;i++) {
        anObject = rs.getObject(i);
        if (anObject != null) {
          sb.append(anObject.toString());
          if (i < count) sb.append(", ");
        } else {
          sb.append("<null>");
          if (i < count) sb.append(", ");
        }
      }
    } catch (Exception ex) {
      if (DSYUtilities.tracingException()) {
        DSYUtilities.traceException("static method in DBAccess.java","toString(ResultSet)",ex);
      }  
    }
    sb.append(" ]");
    return sb.toString();
  }

  /**
   * Returns obj unchanged so it can be used inline. A null obj throws an Exception whose message
   * is looked up by key.
   */
  public static final Object check(String key,Object obj) throws Exception {
    if (obj == null) {
      throw new Exception(StrUtil.getTextMessage(key));
    }
    return obj;
  }

  // debug output is disabled
  public static final void print(ResultSet rs) {
  }

  public static final void print(String str) {
  }

  public static final void print(Object[] param) {
  }

  /**
   * The Name attribute is preferred. When it is empty and the node name contains "Server", HostIP
   * and Port are written instead. A null node returns desc unchanged.
   */
  public static String makeMessageAboutNode(String desc, Node el, boolean includeTag) {
    if (el != null) {
      final StringBuffer sb = new StringBuffer(desc);
      String nodeName = el.getNodeName();
      if (includeTag) {
        sb.append("\n");
        sb.append("<");
        sb.append(nodeName);
        sb.append(">");
      }
      final String name = DBAccess.getStaticAttrib(el, "Name");
      if (name != null && name.length() > 0) {
        sb.append(' ');
        sb.append("Name");
        sb.append(" = '");
        sb.append(name);
        sb.append("'");
      } else if (nodeName.indexOf("Server") != -1) {
        final String host = DBAccess.getStaticAttrib(el, "HostIP");
        final String port = DBAccess.getStaticAttrib(el, "Port");
        sb.append(' ');
        sb.append("HostIP");
        sb.append(" = '");
        sb.append(host);
        sb.append("'");
        sb.append(' ');
        sb.append("Port");
        sb.append(" = '");
        sb.append(port);
        sb.append("'");
      }
      if (includeTag) {
        sb.append("\n");
      }
      return sb.toString();
    }
    return desc;
  }
}
