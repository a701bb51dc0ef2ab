// Stand-in for the administration host's common.MessageDialog (host not available): the host message dialog: shows the message id (the host message texts are not available) or the given texts.
package common;

import com.ibm.db2.tools.common.ResultProcessor;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import javax.swing.JOptionPane;

public class MessageDialog {
    public MessageDialog(Frame owner, String msgId, String[] vars, int style, ResultProcessor rp, boolean modal) {
        this(owner, msgId, vars, style, rp, null, modal);
    }

    public MessageDialog(Frame owner, String msgId, String[] vars, int style, ResultProcessor rp, Window relativeTo, boolean modal) {
        show(owner, msgId + (vars == null ? "" : " " + String.join(" ", vars)));
        if (rp != null) rp.processResult(this, "OK_RETRY");
    }

    public MessageDialog(Frame owner, String[] messages, int style, ResultProcessor rp, boolean modal) {
        show(owner, String.join("\n", messages));
        if (rp != null) rp.processResult(this, "OK_RETRY");
    }

    private static void show(Frame owner, String text) {
        if (GraphicsEnvironment.isHeadless()) System.err.println(text);
        else JOptionPane.showMessageDialog(owner, text);
    }
}
