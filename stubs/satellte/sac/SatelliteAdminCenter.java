// Stand-in for the administration host's satellte.sac.SatelliteAdminCenter (the Satellite Administration Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package satellte.sac;

public class SatelliteAdminCenter extends common.HotKeyFrame {
    private SatelliteAdminCenter() {
        super("");
    }

    public static SatelliteAdminCenter getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
