/*
 * Finds replication sessions on a mirror database whose DSY.SESSIONMONITOR state is not 8, and
 * reports what a recovery would need for each affected device and relational subscription. run
 * checks the arguments and calls one of two methods: handleMirror, which scans every
 * device/subscription pair with such sessions, or handleDevice, which handles one named device.
 * Both lead to handleIncompleteSession. That method checks the session's input message store, gets
 * a device from prepareDevice, checks the CV tables through setupMirror, then calls
 * performRecovery and destroyDevice. In this class those protected steps only query and print, so
 * a subclass can override them to act.
 */
package com.ibm.db2ess.engines.mdsp.tools;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.conpool.ConnectionPool;
import com.ibm.db2ess.messagestores.DB2StoreFactory;
import com.ibm.db2ess.messagestores.MessageStore;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.messagestores.MessageStoreFactory;
import com.ibm.db2ess.messagestores.MessageStoreRepository;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.ROMirrorReplState;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.DBUtils;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Checks the DSY.SESSIONMONITOR table of a mirror database for replication
 * sessions that did not reach the final state (value = 8) and reports, per
 * device and subscription, the input message store contents and the CV
 * entries the mirror tables would need for a recovery run. A CV entry is
 * initialized to (sw Ver of table - 1, sw Ver of table - 1) when none exists.
 */

public class CheckRecovery {
    /**
     * Destination of all report lines; the constructor sets it and subclasses print to it too.
     */
    protected PrintStream out;

    public CheckRecovery(PrintStream out) {
        this.out = out;
    }

