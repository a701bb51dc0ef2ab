package com.ibm.mobileservices.admin.customlogic;

import com.ibm.mobileservices.admin.DSYStringPool;
import com.ibm.mobileservices.util.UICache;

import common.HotKeyPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Notebook page of the custom logic of a table or mirror database: one row per custom logic
 * type the caller allows, with the class name and whether it is enabled. Edit opens a
 * CustomLogicDialog on a copy of the row, which comes back through processEdit.
 */
public class CustomLogicPage extends HotKeyPanel
{
    private static final int[] HEADINGS = { 68, 38, 176 };

    private Vector rows = new Vector();
    private int[] types;
    private JTable table;
    private JButton editButton;

    /** The instances are the stored ones; the types are the allowed custom logic types, in display order. */
    public CustomLogicPage(Vector instances, int[] aTypes)
    {
        super("", "");
        types = aTypes;
        setInstances(instances, null);

        table = new JTable(new AbstractTableModel() {
            public int getRowCount() { return rows.size(); }
            public int getColumnCount() { return HEADINGS.length; }
            public String getColumnName(int c) { return DSYStringPool.get(HEADINGS[c]); }
            public Object getValueAt(int r, int c) {
                CustomLogicInstance cl = (CustomLogicInstance) rows.elementAt(r);
                return c == 0 ? cl.getTypeToString() : c == 1 ? cl.getClassName() : (Object) Boolean.valueOf(cl.isEnabled());
            }
            public Class getColumnClass(int c) { return c == 2 ? Boolean.class : String.class; }
        });
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(this);
        editButton = new JButton(DSYStringPool.get(172));
        editButton.addActionListener(this);

        setLayout(new BorderLayout(7, 7));
        setBorder(UICache.EmptyBorder_8_5_5_5);
        JScrollPane scroller = new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(400, 150));
        add(BorderLayout.CENTER, scroller);
        JPanel south = getPanel();
        south.setLayout(new BorderLayout());
        south.add(BorderLayout.EAST, editButton);
        add(BorderLayout.SOUTH, south);
    }

    /** One row per allowed type: the stored instance of that type, else a new one for the object id. */
    private void setInstances(Vector instances, String objectId)
    {
        rows = new Vector();
        for (int i = 0; i < types.length; i++)
        {
            CustomLogicInstance found = null;
            for (int j = 0; instances != null && j < instances.size(); j++)
                if (((CustomLogicInstance) instances.elementAt(j)).getType() == types[i])
                    found = ((CustomLogicInstance) instances.elementAt(j)).cloneIt();
            if (found == null)
                found = new CustomLogicInstance(objectId, types[i], "", "Y");
            rows.addElement(found);
        }
    }

    /** Starts over with blank rows for a new object id (a new mirror database). */
    public void initNewCustomLogicInstances(String objectId)
    {
        setInstances(null, objectId);
        if (table != null)
            ((AbstractTableModel) table.getModel()).fireTableDataChanged();
    }

    /** The rows that name a class: the custom logic to store. */
    public Vector getCustomLogicInstances()
    {
        Vector v = new Vector();
        for (int i = 0; i < rows.size(); i++)
        {
            CustomLogicInstance cl = (CustomLogicInstance) rows.elementAt(i);
            if (cl.getClassName() != null && cl.getClassName().trim().length() > 0)
                v.addElement(cl.cloneIt());
        }
        return v;
    }

    /** Takes the edited copy back in place of the row of the same type. */
    public void processEdit(CustomLogicInstance cl)
    {
        for (int i = 0; i < rows.size(); i++)
            if (((CustomLogicInstance) rows.elementAt(i)).getType() == cl.getType())
                rows.setElementAt(cl, i);
        ((AbstractTableModel) table.getModel()).fireTableDataChanged();
    }

    private void edit()
    {
        int row = table.getSelectedRow();
        if (row >= 0)
            new CustomLogicDialog(this, ((CustomLogicInstance) rows.elementAt(row)).cloneIt());
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == editButton)
            edit();
    }

    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2)
            edit();
    }
}
