// Stand-in for the administration host's common.AbstractContainerModel (host not available): a table model whose columns are ContainerColumns.
package common;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractContainerModel extends AbstractTableModel {
    private ContainerColumn[] columns = new ContainerColumn[0];

    public void setColumns(ContainerColumn[] columns) {
        this.columns = columns;
        fireTableStructureChanged();
    }

    public ContainerColumn[] getColumns() { return columns; }
    public int getColumnCount() { return columns.length; }
    public String getColumnName(int c) { return columns[c].getName(); }
    public Class getColumnClass(int c) { Class k = columns[c].getColumnClass(); return k == null ? Object.class : k; }
}