    /**
     * Runs the per-device check for every device/subscription pair on the mirror that has an
     * unfinished session, using the group given on the command line.
     */
    public void handleMirror(Mirror mirror, Group group) throws SQLException, MessageStoreException {
        ConnectionFactory mirConnFact = null;
        Connection mirConn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            mirConnFact = ((DataSource) mirror).connect();
            if (mirConnFact == null) {
                throw new CannotConnectToDatabaseException(mirror);
            }
            mirConn = mirConnFact.getConnection();
            if (mirConn == null) {
                throw new CannotConnectToDatabaseException(mirror);
            }

            // GROUP BY yields each device/subscription pair once, even when several of its
            // sessions are unfinished.
            String sqlQuerySM = "SELECT DEVICE_ID, SUBSCRIPTION_ID FROM DSY.SESSIONMONITOR WHERE STATE!=8 GROUP BY (DEVICE_ID, SUBSCRIPTION_ID)";

            pStmt = mirConn.prepareStatement(sqlQuerySM);
            out.println("Querying incomplete sessions for mirror: " + sqlQuerySM);
            rs = pStmt.executeQuery();
            while (rs.next()) {
                String devType_Id = rs.getString(1);
                String subId = rs.getString(2);
                // The subscription id stored in the monitor row is resolved through metadata; a
                // row whose subscription is unknown is reported and skipped, not treated as an
                // error.
                Sub sub = MetaData.getSubById(subId);
                if (sub == null) {
                    out.println("Subscription meta data not found, skipping: " + subId);
                    continue;
                }
                // Only a relational subscription has mirror tables to recover.
                if (!sub.isTypeRDb()) {
                    out.println("Subscription is not of type JDBC or DPROPR, skipping: " + subId);
                    continue;
                }
                // Passes the full type_id string as the device pattern, so it matches
                // handleDevice's exact-match test directly. A null user name makes handleDevice
                // take CLIENT_NAME from the row. handleDevice takes a second connection from the
                // factory while this result set is still open.
                handleDevice(mirror, sub, group, null, devType_Id);
            }
        } finally {
            DBUtils.close(rs);
            DBUtils.close(pStmt);
            // A connection is released only when both the factory and the connection were
            // obtained; if connect or getConnection fails, nothing was taken from the factory.
            if (mirConnFact != null && mirConn != null) {
                mirConnFact.release(mirConn);
            }
        }
    }

    /**
     * Finds the unfinished session of one device for one subscription and hands it to
     * handleIncompleteSession. likeDevice may be the full type_id string (from handleMirror) or
     * the bare device id (from run).
     */
    public void handleDevice(Mirror mirror, Sub sub, Group group, String userName, String likeDevice)
            throws SQLException, MessageStoreException {
        ConnectionFactory mirConnFact = null;
        Connection mirConn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            mirConnFact = ((DataSource) mirror).connect();
            if (mirConnFact == null) {
                throw new CannotConnectToDatabaseException(mirror);
            }
            mirConn = mirConnFact.getConnection();
            if (mirConn == null) {
                throw new CannotConnectToDatabaseException(mirror);
            }

            String subId = ((Domain) sub).getId();

            String sqlQuerySM = "SELECT DEVICE_ID, SESSIONNUM, STATE, CLIENT_NAME FROM DSY.SESSIONMONITOR "
                    + "WHERE DEVICE_ID like ? AND " + "SUBSCRIPTION_ID=? AND STATE!="
                    + 8;

            pStmt = mirConn.prepareStatement(sqlQuerySM);
            // The leading '%' matches any DEVICE_ID ending in likeDevice, so the database does the
            // rough filtering and the loop below does the exact test.
            pStmt.setString(1, "%" + likeDevice);
            pStmt.setString(2, subId);
            rs = pStmt.executeQuery();
            // Only the first row for the requested device is handled, and any further rows are ignored.
            boolean found = false;
            while (!found && rs.next()) {
                String devType_Id = rs.getString(1);
                // A row is kept when the whole value or the part after the first '_' equals
                // likeDevice. For likeDevice "abc", "PALM_abc" is kept, but "PALM_xabc" is dropped
                // because its suffix is "xabc".
                if (!devType_Id.equals(likeDevice)
                        && !devType_Id.substring(devType_Id.indexOf('_') + 1).equals(likeDevice)) {
                    continue;
                }
                found = true;
                int sessId = rs.getInt(2);
                int state = rs.getInt(3);
                // A user name given on the command line overrides the client name recorded with
                // the session.
                String user = (userName != null ? userName : rs.getString(4));
                handleIncompleteSession(mirror, mirConn, sub, group, user, devType_Id, sessId, state);
            }
            // Also reached when rows matched the LIKE pattern but none passed the exact test.
            if (!found) {
                out.println("No recovery required for device");
            }
        } finally {
            DBUtils.close(rs);
            DBUtils.close(pStmt);
            if (mirConnFact != null && mirConn != null) {
                mirConnFact.release(mirConn);
            }
        }
    }

    /**
     * Handles query result rows
     * 
     * @param sub -
     *            subscription for which data is being replicated
     * @param group -
     *            user group for the device
     * @param user -
     *            user name
     * @param devType_Id -
     *            device's type and id, separated by '_'
     * @param sessId -
     *            session number
     * @param state -
     *            session state
     */
    protected void handleIncompleteSession(Mirror mirror, Connection mirConn, Sub sub, Group group, String user,
            String devType_Id, int sessId, int state) throws MessageStoreException, SQLException {

        // Splits at the first '_': "PALM_abc_1" gives type "PALM" and id "abc_1". Without any '_',
        // indexOf returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
        int index = devType_Id.indexOf('_');
        String devType = devType_Id.substring(0, index);
        String devId = devType_Id.substring(index + 1);

        // Nothing further is done for the session unless its input store holds at least one
        // message.
        if (hasInputMessageStore(devId, ((Domain) sub).getId(), sessId)) {

            boolean removeDevice = false;
            // removeDevice records whether the device was missing before prepareDevice, so
            // destroyDevice can tell a device made only for this recovery from one that already
            // existed.
            Device device = MetaData.getDevicePlus(devId);
            if (device == null) {
                removeDevice = true;
            }

            // Null when no client has this name; prepareDevice then uses the device's own client
            // or the recovery user.
            Client client = MetaData.getClientByName(user);

            device = prepareDevice(group, client, devType, devId);
            client = device.getClient(); // just to be safe, when 'prepare' has
                                         // created non-existent client to
                                         // associate with the device

            setupMirror(mirror, mirConn, sub, client, device, sessId, state);
            // Called even when setupMirror returned early for state 0; the device is passed by id
            // only, without its type.
            performRecovery(((DataSource) mirror).getName(), ((Domain) sub).getName(), ((Domain) device).getId());
            // Runs after recovery so the cleanup decision can use the client that prepareDevice
            // attached.
            destroyDevice(device, removeDevice);
        } else {
            out.println("No data to recover from the message store");
        }
    }

    /**
     * Prepares the device's corresponding mirror tables for recovery
     * 
     * @param device
     */
    protected void setupMirror(Mirror mirror, Connection mirConn, Sub sub, Client client, Device device, int sessId,
            int state) throws SQLException, MessageStoreException {

        // check whether the last session is 'incomplete'
        if (state == 0) {
            // State 0 stops here, so no CV entries are checked or prepared for that session.
            out.println("Most recent message building session was incomplete " + "(devId="
                    + ((Domain) device).getId() + ", state=" + state + ", sub=" + ((Domain) sub).getName()
                    + ", sessId=" + sessId + ")");
            return;
        }
        // States 4 and the others differ only in the message; both go on to the CV checks below.
        if (state == 4) {
            out.println("Most recent staging session was incomplete (Device="
                    + ((Domain) device).getId() + ", state=" + state + ", sub=" + ((Domain) sub).getName() + ", sessId="
                    + sessId + ")");
        } else {
            out.println("Most recent staging session was successful (Device=" + ((Domain) device).getId()
                    + ", state=" + state + ", sub=" + ((Domain) sub).getName() + ", sessId=" + sessId + ")");
        }

        // run and handleMirror pass only relational subscriptions, so the subscription is an RDbSub.
        RDbSub rdbSub = (RDbSub) sub;
        // The cast fails with ClassCastException if a non-relational subscription reaches here.
        RDbTableInfo[] tableInfos = rdbSub.getTables();

        // for each mirror table, make sure the device has a record in the
        // corresponding CV table with values of (swVer-1, swVer-1), where
        // swVer is the current software version of the mirror

        for (int i = 0; i < tableInfos.length; i++) {
            // Each entry of the array is replaced by its mirror-side clone, which carries the CV
            // table suffix used below.
            tableInfos[i] = tableInfos[i].cloneToMirror();
            ROMirrorReplState replState = new ROMirrorReplState(false, mirConn);
            // The software version is read again from the mirror for each table. With swver 5, the
            // required CV entry is (4, 4).
            int swver = replState.getSWVer(mirConn);
            insertCVEntryForDeviceTable(device, (MirrorTableInfo) tableInfos[i], swver, mirConn);
        }

    }

    private void printMessageStoreStats() throws SQLException, MessageStoreException {
        MessageStoreFactory factory = MessageStoreRepository.getFactory();
        if (factory instanceof DB2StoreFactory) {

            // connect to the message store database
            ConnectionPool msgDbConnPool = DB2StoreFactory.CONPOOL;
            Connection msgDbConn = null;
            PreparedStatement pStmt = null;
            ResultSet rs = null;

            try {
                String sqlRecoverableInput = "SELECT SUM(MSG_LENGTH) "
                        + "FROM DSY.MSGSTORE "
                        + "WHERE IN_OUT='I' AND DELETED='N'";

                int sizeRecoverableInput = 0;

                String sqlLeftoverOutput = "SELECT SUM(MSG_LENGTH) "
                        + "FROM DSY.MSGSTORE "
                        + "WHERE IN_OUT='O' AND DELETED='N'";

                int sizeLeftoverOutput = 0;

                out.println(sqlRecoverableInput);
                out.println(sqlLeftoverOutput);

                msgDbConn = msgDbConnPool.getHighPriorityConnection(10);

                pStmt = msgDbConn.prepareStatement(sqlRecoverableInput);
                rs = pStmt.executeQuery();
                if (rs.next()) {
                    sizeRecoverableInput = rs.getInt(1);
                }
                DBUtils.close(rs);
                DBUtils.close(pStmt);

                pStmt = msgDbConn.prepareStatement(sqlLeftoverOutput);
                rs = pStmt.executeQuery();
                if (rs.next()) {
                    sizeLeftoverOutput = rs.getInt(1);
                }
                DBUtils.close(rs);
                DBUtils.close(pStmt);

                out.println("RecoverableInputSize=" + sizeRecoverableInput + " Bytes");
                out.println("LeftoverOutputSize=" + sizeLeftoverOutput + " Bytes");

            } finally {
                DBUtils.close(rs);
                DBUtils.close(pStmt);
                msgDbConnPool.releaseConnection(msgDbConn);
            }
        }
    }

    /**
     * Determines whether at least one message for the message store has its
     * input cached
     * 
     * @param devId -
     *            device id
     * @param subId -
     *            subscription id
     * @param sessId -
     *            session number in process
     * @return true if the input message store has any messages
     * @throws MessageStoreException
     */
    protected boolean hasInputMessageStore(String devId, String subId, int sessId) throws MessageStoreException {
        // The store is keyed by subscription id, device id and session number as text; session 12
        // is looked up as "12".
        MessageStore iStore = MessageStoreRepository.getInputStore(subId, devId, String.valueOf(sessId));
        int numMsgs = iStore.numberOfMessages();
        int maxMsgNum = iStore.maxMessageNumber();
        int size = iStore.getDataSize();
        out.println("Input store info" + " (numMsgs=" + numMsgs + ", " + "maxMsgNum=" + maxMsgNum + ", " + "size=" + size
                + ")");
        // Only the message count decides; maxMsgNum and size are printed for information.
        return (numMsgs > 0);
    }

    /**
     * Reports the recovery of the device; subclasses perform the actual
     * recovery
     * 
     * @param mirName
     *            = mirror name
     * @param subName
     *            = subscription name
     * @param devId
     *            = device id
     * @throws SQLException
     */
    protected void performRecovery(String mirName, String subName, String devId) throws SQLException {
        // In this class recovery is only announced; ForceRecovery also runs the engine.
        out.println("Perform recovery (mirror=" + mirName + ", subName=" + subName + ", devId=" + devId + ")");
    }

    /**
     * Checks a CV mirror table for a record of the device and reports the
     * record that would be inserted if none is found
     */
    protected int insertCVEntryForDeviceTable(Device device, MirrorTableInfo tableInfo, int swver, Connection mirConn)
            throws SQLException {
        int count = 0;
        // Builds the CV key in the same type_id form the session monitor uses: type "PALM" and id
        // "abc" give "PALM_abc".
        String devType_Id = device.getType() + '_' + ((Domain) device).getId();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try {
            String sqlQuery;
            // Each mirror table has its own CV table, named DSY.CV followed by the table's mirror
            // suffix.
            sqlQuery = "SELECT COUNT(*) FROM DSY.CV" + ((RDbTableInfo) tableInfo).getMirrorTableSuffix()
                    + " WHERE CLIENT=?";

            out.println("\tQuerying CV table for existing entry: " + sqlQuery);

            pStmt = mirConn.prepareStatement(sqlQuery);
            pStmt.setString(1, devType_Id);
            rs = pStmt.executeQuery();

            // COUNT(*) always returns exactly one row, so the result of next() is not checked.
            rs.next();
            count = rs.getInt(1);
            if (count > 0) {
                out.println("\tCV entry already exists, insert is not necessary");
            } else {
                // Here the statement is only printed, not run. With swver 5 it reads
                // values('PALM_abc', 4, 4).
                String sqlInsert = "insert into dsy.cv" + ((RDbTableInfo) tableInfo).getMirrorTableSuffix()
                        + " values('" + devType_Id + "', " + (swver - 1) + ", " + (swver - 1) + ")";
                out.println("\tCV needs a record: " + sqlInsert);
            }
        } finally {
            DBUtils.close(rs);
            DBUtils.close(pStmt);
        }
        // Returns the number of existing rows; ForceRecovery inserts only when this is 0.
        return count;
    }

    /**
     * Prepares the control database with proper entries for the client and
     * device
     * 
     * @param group
     * @param client
     * @param devType
     * @param devId
     */
    protected Device prepareDevice(Group group, Client client, String devType, String devId) throws SQLException {
        // Has three cases: the device already exists; the device is new but the client is known;
        // or both are new, in which case the recovery user is looked up or created in the given
        // group.
        Device device = MetaData.getDevicePlus(devId);
        if (device == null) {
            out.println("Device '" + devId + "' does not exist in the control database");
            // Without a known client, the fixed name DSYRecoveryUser is used, and destroyDevice
            // later recognises it by its prefix.
            if (client == null) {
                String user = "DSYRecoveryUser";
                client = MetaData.getClientByName(user);
                if (client == null) {
                    out.println("Client '" + user + "' does not exist in the control database");
                    // The recovery client is built through the factory and named; this method
                    // stores nothing.
                    client = MetaDataFactory.getClientFactory().createClient();
                    ((Domain) client).setName(user);
                }
                out.println("Associate group/user/device (" + group + "/" + user + "/" + devId + ")");
                client.setGroup(group);
                device = MetaDataFactory.getDeviceFactory().createDevice();
                device.setId(devId);
                device.setType(devType);
                // New devices get the same fixed version string in each branch.
                device.setVersion("8.1.4");
                device.setClient(client);
            } else {
                String user = ((Domain) client).getName();
                // The client's own group replaces the group argument and is used only in the
                // message below.
                group = client.getGroup();
                out.println("Client '" + user + "' and group '" + ((Domain) group).getName()
                        + "' already exists in the control database");
                out.println("Associate client/device (" + user + "/" + devId + ")");
                device = MetaDataFactory.getDeviceFactory().createDevice();
                device.setId(devId);
                device.setType(devType);
                device.setVersion("8.1.4");
                device.setClient(client);
            }
        } else {
            // For an existing device, its client is looked up again by name and set back on the
            // device, so the returned device holds the metadata's current client record.
            client = device.getClient();

            // re-read the client by name
            client = MetaData.getClientByName(((Domain) client).getName());
            device.setClient(client);
            // Replaces the group argument with the client's group, which is only printed.
            group = client.getGroup();
            out.println("Group/user/device already associated" + "(" + ((Domain) group).getName() + "/" + client + "/"
                    + devId + ")");
        }
        return device;
    }

    /**
     * Removes extraneous entries for the device and client, upon request
     * 
     * @param device
     */
    protected void destroyDevice(Device device, boolean removeDevice) throws SQLException {
        // Only reports the cleanup that applies; ForceRecovery carries it out.
        String devId = ((Domain) device).getId();
        Client client = device.getClient();
        if (client != null) {
            String user = ((Domain) client).getName();
            // Checked first: a client named DSYRecoveryUser, or any name starting with it, leads
            // to removing both device and user, whatever removeDevice says.
            if (user.startsWith("DSYRecoveryUser")) {
                out.println("Removing device '" + devId + "' and user '" + user + "' from control database");
            } else if (removeDevice) {
                out.println("Removing device '" + devId + "' and not touching user '" + user
                        + "' from control database");
            } else {
                out.println("Not touching device '" + devId + "' and user '" + user + "' from control database");
            }
        } else {
            out.println("Device '" + devId + "' has no cleanup to be done");
        }
    }

    public void printUsage() {
        out.println("Usage: CheckRecovery <MirrorDBName> <GroupName> [<SubName> <DeviceId> [<UserName>]]");
    }

    public void run(String[] args) throws SQLException, MessageStoreException {
        // Rebuilds the argument list for the echo line; with args {"MIR1","G1"} the class prints
        // "CheckRecovery MIR1 G1", or "ForceRecovery MIR1 G1" in the subclass.
        String cLineArgs = "";
        for (int i = 0; i < args.length; ++i) {
            cLineArgs += " " + args[i];
        }
        String className = getClass().getName();
        out.println(className.substring(className.lastIndexOf('.') + 1) + cLineArgs);
        // The message store repository is set up before the argument check, so it is initialised
        // even when only the usage text is printed.
        MessageStoreRepository.init();

        // Valid counts are 2, 4 and 5; 0, 1 and more than 5 print the usage here.
        if (args.length <= 1 || args.length > 5) {
            printUsage();
            return;
        }

        // Two arguments select the whole-mirror scan.
        if (args.length == 2) {

            String mirName = args[0];
            String groupName = args[1];

            Mirror mirror = MetaData.getMirrorByName(mirName);
            if (mirror == null) {
                throw new IllegalArgumentException("Mirror database does not exist: " + mirName);
            }

            // given group should exist
            Group group = MetaData.getGroupByName(groupName);
            if (group == null) {
                throw new IllegalArgumentException("Group does not exist: " + groupName);
            }

            handleMirror(mirror, group);
            return;
        }

        // Only the count of 3 reaches this check.
        if (args.length < 4) {
            printUsage();
            return;
        }

        String mirName = args[0];
        String groupName = args[1];
        String subName = args[2];
        String devId = args[3];
        // The optional fifth argument overrides the client name stored with the session.
        String userName = (args.length == 5 ? args[4] : null);

        Mirror mirror = MetaData.getMirrorByName(mirName);
        if (mirror == null) {
            throw new IllegalArgumentException("Mirror database does not exist: " + mirName);
        }

        // requires the given group to exist
        Group group = MetaData.getGroupByName(groupName);
        if (group == null) {
            throw new IllegalArgumentException("Group does not exist: " + groupName);
        }

        Sub sub = MetaData.getSubByName(subName);
        if (sub == null) {
            throw new IllegalArgumentException("Subscription does not exist: " + subName);
        }

        // look only for JDBC 'mirror-destined' incompleted repl session, not
        // upload
        if (!sub.isTypeRDb() || sub.isTypeUpload()) {
            // Both the whole-mirror scan and this path skip non-relational subscriptions, but only
            // this path also rejects upload subscriptions.
            throw new IllegalArgumentException("Subscription is not of type JDBC or DPROPR");
        }

        // The bare device id is passed as the pattern and is matched against the part after '_' in
        // handleDevice.
        handleDevice(mirror, sub, group, userName, devId);
    }

    public static void main(String[] args) throws SQLException, MessageStoreException {
        // Reports go to standard output.
        new CheckRecovery(System.out).run(args);
    }
}
