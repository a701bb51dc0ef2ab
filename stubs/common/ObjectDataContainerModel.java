// Stand-in for the administration host's common.ObjectDataContainerModel (host not available): a table model over host objects: row i is object i, its cells come from getData.
package common;

import java.util.Vector;

public class ObjectDataContainerModel extends AbstractContainerModel {
    protected Vector rows;
    private Object scope;

    public ObjectDataContainerModel(Vector rows, ContainerColumn[] columns) {
        this.rows = rows == null ? new Vector() : rows;
        setColumns(columns == null ? new ContainerColumn[0] : columns);
    }

    public void setScope(Object scope) { this.scope = scope; fireTableDataChanged(); }

    public void replaceData(Vector v) { rows = v == null ? new Vector() : v; fireTableDataChanged(); }

    public Vector getRows() { return rows; }

    public ObjectDataInterface getObjectAt(int row) { return (ObjectDataInterface) rows.elementAt(row); }

    public int getRowCount() { return rows.size(); }

    public Object getValueAt(int row, int column) {
        Object[] data = new Object[getColumnCount()];
        getObjectAt(row).getData(data, scope);
        return data[column];
    }

    public Class getColumnClass(int c) {
        Class k = super.getColumnClass(c);
        return javax.swing.Icon.class.isAssignableFrom(k) || k == Boolean.class ? k : Object.class;
    }
}
