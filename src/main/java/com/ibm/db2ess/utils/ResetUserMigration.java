package com.ibm.db2ess.utils;

import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used to generate an xml file
 * which will be used as part of a migration process
 * to reset users whose devices are "in the middle of 
 * a sync session" when the migration is to be performed. 
 */
public abstract class ResetUserMigration {

	/**
	 * The map is a collection of key-value pairs (user, devices)
	 *  where "user" is a key and "devices" are the values.
	 */
	protected Map userToDevices = null; 
	
	/**
	 * Name of the file to contain the generated 
	 * xml for this migration operation.
	 */
	protected String xmlFilename = null;
	/**
	 * Platform line separator used between every element of the generated XML.
	 */
	private String newLine = null;
	
	public ResetUserMigration(String xmlFilename) {
		super();
		this.xmlFilename = xmlFilename;
		userToDevices = new HashMap();
		newLine = System.getProperty("line.separator");
	}
	
	/**
	 * Determines the devices whose users need to be reset.
	 * 
	 * @param ctrlDBCon a java.sql.Connection to the DsyCtlDb
	 * @throws SQLException
	 */
	public abstract void determineDevicesToReset(Connection ctrlDBCon) 
					throws SQLException;
	
	/**
	 * Obtains the version of the ctrl db against which this migration
	 * will be performed.
	 * 
	 * @param con a java.sql.Connection
	 * @return a String containing the version.  (e.g., 8.1.4)
	 * @throws SQLException
	 */
	private static String getCurrentCtrlDBVersion(Connection con) throws SQLException{
		// Builds the version from three properties, using only the first row each query returns.
		// For example, version 8, release 1 and modification 4 give "8.1.4". Each property may be
		// stored under either of two names.
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		String curVersion = null;
		try {
			// the version may be stored under either property name
			String ver = "select value from dsy.properties "
						+ "where name='DSYVersion' or name='dsyctldb.version'";
			pStmt = con.prepareStatement(ver);
			rs = pStmt.executeQuery();
			if (rs.next()){
				ver = rs.getString(1);
			}
			rs.close();
			pStmt.close();
			
			String rel = "select value from dsy.properties "
					+ "where name='DSYRelease' or name='dsyctldb.release'";
			pStmt = con.prepareStatement(rel);
			rs = pStmt.executeQuery();
			if (rs.next()){
				rel = rs.getString(1);
			}
			rs.close();
			pStmt.close();
			
			String mod = "select value from dsy.properties "
					+ "where name='DSYModification' or name='dsyctldb.modification'";
			pStmt = con.prepareStatement(mod);
			rs = pStmt.executeQuery();
			if (rs.next()){
				mod = rs.getString(1);
			}
			rs.close();
			pStmt.close();
			
			// The resulting format should look like 8.1.4
			curVersion = new StringBuffer().append(ver).append('.')
				.append(rel).append('.').append(mod).toString();
		}
		finally {
			// Closes whatever the last query left open if an exception ended the block early.
			if (rs != null) try {rs.close();} catch (SQLException ex) { }
			if (pStmt != null) try {pStmt.close();} catch (SQLException ex) { }
		}
		return curVersion;
	}
	
	/**
	 * Helper function to ensure uniformity in generated
	 * device type ids.
	 * 
	 * @param sql the query returning the device type ids in its first column
	 * @param con the connection to run the query on
	 * @return the list of device type ids
	 * @throws SQLException
	 */
	protected List getDeviceTypeIds(String sql, Connection con)
			throws SQLException 
	{
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		// An empty list is returned when the query yields no rows.
		List deviceTypeIds = new ArrayList();
		try {
			pStmt = con.prepareStatement(sql);
			rs = pStmt.executeQuery();
			while (rs.next()) {
				//add the deviceId to the list
				deviceTypeIds.add(rs.getString(1));
			}
			return deviceTypeIds;
		}
		finally {
			if (rs != null) try {rs.close();} catch (SQLException ex) { }
			if (pStmt != null) try {pStmt.close();} catch (SQLException ex) { } 
		}
	}
	
