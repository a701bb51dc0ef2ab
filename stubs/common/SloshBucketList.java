// Stand-in for the administration host's common.SloshBucketList (host not available): one list of the two-list chooser.
package common;

import com.ibm.db2.tools.common.SloshBucketPanelListener;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JList;

public class SloshBucketList extends JList {
    private DefaultListModel model = new DefaultListModel();
    private String title;
    private Vector listeners = new Vector();

    public SloshBucketList(String title, boolean sorted) {
        setModel(model);
        this.title = title;
        addListSelectionListener(e -> changed()); // a new selection enables the page's Move up/down
    }

    public String getTitle() { return title; }
    public JList getList() { return this; }
    public void clear() { model.clear(); }
    public boolean hasItems() { return !model.isEmpty(); }

    public void addPanelListener(SloshBucketPanelListener l) { listeners.addElement(l); }

    private void changed() {
        for (int i = 0; i < listeners.size(); i++) ((SloshBucketPanelListener) listeners.elementAt(i)).sloshBucketItemStateChanged();
    }

    public void addItems(Vector items, boolean select) {
        for (int i = 0; i < items.size(); i++) model.addElement(items.elementAt(i));
        changed();
    }

    public void removeItems(Object[] items) {
        for (Object o : items) model.removeElement(o);
        changed();
    }

    public Object[] getAllItems() { return model.toArray(); }
    public Object[] getSelectedItems() { return getSelectedValuesList().toArray(); }
}
