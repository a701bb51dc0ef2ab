// Stand-in for the administration host's com.ibm.db2.tools.common.CommonPanel (host not available): a panel that listens to its own controls, with empty listener methods.
package com.ibm.db2.tools.common;

import java.awt.event.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JPanel;

public class CommonPanel extends JPanel implements ActionListener, AdjustmentListener, ComponentListener, ContainerListener, FocusListener,
        ItemListener, KeyListener, MouseListener, MouseMotionListener, TextListener, ChangeListener,
        ListSelectionListener, DocumentListener {
    public CommonPanel() {
    }

    public CommonPanel(String helpName, Object owner) {
    }

    public JPanel getPanel() {
        return new JPanel();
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
}
