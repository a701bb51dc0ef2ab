/*
 * Checked exception that the builders throw on failed stream writes, unsupported string-table
 * calls and misuse such as unclosed tags, carrying only a message.
 */
package com.ibm.mobileservices.xml.builder;

public class XmlBuilderException extends Exception
{
  public XmlBuilderException(String message)
  {
    super(message);
  }
  
  public static final String copyrightNotice =
  "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
