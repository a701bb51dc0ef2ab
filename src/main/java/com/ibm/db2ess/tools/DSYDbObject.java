/*
 * Holds the outcome of one executed SQL statement: either a result set or an update count,
 * together with the statement that produced it. Callers read the outcome through the getters and
 * then call close to release the result set and the statement. The setters let either value be
 * replaced after construction.
 */
package com.ibm.db2ess.tools;

import java.sql.ResultSet;
import java.sql.Statement;

public final class DSYDbObject {
    /**
     * Stays null when the update-count constructor or the no-argument constructor is used.
     */
    private ResultSet resultSet = null;
    /**
     * Stays 0 when the result-set constructor or the no-argument constructor is used, so 0 cannot
     * tell "no rows changed" apart from "not an update".
     */
    private int updateCount = 0;
    private Statement statement = null;
    
	public static final String copyrightNotice =
		"Licensed Materials -- Property of Acme Software Ltd.\n" +
		"(c) Copyright Acme Software Ltd., 2004-2004.\n" +
		"All Rights Reserved.\n" +
		"US Government Users Restricted Rights -\n" +
		"Use, duplication or disclosure restricted by\n" +
		"GSA ADP Schedule Contract with Acme Software Ltd."; 
    
    /**
	 * Constructor
	 */
    public DSYDbObject(ResultSet aResultSet, Statement aStatement) {
        this.resultSet = aResultSet;
        this.statement = aStatement;
    }
    
    /**
	 * Constructor
	 */
    public DSYDbObject(int aUpdateCount, Statement aStatement) {
        this.updateCount = aUpdateCount;
        this.statement = aStatement;
    }
     
    /**
	 * Constructor
	 */
    public DSYDbObject() {
    }
    
    
    /**
	 * toString
	 */
	public String toString() {
		// Reads the fields through the getters, so a closed object prints resultSet=null.
		return getClass().getName() + ": resultSet=" + getResultSet() + "; updateCount="+getUpdateCount();
	}
    
    /**
	 * close
	 */
	public void close() {
        // The result set is closed before its statement, and each close has its own try so a
        // failure on the first does not skip the second.
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        }
        catch (Exception e) {
        }
        finally {
            // Nulled in finally even when close throws, so a second call to close does nothing.
            resultSet=null;
            
        }
            
        try {
            if (statement != null) {
                statement.close();
            }
        }
        catch (Exception e) {
        }
        finally {
            statement=null;
        }
    }

    /**
     * Returns resultSet.
     * @return ResultSet
     */
    public ResultSet getResultSet() {
        return resultSet;
    }

    /**
     * Sets resultSet.
     * @param param The resultSet to set
     */
    public void setResultSet(ResultSet param) {
        this.resultSet = param;
    }

    /**
     * Returns updateCount.
     * @return int
     */
    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Sets updateCount.
     * @param param The updateCount to set
     */
    public void setUpdateCount(int param) {
        this.updateCount = param;
    }

    /**
     * Returns statement.
     * @return Statement
     */
    public Statement getStatement() {
        return statement;
    }

    /**
     * Sets statement.
     * @param param The statement to set
     */
    public void setStatement(Statement param) {
        this.statement = param;
    }

}
