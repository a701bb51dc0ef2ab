/*
 * Clears the server-side sync state of one device. First it resets replication tracking once in
 * each distinct mirror database reached through the device's relational subscriptions. It then
 * deletes the device's pending messages from the RDB and CONFIG input queue directories, deletes
 * its output queue directories with their files, and drops its session monitor entries. The steps
 * run in that order. A failed mirror reset is traced and the loop goes on to the next
 * subscription, and a session monitor failure is logged rather than thrown.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.DeviceInputMsgNames;
import com.ibm.mobileservices.DeviceOutputMsgNames;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.Subscription;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;

import java.io.File;
import java.util.Vector;

public class ResetDevice {
    public final static String copyrightNotice = "Licensed Materials - Property of Northwind Systems (c) Copyright Northwind Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Systems.";
public ResetDevice() {
    super();
}
/**
 * Expects the device type then the device id; with fewer than two arguments the array access
 * throws ArrayIndexOutOfBoundsException.
 */
public static void main(String args[]) {
    resetDevice(args[0], args[1]);
}
public static final void resetDevice(String deviceType, String deviceId) {
    TraceMgr.getInstance();
    if (TraceMgr.supportsLogging(4L))
        DSYUtilities.traceEntry("com.ibm.mobileservices.adapter.rdb.ResetDevice", "resetDevice", new Object[] {deviceType, deviceId});
    
    // The lookup takes the id first and the type second, the reverse of this method's parameter
    // order.
    Client client = DSYDatabase.getSingleInstance().getClientByDeviceIdType(deviceId, deviceType);
    Vector subscriptions = DSYDatabase.getSingleInstance().getSubscriptions(client);
    Vector doneMirrors = new Vector();
    for (int i=0; i<subscriptions.size(); i++) {
        Subscription s = (Subscription)subscriptions.elementAt(i);
        if (s.isTypeRDb()) {
            DSYDatabase mirrorDatabase=null;
            // DPropr subscriptions always yield a mirror, JDBC ones only when not a put, and any
            // other kind leaves it null so the subscription is skipped.
            if (s.isTypeDPropr())
                mirrorDatabase = s.getObjectAsDPropr().getMirror().connect();
            else if (s.isTypeJdbc() && (!s.getObjectAsJdbc().isPut()))
                mirrorDatabase = s.getObjectAsJdbc().getMirror().connect();
            // Names are stored upper-cased, so the match ignores case and a mirror shared by
            // several subscriptions is reset only once.
            if ((mirrorDatabase!=null) && (!doneMirrors.contains(mirrorDatabase.toString().toUpperCase()))) {
                doneMirrors.addElement(mirrorDatabase.toString().toUpperCase());
                try {
                    // The device key joins type and id with an underscore, for example type PALM
                    // and id 42 give PALM_42; the session monitor call below uses the same key.
                    ReplicationTableMgr.resetDevice(mirrorDatabase, deviceType+"_"+deviceId);
                } catch (Exception exc) {
                    if (DSYUtilities.tracingException())
                        DSYUtilities.traceException("com.ibm.mobileservices.adapter.rdb.ResetDevice", "resetDevice", exc);
                }
            }
        }
    }
    DSYIdfltProperties dsyprop = DSYIdfltProperties.getSingleInstance();
    String installDir = dsyprop.getString("DSYINSTDIR");
    String qmDir = installDir + File.separator + "Server" + File.separator + "SyncServ" + File.separator + "RDbadapterQM" + File.separator;
    File in = null;
    final String[] adapterInputNames = {"RDB", "CONFIG"};
    String[] inputQNames = new String[adapterInputNames.length];
    for (int i=0; i<adapterInputNames.length; i++)
        inputQNames[i] = qmDir + adapterInputNames[i] + "sync";
    File adapterInDir;
    for (int i=0; i<inputQNames.length; i++) {
        adapterInDir = new File(inputQNames[i]);
        if (adapterInDir.exists()) {
            DeviceInputMsgNames deviceInputMsgNames = new DeviceInputMsgNames(deviceType,deviceId);
            // The filter keeps only the file names belonging to this device type and id.
            String[] deviceInputMsgList = adapterInDir.list(deviceInputMsgNames);
            for (int j=0; j<deviceInputMsgList.length; j++) {
                in = new File(inputQNames[i] + File.separator + deviceInputMsgList[j]);
                in.delete();
            }
        }
    }
    File qmPath = new File(qmDir);
    if (qmPath.exists()) {
        String[] outAdapterNames = new String[adapterInputNames.length];
        for (int i=0; i<adapterInputNames.length; i++)
            outAdapterNames[i] = adapterInputNames[i].toUpperCase();
        DeviceOutputMsgNames deviceOutputMsgNames = new DeviceOutputMsgNames(deviceType, deviceId, outAdapterNames);
        // Here the filter runs over the queue manager directory itself and selects this device's
        // output queue directories for the listed adapters.
        String[] deviceOutputMsgList = qmPath.list(deviceOutputMsgNames);
        for (int j=0; j<deviceOutputMsgList.length; j++) {
            File outQ = new File(qmDir + File.separator + deviceOutputMsgList[j]);
            String[] fileList = outQ.list();
            // The files are removed first because File.delete fails on a directory that is not
            // empty; only one level of files is cleared.
            for (int k=0; k<fileList.length; k++) {
                File out = new File(qmDir + File.separator + deviceOutputMsgList[j] + File.separator + fileList[k]);
                out.delete();
            }
            outQ.delete();
        }
    }
    try {
        RDbSessionMonitor.removeAllEntries(deviceType+"_"+deviceId, null);
    } catch (SessionMonitorException sme) {
        LogErrorMgr.logError(1, 1, new Object[] {"com.ibm.mobileservices.adapter.rdb.resetDevice"}, "DB2Adapter_SessionMonitorException", null, sme);    
    }
    if (TraceMgr.supportsLogging(4L))
        DSYUtilities.traceExit("com.ibm.mobileservices.adapter.rdb.ResetDevice", "resetDevice", null);    
}
}
