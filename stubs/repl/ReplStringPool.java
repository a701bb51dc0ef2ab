// Stand-in for the administration host's repl.ReplStringPool (host not available): the replication center string pool (resource replstr.properties).
package repl;

import com.ibm.db2.tools.common.DB2StringPoolFactory;
import com.ibm.db2.tools.common.GeneratedStringPool;

public class ReplStringPool {
    private static GeneratedStringPool pool;

    public static String get(int id) {
        if (pool == null) {
            pool = new GeneratedStringPool();
            pool.unconvertedTextBytes = DB2StringPoolFactory.loadStringPool("replstr");
        }
        return pool.get(id);
    }

    public static String get(int id, String[] vars) {
        get(id);
        return pool.get(id, vars);
    }
}
