/*
 * Wraps one JDBC Connection handed out by a ConnectionPool, passing most calls straight to the
 * wrapped connection and adding a per-connection cache of prepared statements stored under
 * caller-chosen keys. The wrapper holds the physical connection and its owning pool until
 * release() clears both. After that, close, closeNoRelease, setAutoCommit and isClosed treat the
 * wrapper as closed, while the other pass-throughs still dereference the cleared field. close()
 * empties the statement cache, detaches from the pool and then closes the physical connection, so
 * the pool is never called. A wrapper finalized while still attached hands itself back through the
 * pool's releaseConnection. The holdability, savepoint, generated-key, LOB, array, struct,
 * client-info, schema, validity, abort, network-timeout and unwrapping methods throw
 * UnsupportedOperationException.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

public class ConnectionPoolConnection implements java.sql.Connection
{
  public static final String copyrightNotice = 
  "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
  "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or " + 
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  
  //for tracing purposes
  static final String CLASSNAME = "ConnectionPoolConnection";
  
  /**
   * Shared counter that numbers wrappers in creation order; as a short it wraps from 32767 to
   * -32768 after that many constructions.
   */
  static short idcount = 0;
  /**
   * Number taken from idcount at construction, shown by toString to tell wrappers apart.
   */
  short instanceid = 0;
  /**
   * Wrapped physical connection; null once release() or finalize has run, which is how the null
   * checks recognise a detached wrapper.
   */
  private java.sql.Connection conn_ = null;
  private boolean traceInfo = DSYUtilities.tracingInfo();
  /**
   * Created lazily by getCachedPreparedStatement and set back to null by
   * closeCachedPreparedStatements, so null means nothing is cached.
   */
  private Hashtable pStmts = null;         // For caching prepared statements
  /**
   * Non-null only while attached; finalize uses it to return this wrapper, and close() clears it
   * so that an already closed connection is not handed back.
   */
  private ConnectionPool connPool_ = null; // for connPool_.releaseConnection(this);
  /**
   * Zero until a caller sets it; this class only stores and returns it.
   */
  private long startTime = 0;

  // Create a connection that wraps the given connection.
  // Package scope because only those in this package need
  // to create this object.
  ConnectionPoolConnection(Connection iConn, ConnectionPool iConnPool)
  {
    conn_ = iConn;
    connPool_ = iConnPool;
	// Pre-increment, so the first wrapper gets 1.
	instanceid = ++idcount;
  }

  // Methods that must pass through to underlying connection

  public Statement createStatement() throws SQLException
  {
    return conn_.createStatement();
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException
  {
    return conn_.prepareStatement(sql);
  }

  public CallableStatement prepareCall(String sql) throws SQLException
  {
    return conn_.prepareCall(sql);
  }

  public String nativeSQL(String query) throws SQLException
  {
    return conn_.nativeSQL(query);
  }

  public void setAutoCommit(boolean enableAutoCommit) throws SQLException
  {
    // After release this call is silently ignored instead of failing.
    if (conn_ == null)
      return;
    conn_.setAutoCommit(enableAutoCommit);
  }

  public boolean getAutoCommit() throws SQLException
  {
    return conn_.getAutoCommit();
  }

  public void commit() throws SQLException
  {
    conn_.commit();
  }

  public void rollback() throws SQLException
  {
    conn_.rollback();
  }

  public void close() throws SQLException
  {
    if (conn_ == null)
      return;
    // close the cached prepared statements before the connection itself
    closeCachedPreparedStatements();
    // Keep the physical connection, because release() clears conn_ before it can be closed.
    Connection tConn = conn_;
    // Clearing connPool_ here keeps finalize from handing this closed connection back to the pool.
    release();
    tConn.close();
  }

  public void closeNoRelease() throws SQLException
  {  
	// Unlike close(), the references stay set, so isClosed then asks the physical connection and
	// finalize still returns the wrapper to the pool.
	if (conn_ == null) return;
    closeCachedPreparedStatements();
    conn_.close();
  }

  public boolean isClosed() throws SQLException
  {
    if (conn_ == null)
      return true;
    return conn_.isClosed();
  }

  public DatabaseMetaData getMetaData() throws SQLException
  {
    return conn_.getMetaData();
  }

  public void setReadOnly(boolean readOnly) throws SQLException
  {
    conn_.setReadOnly(readOnly);
  }

  public boolean isReadOnly() throws SQLException
  {
    return conn_.isReadOnly();
  }

  public void setCatalog(String catalog) throws SQLException
  {
    conn_.setCatalog(catalog);
  }

  public String getCatalog() throws SQLException
  {
    return conn_.getCatalog();
  }

  public void setTransactionIsolation(int level) throws SQLException
  {
    conn_.setTransactionIsolation(level);
  }

  public int getTransactionIsolation() throws SQLException
  {
    return conn_.getTransactionIsolation();
  }

  public SQLWarning getWarnings() throws SQLException
  {
    return conn_.getWarnings();
  }

  public void clearWarnings() throws SQLException
  {
    conn_.clearWarnings();
  }

  // For internal use only

  void release()
  {
    // Detaches without closing anything; the physical connection and any cached statements are
    // left to whoever still holds them.
    conn_ = null;
    connPool_ = null;
  }

  Connection getConnection()
  {
    return conn_;
  }

  /**
   * Runs when the collector reclaims the wrapper; only a wrapper that was never released or closed
   * reaches the pool here.
   */
  public void finalize()
  {
    try
    {
	  if (connPool_ != null)
	  {  
	    if (traceInfo) DSYUtilities.traceInfo(
	      CLASSNAME, "finalize", "Releasing " + toString());
        connPool_.releaseConnection(this);
	  }
    }
    catch (Exception e)
    {
      //ignore any exception
    }
    finally
    {
	  // Clear the references in the finally block so that
	  // they are dropped in every case.
      conn_ = null;
      connPool_ = null;
    }
  }
  
  public String toString()
  {
  	// Gives, for example, "ConnPoolConn 3: Conn@null" for wrapper 3 after release, or the wrapped
  	// connection's hash code in place of null while attached.
  	return ("ConnPoolConn " + instanceid + ": Conn@" + (conn_ == null ? null : String.valueOf(conn_.hashCode())));
  }

  //
  // Wrapping
  //
  public Statement createStatement(int resultSetType, int resultSetCurrency)
    throws SQLException
  { return conn_.createStatement(resultSetType, resultSetCurrency);
  }

  public PreparedStatement prepareStatement(String sql,
     int resultSetType, int resultSetCurrency)
     throws SQLException
  { return conn_.prepareStatement(sql, resultSetType, resultSetCurrency);
  }

  public CallableStatement prepareCall(String sql, 
    int resultSetType, int resultSetCurrency)
    throws SQLException
  { return conn_.prepareCall(sql, resultSetType, resultSetCurrency);
  }

  public void setTypeMap(Map map)
    throws SQLException
  { conn_.setTypeMap(map);
  }

  public Map getTypeMap()
    throws SQLException
  { return conn_.getTypeMap();
  }

  /**
   * Returns the statement stored under key, preparing sql on the wrapped connection only on the
   * first request for that key. A later call with the same key and different sql gets the earlier
   * statement. Statements stay open until closeCachedPreparedStatements, close or closeNoRelease.
   * Hashtable rejects a null key with a NullPointerException.
   */
  public PreparedStatement getCachedPreparedStatement(Object key, String sql)
    throws SQLException
  { 
    if (pStmts == null)
    { pStmts = new Hashtable();
      PreparedStatement ps = conn_.prepareStatement(sql);
      pStmts.put(key, ps);
      return ps;
    }
    Object obj = pStmts.get(key);
    if (obj == null)
    { 
      PreparedStatement ps = conn_.prepareStatement(sql);
      pStmts.put(key, ps);
      return ps;
    }
    // This second lookup yields the same object already found above.
    return (PreparedStatement) pStmts.get(key);
  }
  
  /**
   * Closes each cached statement and drops the table. The first close that throws ends the loop,
   * and the table is dropped in either case, so later lookups prepare fresh statements.
   */
  public void closeCachedPreparedStatements()
  {
    if (pStmts == null)
      return;
    try
    {
      Enumeration enumeration = pStmts.elements();
      while (enumeration.hasMoreElements())
      {
        PreparedStatement ps = (PreparedStatement) enumeration.nextElement();
        ps.close();
      }
    }
    catch (Exception ex)
    {
      /* ignore */
    }
    pStmts = null;
  }
  
  // Not implemented
  public Statement createStatement(int resultSetType, int resultSetCurrency , int resultSetHoldability) throws SQLException
  { throw new UnsupportedOperationException();
  }
  
  // Not implemented
  public int getHoldability() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetCurrency, int resultSetHoldability ) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetCurrency, 
  	                                        int resultSetHoldability) throws SQLException
  { throw new UnsupportedOperationException();
  }
  
  // Not implemented
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
  { throw new UnsupportedOperationException();
  }
  
  // Not implemented
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes)  throws SQLException
  { throw new UnsupportedOperationException();
  }
  
  // Not implemented
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
  { throw new UnsupportedOperationException();
  }
  
  // Not implemented
  public void setHoldability(int holdability) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Savepoint setSavepoint() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Savepoint setSavepoint(String name) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void rollback(Savepoint savepoint) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void releaseSavepoint(Savepoint savepoint) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Clob createClob() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Blob createBlob() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public NClob createNClob() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public SQLXML createSQLXML() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public boolean isValid(int timeout) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void setClientInfo(String name, String value)
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void setClientInfo(Properties properties)
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public String getClientInfo(String name) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Properties getClientInfo() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void setSchema(String schema) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public String getSchema() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void abort(Executor executor) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public int getNetworkTimeout() throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public <T> T unwrap(Class<T> iface) throws SQLException
  { throw new UnsupportedOperationException();
  }

  // Not implemented
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  { throw new UnsupportedOperationException();
  }

  /**
   * Null after release, close or finalize.
   */
  public ConnectionPool getConnPool()
  {
    return connPool_;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public void setStartTime(long time)
  {
    startTime = time;
  }
}
