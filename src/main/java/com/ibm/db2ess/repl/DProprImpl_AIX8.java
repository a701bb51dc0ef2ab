/*
 * Supplies one lazily created instance of this DProprImpl_Unix8 subclass through getInstance,
 * tracing its construction when constructor tracing is turned on.
 */
package com.ibm.db2ess.repl;

import com.ibm.mobileservices.admin.common.DSYUtilities;

 public class DProprImpl_AIX8 extends DProprImpl_Unix8
{

   private static DProprImpl_AIX8 myInstance_ = null;

   //  ***************************************************************
   //  * Private Facilities
   //  ***************************************************************

   /**
    * Private constructor to ensure DProprImpl_AIX8 instance is singular
    */
   private DProprImpl_AIX8 ()
   {
        if (DSYUtilities.tracingConstructor()) {
            DSYUtilities.traceConstructor("DProprImpl_AIX8",null);
        }
   }

   //  ***************************************************************
   //  * Public Facilities
   //  ***************************************************************

    /**
     * @return com.ibm.db2ess.repl.DProprImpl
     */
    public static DProprImpl getInstance()
    {
        // The first call creates the instance and later calls return that same object, because the
        // private constructor leaves getInstance as the only way to build one.
        if (myInstance_ == null) myInstance_ = new DProprImpl_AIX8();
        return myInstance_;
    }
}
