/*
 * Orders File objects by the integer before the first dot in their names, so "2.x" sorts before
 * "10.x", where plain text order would put it after. A name with no dot, or with a non-numeric
 * prefix, throws from substring or parseInt.
 */
package com.ibm.db2ess.messagestores;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {

  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2004     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

  public int compare(Object first, Object second) {
    String firstName = ((File)first).getName();
    String secondName = ((File)second).getName();
    int firstNum = Integer.parseInt(firstName.substring(0, firstName.indexOf('.')));
    int secondNum = Integer.parseInt(secondName.substring(0, secondName.indexOf('.')));

    return firstNum - secondNum;
  }
}
