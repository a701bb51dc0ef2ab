// Stand-in for the administration host's navigator.NavigatorFrame (host not available): the Control Center frame: knows the host whose databases the tools show.
package navigator;

import calbefen.Host;

public class NavigatorFrame extends DB2AFrame {
    private Host currentHost;

    public NavigatorFrame(String title, Host host) {
        super(title);
        currentHost = host;
    }

    public Host getCurrentHost() { return currentHost; }

    public void terminate() { }
}
