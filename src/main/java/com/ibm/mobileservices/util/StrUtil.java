package com.ibm.mobileservices.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

/**
 * Process-wide string table loaded from .properties resources. init must be called before any
 * static getter, because the getters otherwise dereference a null instance.
 */
public class StrUtil {

  private static StrUtil instance;
  Properties stringPool = new Properties();
  Vector cachedResources = new Vector();
  
  public static final String copyrightNotice = "Licensed Materials - Property of Example Co. "+
                                               "(c) Copyright Example "+
                                               "Co. 1999, 2003 "+
                                               "    All Rights Reserved.  "+
                                               "US Government Users "+
                                               "Restricted Rights - Use,"+ 
                                               " duplication or disclosure "+
                                               "restricted by GSA " +
                                               "ADP Schedule Contract with "+
                                               "Example Co.";



    
  private StrUtil(Locale locale, String resourceName) {
    addResource(locale, resourceName);
  }
  
  private void addResource(Locale locale, String resourceName) {
    // Tracks resource names only, not locales. A second init for the same name with another locale
    // loads nothing.
    if (!cachedResources.contains(resourceName)) {
      try {
        String lang = locale.toString();
        // Tries the locale-specific file first, then the base file. For example, "msgs" with en_US
        // tries "msgs_en_US.properties", then "msgs.properties". The name is resolved relative to
        // this class's package unless it starts with '/'.
        String fileName = resourceName+"_"+lang+".properties";
        InputStream source = this.getClass().getResourceAsStream(fileName);
  
        if (source != null) {
          // Keys loaded later replace earlier keys with the same name.
          loadAndClose(source);
          cachedResources.addElement(resourceName);
        } else {
          fileName = resourceName+".properties";
          source = this.getClass().getResourceAsStream(fileName);
  
          if (source != null) {
            loadAndClose(source);
            cachedResources.addElement(resourceName);
          } else {
            System.out.println("Error: Could not load "+fileName+" translation file.");    
          }
        }
      } catch (Throwable t) {
        System.out.println("Error: Could not load resource: "+resourceName);
        System.out.println("Exception: "+t.getMessage());
      }
    }
  }
  
  private void loadAndClose(InputStream source) throws IOException {
    try {
      stringPool.load(source);
    } finally {
      source.close();
    }
  }

  public static void init(Locale locale, String resourceName) {
    if (instance == null) {
      instance = new StrUtil(locale, resourceName);
    } else {
      instance.addResource(locale, resourceName);
    }
  }
  
  public static boolean isInitialized() {
    return instance != null;
  }
  
  private String getMessage(String key) {
    // A missing key returns the key itself, so callers always get non-null text.
    return stringPool.getProperty(key, key);
  }
  
  private String getMessage(String key, String param) {
    String temp = stringPool.getProperty(key, key);
    // Plain text substitution, not MessageFormat, so quotes and format types in the pattern are
    // left as they are.
    return replace(temp, "{0}", param);
  }
  
  private String getMessage(String key, String param0, String param1) {
    String temp = stringPool.getProperty(key, key);
    // {0} is replaced first, so a param0 that contains "{1}" is also replaced by param1.
    temp = replace(temp, "{0}", param0);
    return replace(temp, "{1}", param1);
  }
  
  // Static text retrieval methods
  public static Properties getStringPool() {
    return instance.stringPool;
  }
  
  public static String getTextMessage(String key) {
    return instance.getMessage(key);
  }

  public static String getTextMessage(String key, String param) {
    return instance.getMessage(key,param);
  }

  public static String getTextMessage(String key, String param0, String param1) {
    return instance.getMessage(key,param0,param1);
  }
  
  // Utility methods
  /**
  * Replaces all occurrences of a substring in a String with another.
  * @param   src String in which substitution is to be done
  * @param   from target substring to replace
  * @param   to substitute substring
  */
  public static final String replace(String src, String from, String to)
  {
    int     index;
    // A null src, or a src with no match, is returned unchanged. Matches are non-overlapping and
    // found left to right: replace("aaa", "aa", "b") gives "ba".
    if (src != null && (index = src.indexOf(from)) != -1) {
      char[]  str = src.toCharArray();
      // The source length is only a starting capacity. The buffer grows if to is longer than from.
      StringBuffer sb = new StringBuffer(str.length);

      int     indexOfWhatsLeft = 0;
      int     fromLen = from.length();
      
      do {
        sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
        sb.append(to);
        indexOfWhatsLeft = index + fromLen;    
      }
      while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
      sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
      return sb.toString();
    }
    else {
      return src;
    }
  }

