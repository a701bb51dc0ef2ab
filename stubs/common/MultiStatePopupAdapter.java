// Stand-in for the administration host's common.MultiStatePopupAdapter (host not available): shows the popup menu of the selected container objects.
package common;

import com.ibm.db2.tools.common.CommonPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import navigator.NavAction;

public class MultiStatePopupAdapter extends MouseAdapter {
    private ObjectDataContainer container;

    public void setContainer(ObjectDataContainer c) { container = c; }
    public void setWhiteSpaceContainer(JScrollPane p) { }

    /** The popup of the first object's actions (for a multi-selection, its actions for all of them). */
    public CommonPopupMenu buildPopup(ObjectDataInterface[] objects, boolean multi) {
        if (!(objects[0] instanceof calbefen.DB2UDBObjectUI)) return null;
        Object[] actions = ((calbefen.DB2UDBObjectUI) objects[0]).getActions(objects);
        if (actions == null || actions.length == 0) return null;
        CommonPopupMenu popup = new CommonPopupMenu();
        for (int i = 0; i < actions.length; i++) {
            NavAction a = (NavAction) actions[i];
            if (a.isDivider()) { popup.addSeparator(); continue; }
            JMenuItem m = new JMenuItem(a.getName());
            m.addActionListener(a);
            popup.add(m);
        }
        return popup;
    }

    public void mousePressed(MouseEvent e) { show(e); }
    public void mouseReleased(MouseEvent e) { show(e); }

    private void show(MouseEvent e) {
        if (!e.isPopupTrigger() || container == null) return;
        container.doPopupSelectionPolicy(container.rowAtPoint(e.getPoint()));
        ObjectDataInterface[] sel = container.getSelectedObjects();
        if (sel.length == 0) return;
        CommonPopupMenu p = buildPopup(sel, sel.length > 1);
        if (p != null) p.show(e.getComponent(), e.getX(), e.getY());
    }
}
