// Stand-in for the administration host's common.Legend (host not available): the icon legend window: one row per name and icon.
package common;

import java.awt.GridLayout;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class Legend extends HotKeyFrame {
    public Legend(JFrame parent) {
        super("Legend", parent);
        String[] names = getNames();
        Icon[] icons = getIcons();
        JPanel p = new JPanel(new GridLayout(names.length, 1, 4, 4));
        for (int i = 0; i < names.length; i++) p.add(new JLabel(names[i], icons[i], JLabel.LEFT));
        getContentPane().add(p, "Center");
        pack();
    }

    protected abstract String[] getNames();
    protected abstract Icon[] getIcons();
}
