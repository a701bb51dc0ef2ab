// Stand-in for the administration host's common.SortAction (host not available): the container sort action (not available in this stand-in).
package common;

import javax.swing.JFrame;

public class SortAction extends navigator.NavAction {
    public SortAction(JFrame owner, CommonContainer c) { super("Sort"); }
}
