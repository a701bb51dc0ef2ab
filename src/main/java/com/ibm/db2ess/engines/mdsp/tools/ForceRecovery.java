/*
 * Carries out the recovery that CheckRecovery only reports, by overriding its protected steps and
 * keeping run's argument handling and session search. Each override calls the base method first,
 * so the base messages still print, then acts. Missing CV rows are inserted, a missing device is
 * registered under a client (creating and storing the DSYRecoveryUser client if needed), and
 * SyncRecoveryEngine runs for the subscription and device. Afterwards, devices created for
 * recovery are reset and the recovery client is deleted.
 */
package com.ibm.db2ess.engines.mdsp.tools;

import com.ibm.db2ess.engines.mdsp.SyncRecoveryEngine;
import com.ibm.db2ess.messagestores.MessageStoreException;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.db2ess.utils.DBUtils;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ForceRecovery extends CheckRecovery {
    public ForceRecovery(PrintStream out) {
        super(out);
    }

    protected int insertCVEntryForDeviceTable(Device device, MirrorTableInfo tableInfo, int swver,
            Connection mirConn) throws SQLException {
        int rc = 0;
        // The base method prints the check and returns the existing row count; the insert runs
        // only when it is 0.
        if (super.insertCVEntryForDeviceTable(device, tableInfo, swver,
                mirConn) == 0) {
            PreparedStatement pStmt = null;
            try {
                String dTypeId = device.getType() + '_'
                    + ((Domain) device).getId();
                // Same statement the base class prints, but with bound parameters.
                String sqlInsert = "insert into dsy.cv"
                    + ((RDbTableInfo) tableInfo).getMirrorTableSuffix()
                    + " values(?, ?, ?)";
                pStmt = mirConn.prepareStatement(sqlInsert);
                pStmt.setString(1, dTypeId);
                // Both version columns get swver - 1; swver 5 stores (4, 4).
                pStmt.setInt(2, swver - 1);
                pStmt.setInt(3, swver - 1);
                int status = pStmt.executeUpdate();
                // rc becomes the update count of the insert.
                rc = status;
            } catch (SQLException ex) {
                // An insert that hits an existing key is treated like an entry already present,
                // with rc 0.
                if (ex.getErrorCode() == -803) { // duplicate
                    rc = 0;
                } else {
                    throw ex;
                }
            } finally {
                DBUtils.close(pStmt);
            }
        }
        // 0 means the entry existed already or the insert was a duplicate; otherwise it is the
        // number of inserted rows.
        return rc;
    }

    protected void performRecovery(String mirName, String subName, String devId)
        throws SQLException {
        // The base method prints the recovery line, then SyncRecoveryEngine.main runs with the
        // subscription name and the bare device id.
        super.performRecovery(mirName, subName, devId);

        // perform engine-wise recovery
        SyncRecoveryEngine.main(new String[]{subName, devId});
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
    protected Device prepareDevice(Group group, Client client, String devType,
        String devId) throws SQLException {
        // The base result is discarded; the call is kept for its messages, and the device is
        // looked up again below.
        super.prepareDevice(group, client, devType, devId);
        Device device = MetaData.getDevicePlus(devId);
        if (device == null) {
            if (client == null) {
                String user = "DSYRecoveryUser";
                // An existing recovery client is reused as is, and its group is not changed.
                client = MetaData.getClientByName(user);
                if (client == null) {
                    client = MetaDataFactory.getClientFactory().createClient();
                    ((Domain) client).setName(user);
                    // A new recovery client is given the command-line group before it is inserted.
                    client.setGroup(group);
                    Connection dsyConn = null;
                    try {
                        dsyConn = MetaDataFactory.getConnection();
                        ((PropertyHolder) client).insert(dsyConn);
                    } finally {
                        // Releases the metadata connection even when the insert fails.
                        MetaDataFactory.release(dsyConn);
                    }
                }

                // The new device is registered under the recovery client with the same fixed
                // version string the base class uses.
                device = client.registerNewDevice(devId, devType,
                    "8.1.4");

            } else {
                // A client found by name gets the new device directly.
                device = client.registerNewDevice(devId, devType,
                    "8.1.4");
            }
        }
        // An existing device is returned as getDevicePlus gave it.
        return device;
    }

    /**
     * Removes extraneous entries for the device and client, upon request
     * 
     * @param device
     */
    protected void destroyDevice(Device device, boolean removeDevice)
        throws SQLException {

        // The base method prints which cleanup applies; the branches below match its order.
        super.destroyDevice(device, removeDevice);

        if (device != null) {
            Client client = device.getClient();
            if (client != null) {
                String user = ((Domain) client).getName();
                if (user.startsWith("DSYRecoveryUser")) {
                    // For the recovery client, the device is reset and the client is then deleted
                    // from the metadata database.
                    ResetDevice.resetDevice(device.getType(), ((Domain) device)
                        .getId());
                    Connection dsyConn = null;
                    try {
                        dsyConn = MetaDataFactory.getConnection();
                        ((Domain) device.getClient()).delete(dsyConn);
                    } finally {
                        MetaDataFactory.release(dsyConn);
                    }
                } else if (removeDevice) {
                    // A device that was missing before recovery is reset, but its existing client
                    // is kept.
                    ResetDevice.resetDevice(device.getType(), ((Domain) device)
                        .getId());
                }
            }
        }
    }

    /**
     * Same argument rules as CheckRecovery; only the tool name differs.
     */
    public void printUsage() {
        out
            .println("Usage: ForceRecovery <MirrorDBName> <GroupName> [<SubName> <DeviceId> [<UserName>]]");
    }

    public static void main(String[] args) throws SQLException,
        MessageStoreException {
        // Runs the same argument handling as CheckRecovery, with the overridden steps.
        new ForceRecovery(System.out).run(args);
    }
}
