// Stand-in for the administration host's com.ibm.db2.tools.common.CmStringPool (host not available): the container string pool (resource cmstr.properties).
package com.ibm.db2.tools.common;

import com.ibm.db2.tools.common.DB2StringPoolFactory;

public class CmStringPool {
    private static GeneratedStringPool pool;

    public static String get(int id) {
        if (pool == null) {
            pool = new GeneratedStringPool();
            pool.unconvertedTextBytes = DB2StringPoolFactory.loadStringPool("cmstr");
        }
        return pool.get(id);
    }
}
