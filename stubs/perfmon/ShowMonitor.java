// Stand-in for the administration host's perfmon.ShowMonitor (the performance monitor; host tool not available): the tool is absent, so getSingleInstance gives null.
package perfmon;

public class ShowMonitor extends common.HotKeyFrame {
    private ShowMonitor() {
        super("");
    }

    public static ShowMonitor getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
