// Stand-in for the administration host's calbefen.DB2System (host not available): a DB2 system with its instances.
package calbefen;

import common.GenericObjectVector;
import java.util.Vector;

public class DB2System extends DB2UDBObject {
    private String name;
    private Host host;
    private GenericObjectVector instances = new GenericObjectVector(new Vector());

    public DB2System(String name) { this.name = name; }

    public String getName() { return name; }
    public boolean isLocal() { return true; }
    public Host getHost() { return host; }
    void setHost(Host h) { host = h; }

    public void addInstance(Instance i) { i.setSystem(this); instances.addElement(i); }

    public Instance getInstance(String name) { return (Instance) Host.find(instances, name); }

    public GenericObjectVector getInstances(boolean refresh) { return instances; }
}
