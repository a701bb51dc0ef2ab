// Stand-in for the administration host's common.ConfirmationDialog (host not available): the host confirmation dialog: lists the objects, each with a check box; OK returns the checked ones.
package common;

import java.awt.GraphicsEnvironment;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ConfirmationDialog {
    private JFrame owner;
    private String title;
    private ConfirmationTableModel model;

    public ConfirmationDialog(JFrame owner, String title, Vector objects, String helpName, boolean modal) {
        this.owner = owner;
        this.title = title;
        model = new ConfirmationTableModel(objects, title);
    }

    /** The checked objects after OK, or null after Cancel. */
    public Vector confirm() {
        if (GraphicsEnvironment.isHeadless()) return model.getCheckedVector();
        JTable t = new JTable(model) {
            public boolean isCellEditable(int r, int c) { return c == 0; }
        };
        int rc = JOptionPane.showConfirmDialog(owner, new JScrollPane(t), title, JOptionPane.OK_CANCEL_OPTION);
        return rc == JOptionPane.OK_OPTION ? model.getCheckedVector() : null;
    }
}
