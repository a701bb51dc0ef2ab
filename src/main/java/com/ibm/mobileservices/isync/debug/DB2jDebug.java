package com.ibm.mobileservices.isync.debug;

import com.ibm.mobileservices.isync.ISyncException;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;

import java.io.PrintStream;
import java.util.Vector;

/**
 * Debugging of DB2j code execution.
 * Currently, most of the facilities here are wrappers for 
 * java.io.PrintStream().  
 */
public class DB2jDebug {

	/**
	 * These flags and levels are only stored here; nothing in this class reads the levels.
	 */
	public static boolean CONFIG_DEBUG = false; 
	public static int CONFIG_LEVEL = 31;
    public static boolean JDBC_DEBUG = false; 
    public static int JDBC_LEVEL = 22;
	public static boolean DB2j_DEBUG = false;
	public static int DB2j_LEVEL = 51;
	public static boolean PERF_DEBUG = false;
	public static int PERF_LEVEL = 0;
	public static boolean TFILE_DEBUG = false;
	public static int TFILE_LEVEL = 0;
	public static boolean UPTRACE_DEBUG = false;
	public static int UPTRACE_LEVEL = 0;
    
    /**
     * os must not be null, as it is used without a check. Every element must be an ISSSet and
     * every subscription an ISyncSubscription, or the casts throw ClassCastException.
     */
    public static void dumpSubSets(Vector subscriptionSets, String funcName, PrintStream os) {
        os.println("dumpSubSets: " + funcName);
        
        if (subscriptionSets != null && !subscriptionSets.isEmpty())
        {
            for (int ss=0; ss < subscriptionSets.size(); ss++){
                ISyncSubscriptionSet subSet = (ISyncSubscriptionSet)subscriptionSets.elementAt(ss);
                // An ISyncException from one set is swallowed, so that set's subscriptions and the
                // later sets are still printed.
                try {
                    os.println(subSetToString(subSet));
                } catch (ISyncException e) { }
                Vector subs = ((ISSSet)subSet).getSubscriptions();
                if (subs != null) {
                for (int s=0; s < subs.size(); s++){
                    ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                    os.println(sub.toString());
                }
                }
            }
        } else {
            os.println("\tNo SubSets");
        }
    }
	
	
	private static String subSetToString(ISyncSubscriptionSet subSet) throws ISyncException
	{
		String ret = "name: " + subSet.getName() + " mode: " + ((ISSSet)subSet).getSyncMode();
		String id = subSet.getId();
		if (id != null) {
			ret += " id: " + id;
		}
		return ret;
	}	
    /**
     * Masking after the shift removes sign extension: (byte)0xA7 is -89, -89 >> 4 is -6, and -6 &
     * 0x0f is 10, giving "a7".
     */
    public static String byteToHex(byte c) 
    {
        char[] hexDigit = { 
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 
                'c', 'd', 'e', 'f'};
        char[] array = { hexDigit[(c >> 4) & 0x0f], hexDigit[c & 0x0f]};
        return new String(array);
    }
    
    /** print out an array of bytes, in hexadecimal format, to a PrintStream.
     * @param array bytes to be printed
     * @param len number of bytes to print
     */     
    public static void printBytes(byte[] array, int len, String name, PrintStream os) {	
        printBytes(array, 0, len, name, os);
    }
    
	  /** print out an array of bytes, in hexadecimal format, to a PrintStream.
	     * @param array bytes to be printed
         * @param start offset within array of first byte to be printed
         * @param len number of bytes to print
         */     
    public static void printBytes(byte[] array, int start, int len, String name, PrintStream os) {	
        String s = "\t" + name + "\n\t";
        for (int k=start; k < start+len; k++) {
            s += k +":" + "0x" + byteToHex(array[k])+" ";
            if (k != 0 && ( k % 8) == 0) {
                os.println("DB2jDebug.pb " + s);
                s = "";
            }
        }
        if (s.length() > 0) {
            os.println("DB2jDebug.pb " + s);
        }
    }
	
	/**
	 * flag is matched case-insensitively and must not be null; unknown names are ignored. The
	 * level is stored for any i, but a flag is only ever switched on here, never off.
	 */
	public static void setFlag(String flag, int i) {
		if (flag.equalsIgnoreCase("CONFIG")) {
			if (i > 0) CONFIG_DEBUG = true;
			CONFIG_LEVEL = i;
		} else if (flag.equalsIgnoreCase("JDBC")) {
			if (i > 0) JDBC_DEBUG = true;
			JDBC_LEVEL = i;
		} else if (flag.equalsIgnoreCase("DB2j")) {
			if (i > 0) DB2j_DEBUG = true;
			DB2j_LEVEL = i;		
		} else if (flag.equalsIgnoreCase("PERF")) {
            if (i > 0) PERF_DEBUG = true;
            PERF_LEVEL = i;        
        }
	}	
}
