// Stand-in for the administration host's common.ObjectDataSortableContainerModel (host not available): a host object table model that can keep itself sorted.
package common;

import java.util.Vector;

public class ObjectDataSortableContainerModel extends ObjectDataContainerModel implements BasicContainerSorter {
    private boolean autoResort;

    public ObjectDataSortableContainerModel(Vector rows, ContainerColumn[] columns) { super(rows, columns); }

    public void setAutoResort(boolean b) { autoResort = b; }

    /** Rows are shown in the vector order. */
    public int getTrueRowIndex(int row) { return row; }
}
