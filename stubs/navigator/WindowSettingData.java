// Stand-in for the administration host's navigator.WindowSettingData (host not available): the position and size of a window.
package navigator;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;

public class WindowSettingData {
    private Point location;
    private Dimension size;

    public WindowSettingData(Window w) {
        location = w.getLocation();
        size = w.getSize();
    }

    public Point getLocation() { return location; }
    public Dimension getSize() { return size; }

    /** The saved bounds fit on a screen of the given size. */
    public boolean isValid(Dimension screen) {
        return size.width > 0 && size.height > 0 && location.x + size.width <= screen.width && location.y + size.height <= screen.height;
    }

    public boolean equals(Object o) {
        return o instanceof WindowSettingData && location.equals(((WindowSettingData) o).location) && size.equals(((WindowSettingData) o).size);
    }

    public int hashCode() { return location.hashCode(); }
}
