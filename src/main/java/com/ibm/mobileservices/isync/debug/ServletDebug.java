/*
 * Holds the mutable switches and levels for server-side tracing. setFlag sets them by name, and
 * lookupTag resolves tag codes to names through MDSPSymDebug while DEBUG is on.
 */
package com.ibm.mobileservices.isync.debug;

public class ServletDebug {

    public static boolean DEBUG = false;
    public static int LEVEL = 20;

    public static boolean PROTO_DEBUG = false;
    public static int PROTO_LEVEL = 20;

    public static boolean JDBC_DEBUG = false;
    public static int JDBC_LEVEL = 30;
    
    public static boolean SERVLET_DEBUG = false;
    public static int SERVLET_LEVEL = 20;
    
    public static boolean RESUME_DEBUG = false;
    public static int RESUME_LEVEL = 8;
    
    public static boolean PERF_DEBUG = false;
    public static int PERF_LEVEL = 9;
    
    /**
     * Returns null when DEBUG is off, unlike the NoDebug marker that MDSPSymDebug returns; an
     * unknown code also gives null.
     */
    public static String lookupTag(int iTag) { 
        if (DEBUG) {
            return MDSPSymDebug.mdspIDtoString(1,iTag);
        } else
            return null;//NO DEBUG 
    }
    
    /**
     * Names match without regard to case. A level of zero or below changes nothing, so this method
     * can turn a switch on but never off. Unknown names are ignored, and a null name throws
     * NullPointerException.
     */
    public static void setFlag(String flag, int i) {
        if (flag.equalsIgnoreCase("DEBUG")) {
            if (i > 0) {
                DEBUG = true;
                LEVEL = i;
            }
        } else if (flag.equalsIgnoreCase("JDBC")) {
            if (i > 0) {
                JDBC_DEBUG = true;
                JDBC_LEVEL = i;
            }
        } else if (flag.equalsIgnoreCase("PROTO")) {
            if (i > 0) {
                PROTO_DEBUG = true;
                PROTO_LEVEL = i;
            }        
        } else if (flag.equalsIgnoreCase("RESUME")) {
            if (i > 0) {
                RESUME_DEBUG = true;
                RESUME_LEVEL = i;
            }
        } else if (flag.equalsIgnoreCase("SERVLET")) {
            if (i > 0) {
                SERVLET_DEBUG = true;
                SERVLET_LEVEL = i;
            }
        } else if (flag.equalsIgnoreCase("PERF")) {
            if (i > 0) {
                PERF_DEBUG = true;
                PERF_LEVEL = i;
            }
        }
    }   
}
