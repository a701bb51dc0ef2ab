package com.ibm.db2ess.adapters.config;

import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.FileSub;
import com.ibm.db2ess.metadata.sub.Sub;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This version of the <code>ConfigVersion</code> provides
 * configuration information
 * to the client engine.
 *
 * @see
 * com.ibm.db2ess.adapters.config.ConfigVersion
 */
public class ConfigVersion721 extends ConfigVersion
{
  //To get device info
  protected Device device = null;
  //Send Full-Copy or Subset
  protected boolean isRefresh = true;

  public static final String copyrightNotice =
    "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor.";

  /**
   * constructs a new ConfigVersion721 instance
   * @param sSess The Session Information.
   */
  public ConfigVersion721(SyncSession sSess)
  {
    // The session must have a device, because it is dereferenced on the next line and again when
    // every map is built.
    this.device = sSess.getDevice();
    // A new device always gets a full refresh, even when the session asked for an incremental one.
    this.isRefresh = sSess.isRefresh() || this.device.isNew();
  }

  /**
   * Get the config deletes for the deleted subscriptions of the user
   *
   * @return always an empty list
   */
  public List getConfigDeletes()
  {
    // Collections.EMPTY_LIST is a shared immutable list, so callers must not add to it.
    return Collections.EMPTY_LIST;
  }

  /**
   * Builds the APP config properties
   *
   * @param app the domain object to send to the client
   * @return the properties
   */
  public Map getAppMap(App app)
  {
    Map props = null;
    props = new HashMap();
    // The App must also be a Domain, or this cast throws ClassCastException.
    props.put("id", ((Domain)app).getId());
    props.put("name", ((Domain)app).getName());

    // "mode" is only present for a refresh. When it is incremental, the key is left out rather
    // than given another value.
    if (isRefresh)
      props.put("mode", "R");

    return props;
  }

  /**
   * Builds the SUB config properties
   *
   * @param sub the subscription object to send to the client
   * @param param the parent domain object
   * @return the properties
   */
  public Map getSubMap(Sub sub, App param)
  {
    Map props = null;
    props = new HashMap();
    props.put("id", ((Domain)sub).getId());
    props.put("name", ((Domain)sub).getName());
    // For example, encryption level 1 on a JDBC subscription gives "en=1;ST=J;OP=0;md5=1". An
    // unknown type leaves "en=1;" with nothing after it.
    props.put("comm",
              new StringBuffer().append("en=")
              .append(sub.getEncryptionLevel())
              .append(";").append(getCommSubTypeAndOp(sub)).toString());
    props.put("target", "rdbadapter");
    // For example, device type "2" gives "libname=imsadb2e.dll;". An unlisted type gives
    // "libname=imsadb2e;".
    props.put("adapter",
              new StringBuffer()
              .append("libname=imsadb2e")
              .append(getLibExtension(this.device.getType())).append(";")
              .toString());

    if (isRefresh)
    {
      props.put("mode", "R");
    }

    return props;
  }

  /**
   * Builds the TABLE config properties
   * @param info The create table information.
   * @param subParam subscription information
   * @return the properties
   */
  public Map getTableMap(RDbTableInfo info, Sub subParam)
  {
    Map props = new HashMap();
    // The subscription id ties this table entry to the SUB entry built by getSubMap.
    props.put("adapterEntryID", ((Domain)subParam).getId());
    props.put("name", ((SubTable)info).getTargetTable());

    // "0" when any of delete, insert or update is authorized, and "1" only when none of them is.
    if (((SubTable)info).isDeleteAuth() || ((SubTable)info).isInsertAuth() ||
        ((SubTable)info).isUpdateAuth())
    {
      props.put("attributes", "0");
    }
    else
    {
      props.put("attributes", "1");
    }

    // The create statement is built for this device, so the same table can yield different SQL for
    // different device types.
    String createStmt = info.getCreateTargetTableSQL(this.device);
    props.put("info", createStmt);

    return props;
  }

  /**
   * Builds the INDEX config properties   <i>NOTE: this method does
   * not live in the domain object because use of contained data
   * within the RDbIndexInfo object is version-dependent and must be
   * protocol-aware when dealing with tokens, etc</i>
   * @param info The Index information.
   * @param param The table information.
   * @param subParam subscription information
   * @return the properties
   */
  public Map getIndexMap(RDbIndexInfo info, RDbTableInfo param, Sub subParam)
  {
    Map props = null;
    props = new HashMap();
    props.put("name", ((Domain)info).getName());
    props.put("adapterEntryID", ((Domain)subParam).getId());
    props.put("info", info.getCreateIndexSQL());
    // Index entries are tagged with a type, which table entries never carry.
    props.put("type", "index");
    return props;
  }

  /**
   * Builds the file config properties
   * @param subParam the file subscription
   * @param appParam the parent domain object
   * @return the properties
   */
  public Map getFileMap(Sub subParam, App appParam)
  {
    Map props = null;
    FileSub subFile = null;
    String timestamp = null;
    subFile = (FileSub)subParam;
    props = new HashMap();

    props.put("subscription", ((Domain)subParam).getName());
    props.put("id", ((Domain)subParam).getId());
    props.put("jobID", ((Domain)appParam).getId());

    // Unlike getSubMap, this passes the device to getEncryptionLevel.
    props.put("comm",
              new StringBuffer().append("en=")
              .append(subParam.getEncryptionLevel(this.device))
              .append(";").append(getCommSubTypeAndOp(subParam)).toString());

    props.put("target", subFile.getTarget());
    // A null refresh timestamp is sent as "", so the "timestamp" key is always present.
    Object refreshTimestamp = subFile.getRefreshTimestamp();
    timestamp = (refreshTimestamp == null) ? null : refreshTimestamp.toString();
    props.put("timestamp", timestamp == null ? "" : timestamp);

    if (isRefresh)
    {
      props.put("mode", "R");
    }
    return props;
  }

  /**
   * Checks for configuration changes
   * @return
   *   always <code>true</code>, indicating a sync for
   *   configuration is <b>needed</b>.
   */
  public boolean isSyncNeeded()
  {
    // No change detection is done, so configuration is sent on every sync.
    return true;
  }
}
