// Stand-in for the administration host's com.ibm.db2.tools.common.ProgressWindow (host not available): a small "working" window, shown only on a display and with an owner.
package com.ibm.db2.tools.common;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class ProgressWindow {
    private JWindow window;
    private JLabel label = new JLabel();
    private Vector messages = new Vector();

    public ProgressWindow(Frame owner) { this(owner, ""); }

    public ProgressWindow(Frame owner, String message) { this(owner, message, 0); }

    public ProgressWindow(Frame owner, String message, int style) {
        label.setText(message);
        if (owner != null && !GraphicsEnvironment.isHeadless() && owner.isShowing()) {
            window = new JWindow(owner);
            label.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
            window.getContentPane().add(label, BorderLayout.CENTER);
            window.pack();
            window.setLocationRelativeTo(owner);
            window.setVisible(true);
        }
    }

    public void setProgressMessage(String message) { label.setText(message); if (window != null) window.pack(); }

    /** The messages that setProgressMessage(int) picks from. */
    public void setProgressMessages(Vector messages) { this.messages = messages; }

    public void setProgressMessage(int index) { setProgressMessage((String) messages.elementAt(index)); }

    public void setVisible(boolean b) { if (window != null) window.setVisible(b); }

    public void stop() {
        if (window != null) window.dispose();
        window = null;
    }
}
