// Stand-in for the administration host's com.ibm.db2.tools.common.CommonPopupMenu (host not available): a popup menu.
package com.ibm.db2.tools.common;

public class CommonPopupMenu extends javax.swing.JPopupMenu {
}
