// Stand-in for the administration host's navigator.NavStringPool (host not available): the navigator string pool (resource navstr.properties).
package navigator;

import com.ibm.db2.tools.common.DB2StringPoolFactory;
import com.ibm.db2.tools.common.GeneratedStringPool;

public class NavStringPool {
    private static GeneratedStringPool pool;

    public static String get(int id) {
        if (pool == null) {
            pool = new GeneratedStringPool();
            pool.unconvertedTextBytes = DB2StringPoolFactory.loadStringPool("navstr");
        }
        return pool.get(id);
    }
}
