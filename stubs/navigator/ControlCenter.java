// Stand-in for the administration host's Control Center start (host not available): catalogs the control database named by DSYCTLDB in DSYIdflt.properties on this host and opens tool MDAC_CENTER through NavigatorRegistry, as the host's Tools menu does.
package navigator;

import calbefen.DB2System;
import calbefen.Database;
import calbefen.Host;
import calbefen.Instance;
import com.ibm.mobileservices.admin.server.DSYDatabase;

public class ControlCenter {
    public static void main(String[] args) {
        Host host = new Host("localhost");
        DB2System system = new DB2System("LOCAL");
        host.addSystem(system);
        Instance instance = new Instance("DB2");
        system.addInstance(instance);
        instance.addDatabase(new Database(DSYDatabase.getDatabase(), "", true,
                                          DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword()));

        NavigatorFrame controlCenter = new NavigatorFrame("Control Center", host);
        NavigatorRegistry.getSingleInstance(controlCenter).switchTo(NavigatorRegistry.MDAC_CENTER);
    }
}
