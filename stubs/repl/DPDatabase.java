// Stand-in for the administration host's repl.DPDatabase (host not available): the list of databases the replication screens may target: the databases catalogued in the instance of the given database.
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
        for (int i = 0; i < v.size(); i++) dbList.addElement(new DBDirectoryEntry(((Database) v.elementAt(i)).getAlias()));
    }

    public static Vector getDBList() { return dbList; }
}
