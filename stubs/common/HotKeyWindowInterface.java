// Stand-in for the administration host's common.HotKeyWindowInterface (host not available): a window with hot keys.
package common;

public interface HotKeyWindowInterface {
    javax.swing.JFrame getFrame();
}
