// Stand-in for the administration host's repl.DPSubSQLDialog (host not available): the dialog that shows the SQL of a subscription set; the replication engine is not available, so there is no SQL to show.
package repl;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DPSubSQLDialog {
    public DPSubSQLDialog(ReplDBInterface db, Component owner) {
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(owner, "The replication SQL is not available.");
    }
}
