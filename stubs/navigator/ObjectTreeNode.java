// Stand-in for the administration host's navigator.ObjectTreeNode (host not available): a tree node that holds a host object; its children are loaded from the object when first asked for.
package navigator;

import calbefen.DB2UDBObject;
import common.GenericObjectVector;
import javax.swing.tree.DefaultMutableTreeNode;

public class ObjectTreeNode extends DefaultMutableTreeNode {
    private boolean loaded;

    public ObjectTreeNode(ObjectTreeNode parent, NavTreeObject object) {
        super(object);
    }

    public NavTreeObject getObject() { return (NavTreeObject) getUserObject(); }

    public boolean isLeaf() {
        return getObject() instanceof calbefen.DB2UDBObjectUI && ((calbefen.DB2UDBObjectUI) getObject()).isLeaf();
    }

    /** Loads the object's children and adds the tree objects among them as nodes. */
    public void load(boolean force) {
        if (loaded && !force) return;
        loaded = true;
        removeAllChildren();
        if (!(getObject() instanceof DB2UDBObject)) return;
        DB2UDBObject o = (DB2UDBObject) getObject();
        o.loadChildren(o.getPrefilterCriteria(), null);
        GenericObjectVector v = o.getObjCollection();
        if (v == null) return;
        for (int i = 0; i < v.size(); i++)
            if (isTreeObject(v.elementAt(i)))
                add(new ObjectTreeNode(this, (NavTreeObject) v.elementAt(i)));
    }

    /** Folders and objects with tree children are tree nodes; the other objects are shown in the container only. */
    private static boolean isTreeObject(Object o) {
        return o instanceof DB2UDBObject && (((DB2UDBObject) o).isContainer() || !((DB2UDBObject) o).isLeaf());
    }

    public int getChildCount() {
        load(false);
        return super.getChildCount();
    }

    public String toString() { return String.valueOf(getObject()); }
}
