// Stand-in for the administration host's common.ObjectDataContainer (host not available): the container table of host objects.
package common;

import java.util.Vector;

public class ObjectDataContainer extends BasicContainer {
    public ObjectDataContainer() {
        this(new ObjectDataContainerModel(new Vector(), null), null);
    }

    public ObjectDataContainer(ObjectDataContainerModel model, String profileKey) {
        setModel(model);
        setProfileKey(profileKey);
    }

    private ObjectDataContainerModel model() { return (ObjectDataContainerModel) getModel(); }

    public Vector getObjects() { return model().getRows(); }

    public ObjectDataInterface[] getSelectedObjects() {
        int[] rows = getSelectedRows();
        ObjectDataInterface[] o = new ObjectDataInterface[rows.length];
        for (int i = 0; i < rows.length; i++) o[i] = model().getObjectAt(rows[i]);
        return o;
    }

    public void insertToSortedList(ObjectDataInterface o) {
        model().getRows().addElement(o);
        model().fireTableDataChanged();
    }

    public void removeRow(ObjectDataInterface o, Object a, Object b) {
        model().getRows().removeElement(o);
        model().fireTableDataChanged();
    }

    public void objectUpdated(ObjectDataInterface o) { model().fireTableDataChanged(); }
    public void chgRow(ObjectDataInterface o) { model().fireTableDataChanged(); }
}
