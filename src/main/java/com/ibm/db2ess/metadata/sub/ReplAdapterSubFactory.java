/*
 * Returns a new DProprSub from every createSub call.
 */
package com.ibm.db2ess.metadata.sub;

class ReplAdapterSubFactory implements com.ibm.db2ess.metadata.sub.SubCreator
{
    public Sub createSub()
    {
        return new DProprSub();
    }
}
