// Stand-in for the administration host's navigator.ToolsSettings (the Tools Settings notebook; host tool not available): the tool is absent, so getSingleInstance gives null.
package navigator;

public class ToolsSettings extends common.HotKeyFrame {
    private ToolsSettings() {
        super("");
    }

    public static ToolsSettings getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
