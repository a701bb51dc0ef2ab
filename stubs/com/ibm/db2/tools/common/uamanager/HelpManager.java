// Stand-in for the administration host's com.ibm.db2.tools.common.uamanager.HelpManager (host not available): the help viewer; the help content is not available, so the topic is named in a message.
package com.ibm.db2.tools.common.uamanager;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class HelpManager {
    public static void showHelp(String name, String index) {
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(null, "Help: " + name + " " + index);
    }
}
