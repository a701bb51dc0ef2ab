// Stand-in for the administration host's common.Context (host not available): carries one SQL call's connection, statement text, result and error.
package common;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Context {
    private Retryable retry;
    private Connection connection;
    private String sql;
    private ResultSet resultSet;
    private SQLException sqlException;
    private Exception exception;

    public Context() {
    }

    public Context(Retryable retry) {
        this.retry = retry;
    }

    public Retryable getRetry() { return retry; }
    public Connection getConnection() { return connection; }
    public void setConnection(Connection c) { connection = c; }
    public String getSQL() { return sql; }
    public void setSQL(String s) { sql = s; resultSet = null; sqlException = null; exception = null; }
    public ResultSet getResultSet() { return resultSet; }
    public void setResultSet(ResultSet rs) { resultSet = rs; }
    public SQLException getSQLException() { return sqlException; }

    public void setException(Exception e) {
        exception = e;
        if (e instanceof SQLException) sqlException = (SQLException) e;
    }

    public Exception getException() { return exception; }

    /** True when the last call failed. */
    public boolean apiError() { return exception != null; }

    public boolean hasAnyMessage() { return exception != null; }

    /** The messages of the last failure (empty when none). */
    public java.util.Vector getErrorMsg() {
        java.util.Vector v = new java.util.Vector();
        if (exception != null) v.addElement(String.valueOf(exception.getMessage()));
        return v;
    }
}
