package com.ibm.db2ess.metadata.sub;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.SyncDomain;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.exceptions.CannotBlockSubscriptionException;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionDoesNotExistException;
import com.ibm.db2ess.metadata.util.ProgressListener;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Abstract base class for all types of subscriptions.
 *
 * All subscriptions have a timestamp, stored together with the other subscription
 * attributes in dsy.subscriptions.
 */
public abstract class Sub extends SyncDomain {
    /** The name of this class. */
    private static final String CLASSNAME = "Sub";
    /** subscription type for JDBC */
    public static final int SUB_TYPE_JDBC = 1;

    /** subscription type for DPropR */
    public static final int SUB_TYPE_DPROPR = 2;

    /** subscription type for UPLOAD */
    public static final int SUB_TYPE_UPLOAD = 4;

    /** subscription type for FILE */
    public static final int SUB_TYPE_FILE = 8;

    /** subscription type for custom */
    public static final int SUB_TYPE_CUSTOM = 16;

    /** subscription type for configuration */
    public static final int SUB_TYPE_CONFIG = 32;

    /** Encryption level for this subscription: none. */
    public static final int ENCRYPTION_LEVEL_NONE = 0;

    /** Encryption level for this subscription: 8 byte key. */
    public static final int ENCRYPTION_LEVEL_KEY8 = 1;

    /** Encryption level for this subscription: 16 byte key. */
    public static final int ENCRYPTION_LEVEL_KEY16 = 2;

    /** The subscription description. */
    protected String description_;
    /** The subscription adapter id. */
    protected String adapterId_;

    /** The subscription timestamp. */
    protected Timestamp timestamp_;

    /** The encryption level for this subscription, Sub.ENCRYPTION_LEVEL_NONE etc. */
    protected int encryptionLevel_;

    /**
     * Block flag for this subscription.
     */
    protected boolean block_;

    /**
     * Device type mask for the device types this subscription is allowed for.
     */
    protected String deviceTypes_;

    /**
     * Block-until-replication flag for this subscription.
     */
    protected boolean blockUntilRepl_;

    /** The adapter of this subscription. */
    protected Adapter adapter_;

    /**
     * Return whether this object is valid. If not, the last error is given in method
     * getLastError().
     */
    public boolean isValid() {
        return lastError == null;
    }

    /**
     * Get the last error.
     * @see #isValid()
     */
    public Exception getLastError() {
        return lastError;
    }

    /**
     * Set the last error.
     * @see #isValid()
     */
    public void setLastError(Exception lastError) {
        this.lastError = lastError;
    }

    /**
     * Last known error. If not null the object is considered not valid.
     * @see #isValid()
     */
    protected Exception lastError;

    /**
     * Part of the construction of an object from a ResultSet.
     * The subscription columns are always read from the first columns of the row.
     */
    public void construct(ResultSet rs, int offset) throws SQLException {
        // The offset argument is not used; the nine subscription columns are always read from
        // positions 1 to 9, in the order of SUB_COLUMNS. A negative stored encryption level is
        // read as ENCRYPTION_LEVEL_NONE, and a block or block_until_repl value other than "Y",
        // including null, is read as false.
        byteId_ = rs.getBytes(1);
        id_ = DSYUtilities.toHex(byteId_);
        name_ = rs.getString(2);
        description_ = rs.getString(3);
        adapterId_ = DSYUtilities.toHex(rs.getBytes(4));
        timestamp_ = rs.getTimestamp(5);
        encryptionLevel_ = rs.getInt(6);
        if (encryptionLevel_ < 0) {
            encryptionLevel_ = ENCRYPTION_LEVEL_NONE;
        }
        block_ = "Y".equals(rs.getString(7));
        deviceTypes_ = rs.getString(8);
        blockUntilRepl_ = "Y".equals(rs.getString(9));

        Debug.ASSERT(true);
    }

