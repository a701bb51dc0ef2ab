/*
 * Declares a single-method factory interface whose one operation yields a Sub.
 */
package com.ibm.db2ess.metadata.sub;

interface SubCreator {
    Sub createSub();
}
