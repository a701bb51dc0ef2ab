package com.ibm.db2ess.utils;

import com.ibm.db2ess.metadata.util.Util;
import com.ibm.mobileservices.util.StrUtil;

/**
* This class defines public constants and methods for handling 
* XML data.
*/
public final class XMLUtil {

	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * The private constructor stops this class from being instantiated; every member is static.
     */
    private XMLUtil () {} 

	/**
	* Trims the specified string and replaces reserved xml characters in it
	* with the xml entities <pre>&lt;</pre>, <pre>&gt;</pre>, <pre>&</pre>, 
    * <pre>\r</pre>, and <pre>\n</pre>. No other action is taken if 
	* the string does not contain any reserved characters.
	* @param s the string to check and escape
	* @return The validated/escaped string.
	*/
	public static final String escape (String s) {
        
        // Null and "" come back unchanged and untrimmed. A whitespace-only string becomes "" after
        // the trim.
        if ((s == null) || (s.length() == 0)) return s;
        
        // Trimming happens before escaping, so a CR or LF at either end is removed, not encoded.
        s = s.trim();
        
        // The buffer is allocated only at the first reserved character. A string without any comes
        // back as the trimmed instance with no copy made.
        StringBuffer str = null;
        char[]       chr = null;
            
        int len = s.length();
        int firstIndexToStart = 0;
                
        for (int i = 0; i < len; i++) {
                
            char ch = s.charAt(i);
                
            switch (ch) {
                case '>':
                    if (str == null) {
                        str = new StringBuffer(len + 16);
                        chr = s.toCharArray();
                    }
                    // Copies the unescaped run since the last reserved character. For "a<b", "a"
                    // is copied here, then "&lt;", and the tail "b" is added after the loop.
                    str.append(chr, firstIndexToStart, i - firstIndexToStart);
                    str.append("&gt;");
                    firstIndexToStart = i + 1;
                    break;
                case '<': 
                    if (str == null) {
                        str = new StringBuffer(len + 16);
                        chr = s.toCharArray();
                    }
                    str.append(chr, firstIndexToStart, i - firstIndexToStart);
                    str.append("&lt;");
                    firstIndexToStart = i + 1;
                    break;
                case '&':
                    if (str == null) {
                        str = new StringBuffer(len + 16);
                        chr = s.toCharArray();
                    }
                    str.append(chr, firstIndexToStart, i - firstIndexToStart);
                    str.append("&amp;");
                    firstIndexToStart = i + 1;
                    break;
                case '\r': 
                case '\n': 
                    if (str == null) {
                        str = new StringBuffer(len + 16);
                        chr = s.toCharArray();
                    }
                    str.append(chr, firstIndexToStart, i - firstIndexToStart);
                    // ch widens to int, so CR is written as "&#13;" and LF as "&#10;". Quote
                    // characters are not handled and pass through unchanged.
                    str.append("&#");
                    str.append(Integer.toString(ch));
                    str.append(';');
                    firstIndexToStart = i + 1;
            }
        }
                
        if (str != null) {
            // The tail is appended only if characters remain after the last reserved one.
            if (firstIndexToStart <= len - 1) {
                str.append(chr, firstIndexToStart, len - firstIndexToStart);
            }
            return str.toString();
        }
            
        return s;
    }

