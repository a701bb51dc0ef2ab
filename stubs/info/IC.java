// Stand-in for the administration host's info.IC (the Information Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package info;

public class IC extends common.HotKeyFrame {
    private IC() {
        super("");
    }

    public static IC getSingleInstance(navigator.NavigatorFrame cc, boolean standalone) {
        return null;
    }
}
