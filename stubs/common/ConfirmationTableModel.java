// Stand-in for the administration host's common.ConfirmationTableModel (host not available): the rows of a confirmation dialog: a check box and the object, all checked at first.
package common;

import java.util.Vector;
import javax.swing.table.AbstractTableModel;

public class ConfirmationTableModel extends AbstractTableModel {
    private Vector objects;
    private boolean[] checked;
    private String title;

    public ConfirmationTableModel(Vector objects, String title) {
        this.objects = objects;
        this.title = title;
        checked = new boolean[objects.size()];
        java.util.Arrays.fill(checked, true);
    }

    public int getRowCount() { return objects.size(); }
    /** Rows that are ObjectDataInterface show their own columns after the check box, others the object. */
    private ContainerColumn[] columns() {
        return objects.size() > 0 && objects.elementAt(0) instanceof ObjectDataInterface
            ? ((ObjectDataInterface) objects.elementAt(0)).getColumns(null) : new ContainerColumn[] {new ContainerColumn(title, Object.class)};
    }

    public int getColumnCount() { return 1 + columns().length; }
    /** The title heads the check boxes of rows that show their own columns, else the objects' column. */
    public String getColumnName(int c) { return c > 0 ? columns()[c - 1].getName() : objects.size() > 0 && objects.elementAt(0) instanceof ObjectDataInterface ? title : ""; }
    public Class getColumnClass(int c) { return c == 0 ? Boolean.class : Object.class; }

    public Object getValueAt(int r, int c) {
        if (c == 0) return Boolean.valueOf(checked[r]);
        if (!(objects.elementAt(r) instanceof ObjectDataInterface)) return objects.elementAt(r);
        Object[] data = new Object[columns().length];
        ((ObjectDataInterface) objects.elementAt(r)).getData(data, null);
        return data[c - 1];
    }

    public void setValueAt(Object v, int r, int c) {
        if (c == 0) { checked[r] = ((Boolean) v).booleanValue(); fireTableCellUpdated(r, c); }
    }

    public Vector getCheckedVector() {
        Vector v = new Vector();
        for (int i = 0; i < checked.length; i++) if (checked[i]) v.addElement(objects.elementAt(i));
        return v;
    }
}
