// Stand-in for the administration host's com.ibm.db2.tools.common.MultiLineLabel (host not available): a read-only wrapping text.
package com.ibm.db2.tools.common;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MultiLineLabel extends JTextArea {
    public MultiLineLabel(String text) {
        super(text);
        setEditable(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(false);
        setFocusable(false);
        setFont(UIManager.getFont("Label.font"));
        // Wraps at 400 pixels until laid out, so a dialog packed before it shows counts the wrapped lines.
        setSize(400, 1);
    }
}
