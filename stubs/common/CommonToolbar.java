// Stand-in for the administration host's common.CommonToolbar (host not available): a container toolbar.
package common;

import java.awt.event.ActionListener;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

public class CommonToolbar extends JToolBar {
    public CommonToolbar(int orientation) { super(orientation); }

    public JButton addButton(ImageIcon icon, ActionListener l, String tip, String name, KeyStroke key) {
        JButton b = new JButton(icon);
        b.setToolTipText(tip);
        b.setName(name);
        b.addActionListener(l);
        add(b);
        return b;
    }
}