    /**
    * Replaces reserved entities in the specified string with
    * the characters <pre>\r</pre>, <pre>\n</pre>  <pre>&lt;</pre>,
    * <pre>&gt;</pre>, <pre>&</pre>. No action is taken if the 
    * string does not contain any of these entities. 
    * @param s the string to check 
    * @return The unescaped string.
    */
    public static final String unescape (String s) {
        
        int len;
        
        if ((s == null) || ((len = s.length()) == 0)) return s;
        
        s = StrUtil.replace(s, "&lt;",  '<');
        s = StrUtil.replace(s, "&gt;",  '>');
        s = StrUtil.replace(s, "&apos;", '\'');
        s = StrUtil.replace(s, "&quot;", '"');
        // The length is read again because the named-entity replacements can shorten the string.
        len = s.length();
            
        // replace &# codes 
        int  index, 
             maxIndex, 
             prevIndex;  
             index = 
             prevIndex = 0;
     
        maxIndex = len - 1;  
        
        if ((index = s.indexOf("&#", 0)) > -1) {
            
            char[]       chr = s.toCharArray();
            StringBuffer sb  = new StringBuffer(len);
                    
            do {
                // If "&#" starts in the last three positions, no code plus ';' can follow. The
                // loop stops and the tail is copied as text.
                if (index + 2 >= maxIndex) {
                    break;
                } 
                else {
                        
                    sb.append(chr, prevIndex, index - prevIndex);
                    prevIndex = index + 1;          
                    int end;
                        
                    // Without a closing ';', the text from "&#" to the end is copied as is and no
                    // later codes are decoded.
                    if ((end = s.indexOf(';', index + 2)) <= -1) {
                        sb.append(chr, index, len - index);
                        prevIndex = len;
                        break;
                    }
                    else {
                                
                        prevIndex = end + 1;
                        int ascii;
                        try {
                            // Only decimal codes parse; "&#65;" gives 'A'. A hex form such as
                            // "&#x41;" fails and the rest is copied as text.
                            ascii = Integer.parseInt(s.substring(index + 2, end));
                        }
                        catch (NumberFormatException ex) {
                            sb.append(chr, index, len - index);
                            prevIndex = len;
                            break;
                        }
                                
                        sb.append((char)ascii);
                    }
                }
            }
            while ((index = s.indexOf("&#", prevIndex)) > -1);
            
            // After a break at the missing ';' or the parse failure, prevIndex equals len and this
            // appends nothing.
            sb.append(chr, prevIndex, len - prevIndex);
            
            s = sb.toString();
        }
        
        // &amp; comes last, so an entity it exposes is not decoded a second time
        s = StrUtil.replace(s, "&amp;", '&');
        return s;
    }


	// helper method to see if object is null - if it is null
	// throws exception with the message for the specified key
   public static final Object check(String key, Object obj) throws Exception
   {
      // Returns obj so the call can wrap an expression inline. The key is passed to
      // StrUtil.getTextMessage for the message text.
      if (obj == null)
      {
       throw new Exception (StrUtil.getTextMessage(key));
      }
      return obj;
   }

	//  helper function for method addAttrib which creates a
	// new element in the buffer for inclusion into an XML
	// document
	static final void newElement (StringBuffer buff, 
								  String       name, 
								  String       value, 
								  boolean      cdata) {
		buff.append('<');
		buff.append(name);
		buff.append('>');
		// A null value gives "<name><NULL/></name>", which keeps it distinct from an empty value
		// "<name></name>".
		if (value == null) {
			buff.append("<NULL/>");
		}
		else if (! cdata) {
			buff.append(escape(value));
		}
		else {
		    // CDATA content is written as given, neither trimmed nor escaped, unlike the escape
		    // path above.
		    buff.append("<![CDATA[");
		    buff.append(value);
		    buff.append("]]>");
		}

		buff.append("</");
		buff.append(name);
		buff.append('>');
    }

	// helper method for classes generating an XML document - adds
	// simple values to the buffer for inclusion into the XML document
	public static final void addAttrib (StringBuffer buff,
												String 		 key,
												String		 value,
												char[]		 prefix) {
		// A null value adds nothing at all, not even the "<NULL/>" form that newElement would
		// write. Each element starts after Util.CRLF and prefix.
		if (value != null) {
			buff.append(Util.CRLF);
			buff.append(prefix);
			newElement(buff, key, value, false);
		}
	}

	// helper method for classes generating an XML document - adds
	// simple values to the buffer for inclusion into the XML document
	public static final void addAttrib (StringBuffer buff,
												String       key,
												String       value,
												boolean      cdata,
												char[]       prefix) {

		if (value != null) {
			buff.append(Util.CRLF);
			buff.append(prefix);
			newElement(buff, key, value, cdata);
		}
	}
}
