// Stand-in for the administration host's navigator.NavigatorTree (host not available): the object tree of a navigator, with the selected object's popup menu.
package navigator;

import com.ibm.db2.tools.common.CommonPopupMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class NavigatorTree extends JTree {
    public NavigatorTree() {
        super(new DefaultMutableTreeNode());
    }

    public NavTreeObject getSelectedObject() {
        Object n = getLastSelectedPathComponent();
        return n instanceof ObjectTreeNode ? ((ObjectTreeNode) n).getObject() : null;
    }

    public CommonPopupMenu getSelectedMenu() {
        NavTreeObject o = getSelectedObject();
        if (!(o instanceof calbefen.DB2UDBObjectUI)) return null;
        NavAction[] actions = ((calbefen.DB2UDBObjectUI) o).getPopupActions();
        if (actions == null) return null;
        CommonPopupMenu popup = new CommonPopupMenu();
        for (int i = 0; i < actions.length; i++) {
            if (actions[i] == null || actions[i].isDivider()) { popup.addSeparator(); continue; }
            NavAction[] sub = actions[i].getSubActions();
            if (sub == null) {
                JMenuItem m = new JMenuItem(actions[i].getName());
                m.addActionListener(actions[i]);
                popup.add(m);
            } else {
                javax.swing.JMenu m = new javax.swing.JMenu(actions[i].getName());
                for (int k = 0; k < sub.length; k++) {
                    if (sub[k].getSubActions() != null) {
                        javax.swing.JMenu m2 = new javax.swing.JMenu(sub[k].getName());
                        NavAction[] sub2 = sub[k].getSubActions();
                        for (int j = 0; j < sub2.length; j++) { JMenuItem i2 = new JMenuItem(sub2[j].getName()); i2.addActionListener(sub2[j]); m2.add(i2); }
                        m.add(m2);
                    } else {
                        JMenuItem i2 = new JMenuItem(sub[k].getName());
                        i2.addActionListener(sub[k]);
                        m.add(i2);
                    }
                }
                popup.add(m);
            }
        }
        return popup;
    }
}
