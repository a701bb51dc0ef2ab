/*
 * Stores device messages in tables DSY.<adapter>_IN and DSY.<adapter>_OUT as numbered rows of at
 * most MESSAGE_SEGMENT_SIZE bytes, each row carrying a LAST_SEGMENT flag, and joins the rows back
 * into whole messages when they are read. Most database methods borrow a connection from one
 * static pool that init creates, so init must run first, and hand it back before leaving unless
 * the caller supplied it. Writers insert each segment and update the existing row when the insert
 * fails. Readers sort rows by key and segment number and rebuild a message only from an unbroken
 * run of rows that ends at the flagged segment. startTransaction and commitTransaction bracket
 * calls to the write overloads that take a Connection.
 */
package com.ibm.mobileservices.messageStore;

import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.MdspException;
import com.ibm.mobileservices.adapter.rdb.ConnectionPool;
import com.ibm.mobileservices.adapter.rdb.ConnectionPoolException;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

/**
 * All fields are static, so every instance works on the same pool and the same tables once any
 * instance has run init. The table for each call is picked from the adapter or queue name
 * argument, not from anything held by the instance.
 */
public class DB2 implements MessageStoreInterface, AdapterConst {

    /**
     * Null until the first successful init, then created once under the class lock and never
     * replaced. The database methods call it without a null check, so calling one of them before
     * init ends in a NullPointerException.
     */
    private static ConnectionPool msgConnPool_ = null;

    /**
     * Read only by getSegments as the size of one row. The readers never consult it and simply
     * join whatever rows are stored. An 8000-byte message becomes rows of 3865, 3865 and 270
     * bytes.
     */
    private static int MESSAGE_SEGMENT_SIZE = 3865;   // maximum bytes stored in one message segment row

    /**
     * Shared tracer. Most trace calls below are wrapped in supportsLogging, so their argument
     * arrays are built only when that level is on.
     */
    protected static TraceMgr tr_ = TraceMgr.getInstance();
    /**
     * Shared error logger. Failures are logged here before being rethrown as
     * MessageStoreException, except in deleteAllMessages, which only logs.
     */
    protected static LogErrorMgr lm_ = LogErrorMgr.getInstance();


        public static final String copyrightNotice =
        "Licensed Materials - Property of Acme " +
        "(c) Copyright Acme Ltd. 1999, 2003 " +
        "    All Rights Reserved. " +
        " US Government Users Restricted Rights " +
        "- Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract with Acme Ltd.";


