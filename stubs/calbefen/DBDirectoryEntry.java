// Stand-in for the administration host's calbefen.DBDirectoryEntry (host not available): an entry of the database directory.
package calbefen;

public class DBDirectoryEntry {
    private String alias;

    public DBDirectoryEntry(String alias) { this.alias = alias; }

    public String getAlias() { return alias; }
}
