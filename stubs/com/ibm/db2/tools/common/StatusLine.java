// Stand-in for the administration host's com.ibm.db2.tools.common.StatusLine (host not available): a status line at the bottom of a window.
package com.ibm.db2.tools.common;

import javax.swing.JLabel;

public class StatusLine extends JLabel {
    public StatusLine(boolean visible) {
        super(" ");
        setVisible(visible);
    }

    public void setStatus(String s) { setText(s); setVisible(true); }
    public void clear() { setText(" "); }
}
