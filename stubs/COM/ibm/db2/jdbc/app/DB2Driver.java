// Stand-in for the DB2 local (app) JDBC driver, URL jdbc:db2:NAME, on embedded Derby (see COM.ibm.db2.jdbc.DerbyDriver).
package COM.ibm.db2.jdbc.app;

public class DB2Driver extends COM.ibm.db2.jdbc.DerbyDriver {
    static {
        register(new DB2Driver());
    }

    public DB2Driver() {
        super("jdbc:db2:", true);
    }
}
