// Stand-in for the administration host's repl.ReplicationSource (host not available): a table registered as a replication source.
package repl;

public class ReplicationSource {
    private String schemaName;
    private String name;

    public ReplicationSource(String schemaName, String name) {
        this.schemaName = schemaName;
        this.name = name;
    }

    public String getSchemaName() { return schemaName; }
    public String getName() { return name; }
    public String toString() { return schemaName + "." + name; }
}
