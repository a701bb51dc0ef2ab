// Stand-in for the administration host's common.CheckBoxCellRenderer (host not available): a check box cell renderer.
package common;

public class CheckBoxCellRenderer extends javax.swing.table.DefaultTableCellRenderer {
}
