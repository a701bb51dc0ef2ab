// Stand-in for the administration host's navigator.WindowSettings (host not available): the window positions of the session (kept in memory).
package navigator;

import common.HotKeyFrame;
import java.util.Hashtable;

public class WindowSettings {
    private static WindowSettings single = new WindowSettings();
    private Hashtable data = new Hashtable();

    public static WindowSettings getSingleInstance() { return single; }

    public WindowSettingData getData(HotKeyFrame f) { return (WindowSettingData) data.get(f.getClass().getName()); }
    public void add(HotKeyFrame f) { data.put(f.getClass().getName(), new WindowSettingData(f)); }
    public void store() { }
}
