/*
 * Rebuilds the SESSIONMONITOR table on each mirror in use and fills the same table on the DSY
 * connection. startMigration reads each mirror's old session rows and looks up each device's
 * client and subscriptions through the DSY catalog. It then drops and recreates the mirror table,
 * writes one row per device and subscription, commits the mirror, and copies the sessions to the
 * DSY side. After all mirrors it adds DSY rows for every client device, for JDBC subscriptions
 * with a null mirror id and for file subscriptions, then commits the DSY connection once. main
 * runs the migration and appends the outcome to a log file.
 */
package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.conpool.ConnectionFactory;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SyncMigration {

    /**
     * Groups old rows by client and session and keeps the highest swver of each group;
     * startMigration reads column 1 as device type and id, column 2 as session number and column 3
     * as swver.
     */
    private String query1 = "select client, session, max(swver) from dsy.sessionmonitor group by (client, session)";
    
    /**
     * Finds client name and subscription id for one device id by joining device, client, group,
     * group applications and application subscriptions. Only JDBC subscriptions that have a mirror
     * id match. Its placeholder is parameter 1 when it is joined with query2A.
     */
    private String query2 = "select c.name, js.subscription_id from dsy.applications a, dsy.application_subs as, " +
    				"dsy.jdbc_subscriptions js, dsy.group_applications ga, dsy.groups g, dsy.clients c, dsy.devices d " +
    				"where d.id = ? "+
    				"and c.id = d.client_id and g.id = c.group_id and g.id = ga.group_id and ga.application_id = a.id " +
    				"and as.application_id = a.id and as.subscription_id = js.subscription_id and " +
					"js.JDBC_MIRROR_ID is not null";
        
    /**
     * Same join over replication subscriptions with no mirror filter; it follows UNION, so its
     * placeholder is parameter 2, and UNION drops duplicate name and id pairs.
     */
    private String query2A = "select c.name, ds.subscription_id from dsy.applications a, dsy.application_subs as, " +
	"dsy.repl_subscriptions ds, dsy.group_applications ga, dsy.groups g, dsy.clients c, dsy.devices d " +
	"where d.id = ? "+
	"and c.id = d.client_id and g.id = c.group_id and g.id = ga.group_id and ga.application_id = a.id " +
	"and as.application_id = a.id and as.subscription_id = ds.subscription_id";
    
    /**
     * Every client device paired with each JDBC subscription whose mirror id is null; read by
     * fillInUploadSyncMonitor.
     */
    private String query3 = "select c.name, d.type, d.id, js.subscription_id from dsy.applications a, dsy.application_subs as, " +
    				"dsy.jdbc_subscriptions js, dsy.group_applications ga, dsy.groups g, dsy.clients c, dsy.devices d " +    				
					"where c.id = d.client_id and g.id = c.group_id and g.id = ga.group_id and ga.application_id = a.id " +
					"and as.application_id = a.id and as.subscription_id = js.subscription_id and " +
					"js.JDBC_MIRROR_ID is null";
    
 
    /**
     * Only insert that writes SWVer; it runs on the mirror connection against the table query8
     * creates.
     */
    private String query4 = "Insert into dsy.sessionmonitor (CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, " +
			"SESSIONNUM, STATE, SWVer) " +
			"values(?,?,?,?,?,?)";
    
    /**
     * Same text as query6; both write DSY-side rows without SWVer.
     */
    private String query5 = "Insert into DSY.SessionMonitor(CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, " +
			"SESSIONNUM, STATE) values(?,?,?,?,?)";
    
    private String query6 = "Insert into DSY.SessionMonitor(CLIENT_NAME, DEVICE_ID, SUBSCRIPTION_ID, " +
			"SESSIONNUM, STATE) values(?,?,?,?,?)";
    
    /**
     * query7, query8 and query9 run in this order in fillInJDBCSyncMonitor, so old rows are
     * discarded before the table is recreated.
     */
    private String query7 = "drop table DSY.SESSIONMONITOR";
    
    /**
     * The primary key on DEVICE_ID and SUBSCRIPTION_ID rejects a second row for the same pair,
     * which fillInJDBCSyncMonitor catches as error -803.
     */
    private String query8 = "CREATE TABLE DSY.SESSIONMONITOR( " +
			"CLIENT_NAME VARCHAR(254) NOT NULL , " +
			"DEVICE_ID VARCHAR(56) NOT NULL , " +
			"SUBSCRIPTION_ID VARCHAR(26) NOT NULL,  " +
			"SESSIONNUM INTEGER , " +
			"STATE INTEGER,  " +
			"SWVer INTEGER,  " +
			"PRIMARY KEY (DEVICE_ID, SUBSCRIPTION_ID))";
    
    private String query9 = "ALTER TABLE DSY.SESSIONMONITOR VOLATILE";
    
    /**
     * Every client device with each file subscription of its group's applications; s.id equals
     * fs.subscription_id, so column 4 is the file subscription id.
     */
    private String query10 = "select c.name, d.type, d.id, s.id from dsy.subscriptions s, dsy.applications a, dsy.application_subs as, " +
	"dsy.file_subscriptions fs, dsy.group_applications ga, dsy.groups g, dsy.clients c, dsy.devices d " +    				
	"where c.id = d.client_id and g.id = c.group_id and g.id = ga.group_id and ga.application_id = a.id " +
	"and as.application_id = a.id and as.subscription_id = fs.subscription_id and s.id = fs.subscription_id";
    
    /**
     * Every device with its client name, used to give each device a row with session number 0.
     */
    private String query11 = "select c.name, d.type, d.id from dsy.clients c, dsy.devices d " +    				    				
	"where c.id = d.client_id";

    
    public void startMigration() throws SQLException {
        // Refreshes the cache before getMirrorsInUse and getDevicePlus read metadata from it.
        MetaData.updateCacheIfNotUptoDate();

        Connection dsyConn = MetaDataFactory.getConnection();
        // Autocommit is off so the DSY inserts from every mirror and from the later fill steps
        // commit together at the end.
        dsyConn.setAutoCommit(false);

        List allMirrors = MetaData.getMirrorsInUse();
        Object[] mirrorArray = allMirrors.toArray();

        for (int i = 0; i < mirrorArray.length; i++) {
            Mirror mirror = (Mirror) mirrorArray[i];

            // Each mirror supplies its own connection factory; the finally block hands the
            // connection back through release even when a step throws.
            ConnectionFactory cf = 
                ((DataSource) mirror).connect();
            
            Connection mirrorConn = cf.getConnection();
            Statement stmt = null;
            ResultSet rs = null;
            try {
            // With autocommit off, the drop, create and inserts on this mirror take effect only at
            // the commit after fillInJDBCSyncMonitor.
            mirrorConn.setAutoCommit(false);

            stmt = mirrorConn.createStatement();

            try {
                rs = stmt.executeQuery(query1);
            } catch (SQLException se) {
                // The return ends the whole migration: remaining mirrors and the DSY fill steps
                // are skipped, and dsyConn is not committed.
                if (se.getErrorCode() == -206) {
                    /* SQL0206N  "<name1>" is not valid in the context
                     * where it is used.
                     */
                    return;
                } else {
                    throw se;
                }
            }

            ArrayList syncSessions = new ArrayList();

            while (rs.next()) {
            	String clientName = null;
                String devType_Id = rs.getString(1); //device type and id
                int sessionNum = rs.getInt(2);
                int swVer = rs.getInt(3);
                
                // A new statement is prepared for each old session row and closed once its results
                // have been read.
                PreparedStatement ps =
                		dsyConn.prepareStatement(query2 + " UNION " + query2A);
                
                // Keeps the text after the first underscore: "PALM_42" gives indexOf 4 and devId
                // "42"; with no underscore indexOf is -1, so the whole string is kept.
                String devId = devType_Id.substring(devType_Id.indexOf("_") + 1);
                ps.setString(1, devId);
                // Both halves of the UNION are bound to the same device id.
                ps.setString(2, devId);

                ResultSet rs2 = ps.executeQuery();
                // One session object is built per subscription row, so a device with three
                // subscriptions yields three sessions that share session number and swver.
                while (rs2.next()){
                	clientName = rs2.getString(1);                	
                	byte [] byteArraySubId = rs2.getBytes(2);
                	String subId = DSYUtilities.toHex(byteArraySubId);
                	// The session number is stored as text and parsed back with Integer.parseInt
                	// in the fill methods.
                	String sessId = (new Integer(sessionNum)).toString();
                	Device device = MetaData.getDevicePlus(devId);                	
                	//create sync session objects
                	MdspSession mdspSession = new MdspSession(null);   
                	mdspSession.setSubId(subId);
                	mdspSession.setSessId(sessId);
                	mdspSession.setDevice(device);
                	mdspSession.setClientName(clientName);
                	mdspSession.setSWVer(swVer);                	
                	
                	syncSessions.add(mdspSession);
                }            
                
                rs2.close();
                ps.close();
            }            
            
            // The mirror table is rebuilt and committed before the same sessions go to DSY, whose
            // rows stay uncommitted until the final commit.
            fillInJDBCSyncMonitor(mirrorConn,syncSessions);
            mirrorConn.commit();
            fillInDSYSyncMonitor(dsyConn,syncSessions);
                
            } finally {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                cf.release(mirrorConn);
            }
            
        }        
        
        // Runs once after every mirror, giving each device a session-0 row; inserts that raise
        // -803 are skipped.
        fillInDSYSyncMonitor(dsyConn);
        
        fillInUploadSyncMonitor(dsyConn);
        fillInFileSyncMonitor(dsyConn);
        dsyConn.commit();
    }
    
    /**
     * Recreates the mirror table, then writes each session with its subscription id and swver,
     * rebuilding the device key from type and id: type "PALM" and id "42" give "PALM_42", the form
     * query1 returned.
     */
    private void fillInJDBCSyncMonitor(Connection mirrorConn, ArrayList syncSessions) throws SQLException {
    	Statement stmt = mirrorConn.createStatement();
        try {
            stmt.execute(query7);
            stmt.execute(query8);
            stmt.execute(query9);
        } finally {
            stmt.close();
        }
        
    	PreparedStatement ps =
    	mirrorConn.prepareStatement(query4);
    	
    	for(int i = 0;i<syncSessions.size();i++){
    		MdspSession sessionInfo = (MdspSession)syncSessions.get(i);
    		String clientName = sessionInfo.getClientName();
    		String devId = ((Domain) sessionInfo.getDevice())
                .getId();
    		String devType = sessionInfo.getDevice().getType();
    	    String devType_Id = (new StringBuffer()).append(devType).append("_")
                .append(devId).toString();
    	    String subId = sessionInfo.getSubId();
    	    int sessionNum = Integer.parseInt(sessionInfo.getSessId());
    	    int swVer = sessionInfo.getSWVer();
    	    
    	    ps.setString(1, clientName);
	        ps.setString(2, devType_Id);
	        ps.setString(3, subId);
	        ps.setInt(4, sessionNum);
	        // The state column is always written as 8 in every insert of this class.
	        ps.setInt(5, 8);
	        ps.setInt(6, swVer);		           
	        try {
	            ps.executeUpdate();
	        } catch (SQLException se) {
	            // Several sessions of one device give the same device and subscription key, so
	            // only the first insert per pair is kept.
	            if (se.getErrorCode() != -803) {
	                throw se;
	            }
	        }
    	}
    	ps.close();
    }
    
    /**
     * Writes the same sessions to DSY with a constant subscription id and no swver, so sessions of
     * one device made from several subscriptions give identical values and the repeats that raise
     * -803 are skipped.
     */
    private void fillInDSYSyncMonitor(Connection dsyConn, ArrayList syncSessions) throws SQLException {
    	PreparedStatement ps = dsyConn.prepareStatement(query5);
    	
    	for(int i = 0;i<syncSessions.size();i++){
    		MdspSession sessionInfo = (MdspSession)syncSessions.get(i);
    		String clientName = sessionInfo.getClientName();
    		String devId = ((Domain) sessionInfo.getDevice()).getId();
    		String devType = sessionInfo.getDevice().getType();
    		String devType_Id = (new StringBuffer()).append(devType).append("_")
            						.append(devId).toString();
    		int sessionNum = Integer.parseInt(sessionInfo.getSessId());
    		
    		ps.setString(1, clientName);
    		ps.setString(2, devType_Id);
    		// Constant 26-character value, the width of the SUBSCRIPTION_ID column in query8.
    		ps.setString(3, "00000000000000000000000000");
    		ps.setInt(4, sessionNum);
    		ps.setInt(5, 8);

            try {
                ps.executeUpdate();
            } catch (SQLException se) {
                if (se.getErrorCode() == -803) {
                    /* Duplicate row: the insert is skipped.
                     */
                } else {
                    throw se;
                }               
            }
    	}
    	ps.close();
    }
    
    /**
     * Adds a row with session number 0 and the constant subscription id for every device that
     * query11 returns.
     */
    private void fillInDSYSyncMonitor(Connection dsyConn) throws SQLException {
	   	 Statement stmt = dsyConn.createStatement();
	   	 try {
	   	 ResultSet rs = stmt.executeQuery(query11);
	   	 PreparedStatement ps = null;

	   	 while(rs.next()) {
	   	     String clientName = rs.getString(1);
	   	     String devType = rs.getString(2);
	   	     String devId = rs.getString(3);
	      	 String devType_Id = (new StringBuffer()).append(devType).append("_")
	            						.append(devId).toString();
	
	   	   // Closes the statement from the previous row before a new one is prepared for this row.
	   	   if (ps != null) {
	   	       ps.close();
	   	   }
	   	   ps = dsyConn.prepareStatement(query5);
	   	   ps.setString(1, clientName);
	   	   ps.setString(2, devType_Id);
	   	   ps.setString(3, "00000000000000000000000000");
	   	   ps.setInt(4, 0);
	   	   ps.setInt(5, 8);
	
	       try {
	           ps.executeUpdate();
	       } catch (SQLException se) {
	           if (se.getErrorCode() == -803) {
	               /* Duplicate row: the insert is skipped.
	                */
	           } else {
	               throw se;
	           }               
	       }
	   	 }
	   	if (ps != null){
	  		ps.close();
	  	 }
	   		
	   	rs.close();
	   	 } finally {
	   	     stmt.close();
	   	 }
   }
    
    /**
     * Adds a session-0 row for each device and JDBC subscription with a null mirror id. This
     * method does not catch -803, so any SQLException here ends the migration before the final
     * commit.
     */
    private void fillInUploadSyncMonitor(Connection dsyConn) throws SQLException {    	         
         Statement stmt = dsyConn.createStatement();
         try {
         ResultSet rs = stmt.executeQuery(query3);
        
         while(rs.next()) {
             String clientName = rs.getString(1);
             String devType = rs.getString(2);
             String devId = rs.getString(3);
             String devType_Id = (new StringBuffer()).append(devType).append("_")
            						.append(devId).toString();
         
             // The subscription id is read as bytes and turned into text with DSYUtilities.toHex,
             // the same form used in the per-mirror rows.
             byte [] byteArraySubId = rs.getBytes(4);
             String subId = DSYUtilities.toHex(byteArraySubId);         
             PreparedStatement ps = dsyConn.prepareStatement(query6);          
             
             ps.setString(1, clientName);
             ps.setString(2, devType_Id);
             ps.setString(3, subId);
             ps.setInt(4, 0);
             ps.setInt(5, 8);
        
                             
             ps.execute();              
                          
             ps.close(); 	 
    }
	rs.close();
         } finally {
             stmt.close();
         }
           
}
    
    /**
     * Adds a session-0 row for each device and file subscription, using query5. As in
     * fillInUploadSyncMonitor, no SQLException is caught, so a duplicate row stops the migration
     * before the final commit.
     */
    private void fillInFileSyncMonitor(Connection dsyConn) throws SQLException {    	         
        Statement stmt = dsyConn.createStatement();
        try {
        ResultSet rs = stmt.executeQuery(query10);
       
        while(rs.next()) {
            String clientName = rs.getString(1);
            String devType = rs.getString(2);
            String devId = rs.getString(3);
            String devType_Id = (new StringBuffer()).append(devType).append("_")
           						.append(devId).toString();
        
            byte [] byteArraySubId = rs.getBytes(4);
            String subId = DSYUtilities.toHex(byteArraySubId);         
            PreparedStatement ps = dsyConn.prepareStatement(query5);          
            
            ps.setString(1, clientName);
            ps.setString(2, devType_Id);
            ps.setString(3, subId);
            ps.setInt(4, 0);
            ps.setInt(5, 8);      
                            
            ps.execute();              
                         
            ps.close(); 	 
   }
		rs.close();
        } finally {
            stmt.close();
        }
          
}
    

    /**
     * Expects one argument, the path of a log file that receives a success line or the failure
     * text with its stack trace.
     */
    public static void main(String[] args) throws IOException {

        if (args.length != 1) {
            System.out
            .println("Usage: java com.ibm.db2ess.engines.mdsp.SyncMigration <fileName>");
            System.exit(-1);
        }

        // The true flag opens the file in append mode, so each run adds to the existing log.
        FileWriter fw = new FileWriter(args[0],true);
        PrintWriter pw = new PrintWriter(fw);
        
        try {
        	new SyncMigration().startMigration();        	
        	pw.println("SessionMonitor migration successful!");
        } catch(Exception se){        
        	pw.println("Migration task failed.");
        	se.printStackTrace(pw);
        	// The finally block still closes the writer after this return, so the stack trace is
        	// written to the file.
        	return;
        } finally {   
        	pw.close();
        }
        
    }
    

    
    public static final String copyrightNotice =
        "Licensed Materials - Property of IBM (c) Copyright IBM Corp." +
        " 1999, 2003     All Rights Reserved." +
        "  US Government Users Restricted Rights - Use, duplication or disclosure" +
        " restricted by GSA ADP Schedule Contract with IBM Corp.";
}
