package com.ibm.db2ess.utils;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.ResultSet;

/**
 * _DEBUG is a compile-time constant, so callers inline it and drop or keep if (_DEBUG) blocks at
 * compile time; changing it means recompiling those callers.
 */
public final class Debug
{
    // Can be used to turn debug code or statements on and off with a "if (_DEBUG) {}"
    // statement.
    public static final boolean _DEBUG = true;
    
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;
    
    /**
     * When passed conditional false, generate an Illegal State exception.
     */
    public static final void ASSERT(boolean cond)
    {
        if (!cond)
        {
            System.out.println("DEBUG ASSERTION FAILED.");
            // The exception is unchecked, so callers need no throws clause. The message also goes
            // to standard output first.
            throw new IllegalStateException("DEBUG ASSERTION FAILED.");
        }
    }
    
    /**
     * Dump the contents of a ResultSet to the trace log.
     */
    public static final void print(ResultSet rs)
    {
        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo("Debug", "print", com.ibm.db2ess.utils.DBUtils.toString(rs));
        }
    }
    
    /**
     * Print out a string to the trace log.
     */
    public static final void print(String item)
    {
        // Unlike the ResultSet overload, this does not check tracingInfo() first.
        DSYUtilities.traceInfo("Debug", "print", item);
    }

    /**
     * When info tracing is on, print out an Object[] value to standard output
     * that contains the actual value and the class for each item.
     */
    public static final void print(Object[] items)
    {
        // Writes to standard output, not the trace log, and only when info tracing is on. A null
        // item prints as "null" with no class.
        if (DSYUtilities.tracingInfo()
                && items != null)
        {
            for (int i = 0; i < items.length; i++)
            {
                System.out.print("\nValue: ");
                System.out.print(items[i]);

                if (items[i] != null)
                {
                    System.out.print("   Class: ");
                    System.out.print(items[i].getClass().getName());
                }
            }
        }
    }
}
