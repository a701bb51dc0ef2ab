// Stand-in for the administration host's com.ibm.db2.tools.common.SloshBucketPanel (host not available): the two-list chooser: items move between the available (left) and selected (right) lists.
package com.ibm.db2.tools.common;

import common.SloshBucketList;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SloshBucketPanel extends JPanel implements ActionListener {
    private SloshBucketList left, right;
    private JButton add = new JButton(">"), remove = new JButton("<");

    public SloshBucketPanel(SloshBucketList left, SloshBucketList right) {
        super(new BorderLayout(5, 5));
        this.left = left;
        this.right = right;
        JPanel lists = new JPanel(new GridLayout(1, 2, 40, 0));
        lists.add(scroll(left));
        lists.add(scroll(right));
        JPanel buttons = new JPanel(new GridLayout(2, 1, 5, 5));
        buttons.add(add);
        buttons.add(remove);
        add.addActionListener(this);
        remove.addActionListener(this);
        add(lists, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    private JScrollPane scroll(SloshBucketList l) {
        JScrollPane s = new JScrollPane(l);
        s.setBorder(BorderFactory.createTitledBorder(l.getTitle()));
        return s;
    }

    public SloshBucketList getLeftPanel() { return left; }
    public SloshBucketList getRightPanel(int i) { return right; }

    public void actionPerformed(ActionEvent e) {
        SloshBucketList from = e.getSource() == add ? left : right, to = from == left ? right : left;
        Object[] moved = from.getSelectedItems();
        from.removeItems(moved);
        to.addItems(new Vector(Arrays.asList(moved)), false);
    }
}
