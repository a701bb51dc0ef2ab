// Stand-in for the administration host's com.ibm.db2.tools.common.CommonMessage (host not available): a message box, and %1..%n insertion.
package com.ibm.db2.tools.common;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import javax.swing.JOptionPane;

public class CommonMessage {
    public CommonMessage(Window owner, String title, String text, int style, String msgId, String helpName, int buttons,
                         ResultProcessor rp, boolean modal) {
        if (!GraphicsEnvironment.isHeadless()) JOptionPane.showMessageDialog(owner, text, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static String fillParms(String text, String[] parms) {
        for (int i = 0; i < parms.length; i++) text = text.replace("%" + (i + 1), parms[i]);
        return text;
    }
}
