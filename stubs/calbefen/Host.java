// Stand-in for the administration host's calbefen.Host (host not available): the machine whose DB2 systems the host lists.
package calbefen;

import common.GenericObjectVector;
import java.util.Vector;

public class Host extends DB2UDBObject {
    private static Host single;
    private String name;
    private GenericObjectVector systems = new GenericObjectVector(new Vector());

    public Host(String name) { this.name = name; single = this; }

    /** The host the tools run on: the last one created. */
    public static Host getSingleInstance() { return single; }

    public DB2System getSystem(String name) { return (DB2System) find(systems, name); }

    static Object find(GenericObjectVector v, String name) {
        for (int i = 0; i < v.size(); i++)
            if (((DB2UDBObjectUI) v.elementAt(i)).getName().equals(name)) return v.elementAt(i);
        return null;
    }

    public String getName() { return name; }

    public void addSystem(DB2System s) { s.setHost(this); systems.addElement(s); }

    public GenericObjectVector getSystems() { return systems; }
    public GenericObjectVector getSystems(Object retry) { return systems; }
}
