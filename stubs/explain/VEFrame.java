// Stand-in for the administration host's explain.VEFrame (Visual Explain; host tool not available): the tool is absent, so getSingleInstance gives null.
package explain;

public class VEFrame extends common.HotKeyFrame {
    private VEFrame() {
        super("");
    }

    public static VEFrame getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
