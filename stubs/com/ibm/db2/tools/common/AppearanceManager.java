// Stand-in for the administration host's com.ibm.db2.tools.common.AppearanceManager (host not available): the font settings of the tools.
package com.ibm.db2.tools.common;

import java.awt.Font;
import javax.swing.UIManager;

public class AppearanceManager {
    public static Font getFont(String key) { return UIManager.getFont("Label.font"); }
    public static int getTextFontHeight() { return getFont(null).getSize(); }
    public static void updateFont(java.awt.Component c) { }
}