    /**
     * Delete statements used by getDeleteStmt; the id form is preferred and the name form is used
     * only while byteId_ is still null.
     */
    static final String SQL_DELETE_SUB_BY_ID =
        "delete from dsy.subscriptions where id=?";
    static final String SQL_DELETE_SUB_BY_NAME =
        "delete from dsy.subscriptions where name=?";

    /**
     * Get a PreparedStatement used for this subscription.
     */
    protected PreparedStatement getDeleteStmt(Connection con) throws SQLException {
        PreparedStatement pStmt;

        if (byteId_ != null) {
            pStmt = con.prepareStatement(SQL_DELETE_SUB_BY_ID);
            pStmt.setBytes(1, byteId_);
        } else {
            pStmt = con.prepareStatement(SQL_DELETE_SUB_BY_NAME);
            pStmt.setString(1, name_);
        }

        return pStmt;
    }

    /**
     * Get a GUI view of the object.
     * @return null by default
     */
    public Object getGUI() {
        return null;
    }

    static final String SQL_INSERT_SUB =
        "insert into dsy.subscriptions(id, name, description, adapter_id, timestamp, " +
            "encryption_level, block, device_types, block_until_repl) values(generate_unique(),?,?,?,?,?,?,?,?)";

    /**
     * Get a PreparedStatement used for this subscription.
     */
    protected PreparedStatement getInsertStmt(Connection con) throws SQLException {
        // The id is produced by generate_unique() in the database, so this statement never binds
        // byteId_ and does not set it; getLoadIdStmt reads it back by name. Parameters must follow
        // the column order of SQL_INSERT_SUB.
        PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_SUB);
        int param = 1;
        pStmt.setString(param++, name_);
        pStmt.setString(param++, description_);
        pStmt.setBytes(param++, DSYUtilities.toDecimal(adapterId_));
        pStmt.setTimestamp(param++, timestamp_);
        // A negative level is stored as ENCRYPTION_LEVEL_NONE, the same rule construct applies on
        // reading.
        pStmt.setInt(param++, encryptionLevel_ < ENCRYPTION_LEVEL_NONE
            ? ENCRYPTION_LEVEL_NONE : encryptionLevel_);
        pStmt.setString(param++, block_ ? "Y" : "N");
        pStmt.setString(param++, deviceTypes_);
        pStmt.setString(param++, blockUntilRepl_ ? "Y" : "N");

