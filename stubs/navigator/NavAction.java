// Stand-in for the administration host's navigator.NavAction (host not available): a popup-menu action on one or more objects, or a submenu.
package navigator;

import common.ObjectAction;
import common.ObjectDataInterface;
import java.util.Vector;

public class NavAction extends ObjectAction {
    protected NavObject object;
    protected ObjectDataInterface[] objects;
    private Vector subActions;

    public NavAction() {
    }

    public NavAction(String text) {
        super(text);
    }

    public NavAction(String text, NavObject object) {
        super(text);
        this.object = object;
    }

    public NavAction(String text, ObjectDataInterface[] objects) {
        super(text);
        this.objects = objects;
    }

    /** A submenu; its entries are added with add. */
    public NavAction(String text, int submenu) {
        super(text);
        subActions = new Vector();
    }

    public void add(NavAction a) {
        if (subActions == null) subActions = new Vector();
        subActions.addElement(a);
    }

    public NavAction[] getSubActions() {
        if (subActions == null) return null;
        NavAction[] a = new NavAction[subActions.size()];
        subActions.copyInto(a);
        return a;
    }
}
