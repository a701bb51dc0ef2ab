// Stand-in for the administration host's common.CommonTabbedPane (host not available): a dialog notebook.
package common;

public class CommonTabbedPane extends javax.swing.JTabbedPane {
    public CommonTabbedPane(int placement) { super(placement); }
}
