// Stand-in for the administration host's navigator.NavigatorTreeModel (host not available): the tree model of a navigator.
package navigator;

import javax.swing.tree.DefaultTreeModel;

public class NavigatorTreeModel extends DefaultTreeModel {
    public NavigatorTreeModel(ObjectTreeNode root, Navigator navigator) {
        super(root);
    }
}
