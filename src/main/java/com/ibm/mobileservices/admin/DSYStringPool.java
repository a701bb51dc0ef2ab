package com.ibm.mobileservices.admin;

import com.ibm.db2.tools.common.DB2StringPoolFactory;
import com.ibm.db2.tools.common.GeneratedStringPool;

/**
 * This class gets strings from the generated string pool dsystr.
 */
public class DSYStringPool extends DB2StringPoolFactory implements DSYStringPoolValues
{
   
   private DSYStringPool() {}

   private static GeneratedStringPool pool;
   private static boolean initialized = false;

  /**
   * Gets a string having the specified stringID.
   */
   public static String get(int stringID) {
      // Each accessor loads the pool on first use, and again after resetRuntimeStatics.
      if (!initialized) initialize();
      return pool.get(stringID);
   }
  /**
   * Gets a string having the specified stringID and replaces
   * the string variables with variablesToInsert
   */
   public static String get(int stringID, String[] variablesToInsert) {
      if (!initialized) initialize();
      return pool.get(stringID, variablesToInsert);
   }

  /**
   * Reset the static variables
   */

   public static void resetRuntimeStatics() {
      // Does nothing before the first lookup; after a reset, the next lookup reloads "dsystr".
      if (initialized) {
         pool.reset();
         initialized = false;
         pool = null;
       }
   }

   private static void initialize() 
   {
      pool = new GeneratedStringPool();
      pool.unconvertedTextBytes = DB2StringPoolFactory.loadStringPool("dsystr");
      // Set only after the pool holds its text, so a lookup never uses a pool with no strings.
      initialized = true;
   }
   
   public static int getMnemonicCode(int stringID) {
     if (!initialized) initialize();
      return pool.getMnemonicCode(stringID);
   }
}
