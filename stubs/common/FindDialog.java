// Stand-in for the administration host's common.FindDialog (host not available): the container find dialog: selects the first row whose text contains the given text.
package common;

import java.awt.Window;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class FindDialog {
    public FindDialog(Window owner, CommonContainer c) {
        String s = JOptionPane.showInputDialog(owner, "Find");
        if (s == null) return;
        JTable t = c.getTable();
        for (int r = 0; r < t.getRowCount(); r++)
            for (int k = 0; k < t.getColumnCount(); k++)
                if (String.valueOf(t.getValueAt(r, k)).contains(s)) {
                    t.setRowSelectionInterval(r, r);
                    return;
                }
    }
}
