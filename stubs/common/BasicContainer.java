// Stand-in for the administration host's common.BasicContainer (host not available): a container table with a required flag and a selection policy.
package common;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class BasicContainer extends JTable {
    private boolean required;
    private boolean selectionRequired;
    private String profileKey;

    public BasicContainer() {
        setAutoCreateRowSorter(false);
        setFillsViewportHeight(true);
    }

    public ContainerColumn[] getColumns() {
        return getModel() instanceof AbstractContainerModel ? ((AbstractContainerModel) getModel()).getColumns() : new ContainerColumn[0];
    }

    public void setProfileKey(String key) { profileKey = key; }
    public void setRequired(boolean b) { required = b; }
    public boolean getRequired() { return required; }
    public void setSelectionRequired(boolean b) { selectionRequired = b; }
    public void setColumnMap(int[] order) { }

    /** A popup on an unselected row selects that row alone; a popup on a selected row keeps the selection. */
    public void doPopupSelectionPolicy(int row) {
        if (row < 0) { clearSelection(); return; }
        if (!isRowSelected(row)) setRowSelectionInterval(row, row);
    }
}
