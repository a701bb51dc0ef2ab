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
        if (db2)
            functions(c, derbyUrl);
        return db2 ? (Connection) wrap(c, Connection.class, null) : c;
    }

    /** The DB2 functions the jobs call, declared in each database on first connect (dsyctldb.sql has the first). */
    private static final String[][] FUNCTIONS = {
        // RunXML -d with a JDBC subscription, Replicate (005 ReplicationTableBuilder mirror trigger): DB2's GENERATE_UNIQUE().
        {"GENERATE_UNIQUE", "() RETURNS CHAR(13) FOR BIT DATA LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL"
            + " EXTERNAL NAME 'COM.ibm.db2.jdbc.DerbyDriver.generateUnique'"},
        // AgentServlet.prepareParams: DB2's catalog view SYSIBM.SYSPROCPARMS, as a table (see procParms).
        {"SYSPROCPARMS", "() RETURNS TABLE(PROCSCHEMA VARCHAR(128), PROCNAME VARCHAR(128), ORDINAL INT,"
            + " TYPENAME VARCHAR(128), PARM_MODE VARCHAR(5)) LANGUAGE JAVA PARAMETER STYLE DERBY_JDBC_RESULT_SET"
            + " READS SQL DATA EXTERNAL NAME 'COM.ibm.db2.jdbc.DerbyDriver.procParms'"}};

    private static final java.util.Set<String> declared = new java.util.HashSet<String>();

    private static synchronized void functions(Connection c, String url) throws SQLException {
        if (declared.add(url))
            for (String[] f : FUNCTIONS)
                try (ResultSet rs = c.getMetaData().getFunctions(null, "DSY", f[0])) {
                    if (!rs.next())
                        c.createStatement().execute("CREATE FUNCTION DSY." + f[0] + f[1]);
                }
        // Admin GUI Groups folder: DB2 has each user's schema; Derby resolves DSY.T.C beside a derived table in it.
        try (ResultSet rs = c.createStatement().executeQuery("VALUES CURRENT SCHEMA")) {
            rs.next();
            if (declared.add(url + ";" + rs.getString(1)))
                try (ResultSet schemas = c.getMetaData().getSchemas(null, rs.getString(1))) {
                    if (!schemas.next())
                        c.createStatement().execute("CREATE SCHEMA \"" + rs.getString(1) + "\"");
                }
        }
    }

    /** The parameters of the database's procedures as SYSPROCPARMS has them, from the JDBC metadata. */
    public static ResultSet procParms() throws SQLException {
        final ResultSet md = DriverManager.getConnection("jdbc:default:connection").getMetaData()
            .getProcedureColumns(null, null, "%", "%");
        final int[] column = {0, 2, 3, 18, 7, 5};
        return (ResultSet) Proxy.newProxyInstance(DerbyDriver.class.getClassLoader(), new Class[] {ResultSet.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (args == null || !(args[0] instanceof Integer))
                        return m.invoke(md, args);
                    int i = ((Integer) args[0]).intValue();
                    if (i == 4)
                        return md.getString(7).equals("CHAR") ? "CHARACTER" : md.getString(7);
                    if (i == 5)
                        return new String[] {"", "IN", "INOUT", "", "OUT"}[md.getShort(5)];
                    return m.invoke(md, new Object[] {Integer.valueOf(column[i])});
                }
            });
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
        /** Of a statement whose WITH rule repeated a ?: the number of the given ? that each ? of the Derby SQL stands for. */
        int[] params;

        Db2Handler(Object target, Connection con) {
            this.target = target;
            this.con = con;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
            if (m.getName().equals("equals") && args != null && args.length == 1)
                return Boolean.valueOf(proxy == args[0]);
            if (m.getName().equals("hashCode") && args == null)
                return Integer.valueOf(System.identityHashCode(proxy));
            // DSYMigrateID, SyncMigration: a forward-only result set read to its end is closed, so a DROP may follow.
            if (target instanceof ResultSet && m.getName().equals("next") && ended)
                return Boolean.FALSE;
            int[] marked = null;
            if (args != null && args.length > 0 && args[0] instanceof String
                    && m.getName().matches("prepare.*|execute.*|addBatch|nativeSQL")) {
                // Device.loadConfigChangeList: each ? of a WITH is marked DSYPn before the rules, which may repeat it.
                boolean with = ((String) args[0]).matches("(?is)\\s*WITH\\b.*\\?.*");
                if (with) {
                    StringBuffer b = new StringBuffer();
                    Matcher part = Pattern.compile("'[^']*'?|[^']+").matcher((String) args[0]);
                    int[] n = {0};
                    while (part.find())
                        b.append(part.group().startsWith("'") ? part.group()
                            : Pattern.compile("\\?").matcher(part.group()).replaceAll(r -> " DSYP" + ++n[0] + " "));
                    args[0] = b.toString();
                }
                args[0] = derbySql((String) args[0]);
                if (with) { // not the DB2 engine's trigger names DSYP1..., DSYP2...
                    Matcher p = Pattern.compile(" DSYP(\\d+) ").matcher((String) args[0]);
                    java.util.List<Integer> l = new java.util.ArrayList<Integer>();
                    while (p.find())
                        l.add(Integer.valueOf(p.group(1)));
                    marked = l.stream().mapToInt(Integer::intValue).toArray();
                    args[0] = p.replaceAll("?");
                }
                // RunXML -d with a JDBC subscription on a DB2 source: the triggers of the BEGIN ATOMIC rule but the last.
                String[] triggers = ((String) args[0]).split(NEXT_TRIGGER);
                for (int i = 0; i < triggers.length - 1 && m.getName().startsWith("execute"); args[0] = triggers[++i])
                    try {
                        ((Statement) target).execute(triggers[i]);
                    } catch (SQLException e) {
                        throw db2Code(e);
                    }
                // SyncMigration, RunXML -d with a JDBC subscription: ALTER TABLE ... VOLATILE is only a hint to DB2's
                // optimizer, so nothing is done; nor for ACTIVATE NOT LOGGED INITIALLY, which only skips DB2's log
                // (ReplicationTableMgr.optimizeFirstRepl, the first replication of RunXML -d or Replicate).
                if (((String) args[0]).matches("(?is)\\s*ALTER\\s+TABLE\\s+\\S+\\s+(VOLATILE|ACTIVATE\\s+NOT\\s+LOGGED\\s+INITIALLY)\\s*"))
                    return m.getReturnType() == boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
            }
            Object r = null;
            try {
                if (params != null && m.getDeclaringClass() == java.sql.PreparedStatement.class && m.getName().startsWith("set")) {
                    int given = ((Integer) args[0]).intValue();
                    for (int i = 0; i < params.length; i++)
                        if (params[i] == given) {
                            args[0] = Integer.valueOf(i + 1);
                            m.invoke(target, args);
                        }
                } else
                    r = m.invoke(target, args);
                // The triggers NAME_2, ... that the BEGIN ATOMIC rule made with NAME go with it.
                Matcher drop = DROP_TRIGGER.matcher(m.getName().startsWith("execute") && args != null ? (String) args[0] : "");
                for (int i = 2; drop.matches(); i++)
                    try {
                        ((Statement) target).execute("DROP TRIGGER " + drop.group(1) + "_" + i);
                    } catch (SQLException e) {
                        if (!"42X94".equals(e.getSQLState())) // not there: the last one is dropped
                            throw db2Code(e);
                        break;
                    }
            } catch (InvocationTargetException e) {
                throw db2Code(e.getCause());
            }
            if (target instanceof ResultSet && m.getName().equals("next") && !((Boolean) r).booleanValue()
                    && ((ResultSet) target).getType() == ResultSet.TYPE_FORWARD_ONLY) {
                ended = true;
                ((ResultSet) target).close();
            }
            Class t = m.getReturnType();
            if (t == Connection.class)
                return con;
            if (r != null && (Statement.class.isAssignableFrom(t) || t == ResultSet.class)) {
                r = wrap(r, t, con);
                ((Db2Handler) Proxy.getInvocationHandler(r)).params = marked;
            }
            return r;
        }
    }

    /** The DB2 SQL of the jobs that Derby does not take, rewritten (outside '...' literals but for the rules up to SET (..)=(..)). */
    static String derbySql(String sql) {
        // Device.loadConfigChangeList, metadata.Testing: the group's '' parent in a UNION with ids, which are bit data.
        sql = sql.replaceAll("(?i)''(\\s+as\\s+pid\\b)", "X'20'$1"); // padded to 13 blanks as DB2's ''
        // Admin GUI Groups folder (Group.getGroups, getGroupsForApplicationId): a common table expression, which
        // Derby lacks, becomes a derived table where its name is used as a table; any other recursive one stays.
        Matcher with = Pattern.compile("(?is)^\\s*WITH\\s+(\\w+)\\s*(\\([^()]*\\))?\\s*AS\\s*\\(").matcher(sql);
        if (with.find()) {
            String name = "(?i)(?<![.\\w'])" + with.group(1) + "\\b(?!\\s*\\.|')"; // not the literal 'A' (Device's CTE A)
            int end = close(sql, with.end()) + 1;
            String table = sql.substring(with.end() - 1, end) + " " + with.group(1) + (with.group(2) == null ? "" : with.group(2));
            String body = sql.substring(with.end(), end);
            // 004 Device.loadConfigChangeList (SQL_CHANGE_LIST), metadata.Testing: a recursive one, TREE_A, walks the
            // group -> application -> subscription -> table tree, so it becomes its first part and its second part over
            // each level before, to that tree's depth of 3; each copy of a ? gets its value (see Db2Handler.params).
            Matcher rec = Pattern.compile("(?is)^(.*?)\\bunion\\s+all\\b(.*" + name.substring(4) + ".*)\\)$").matcher(body);
            boolean unrolled = rec.matches() && !Pattern.compile(name).matcher(rec.group(1)).find();
            if (unrolled) {
                // Each level is over the last one alone, and the levels are joined by UNION, as Derby 10.14 errs or
                // loses rows on UNION ALL there; both jobs use TREE_A only as a set (SELECT DISTINCT, NOT IN).
                String level = rec.group(1), all = level;
                for (int i = 0; i < 3; i++)
                    all += " union " + (level = rec.group(2).replaceAll(name, Matcher.quoteReplacement(
                        "(" + level + ") " + with.group(1) + (with.group(2) == null ? "" : with.group(2)))));
                table = "(" + all + ") " + with.group(1) + (with.group(2) == null ? "" : with.group(2));
            }
            if (unrolled || !Pattern.compile(name).matcher(body).find())
                return derbySql(sql.substring(end).replaceFirst("^\\s*,", "WITH ").replaceAll(name, Matcher.quoteReplacement(table)));
        }
        // Replicate, RunXML -d with a JDBC subscription (005 ReplicationTableMgr): (a,b) IN (SELECT x,y ...), a row value
        // Derby lacks, becomes EXISTS over the subquery as a derived table.
        Matcher row = Pattern.compile("(?i)\\(([^()]*,[^()]*)\\)\\s*IN\\s*\\((?=\\s*SELECT\\b)").matcher(sql);
        if (row.find()) {
            int end = close(sql, row.end());
            String[] cols = row.group(1).split(",");
            StringBuffer b = new StringBuffer(sql.substring(0, row.start())).append("EXISTS (SELECT 1 FROM (")
                .append(sql, row.end(), end).append(") DSYIN(");
            for (int i = 0; i < cols.length; i++)
                b.append(i > 0 ? ", " : "").append("DSYC").append(i);
            b.append(") WHERE ");
            for (int i = 0; i < cols.length; i++)
                b.append(i > 0 ? " AND " : "").append("DSYC").append(i).append(" = ").append(cols[i].trim());
            return derbySql(b.append(")").append(sql.substring(end + 1)).toString());
        }
        // RunXML -d with a JDBC subscription on a DB2 source (005 DB2TriggerReplicationEngine, as 001's), RDbSub.create with
        // a lookup filter (LookupFiltering D0, D1, SP): a Derby trigger takes one statement, so [WHEN (c)] BEGIN ATOMIC s1;
        // s2; ... END becomes a trigger per statement, NAME, NAME_2, ..., each with the WHEN, which Derby fires in the
        // order they are created; each statement gets these rules, Db2Handler creates them in turn and drops them with NAME.
        Matcher atomic = Pattern.compile("(?is)^\\s*CREATE\\s+TRIGGER\\s+(\\S+)(\\s.*?\\bFOR\\s+EACH\\s+ROW(\\s+MODE\\s+DB2SQL)?"
                + "(?:\\s+WHEN\\s*\\(.*\\))?)\\s+BEGIN\\s+ATOMIC\\s+(.*?)\\s*;?\\s*END\\s*$").matcher(sql);
        if (atomic.matches()) {
            String[] body = atomic.group(4).split(";(?=([^']*'[^']*')*[^']*$)"); // not in a '...' literal
            sql = "";
            for (int i = 0; i < body.length; i++)
                sql += (i > 0 ? ";\nCREATE TRIGGER " + atomic.group(1) + "_" + (i + 1) : "CREATE TRIGGER " + atomic.group(1))
                    + atomic.group(2) + " " + derbySql(body[i].trim());
        }
        // Replicate, RunXML -d with a JDBC subscription (005 mirror TV tables): Derby's BEFORE triggers set nothing, so
        // SET c = x on the new row becomes an AFTER trigger's UPDATE of that row if it came with the bit data '0'; the
        // '0' inserted for SRID is the trigger's DSY.GENERATE_UNIQUE() already, so that the AFTER INSERT trigger of
        // lookup filtering (LookupFiltering IN, made later, so fired later) sees the row's SRID.
        sql = sql.replaceFirst("(?is)^(\\s*CREATE\\s+TRIGGER\\s+\\S+\\s+)NO\\s+CASCADE\\s+BEFORE(\\s+INSERT\\s+ON\\s+(\\S+)\\s+REFERENCING"
                + "\\s+NEW\\s+AS\\s+(\\w+)\\s+FOR\\s+EACH\\s+ROW)\\s+MODE\\s+DB2SQL\\s+SET\\s+(\\w+)\\s*=(.*)$",
                "$1AFTER$2 WHEN ($4.$5 = X'30') UPDATE $3 SET $5 =$6 WHERE $5 = $4.$5")
            .replaceFirst("(?is)^(\\s*INSERT\\s+INTO\\s+(\\S+\\.TV\\w+|\\S+\\s*\\(\\s*SRID\\s*,[^)]*\\))\\s*VALUES\\s*\\(\\s*)'0'", "$1DSY.GENERATE_UNIQUE()");
        // There the BEFORE trigger gives each row of INSERT ... SELECT '0', ... its own SRID before the key is checked.
        Matcher tv = Pattern.compile("(?is)^(\\s*INSERT\\s+INTO\\s+\\S+\\s*\\(\\s*SRID\\s*,([^)]*)\\)\\s*)(SELECT\\s+'0'.*)$").matcher(sql);
        if (tv.matches()) {
            StringBuffer cols = new StringBuffer();
            for (int i = 1; i <= tv.group(2).split(",").length; i++)
                cols.append(", DSYC").append(i);
            sql = tv.group(1) + "SELECT DSY.GENERATE_UNIQUE()" + cols + " FROM (" + tv.group(3).replace("'0'", "X'30'")
                + ") DSYTV(DSYC0" + cols + ")";
        }
        // DSYMigrateSuggestedIndexes (SubscriptionRDbSuggestedIndexInstance.create): Derby keeps an index in its table's
        // schema, so CREATE INDEX DSY.N ON S.T(...) makes S.N.
        sql = sql.replaceFirst("(?is)^(\\s*CREATE\\s+(?:UNIQUE\\s+)?INDEX\\s+)\\w+\\.(\\w+\\s+ON\\s+(\\w+)\\.)", "$1$3.$2");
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
            b.append(part.group().startsWith("'") ? part.group() : DOLLAR.matcher(part.group()
                // RunXML -d, MyRunXML (004 inserts), CtrlDBLogger: DB2's built-in function, here DSY.GENERATE_UNIQUE.
                .replaceAll("(?i)(?<![.\\w])generate_unique\\s*\\(\\s*\\)", "DSY.GENERATE_UNIQUE()")
                // RunXML -d, MyRunXML (004 App, Group, SubTable): the column ORDER, a reserved word in Derby.
                .replaceAll("(?i)(?<![\"\\w])order\\b(?!\\s+by\\b)", "\"ORDER\"")
                // RunXML -d with a JDBC subscription (004 RDbColumnInfo): the column KEY, a reserved word in Derby.
                .replaceAll("(?i)(?<!primary |foreign |[\"\\w])key\\b", "\"KEY\"")
                // AgentServlet.prepareParams: DB2's procedure parameter catalog, here Derby's through DSY.SYSPROCPARMS.
                .replaceAll("(?i)\\bSYSIBM\\.SYSPROCPARMS\\b", "TABLE(DSY.SYSPROCPARMS()) SYSPROCPARMS")
                // RDbSub.create/drop with a lookup filter (LookupFiltering.getLookupSuffix): DB2's table catalog; CREATE_TIME per table from its conglomerate.
                .replaceAll("(?i)\\bsyscat\\.tables\\b", "(SELECT S.SCHEMANAME AS TABSCHEMA, T.TABLENAME AS TABNAME, {fn TIMESTAMPADD(SQL_TSI_SECOND, "
                        + "C.CONGLOMERATENUMBER, TIMESTAMP('2000-01-01 00:00:00'))} AS CREATE_TIME FROM SYS.SYSTABLES T, SYS.SYSSCHEMAS S, "
                        + "SYS.SYSCONGLOMERATES C WHERE T.SCHEMAID = S.SCHEMAID AND C.TABLEID = T.TABLEID AND NOT C.ISINDEX) TABLES")
                // Replicate, RunXML -d with a JDBC subscription (ReplicationTableMgr): the column name CASE, reserved in Derby.
                .replaceAll("(?i)\\bEND\\s+CASE\\b", "END \"CASE\"")
                // SyncMigration (queries 2, 2A, 3, 10 on a mirror from before 8.x): the table alias AS, reserved in Derby.
                .replaceAll("(?i)(?<![\"\\w.])as(?=\\s*,|\\.)", "\"AS\"")
                // CheckRecovery, SyncMigration: GROUP BY (a,b) becomes GROUP BY a,b.
                .replaceAll("(?i)\\bgroup\\s+by\\s*\\(([^()]*)\\)", "GROUP BY $1")
                // RunXML -d migrate.xml, SimpleReplicationEngine.setup, RDbSub.create with a lookup filter: CREATE TABLE's IN <tablespace>.
                .replaceAll("(?i)\\)\\s*IN\\s+\\w+(?=(\\s+NOT\\s+LOGGED\\s+INITIALLY)?\\s*$)", ")")
                // RunXML -d with a JDBC subscription (mirror tables): CREATE TABLE's NOT LOGGED INITIALLY only skips DB2's log.
                .replaceAll("(?i)\\)\\s*NOT\\s+LOGGED\\s+INITIALLY\\s*$", ")")
                // RunXML -d with a JDBC subscription (mirror's DSY.REPLICATIONSTATE): WITH DEFAULT and no value, the type's.
                .replaceAll("(?i)\\b(TIMESTAMP|DATE|TIME)(\\s+NOT\\s+NULL)?\\s+WITH\\s+DEFAULT(?=\\s*[,)])", "$1$2 DEFAULT CURRENT $1")
                .replaceAll("(?i)\\b(SMALLINT|INTEGER|INT|BIGINT|DECIMAL\\s*\\([^()]*\\))(\\s+NOT\\s+NULL)?\\s+WITH\\s+DEFAULT(?=\\s*[,)])", "$1$2 DEFAULT 0")
                .replaceAll("(?i)\\b((?:VAR)?CHAR\\s*\\([^()]*\\))(\\s+NOT\\s+NULL)?\\s+WITH\\s+DEFAULT(?=\\s*[,)])", "$1$2 DEFAULT ''")
                // DSYPreMigrateDPropRV7V8 (DSYMigrateUtils.emptyTable): DB2's way to empty a table.
                .replaceAll("(?is)^\\s*ALTER\\s+TABLE\\s+(\\S+)\\s+ACTIVATE\\s+NOT\\s+LOGGED\\s+INITIALLY\\s+WITH\\s+EMPTY\\s+TABLE\\s*$", "TRUNCATE TABLE $1")
                // DSYPreMigrateDPropRV7V8 (DSYMigrateUtils.getAssociatedTriggers): DB2's trigger catalog from Derby's.
                .replaceAll("(?i)SELECT\\s+SCHEMA\\s*,\\s*NAME\\s+FROM\\s+SYSIBM\\.SYSTRIGGERS\\b", "SELECT \"SCHEMA\", NAME FROM "
                        + "(SELECT S.SCHEMANAME AS \"SCHEMA\", T.TRIGGERNAME AS NAME, B.TABLENAME AS TBNAME, BS.SCHEMANAME AS TBCREATOR FROM SYS.SYSTRIGGERS T, "
                        + "SYS.SYSSCHEMAS S, SYS.SYSTABLES B, SYS.SYSSCHEMAS BS WHERE T.SCHEMAID = S.SCHEMAID AND T.TABLEID = B.TABLEID "
                        + "AND B.SCHEMAID = BS.SCHEMAID) SYSTRIGGERS"))
                .replaceAll(r -> Matcher.quoteReplacement("\"$" + r.group(1).toUpperCase() + "\"")));
        return b.toString();
    }

    /** Between the Derby triggers of one BEGIN ATOMIC trigger (a ';' ends no Derby statement). */
    private static final String NEXT_TRIGGER = ";\n(?=CREATE TRIGGER )";

    private static final Pattern DROP_TRIGGER = Pattern.compile("(?is)\\s*DROP\\s+TRIGGER\\s+(\\S+)\\s*");

    /** The index of the ')' that closes the '(' before index from, outside '...' literals. */
    private static int close(String sql, int from) {
        int depth = 1, end = from;
        for (boolean quoted = false; end < sql.length(); end++)
            if (sql.charAt(end) == '\'')
                quoted = !quoted;
            else if (!quoted && (depth += sql.charAt(end) == '(' ? 1 : sql.charAt(end) == ')' ? -1 : 0) == 0)
                break;
        return end;
    }

    /** RunXML -d with a JDBC subscription (005 staging tables): DB2 names such as $ID, quoted since Derby's have no $. */
    private static final Pattern DOLLAR = Pattern.compile("(?<![\\w\"$])\\$(\\w+)");

    /** DB2's SQLCODE in getErrorCode() for the Derby SQLStates whose code the jobs compare. */
    static Throwable db2Code(Throwable t) {
        String state = t instanceof SQLException ? ((SQLException) t).getSQLState() : null;
        int code;
        if ("23505".equals(state)) // Domain.insert, RunXML (DBAccess): -803, duplicate key.
            code = -803;
        // DSYMigrateUtils.dropDbEntity, BlockMechanism.xlockLockTable (RunXML -d, JDBC subscription): -204, undefined name.
        else if (state != null && state.matches("42Y55|42X05|42X94|42Y07"))
            code = -204;
        else if ("42X04".equals(state)) // SyncMigration (a mirror already migrated): -206, column not valid there.
            code = -206;
        else if ("X0Y32".equals(state)) // RunXML -d with a JDBC subscription (005 mirror DSY tables): -601, name exists.
            code = -601;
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
