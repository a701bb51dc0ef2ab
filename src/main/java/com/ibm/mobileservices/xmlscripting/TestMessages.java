/*
 * Loads the message strings for the default locale and prints every key of the resulting string
 * pool with its value, one "key : value" line each, to standard output.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.util.StrUtil;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

public class TestMessages {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  private TestMessages() {
  }

  public static void main(String[] args) {

    // load the message strings for the default locale
    StrUtil.init(Locale.getDefault(),"/com/ibm/mobileservices/xmlscripting/messages/xmlscripting");

    Properties props = StrUtil.getStringPool();
    // Properties enumerates keys in hash order, so the lines come out unsorted.
    Enumeration enumeration = props.keys();
    while (enumeration.hasMoreElements()) {
      String key = (String) enumeration.nextElement();
      System.out.println(key + " : " + props.getProperty(key));
    }

  }

}
