// Stand-in for the administration host's navigator.Navigator (host not available): the tree and container panel of a host center: the tree shows the folders, the container the objects of the selected folder.
package navigator;

import calbefen.DB2UDBObject;
import com.ibm.db2.tools.common.CommonPopupMenu;
import common.CommonContainer;
import common.ContainerColumn;
import common.GenericObjectVector;
import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

public class Navigator extends JPanel implements TreeSelectionListener, java.awt.event.MouseListener {
    protected NavigatorTree tree = new NavigatorTree();
    protected CommonContainer cmnContainer;

    public Navigator(JFrame parentWindow, NavTreeObject root) {
        super(new BorderLayout());
        cmnContainer = new CommonContainer(parentWindow, true, false, "");
        tree.setModel(new NavigatorTreeModel(new ObjectTreeNode(null, root), this));
        tree.addTreeSelectionListener(this);
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { popup(e); }
            public void mouseReleased(MouseEvent e) { popup(e); }
        });
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cmnContainer);
        split.setDividerLocation(250);
        add(split, BorderLayout.CENTER);
    }

    private void popup(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        tree.setSelectionRow(tree.getRowForLocation(e.getX(), e.getY()));
        CommonPopupMenu m = tree.getSelectedMenu();
        if (m != null) m.show(tree, e.getX(), e.getY());
    }

    public CommonContainer getContainer() { return cmnContainer; }

    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }

    /** Shows the children of the selected tree object in the container. */
    public void valueChanged(TreeSelectionEvent e) {
        NavTreeObject o = tree.getSelectedObject();
        if (!(o instanceof DB2UDBObject)) return;
        DB2UDBObject d = (DB2UDBObject) o;
        d.loadChildren(d.getPrefilterCriteria(), null);
        GenericObjectVector v = d.getObjCollection();
        if (v == null) v = new GenericObjectVector(new Vector());
        ContainerColumn[] cols = d.getDetailColumns();
        cmnContainer.setInfoAreaText(d.getFullName());
        cmnContainer.updateContainer(v, cols, null);
    }
}
