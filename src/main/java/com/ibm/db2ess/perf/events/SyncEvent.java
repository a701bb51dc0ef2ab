package com.ibm.db2ess.perf.events;

import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.mobileservices.admin.server.events.SyncServerEvent;
import com.ibm.mobileservices.admin.server.events.SyncServerEventImpl;

/**
 * SyncEvent is a data structure for capturing server-side synchronization performance statistics.
 */
public class SyncEvent extends SyncServerEventImpl {
    /**
     * These three constants are not read anywhere in this class; the constructor stores whatever
     * id it is given as the task id.
     */
    public static final String PRC_SUB = "PRC_SUB";
    public static final String BLD_SUB = "BLD_SUB";
    public static final String STG_SUB = "STG_SUB";

    /**
     * These fields stay null when the session has no device, client, group or subscription.
     */
    private String deviceId = null;
    private String userName = null;
    private String groupName = null;
    private String subName = null;
    private String sessId = null;


    /**
    SyncEvent creates a SyncEvent object.
    @param taskType the sync operation type
    @param depends the compound event
    @param sess the session for this sync event
    @param id the event id
     */
    public SyncEvent(int taskType, SyncServerEvent depends, SyncSession sess, String id) {

        // sess itself must not be null, but everything reached from it may be. A missing device
        // also leaves the user and group names null, because client and group are only reached
        // through it.
        Device device = sess.getDevice();
        Client client = (device == null) ? null : device.getClient();
        Group  group = (client  == null) ? null : client.getGroup();
        Sub sub = sess.getSub();

        // These locals shadow the fields of the same names. Their values reach the fields only
        // through the setters below.
        String deviceId = (device == null) ? null : ((Domain) device).getId();
        String userName  = (client  == null) ? null : ((Domain) client).getName();
        String groupName  = (group  == null) ? null : ((Domain) group).getName();
        String subName  = (sub  == null) ? null : ((Domain) sub).getName();
        String sessId = sess.getSessId();

        setDepends(depends);
        setTaskID(id);
        // The timestamp is the construction time, in milliseconds since the epoch.
        setTimeStamp(System.currentTimeMillis());
        setType(taskType);

        setDeviceId(deviceId);
        setUserName(userName);
        setGroupName(groupName);
        setSubName (subName);
        setSessId(sessId);
    }


    /**
    Get the Device Id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
    Get the subscription name
     */
    public String getSubName() {
        return subName;
    }

    /**
    Get the user name
     */
    public String getUserName() {
        return userName;
    }

    /**
    Set the Device Id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
    Set the subscription name
     */
    public void setSubName(String subName) {
        this.subName = subName;
    }

    /**
    Set the user name
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
    Get the group name
     */
    public String getGroupName() {
        return groupName;
    }

    /**
    Set the group name
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
    Get the session id
     */
    public String getSessId() {
        return sessId;
    }

    /**
    Set the session id
     */
    public void setSessId(String sessId) {
        this.sessId = sessId;
    }

    /**
     * The fields are appended after the parent's text as element-style tags. A null field appears
     * as the text "null", since that is what StringBuffer.append does with a null String.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("<DeviceID>");
        sb.append(getDeviceId());
        sb.append("</DeviceID>");
        sb.append("<UserName>");
        sb.append(getUserName());
        sb.append("</UserName>");
        sb.append("<GroupName>");
        sb.append(getGroupName());
        sb.append("</GroupName>");
        sb.append("<SubscriptionName>");
        sb.append(getSubName());
        sb.append("</SubscriptionName>");
        sb.append("<SessionID>");
        sb.append(getSessId());
        sb.append("</SessionID>");
        return sb.toString();
    }


    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     " +
            "All Rights Reserved.  US Government Users Restricted Rights - Use, " +
            "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
            "Example Vendor.";
}
