// Stand-in for the administration host's sched.CommandCenter (the Command Center; host tool not available): the tool is absent, so getSingleInstance gives null.
package sched;

public class CommandCenter extends common.HotKeyFrame {
    private CommandCenter() {
        super("");
    }

    public static CommandCenter getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
