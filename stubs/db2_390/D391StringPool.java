// Stand-in for the administration host's db2_390.D391StringPool (host not available): a z/OS tools string pool (resource d391str.properties).
package db2_390;

import com.ibm.db2.tools.common.DB2StringPoolFactory;
import com.ibm.db2.tools.common.GeneratedStringPool;

public class D391StringPool {
    private static GeneratedStringPool pool;

    public static String get(int id) {
        if (pool == null) {
            pool = new GeneratedStringPool();
            pool.unconvertedTextBytes = DB2StringPoolFactory.loadStringPool("d391str");
        }
        return pool.get(id);
    }
}
