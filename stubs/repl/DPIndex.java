// Stand-in for the administration host's repl.DPIndex (host not available): an index of a replication source table.
package repl;

public class DPIndex {
    private String name;

    public DPIndex(String name) { this.name = name; }

    public String getName() { return name; }
}
