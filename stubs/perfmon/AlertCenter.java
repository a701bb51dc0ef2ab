// Stand-in for the administration host's perfmon.AlertCenter (the Alert Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package perfmon;

public class AlertCenter extends common.HotKeyFrame {
    private AlertCenter() {
        super("");
    }

    public static AlertCenter getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
