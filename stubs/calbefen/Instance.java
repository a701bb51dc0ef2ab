// Stand-in for the administration host's calbefen.Instance (host not available): a DB2 instance with its catalogued databases.
package calbefen;

import common.GenericObjectVector;
import java.util.Vector;

public class Instance extends DB2UDBObject {
    private String name;
    private DB2System system;
    private GenericObjectVector databases = new GenericObjectVector(new Vector());

    public Instance(String name) { this.name = name; }

    public String getName() { return name; }
    public boolean isLocal() { return true; }
    public DB2System getSystem() { return system; }
    void setSystem(DB2System s) { system = s; }

    public void addDatabase(Database d) { d.setInstance(this); databases.addElement(d); }

    public Database getDatabase(String name) { return (Database) Host.find(databases, name); }

    public GenericObjectVector getDatabases(boolean refresh) { return databases; }
}
