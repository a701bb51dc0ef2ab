// Stand-in for the administration host's navigator.CCLegend (the Control Center legend; host tool not available): the tool is absent, so getSingleInstance gives null.
package navigator;

public class CCLegend extends common.HotKeyFrame {
    private CCLegend() {
        super("");
    }

    public static CCLegend getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
