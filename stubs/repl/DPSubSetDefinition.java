// Stand-in for the administration host's repl.DPSubSetDefinition (host not available): the definition of a subscription set being edited: its name, servers, apply qualifier and members.
package repl;

import java.util.Vector;

public class DPSubSetDefinition {
    private DPSubSet set;
    private String setName, targetServer, applyQual, controlServer;
    private Vector members = new Vector();

    public DPSubSetDefinition(DPSubSet set) {
        this.set = set;
        if (set.getSubscription() != null) {
            setName = set.getSubscription().getSetName();
            applyQual = set.getSubscription().getApplyQual();
            targetServer = set.getSubscription().getTargetServer();
            controlServer = set.getSubscription().getControlServer();
        }
    }

    public void init() { }

    public void addMember(DPSubMember m) { members.addElement(m); }
    public Vector getMembers() { return members; }
    public void setSetName(String s) { setName = s; }
    public void setTargetServer(String s) { targetServer = s; controlServer = s; }
    public void setApplyQual(String s) { applyQual = s; }
    public String getApplyQual() { return applyQual; }
    public String getControlServer() { return controlServer; }

    /** The subscription this definition describes. */
    public ReplicationSubscription createRepSub() {
        return new ReplicationSubscription(null, setName, applyQual, targetServer, controlServer);
    }
}
