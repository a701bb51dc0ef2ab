package com.ibm.mobileservices.util;

import javax.swing.border.EmptyBorder;

/**
 * Shared objects of the administration screens: one message-insert array and a common border.
 * The array is shared, so each array call overwrites the previous value.
 */
public class UICache {

  public static final String[] displayString = new String[1];

  public static final EmptyBorder EmptyBorder_8_5_5_5 = new EmptyBorder(8, 5, 5, 5);

  public static String[] array(String s) {
    displayString[0] = s;
    return displayString;
  }
}
