// Stand-in for the DB2 network JDBC driver, URL jdbc:db2://host[:port]/NAME, on embedded Derby of this machine (see COM.ibm.db2.jdbc.DerbyDriver).
package COM.ibm.db2.jdbc.net;

public class DB2Driver extends COM.ibm.db2.jdbc.DerbyDriver {
    static {
        register(new DB2Driver());
    }

    public DB2Driver() {
        super("jdbc:db2:", true);
    }
}
