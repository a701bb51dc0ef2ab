// Stand-in for the client's local database driver, URL jdbc:db2j:NAME[;create=true], on embedded Derby (see COM.ibm.db2.jdbc.DerbyDriver).
package com.ibm.db2j.jdbc;

public class DB2jDriver extends COM.ibm.db2.jdbc.DerbyDriver {
    static {
        register(new DB2jDriver());
    }

    public DB2jDriver() {
        super("jdbc:db2j:", false);
    }
}
