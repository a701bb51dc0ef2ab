/*
 * Clears what is held for one device, identified by type and id. Each mirror in use is asked to
 * reset the device key type_id. The device's queued input messages are then deleted from the
 * adapter's RDB and CONFIG sync directories under the install directory, and its output queue
 * directories are removed. Last, the device's session-monitor entries are removed. SQL and
 * session-monitor failures are traced or logged rather than thrown, so the later phases still run
 * after them. main takes the type and the id as its two arguments.
 */
package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.DeviceInputMsgNames;
import com.ibm.mobileservices.DeviceOutputMsgNames;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ResetDevice {
    /**
     * Class name used in trace and log calls.
     */
    private static final String CLASSNAME = "ResetDevice";
    
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM "
        + "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
        + "US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by "
        + "GSA ADP Schedule Contract with IBM Corp.";

    public static void main(String[] args) {
        // At least two arguments are needed; with fewer, args access throws
        // ArrayIndexOutOfBoundsException.
        resetDevice(args[0], args[1]);
    }

    /**
     * Reset device.
     *
     * @param deviceType a <code>String</code> value
     * @param deviceId a <code>String</code> value
     */
    public static final void resetDevice(String deviceType, String deviceId) {
        
        // Reset the device in every mirror in use.
        try {
            // A failure listing the mirrors skips them all. A failure in one mirror's reset is
            // traced, and the loop moves on to the next mirror.
            List mirrors = MetaData.getMirrorsInUse();
            ArrayList devices = new ArrayList(1);
            // The device key is the type, an underscore and the id: type A and id 42 give A_42.
            // The same form is used for the session monitor below.
            devices.add(new StringBuffer().append(deviceType).append('_').append(deviceId).toString());

            for (int i = 0; i < mirrors.size(); i++) {
                try {
                    Mirror m = (Mirror) mirrors.get(i);
                    m.resetDevices(devices);
                }
                catch (SQLException e) {
                    if (DSYUtilities.tracingException()) {
                        DSYUtilities.traceException(CLASSNAME, "resetDevice", e);
                    }
                }
            }
        }
        catch (SQLException e) {
            if (DSYUtilities.tracingException()) {
                DSYUtilities.traceException(CLASSNAME, "resetDevice", e);
            }
        }

        
        DSYIdfltProperties dsyprop = DSYIdfltProperties.getSingleInstance();
        String installDir = dsyprop.getString("DSYINSTDIR");
        // qmDir ends with a separator, as in INSTALL/Server/SyncServ/RDbadapterQM/.
        String qmDir = new StringBuffer().append(installDir).append(File.separator)
                                         .append("Server")
                                         .append(File.separator)
                                         .append("SyncServ")
                                         .append(File.separator)
                                         .append("RDbadapterQM")
                                         .append(File.separator).toString();

        String[] adapterInputNames = new String[] {"RDB", "CONFIG"};
        String[] inputQNames = new String[adapterInputNames.length];
        for (int i = 0; i < adapterInputNames.length; i++) {
            // This yields the input queue directories qmDir plus RDBsync and qmDir plus
            // CONFIGsync.
            inputQNames[i] = new StringBuffer().append(qmDir).append(adapterInputNames[i]).append("sync").toString();
        }

        for (int i = 0; i < inputQNames.length; i++) {
            File adapterInDir = new File(inputQNames[i]);
            if (adapterInDir.exists() == false) {
                // A missing input directory is skipped without error.
                continue;
            }

            DeviceInputMsgNames deviceInputMsgNames = new DeviceInputMsgNames(deviceType, deviceId);
            // The DeviceInputMsgNames filter selects which file names in the directory belong to
            // this device.
            String[] deviceInputMsgList = adapterInDir.list(deviceInputMsgNames);
            for (int j = 0; j < deviceInputMsgList.length; j++) {
                File in = new File(new StringBuffer().append(inputQNames[i])
                                                     .append(File.separator)
                                                     .append(deviceInputMsgList[j]).toString());
                // The delete result is ignored, so a file that cannot be removed stays without
                // notice.
                in.delete();
            }
        }


        File qmPath = new File(qmDir);
        if (qmPath.exists()) {
            String[] outAdapterNames = new String[adapterInputNames.length];
            for (int i = 0; i < adapterInputNames.length; i++) {
                // toUpperCase leaves RDB and CONFIG unchanged; the resulting names go to the
                // output-name filter.
                outAdapterNames[i] = adapterInputNames[i].toUpperCase();
            }
            
            DeviceOutputMsgNames deviceOutputMsgNames = new DeviceOutputMsgNames(deviceType, deviceId, outAdapterNames);
            // Each matching entry in qmDir is treated as one output queue directory of this
            // device.
            String[] deviceOutputMsgList = qmPath.list(deviceOutputMsgNames);
            for (int j = 0; j < deviceOutputMsgList.length; j++) {
                File outQ = new File(new StringBuffer().append(qmDir).append(File.separator).append(deviceOutputMsgList[j]).toString());
                String[] fileList = outQ.list();

                for (int k = 0; k < fileList.length; k++) {
                    File out = new File(new StringBuffer().append(qmDir).append(File.separator).append(deviceOutputMsgList[j])
                                                         .append(File.separator).append(fileList[k]).toString());
                    out.delete();
                }
                // The directory is deleted after its files because File.delete removes only empty
                // directories.
                outQ.delete();
            }
        }

        // Reset the session monitor entries.
        try {
            // Uses the same type_id key as the mirror reset. Both SQLException and
            // SessionMonitorException are logged under one message key instead of being thrown.
            RDbSessionMonitor.removeAllEntries(deviceType + "_" + deviceId, null);
        } 
        catch (SQLException e) 
        {
            LogErrorMgr.logError(1, 
                                 1, 
                                 new Object[] { CLASSNAME }, 
                                 "DB2Adapter_SessionMonitorException", 
                                 null, 
                                 e);
        }
        catch (SessionMonitorException sme) 
        {
            LogErrorMgr.logError(1, 
                                 1, 
                                 new Object[] { CLASSNAME }, 
                                 "DB2Adapter_SessionMonitorException", 
                                 null, 
                                 sme);
        }
    }
}
