/*
 * Maps an IANA MIBenum to a CharSetHandler by a linear search of a fixed number-to-name table. It
 * creates at most one handler for each requested number and keeps it in a shared cache. The method
 * is synchronized, so two first requests for the same number cannot build two handlers.
 */
package com.ibm.mobileservices.wbxml;

import java.util.Hashtable;

/**
 * Gives the CharSetHandler for an IANA MIBenum. An unknown MIBenum gets UTF-8 (106).
 */
public class CharSetHandlerChooser
{
    /**
     * Pairs of a boxed Integer and a Java charset name. The search takes the first match, and both
     * 36 and 38 give EUC-KR.
     */
    private static final Object[][] MIB_NAMES = {
        {3, "US-ASCII"}, {4, "ISO-8859-1"}, {5, "ISO-8859-2"}, {6, "ISO-8859-3"},
        {7, "ISO-8859-4"}, {8, "ISO-8859-5"}, {9, "ISO-8859-6"}, {10, "ISO-8859-7"},
        {11, "ISO-8859-8"}, {12, "ISO-8859-9"}, {17, "Shift_JIS"}, {18, "EUC-JP"},
        {36, "EUC-KR"}, {38, "EUC-KR"}, {106, "UTF-8"}, {109, "ISO-8859-13"},
        {111, "ISO-8859-15"}, {113, "GBK"}, {114, "GB18030"}, {1013, "UTF-16BE"},
        {1014, "UTF-16LE"}, {2025, "GB2312"}, {2026, "Big5"}, {2084, "KOI8-R"},
        {2250, "windows-1250"}, {2251, "windows-1251"}, {2252, "windows-1252"},
        {2253, "windows-1253"}, {2254, "windows-1254"}, {2255, "windows-1255"},
        {2256, "windows-1256"}, {2257, "windows-1257"}, {2258, "windows-1258"}};

    /**
     * Keyed by the requested number, not by the handler's own MIBenum.
     */
    private static Hashtable handlers_ = new Hashtable();

    public static synchronized CharSetHandler getCharSetHandler(int MIBenum)
    {
        Integer key = Integer.valueOf(MIBenum);
        CharSetHandler csh = (CharSetHandler) handlers_.get(key);
        if (csh == null)
        {
            for (int i = 0; i < MIB_NAMES.length && csh == null; i++)
                if (((Integer) MIB_NAMES[i][0]).intValue() == MIBenum)
                    csh = new CharSetHandler(MIBenum, (String) MIB_NAMES[i][1]);
            // An unlisted number such as 9999 gets a UTF-8 handler that reports 106, yet the
            // handler is cached under 9999.
            if (csh == null)
                csh = new CharSetHandler(106, "UTF-8");
            handlers_.put(key, csh);
        }
        return csh;
    }
}
