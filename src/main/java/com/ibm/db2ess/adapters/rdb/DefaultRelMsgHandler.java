package com.ibm.db2ess.adapters.rdb;

import com.ibm.db2ess.engines.RDBResultSet;
import com.ibm.db2ess.engines.RelMsgHandler;

import org.xml.sax.SAXException;

/**
 * provides the default processing to be performed from within the message
 * decoding to the msgHandler method calls.   The methods are provided as
 * a form of subclassing for external adapter clients.
 */
public class DefaultRelMsgHandler implements RelMsgHandler
{
  /** constructs a default message handler instance
   */
  public DefaultRelMsgHandler()
  {
  }

  /** signals the start of processing by the message decoder
   * @throws SAXException
   */
  public void start() throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the end of processing by the message decoder
   * @throws SAXException
   */
  public void end() throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the start of processing of rows to be applied to the
   * given database
   * @param database the target database name
   * @param isDBInTransaction True, if database is in transaction.
   * @throws SAXException
   */
  public void startDatabase(String database, boolean isDBInTransaction)
                                                   throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the end of processing of rows to be applied to the
   * given database
   * @param database the target database name
   * @param isDBInTransaction True, if database is in transaction.
   * @throws SAXException
   */
  public void endDatabase(String database, boolean isDBInTransaction)
                                                       throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the start of processing of rows to be applied to the
   * given table
   * @param tablename the target database table name
   * @throws SAXException
   */
  public void startTable(String tablename) throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the end of processing of rows to be applied to the
   * given table
   * @param table the target database table name
   * @throws SAXException
   */
  public void endTable(String table) throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the start of processing of rows for the given operation
   * @param operation the operation to be applied
   * @param isReject whether the rows are rejects
   * @throws SAXException
   */
  public void startOperation(String operation, boolean isReject)
                                      throws SAXException
  {
    // defaults to do nothing
  }

  /** signals the end of processing of rows for the given operation
   * @param operation the operation to be applied
   * @param isReject whether the rows are rejects
   * @throws SAXException
   */
  public void endOperation(String operation, boolean isReject)
                                      throws SAXException
  {
    // defaults to do nothing
  }

  /**
   * process the resultset.
   * @param resultSet the results from the client's query.
   * @throws SAXException
   */
  public void newResultSet(RDBResultSet resultSet) throws SAXException
  {
    // defaults to do nothing
  }

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";
}
