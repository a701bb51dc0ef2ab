// Stand-in for the administration host's sched.ScriptCenter (the Script Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package sched;

public class ScriptCenter extends common.HotKeyFrame {
    private ScriptCenter() {
        super("");
    }

    public static ScriptCenter getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
