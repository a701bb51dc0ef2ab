// Stand-in for the administration host's common.AnimatedGearsButton (host not available): the busy indicator of a container.
package common;

import javax.swing.JButton;

public class AnimatedGearsButton extends JButton {
    public void startTurning() { setText("*"); }
    public void stopTurning() { setText(""); }
}
