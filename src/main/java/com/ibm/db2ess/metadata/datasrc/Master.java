package com.ibm.db2ess.metadata.datasrc;

import com.ibm.db2ess.metadata.factory.ColumnFactory;
import com.ibm.db2ess.metadata.factory.IndexFactory;
import com.ibm.db2ess.metadata.factory.TableFactory;
import com.ibm.db2ess.repl.DB2TriggerReplicationEngine;
import com.ibm.db2ess.repl.TriggerReplicationEngine;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A source database. It also acts as the factory for the table, column and index info objects of
 * its own database type.
 */
public abstract class Master extends DataSource
    implements TableFactory, ColumnFactory, IndexFactory
{

    /**
     * Creates a table info object of the type fitting this database.
     */
    abstract public RDbTableInfo createTable();

    /**
     * Creates a column info object of the type fitting this database.
     */
    abstract public RDbColumnInfo createColumn();

    /**
     * Creates an index info object of the type fitting this database.
     */
    abstract public RDbIndexInfo createIndex();

    /**
     * A master is never a mirror.
     */
    public boolean isMirror() {
        return false;
    }

    /** Unsupported because only mirror databases have sync windows. */
    public int getSyncWindow() {
        // Callers should check isMirror() before asking for a sync window.
        throw new UnsupportedOperationException(
            "Master databases do not have sync windows.");
    }

    /**
     * Unsupported because a database may have multiple mirrors.
     */
    public Mirror getMirror() {
        // A specific mirror has to be reached through the Mirror objects themselves.
        throw new UnsupportedOperationException(
            "A master database may have multiple mirrors. I don't know which one you are asking for.");
    }

    /**
     * Masters have no custom logic to load; does nothing.
     * @param conn  connection to the subscription database
     */
    public void loadCustomLogic(Connection conn) throws SQLException {
    }

    /** Depending on driver, get the correct replication engine. */
    public TriggerReplicationEngine createReplicationEngine() {
        // DB2 is the default; subclasses for other databases, such as OracleJdbcMaster, override
        // this.
        return new DB2TriggerReplicationEngine();
    }

    public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
