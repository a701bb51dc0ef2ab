// Stand-in for the administration host's repl.DPSubAddChgColumn (host not available): the add/change target column dialog; calculated columns are not available in the stand-in, so it says so.
package repl;

import common.GenericObjectVector;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

public class DPSubAddChgColumn {
    public DPSubAddChgColumn(DPSubAdvancedDialog parent, DPSubMember member, GenericObjectVector columns, Object selected) {
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(parent, "Calculated target columns are not available.");
    }
}
