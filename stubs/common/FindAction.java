// Stand-in for the administration host's common.FindAction (host not available): the container find action: opens the find dialog.
package common;

import java.awt.Window;
import java.awt.event.ActionEvent;

public class FindAction extends navigator.NavAction {
    private Window owner;
    private CommonContainer container;

    public FindAction(Window owner, CommonContainer c) {
        super("Find");
        this.owner = owner;
        container = c;
    }

    public void actionPerformed(ActionEvent e) { new FindDialog(owner, container); }
}
