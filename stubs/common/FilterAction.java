// Stand-in for the administration host's common.FilterAction (host not available): the container filter action (not available in this stand-in).
package common;

import javax.swing.JFrame;

public class FilterAction extends navigator.NavAction {
    public FilterAction(JFrame owner, CommonContainer c) { super("Filter"); }
}
