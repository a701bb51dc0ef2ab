// Stand-in for the administration host's com.ibm.db2.tools.common.DB2StringPoolFactory (host not available): loads a string pool resource.
package com.ibm.db2.tools.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class DB2StringPoolFactory {
    public static java.util.Locale getLocale() { return java.util.Locale.getDefault(); }

    /** The bytes of the classpath resource NAME.properties (lines "id=text"), or null when it is missing. */
    public static byte[] loadStringPool(String name) {
        try (InputStream in = DB2StringPoolFactory.class.getResourceAsStream("/" + name + ".properties")) {
            if (in == null) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
