/*
 * Loads a device together with its owning client and the client's group from one joined query,
 * links the three objects to each other, and brings group apps, properties and the device's config
 * change data up to date. getDevicePlus reads the first row and builds the device from the leading
 * columns. It then reuses the caller's authenticated client when the ids match, or builds a client
 * from the following columns, and builds the group from the last columns only when the client
 * carries none yet. createDevice is the hook used for the device instance, and main is a
 * command-line run that prints XML and connection metadata.
 */
package com.ibm.db2ess.metadata.ac;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.factory.GroupFactory;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.util.Util;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerSideDeviceFactoryImpl extends DefaultClientDeviceFactoryImpl {
	/**
	 * Column order is fixed by the construct offsets: ten device columns, then eight client
	 * columns (so the group starts at 18), then seven group columns. The left outer join leaves
	 * the group columns null when the client has no group.
	 */
	static final String SQL_LOAD_DEVICE_CLIENT_GROUP_BY_DEVICE_ID = 
	"select " +
	" d.id, d.type, d.client_id, d.enabled, d.version, d.timestamp, " +
	"d.config_level, d.data_level, d.db2e_userid, d.db2e_password " +
	", c.id, c.name, c.group_id, c.description, c.password, c.nextnonce, " +
	" c.ldap_uid, c.ldap_securityname " +
	", g.id, g.name, g.description, g.enabled, g.ldap_UID, g.ldap_securityname, g.data_level " +
	"from (dsy.devices d inner join dsy.clients c on d.client_id=c.id) " +
	"left outer join dsy.groups g on g.id=c.group_id " +
	"where d.id=? " +
	" fetch first row only for read only";

	public static final String copyrightNotice =
	"Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003"
		+ "     All Rights Reserved.  US Government Users Restricted Rights "
		+ "- Use, duplication or disclosure restricted by GSA ADP Schedule "
		+ "Contract with IBM Corp.";

	/**
	 * Returns null when no row matches or the device has no client id. The result set and
	 * statement are closed in the finally block on every path, including exceptions.
	 */
	public Device getDevicePlus(Connection conn, String deviceId, Client authenticatedClient) throws SQLException {
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try{
			pStmt = conn.prepareStatement(SQL_LOAD_DEVICE_CLIENT_GROUP_BY_DEVICE_ID);
			pStmt.setString(1, deviceId);
			rs = pStmt.executeQuery();
			if (!rs.next()) {
				return(null);
			}
			Device d = createDevice();
			d.construct(rs, 0);
			if (null == d.getClientId()) {
				return null;
			} else {
				Client c;
				// The device's client id is compared in hex form with the authenticated client's
				// id, so a matching caller keeps its own Client instance instead of getting a
				// second copy built from the row.
				if(null != authenticatedClient &&
					DSYUtilities.toHex(d.getClientId()).equals(authenticatedClient.getId())){
					c = authenticatedClient;
				}else{
					c = MetaDataFactory.getClientFactory().createClient();
					// client columns follow the 10 device columns
					c.construct(rs, 10);
				}
				// Links both ways; the client's device array is replaced by an array holding only
				// this device.
				c.devices_ = new Device[] {d};
				d.client_ = c;
				// Read before the group branch so the device's stored level can be compared with
				// the current cache level.
				int configLevel = MetaData.updateCacheIfNotUptoDate(conn);
				// A client without a group id gets no app or property loading, and the device's
				// latest config level is left as constructed.
				if (null != c.getGroupId()) {
					Group g = c.group_;
					// A reused authenticated client may already carry a group; only when it has
					// none is one built from the row.
					if (null == g) {
						GroupFactory groupFactory = MetaDataFactory.getGroupFactory();
						g = groupFactory.createGroup();
						// group columns follow the device and client columns
						g.construct(rs, 18);
						c.group_ = g;
					}
					g.loadApps(conn, true);
					g.loadProps(conn);
					c.loadProps(conn);
					// Example: device level 5 and cache level 7 loads the change list and records
					// 7 as latest; equal levels just copy the device's own level.
					if (configLevel != d.getConfigLevel()) {
						d.loadConfigChangeList(conn);
						d.setLatestConfigLevel(configLevel);
					} else {
						d.latestConfigLevel_ = d.configLevel_;
					}
				} 
				return d;
			}
		}finally{
			Util.close(rs);
			Util.close(pStmt);
		}
	}
	
	/**
	 * Factory hook called by getDevicePlus, so a subclass can supply a different Device.
	 */
	public Device createDevice(){
		return new Device();
	}

	/**
	 * Server-side init must run before a connection is taken; the connection is released in
	 * finally even when a step throws, and any exception is only printed.
	 */
	public static void main(String s[]) {
		Connection con = null;
		try {
			MetaData.initServerSide();
			MetaDataFactory.getDeviceFactory();
			con = MetaDataFactory.getConnection();
			Client nurse1 = MetaData.getClientByName(con, "nurse1");
			Device d = nurse1.registerNewDevice(con, "abcd05", "m", "7");
			System.out.println("Client properties: " + DSYUtilities.toString(d.getClient().getProperties()));
			System.out.println("Client properties: " + DSYUtilities.toString(nurse1.getProperties()));
			StringBuffer sb = new StringBuffer();
			List clients = MetaData.getClients(con);
			for(int i = 0; i < clients.size(); i ++){
				Client c = (Client)clients.get(i);
				c.getAddXML(sb, 1);
			}
			List apps = MetaData.getApps(con);
			for(int i = 0; i < apps.size(); i++){
				App app = (App)apps.get(i);
				app.getAddXML(sb, 1);
			}
			List subs = MetaData.getSubs(con);
			for(int i = 0; i < subs.size(); i++){
				Sub sub = (Sub)subs.get(i);
				sub.getAddXML(sb, 1);
			}
			d.getClient().getAddXML(sb, 1);
			System.out.println(sb);
			d.getClient().getGroup().getAddXML(sb, 1);
			System.out.println(sb.toString());
			Client nurse = MetaData.getClientByName(con, "nurse1");
			nurse.getAddXML(sb, 1);
			System.out.println("Max connections: " + con.getMetaData().getMaxConnections());
			System.out.println("SQL Keywords: " + con.getMetaData().getSQLKeywords());
			System.out.println("Extra name chars: '" + con.getMetaData().getExtraNameCharacters() + "'");
			System.out.println("storesLowerCaseIdentifiers: " + con.getMetaData().storesLowerCaseIdentifiers());
			System.out.println("storesLowerCaseQuotedIdentifiers: " + con.getMetaData().storesLowerCaseQuotedIdentifiers());
			System.out.println("storesMixedCaseIdentifiers: " + con.getMetaData().storesMixedCaseIdentifiers());
			System.out.println("storesMixedCaseQuotedIdentifiers: " + con.getMetaData().storesMixedCaseQuotedIdentifiers());
			System.out.println("storesUpperCaseIdentifiers: " + con.getMetaData().storesUpperCaseIdentifiers());
			System.out.println("storesUpperCaseQuotedIdentifiers: " + con.getMetaData().storesUpperCaseQuotedIdentifiers());
			System.out.println("List of config changes (adds/updates) for device id: " + d.getId() + " are as follows: ");
			Map map = d.getConfigAddUpdateChanges();
			Iterator iter = map.values().iterator();
			while (iter.hasNext()) {
				System.out.println(iter.next());
			}
			map = null;
			System.out.println("List of config changes (deletes only) for device id: " + d.getId() + " are as follows: ");
			List l = d.getConfigDeleteChanges();
			iter = l.iterator();
			while (iter.hasNext()) {
				System.out.println(iter.next());
			}
			ResetDevice.resetDevice("k", "abc");
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			MetaDataFactory.release(con);
		}
	}
}