  /**
  * Replaces all occurrences of a substring in a String with another.
  * @param   src String in which substitution is to be done
  * @param   from target substring to replace
  * @param   to substitute character
  */
  public static final String replace(String src, String from, char to)
  {
    int     index;
    if (src != null && (index = src.indexOf(from)) != -1) {
      char[]  str = src.toCharArray();
      StringBuffer sb = new StringBuffer(str.length);

      int     indexOfWhatsLeft = 0;
      int     fromLen = from.length();
      
      do {
        sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
        sb.append(to);
        indexOfWhatsLeft = index + fromLen;    
      }
      while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
      sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
      return sb.toString();
    }
    else {
      return src;
    }
  }

  /**
  * Replaces all occurrences of a character in a String with another.
  * @param   src String in which substitution is to be done
  * @param   from target character to replace
  * @param   to substitute substring
  */
  public static final String replace(String src, char from, String to)
  {
    int     index;
    // Scans as above, but with a one-character from, so each next search starts one past the
    // match.
    if (src != null && (index = src.indexOf(from)) != -1) {
      char[]  str = src.toCharArray();
      StringBuffer sb = new StringBuffer(str.length);

      int     indexOfWhatsLeft = 0;
      
      do {
        sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
        sb.append(to);
        indexOfWhatsLeft = index + 1;    
      }
      while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
      sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
      return sb.toString();
    }
    else {
      return src;
    }
  }

  /**
  * Remove all occurrences of a substring in a String.
  * @param   src String in which removal is to be done
  * @param   from target substring to remove
  */
  public static final String remove(String src, String from)
  {
    int     index;
    // Example: remove("abcdef", "bc") gives "adef".
    if (src != null && (index = src.indexOf(from)) != -1) {
      char[]  str = src.toCharArray();
      StringBuffer sb = new StringBuffer(str.length);

      int     indexOfWhatsLeft = 0;
      int     fromLen = from.length();
      
      do {
        sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
        indexOfWhatsLeft = index + fromLen;    
      }
      while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
      sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
      return sb.toString();
    }
    else {
      return src;
    }
  }

  /**
  * Remove all occurrences of a character in a String.
  * @param   src String in which removal is to be done
  * @param   from target character to remove
  */
  public static final String remove(String src, char from)
  {
    int     index;
    if (src != null && (index = src.indexOf(from)) != -1) {
      char[]  str = src.toCharArray();
      StringBuffer sb = new StringBuffer(str.length);

      int     indexOfWhatsLeft = 0;
      
      do {
        sb.append(str, indexOfWhatsLeft, index - indexOfWhatsLeft);
        indexOfWhatsLeft = index + 1;    
      }
      while ((index = src.indexOf(from, indexOfWhatsLeft)) != -1);
      sb.append(str, indexOfWhatsLeft, str.length - indexOfWhatsLeft);
      return sb.toString();
    }
    else {
      return src;
    }
  }

  /**
  * Split the input string from the FIRST occurrence of a delimeter into two substrings. If delimeter is not found,
  * then existing array is filled at index[0] with the original string and index[1] is set to null.
  * @param   src String that is to be split
  * @param   delim target character for splitting string ONCE
  * @param   existingArray output array to contain 1 or 2 substrings
  */
  public static final String[] SplitInTwo(String src, char delim, String[] existingArray) {
    int index;
    // src must be non-null, and existingArray must hold at least two entries. A trailing delimiter
    // gives "" as the second part: "key=" split on '=' yields {"key", ""}, while "key" yields
    // {"key", null}.
    if ((index = src.indexOf(delim)) != -1) {
      existingArray[0] = src.substring(0, index);
      existingArray[1] = (index == src.length()-1) ? "" : src.substring(index+1);
      return existingArray;
    }
    else {
      // delimiter not found, leave second position null and return original string at array position 0
      existingArray[0] = src;
      existingArray[1] = null;
      return existingArray;
    }
  }
  
  /**
  * Split the input string from the FIRST occurrence of a delimeter into two substrings.
  * @param   src String that is to be split
  * @param   delim target character for splitting string ONCE
  */
  public static final String[] SplitInTwo(String src, char delim) {
    String[] result = new String[2];
    return SplitInTwo(src, delim, result);
  }

  /**
  * Trim leading and trailing spaces from a String
  * @param   src String to be trimmed
  * @return  The trimmed String
  */
  public static final String trim(String src)
  {
    if (src == null) return null;
    return src.trim();
  }

  /**
   * Create a spaces character filled array of the specified length
   * @param   len length of the return array
   */
  public static final char[] space(int len) {
    // A negative len throws NegativeArraySizeException. Zero gives an empty array.
    char[] chars = new char[len];
    for (int i=0; i<len; i++)
      chars[i] = ' ';
    return chars;
  }

  /**
   * Entry main method for test purpose
   */
  public static void main(String[] args) {
    String str = "abcdef";
    System.out.println(remove(str, 'a'));
    System.out.println(remove(str, 'b'));
    System.out.println(remove(str, 'f'));
    System.out.println(remove(str, "ab"));
    System.out.println(remove(str, "bc"));
    System.out.println(remove(str, "ef"));
    System.out.println(remove(str, "fg"));
  }
}
