package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.datasrc.MirrorTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.exceptions.ClientAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ClientDoesNotExistException;
import com.ibm.db2ess.metadata.factory.DeviceFactory;
import com.ibm.db2ess.metadata.sub.FileSub;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLUtil;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Client extends PropertyHolder
{
   /**
    * java.lang.String constant
    */
   public static final String copyrightNotice = "Licensed Materials - Property of IBM " +
                          "(c) Copyright IBM Corp. 1999, 2003 " +
                          "    All Rights Reserved. " +
                          " US Government Users Restricted Rights - "+
                          "Use, duplication or disclosure restricted by "+
                          "GSA ADP Schedule Contract with IBM Corp.";

   /**
    * For tracing purposes
    */
   private static final String CLASSNAME = "Client";

   /**
    * byte[]
    */
   protected byte[] groupId_;

   /**
    * java.lang.String
    */
   protected String description_ = "";

   /**
    * java.lang.String
    */
   protected String password_ = "";

   /**
    * Group
    */
   protected Group group_;

   /**
    * java.lang.String
    */
   protected String nextNonce_ = "";

   /**
    * Device[]
    */
   protected Device[] devices_ = Util.EMPTY_DEVICE_ARRAY;

   /**
    * Construct a new Client object.
    */
   Client()
   {
   }

   /**
    * Get description_.
    *
    * @return description_ java.lang.String
    */
   public String getDescription()
   {
      return description_;
   }

   /**
    * Get devices_.
    *
    * @return devices_ Device[]
    */
   public Device[] getDevices()
   {
      return devices_;
   }

   /**
    * Get the first device.
    *
    * @return Device - null if client has no associated devices.
    */
   public Device getDevice()
   {
      if (devices_.length > 0)
      {
         return devices_[0];
      }
      else
      {
         return null;
      }
   }

   /**
    * Get group_.
    *
    * @return group_ Group
    */
   public Group getGroup()
   {
      return group_;
   }

   /**
    * byte[]
    */
   public byte[] getGroupId()
   {
      return groupId_;
   }

   /**
    * Get password_.
    *
    * @return password_ java.lang.String
    */
   public String getPassword()
   {
      return password_;
   }

   /**
    * Set description_ and trims description_ leaving no trailing or leading spaces.
    *
    * @param description java.lang.String
    */
   public void setDescription(java.lang.String description)
   {
      description_ = com.ibm.mobileservices.util.StrUtil.trim(description);
   }

   /**
    * Set devices_.
    *
    * @param devices List Device
    */
   public void setDevices(List devices)
   {
      if (devices == null)
      {
         devices_ = Util.EMPTY_DEVICE_ARRAY;
         return;
      }

      Device[] temp = new Device[devices.size()];
      devices_ = (Device[]) devices.toArray(temp);
   }

   /**
    * Set group_, and groupId_.
    *
    * @param group Group
    */
   public void setGroup(Group group)
   {
      group_ = group;

      if (group != null)
         groupId_ = group.getByteId();  // keep group id and group in synch
      else
         groupId_ = null;
   }

   /**
    * Set groupId_, but not group_.
    *
    * @param groupId byte[]
    */
   public void setGroupId(byte[] groupId)
   {
      groupId_ = groupId;
   }

   /**
    * Set password_.
    *
    * @param password java.lang.String
    */
   public void setPassword(String password)
   {
      password_ = com.ibm.mobileservices.util.StrUtil.trim(password);
   }

   public String getNextNonce()
   {
     return nextNonce_;
   }

   public void setNextNonce(String nextNonce)
   {
      nextNonce_ = nextNonce;
   }

   /**
    * Add device_.
    *
    * @param device Device
    */
   public void addDevice(Device device)
   {
      if (device == null)
         return;

      device.setClient(this);

      devices_ = (Device[]) Util.grow(devices_, device);
   }

   /**
    * construct
    *
    * @param rs ResultSet
    * @param offset int
    *
    * @exception java.sql.SQLException java.sql.SQLException
    */
   public void construct(ResultSet rs, int offset)
                  throws SQLException
   {
      byteId_ = rs.getBytes(1+offset);
      id_ = DSYUtilities.toHex(byteId_);

      name_ = rs.getString(2+offset);
      groupId_ = rs.getBytes(3+offset);
      description_ = rs.getString(4+offset);
      password_ = rs.getString(5+offset);
      nextNonce_ = rs.getString(6+offset);

      Debug.ASSERT(true);

   }

   /**
    * getGUI
    *
    * @return java.lang.Object
    */
   public Object getGUI()
   {
      return MetaDataFactory.getGUIFactory().getClientGUI();
   }

   /**
    * load
    *
    * @param conn java.sql.Connection
    *
    * @return boolean
    *
    * @exception java.sql.SQLException java.sql.SQLException
    */
   public boolean load(Connection conn)
                  throws SQLException
   {
      /*
       * load the client object first
       */
      if (!super.load(conn))
         return false;

      /*
       * Load client group.
       */
      loadGroup(conn);

      /*
       * Load all the client properties.
       */
      loadProps(conn);
      
      /*
       * Load client devices.
       */
      loadDevices(conn);

      return true;
   }

   /**
    * loadClientOnly
    *
    * @param con Connection
    *
    * @throws SQLException
    *
    * @return boolean
    */
   public boolean loadClientOnly(Connection con)
                  throws SQLException
   {
      return super.load(con);
   }

   /**
    * loadGroup - load group based on groupId_ and sets group_
    *
    * @param conn java.sql.Connection
    *
    * @exception java.sql.SQLException java.sql.SQLException
    */
   public void loadGroup(Connection conn)
                 throws SQLException
   {
      /*
       * Load client group, but only if groupId_ is not null.
       */
      if (groupId_ != null)
      {
         setGroup(MetaData.getGroupById(conn, DSYUtilities.toHex(groupId_)));
      }
   }

   /**
    * Load the client's devices.
    *
    * @param conn Connection
    *
    * @throws SQLException
    */
   public void loadDevices(Connection conn)
                 throws SQLException
   {
      DeviceFactory deviceFactory = MetaDataFactory.getDeviceFactory();

      PreparedStatement pStmt = null;
      ResultSet rs = null;
      try
      {
         pStmt = conn.prepareStatement(SQL_LOAD_DEVICES_FOR_CLIENT);

         pStmt.setBytes(1, byteId_);

         rs = pStmt.executeQuery();

         ArrayList devices = new ArrayList();

         while (rs.next())
         {
            Device d = deviceFactory.createDevice();

            d.construct(rs, 0);
            d.setClient(this);

            devices.add(d);
         }

         setDevices(devices);
      }
      finally
      {
         Util.close(rs);
         Util.close(pStmt);
      }
   }

   /**
    * Load the client's properties.
    *
    * @param conn Connection
    *
    * @throws SQLException
    */
   public void loadProps(Connection conn)
                 throws SQLException
   {
      /*
       * we are done if there is no associated group
       */
      if (group_ == null)
         return;

      DataFilter[] groupDataFilters = group_.getProperties();

      /*
       * we are done only if this group has no data filters either
       */
      int nGDFCount = groupDataFilters.length;
      if (nGDFCount == 0)
         return;

      PreparedStatement pStmt = null;
      ResultSet rs = null;

      try
      {
         pStmt = conn.prepareStatement(SQL_LOAD_PROPS_FOR_CLIENT);

         pStmt.setBytes(1,byteId_);

         rs = pStmt.executeQuery();

         ArrayList dataFilters = new ArrayList(nGDFCount);
         int gdfIndex = 0;
         while (rs.next())
         {
            ClientDataFilter df = createDataFilter();

            df.construct(rs,0);
            df.setParent(this);

            /*
             * client properties come in ascending order of name
             */

            /*
             * catch up with the client properties
             */
            for (; gdfIndex < nGDFCount &&
                   !groupDataFilters[gdfIndex].getName().equals(df.getName());
                 gdfIndex++)
            {
               dataFilters.add(groupDataFilters[gdfIndex]);
            }

            if (gdfIndex < nGDFCount)
            {
               /*
                * the corresponding group property value becomes the default
                */
               df.setDefaultValue(groupDataFilters[gdfIndex].getValue());
               dataFilters.add(df);
               gdfIndex++;  // client data filter found
            }
            else
            {
               int indexOfGroupDF = Util.findDomainByName(dataFilters, df.getName());

               if (indexOfGroupDF > -1)
               {
                  DataFilter gdf = (DataFilter) dataFilters.get(indexOfGroupDF);

                  df.setDefaultValue(gdf.getValue());

                  dataFilters.set(indexOfGroupDF, df);

                  /*
                   * Since gdfIndex keeps increasing, we don't have to set it
                   */
               }

            }
         } // for all client properties

         /*
          * add all the remaining group data filters
          */
         for (;gdfIndex<nGDFCount;gdfIndex++)
         {
            dataFilters.add(groupDataFilters[gdfIndex]);
         }

         setProperties(dataFilters);
      }
      finally
      {
         Util.close(rs);
         Util.close(pStmt);
      }
   }

   /**
    * Get the delete PreparedStatement.
    *
    * @param con Connection
    *
    * @throws SQLException
    */
   protected PreparedStatement getDeleteStmt(Connection con)
                               throws SQLException
   {
      if (byteId_ != null)
      {
         PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_CLIENT_BY_ID);

         pStmt.setBytes(1, byteId_);
         return pStmt;
      }
      else
      {
         PreparedStatement pStmt = con.prepareStatement(SQL_DELETE_CLIENT_BY_NAME);

         pStmt.setString(1, name_);
         return pStmt;
      }
   }

   /**
    * Get the insert PreparedStatement.
    *
    * @param con Connection
    *
    * @throws SQLException
    *
    * @return PreparedStatement
    */
   protected PreparedStatement getInsertStmt(Connection con)
                               throws SQLException
   {
      PreparedStatement pStmt = con.prepareStatement(SQL_INSERT_CLIENT);

      pStmt.setBytes(1, groupId_);
      pStmt.setString(2, name_);
      pStmt.setString(3, description_);
      pStmt.setString(4, password_);
      pStmt.setString(5, nextNonce_);

      return pStmt;
   }

   /**
    * Get the load id PreparedStatement.
    *
    * @param con Connection
    *
    * @throws SQLException
    *
    * @return PreparedStatement
    */
   protected PreparedStatement getLoadIdStmt(Connection con)
                               throws SQLException
   {
      PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_CLIENT_ID);

      pStmt.setString(1, name_);

      return pStmt;
   }

   /**
    * Get the load PreparedStatement.
    *
    * @param con Connection
    *
    * @throws SQLException
    *
    * @return PreparedStatement
    */
   protected PreparedStatement getLoadStmt(Connection con)
                               throws SQLException
   {
      if (byteId_ != null)
      {
         PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_CLIENT_BY_ID);
         pStmt.setBytes(1, byteId_);
         return pStmt;
      }
      else
      {
         PreparedStatement pStmt = con.prepareStatement(SQL_LOAD_CLIENT_BY_NAME);
         pStmt.setString(1, name_);
         return pStmt;
      }
   }

   /**
    * Get the update PreparedStatement.
    *
    * @param con Connection
    *
    * @throws SQLException
    *
    * @return PreparedStatement
    */
   protected PreparedStatement getUpdateStmt(Connection con)
                               throws SQLException
   {
      PreparedStatement pStmt = con.prepareStatement(SQL_UPDATE_CLIENT);

      pStmt.setBytes(1, groupId_);
      pStmt.setString(2, name_);
      pStmt.setString(3, description_);
      pStmt.setString(4, password_);
      pStmt.setString(5, nextNonce_);

      pStmt.setBytes(6, byteId_);

      return pStmt;
   }

   /**
    * Inserts the client and its properties, then its devices under the new client id.
    *
    * @param conn Connection
    *
    * @throws SQLException
    */
   public void insert(Connection conn)
                 throws SQLException
   {
      super.insert(conn);

      for (int i = 0; i < devices_.length; i++)
      {
         devices_[i].setClient(this);
         devices_[i].insert(conn);
      }
   }

   /**
    * Updates the client.
    *
    * @param conn Connection
    *
    * @throws SQLException
    */
   public void update(Connection conn)
                 throws SQLException
   {
      Client old =
         MetaDataFactory.getClientFactory().getClientById(conn, id_, true);

      super.update(conn);

      List removedDevices = Util.diff(old.getDevices(), devices_, Device.deviceComparator);

      for (int i = 0; i < removedDevices.size(); i++)
      {
         Device d = (Device) removedDevices.get(i);
         d.delete(conn);
      }

      removedDevices = null;

      DataFilter dataFilter;

      List removedDataFilters = Util.diff(old.getOverridenPropertiesOnly(),
                                          getOverridenPropertiesOnly(),
                                          Domain.comparatorByName);

      for (int i = 0; i < removedDataFilters.size(); i++)
      {
         dataFilter = (DataFilter)removedDataFilters.get(i);
         dataFilter.delete(conn);
      }

      removedDataFilters = null;

      List addedDataFilters = Util.diff(getOverridenPropertiesOnly(),
                                        old.getOverridenPropertiesOnly(),
                                        Domain.comparatorByName);

      for (int i = 0; i < addedDataFilters.size(); i++)
      {
         dataFilter = (DataFilter)addedDataFilters.get(i);
         dataFilter.insert(conn);
      }

      addedDataFilters = null;

      List updatedDataFilters = Util.intersect(getOverridenPropertiesOnly(),
                                               old.getOverridenPropertiesOnly(),
                                               Domain.comparatorByName);

      for (int i = 0; i < updatedDataFilters.size(); i++)
      {
         dataFilter = (DataFilter)updatedDataFilters.get(i);
         dataFilter.update(conn);
      }

      updatedDataFilters = null;
   }

   /**
    * Appends XML statements representing this client, its device(s),
    * and client-level data filters to the given java.lang.StringBuffer.
    *
    * @param buff StringBuffer
    * @param indent int
    */
   public void getAddXML(StringBuffer buff, int indent)
   {
      char[] space = Util.repeat(indent, Util.xmlspace);

      buff.append(Util.CRLF);
      buff.append(space);
      buff.append(ADD_TAG_START);

      char[] space2 = Util.repeat(indent+1, Util.xmlspace);

      XMLUtil.addAttrib(buff, "Name", name_, space2);

      getGroup();

      if (group_ != null)
         XMLUtil.addAttrib(buff, "UserGroup", group_.getName(), space2);

      XMLUtil.addAttrib(buff, "Description", description_, space2);
      XMLUtil.addAttrib(buff, "Password", password_, space2);

      indent++;

      /*
       * Add all client data filters.
       */
      List overridenOnly = getOverridenPropertiesOnly();
      for (int i=0,n=overridenOnly.size();i<n;i++)
      {
         ((DataFilter)overridenOnly.get(i)).getAddXML(buff,indent);
      }

      /*
       * Add devices for this client.
       */
      for (int i = 0; i < devices_.length; i++)
      {
         devices_[i].getAddXML(buff, indent);
     }

      buff.append(Util.CRLF);
      buff.append(space);
      buff.append(ADD_TAG_END);

   }

   /**
    * Appends XML statements representing this client's LDAP properties
    * to the given java.lang.StringBuffer.
    *
    * @param buff StringBuffer
    * @param indent int
    */
   protected void getLDAPPropsXML(StringBuffer buff, int indent)
   {
   }

   /**
    * Appends XML statements for removing this client to the given
    * java.lang.StringBuffer.  Only the Name attribute is set.
    *
    * @param buff StringBuffer
    * @param indent int
    */
   public void getDropXML(StringBuffer buff, int indent)
   {
      char[] space = Util.repeat(indent, Util.xmlspace);

      buff.append(Util.CRLF);
      buff.append(space);
      buff.append(RM_TAG_START);

      XMLUtil.addAttrib(buff, "Name", name_,
                        Util.repeat(indent+1, Util.xmlspace));

      buff.append(Util.CRLF);
      buff.append(space);
      buff.append(RM_TAG_END);
   }

   public void getResetUserXML(StringBuffer buff, int indent)
   {
     char[] space = Util.repeat(indent, Util.xmlspace);

     buff.append(space);
     buff.append("<ResetUser>");

     char[] space2 = Util.repeat(indent+1, Util.xmlspace);

     XMLUtil.addAttrib(buff, "Name", name_, space2);

     buff.append(space);
     buff.append("</ResetUser>");
   }

   /**
    * Return data filter for client
    */
   public ClientDataFilter createDataFilter()
   {
      return new ClientDataFilter();
   }

   /**
    * Register a new device.
    *
    * @param con Connection
    * @param deviceId String
    * @param deviceType String
    * @param version String
    *
    * @throws SQLException
    *
    */
   public Device registerNewDevice(Connection con, String deviceId, String deviceType, String version)
                                   throws SQLException
   {
      DeviceFactory factory = MetaDataFactory.getDeviceFactory();

      Device d = factory.createDevice();

      d.setId(deviceId);
      d.setType(deviceType);
      d.setVersion(version);
      d.setEnabled(true);
      d.setClient(this);

      d.insert(con);

      /*
       * Need to call MetaData.updateCacheIfNotUptoDate to get the latest
       * properties if the client is in a group.
       */
      if (groupId_ != null)
      {
         int configLevel = MetaData.updateCacheIfNotUptoDate(con);

         loadGroup(con);  // load associated group

         loadProps(con);  // load all client properties

         /*
          * Set the latest config level
          */
         d.latestConfigLevel_ = configLevel;
      }

      devices_ = new Device[] {d}; // only a single device.

      return d;
   }

   /**
    * Register a new device using a connection of its own.
    *
    * @param deviceId String
    * @param deviceType String
    * @param version String
    *
    * @throws SQLException
    */
   public Device registerNewDevice(String deviceId, String deviceType, String version)
                                   throws SQLException
   {
      Connection con = null;

      try
      {
         con = MetaDataFactory.getConnection();

         return registerNewDevice(con, deviceId, deviceType, version);
      }
      finally
      {
         MetaDataFactory.release(con);
      }
   }

   /**
    * True if the client has one or more devices.
    *
    * @throws SQLException
    */
   public boolean hasDevice()
                 throws SQLException
   {
      Connection con = null;

      PreparedStatement pStmt = null;
      ResultSet rs = null;
      try
      {
         con = MetaDataFactory.getConnection();

         pStmt = con.prepareStatement(SQL_HAS_DEVICE);

         pStmt.setBytes(1, byteId_);

         rs = pStmt.executeQuery();

         return rs.next();
      }
      finally
      {
         Util.close(rs);
         Util.close(pStmt);
         MetaDataFactory.release(con);
      }
   }

  /**
   * True if any of its devices is enabled. False otherwise.
   */
  public boolean isEnabled()
  {
    if (devices_.length == 0)
    {
      return false;
    }

    for (int i=0;i<devices_.length;i++)
    {
      if (devices_[i].isEnabled())
      {
        return true;
      }
    }

    return false;
  }

   /**
    * Get overridden properties only - i.e. override type = 1.
    */
   public List getOverridenPropertiesOnly()
   {
      if (properties_.length > 0)
      {
         DataFilter[] p = properties_;

         ArrayList list = new ArrayList(p.length);

         for (int i=0;i<properties_.length;i++)
         {
            if (p[i].getType() == 1)
               list.add(p[i]);
         }

         return list;
      }
      else
      {
         return Collections.EMPTY_LIST;
      }
   }

   /**
    * Based on the given table, calculate whereClauseMirrorToTarget for this user.
    *
    * 1. Find "whereClauseMirrorToTarget" attribute from the given table object.
    * 2. Replace each property name with the actual property runtime value.
    * 3. Enclose the result string in parenthesis and return it.
    *
    * @param table  MirrorTableInfo
    *
    */
   public String getSubscriptionWhereClauseMirrorToTarget(MirrorTableInfo table)
   {
      if (table == null)
      {
         throw new IllegalArgumentException("Parameter RDbTableInfo cannot be null.");
      }

      String whereClause = table.getWhereClauseMirrorToTarget();
      if (whereClause == null || whereClause.length() == 0)
      {
         return "";
      }

      DataFilter[] props = getProperties();
      int n = props.length;
      for (int i=0;i<n;i++)
      {
         whereClause = DSYUtilities.replace(whereClause ,
                                            props[i].getName(),
                                            props[i].getRuntimeValue(),
                                            true);
      }

      if (DSYUtilities.tracingInfo())
      {
         DSYUtilities.traceInfo(CLASSNAME, "getSubscriptionWhereClauseMirrorToTarget",
                                "whereClauseMirrorToTarget=" + whereClause + "; " +
                                "client=" + this + "; " +
                                "client properties=" + DSYUtilities.toString(props) + "; " +
                                "table=" + table);
      }

      return '(' + whereClause + ')';
   }

   /**
    * Based on the given table, find default columns and calculate default values for this user.
    * Returns a list containing RDbColumnInfo objects, each of which contains a user specific default
    * value.
    *
    * @param table  MirrorTableInfo
    */
   public java.util.List getColumnsWithDefaultValues(MirrorTableInfo table)
   {
      if (table == null)
         {
            throw new IllegalArgumentException("Parameter RDbTableInfo cannot be null.");
         }

      List cols = table.getDefaultColumns();

      DataFilter[] props = getProperties();
      if (props.length == 0)
         return cols;

      int n = cols.size();
      ArrayList retCols = new ArrayList(n);

      for (int i=0;i<n;i++)
      {
         RDbColumnInfo col = (RDbColumnInfo)cols.get(i);

         Object defVal = col.getDefaultValue();
         Object clientSpecificDefVal = getPropertyRuntimeValue(col.getDatafilter(),
                                                               defVal);

         if (clientSpecificDefVal == null)
         {
            if (defVal != null)
               col = (RDbColumnInfo)col.cloneIt();
         }
         else
         {
            if (!clientSpecificDefVal.equals(defVal))
               col = (RDbColumnInfo)col.cloneIt();
         }

         col.setDefaultValue(clientSpecificDefVal);

         retCols.add(col);
      }

      if (DSYUtilities.tracingInfo())
      {
         DSYUtilities.traceInfo(CLASSNAME, "getColumnsWithDefaultValues",
                                "client="   + this + "; " +
                                "client properties=" + DSYUtilities.toString(props) + "; " +
                                "table="  + table + "; " +
                                "columns=" + retCols);
      }

      return retCols;
   }


   /**
    * Calculate the client-specific default value for the specified RDbColumnInfo.
    */
   public Object getDefaultValueForColumn(RDbColumnInfo aColumn)
   {
     String dataFilter = aColumn.getDatafilter();
     if (dataFilter == null || dataFilter.length()==0)
     {
        return aColumn.getDefaultValue();
     }

     return getPropertyRuntimeValue(aColumn.getDatafilter(),
                                             aColumn.getDefaultValue());
   }

   /**
    * Calculate the source file name of the given file subscription with
    * property names replaced by this client's property runtime values.
    */
   public String getClientSpecificSourceFileName(FileSub fSub)
   {
     if (fSub == null)
     {
        throw new IllegalArgumentException("Parameter FileSub cannot be null.");
     }

     String sourceFileName = fSub.getSource();
     if (sourceFileName == null || sourceFileName.length()==0)
     {
       return "";
     }

      DataFilter[] props = getProperties();
      int n = props.length;
      for (int i=0;i<n;i++)
      {
         sourceFileName = DSYUtilities.replace(sourceFileName,
                                               props[i].getName(),
                                               props[i].getRuntimeValue(),
                                               true);
      }

     if (DSYUtilities.tracingInfo())
     {
        DSYUtilities.traceInfo(CLASSNAME, "getClientSpecificSourceFileName",
                               "FileSub="  + fSub + ", " +
                               "Calculated sourceFileName=" + sourceFileName);
     }

     return sourceFileName;
   }

   /**
    * Reset devices associated with this client.
    *
    * @param con Connection
    *
    * @throws SQLException
    */
   public int resetDevices(Connection con)
                   throws SQLException
   {
      for (int i=0;i<devices_.length;i++)
      {
        ResetDevice.resetDevice(devices_[i].getType(), devices_[i].getId());
      }

      for (int i = 0; i < devices_.length; i++)
      {
         devices_[i].delete(con);

         DSYDatabase.getSingleInstance().logUsername
         (Messages.DSYM168I, new String[]{getName(), devices_[i].getId(), devices_[i].getType()}, getName());
      }

      int count = devices_.length;

      devices_ = Util.EMPTY_DEVICE_ARRAY;

      return count;
   }

   private DataFilter processKeywordInDataFilter(DataFilter df)
   {
      if (df.isKeyword())
      {
         if (df.getType() == 2)
            df = (DataFilter)df.cloneIt();  // default data filter

         String value = df.getDefaultValue();
         if (value != null && value.equals("$USERNAME"))
         {
            df.setRuntimeValue(getName());
         }
         else
         {
            value = df.getValue();

            if (value != null && value.equals("$USERNAME"))
            {
               df.setRuntimeValue(getName());
            }
         }
      }

      return df;
   }

   /**
    * Process the keywords in this domain's properties.
    *
    * Set the runtime value for this client's properties for the $USERNAME keyword.
    */
   protected DataFilter[] processKeywords(DataFilter[] filters)
   {
      int n = filters.length;
      for (int i=0;i<n;i++)
      {
         filters[i] = processKeywordInDataFilter(filters[i]);
      }

      return filters;
   }


   /**
    * Call setProperties and then process keywords.
    */
   public void setProperties(List properties)
   {
      super.setProperties(properties);

      properties_ = processKeywords(properties_);
   }

   /**
    * Add the specified data filter (client-level)
    *
    * If a data filter with the same name already exists, then replace it in place.
    */
   public void addDataFilter(DataFilter dataFilter)
   {
      if (dataFilter == null)
         return;

      dataFilter.setParent(this);

      /*
       * Remember to process keywords in client data filters
       */
      dataFilter = processKeywords(new DataFilter[]{dataFilter})[0];

      int index = Util.findDomainByName(properties_, dataFilter.getName());
      if (index > -1)
      {
         properties_[index] = dataFilter;
      }
      else
      {
         properties_ = (DataFilter[])Util.grow(properties_, dataFilter);
      }
   }

   /**
    * Remove the specified data filter (client-level)
    */
   public void removeDataFilter(String dataFilterName)
   {
      if (dataFilterName == null)
         return;

      int index = Util.findDomainByName(properties_, dataFilterName);
      if (index > -1 && index < properties_.length)
      {
         DataFilter df = group_ == null ? null : group_.getProperty(dataFilterName);
         if (df != null)  // is inherited
         {
            properties_[index] = processKeywordInDataFilter(df);
         }
         else
         {
            properties_ = (DataFilter[])Util.remove(properties_, index);
         }
      }
   }

   public SQLException createAlreadyExistsException(SQLException e)
   {
      return new ClientAlreadyExistsException(this, e);
   }

   public SQLException createDoesNotExistException(SQLException e)
   {
      return new ClientDoesNotExistException(this, e);
   }

   /**
    * toStringVerbose
    *
    * @return java.lang.String
    */
   public String toStringVerbose()
   {
      return
      new StringBuffer()
      .append("Name=")
      .append(name_)
      .append("; Description=")
      .append(description_)
      .append("; Group=")
      .append('<')
      .append(group_==null ? null : group_.toString())
      .append('>')
      .append("; Number of Devices=")
      .append(devices_.length)
      .append("; Number of Properties=")
      .append(properties_.length)
      .toString();
   }

   /**
    * Returns a java.lang.String representing
    * this client's name
    */
   public String toString()
   {
      return name_;
   }


   public void updateGroupId(Connection conn) throws SQLException
   {
      PreparedStatement pStmt = null;

      try
      {
         pStmt = conn.prepareStatement("update dsy.clients set group_id=? where id=?");

         pStmt.setBytes(1, groupId_);
         pStmt.setBytes(2, byteId_);

         if (pStmt.executeUpdate() < 1)
         {
            throw createDoesNotExistException(
               new SQLException("Update failed. " + getName() + " does not exist."));
         }
      }
      finally
      {
         Util.close(pStmt);
      }
   }

   static final String CLIENT_COLUMNS = " c.id, c.name, c.group_id, c.description, c.password, c.nextnonce, " +
                                        " c.ldap_uid, c.ldap_securityname ";
   static final int CLIENT_COLUMN_COUNT = 8;
   static final String SQL_LOAD_DEVICES_FOR_CLIENT =
         "select  d.id, d.type, d.client_id, d.enabled, d.version, d.timestamp, d.config_level, d.data_level, d.db2e_userid, d.db2e_password " +
         " from dsy.devices d where d.client_id=?";

   static final String SQL_LOAD_PROPS_FOR_CLIENT =
      "select p.client_id, p.name, p.value from dsy.client_properties" +
      " p where p.client_id=? and p.value is not NULL order by p.name";

   static final String SQL_DELETE_CLIENT_BY_ID =
      "delete from dsy.clients c where c.id=?";

   static final String SQL_DELETE_CLIENT_BY_NAME =
      "delete from dsy.clients c where c.name=?";

   static final String SQL_INSERT_CLIENT =
      "insert into dsy.clients(id, group_id, name, description, password,nextnonce) " +
      "values(GENERATE_UNIQUE(),?,?,?,?,?)" ;

   static final String SQL_LOAD_CLIENT_ID =
      "select id from dsy.clients where name=? fetch first row only for read only";

   static final String SQL_LOAD_CLIENT_BY_ID =
      "select " + CLIENT_COLUMNS + " from dsy.clients as c where c.id=? fetch first row only for read only";

   static final String SQL_LOAD_CLIENT_BY_NAME =
      "select " + CLIENT_COLUMNS + " from dsy.clients as c where c.name=? fetch first row only for read only";

   static final String SQL_UPDATE_CLIENT =
      "update dsy.clients set group_id=?,name=?,description=?,password=?,nextnonce=? where id=?";

   static final String ADD_TAG_START = "<AddUser>";
   static final String ADD_TAG_END = "</AddUser>";

   static final String RM_TAG_START = "<RemoveUser>";
   static final String RM_TAG_END = "</RemoveUser>";

   static final String SQL_HAS_DEVICE =
      "select client_id from dsy.devices where client_id=?  fetch first row only for read only";
}
