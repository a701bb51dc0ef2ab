package com.ibm.mobileservices.admin.server;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.mobileservices.admin.client.Client;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.common.DataFilter;
import com.ibm.mobileservices.admin.device.Device;
import com.ibm.mobileservices.admin.group.Group;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;
import com.ibm.mobileservices.admin.ldap.WPSLDAPServices;
import com.ibm.mobileservices.common.Messages;
import java.sql.ResultSet;
import java.util.Vector;

public class DSYDatabase implements ConnectionFactory  {

  private static String CLASSNAME = "DSYDatabase";

  /**************************************
   *  CLIENTS: INSERT, UPDATE & DELETE
   **************************************/

  public Client insertClient(String clientName, String clientDescription, String clientPassword, String ldap_UID, String ldap_SecurityName, String db2e_Userid, String db2e_Password) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "insertClient", new Object[] {clientName, clientDescription, ldap_UID, ldap_SecurityName});

    String sql = new StringBuffer().append("INSERT INTO DSY.CLIENTS(ID, NAME, DESCRIPTION, PASSWORD, LDAP_UID, LDAP_SecurityName, Db2e_Userid, Db2e_Password) VALUES(").append(DSYUtilities.generateUnique()).append(", ").append(Client.getSQLName(clientName)).append(", ").append(Client.getSQLDescription(clientDescription)).append(", ").append(Client.getSQLPassword(clientPassword)).append(", ").append(Client.getSQLLdap_UID(ldap_UID)).append(", ").append(Client.getSQLLdap_SecurityName(ldap_SecurityName)).append(", ").append(Client.getSQLDb2e_Userid(db2e_Userid)).append(", ").append(Client.getSQLDb2e_Password(db2e_Password)).append(')').toString();

    Client client = null;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      if (count == 1)
        client = getClientByName(clientName);
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "insertClient", e);
    }
    close(mdobj);

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "insertClient", new Object[] {client});

    return client;
  }

  public boolean updateClient(Client client) {
    return updateClient(client, client.getName(), client.getDescription(), client.getPassword(), client.getLdap_UID(), client.getLdap_SecurityName(), client.getDb2e_Userid(), client.getDb2e_Password());
  }

  public boolean updateClient(Client client, String newClientName, String newClientDescription, String newClientPassword, String newLdap_UID, String newLdap_SecurityName, String newDb2e_Userid, String newDb2e_Password) {
    if ((client == null) || (client.getId() == null) )
      return false;

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "updateClient", new Object[] {client, newClientName, newClientDescription, newLdap_UID, newLdap_SecurityName, newDb2e_Userid});

    String sql = new StringBuffer().append("UPDATE DSY.CLIENTS SET NAME=").append(Client.getSQLName(newClientName)).append(", DESCRIPTION=").append(Client.getSQLDescription(newClientDescription)).append(", PASSWORD=").append(Client.getSQLPassword(newClientPassword)).append(", LDAP_UID=").append(Client.getSQLLdap_UID(newLdap_UID)).append(", LDAP_SecurityName=").append(Client.getSQLLdap_SecurityName(newLdap_SecurityName)).append(", Db2e_Userid=").append(Client.getSQLDb2e_Userid(newDb2e_Userid)).append(", Db2e_Password=").append(Client.getSQLDb2e_Password(newDb2e_Password)).append(' ').append(DSYUtilities.whereId(client.getId())).toString();

    boolean successful = false;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      if (count == 1) {
        client.setName(newClientName);
        client.setDescription(newClientDescription);
        client.setPassword(newClientPassword);
        client.setLdap_UID(newLdap_UID);
        client.setLdap_SecurityName(newLdap_SecurityName);
        client.setDb2e_Userid(newDb2e_Userid);
        client.setDb2e_Password(newDb2e_Password);

        successful = true;
      }
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "updateClient", e);
    }
    close(mdobj);

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "updateClient", new Object[] { String.valueOf(successful) });

    return successful;
  }

  public boolean deleteClient(Client client) {
    if ((client == null) || (client.getId() == null) )
      return false;

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "deleteClient", new Object[] {client});

    String sql = new StringBuffer().append("DELETE FROM DSY.CLIENTS ").append(DSYUtilities.whereId(client.getId())).toString();

    boolean successful = false;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      if (count == 1)
        successful = true;
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "deleteClient", e);
    }
    close(mdobj);
    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "deleteClient", new Object[] { String.valueOf(successful) });

    return successful;
  }

  public boolean resetDevices(Client client) {
    if ((client == null) || (client.getId() == null) || (!client.hasDevices()) )
      return false;

    for (int i = 0; i < client.getDevices().size(); i++) {
      Device device = (Device)client.getDevices().elementAt(i);
      resetDevice(device);
    }
    return true;
  }

  public boolean resetDevice(Device device) {
    if ((device == null) || (device.getId() == null) || (device.getType() == null) )
      return false;

    ResetDevice.resetDevice(device.getType(), device.getId());

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "resetDevice", new Object[] {device});

    // First, let's retrieve the device's client
    Client dclient = device.getClient();
    if (dclient == null)
      dclient = getClient(device);

    // Then, uncorrelate the DB2e user from the client
    String sql = new StringBuffer().append("UPDATE DSY.CLIENTS SET DB2E_USERID=NULL, DB2E_PASSWORD=NULL WHERE (DSY.CLIENTS.ID IN (SELECT DSY.DEVICES.CLIENT_ID FROM DSY.DEVICES WHERE ID=").append(device.getSQLId()).append(" AND TYPE=").append(device.getSQLType()).append("))").toString();

    DSYDatabaseObject mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      close(mdobj);
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "resetDevice", e);
    }
    close(mdobj);

    // Finally, delete the device from the device table
    sql = new StringBuffer().append("DELETE FROM DSY.DEVICES WHERE (ID=").append(device.getSQLId()).append(" AND TYPE=").append(device.getSQLType()).append(')').toString();

    boolean successful = false;
    mdobj = null;
    try {
      mdobj = executeUpdate(sql);
      int count = mdobj.getUpdateCount();
      close(mdobj);
      if (count == 1)
        successful = true;
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "resetDevice", e);
    }
    close(mdobj);

    try {
      logUsername(Messages.DSYM168I, new String[] {dclient.getName(), device.getId(), device.getType()},dclient.getName());
    } catch (Exception exc) {
      // failures while logging are ignored
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "resetDevice", new Object[] { String.valueOf(successful) });

      return successful;
  }


  /*******************
   *  CLIENTS: LOOK UP
   *******************/

  public Vector getAllClients() {
    return getAllClients(true);
  }

  public Vector getAllClients(boolean populate) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getAllClients", new Object[] {"" + populate});

    Vector clientIds = new Vector(); // of String
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = execute("SELECT ID FROM DSY.CLIENTS");
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        while (rs.next())
          clientIds.addElement(trim(rs.getString(1)));
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getAllClients", e);
    }
    close(mdobj);

    Vector clients = new Vector(); // of Client
    for (int i = 0; i < clientIds.size(); i++) {
      String id = (String)clientIds.elementAt(i);
      Client c = getClient(id, populate);
      if (c != null)
        clients.addElement(c);
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getAllClients", new Object[] {DSYUtilities.toString(clients)});

    return clients;
  }

  public Vector getAllClients(Group group) {
    //If LDAP is supported, a call for retrieving clients from the LDAP server is made
    if(isLDAPSupported())
      return WPSLDAPServices.getSingleInstance().getClients(group);
    //Otherwise, DSY is used as a client directory.
    Vector names = getAllClientNames(group); // of String
    Vector clients = new Vector(); // of Client
    for (int i = 0; i < names.size(); i++) {
      String clientname = (String)names.elementAt(i);
      Client client = getClientByName(clientname);
      if (client != null)
        clients.addElement(client);
    }
    return clients;
  }

  public int resetDevices(Group group) {
    int resetCount = 0; // number of devices of the group's clients
    if ((group == null) || (group.getId() == null) )
      return resetCount;

    Vector clients = getAllClients(group); // of Client
    for (int i = 0; i < clients.size(); i++) {
      Client c = (Client)clients.elementAt(i);
      resetCount += c.getDevices().size();
      resetDevices(c);
    }
    return resetCount;
  }

  public Vector getAllClientNames() {
    Vector clientNames = new Vector(); // of String

    DSYDatabaseObject mdobj = null;
    try {
      if (!isLDAPSupported())
        mdobj = execute("SELECT NAME FROM DSY.CLIENTS ORDER BY NAME");
      else
        mdobj = execute("SELECT LDAP_SecurityName FROM DSY.CLIENTS ORDER BY LDAP_SecurityName");
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        while (rs.next())
          clientNames.addElement(trim(rs.getString(1)));
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getAllClientNames", e);
    }
    close(mdobj);
    return clientNames;
  }

  public Vector getAllClientNames(Group group) {
    Vector clientNames = new Vector(); // of String
    if ((group == null) || (group.getId() == null) )
      return clientNames;

    if (isLDAPSupported())
      return WPSLDAPServices.getSingleInstance().getAllClientNames(group);

    DSYDatabaseObject mdobj = null;
    try {
      mdobj = execute(new StringBuffer().append("SELECT NAME FROM DSY.CLIENTS ").append(DSYUtilities.whereId("GROUP_ID", group.getId(), true)).append(" ORDER BY NAME").toString());
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        while (rs.next())
          clientNames.addElement(trim(rs.getString(1)));
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getAllClientNames", e);
    }
    close(mdobj);
    return clientNames;
  }

  public Client getClient(String id, boolean populateObjects) {
    if (id == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClient", "id is null");
      return null;
    }

    return runGetClient(new StringBuffer().append("ID=").append(Client.getSQLId(id)).toString(), populateObjects);
  }

  public Client getClient(String id) {
    return getClient(id, true);
  }

  public Client getClientByName(String name) {
    if (name == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByName", "name is null");
      return null;
    }

    if (!isLDAPSupported())
      return runGetClient(new StringBuffer().append("dsy.clients.name=").append(Client.getSQLName(name)).toString());
    else
      return runGetClient(new StringBuffer().append("Ldap_SecurityName=").append(Client.getSQLLdap_SecurityName(name)).toString());
  }

  public Client getClientByName(String name, String ltpaToken) throws DSYLDAPException {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getClientByName", new Object[] {name, ltpaToken});

    if (name == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByName", "name is null");
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "getClientByName", null);

      return null;
    }

    Client client = null;
    if (!isLDAPSupported())
      client=runGetClient(new StringBuffer().append("dsy.clients.name=").append(Client.getSQLName(name)).toString());
    else {
      client=runGetClient(new StringBuffer().append("Ldap_SecurityName=").append(Client.getSQLLdap_SecurityName(name)).toString(),false);

      if (client == null)
        client = WPSLDAPServices.getSingleInstance().insertDSYCTLDBClient(name,ltpaToken);

      if (client!=null) {
        //populate additional fields
        client.setLdap_RemoteUser(name);
        client.setLdap_LTPAToken(ltpaToken);
        client.setDevices(getDevices(client));
        client.setProperties(getProperties(client));
      }

      try {
        WPSLDAPServices.getSingleInstance().validateLDAPUser(client);
      } catch(DSYLDAPException exc) {
        if (DSYUtilities.tracingWarning())
          DSYUtilities.traceWarning(CLASSNAME, "getClientByName", new StringBuffer().append("failed WPSLDAPServices.validateLDAPUser tests: ").append(exc).toString());
        throw exc;
      }
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getClientByName", new Object[] {client});

    return client;
  }

  public Client getClient(Device d) {
    if (d == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClient", "device is null");
      return null;
    }

    Client c = d.getClient();
    if (c != null)
      return c;

    if (d.getClient_id() == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClient", "device.client_id is null");
      return null;
    }

    return getClient(d.getClient_id());
  }

  public Client getClientByDeviceIdType(String deviceId, String deviceType) {
    if (deviceId == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByDeviceIdType", "id is null");
      return null;
    }
    if (deviceType == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getClientByDeviceIdType", "type is null");
      return null;
    }
    return getClient(getDeviceByIdType(deviceId, deviceType));
  }

  public Client refresh(Client c) {
    if (c == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "refresh", "client is null");
      return null;
    }
    if (c.getId() == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "refresh", "client id is null");
      return null;
    }
    c = getClient(c.getId());
    return c;
  }

  private Client runGetClient(String whereClause) {
    return runGetClient(whereClause, true);
  }

  private Client runGetClient(String whereClause, boolean populateObjects) {
    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "runGetClient", new Object[] {whereClause, String.valueOf(populateObjects)});

    Client c = null;
    DSYDatabaseObject mdobj = null;
    try {
      mdobj = execute(new StringBuffer().append("SELECT GROUP_ID,ID,NAME,DESCRIPTION,PASSWORD,LDAP_UID,LDAP_SecurityName,Db2e_Userid,Db2e_Password FROM DSY.CLIENTS WHERE ").append(whereClause).toString());
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
        if (rs.next()) {
          c = new Client();
          c.setGroup_id(trim(rs.getString(1)));
          c.setId(trim(rs.getString(2)));
          c.setName(trim(rs.getString(3)));
          c.setDescription(trim(rs.getString(4)));
          c.setPassword(trim(rs.getString(5)));
          c.setLdap_UID(rs.getString(6));
          c.setLdap_SecurityName(trim(rs.getString(7)));
          c.setDb2e_Userid(trim(rs.getString(8)));
          c.setDb2e_Password(trim(rs.getString(9)));
        }
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "runGetClient", e);
      c = null;
    }
    close(mdobj);

    if (c == null) {
      if (DSYUtilities.tracingExit())
        DSYUtilities.traceExit(CLASSNAME, "runGetClient", new Object[] {"client is null"});
      return null;
    }
    if (populateObjects)
    {
      if (!isLDAPSupported()) // the group is only looked up here when LDAP is not supported
        c.setGroup(getGroup(c));
      c.setDevices(getDevices(c));
      c.setProperties(getProperties(c));
    }

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "runGetClient", new Object[] {c});

    return c;
  }

  public Vector getProperties(Group g) {
    if (g == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getProperties", "group is null");
      return new Vector();
    }

    if (g.getId() == null) {
      if (DSYUtilities.tracingWarning())
        DSYUtilities.traceWarning(CLASSNAME, "getProperties", "group id is null");
      return new Vector();
    }

    Vector groupProps = g.getProperties();
    if ((groupProps !=null) && (groupProps.size() > 0))
      return groupProps;

    Vector dataFilters = new Vector(); // of DataFilter

    if (DSYUtilities.tracingEntry())
      DSYUtilities.traceEntry(CLASSNAME, "getProperties-Group", new Object[] {g});

    DSYDatabaseObject mdobj = null;
    try {
      mdobj = execute(new StringBuffer().append("SELECT DSY.GROUP_PROPERTIES.NAME, DSY.GROUP_PROPERTIES.VALUE FROM DSY.GROUP_PROPERTIES where (DSY.GROUP_PROPERTIES.GROUP_ID=").append(DataFilter.getSQLGroup_id(g.getId())).append(')').toString());
      ResultSet rs = mdobj.getResultSet();
      if (rs != null)
      {
        while (rs.next())
        {
          DataFilter df = new DataFilter(trim(rs.getString(1)),
                                         trim(rs.getString(2)));
          dataFilters.addElement(df);
        }
      }
    } catch (Exception e) {
      if (DSYUtilities.tracingException())
        DSYUtilities.traceException(CLASSNAME, "getProperties-Group", e);
    }
    close(mdobj);

    if (DSYUtilities.tracingExit())
      DSYUtilities.traceExit(CLASSNAME, "getProperties-Group", new Object[] {DSYUtilities.toString(dataFilters)});

    return dataFilters;
  }

}
