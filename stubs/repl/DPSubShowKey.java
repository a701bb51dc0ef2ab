// Stand-in for the administration host's repl.DPSubShowKey (host not available): the dialog that lists the source table's indexes as candidate target keys.
package repl;

import java.awt.GraphicsEnvironment;
import java.util.Vector;
import javax.swing.JOptionPane;

public class DPSubShowKey {
    public DPSubShowKey(DPSubAdvancedDialog parent, DPSubMember member) {
        Vector keys = member.getMemberDef().getSourceIndexList();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < keys.size(); i++) s.append(((DPIndex) keys.elementAt(i)).getName()).append('\n');
        if (!GraphicsEnvironment.isHeadless())
            JOptionPane.showMessageDialog(parent, s.length() == 0 ? "-" : s.toString());
    }
}
