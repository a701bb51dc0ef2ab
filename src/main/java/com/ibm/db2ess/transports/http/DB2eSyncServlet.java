package com.ibm.db2ess.transports.http;

import com.ibm.mobileservices.adapter.rdb.RDb;

/**
 * The sync servlet that BCServlet hands device requests to: the relational sync servlet RDb,
 * with its initialisation and licence check.
 */
public class DB2eSyncServlet extends RDb
{
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;
}
