// Stand-in for the administration host's common.GenericObjectVectorSettings (host not available): saved container settings (kept in memory).
package common;

import java.util.Hashtable;

public class GenericObjectVectorSettings {
    private static GenericObjectVectorSettings single = new GenericObjectVectorSettings();
    private Hashtable settings = new Hashtable();

    public static GenericObjectVectorSettings getSingleInstance() { return single; }

    public Object get(String key, int kind) { return settings.get(key + "/" + kind); }
    public void put(String key, int kind, Object value) { settings.put(key + "/" + kind, value); }
    public void save() { }
    public int getLastSaveRC() { return 0; }
}
