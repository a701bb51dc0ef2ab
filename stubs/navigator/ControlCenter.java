// Stand-in for the administration host's Control Center start (host not available): catalogs the control database named by DSYCTLDB in DSYIdflt.properties and the other databases of the DB2 stand-in's folder on this host, and opens tool MDAC_CENTER through NavigatorRegistry, as the host's Tools menu does.
package navigator;

import calbefen.DB2System;
import calbefen.Database;
import calbefen.Host;
import calbefen.Instance;
import com.ibm.mobileservices.admin.server.DSYDatabase;

public class ControlCenter {
    public static void main(String[] args) {
        Host host = new Host("localhost");
        DB2System system = new DB2System("localhost");
        host.addSystem(system);
        Instance instance = new Instance("DB2");
        system.addInstance(instance);
        instance.addDatabase(new Database(DSYDatabase.getDatabase(), "", true,
                                          DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword()));
        String[] names = COM.ibm.db2.jdbc.DerbyDriver.home().list();
        for (int i = 0; names != null && i < names.length; i++)
            if (!names[i].equalsIgnoreCase(DSYDatabase.getDatabase()) && new java.io.File(COM.ibm.db2.jdbc.DerbyDriver.home(), names[i]).isDirectory())
                instance.addDatabase(new Database(names[i], "", false, DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword()));

        NavigatorFrame controlCenter = new NavigatorFrame("Control Center", host);
        NavigatorRegistry.getSingleInstance(controlCenter).switchTo(NavigatorRegistry.MDAC_CENTER);
    }
}