	/**
	 * Iterates through the list of deviceTypeIds to determine the
	 * username and then puts the username-deviceId(s) in the
	 * userToDevices variable.  The deviceTypeId is used to allow
	 * uniqueness to be determined in a multiModality environment.
	 * 
	 * @param ctrlDbCon
	 * @param deviceTypeIds
	 * @throws SQLException
	 */
	protected void addDevicesToBeReset(Connection ctrlDbCon, 
										List deviceTypeIds) 
				throws SQLException
	{
		PreparedStatement pStmtGetUserName = null;
		ResultSet rsGetUserName = null;
		try {
			// get the userName
			pStmtGetUserName =
				ctrlDbCon.prepareStatement(
					"select c.name " 
				+ "from dsy.clients as c "
				+ "where c.id in (select client_id from dsy.devices "
									+ "where id=?)");
			
			// Device ids are cached per user, so a user found through several devices or queries
			// gets one map entry.
			for (int i=0, j=deviceTypeIds.size(); i<j; i++) {
				String deviceTypeId = (String) deviceTypeIds.get(i);
				// Keeps the text after the first '_': "m200_d27779" gives "d27779". With no '_',
				// indexOf returns -1, so the whole string is kept.
				String deviceId = deviceTypeId.substring((deviceTypeId.indexOf('_'))+1);
				// set the deviceId as the parameter
				pStmtGetUserName.setString(1, deviceId);

				rsGetUserName = pStmtGetUserName.executeQuery();
				String deviceUser = null;
				while (rsGetUserName.next()) {
					deviceUser = rsGetUserName.getString(1);
					// add the deviceId to the list
					List deviceList = (List) userToDevices.get(deviceUser); 
					if (deviceList == null) {
						deviceList = new ArrayList();
						userToDevices.put(deviceUser, deviceList);
					}
					// The same device can be found by several queries or sites, so it is added
					// only once per user.
					if (!deviceList.contains(deviceId)){
						deviceList.add(deviceId);
					}
		
				}
				// release the locks on the result set
				rsGetUserName.close();
			}

		}
		// cleanup connections and resources
		finally {
			if (rsGetUserName != null) try {rsGetUserName.close();} catch (SQLException ex) { }
			if (pStmtGetUserName != null) try {pStmtGetUserName.close();} catch (SQLException ex) { } 
		}
	}
	
	/**
	 * constructs the reset user xml and writes the output to a file
	 * resetUserxml = <ResetUser><Name>$user</Name></ResetUser>
	 */
	protected void generateResetUserXML() throws FileNotFoundException, IOException{
		StringBuffer xmlSB  = new StringBuffer();
		xmlSB.append("<?xml version=\"1.0\"?>");
		xmlSB.append(newLine);
		xmlSB.append("<!DOCTYPE Root SYSTEM \"file:/com/ibm/mobileservices/xmlscripting/mdas3.dtd\">");
		
		// check if we have data to add...if not then put in an empty root
		if (userToDevices.isEmpty()){
			xmlSB.append(newLine);
			xmlSB.append("<Root/>");
			saveXMLToOutputFile(xmlSB);
			return;
		}
		
		xmlSB.append(newLine);
		xmlSB.append("<Root>");
		Iterator it  = userToDevices.keySet().iterator();
		List deviceList = null;
		while (it.hasNext()) {
			String aUser = (String) it.next();
			// the list of devices for this user
			deviceList = (List) userToDevices.get(aUser); 
			
			xmlSB.append(newLine);
			xmlSB.append("\t<ResetUser>");
			xmlSB.append(newLine);
			// The user name is escaped because it goes into element text.
			xmlSB.append(new StringBuffer().append("\t\t<Name>")
										.append(escapeXml(aUser))
										.append("</Name>")
										.toString());
			// add comments of all the deviceIds for this user
			for (int i=0; i<deviceList.size(); i++) {
				xmlSB.append(newLine);					
				xmlSB.append(new StringBuffer()
					.append("\t\t<!-- Reset deviceid=\"")
					.append(deviceList.get(i))
					.append("\" -->").toString());
			}
			xmlSB.append(newLine);
			xmlSB.append("\t</ResetUser>");
		}
		xmlSB.append(newLine);
		xmlSB.append("</Root>");
		saveXMLToOutputFile(xmlSB);
	}
	
