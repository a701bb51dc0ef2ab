// Stand-in for the administration host's navigator.CustomizeAction (host not available): the container column customize action (not available in this stand-in).
package navigator;

import javax.swing.JFrame;

public class CustomizeAction extends NavAction {
    public CustomizeAction(JFrame owner, common.CommonContainer c) { super("Customize columns"); }
}
