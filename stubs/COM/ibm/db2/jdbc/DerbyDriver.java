// Stand-in for the DB2 JDBC drivers: hands each DB2 database name on to an embedded Apache Derby database.
package COM.ibm.db2.jdbc;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * URL forms: PREFIX NAME, PREFIX //host[:port]/NAME, PREFIX net://host[:port]/NAME, each optionally followed by
 * ;attributes. The host is ignored: every database is the Derby database NAME in the folder named by the system
 * property db2.stub.home (default ./databases). DB2 names are not case sensitive, so they are upper-cased, and
 * DB2 connections go through a proxy that gives the few DB2 behaviours the jobs rely on (see Db2Handler).
 */
public class DerbyDriver implements Driver {

    private final String prefix;
    private final boolean db2;

    protected DerbyDriver(String prefix, boolean db2) {
        this.prefix = prefix;
        this.db2 = db2;
    }

    protected static void register(Driver d) {
        try {
            DriverManager.registerDriver(d);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static File home() {
        return new File(System.getProperty("db2.stub.home", "databases"));
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        String name = url.substring(prefix.length());
        String attributes = "";
        int semi = name.indexOf(';');
        if (semi >= 0) {
            attributes = name.substring(semi);
            name = name.substring(0, semi);
        }
        if (name.startsWith("net:"))
            name = name.substring(4);
        if (name.startsWith("//")) {
            int slash = name.indexOf('/', 2);
            name = slash < 0 ? "" : name.substring(slash + 1);
        }
        if (db2)
            name = name.toUpperCase();
        String derbyUrl = "jdbc:derby:" + new File(home(), name).getAbsolutePath() + attributes;
        Connection c = new org.apache.derby.jdbc.EmbeddedDriver().connect(derbyUrl, info);
        return db2 ? (Connection) wrap(c, Connection.class, null) : c;
    }

    private static Object wrap(Object target, Class type, Connection con) {
        Db2Handler h = new Db2Handler(target, con);
        Object p = Proxy.newProxyInstance(DerbyDriver.class.getClassLoader(), new Class[] {type}, h);
        if (con == null)
            h.con = (Connection) p;
        return p;
    }

    /** Hands each call on to the Derby object; wraps the statements and result sets it returns. */
    private static class Db2Handler implements InvocationHandler {
        final Object target;
        Connection con;
        boolean ended;

        Db2Handler(Object target, Connection con) {
            this.target = target;
            this.con = con;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getName().equals("equals") && args != null && args.length == 1)
                return Boolean.valueOf(proxy == args[0]);
            if (m.getName().equals("hashCode") && args == null)
                return Integer.valueOf(System.identityHashCode(proxy));
            // DSYMigrateID: with auto-commit a result set read to its end is closed (JDBC 3), so a DROP may follow.
            if (target instanceof ResultSet && m.getName().equals("next") && ended)
                return Boolean.FALSE;
            if (args != null && args.length > 0 && args[0] instanceof String
                    && m.getName().matches("prepare.*|execute.*|addBatch|nativeSQL")) {
                args[0] = derbySql((String) args[0]);
                // SyncMigration: ALTER TABLE ... VOLATILE is only a hint to DB2's optimizer, so nothing is done.
                if (((String) args[0]).matches("(?is)\\s*ALTER\\s+TABLE\\s+\\S+\\s+VOLATILE\\s*"))
                    return m.getReturnType() == boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
            }
            Object r;
            try {
                r = m.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw db2Code(e.getCause());
            }
            if (target instanceof ResultSet && m.getName().equals("next") && !((Boolean) r).booleanValue()
                    && con.getAutoCommit() && ((ResultSet) target).getType() == ResultSet.TYPE_FORWARD_ONLY) {
                ended = true;
                ((ResultSet) target).close();
            }
            Class t = m.getReturnType();
            if (t == Connection.class)
                return con;
            if (r != null && (Statement.class.isAssignableFrom(t) || t == ResultSet.class))
                return wrap(r, t, con);
            return r;
        }
    }

    /** The DB2 SQL of the jobs that Derby does not take, rewritten (outside '...' literals but for SET (..)=(..)). */
    static String derbySql(String sql) {
        // DSYPostMigrateDPropRV7V8: UPDATE t SET (a,b)=(x,y) becomes SET a=x,b=y.
        Matcher set = Pattern.compile("(?i)\\bSET\\s*\\(([^()]*)\\)\\s*=\\s*\\(").matcher(sql);
        if (set.find()) {
            String[] cols = set.group(1).split(",");
            StringBuffer b = new StringBuffer(sql.substring(0, set.start())).append("SET ");
            int depth = 0, from = set.end(), n = 0;
            boolean quoted = false;
            for (int i = from; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (c == '\'')
                    quoted = !quoted;
                else if (!quoted && c == '(')
                    depth++;
                else if (!quoted && (c == ',' || c == ')') && depth == 0 && n < cols.length) {
                    b.append(n > 0 ? "," : "").append(cols[n++].trim()).append('=').append(sql.substring(from, i).trim());
                    from = i + 1;
                    if (c == ')')
                        return derbySql(b.append(sql.substring(from)).toString());
                } else if (!quoted && c == ')')
                    depth--;
            }
        }
        StringBuffer b = new StringBuffer();
        Matcher part = Pattern.compile("'[^']*'?|[^']+").matcher(sql);
        while (part.find())
            b.append(part.group().startsWith("'") ? part.group() : part.group()
                // RunXML -d, MyRunXML (004 inserts), CtrlDBLogger: DB2's built-in function, here DSY.GENERATE_UNIQUE.
                .replaceAll("(?i)(?<![.\\w])generate_unique\\s*\\(\\s*\\)", "DSY.GENERATE_UNIQUE()")
                // RunXML -d, MyRunXML (004 App, Group, SubTable): the column ORDER, a reserved word in Derby.
                .replaceAll("(?i)(?<![\"\\w])order\\b(?!\\s+by\\b)", "\"ORDER\"")
                // RunXML -d with a JDBC subscription (004 RDbColumnInfo): the column KEY, a reserved word in Derby.
                .replaceAll("(?i)(?<!primary |foreign |[\"\\w])key\\b", "\"KEY\"")
                // CheckRecovery, SyncMigration: GROUP BY (a,b) becomes GROUP BY a,b.
                .replaceAll("(?i)\\bgroup\\s+by\\s*\\(([^()]*)\\)", "GROUP BY $1")
                // DSYPreMigrateDPropRV7V8 (DSYMigrateUtils.emptyTable): DB2's way to empty a table.
                .replaceAll("(?is)^\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+ACTIVATE\\s+NOT\\s+LOGGED\\s+INITIALLY\\s+WITH\\s+EMPTY\\s+TABLE\\s*$", "TRUNCATE TABLE $1")
                // DSYPreMigrateDPropRV7V8 (DSYMigrateUtils.getAssociatedTriggers): DB2's trigger catalog from Derby's.
                .replaceAll("(?i)SELECT\\s+SCHEMA\\s*,\\s*NAME\\s+FROM\\s+SYSIBM\\.SYSTRIGGERS\\b", "SELECT \"SCHEMA\", NAME FROM "
                        + "(SELECT S.SCHEMANAME AS \"SCHEMA\", T.TRIGGERNAME AS NAME, B.TABLENAME AS TBNAME FROM SYS.SYSTRIGGERS T, "
                        + "SYS.SYSSCHEMAS S, SYS.SYSTABLES B WHERE T.SCHEMAID = S.SCHEMAID AND T.TABLEID = B.TABLEID) SYSTRIGGERS"));
        return b.toString();
    }

    /** DB2's SQLCODE in getErrorCode() for the Derby SQLStates whose code the jobs compare. */
    static Throwable db2Code(Throwable t) {
        String state = t instanceof SQLException ? ((SQLException) t).getSQLState() : null;
        int code;
        if ("23505".equals(state)) // Domain.insert, RunXML (DBAccess): -803, duplicate key.
            code = -803;
        // DSYMigrateUtils.dropDbEntity, BlockMechanism.xlockLockTable (RunXML -d, JDBC subscription): -204, undefined name.
        else if (state != null && state.matches("42Y55|42X05|42X94|42Y07"))
            code = -204;
        else
            return t;
        return new SQLException(t.getMessage(), state, code, t);
    }

    /** DB2's GENERATE_UNIQUE(): 13 bytes, the timestamp in BCD (yyyyMMddHHmmss + microseconds) then 000000, rising. */
    private static long last;

    public static synchronized byte[] generateUnique() {
        long micros = Math.max(System.currentTimeMillis() * 1000, last + 1);
        last = micros;
        String digits = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date(micros / 1000))
                + String.format("%06d", micros % 1000000) + "000000";
        byte[] b = new byte[13];
        for (int i = 0; i < 13; i++)
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** Creates database NAME (default DSYCTLDB) and runs the control-database DDL, or the given script file, in it. */
    public static void main(String[] args) throws Exception {
        String name = args.length > 0 ? args[0].toUpperCase() : "DSYCTLDB";
        InputStream in = args.length > 1 ? new java.io.FileInputStream(args[1])
                : DerbyDriver.class.getResourceAsStream("/com/ibm/mobileservices/dsyctldb.sql");
        String script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();
        try (Connection c = new org.apache.derby.jdbc.EmbeddedDriver()
                .connect("jdbc:derby:" + new File(home(), name).getAbsolutePath() + ";create=true", new Properties());
             Statement s = c.createStatement()) {
            for (String sql : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\n|$)"))
                if (sql.trim().length() > 0)
                    s.execute(sql.trim());
        }
        System.out.println("Database " + name + " created in " + home().getAbsolutePath());
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 8;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
