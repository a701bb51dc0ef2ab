// Stand-in for the administration host's sched.Journal (the Journal; host tool not available): the tool is absent, so getSingleInstance gives null.
package sched;

public class Journal extends common.HotKeyFrame {
    private Journal() {
        super("");
    }

    public static Journal getSingleInstance(navigator.NavigatorFrame cc) {
        return null;
    }
}
