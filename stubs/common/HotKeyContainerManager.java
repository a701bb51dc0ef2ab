// Stand-in for the administration host's common.HotKeyContainerManager (host not available): adds the key listener of a window to its components.
package common;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;

public class HotKeyContainerManager {
    private KeyListener listener;

    public HotKeyContainerManager(HotKeyFrame frame) { listener = frame; }

    public void addKeyListenerToComponent(Component c) {
        if (listener == null) return;
        c.addKeyListener(listener);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) addKeyListenerToComponent(k);
    }

    public void terminate() { listener = null; }
}
