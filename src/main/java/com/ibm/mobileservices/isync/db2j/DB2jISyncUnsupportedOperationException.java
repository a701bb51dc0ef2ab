/*
 * Unsupported-operation exception whose two package-private constructors, with or without a
 * message, only forward to the inherited constructors.
 */
package com.ibm.mobileservices.isync.db2j;

import com.ibm.mobileservices.isync.ISyncUnsupportedOperationException;

public class DB2jISyncUnsupportedOperationException
    extends ISyncUnsupportedOperationException
{
    DB2jISyncUnsupportedOperationException()
    {
        super();
    }

    DB2jISyncUnsupportedOperationException(String message)
    {
        super(message);
    }
}
