// Stand-in for the administration host's com.ibm.db2.tools.common.GeneratedStringPool (host not available): strings by id, with %1..%n inserts and a '~' mnemonic marker.
package com.ibm.db2.tools.common;

import java.io.ByteArrayInputStream;
import java.util.Properties;

public class GeneratedStringPool {
    public byte[] unconvertedTextBytes;
    private Properties strings;

    private String text(int id) {
        if (strings == null) {
            strings = new Properties();
            try {
                if (unconvertedTextBytes != null) strings.load(new ByteArrayInputStream(unconvertedTextBytes));
            } catch (java.io.IOException e) { }
        }
        return strings.getProperty(String.valueOf(id), "[" + id + "]");
    }

    public String get(int id) {
        return text(id).replace("~", "");
    }

    /** Replaces %1..%n with the values; values without a marker in the text are appended. */
    public String get(int id, String[] vars) {
        String s = get(id);
        if (vars == null) return s;
        StringBuffer rest = new StringBuffer();
        for (int i = 0; i < vars.length; i++) {
            String m = "%" + (i + 1);
            if (s.indexOf(m) >= 0) s = s.replace(m, String.valueOf(vars[i]));
            else rest.append(' ').append(vars[i]);
        }
        return s + rest;
    }

    /** The key code of the character after '~' in the text, or 0. */
    public int getMnemonicCode(int id) {
        String s = text(id);
        int i = s.indexOf('~');
        return i < 0 || i + 1 >= s.length() ? 0 : java.awt.event.KeyEvent.getExtendedKeyCodeForChar(s.charAt(i + 1));
    }

    public void reset() { strings = null; }
}
