// Stand-in for the administration host's com.ibm.db2.tools.common.CommonDialog (host not available): a dialog with a client area, a status line and help, listening to its own controls.
package com.ibm.db2.tools.common;

import java.awt.event.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class CommonDialog extends JDialog implements ActionListener, AdjustmentListener, ComponentListener, ContainerListener, FocusListener,
        ItemListener, KeyListener, MouseListener, MouseMotionListener, TextListener, ChangeListener,
        ListSelectionListener, DocumentListener, WindowListener {
    private String helpName;
    private String helpIndex;
    protected ResultProcessor resultProcessor;
    private JLabel statusLine;
    private long style;
    private JPanel buttons;

    public CommonDialog(JFrame owner, String title, boolean modal, String helpName, String helpIndex,
                        ResultProcessor rp, long style) {
        super(owner, title, modal);
        this.helpName = helpName;
        this.helpIndex = helpIndex;
        this.resultProcessor = rp;
        this.style = style;
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        addKeyListener(this);
    }

    public CommonDialog(JFrame owner, String title, boolean modal, long style) {
        this(owner, title, modal, "", "", null, style);
    }

    /** A new empty panel in the host's dialog style. */
    public JPanel getPanel() {
        return new CommonPanel();
    }

    public JFrame getParentFrame() {
        return (JFrame) getOwner();
    }

    /** Puts the dialog's main panel in the center of the window. */
    public void setClient(JComponent client) {
        getContentPane().add(client, BorderLayout.CENTER);
        if ((style & 6) != 0 && buttons == null) {
            buttons = new JPanel();
            if ((style & 2) != 0) { addButton("OK"); addButton("Cancel"); }
            if ((style & 4) != 0) addButton("Help");
            getContentPane().add(buttons, BorderLayout.SOUTH);
        }
    }

    private void addButton(String command) {
        javax.swing.JButton b = new javax.swing.JButton(command);
        b.setActionCommand(command);
        buttons.add(b);
    }

    /** Sends the OK, Cancel and Help buttons' events (action commands "OK", "Cancel", "Help") to the listener. */
    public void addButtonsActionListener(ActionListener l) {
        if (buttons != null)
            for (java.awt.Component c : buttons.getComponents()) ((javax.swing.JButton) c).addActionListener(l);
    }

    /** A table model over a vector; its name lists the column headings, separated by ';'. Subclasses give the cells. */
    public static abstract class VectorData extends javax.swing.table.AbstractTableModel {
        private java.util.Vector vector;
        private String name;

        public VectorData(java.util.Vector vector, String name) {
            this.vector = vector;
            this.name = name;
        }

        public java.util.Vector getVector() { return vector; }
        public int getRowCount() { return vector.size(); }
        public String getColumnName(int c) { String[] n = name.split(";"); return c < n.length ? n[c] : super.getColumnName(c); }
    }

    public void addStatusLine() {
        if (statusLine == null) {
            statusLine = new JLabel(" ");
            getContentPane().add(statusLine, BorderLayout.SOUTH);
        }
    }

    public void showStatusInfo(String text) { if (statusLine != null) statusLine.setText(text); }
    public void clearStatusInfo() { if (statusLine != null) statusLine.setText(" "); }

    public void setHelp(String helpName, String helpIndex) { this.helpName = helpName; this.helpIndex = helpIndex; }

    /** The help content is not available: names the help topic. */
    public void showHelp() {
        JOptionPane.showMessageDialog(this, helpName + " " + helpIndex, getTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    public void actionPerformed(ActionEvent e) { }
    public void adjustmentValueChanged(AdjustmentEvent e) { }
    public void componentResized(ComponentEvent e) { }
    public void componentMoved(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
    public void componentHidden(ComponentEvent e) { }
    public void componentAdded(ContainerEvent e) { }
    public void componentRemoved(ContainerEvent e) { }
    public void focusGained(FocusEvent e) { }
    public void focusLost(FocusEvent e) { }
    public void itemStateChanged(ItemEvent e) { }
    public void keyTyped(KeyEvent e) { }
    public void keyPressed(KeyEvent e) { }
    public void keyReleased(KeyEvent e) { }
    public void mouseClicked(MouseEvent e) { }
    public void mousePressed(MouseEvent e) { }
    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
    public void mouseDragged(MouseEvent e) { }
    public void mouseMoved(MouseEvent e) { }
    public void textValueChanged(TextEvent e) { }
    public void stateChanged(ChangeEvent e) { }
    public void valueChanged(ListSelectionEvent e) { }
    public void insertUpdate(DocumentEvent e) { }
    public void removeUpdate(DocumentEvent e) { }
    public void changedUpdate(DocumentEvent e) { }
    public void windowOpened(WindowEvent e) { }
    public void windowClosing(WindowEvent e) {
        setVisible(false);
        dispose();
    }
    public void windowClosed(WindowEvent e) { }
    public void windowIconified(WindowEvent e) { }
    public void windowDeiconified(WindowEvent e) { }
    public void windowActivated(WindowEvent e) { }
    public void windowDeactivated(WindowEvent e) { }
}
