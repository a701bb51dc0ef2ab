// Stand-in for the administration host's navigator.DB2AFrame (host not available): a host tool frame.
package navigator;

public class DB2AFrame extends common.HotKeyFrame {
    public DB2AFrame(String title) { super(title); }
}