    /**
     * The body does nothing but trace. No pool is set up here, so a new instance cannot do
     * database work until init has been called on it or on another instance.
     */
    public DB2() throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",constructor", null);
        }

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",constructor", null);
        }
    }


    /**
     * Archive a set of messages in an output message queue.  In this context,
     * archived just means set the archived flag and the archive timestamp.
     */
    public void archiveOutMsg(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "archiveOutMessageFiles", new Object[]{adapterName, deviceType, deviceId, subscriptionId});
        }

        boolean previousFileFound = false;

        Connection conn = null;
        PreparedStatement stmt = null;
        
        // The connection is taken before anything else, so a pool failure can be reported with no
        // cleanup: conn is still null and no statement is open yet.
        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
            lm_.logError(1, 1, new Object[]{getClass().getName() + "outOutMsg"}, "MobileServices.exception", null, cpe);
            throw new MessageStoreException("Message store creation failed");
        }

        // update the output messages, set archived
        String sqlString = "UPDATE DSY." + adapterName + "_OUT" + 
            " SET ARCHIVED=1, ARCHIVED_TIMESTAMP=CURRENT TIMESTAMP " +
            " WHERE DEVICE_TYPE=?" + 
            " AND DEVICE_ID=?" + 
            " AND SUBSCRIPTION_ID=?";

        // Marks every row of the subscription as archived, across all sessions, messages and
        // segments, and stamps it with the database's current time. The rows stay in the table,
        // but the readers that filter on ARCHIVED=0 no longer see them. Only the table name is
        // concatenated, because identifiers cannot be bound; the three values are bound
        // parameters. Matching no rows is not an error.
        try {
            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setString(3, subscriptionId);
            stmt.executeUpdate();
        }
        catch (SQLException se) {
            Exception e = se;
             previousFileFound = true;
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.archiveOutMsg", adapterName, deviceType, deviceId}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store archive output message failed");  
        }
        finally {
            // Runs on both success and failure. The statement is closed with close errors ignored,
            // then the connection goes back to the pool so that it is not left checked out.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "archiveOutMessageFiles",  null);
        }

        return;
    }



     /**
     * Commit the transaction previously started
     */
    public void commitTransaction(Connection conn) throws MessageStoreException {    
        // Ends the unit of work begun by startTransaction. It commits, switches autocommit back on
        // so the next borrower from the pool gets the default mode, and then releases the
        // connection.
        try {
            conn.commit();
            conn.setAutoCommit(true);
            msgConnPool_.releaseConnection(conn);
            // Clearing the local stops the finally block from releasing the same connection again.
            // The finally release therefore only happens when commit or setAutoCommit threw before
            // this line.
            conn = null;
        }
        catch (SQLException se) {
            // The SQLException detail is dropped, so the caller sees a MessageStoreException with
            // no message. The finally block still returns the connection to the pool.
            throw new MessageStoreException();
        }
        finally {
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
    }

    /**
     * Delete all messages - always use low priority connection
     */
    public void deleteAllMessages(String[] adapterNames) {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteAllMessages", new Object[]{adapterNames});
        }

        
        Connection conn = null;
        Statement stmt = null;
        try {
            // Uses getConnectionLP, as the Javadoc says. Autocommit is turned off so that the
            // deletes for every adapter in the array are either committed together in the finally
            // block or rolled back on the first SQL failure.
            conn = msgConnPool_.getConnectionLP();
            conn.setAutoCommit(false);

            stmt = conn.createStatement();

            // Each adapter name gives two tables, DSY.<name>_IN and DSY.<name>_OUT, and every row
            // of both is deleted, whether archived or not. An empty array runs no statement but
            // still reaches the commit in the finally block.
            for(int i=0; i < adapterNames.length; i++) {
                stmt.execute("DELETE FROM DSY."+adapterNames[i]+"_IN ");
                stmt.execute("DELETE FROM DSY."+adapterNames[i]+"_OUT");
            }

            stmt.close();

        }
        catch (SQLException e) {
            // The first failing DELETE ends the loop, and the rollback undoes the earlier deletes
            // of this transaction. The original failure is not logged or passed on; only a failed
            // rollback is logged.
            try {
                conn.rollback();
            } catch (SQLException se) {
                lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.deleteAllMessages"}, "MobilesServices.messageStoreException", null, se);
            }
        }
        catch (ConnectionPoolException cpe) {
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
           
            // Commits whatever is pending, which is nothing after a rollback, turns autocommit
            // back on and releases the connection. A failure here is logged and never thrown, so
            // the caller cannot tell whether the tables were emptied.
            try {
                if (conn != null) {
                    conn.commit();
                    conn.setAutoCommit(true);
                    msgConnPool_.releaseConnection(conn);
                }
            }
            catch (SQLException se) {
                lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.deleteAllMessages"}, "MobilesServices.messageStoreException", null, se);
            }
            
        }

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), ",deleteAllMessages", new Object[]{adapterNames});
        }
    }

    
    /**
     * Not supported by this message store
     */
    public final void deleteOutMsg(String outputQName, int session, int messageNumber) throws MessageStoreException {

        // Queue-name variant of the interface method. After the entry trace it always throws
        // MessageStoreException; this store only supports the device-keyed overload.
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "deleteOutMsg", null);
        }

        throw new MessageStoreException("Message store method not supported for the configured message store");
    
    }
    

    /**
     * delete a specific unarchived output message or set of messages
     */
    public final void deleteOutMsg(String adapterName, String deviceType, String deviceId, int session, String subscriptionId, int messageNumber) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteOutMsg", new Object[]{adapterName, deviceType, deviceId, new Integer(session), subscriptionId, new Integer(messageNumber)});
        }

        boolean previousFileFound = false;

        Connection conn = null;
        PreparedStatement stmt = null;

        // Pool failure is logged and reported before the SQL is built, while conn is still null.
        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
            lm_.logError(1, 1, new Object[]{getClass().getName() + ".flushOut"}, "MobileServices.exception", null, cpe);
            throw new MessageStoreException("Message store delete output messages failed");
        }

        try {

            // Device type and id are always matched. A null subscriptionId, or a session or
            // messageNumber of -1, drops that filter. With subscriptionId "S1", session -1 and
            // messageNumber 4, the clause becomes ( DEVICE_TYPE=? AND DEVICE_ID=? AND
            // SUBSCRIPTION_ID=? AND MSG_NUMBER=? AND ARCHIVED=0 ) with four parameters.
            String where = " WHERE ( DEVICE_TYPE=? AND " +
                " DEVICE_ID=?";
            if (subscriptionId != null) {
                where += " AND SUBSCRIPTION_ID=? ";
            }

            if (session != -1) {
                where += " AND SESSION=?";
            }
            if (messageNumber != -1) {
                where += " AND MSG_NUMBER=?";
            }
            where += " AND ARCHIVED=0 )";                

            String sqlString = "DELETE FROM  DSY." + adapterName + "_OUT" + where;

            stmt = conn.prepareStatement(sqlString);
            // Parameters are bound under the same three tests, in the same order in which the
            // clause was built. Adding a filter means changing both places, or the indexes shift
            // onto the wrong columns.
            int paramIndex = 1;
            stmt.setString(paramIndex++, deviceType);
            stmt.setString(paramIndex++, deviceId);
            if (subscriptionId != null) {
                stmt.setString(paramIndex++, subscriptionId);
            }
            if (session != -1) {
                stmt.setInt(paramIndex++, session);
            }
            if (messageNumber != -1) {
                stmt.setInt(paramIndex++, messageNumber);
            }

            // Removes every segment row of each matching message. Zero matching rows is not an
            // error.
            stmt.execute();

        }
        catch (SQLException se) {
            Exception e = se;
             previousFileFound = true;

            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session)}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store put input message failed");
           
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            // Released on every path after the connection was obtained, including when the delete
            // threw.
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), ",deleteOutMsg", null);
        }
    }

    /**
     * Not supported by this message store
     */
    public final void deleteOutMsgs(String qName) throws MessageStoreException {

        // Queue-name variant; after tracing it always throws MessageStoreException.
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "deleteOutMsgs", null);
        }

        throw new MessageStoreException("Message store method not supported for the configured message store");
    
    }
    

    /**
     * Search for output messages for a device subscription that have not been archived
     * and return them.
     */
    public Vector determineLeftOverMsgs(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        // Collects one OutputMsg for each complete unarchived message, in session and then message
        // order. It stays empty when nothing matches.
        Vector outputMsgVect = new Vector();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
            lm_.logError(1, 1, new Object[]{getClass().getName() + ".doPost"}, "MobileServices.exception", null, cpe);
            throw new MessageStoreException("Message store creation failed");
        }

        try {

            // Sorting by session, message number and segment number places each message's rows
            // next to each other in ascending segment order. The run detection in the loop below
            // depends on that order.
            String sqlString = "SELECT * FROM DSY." + adapterName + "_OUT" + 
                " WHERE ( DEVICE_TYPE =? AND "+
                "DEVICE_ID =? AND "+
                "SUBSCRIPTION_ID=? AND "+
                "ARCHIVED = 0" +
                " ) ORDER BY SESSION, MSG_NUMBER, MSG_SEGMENT_NUMBER ";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setString(3, subscriptionId);

            rs = stmt.executeQuery();

            // Holds the segment arrays of the message being collected. It is replaced rather than
            // cleared at each segment 1, so each vector belongs to one message only.
            Vector byteSegmentVect = new Vector();

            // first collate set of bytes if triple key sequence present 
            int totalBytes = 0;  
            // Key of the current row. The prev values below hold the previous row's key, so the
            // loop can tell whether a row continues the message being collected.
            int session = 0;
            int messageNumber = 0;
            int segmentNumber = 0;
            int lastSegment = 0;
            boolean foundMsg = false;       

            // previous values
            int prevSession = 0;
            int prevMessageNumber = 0;
            int prevSegmentNumber = 0;
            int prevLastSegment = 0;

            while(rs.next()) {
                session = rs.getInt("SESSION");
                messageNumber = rs.getInt("MSG_NUMBER");                
                segmentNumber = rs.getInt("MSG_SEGMENT_NUMBER");
                lastSegment = rs.getInt("LAST_SEGMENT");                
                
                byte[] segmentBytes = rs.getBytes("MSG_SEGMENT");

                // if first segment is found, is it the only one?
                if (segmentNumber == 1) {                
                                
                    // totalBytes restarts from this segment's length and grows with each accepted
                    // continuation, so the final array can be allocated once at the right size.
                    totalBytes = segmentBytes.length;
                    byteSegmentVect = new Vector();
                    byteSegmentVect.addElement(segmentBytes);
                        
                    if (lastSegment == 1) {                
                        outputMsgVect.addElement(new OutputMsg(segmentBytes, adapterName, deviceType, deviceId, session, subscriptionId, messageNumber));
                    }
                }
     
                // is this the next one in the sequence?
                else if (session == prevSession &&
                    messageNumber == prevMessageNumber &&
                    segmentNumber == (prevSegmentNumber+1)) {
                    
                        totalBytes += segmentBytes.length;
                        byteSegmentVect.addElement(rs.getBytes("MSG_SEGMENT"));

                        // On the flagged last segment, the collected arrays are copied in order
                        // into one array of totalBytes. Segments of 3865 and 270 bytes give a
                        // 4135-byte message, with the second copied at offset 3865.
                        if (lastSegment == 1) {
                            // get all segments of this message, fill msgBytes
                            byte[] msgBytes = new byte[totalBytes];
                            int copiedByteCount = 0;
                            for (int i = 0; i < byteSegmentVect.size(); i++) {
                                byte[] byteSegment = (byte[])byteSegmentVect.elementAt(i);
                                System.arraycopy(byteSegment, 0, msgBytes, copiedByteCount, byteSegment.length);
                                copiedByteCount += byteSegment.length;
                            }
                            // The subscription id in each OutputMsg is the argument, not a value
                            // read from the row.
                            outputMsgVect.addElement(new OutputMsg(msgBytes, adapterName, deviceType, deviceId, session, subscriptionId, messageNumber));                            
                        }
                }
                // Updated for every row, accepted or not, so the next row is always compared with
                // this one.
                prevSession = session;
                prevMessageNumber = messageNumber;                
                prevSegmentNumber = segmentNumber;
                prevLastSegment = lastSegment;                
            }

            // A message whose rows never reach LAST_SEGMENT=1 is left out of the result. The
            // finally block still runs after this return and releases the connection.
            return outputMsgVect;
            
        }
        catch (SQLException se) {
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, subscriptionId}, "MobilesServices.messageStorePutInMsgException", null, se);
            throw new MessageStoreException("Message store determine leftover output message exception");            
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
    }

    /**
     * remove messages for a session from the input queue
     */
    public final void flushIn(Vector inputDOMsVect, String adapterName, String deviceType, String deviceId, int session) throws MessageStoreException {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "flushIn", new Object[]{inputDOMsVect, adapterName, deviceType, deviceId, new Integer(session)});
        }

        // This performance trace is called without a supportsLogging guard, unlike the entry trace
        // above.
        tr_.tracePerformance(getClass().getName()+".flushIn", new Object[]{"flushIn entry -remove input msgs"});

        Connection conn = null;
        PreparedStatement stmt = null;

        try {
            // Uses getConnectionLP; on failure nothing has been opened, so the method only logs
            // and throws.
            conn = msgConnPool_.getConnectionLP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".flushIn"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store delete input messages failed");
        }

        try {

            // Deletes every input row of the device session, whatever its message or segment
            // number. The input table is not filtered on ARCHIVED.
            String sqlString = " DELETE FROM  DSY." + adapterName + "_IN" + 
                " WHERE ("+
                " DEVICE_TYPE=? AND " +
                " DEVICE_ID=? AND " +                
                " SESSION=?)";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setInt(3, session);

            stmt.execute();
        }
        catch (SQLException se) {
            Exception e = se;
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session)}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store put input message failed");          
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {
            }

            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
        
        tr_.tracePerformance(getClass().getName()+".flushIn", new Object[]{"flushIn exit"});
        
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "flushIn", null);
        }

        return;
    }

    /**
     * Not supported by this message store
     */
    public void flushOut(String adapterName, int session, String outputQName, String client, boolean deleteMessages, boolean deleteQueue) throws MessageStoreException {
        
        // Always throws, and unlike the other unsupported variants it writes no entry trace first.
        throw new MessageStoreException("Message store method not supported for the configured message store");
    
    }    

    /**
     * flush from the outbound queue given a device type, id, and subscription id
     * or a subset of this information
     */
    public final void flushOut(String adapterName, String deviceType, String deviceId, String subscriptionId, int session, boolean deleteMessage, boolean deleteQueue, boolean exceptThisSession, boolean exceptThisSubscription) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "flushOut", new Object[]{adapterName, deviceType, deviceId, subscriptionId, new Integer(session), new Boolean(deleteQueue), null});
        }

        boolean previousFileFound = false;

        Connection conn = null;
        PreparedStatement stmt = null;

        // Optional filter fragments. A fragment stays empty when its value is absent
        // (subscriptionId null, session -1); otherwise the except flag chooses between = and !=.
        // Each fragment ends in AND so it can sit between DEVICE_ID and ARCHIVED. Subscription "A"
        // with exceptThisSubscription true and session 5 with exceptThisSession false give
        // SUBSCRIPTION_ID!=? AND SESSION=? AND.
        String subscriptionParm = "";
        String sessionParm = "";

        if (subscriptionId != null && !exceptThisSubscription) {
            subscriptionParm = " SUBSCRIPTION_ID=? AND ";
        }
        else if (subscriptionId != null && exceptThisSubscription) {
            subscriptionParm = " SUBSCRIPTION_ID!=? AND ";            
        }

        // An except flag has no effect when its value is absent, because both branches first
        // require a real session or subscription.
        if (session != -1 && !exceptThisSession)  {
            sessionParm = " SESSION=? AND ";
        }
        else if (session != -1 && exceptThisSession)  {
            sessionParm = " SESSION!=? AND ";            
        }

        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".flushOut"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store delete output messages failed");
        }

        try {
            // if partial info provided, only the provided parms are used
            // ARCHIVED=0 always honored
            String sqlString = "DELETE FROM  DSY." + adapterName + "_OUT" + 
                " WHERE (" +
                " DEVICE_TYPE=? AND "+
                " DEVICE_ID=? AND "+ 
                subscriptionParm +
                sessionParm +
                " ARCHIVED=0 "+
                ")";

            stmt = conn.prepareStatement(sqlString);
            // Bound under the same null and -1 tests used for the fragments, ignoring the except
            // flags. The parameter count and order therefore match the clause whether it uses = or
            // !=.
            int paramIndex = 1;
            stmt.setString(paramIndex++, deviceType);
            stmt.setString(paramIndex++, deviceId);
            if (subscriptionId != null) {
                stmt.setString(paramIndex++, subscriptionId);
            }
            if (session != -1) {
                stmt.setInt(paramIndex++, session);
            }

            // Only unarchived rows are deleted; archived rows of the same device remain in the
            // table.
            stmt.execute();

        }
        catch (SQLException se) {
            Exception e = se;
             previousFileFound = true;

	        lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session)}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store put input message failed");
           
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "flushOut",  null);
        }

        return;
    }

    /**
     * get all inbound messages sorted by session and message number
     */
    public final Vector getAllInputMsgs(String adapterName) throws MessageStoreException {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAllInputMsgFiles", new Object[]{adapterName});
        }

        // Passes the adapter name as the queue name as well, so rows come from
        // DSY.<adapterName>_IN and each InputMsg carries that same name.
        Vector result = getAllInputMsgs(adapterName, adapterName);

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAllInputMessages", new Object[]{result});
        }
        return result;        
    }

    
    /**
     * get all inbound messages sorted by session and message number
     */
    public final Vector getAllInputMsgs(String adapterName, String qName) throws MessageStoreException {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAllInputMsgFiles", new Object[]{adapterName});
        }

        // return vector containing a list of InputMsg
        Vector results = new Vector();
        
        Connection conn = null;
        Statement stmt = null;

        try {
            // Uses getConnectionLP. A pool failure is logged and thrown before any statement
            // exists.
            conn = msgConnPool_.getConnectionLP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".getAllInputMsgs"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store delete input messages failed");
        }

        try {

            stmt = conn.createStatement();

            // The table comes from qName, while each InputMsg is tagged with adapterName, so the
            // two can differ. Rows are sorted by device type, device id, session, message and
            // segment, which keeps each message's rows together in segment order.
            String sqlString = "SELECT * FROM  DSY." + qName + "_IN " +
                " ORDER BY DEVICE_TYPE, DEVICE_ID, SESSION, MSG_NUMBER, MSG_SEGMENT_NUMBER, LAST_SEGMENT";

            ResultSet rs = stmt.executeQuery(sqlString);

            Vector byteSegmentVect = new Vector();

            // first collate set of bytes if triple key sequence present 
            int totalBytes = 0;
            String deviceType = null;
            String deviceId = null;
            int session = 0;
            int messageNumber = 0;
            int segmentNumber = 0;
            int lastSegment = 0;
            
            

            // previous values
            String prevDeviceType = null;
            String prevDeviceId = null;
            int prevSession = 0;
            int prevMessageNumber = 0;
            int prevSegmentNumber = 0;
            int prevLastSegment = 0;

            while(rs.next()) {
                deviceType = rs.getString("DEVICE_TYPE");
                deviceId = rs.getString("DEVICE_ID");
                session = rs.getInt("SESSION");
                messageNumber = rs.getInt("MSG_NUMBER");                
                segmentNumber = rs.getInt("MSG_SEGMENT_NUMBER");
                lastSegment = rs.getInt("LAST_SEGMENT");                
                
                byte[] segmentBytes = rs.getBytes("MSG_SEGMENT");

                // if first segment is found, is it the only one?
                if (segmentNumber == 1) {    
                                
                    // Same first-segment rule as the output readers: the collection is reset, and
                    // a message that is also flagged last is emitted at once.
                    totalBytes = segmentBytes.length;
                    byteSegmentVect = new Vector();
                    byteSegmentVect.addElement(segmentBytes);
                        
                    if (lastSegment == 1) {
                        results.addElement(new InputMsg(adapterName, 
                         deviceType, 
                         deviceId,
                         session,
                         messageNumber, 
                         segmentBytes));
                    }
                }
                // is this the next one in the sequence?
                else if (deviceType.equals(prevDeviceType) && deviceId.equals(prevDeviceId) && session == prevSession &&
                    messageNumber == prevMessageNumber && 
                    segmentNumber == (prevSegmentNumber+1)) {
                        // Continuation here also requires the same device type and id as the
                        // previous row, because this query covers all devices. prevDeviceType
                        // starts as null but is compared only for rows that are not segment 1.
                        totalBytes += segmentBytes.length;
                        byteSegmentVect.addElement(rs.getBytes("MSG_SEGMENT"));

                        if (lastSegment == 1) {
                            // get all segments of this message, fill msgBytes
                            byte[] msgBytes = new byte[totalBytes];
                            int copiedByteCount = 0;
                            for (int i = 0; i < byteSegmentVect.size(); i++) {
                                byte[] byteSegment = (byte[])byteSegmentVect.elementAt(i);
                                System.arraycopy(byteSegment, 0, msgBytes, copiedByteCount, byteSegment.length);
                                copiedByteCount += byteSegment.length;
                            }
                            InputMsg inMsg = new InputMsg(adapterName, 
                                             deviceType, 
                                             deviceId, 
                                             session, 
                                             messageNumber, 
                                             msgBytes);
                            results.addElement(inMsg);
                        }
                }
                // All six prev values are overwritten for every row, accepted or not.
                prevDeviceType = deviceType;
                prevDeviceId = deviceId;                
                prevSession = session;
                prevMessageNumber = messageNumber;                
                prevSegmentNumber = segmentNumber;
                prevLastSegment = lastSegment;                
            }
        }
        catch (SQLException se) {
            Exception e = se;
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.getAllInputMessages", adapterName}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store put input message failed");          
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAllInputMessages", new Object[]{results});
        }
        // Returns InputMsg objects in the table's sort order; an empty table gives an empty
        // vector.
        return results;     
    }

    
     /**
      * get all outbound messages sorted by device, session and message number
      */    
     public Vector getAllOutMsgs(String adapterName, String qName) throws MessageStoreException, MdspException {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getAllOutputMsgFiles", new Object[]{adapterName});
        }

        Vector results = new Vector();
                
        Connection conn = null;
        Statement stmt = null;

        try {
            conn = msgConnPool_.getConnectionLP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".flushIn"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store delete input messages failed");
        }

        try {

            stmt = conn.createStatement();

            // There is no ARCHIVED filter, so both archived and unarchived rows of qName's output
            // table are rebuilt. The sort matches the input variant, keeping each message's
            // segments together.
            String sqlString = "SELECT * FROM  DSY." + qName + "_OUT " +
                "ORDER BY DEVICE_TYPE, DEVICE_ID, SESSION, MSG_NUMBER, MSG_SEGMENT_NUMBER, LAST_SEGMENT";

            ResultSet rs = stmt.executeQuery(sqlString);

            Vector byteSegmentVect = new Vector();

            // first collate set of bytes if triple key sequence present 
            int totalBytes = 0;
            String deviceType = null;
            String deviceId = null;
            int session = 0;
            String subscriptionId = null;
            int messageNumber = 0;
            int segmentNumber = 0;
            int lastSegment = 0;
            

            // previous values
            String prevDeviceType = null;
            String prevDeviceId = null;
            int prevSession = 0;
            int prevMessageNumber = 0;
            int prevSegmentNumber = 0;
            int prevLastSegment = 0;

            while(rs.next()) {
                deviceType = rs.getString("DEVICE_TYPE");
                deviceId = rs.getString("DEVICE_ID");
                session = rs.getInt("SESSION");
                // The subscription id is trimmed of surrounding blanks before it is stored in the
                // OutputMsg.
                subscriptionId = rs.getString("SUBSCRIPTION_ID").trim();
                messageNumber = rs.getInt("MSG_NUMBER");                
                segmentNumber = rs.getInt("MSG_SEGMENT_NUMBER");
                lastSegment = rs.getInt("LAST_SEGMENT");                
                
                byte[] segmentBytes = rs.getBytes("MSG_SEGMENT");

                // if first segment is found, is it the only one?
                if (segmentNumber == 1) {    
                                
                    totalBytes = segmentBytes.length;
                    byteSegmentVect = new Vector();
                    byteSegmentVect.addElement(segmentBytes);
                        
                    if (lastSegment == 1) {
                        results.addElement(new OutputMsg(segmentBytes, 
                         adapterName, 
                         deviceType, 
                         deviceId, 
                         session,
                         subscriptionId,
                         messageNumber));
                    }
                }
                // is this the next one in the sequence?
                else if (deviceType.equals(prevDeviceType) && deviceId.equals(prevDeviceId) && session == prevSession &&
                    messageNumber == prevMessageNumber && 
                    segmentNumber == (prevSegmentNumber+1)) {
                        // Continuations use the same device, session, message and next-segment
                        // test as getAllInputMsgs.
                        totalBytes += segmentBytes.length;


                        byteSegmentVect.addElement(rs.getBytes("MSG_SEGMENT"));

                        if (lastSegment == 1) {
                            // get all segments of this message, fill msgBytes
                            byte[] msgBytes = new byte[totalBytes];
                            int copiedByteCount = 0;
                            for (int i = 0; i < byteSegmentVect.size(); i++) {
                                byte[] byteSegment = (byte[])byteSegmentVect.elementAt(i);
                                System.arraycopy(byteSegment, 0, msgBytes, copiedByteCount, byteSegment.length);
                                copiedByteCount += byteSegment.length;
                            }
                            OutputMsg outputMsg = (new OutputMsg(msgBytes, 
                                                 adapterName, 
                                                 deviceType, 
                                                 deviceId, 
                                                 session,
                                                 subscriptionId,
                                                 messageNumber));  
                            results.addElement(outputMsg);
                        }
                }
                prevDeviceType = deviceType;
                prevDeviceId = deviceId;                
                prevSession = session;
                prevMessageNumber = messageNumber;                
                prevSegmentNumber = segmentNumber;
                prevLastSegment = lastSegment;                
            }
        }
        catch (SQLException se) {
            Exception e = se;
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.getAllInputMessages", adapterName}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store put input message failed");          
        }
        finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {
            }

            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getAllOutputMessages", new Object[]{results});
        }
        return results;     
    }

    /**
     * Get all input messages for a device session
     */
    public Vector getInMsgs(String adapterName, String deviceType, String deviceId, int session) throws MessageStoreException {

        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getInMsgs", new Object[]{adapterName, deviceType, deviceId, new Integer(session)});
        }

        tr_.tracePerformance(getClass().getName()+".getInMsgs", new Object[]{"flushIn entry -remove input msgs"});
        
        // Holds raw byte arrays, one per message, not InputMsg objects.
        Vector results = new Vector();
        
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            // Uses getConnectionLP; pool failure is logged and thrown before the query is built.
            conn = msgConnPool_.getConnectionLP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".flushIn"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store delete input messages failed");
        }

        try {

            // The query is fixed to one device session, so rows only need ordering by message and
            // segment number.
            String sqlString = "SELECT * FROM  DSY." + adapterName + "_IN" + 
                " WHERE ("+
                " DEVICE_TYPE=? AND " +
                " DEVICE_ID=? AND " +
                " SESSION=?)"+
                " ORDER BY MSG_NUMBER, MSG_SEGMENT_NUMBER ";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setInt(3, session);

            rs = stmt.executeQuery();

            Vector byteSegmentVect = new Vector();

            // first collate set of bytes if triple key sequence present 
            int totalBytes = 0;           
            int messageNumber = 0;
            int segmentNumber = 0;
            int lastSegment = 0;           

            // previous values
            String prevDeviceType = null;
            String prevDeviceId = null;
            int prevSession = 0;
            int prevMessageNumber = 0;
            int prevSegmentNumber = 0;
            int prevLastSegment = 0;

            while(rs.next()) {
                messageNumber = rs.getInt("MSG_NUMBER");                
                segmentNumber = rs.getInt("MSG_SEGMENT_NUMBER");                
                lastSegment = rs.getInt("LAST_SEGMENT");
                
                byte[] segmentBytes = rs.getBytes("MSG_SEGMENT");

                // if first segment is found, is it the only one?
                if (segmentNumber == 1) {    
                    // A one-row message is appended with addElement at the vector's current end,
                    // while multi-row messages are placed by message number further below.
                    totalBytes = segmentBytes.length;
                    byteSegmentVect = new Vector();
                    byteSegmentVect.addElement(segmentBytes);
                        
                    if (lastSegment == 1) {
                        results.addElement(segmentBytes);     
                    }
                }
                // is this the next one in the sequence?
                else if (segmentNumber == (prevSegmentNumber+1)) {
                        // Only the segment number is compared with the previous row; device and
                        // session are fixed by the WHERE clause.
                        totalBytes += segmentBytes.length;
                        byteSegmentVect.addElement(rs.getBytes("MSG_SEGMENT"));

                        if (lastSegment == 1) {
                            // get all segments of this message, fill msgBytes
                            byte[] msgBytes = new byte[totalBytes];
                            int copiedByteCount = 0;
                            for (int i = 0; i < byteSegmentVect.size(); i++) {
                                byte[] byteSegment = (byte[])byteSegmentVect.elementAt(i);
                                System.arraycopy(byteSegment, 0, msgBytes, copiedByteCount, byteSegment.length);
                                copiedByteCount += byteSegment.length;
                            }
                            // message numbers start at 1, grow the vector so the slot exists
                            if (results.size() < messageNumber) {
                                // setSize pads with nulls. With two elements and messageNumber 5,
                                // the vector grows to five, index 4 receives the bytes, and
                                // indexes 2 and 3 stay null until their messages are placed.
                                results.setSize(messageNumber);
                            }
                            // setElementAt replaces whatever is already at that index, so a second
                            // complete copy of the same message number overwrites the first.
                            results.setElementAt(msgBytes, messageNumber-1);                            
                        }
                }
                    // prevSession is set from the session parameter, which is the same for every
                    // row of this query.
                    prevSession = session;
                    prevMessageNumber = messageNumber;                
                    prevSegmentNumber = segmentNumber;
                    prevLastSegment = lastSegment;
            }
        }
        catch (SQLException se) {
            Exception e = se;
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session)}, "MobilesServices.messageStorePutInMsgException", null, e);
	        throw new MessageStoreException("Message store put input message failed");          
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
        tr_.tracePerformance(getClass().getName()+".getInMsgs", new Object[]{"getInMsgs exit"});

        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getInMsgs", null);
        }
        return results;
    }

    /**
     * Not supported by this message store
     */
    public byte[] getOutMsg(String adapterName, int session, String outputQName, int messageNumber) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getOutMsg", null);
        }

        // Queue-name variant; after tracing it always throws MessageStoreException.
        throw new MessageStoreException("Message store method not supported for the configured message store");
    }    

    /**
     * Used to get a targeted output message
     */
    public byte[] getOutMsg(String adapterName, String deviceType, String deviceId, int session, String subscriptionId, int messageNumber) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getOutMsg", new Object[]{adapterName, deviceType, deviceId, new Integer(session), subscriptionId, new Integer(messageNumber)});
        }

        // Stays null only if an exception leaves first, and then the method throws. Every normal
        // return therefore gives an array.
        byte[] results = null;
        
        boolean previousFileFound = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".doPost"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store creation failed");
        }

        try {

            // Selects the unarchived segments of exactly one message by its full key, in segment
            // order.
            String sqlString = "SELECT * FROM DSY." + adapterName + "_OUT" + 
                " WHERE ( DEVICE_TYPE =? AND "+
                " DEVICE_ID =? AND "+
                " SESSION =? AND "+
                " SUBSCRIPTION_ID=? AND "+
                " MSG_NUMBER = ? AND "+
                " ARCHIVED = 0"+
                " ) ORDER BY MSG_SEGMENT_NUMBER ";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setInt(3, session);
            stmt.setString(4, subscriptionId);
            stmt.setInt(5, messageNumber);

            rs = stmt.executeQuery();

            Vector byteSegmentVect = new Vector();

            // first collate set of bytes if triple key sequence present 
            int totalBytes = 0;            

            // Every returned row is appended in segment order; LAST_SEGMENT and gaps in numbering
            // are not checked here. No matching rows gives a zero-length array, not null.
            while(rs.next()) {
              
                byte[] segmentBytes = rs.getBytes("MSG_SEGMENT");

                byteSegmentVect.addElement(segmentBytes);
                totalBytes += segmentBytes.length;
            }

            // get all segments of this message, fill msgBytes
            results = new byte[totalBytes];
            int copiedByteCount = 0;
            for (int i = 0; i < byteSegmentVect.size(); i++) {
                byte[] byteSegment = (byte[])byteSegmentVect.elementAt(i);
                System.arraycopy(byteSegment, 0, results, copiedByteCount, byteSegment.length);
                copiedByteCount += byteSegment.length;
            }
        }                               
        
        catch (SQLException se) {
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName,
             deviceType, deviceId, new Integer(session), new Integer(messageNumber)}, "MobilesServices.messageStorePutInMsgException", null, se);
	        throw new MessageStoreException("Message store put input message failed");  
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getOutMsg",  new Object[]{results});
        }
        return results;
    }

    /**
     * Not supported by this message store
     */
    public final Vector getRemainingMsgNumbers(String qName, String adapterName) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getRemainingMsgNumbers", new Object[]{qName, adapterName});
        }

        // Queue-name variant; after tracing it always throws MessageStoreException.
        throw new MessageStoreException("Message store method not supported for the configured message store");
    }    

    
    /**
     * Get only the distinct numbers of the unarchived output messages of a device
     * subscription, in ascending order
     */
    public final Vector getRemainingMsgNumbers(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getRemainingMsgNumbers", new Object[]{adapterName, deviceType, deviceId, subscriptionId});
        }

        Vector results = new Vector();
        
        boolean previousFileFound = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".doPost"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store creation failed");
        }

        try {

            // DISTINCT collapses segments and sessions: message 2, stored with two segments in
            // both session 1 and session 3, still appears once. Only unarchived rows count.
            String sqlString = "SELECT DISTINCT MSG_NUMBER FROM DSY." + adapterName + "_OUT" + 
                " WHERE ( DEVICE_TYPE =? AND "+
                " DEVICE_ID =? AND "+
                " SUBSCRIPTION_ID=? AND "+
                " ARCHIVED =0 "+
                " ) ORDER BY MSG_NUMBER ";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setString(3, subscriptionId);

            rs = stmt.executeQuery();

        
            // build the output vector
            while(rs.next()) {
                // Numbers are boxed as Integer in ascending order. The vector is empty when
                // nothing remains for the subscription.
                int actualMessageNumber = rs.getInt("MSG_NUMBER");
                results.addElement(new Integer(actualMessageNumber));                     
            }                           
        }        
        catch (SQLException se) {
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName,
             deviceType, deviceId}, "MobilesServices.messageStorePutInMsgException", null, se);
	        throw new MessageStoreException("Message store put input message failed");  
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getRemainingMsgNumbers",  new Object[]{results});
        }
        return results;
    }


    /**
     * Get the unarchived output messages of a device subscription.
     */
    public Vector getRemainingOutputMsgs(String adapterName, String deviceType, String deviceId, String subscriptionId) throws MessageStoreException {
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getRemainingOutputMsgs",  new Object[]{adapterName, deviceType, deviceId, subscriptionId});
        }

        Vector results = new Vector();
                
        boolean previousFileFound = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = msgConnPool_.getConnectionHP();
        }
        catch (ConnectionPoolException cpe) {
	        lm_.logError(1, 1, new Object[]{getClass().getName() + ".doPost"}, "MobileServices.exception", null, cpe);
	        throw new MessageStoreException("Message store creation failed");
        }

        try {

            // Same query and reassembly as determineLeftOverMsgs, with entry and exit tracing
            // added.
            String sqlString = "SELECT * FROM DSY." + adapterName + "_OUT" + 
                " WHERE ( DEVICE_TYPE =? AND "+
                " DEVICE_ID =? AND "+         
                " SUBSCRIPTION_ID=? AND"+
                " ARCHIVED = 0 "+
                " ) ORDER BY SESSION, MSG_NUMBER, MSG_SEGMENT_NUMBER ";

            stmt = conn.prepareStatement(sqlString);
            stmt.setString(1, deviceType);
            stmt.setString(2, deviceId);
            stmt.setString(3, subscriptionId);

            rs = stmt.executeQuery();

            Vector byteSegmentVect = new Vector();

            // first collate set of bytes if triple key sequence present 
            int totalBytes = 0;
            int segmentNumber = 0;
            int lastSegment = 0;
            
            // previous values
            int prevSession = 0;
            int prevMessageNumber = 0;
            int prevSegmentNumber = 0;
            int prevLastSegment = 0;

            while(rs.next()) {
                // The deviceType and deviceId parameters are overwritten with the row's values,
                // which are the ones each OutputMsg and any later error log carry.
                deviceType = rs.getString("DEVICE_TYPE");
                deviceId = rs.getString("DEVICE_ID");
                // session and messageNumber are declared for each row. Their values reach the next
                // row only through prevSession and prevMessageNumber.
                int session = rs.getInt("SESSION");
                int messageNumber = rs.getInt("MSG_NUMBER");                
                segmentNumber = rs.getInt("MSG_SEGMENT_NUMBER");
                lastSegment = rs.getInt("LAST_SEGMENT");
                
                byte[] segmentBytes = rs.getBytes("MSG_SEGMENT");

                // if first segment is found, is it the only one?
                if (segmentNumber == 1) {    
                                
                    totalBytes = segmentBytes.length;
                    byteSegmentVect = new Vector();
                    byteSegmentVect.addElement(segmentBytes);
                        
                    if (lastSegment == 1) {
                        results.addElement(new OutputMsg(segmentBytes, adapterName, 
                                             deviceType, deviceId, session,
                                             subscriptionId, messageNumber));
                    }
                }
                // is this the next one in the sequence?
                else if (session == prevSession && 
                    messageNumber == prevMessageNumber &&
                    segmentNumber == (prevSegmentNumber+1)) {
                       
                        totalBytes += segmentBytes.length;
                        byteSegmentVect.addElement(rs.getBytes("MSG_SEGMENT"));

                        if (lastSegment == 1) {
                            // get all segments of this message, fill msgBytes
                            byte[] msgBytes = new byte[totalBytes];
                            int copiedByteCount = 0;
                            for (int i = 0; i < byteSegmentVect.size(); i++) {
                                byte[] byteSegment = (byte[])byteSegmentVect.elementAt(i);
                                System.arraycopy(byteSegment, 0, msgBytes, copiedByteCount, byteSegment.length);
                                copiedByteCount += byteSegment.length;
                            }
                            OutputMsg outputMsg = (new OutputMsg(msgBytes, adapterName, 
                                             deviceType, deviceId, session,
                                             subscriptionId, messageNumber));
                            results.addElement(outputMsg);                            
                        }
                }
                // Updated for every row, so the continuation test always looks at the row just
                // read.
                prevSession = session;
                prevMessageNumber = messageNumber;                
                prevSegmentNumber = segmentNumber;
                prevLastSegment = lastSegment;
            }
        }                                
        
        catch (SQLException se) {
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName,
             deviceType, deviceId}, "MobilesServices.messageStorePutInMsgException", null, se);
	        throw new MessageStoreException("Message store put input message failed");  
        }
        finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (Exception e) {}
            if (conn != null) {
                msgConnPool_.releaseConnection(conn);
            }
        }
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getOutMsg", new Object[]{results});
        }
        return results;
    }

    /**
     * Split the message bytes into segments of MESSAGE_SEGMENT_SIZE bytes
     */
    public Vector getSegments(byte[] msgBytes, int segmentSize) {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "getSegments", new Object[]{msgBytes, new Integer(segmentSize)});
        }
         
        Vector results = new Vector();
        
        // The segment size comes from MESSAGE_SEGMENT_SIZE. For 8000 bytes there are 2 whole
        // segments and 270 remaining bytes, so the loop makes two 3865-byte arrays and one
        // 270-byte array. For 7730 bytes the remainder is 0 and the third pass breaks. For an
        // empty array the first pass breaks and the result is empty, so the writers store no rows.
        int numberOfWholeSegments = msgBytes.length/MESSAGE_SEGMENT_SIZE;
        int remainderBytes = msgBytes.length%MESSAGE_SEGMENT_SIZE;

        for (int i = 0; i < numberOfWholeSegments+1; i++) {
            // Allocated at full size, then replaced by a shorter array when this pass handles the
            // remainder.
            byte[] segmentBytes = new byte[MESSAGE_SEGMENT_SIZE];
            if (i < numberOfWholeSegments) {
                System.arraycopy(msgBytes, i*MESSAGE_SEGMENT_SIZE, segmentBytes, 0, MESSAGE_SEGMENT_SIZE);
            }
            else if (remainderBytes > 0) {
                segmentBytes = new byte[remainderBytes];
                System.arraycopy(msgBytes, i*MESSAGE_SEGMENT_SIZE, segmentBytes, 0, remainderBytes);                
            }
            else {
                break;
            }
            // Segments are added in message order, which is the order in which the writers number
            // them 1, 2, 3 and so on.
            results.add(segmentBytes);
        }
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "getSegments", new Object[]{results});
        }
        return results;
    }

    /**
     * initialize the message store - allow db pool to be shared amongst instances
     */
    public synchronized void init(String adapterName) throws MessageStoreException {
        
        Object result = null; 

        // This fallback name is used only when the properties singleton is null. Otherwise the
        // name, user and password come from the MessageStoreDB properties, with the control
        // database name, the properties user id and the database password as defaults. With no
        // properties singleton, user and password stay null for the pool.
        String databaseName = "DSYMSGDB";
        DSYDatabase dsy = DSYDatabase.getSingleInstance();
        String user = null;
        String password = null;

        DSYIdfltProperties dsypropI = DSYIdfltProperties.getSingleInstance();
        if (dsypropI != null) {
            databaseName = dsypropI.getString("MessageStoreDBName", DSYIdfltProperties.getSingleInstance().getDSYCTLDB());
            user = dsypropI.getString("MessageStoreDBUser", DSYDatabase.getPropertiesUserid());
            password = dsypropI.getString("MessageStoreDBPassword", dsy.getPassword());
        }

        //Get numberOfConns, set to MaxConnections.
        int tNumberOfConns=0;
        // Pool size comes from Jdbc.MaxConnections in DSYGdflt, with 8 passed to getInt as the
        // default. It is also 8 when the value is negative or the lookup throws; zero is passed on
        // unchanged.
        try {
            tNumberOfConns = DSYPropertiesInstance.getSingleInstance().getInt("DSYGdflt","Jdbc.MaxConnections",8);
            if (tNumberOfConns < 0)
                tNumberOfConns = 8;
        }
        catch (Exception e){
            tNumberOfConns = 8;
        }

        try {
            // init is synchronized on the instance only, so the class lock is what keeps two
            // instances from both creating a pool. Once a pool exists, later calls keep it,
            // whatever their adapter name or settings. If construction throws, the field stays
            // null and a later init tries again.
            synchronized (DB2.class) {
                if (msgConnPool_ == null) {
                    // Arguments are the JDBC driver class name, database name, user, password and
                    // size. Every getConnectionHP and getConnectionLP call in this class draws
                    // from this one pool.
                    msgConnPool_ = new ConnectionPool("COM.ibm.db2.jdbc.app.DB2Driver", databaseName, user, password, tNumberOfConns);
                }
            }
        }
        catch (ConnectionPoolException cpe) {
	        // adapterName is used only in this log entry; the pool itself does not depend on it.
	        lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.init", adapterName}, "MobilesServices.messageStoreException", null, cpe);
	        throw new MessageStoreException("Message store init failed");          
        }
    }

    /**
     *  Takes an incoming message and parts and stores segments, this is the
     *  method which specifies the device
     */
    public boolean putInMsg(byte[] msgBytes, String adapterName, String deviceType, String deviceId, int session, int messageNumber) throws MessageStoreException {
        
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry("com.ibm.mobileservices.messageStore", "putInMsg", new Object[]{adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber)});
        }

        // Becomes true when at least one segment already existed and was overwritten through the
        // update path of the inner call.
        boolean previousFileFound = false;
        Connection conn = null; 

        try {
            // Takes a high-priority connection for this one store and returns it afterwards. The
            // inner call throws on SQL failures, and the connection is then released before the
            // exception is passed on.
            conn = msgConnPool_.getConnectionHP(); 

            previousFileFound = putInMsg(msgBytes, adapterName, deviceType, deviceId, session, messageNumber, conn);  
            
        }
        catch (ConnectionPoolException cpe) {
            lm_.logError(1, 1, new Object[]{"com.ibm.mobileservices.messageStore.putInMsg"}, "MobileServices.exception", null, cpe);
            throw new MessageStoreException("Message store creation failed");
        }
        catch (MessageStoreException mse) {
            msgConnPool_.releaseConnection(conn);
            throw mse;
        }
        
        if (conn != null) {
            msgConnPool_.releaseConnection(conn);
        }        
              
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry("com.ibm.mobileservices.messageStore", "putInMsg", new Object[]{new Boolean(previousFileFound)});
        }
        return previousFileFound;
    }

    /**
     *  Takes an incoming message and stores it, 
     *  breaks up the message into segments
     */
    public boolean putInMsg(byte[] msgBytes, 
        String adapterName, 
        String deviceType, 
        String deviceId, 
        int session, 
        int messageNumber,
        Connection conn) throws MessageStoreException {
         
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry("com.ibm.mobileservices.messageStore", "putInMsg", new Object[]{adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber), conn});
        }

        boolean previousFileFound = false;
        // Splits the message into MESSAGE_SEGMENT_SIZE pieces; each piece becomes one row.
        Vector segmentBytesVect = getSegments(msgBytes, MESSAGE_SEGMENT_SIZE);

        Statement stmt1 = null;
        Statement stmt2 = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;

        // Insert key is device type, device id, session, message number and segment number, in the
        // table chosen by concatenating adapterName.
        String sqlString1 = 
            "INSERT INTO  DSY." + adapterName + "_IN" + 
            " ( DEVICE_TYPE, DEVICE_ID, SESSION, MSG_NUMBER, MSG_SEGMENT_NUMBER, LAST_SEGMENT, MSG_SEGMENT ) "+
            " VALUES ( ?, ?, ?, ?, ?, ?, ? )";

        // Fallback for a row that already has the key. It rewrites the flag and the bytes and sets
        // TIMESTAMP from the local clock through new Date().
        String sqlString2 = 
            "UPDATE DSY."+adapterName+"_IN" +
            " SET LAST_SEGMENT=?, MSG_SEGMENT=?, TIMESTAMP=? "+
            " WHERE DEVICE_TYPE=? AND DEVICE_ID=? AND SESSION=? AND MSG_NUMBER=? AND MSG_SEGMENT_NUMBER=?";
 
        try {
            stmt1 = conn.createStatement();
            pstmt1 = conn.prepareStatement(sqlString1);

            stmt2 = conn.createStatement();
            pstmt2  = conn.prepareStatement(sqlString2);
     
            // Segments are numbered from 1, and only the final one gets LAST_SEGMENT=1. An
            // 8000-byte message gives rows 1, 2 and 3 with flags 0, 0 and 1. An empty message
            // gives no segments and writes nothing.
            for (int i = 0;  i < segmentBytesVect.size(); i++) {
                byte[] segmentBytes = (byte[])segmentBytesVect.elementAt(i);
                
                int lastSegment = 0;
                // if last segment set marker
                if (i == (segmentBytesVect.size()-1)) {
                    lastSegment = 1;
                }
                
                try {
                    // Both prepared statements are reused on every pass, and all their parameters
                    // are set again before each execute.
                    pstmt1.setString(1, deviceType);
                    pstmt1.setString(2, deviceId);
                    pstmt1.setInt(3, session);
                    pstmt1.setInt(4, messageNumber);
                    pstmt1.setInt(5, (i+1));
                    pstmt1.setInt(6, lastSegment);                        
                    pstmt1.setBytes(7, segmentBytes);
                    pstmt1.execute();
                }
                // if it fails, assume we are recovering
                catch (SQLException se) {                                                                    
                    // Any insert failure, not only a duplicate key, sends the segment to the
                    // update. If the update also fails, the method logs and throws, and segments
                    // written in earlier passes remain unless the caller's transaction is rolled
                    // back.
                    try {
                            pstmt2.setInt(1, lastSegment);
                            pstmt2.setBytes(2, segmentBytes);
                            pstmt2.setTimestamp(3, new Timestamp(new Date().getTime()));
                            pstmt2.setString(4, deviceType);
                            pstmt2.setString(5, deviceId);
                            pstmt2.setInt(6, session);
                            pstmt2.setInt(7, messageNumber);
                            pstmt2.setInt(8, (i+1));

                            pstmt2.execute();
                            // Set only after an update succeeds and never reset, so a single
                            // rewritten segment makes the whole call return true.
                            previousFileFound = true;
                        }                       
                        catch (SQLException se1) {
                            Exception e = se1;
                            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber)}, "MobilesServices.messageStorePutInMsgException", null, e);
                            throw new MessageStoreException("Message store put input message failed");
                        }
                    }
                }
            }
        catch (SQLException se) {
            Exception e = se;            
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber)}, "MobilesServices.messageStorePutInMsgException", null, e);
            throw new MessageStoreException("Message store put input message failed");
        }
        finally {
            // Statements are closed here but the connection is not; it belongs to the caller, who
            // must release it or commit it.
            try {
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (pstmt1 != null) {
                    pstmt1.close();
                }
                if (stmt2 != null) {
                    stmt2.close();
                }
                if (pstmt2 != null) {
                    pstmt2.close();
                }
            }
            catch (Exception e) {}
        }
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit("com.ibm.mobileservices.messageStore", "putInMsg", new Object[]{new Boolean(previousFileFound), sqlString1, sqlString2});
        }
        return previousFileFound;
    }
    
    /**
     *  Takes an outgoing message and stores it, 
     *  breaks up the message into segments
     */
    public void putOutMsg(String adapterName, String deviceType, String deviceId, String subscriptionId, int session, int messageNumber, int lastMessage, byte[] msgBytes) throws MessageStoreException {
         
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "putOutMsg", new Object[]{adapterName, deviceType, deviceId, subscriptionId, new Integer(session), new Integer(messageNumber)});
        }

        Connection conn = null;

        try {
            // Takes a high-priority connection for this one store. The inner call throws on SQL
            // failures, and the connection is then released before the exception is passed
            // on.
            conn = msgConnPool_.getConnectionHP(); 
        }
        catch (ConnectionPoolException cpe) {
            lm_.logError(1, 1, new Object[]{getClass().getName() + "outOutMsg"}, "MobileServices.exception", null, cpe);
            throw new MessageStoreException("Message store creation failed");
        }

        try {
            putOutMsg(adapterName, deviceType, deviceId, subscriptionId, session, messageNumber, lastMessage, msgBytes, conn);
        }
        catch (MessageStoreException mse) {
            msgConnPool_.releaseConnection(conn);
            throw mse;
        }

        // Normal-path release, reached only when the inner call returned without throwing.
        if (conn != null) {
            msgConnPool_.releaseConnection(conn);
        }        
              
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "putOutMsg", null);
        }
    }

    /**
     *  Takes an outgoing message and stores it, 
     *  breaks up the message into segments
     */
    public void putOutMsg(String adapterName, String deviceType, String deviceId, String subscriptionId, int session, int messageNumber, int lastMessage, byte[] msgBytes, Connection conn) throws MessageStoreException {
         
        // Same insert-then-update scheme as putInMsg, with SUBSCRIPTION_ID added to the key. The
        // connection belongs to the caller and is not released here. SQL failures of both steps
        // are logged and then thrown as MessageStoreException.
        if (tr_.supportsLogging(TraceMgr.ENTRY)) {
            DSYUtilities.traceEntry(getClass().getName(), "putOutMsg", new Object[]{adapterName, deviceType, deviceId, subscriptionId, new Integer(session), new Integer(messageNumber), conn});
        }

        // insert each segment first; if that fails, update the existing segment
        boolean previousFileFound = false;
        Vector segmentBytesVect = getSegments(msgBytes, MESSAGE_SEGMENT_SIZE);

        Statement stmt1 = null;
        Statement stmt2 = null;
        // The output key adds SUBSCRIPTION_ID between DEVICE_ID and SESSION, so the insert has
        // eight parameters and the update nine, bound in the order in which they appear in these
        // strings.
        String sqlString1 =
            "INSERT INTO  DSY." + adapterName + "_OUT" + 
            " ( DEVICE_TYPE, DEVICE_ID, SUBSCRIPTION_ID, SESSION, MSG_NUMBER, MSG_SEGMENT_NUMBER, LAST_SEGMENT, MSG_SEGMENT) "+
            " VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";

        String sqlString2 =
            "UPDATE DSY."+adapterName+"_OUT"+
            " SET LAST_SEGMENT=?,MSG_SEGMENT=?, TIMESTAMP=? "+
            " WHERE DEVICE_TYPE=? AND DEVICE_ID=? AND SUBSCRIPTION_ID=? AND SESSION=? AND MSG_NUMBER=? AND MSG_SEGMENT_NUMBER=?";

        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
     
        
        try {            
            pstmt1 = conn.prepareStatement(sqlString1);
            pstmt2  = conn.prepareStatement(sqlString2);
     
            // Same 1-based segment numbering and last-segment flag as putInMsg.
            for (int i = 0;  i < segmentBytesVect.size(); i++) {
                byte[] segmentBytes = (byte[])segmentBytesVect.elementAt(i);
                
                int lastSegment = 0;
                if (i == segmentBytesVect.size()-1) {
                    lastSegment = 1;
                }
                
                try {                    
                    // At trace level 4, the statement, loop index, key values and raw segment
                    // bytes are traced before each insert attempt.
                    if (tr_.supportsLogging(4L)) {
                        tr_.trace(1, "putOutMsg insert", 
                        new Object[] {pstmt1, String.valueOf(i), deviceType, deviceId, 
                        subscriptionId, String.valueOf(session), String.valueOf(messageNumber),
                        String.valueOf(lastSegment), segmentBytes});
                    }

                    pstmt1.setString(1, deviceType);
                    pstmt1.setString(2, deviceId);
                    pstmt1.setString(3, subscriptionId);
                    pstmt1.setInt(4, session);
                    pstmt1.setInt(5, messageNumber);
                    pstmt1.setInt(6, (i+1));
                    pstmt1.setInt(7, lastSegment);                        
                    pstmt1.setBytes(8, segmentBytes);
         
                    pstmt1.execute();
                }
                
                catch (SQLException se1) {                                    
                    // The insert failure text is printed to standard output before the update is
                    // tried.
                    System.out.print(se1.toString());
                    try {
                    if (tr_.supportsLogging(4L)) {
                        tr_.trace(1, "putOutMsg update", 
                        new Object[] {pstmt2, String.valueOf(i), deviceType, deviceId, 
                        subscriptionId, String.valueOf(session), String.valueOf(messageNumber),
                        String.valueOf(lastSegment), segmentBytes});
                    }

                    pstmt2.setInt(1, lastSegment);
                    pstmt2.setBytes(2, segmentBytes);
                    pstmt2.setTimestamp(3, new Timestamp(new Date().getTime()));
                    pstmt2.setString(4, deviceType);
                    pstmt2.setString(5, deviceId);
                    pstmt2.setString(6, subscriptionId);
                    pstmt2.setInt(7, session);
                    pstmt2.setInt(8, messageNumber);
                    pstmt2.setInt(9, (i+1));            

                    // An update that matches no row does not throw, so the segment is then neither
                    // inserted nor updated and no error is raised.
                    pstmt2.execute();
                    }
                    catch (SQLException se) {
                        Exception e = se;
                        lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber)}, "MobilesServices.messageStorePutInMsgException", null, e);
                        throw new MessageStoreException("Message store put output message failed");
	                }       
                }
            }
        }
        catch (SQLException se) {
            Exception e = se;
            lm_.logError(1, 1, new Object[]{" com,ibm.mobileservices.messageStore.putInMsg", adapterName, deviceType, deviceId, new Integer(session), new Integer(messageNumber)}, "MobilesServices.messageStorePutInMsgException", null, e);
            throw new MessageStoreException("Message store put output message failed");
	    }       
        finally {
            try {
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (pstmt1 != null) {
                    pstmt1.close();
                }
                if (stmt2 != null) {
                    stmt2.close();
                }
                if (pstmt2 != null) {
                    pstmt2.close();
                }
            }
            catch (Exception e) {}
        }
                
        if (tr_.supportsLogging(TraceMgr.EXIT)) {
            DSYUtilities.traceExit(getClass().getName(), "putOutMsg", new Object[]{sqlString1, sqlString2});
        }
        return;
    }

    /**
     * Start a transaction on a high or low priority connection with autocommit off
     */
    public Connection startTransaction(boolean hpConn) throws MessageStoreException {
          // hpConn selects getConnectionHP or getConnectionLP. The connection is returned with
          // autocommit off and is not released here. The caller passes it to the write overloads
          // that take a Connection and then to commitTransaction, which commits, restores
          // autocommit and returns it to the pool.
          Connection conn = null;              
        try {
            if (hpConn) {
                conn = msgConnPool_.getConnectionHP();
            }
            else {
                conn = msgConnPool_.getConnectionLP();
            }
            conn.setAutoCommit(false);
            return conn;
        }
        catch (ConnectionPoolException cpe) {
            // Both pool and SQL failures become a MessageStoreException with no message or cause.
            throw new MessageStoreException();
        }
        catch (SQLException se) {
            throw new MessageStoreException();
        }
    } 

    
}
