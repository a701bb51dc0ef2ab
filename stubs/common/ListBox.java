// Stand-in for the administration host's common.ListBox (host not available): a list box.
package common;

import javax.swing.DefaultListModel;

public class ListBox extends javax.swing.JList {
    private DefaultListModel model = new DefaultListModel();

    public ListBox(int rows, boolean multi) {
        setModel(model);
        setVisibleRowCount(rows);
        setSelectionMode(multi ? javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : javax.swing.ListSelectionModel.SINGLE_SELECTION);
    }

    public void addItem(String s) { model.addElement(s); }
    public void remove(String s) { model.removeElement(s); }
    public int getItemCount() { return model.size(); }
    public String[] getSelectedItems() { return (String[]) getSelectedValuesList().toArray(new String[0]); }
}
