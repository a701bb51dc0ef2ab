// Stand-in for the administration host's calbefen.DB2UDBObjectUI (host not available): the tree/container side of a host object, with default callbacks.
package calbefen;

import common.ContainerColumn;
import common.Context;
import common.ObjectDataInterface;
import common.Retryable;
import java.awt.image.BufferedImage;
import java.util.Observable;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import navigator.NavAction;
import navigator.NavFilterCriteria;
import navigator.NavTreeObject;

public abstract class DB2UDBObjectUI extends Observable implements NavTreeObject {
    private DB2UDBObjectUI parentTreeObject;

    /** Icons of the host's image repository; the art is not available, so each is a blank 16x16 image. */
    public static ImageIcon loadIcon(int id) {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }

    public DB2UDBObjectUI getParentTreeObject() { return parentTreeObject; }
    public void setParentTreeObject(DB2UDBObjectUI o) { parentTreeObject = o; }

    public NavAction[] getPopupActions() { return null; }
    public NavAction[] getPopupActions(ObjectDataInterface[] selected) { return getPopupActions(); }

    /** The actions for a selection: one object's own menu, or the multi-selection menu. */
    public Object[] getActions(ObjectDataInterface[] selected) {
        return selected == null || selected.length < 2 ? getPopupActions() : getPopupActions(selected);
    }

    public String getName() { return null; }
    public String getFullName() { return getName(); }
    public Icon getIcon() { return null; }
    public Icon getIcon(int state) { return getIcon(); }
    public boolean isLeaf() { return true; }
    public void obtainDetails() { }
    public ContainerColumn[] getDetailColumns() { return getColumns(null); }
    public ContainerColumn[] getColumns(Object scope) { return new ContainerColumn[] { new ContainerColumn("", String.class) }; }

    public void getData(Object[] data, Object scope) {
        if (data.length > 0) data[0] = this;
    }

    public void getData(Object[] data) { getData(data, null); }
    public void getDisplayData(Object[] data) { getData(data); }

    public Context loadChildren(NavFilterCriteria criteria, Retryable retry) { return new Context(); }

    public String toString() { String n = getName(); return n == null ? "" : n; }
}
