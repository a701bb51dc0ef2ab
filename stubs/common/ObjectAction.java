// Stand-in for the administration host's common.ObjectAction (host not available): a named menu action; one without a name is a divider.
package common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ObjectAction implements ActionListener {
    private String name;

    public ObjectAction() {
    }

    public ObjectAction(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isDivider() { return name == null; }
    public void actionPerformed(ActionEvent e) { }
}
