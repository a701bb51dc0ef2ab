// Stand-in for the administration host's calbefen.Database (host not available): a catalogued database, connected through the DB2 JDBC driver.
package calbefen;

import common.Context;
import java.sql.Connection;
import java.sql.DriverManager;
import common.GenericObjectVector;
import java.util.Vector;

public class Database extends DB2UDBObject implements repl.ReplDBInterface, common.LockObjectInterface {
    private String name;
    private String comment;
    private boolean mdacControlDB;
    private String userid;
    private String password;
    private Vector connections = new Vector();
    private Instance instance;

    public Database(String name, String comment, boolean mdacControlDB, String userid, String password) {
        this.name = name;
        this.comment = comment;
        this.mdacControlDB = mdacControlDB;
        this.userid = userid;
        this.password = password;
    }

    public String getName() { return name; }
    public String getAlias() { return name; }
    public String getFullName() { return name; }
    public String getComment() { return comment; }
    public boolean isLocal() { return true; }
    public boolean isMDACControlDB() { return mdacControlDB; }
    public boolean isLeaf() { return false; }
    public Instance getInstance() { return instance; }
    public DB2System getSystem() { return instance.getSystem(); }
    public Host getHost() { return instance.getSystem().getHost(); }
    void setInstance(Instance i) { instance = i; }

    /** Opens a connection, puts it in the context and returns it; a failure is left in the context and gives null. */
    public Connection getConnection(Context context) {
        Connection c = null;
        try {
            Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
            c = DriverManager.getConnection("jdbc:db2:" + name, userid, password);
            connections.addElement(c);
        } catch (Exception e) {
            context.setException(e);
        }
        context.setConnection(c);
        return c;
    }

    /** For "repl.ReplicationSources": the tables registered for replication in ASN.IBMSNAP_REGISTER (none when the table is absent). */
    public GenericObjectVector getChildren(String kind) {
        Vector v = new Vector();
        Context context = new Context();
        Connection c = getConnection(context);
        if (c != null) {
            try (java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT SOURCE_OWNER, SOURCE_TABLE FROM ASN.IBMSNAP_REGISTER")) {
                while (rs.next()) v.addElement(new repl.ReplicationSource(rs.getString(1).trim(), rs.getString(2).trim()));
            } catch (java.sql.SQLException e) {
            }
            freeConnection(c);
        }
        return new GenericObjectVector(v);
    }

    public void freeConnection(Connection c) {
        if (c == null) return;
        for (int i = connections.size() - 1; i >= 0; i--)
            if (connections.elementAt(i) == c) connections.removeElementAt(i);
        try { c.close(); } catch (Exception e) { }
    }

    public void freeAllConnections() {
        while (connections.size() > 0) freeConnection((Connection) connections.elementAt(0));
    }
}