        return pStmt;
    }

    /** Constant SQL select string. */
    static final String SQL_SELECT_SUB_ID =
        "select id from dsy.subscriptions where name=?";

    /**
     * Get a PreparedStatement used for this subscription.
     */
    protected PreparedStatement getLoadIdStmt(Connection con) throws SQLException {
        PreparedStatement pStmt = con.prepareStatement(SQL_SELECT_SUB_ID);
        pStmt.setString(1, name_);
        return pStmt;
    }

    /** Constant SQL column string. */
    static final String SUB_COLUMNS =
        " s.id, s.name, s.description, s.adapter_id, s.timestamp, " +
        "s.encryption_level, s.block, s.device_types, s.block_until_repl ";
    /**
     * Must match the number of columns in SUB_COLUMNS, which construct reads as 1 to 9.
     */
    static final int SUB_COLUMN_COUNT = 9;
    /**
     * Get a PreparedStatement used for this subscription.
     * @param con for the metadata database
     */
    protected PreparedStatement getLoadStmt(Connection con) throws SQLException {
        PreparedStatement pStmt;
        // Left outer joins give one row for any subscription kind; the columns of the detail
        // tables that hold no row for this id come back null.
        final String sql = "select " +
                SUB_COLUMNS + ", cs.other " +
                ", rs.repl_master_id, rs.repl_mirror_id, rs.target_database as repl_target_db, " +
                   "rs.apply_qualifier as repl_apply_qualifier, rs.mirror_only " +
                ", js.jdbc_master_id, js.jdbc_mirror_id, js.target_database as jdbc_target_database " +
                ", fs.source as fs_source, fs.target as fs_target, fs.dirty as fs_dirty, "
                    + " fs.refresh_timestamp as fs_refresh_timestamp " +
                "from ((((dsy.subscriptions s "+
                "left outer join dsy.custom_subscriptions cs on s.id=cs.subscription_id) " +
                "left outer join dsy.repl_subscriptions rs on s.id=rs.subscription_id) " +
                "left outer join dsy.jdbc_subscriptions js on s.id=js.subscription_id) " +
                "left outer join dsy.file_subscriptions fs on s.id=fs.subscription_id) " +
                " where ";
        // Only one row is read even if the name matches several subscriptions.
        final String suffix = "  fetch first row only for read only";

        // The id is preferred; the name is used only while byteId_ is still null, for example
        // before the id has been loaded.
        if (byteId_ != null) {
            pStmt = con.prepareStatement(sql + "s.id=?" + suffix);
            pStmt.setBytes(1, byteId_);
        } else {
            pStmt = con.prepareStatement(sql + "s.name=?" + suffix);
            pStmt.setString(1, name_);
        }

        return pStmt;
    }

    /** Constant SQL update string. */
    static final String SQL_UPDATE_SUB =
        "update dsy.subscriptions set name=?, description=?, adapter_id=?, timestamp=?, " +
        "encryption_level=?, block=?, device_types=?, block_until_repl=? " +
        "where id=?";

    /**
     * Get an updateable PreparedStatement used for dml changes to this subscription.
     */
    protected PreparedStatement getUpdateStmt(Connection con) throws SQLException {
        // byteId_ is bound last for the where clause, so the id must already be loaded; renaming
        // is possible because the row is found by id, not by name.
        PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_SUB);
        int param = 1;
        pStmt.setString(param++, name_);
        pStmt.setString(param++, description_);
        pStmt.setBytes(param++, DSYUtilities.toDecimal(adapterId_));
        pStmt.setTimestamp(param++, timestamp_);
        pStmt.setInt(param++, encryptionLevel_ < ENCRYPTION_LEVEL_NONE
            ? ENCRYPTION_LEVEL_NONE : encryptionLevel_);
        pStmt.setString(param++, block_ ? "Y" : "N");
        pStmt.setString(param++, deviceTypes_);
        pStmt.setString(param++, blockUntilRepl_ ? "Y" : "N");
        pStmt.setBytes(param++, byteId_);
        return pStmt;
    }

    /**
     * Get the subscription adapter.
     */
    public Adapter getAdapter() {
        return adapter_;
    }

    /**
     * Get the subscription adapter id.
     */
    public String getAdapterId() {
        return adapterId_;
    }

    /**
     * Get the subscription block flag.
     */
    public boolean isBlock() {
        return block_;
    }

    /**
     * Get the subscription's blocking-until-replicated flag.
     */
    public boolean isBlockUntilReplicate() {
        return blockUntilRepl_;
    }

    /**
     * Get the subscription description.
     */
    public String getDescription() {
        return description_;
    }

    /**
     * Get the device types allowed for this subscription.
     */
    public String getDeviceTypes() {
        return deviceTypes_;
    }

    /**
     * Get the subscription encryption level.
     * Sub.ENCRYPTION_LEVEL_NONE etc.
     */
    public int getEncryptionLevel() {
        return encryptionLevel_;
    }

    /**
     * Get the encryption level to use for a specific device.
     * Devices of type 10, 11 and 12 have no encryption, other ones
     * obey the subscription encryption setting.
     */
    public int getEncryptionLevel(Device d) {
        // d and its type must not be null. The device types are compared as strings.
        final String type = d.getType();
        if (type.equals("10")
                || type.equals("11")
                || type.equals("12")) {
            return ENCRYPTION_LEVEL_NONE;
        } else {
            return encryptionLevel_;
        }
    }

    /**
     * Get the subscription timestamp.
     */
    public Timestamp getTimestamp() {
        return timestamp_;
    }

    /**
     * Set the subscription adapter.
     * Also sets the adapterId.
     * @see #setAdapterId
     * @see #getAdapterId
     */
    public void setAdapter(Adapter adapter) {
        // adapterId_ follows the adapter; null clears both.
        adapter_ = adapter;
        // Keep adapterId_ in line with the adapter
        adapterId_ = (adapter == null ? null : adapter.getId());
    }

    /**
     * Set the subscription adapter id.
     * @see #setAdapter
     */
    public void setAdapterId(String adapterId) {
        // adapter_ is left unchanged, so it can differ from adapterId_ until setAdapter is called.
        adapterId_ = adapterId;
    }

    /**
     * Set the subscription block flag.
     */
    public void setBlock(boolean block) {
        block_ = block;
    }

    /**
     * Set the subscription's blocking-until-replicated flag.
     */
    public void setBlockUntilReplicate(boolean block) {
        blockUntilRepl_ = block;
    }

    /**
     * Set the subscription description.
     */
    public void setDescription(String description) {
        // The description is stored trimmed by StrUtil.trim.
        description_ = StrUtil.trim(description);
    }

    /**
     * Set the device types allowed for this subscription.
     */
    public void setDeviceTypes(String deviceTypes) {
        deviceTypes_ = StrUtil.trim(deviceTypes);
    }

    /**
     * Set the subscription encryption level.
     * NONE, KEY8 or KEY16.
     */
    public void setEncryptionLevel(int encryptionLevel) {
        encryptionLevel_ = encryptionLevel;
    }

    /**
     * Set the subscription timestamp.
     */
    public void setTimestamp(Timestamp timestamp) {
        timestamp_ = timestamp;
    }

    /**
     * These type checks return false here; each subclass returns true for its own kind.
     */
    public boolean isTypeJdbc() {
        return false;
    }

    public boolean isTypeDPropR() {
        return false;
    }

    public boolean isTypeUpload() {
        return false;
    }

    public boolean isTypeFile() {
        return false;
    }

    public boolean isTypeCustom() {
        return false;
    }

    public boolean isTypeRDb() {
        return false;
    }

    /**
     * Get the subscription type.
     * SUB_TYPE_JDBC etc.
     */
    abstract public int getType();

    /**
     * Create a subscription as an object.
     * Make sure the subscription is persisted into the database.
     */
    abstract public void create(Connection con, ProgressListener l) throws SQLException;

    /**
     * Drop a subscription, together with the mirror tables of RDb subscriptions.
     *
     * @param conn Connection to the metadata database
     * @param l Listener that handles progress and error messages
     * @param stopOnError If TRUE, problems stop execution of the method.
     *          If FALSE, problems are reported or traced without stopping the execution of the
     *          method.
     */
    public void drop(Connection conn, ProgressListener l, boolean stopOnError) throws SQLException {
        // Order of steps: block the subscription and wait until its thread is quiesced, block the
        // mirror and request replication, commit, drop the mirror tables, delete the metadata rows
        // and commit again. The finally block undoes the blocking. With stopOnError false, each
        // failed step is reported or traced and the next step still runs.
        boolean blocked = false;
        boolean dropped = false;
        Mirror mirror = null;
        Master master = null;
        DSYDatabase mirrorDb = null;
        DSYDatabase masterDb = null;

        try {
            if (DSYUtilities.tracingEntry()) {
                DSYUtilities.traceEntry(CLASSNAME, "drop", new Object[] { conn, l });
            }

            // A null listener is replaced here, but the finally block still checks for null.
            if (l == null) {
                l = Util.simpleProgressListener;
            }

            // Check subscription for previous errors
            if (!isValid() && lastError != null) {
                l.onSendBackMessage(Messages.getText(Messages.DSYG017E,
                        new String[] { lastError.getMessage() }));
                if (stopOnError) {
                    throw lastError;
                }
            }

            l.onSendBackMessage(Messages.getText(Messages.DSYT024I, new String[] { getName() }));
            // A failed block only stops the drop when stopOnError is true. blockSub writes the
            // block even when it returns false, so the finally block must undo it either way.
            boolean quiesced = MetaData.blockSub(getId());
            blocked = true;
            if (!quiesced && stopOnError) {
                throw new CannotBlockSubscriptionException(this);
            }

            if (!BlockMechanism.getSingleInstance(false).isSubscriptionThreadQuiesced(getId()) &&
                                stopOnError) {
                throw new CannotBlockSubscriptionException(this);
            }

            // Only RDb subscriptions that are not upload subscriptions have a mirror to block and
            // tables to drop. DPropR subscriptions skip the master connection.
            if (isTypeRDb() && !isTypeUpload()) {
                if (isTypeRDb()) {
                    RDbSub rdbSub = (RDbSub) this;
                    mirror = rdbSub.getMirror();
                    if (!isTypeDPropR()) {
                        masterDb = rdbSub.getMaster().connect();
                    }
                }

                if (mirror == null && stopOnError) {
                    throw new Exception("Mirror db for RDb subscription " + getName() +
                        " is null.");
                }
                // With the master unreachable, the mirror is neither blocked nor replicated, and
                // its tables are not dropped further down. The subscription rows are still
                // deleted.
                if (masterDb == null && !isTypeDPropR()) {
                    l.onSendBackMessage(Messages.getText(Messages.DSYG003E, new String[] {
                        getMaster().getDatabase() }));
                } else if (mirror != null) {
                    l.onSendBackMessage(Messages.getText(Messages.DSYG014I, new String[] {
                        mirror.getDatabase() }));
                    if (stopOnError) {
                        mirror.block();
                        blocked = true;
                    } else {
                        try {
                            mirror.block();
                        } catch (Exception e) {
                            DSYUtilities.traceException(CLASSNAME, "drop", e);
                        }
                        blocked = true;
                    }

                    // Replication is requested only when the subscription does not already block
                    // until replication.
                    if (!isBlockUntilReplicate()) {
                        l.onSendBackMessage(Messages.getText(Messages.DSYG018I,
                            new String[] { mirror.getDatabase() }));
                        if (stopOnError) {
                            mirror.requestReplication(conn);
                        } else {
                            try {
                                mirror.requestReplication(conn);
                            } catch (Exception e) {
                                DSYUtilities.traceException(CLASSNAME, "drop", e);
                            }
                        }
                    }
                }
            } else {
                // Without a mirror, blocked is set so that the finally block unblocks the
                // subscription in the metadata if the drop does not finish.
                blocked = true;
            }

            // Commits the work done through conn so far, including the replication request, before
            // the mirror database is touched.
            conn.commit();

            // Mirror tables are dropped only when the master was reached or the subscription is
            // DPropR, matching the blocking branch above.
            if ((masterDb != null || isTypeDPropR()) && isTypeRDb() && !isTypeUpload()
                    && mirror != null) {
                RDbSub rdbSub = (RDbSub) this;
                Connection mirrCon = null;
                mirrorDb = mirror.connect();
                if (mirrorDb == null) {
                    if (stopOnError) {
                        throw new CannotConnectToDatabaseException(mirror);
                    }
                } else {
                    mirrCon = mirrorDb.getConnection();
                }

                if (mirrCon == null && stopOnError) {
                    throw new CannotConnectToDatabaseException(mirror);
                }
                // The tables are taken from the RDbSub. With stopOnError false, mirrCon may be
                // null here.
                dropTables(conn, mirrCon, rdbSub.getTables(), l, stopOnError);
            }

            l.onSendBackMessage(Messages.getText(Messages.DSYG015I));
            // dropped is set only after this commit succeeds, so a failure anywhere before it
            // leaves the subscription to be unblocked in the finally block.
            delete(conn);
            conn.commit();

            // successfully dropped
            dropped = true;
        } catch (SQLException ex) {
            // Everything not yet committed on conn is rolled back. Other exceptions are turned
            // into an SQLException that keeps only the message.
            conn.rollback();
            DSYUtilities.traceException(CLASSNAME, "drop", ex);

            throw ex;
        } catch (Exception ex) {
            conn.rollback();
            DSYUtilities.traceException(CLASSNAME, "drop", ex);

            throw new SQLException(ex.getMessage());
        } finally {
            // The subscription is unblocked in the metadata only if the
            // drop failed; after a successful drop its rows no longer exist. When there is a
            // mirror, the mirror is unblocked whether the drop succeeded or failed.
            if (blocked) {
                if (!dropped) {
                    try {
                        if (l != null) {
                            l.onSendBackMessage(Messages.getText(Messages.DSYT025I,
                                new String[] {getName() }));
                        }
                        MetaData.unblockSub(getId());
                    } catch (Exception ex) {
                        DSYUtilities.traceException(CLASSNAME, "drop", ex);
                        // An exception thrown from this finally block replaces any exception
                        // already propagating from the try block.
                        throw new SQLException(Messages.getText(Messages.DSYT008E,
                            new String[] { getName() }));
                    }
                }
                if (mirror != null) {
                    if (l != null) {
                        l.onSendBackMessage(Messages.getText(Messages.DSYG016I,
                            new String[] { mirror.getDatabase() }));
                    }
                    mirror.unblock();
                }
            } else {
                if (mirror != null) {
                    if (l != null) {
                        l.onSendBackMessage(Messages.getText(Messages.DSYG016I,
                            new String[] { mirror.getDatabase() }));
                    }
                    mirror.unblock();
                }
            }

            if (DSYUtilities.tracingExit()) {
                DSYUtilities.traceExit(CLASSNAME, "drop", new Object[] { conn, l });
            }
        }
    }

    /**
     * Edit a subscription as an object.
     * Make sure the subscription is persisted into the database.
     */
    abstract public void edit(Connection con, ProgressListener l) throws SQLException;

    /**
     * The base version only writes a trace line. Subclasses that have mirror tables override it.
     */
    protected void dropTables(Connection conn, Connection mirrCon, RDbTableInfo[] tablesToDrop,
        ProgressListener l, boolean stopOnError) throws Exception {
        DSYUtilities.traceInfo(CLASSNAME, "dropTables",
            "Unimplemented method dropTables in Sub");
    }

    /** Copyright notice. */
    static public final String copyrightNotice =
        "Licensed Materials - Property of Acme Software (c) Copyright Acme Software " +
        "1999, 2003     " +
        "All Rights Reserved.  US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule " +
        "Contract with Acme Software.";

    /**
     * Get the master database or null for non-RDbSub.
     */
    public Master getMaster() {
        return null;
    }

    /**
     * Get the mirror database or null for non-RDbSub.
     */
    public Mirror getMirror() {
        return null;
    }

    /**
     * The remove element carries only the Name attribute.
     */
    public void getDropXML(StringBuffer buff, int indent) {
        char[] space = Util.repeat(indent, Util.xmlspace);
        buff.append(Util.CRLF);
        buff.append(space);
        buff.append(RM_TAG_START);
        XMLUtil.addAttrib(buff, "Name", name_,
                          Util.repeat(indent + 1, Util.xmlspace));
        buff.append(Util.CRLF);
        buff.append(space);
        buff.append(RM_TAG_END);
    }

    /**
     * SubAdapter and DeviceTypes are written only when set. blockUntilRepl_ is not written.
     */
    protected void appendCommonSubXML(StringBuffer buff, int indent) {
        char[] space = Util.repeat(indent, Util.xmlspace);

        buff.append(space);

        XMLUtil.addAttrib(buff, "Name", name_, space);
        XMLUtil.addAttrib(buff, "Description", description_, space);

        if (adapter_ != null) {
            XMLUtil.addAttrib(buff, "SubAdapter", adapter_.getName(), space);
        }

        XMLUtil.addAttrib(buff, "EncryptionLevel",
                    String.valueOf(encryptionLevel_), space);
        XMLUtil.addAttrib(buff, "Block", block_ ? "Y" : "N",
                    space);
        if (deviceTypes_ != null) {
            XMLUtil.addAttrib(buff, "DeviceTypes",
                                Device.getFriendlyDeviceTypes(deviceTypes_), space);
        }
    }

    static final String RM_TAG_START = "<RemoveSubscription>";
    static final String RM_TAG_END =   "</RemoveSubscription>";

    public SQLException createAlreadyExistsException(SQLException e) {
        return new SubscriptionAlreadyExistsException(this, e);
    }

    public SQLException createDoesNotExistException(SQLException e) {
        return new SubscriptionDoesNotExistException(this, e);
    }

    static final String SQL_READ_BLOCK_UNTIL_REPL =
        "select block_until_repl from dsy.subscriptions where id=?";

    /**
     * Refresh the value of the field blockUntilReplicate from the ones stored in the server
     * @param con Connection used to read the database
     */
    public void refreshBlockUntilReplicate(Connection con) throws SQLException {
        // byteId_ must be loaded. If no row exists for it, the flag is set to true.
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            pStmt = con.prepareStatement(SQL_READ_BLOCK_UNTIL_REPL);
            pStmt.setBytes(1, byteId_);
            rs = pStmt.executeQuery();
            if (rs.next()) {
                blockUntilRepl_ = "Y".equals(rs.getString(1));
            } else {
                blockUntilRepl_ = true;
            }
        } finally {
            Util.close(rs);
            Util.close(pStmt);
        }
    }

    /**
     * Refresh the value of the field blockUntilReplicate from the ones stored in the server
     */
    public void refreshBlockUntilReplicate() {
        Connection con = null;
        // Autocommit is on, so the read runs outside any open transaction. Errors are only traced,
        // and the field keeps its previous value.
        try {
            con = MetaDataFactory.getConnection();
            con.setAutoCommit(true);
            refreshBlockUntilReplicate(con);
        } catch (Exception exc) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "refreshBlockUntilReplicate", exc);
            }
        } finally {
            MetaDataFactory.release(con);
        }
    }

    static final String SQL_UPDATE_BLOCK =
        "update dsy.subscriptions set block=? where id=?";
    static final String SQL_UPDATE_BLOCK_UNTIL_REPL =
        "update dsy.subscriptions set block_until_repl=? where id=?";

    /**
     * Update the value of the field block in the server
     * @param con Connection used to update the database
     */
    public void updateBlock(Connection con) throws SQLException {
        // byteId_ must be loaded; if no row has that id, nothing is updated and no error is
        // raised.
        PreparedStatement pStmt = null;

        try {
            pStmt = con.prepareStatement(SQL_UPDATE_BLOCK);
            pStmt.setString(1, block_ ? "Y" : "N");
            pStmt.setBytes(2, byteId_);
            pStmt.executeUpdate();
        } finally {
            Util.close(pStmt);
        }
    }

    /**
     * Update the value of the field block_until_repl in the server
     * @param con Connection used to update the database
     */
    public void updateBlockUntilReplicate(Connection con) throws SQLException {
        PreparedStatement pStmt = null;

        try {
            pStmt = con.prepareStatement(SQL_UPDATE_BLOCK_UNTIL_REPL);
            pStmt.setString(1, blockUntilRepl_ ? "Y" : "N");
            pStmt.setBytes(2, byteId_);
            pStmt.executeUpdate();
        } finally {
            Util.close(pStmt);
        }
    }

    /**
     * Update the value of the field block_until_repl in the server
     */
    public void updateBlockUntilReplicate() {
        Connection con = null;
        // Autocommit makes the update permanent immediately. Errors are only traced and are not
        // reported to the caller.
        try {
            con = MetaDataFactory.getConnection();
            con.setAutoCommit(true);
            updateBlockUntilReplicate(con);
        } catch (Exception exc) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "updateBlockUntilReplicate", exc);
            }
        } finally {
            MetaDataFactory.release(con);
        }
    }

    /**
     * Set the timestamp of all subscriptions to the current timestamp of the database.
     */
    public void updateTimestamp(Connection con) throws SQLException {
        Statement stmt = null;

        try {
            stmt = con.createStatement();
            // There is no where clause, so every subscription row gets the database's current
            // timestamp, not only this one.
            stmt.executeUpdate("update dsy.subscriptions set timestamp=current timestamp");
        } finally {
            Util.close(stmt);
        }
    }
}
