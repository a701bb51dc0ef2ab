/*
 * Holds mutable flag-and-level pairs for client tracing and offers helpers that print subscription
 * sets, name protocol command bytes and dump byte arrays as hex. A static initializer fills a
 * byte-to-name table once at class load when DEBUG is true, and getCmdString reads that table.
 * dumpSubSets builds each set's header line through subSetToString. Both printBytes overloads end
 * in the start/length form, which formats each byte with byteToHex.
 */
package com.ibm.mobileservices.isync.debug;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;

import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Debugging of ISync client code.
 * Currently, most of the facilities here are wrappers for 
 * java.io.PrintStream().
 */
public class Debug {

    /**
     * Within this class only this flag is read, by the static initializer and by getCmdString; the
     * other flag and level pairs below are not read anywhere in the class.
     */
    public static boolean DEBUG = true;
    public static int LEVEL = 11;

    public static boolean CONFIG_DEBUG = true; 
    public static int CONFIG_LEVEL = 31;

    public static boolean PROTO_DEBUG = true; 
    public static int PROTO_LEVEL = 100;

    public static boolean RMS_DEBUG = false;
    public static int RMS_LEVEL = 10;

    public static boolean PK_DEBUG = false;
    public static int PK_LEVEL = 5;

    public static boolean PERF_DEBUG = true;
    public static int PERF_LEVEL = 20;

    public static boolean JDBC_DEBUG = true; 
    public static int JDBC_LEVEL = 22;

    public static boolean DB2j_DEBUG = true;
    public static int DB2j_LEVEL = 51;

    /**
     * Keys are Byte objects made by casting a command value to byte, so a lookup must build its
     * key the same way; the table stays null when DEBUG was false at class load.
     */
    static Hashtable cmdToString;

    /**
     * Runs once when the class is loaded, so a later change to DEBUG neither builds nor clears the
     * table.
     */
    static
    {
        if (DEBUG && cmdToString == null) {
            cmdToString = new Hashtable();
            cmdToString.put(new Byte( (byte) 0xe0),  "APPLICATION_START");
            cmdToString.put(new Byte( (byte) 0x70),  "APPLICATION_END");
            cmdToString.put(new Byte( (byte) 0xdf),  "DEVICE_ID");
            cmdToString.put(new Byte( (byte) 0xe1),  "MSGID");
            cmdToString.put(new Byte( (byte) 0xd0),  "CONFIG_BEGIN");
            cmdToString.put(new Byte( (byte) 0x67),  "CONFIG_END");
            cmdToString.put(new Byte( (byte) 0xf7),  "CODE_PAGE");
            cmdToString.put(new Byte( (byte) 0xf3),  "NUMBER_COMMANDS");
            cmdToString.put(new Byte( (byte) 0x68),  "PROTOCOL_BEGIN");
            cmdToString.put(new Byte( (byte) 0xf6),  "SUBSET_START");
            cmdToString.put(new Byte( (byte) 0x66),  "SUBSET_END");
            cmdToString.put(new Byte( (byte) 0xd1),  "SUBSCRIPTION_SET");
            cmdToString.put(new Byte( (byte) 0xd2),  "SUBSCRIPTION");
            cmdToString.put(new Byte( (byte) 0xd3),  "TABLE_DEF");
            cmdToString.put(new Byte( (byte) 0xe2),  "IDENTITY");
            cmdToString.put(new Byte( (byte) 0xf2),  "JSESSIONID");
            cmdToString.put(new Byte( (byte) 0xe3),  "SESSION_NUMBER");
            cmdToString.put(new Byte( (byte) 0xe5),  "PARAM_KEY");
            cmdToString.put(new Byte( (byte) 0xe6),  "PARAM_VALUE");
            cmdToString.put(new Byte( (byte) 0x72),  "APP_REFRESH");
            cmdToString.put(new Byte( (byte) 0x73),  "APP_SYNCHRONIZE");
            cmdToString.put(new Byte( (byte) 0xe7),  "APP_RESUME");
            cmdToString.put(new Byte( (byte) 0xe8),  "TABLE_START");
            cmdToString.put(new Byte( (byte) 0x79),  "TABLE_OPEN");
            cmdToString.put(new Byte( (byte) 0x74),  "TABLE_END");
            cmdToString.put(new Byte( (byte) 0x65),  "TABLE_CONFLICT_ROWS");
            cmdToString.put(new Byte( (byte) 0x75),  "TABLE_CREATE");
            cmdToString.put(new Byte( (byte) 0x76),  "TABLE_DROP");
            cmdToString.put(new Byte( (byte) 0x77),  "TABLE_TRUCATE");
            cmdToString.put(new Byte( (byte) 0xe9),  "ROW_INSERT");
            cmdToString.put(new Byte( (byte) 0xea),  "ROW_DELETE");
            cmdToString.put(new Byte( (byte) 0xeb),  "ROW_REPLACE");
            cmdToString.put(new Byte( (byte) 0xec),  "ROW_REPLACE_COLUMNS");
            cmdToString.put(new Byte( (byte) 0x78),  "PROTOCOL_END");
            cmdToString.put(new Byte( (byte) 0xf1),  "ERROR");
            cmdToString.put(new Byte( (byte) 0x69),  "WRITE_METASTORE");
            cmdToString.put(new Byte( (byte) 0xf4),  "END_PACKET");
            cmdToString.put(new Byte( (byte) 0xf5),  "SEND_NEXT_PACKET");
        }
    }
    
