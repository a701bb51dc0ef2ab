// Stand-in for the administration host's repl.DPSubSet (host not available): a replication subscription set as stored in the control tables of its server; a new set has no members.
package repl;

import common.GenericObjectVector;
import java.awt.Frame;
import java.util.Vector;

public class DPSubSet {
    private Frame owner;
    private ReplDBInterface database;
    private ReplicationSubscription subscription;
    private DPSubMembrRows changeMembers = new DPSubMembrRows();

    public DPSubSet(Frame owner, ReplDBInterface database) {
        this.owner = owner;
        this.database = database;
    }

    public DPSubSet(Frame owner, ReplicationSubscription subscription) {
        this.owner = owner;
        this.subscription = subscription;
    }

    public void init() { }

    public ReplDBInterface getDatabase() { return database; }
    public ReplicationSubscription getSubscription() { return subscription; }
    public DPSubMembrRows getChangeMembers() { return changeMembers; }
}