	/**
	 * Escapes the characters that are special in XML text.
	 * 
	 * @param text the text to escape, may be null
	 * @return the escaped text, or null if text is null
	 */
	private static String escapeXml(String text) {
		// Only &, < and > are replaced, which covers element text; quotes pass through unchanged.
		// "a<b" becomes "a&lt;b".
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Saves the generated XML data to an output file.
	 * 
	 * @param xmlSB StringBuffer containing the xml data.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void saveXMLToOutputFile(StringBuffer xmlSB) 
			throws FileNotFoundException, IOException {
		// do some sanity checks
		if (xmlSB == null){
			throw new IllegalArgumentException("No XML was generated");
		}
		
		FileWriter fw = null;
		try {
			// open a fileWriter to hold the xml, overwriting any existing file
			fw = new FileWriter(xmlFilename, false);
			fw.write(xmlSB.toString());
		}
		finally {
			if (fw != null) {
				fw.close();
			}
		}
	}
	
	/**
	 * returns the size of the map for the user->devices
	 * @return the number of users to reset
	 */
	public int numResetUsers() {
		return userToDevices.size();
	}
	
	/**
	 * A generic work flow for the migration
	 * 
	 * @param dbUrl
	 * @param dbUser
	 * @param dbPswd
	 * @param outputXmlFilename
	 * @throws ClassNotFoundException
	 * @throws SQLException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IOException
	 */
	public static void migrate(String dbUrl, String dbUser, String dbPswd, 
								String outputXmlFilename) 
				throws ClassNotFoundException, 
						IllegalAccessException,
						InstantiationException, 
						IOException, 
						SQLException
	{
		Connection con = null;
		try {
			// load the db2 driver
			Class driverClass = Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
			Driver d = (Driver) driverClass.newInstance();
			DriverManager.registerDriver(d);
		
			con = DriverManager.getConnection(dbUrl, dbUser, dbPswd);
			String currentVersion = getCurrentCtrlDBVersion(con);
			
			ResetUserMigration migration = null;
			// choose the migration for the current version
			if (currentVersion.equals("8.1.4")){
				migration = new ResetUserMigrationFrom814(outputXmlFilename);
			}
			else if (currentVersion.startsWith("8.1")){
				migration = new ResetUserMigrationFrom81X(outputXmlFilename);
			}
			else {
				migration = new ResetUserMigrationFrom72X(outputXmlFilename);
			}
			
			migration.determineDevicesToReset(con);
			// Generate the xmlfile only if there are users to reset
			if (migration.numResetUsers() > 0){
				migration.generateResetUserXML();
			}
		}
		finally {
			if (con != null) {
				try {
					// close the connection
					con.close();
				} catch (SQLException ex) {
				}
			}
		}
	}
	
	
	public static void main(String[] args) throws Exception {
		// check for parameters
		if (args.length != 4){
			throw new IllegalArgumentException(
					new StringBuffer().append("Usage: ")
										.append(ResetUserMigration.class.getName())
										.append(" <db_url> <db_user> <db_pswd> <output_xml_file_name>")
										.toString());
		}
		String dbUrl = args[0];
		String dbUser = args[1];
		String dbPswd = args[2];
		String outputXmlFilename = args[3];
		
		migrate(dbUrl, dbUser, dbPswd, outputXmlFilename);

	}
}