    /**
     * Each element must be an ISSSet, since both this method and subSetToString cast to it. An
     * ISyncException while building a set's header drops only that line, and the set's
     * subscriptions are still printed, each indented by a tab. A null or empty vector prints a
     * single "No SubSets" line.
     */
    public static void dumpSubSets(Vector subscriptionSets, String msg, PrintStream os) {
        // A null stream falls back to standard output.
        if (os == null) os = System.out;
        os.println("dumpSubSets: " + msg);
        
        if (subscriptionSets != null && !subscriptionSets.isEmpty())
        {
            for (int ss=0; ss < subscriptionSets.size(); ss++){
                ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)subscriptionSets.elementAt(ss);
                try {
                    os.println(subSetToString(subSet));
                } catch (ISyncException e) { }
                Vector subs = ((ISSSet)subSet).getSubscriptions();
                if (subs != null) {
                for (int s=0; s < subs.size(); s++){
                    ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                    os.println("\t" + sub.toString());
                }
                }
            }
        } else {
            os.println("\tNo SubSets");
        }
    }
    
    
    private static String subSetToString(ISyncSubscriptionSet subSet) throws ISyncException
    {
        // Gives for example "name: S1 mode: M", and the id part is added only when getId returns
        // non-null, as in "name: S1 mode: M id: 7".
        String ret = "name: " + subSet.getName() + " mode: " + ((ISSSet)subSet).getSyncMode();
        String id = subSet.getId();
        if (id != null) {
            ret += " id: " + id;
        }
        return ret;
    }    
    
    public static String getCmdString(int i) {
        // Returns before the lookup, so the table is never read while debugging is off.
        if (!DEBUG) return "nodebug";
        
        // The cast keeps only the low eight bits, so 0x1e0 and 0xe0 both find APPLICATION_START.
        String str = (String)cmdToString.get(new Byte( (byte) i));
        if (str == null)
        {
            str = "UNKNOWN";
        }
        // The hex text is not zero-padded: 0xe0 gives "0xe0: APPLICATION_START", while 5 gives
        // "0x5: UNKNOWN".
        return "0x" + Integer.toHexString(i & 0xff) + ": " + str;
    }
    
    public static String byteToHex(byte c) 
    {
        char[] hexDigit = { 
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 
                'c', 'd', 'e', 'f'};
        // Masking after the shift drops the sign bits that a negative byte brings in: (byte)0xff
        // shifts to -1, masks to 15 and yields "ff", while 0x3a yields "3a".
        char[] array = { hexDigit[(c >> 4)&0x0f], hexDigit[c&0x0f] };
        return new String(array);
    }
    
    /** print out an array of bytes, in hexadecimal format.
     * @param array, an array of bytes to be printed
     * @param len, the number of bytes to print
     */     
    public static void printBytes(byte[] array, int len, String name) {
        // Prints from offset 0.
        printBytes(array, 0, len, name);        
    }
    
    /** print out an array of bytes, in hexadecimal format.
     * @param array, an array of bytes to be printed
     * @param start, offset within array of first byte to be printed
     * @param len, the number of bytes to print
     */     
    public static void printBytes(byte[] array, int start, int len, String name) {
        // Writes only to standard output. Bytes from start through start+len-1 are read, so that
        // range must lie within the array.
        System.out.println("\t" + name + "\n\t");
        for (int k=start; k < start+len; k++) {
            
            System.out.print(k +":" + "0x" + byteToHex(array[k])+" ");
            // A new row starts after every nonzero index that is a multiple of 8. Indices are
            // absolute, so with start 0 the first row holds entries 0 through 8.
            if (k != 0 && ( k % 8) == 0) {
                System.out.print("\n\t");
            }
        }
        // Ends the last row; with len 0 only the header and this line appear.
        System.out.println("");
    }

} //Debug
