// Stand-in for the administration host's repl.DPDatabase (host not available): the list of databases the replication screens may target: the databases catalogued in the instance of the given database, as databases up to DB2 7.1.4 and as directory entries after, as DPSubscribeFrame reads them.
package repl;

import calbefen.DBDirectoryEntry;
import calbefen.Database;
import common.GenericObjectVector;
import java.util.Vector;

public class DPDatabase {
    private static Vector dbList = new Vector();

    public static void setDBList(ReplDBInterface db) {
        dbList = new Vector();
        if (!(db instanceof Database) || ((Database) db).getInstance() == null) return;
        GenericObjectVector v = ((Database) db).getInstance().getDatabases(false);
        boolean v7 = com.ibm.mobileservices.DSYIdfltProperties.getSingleInstance().isInstalledDB2VersionOrLess("070104");
        for (int i = 0; i < v.size(); i++)
            dbList.addElement(v7 ? v.elementAt(i) : new DBDirectoryEntry(((Database) v.elementAt(i)).getAlias()));
    }

    public static Vector getDBList() { return dbList; }
}
