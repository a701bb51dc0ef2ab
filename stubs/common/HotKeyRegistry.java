// Stand-in for the administration host's common.HotKeyRegistry (host not available): the hot-key table of a window (no hot keys are registered).
package common;

public class HotKeyRegistry {
    public HotKeyRegistry(HotKeyFrame frame) { }
}
