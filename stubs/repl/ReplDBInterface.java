// Stand-in for the administration host's repl.ReplDBInterface (host not available): a database the replication screens work on.
package repl;

import common.GenericObjectVector;

public interface ReplDBInterface {
    String getAlias();
    String getFullName();
    /** The replication objects of a kind, such as "repl.ReplicationSources". */
    GenericObjectVector getChildren(String kind);
}
