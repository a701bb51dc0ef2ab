// Stand-in for the administration host's repl.DPSubTimingDialog (host not available): the schedule dialog of a non-mobile subscription set (not available in the stand-in).
package repl;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DPSubTimingDialog {
    public DPSubTimingDialog(ReplDBInterface db, Component owner) {
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(owner, "The replication schedule is not available.");
    }
}
