// Stand-in for the administration host's common.HotKeyPanel (host not available): a dialog page panel that listens to its own controls, with empty listener methods.
package common;

import java.awt.event.*;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.JPanel;

public class HotKeyPanel extends JPanel implements ActionListener, AdjustmentListener, ComponentListener, ContainerListener, FocusListener,
        ItemListener, KeyListener, MouseListener, MouseMotionListener, TextListener, ChangeListener,
        ListSelectionListener, DocumentListener {
    private String helpName;
    private String helpIndex;

    public HotKeyPanel() {
        this("", "");
    }

    public HotKeyPanel(HotKeyFrame frame, String helpName, String helpIndex) {
        this(helpName, helpIndex);
    }

    public HotKeyPanel(String helpName, String helpIndex) {
        this.helpName = helpName;
        this.helpIndex = helpIndex;
    }

    /** A new empty panel in the host's page style. */
    public JPanel getPanel() {
        return new JPanel();
    }

    public String getHelpName() { return helpName; }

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
