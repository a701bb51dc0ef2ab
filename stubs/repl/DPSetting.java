// Stand-in for the administration host's repl.DPSetting (host not available): the replication settings (apply qualifier to control server), kept in memory.
package repl;

import java.util.Hashtable;

public class DPSetting {
    private static Hashtable controlServers = new Hashtable();

    public static void initialize() { }

    public static void addControlServer(String applyQual, String controlServer) {
        controlServers.put(applyQual, controlServer);
    }
}
