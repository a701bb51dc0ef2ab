/*
 * Handles recovery of a client's data after its previous synchronization session was canceled,
 * working through the connection, client id, session number and subscribed tables held by one
 * AllTablesInfo. recoverCanceledSessionData is the main path: it clears session-monitor entries,
 * then either deletes the stored outgoing messages or tries to replay them. Replaying parses each
 * left-over message into a DOM, converts the DOMs to relational actions written through an
 * SCTableActionOutputIterator, and then moves rejected rows from each session-cancellation table
 * into the matching staging table. When no replay happened, each client version table is updated
 * instead. determineImmediateRejects and purgeCanceledSessionData work per subscribed table on the
 * same tables, and every failure leaves as a ResultAssemblyException that carries a
 * CumulativeError.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.DomInputIteratorImpl;
import com.ibm.mobileservices.MDSSServlet;
import com.ibm.mobileservices.MdspMsg;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.server.events.SyncServerEventHandler;
import com.ibm.mobileservices.admin.server.events.SyncServerMessageBuildingEvent;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSubTable;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.common.MsgId;
import com.ibm.mobileservices.mdsp.DomToRelationalActionConverter;
import com.ibm.mobileservices.mdsp.SessionInfo;
import com.ibm.mobileservices.messageStore.MessageStoreException;
import com.ibm.mobileservices.messageStore.OutputMsg;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.AbstractList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Holds one client's canceled-session state. The recoveryOccurred_ flag, set during
 * recoverCanceledSessionData, tells later callers whether left-over messages were replayed into
 * the staging tables.
 */
public class CanceledSessionHandler
{
    public final static String dsyClassName_ = "CanceledSessionHandler";
    /**
     * Source of the JDBC connection, client id, session number, operation code and subscribed
     * table list used by every SQL step here; all statements run on this one connection.
     */
    private AllTablesInfo allTablesInfo_ = null;
    private RDb rDbServlet_ = null;
    private ClientSession cSession_ = null;
    private SessionInfo sessionInfo_ = null;
    /**
     * Cached from allTablesInfo_ at construction and bound to every CLIENT=? parameter, so all
     * reads, updates and deletes are limited to this client's rows.
     */
    private String client_ = null;
    /**
     * Becomes true only after replayed messages were converted and their rejects moved to the
     * staging tables; it then stops updateClientStageVersion from running.
     */
    private boolean recoveryOccurred_ = false;
    public static final String copyrightNotice =
        "Licensed Materials - Property of Example Corp. All Rights Reserved.";

    /**
     * allTablesInfo must not be null, because the client id is read from it here; the other
     * arguments are only stored and are used later by the recovery and purge methods.
     */
    public CanceledSessionHandler(
        AllTablesInfo allTablesInfo, RDb rDbServlet, ClientSession cSession, SessionInfo sessionInfo)
    {
        if (DSYUtilities.tracingConstructor())
        {
            String[] stringary = new String[]{"cSession=" + cSession};
            DSYUtilities.traceConstructor(dsyClassName_, stringary);
        }
        allTablesInfo_ = allTablesInfo;
        this.rDbServlet_ = rDbServlet;
        cSession_ = cSession;
        sessionInfo_ = sessionInfo;
        // Reading the client once keeps the value the same for every statement this instance
        // prepares.
        client_ = allTablesInfo_.getClient();
        recoveryOccurred_ = false;
    }

    /**
     * Turns any failure into a ResultAssemblyException for callers that must throw only that type.
     * The return type is Exception, so callers cast the result. An exception that already has the
     * right type is returned as the same object, which lets nested handlers pass it along without
     * wrapping it twice.
     */
    private Exception buildResultAssemblyException(Exception ex)
    {
        // Picks the error category from the exception's class. For example, an SQLException raised
        // by executeUpdate becomes a ResultAssemblyException whose CumulativeError carries
        // "server.canceled_session_recovery" and "server.sql_error" for this client and session.
        // An IOException maps to "server.io_error", and any other class maps to
        // "server.internal_error".
        if (!(ex instanceof ResultAssemblyException))
        {
            String value = null;
            if (ex instanceof java.sql.SQLException)
            {
                value = "server.sql_error";
            }
            else if (ex instanceof java.io.IOException)
            {
                value = "server.io_error";
            }
            else
            {
                value = "server.internal_error";
            }
            // The original exception is kept as the cause, so its trace is not lost when it is
            // wrapped.
            CumulativeError ce = new CumulativeError(client_, allTablesInfo_.getSession(),
                "server.canceled_session_recovery", value, null);
            ex = new ResultAssemblyException(ex, ce);
        }
        return ex;
    }

    /**
     * For each subscribed table, marks this client's staging rows as rejected (ACCEPT=-1 with
     * REJECTCODE 'Master conflict') when their primary key also appears in the
     * session-cancellation table. Any SQL failure stops the loop, so tables after the failing one
     * are left unchanged.
     */
    public void determineImmediateRejects() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "determineImmediateRejects", null);
        }
        StringBuffer sql = new StringBuffer();
        PreparedStatement stmt = null;
        // With an empty subscription list the loop does not run and no SQL is issued.
        AbstractList subscribedTables = allTablesInfo_.getSubscriptionReplSubTableVect();
        try
        {
            SubscriptionRDbSubTable subTable = null;
            TableInfoHelper tih = null;
            String SCName = null;
            String STName = null;
            String cs_pks = null;
            int n = 0;
            int m = subscribedTables.size();
            while (n < m)
            {
                subTable = (SubscriptionRDbSubTable)subscribedTables.get(n);
                tih = new TableInfoHelper(allTablesInfo_, subTable);
                // Both names are built by the helper for the current subscribed table, so each
                // pass of the loop pairs a staging table with its own cancellation table.
                SCName =
                    tih.getSessionCancellationTableName(true);
                STName =
                    tih.getStagingTableName(true);
                sql = new StringBuffer();
                // With key columns A,B the statement reads: update ST set
                // ACCEPT=-1,REJECTCODE='Master conflict' where CLIENT=? and (A,B) in (select A,B
                // from SC where CLIENT=?). The same key list fills both sides, so the column order
                // matches in the row comparison.
                sql.append("update " + STName + " set ACCEPT=-1," + "REJECTCODE='Master conflict'" +
                           " where ");
                sql.append(" CLIENT=? and (");
                cs_pks = tih.getSubscribedPrimaryKeyColumnNames(",", "$");
                sql.append(cs_pks);
                sql.append(") in (select ");
                sql.append(cs_pks);
                sql.append(" from " + SCName + " where CLIENT=?)");
                if (DSYUtilities.tracingSQL())
                {
                    DSYUtilities.traceSQL(dsyClassName_, "determineImmediateRejects", null, sql.toString());
                }
                stmt = allTablesInfo_.getConnection().prepareStatement(sql.toString());
                // Both placeholders get the same client, one for the staging rows and one for the
                // subquery, so rows of other clients are never matched.
                stmt.setString(1, client_);
                stmt.setString(2, client_);
                stmt.executeUpdate();
                // Each statement is closed as soon as it runs and the variable is cleared, so the
                // finally block only closes a statement left open by an exception.
                stmt.close();
                stmt = null;
                ++n;
            }
        }
        catch (SQLException e)
        {
            DSYUtilities.traceError(dsyClassName_, "determineImmediateRejects",
                                    "ERROR executeUpdate() failed: " + sql.toString() + " - " + e.toString());
            // The failing SQL text is traced before wrapping; the cast holds because
            // buildResultAssemblyException always returns a ResultAssemblyException for an
            // SQLException.
            throw (ResultAssemblyException)buildResultAssemblyException(e);
        }
        catch (ResultAssemblyException rae)
        {
            // A ResultAssemblyException from the loop body is passed on unchanged, so it is not
            // traced or wrapped a second time.
            throw rae;
        }
        finally
        {
            // Errors while closing are ignored, so they cannot hide the exception that is already
            // leaving the method.
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {}
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "determineImmediateRejects", null);
        }
    }

    /**
     * Asks the message store, through the servlet, for outgoing messages still stored for this
     * adapter, device name, device id and subscription. The returned Vector may be null or empty,
     * and recoverLeftOverMessages treats both as nothing to recover.
     */
    private Vector determineLeftOverMessages() throws ResultAssemblyException
    {
        try
        {
            Vector leftOverMsgsVect = ((MDSSServlet)rDbServlet_).determineLeftOverMsgs(cSession_.getAdapterName(),cSession_.getDeviceName(),cSession_.getDeviceId(),cSession_.getSubscriptionId());
            return leftOverMsgsVect;
        }
        catch (MessageStoreException mse)
        {
            // On a store failure it first tries to archive the stored outgoing messages for the
            // same four keys. Whether the archive succeeds or fails, the method then throws a
            // ResultAssemblyException built from the first exception, mse, not from the archiving
            // error.
            Exception rethrowException = null;
            try {
                ((MDSSServlet)rDbServlet_).archiveOutMsg(cSession_.getAdapterName(),cSession_.getDeviceName(),cSession_.getDeviceId(),cSession_.getSubscriptionId());
            } catch (MessageStoreException mse2) {
                DSYUtilities.traceError(dsyClassName_, "determineLeftOverMessages",
                "Error in sortOutLeftOverMessageFiles(): " + 
                cSession_.getAdapterName() + " " +
                cSession_.getDeviceName() + " " +
                cSession_.getDeviceId() + " " +
                cSession_.getSubscriptionId() +
                " - " + mse.toString());
                // An exception thrown inside one catch clause is not caught by the sibling catch
                // (Throwable) below, so this throw leaves the method directly.
                rethrowException = buildResultAssemblyException(mse);
                throw (ResultAssemblyException)rethrowException;
            } catch (Throwable e) {
                DSYUtilities.traceError(dsyClassName_, "determineLeftOverMessages",
                "Error in sortOutLeftOverMessageFiles(): " + 
                cSession_.getAdapterName() + " " +
                cSession_.getDeviceName() + " " +
                cSession_.getDeviceId() + " " +
                cSession_.getSubscriptionId() +
                " - " + mse.toString());
                // Any other failure while archiving also ends the method with the first store
                // exception wrapped.
                rethrowException = buildResultAssemblyException(mse);
                throw (ResultAssemblyException)rethrowException;
            }
            // Reached only when archiving succeeded; the lookup still counts as failed, so the
            // same wrapped error is thrown.
            DSYUtilities.traceError(dsyClassName_, "determineLeftOverMessages",
                "Error in sortOutLeftOverMessageFiles(): " + 
                cSession_.getAdapterName() + " " +
                cSession_.getDeviceName() + " " +
                cSession_.getDeviceId() + " " +
                cSession_.getSubscriptionId() +
                " - " + mse.toString());
            rethrowException = buildResultAssemblyException(mse);
            throw (ResultAssemblyException)rethrowException;
        }
   }

    /**
     * Runs after recovered messages were written to the session-cancellation tables. For each
     * subscribed table it replaces this client's staging rows with the rows flagged REJECT=1 in
     * the cancellation table. Each staging row is stamped with the message's software version and
     * ACCEPT=-1.
     */
    private void moveRejectsToStagingTable() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "moveRejectsToStagingTable", null);
        }
        int swver;
        try
        {
            // The version is looked up once, by client and session, before the loop, so every
            // table gets the same value. If the lookup fails, nothing is changed.
            RDbSessionMonitor rSM = RDbSessionMonitor.getInstance(allTablesInfo_.getDatabase());
            swver = rSM.getMsgIdSWVer(new MsgId(client_,allTablesInfo_.getSession()),allTablesInfo_.getConnection());
        }
        catch (SessionMonitorException sme)
        {
            DSYUtilities.traceError(dsyClassName_, "moveRejectsToStagingTable",
                                    "SessionMonitor.getMsgIdSWVer failed: " + sme.toString());
            throw (ResultAssemblyException)buildResultAssemblyException(sme);
        }
        AbstractList subscribedTables = allTablesInfo_.getSubscriptionReplSubTableVect();
        SubscriptionRDbSubTable subTable = null;
        TableInfoHelper tih = null;
        String STName = null;
        String SCName = null;
        RDbTableInfo tableInfo = null;
        AbstractList allCols = null;
        AbstractList pkCols = null;
        StringBuffer sqlDelete = null;
        StringBuffer sqlInsert = null;
        PreparedStatement stmt = null;
        String sql = null;
        int n = 0;
        int m = subscribedTables.size();
        // Tables are handled one at a time, each with a delete followed by an insert. A failure in
        // one table stops the work, and tables already done stay done.
        while (n < m)
        {
            subTable = (SubscriptionRDbSubTable)subscribedTables.get(n);
            tih = new TableInfoHelper(allTablesInfo_, subTable);
            tableInfo = tih.getTableInfo();
            STName =
                tih.getStagingTableName(true);
            SCName =
                tih.getSessionCancellationTableName(true);
            allCols = tableInfo.getSubscribedColumns();
            pkCols = tableInfo.getSubscribedPrimaryKeyColumns();
            // Deletes the staging rows whose key matches a rejected cancellation row first, so the
            // insert below cannot leave two rows for the same key.
            sqlDelete = new StringBuffer("DELETE FROM " + STName);
            sqlDelete.append(" WHERE CLIENT=? AND (");
            sqlDelete.append(tih.getSubscribedPrimaryKeyColumnNames(",", "$"));
            sqlDelete.append(") IN (SELECT ");
            sqlDelete.append(tih.getSubscribedPrimaryKeyColumnNames(",", "$"));
            sqlDelete.append(" FROM " + SCName + " WHERE CLIENT=? AND REJECT=1)");
            // Copies the subscribed columns plus OP and REJECTCODE from the rejected rows and adds
            // literal values for SWVER and ACCEPT. For example, with swver 7 the select list ends
            // in ",OP,REJECTCODE,CLIENT,7,-1".
            sqlInsert = new StringBuffer("INSERT INTO ");
            sqlInsert.append(STName);
            sqlInsert.append(" (");
            sqlInsert.append(tih.getSubscribedColumnNames(",", "$"));
            sqlInsert.append(",OP,REJECTCODE,CLIENT,SWVER,ACCEPT) ");
            sqlInsert.append("SELECT ");
            sqlInsert.append(tih.getSubscribedColumnNames(",", "$"));
            // The version is written into the SQL text rather than bound, so the insert has only
            // one placeholder, the CLIENT filter.
            sqlInsert.append(",OP,REJECTCODE,CLIENT," + swver + ",-1 ");
            sqlInsert.append("FROM " + SCName + " WHERE CLIENT=? AND REJECT=1");
            try
            {
                // sql always holds the statement being run, so the error trace below names the
                // statement that failed.
                sql = sqlDelete.toString();
                if (DSYUtilities.tracingSQL())
                {
                    DSYUtilities.traceSQL(dsyClassName_, "moveRejectsToStagingTable",
                                          null, sql);
                }
                stmt = allTablesInfo_.getConnection().prepareStatement(sql);
                stmt.setString(1, client_);
                stmt.setString(2, client_);
                stmt.executeUpdate();
                stmt.close();
                stmt = null;
                sql = sqlInsert.toString();
                if (DSYUtilities.tracingSQL())
                {
                    DSYUtilities.traceSQL(dsyClassName_, "moveRejectsToStagingTable",
                                          null, sql);
                }
                // The insert has a single CLIENT=? placeholder, in its WHERE clause.
                stmt = allTablesInfo_.getConnection().prepareStatement(sql);
                stmt.setString(1, client_);
                stmt.executeUpdate();
                stmt.close();
                stmt = null;
                ++n;
            }
            catch (SQLException se)
            {
                DSYUtilities.traceError(dsyClassName_, "moveRejectsToStagingTable",
                                        "ERROR executeUpdate: " + sql + " - " + se.toString());
                // This method has no finally block, so the open statement is closed here before
                // the exception is wrapped and thrown.
                try
                {
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (SQLException se2)
                {}
                throw (ResultAssemblyException)buildResultAssemblyException(se);
            }
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "moveRejectsToStagingTable", null);
        }
    }

    /**
     * Deletes every row for this client from each subscribed table's session-cancellation table,
     * using one DELETE per table. An SQL failure stops the loop and is wrapped in a
     * ResultAssemblyException.
     */
    public void purgeCanceledSessionData() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "purgeCanceledSessionData", null);
        }
        String sql = null;
        PreparedStatement stmt = null;
        AbstractList subscribedTables = allTablesInfo_.getSubscriptionReplSubTableVect();
        try
        {
            SubscriptionRDbSubTable subTable = null;
            TableInfoHelper tih = null;
            String SCName = null;
            int n = 0;
            int m = subscribedTables.size();
            while (n < m)
            {
                subTable = (SubscriptionRDbSubTable)subscribedTables.get(n);
                tih = new TableInfoHelper(allTablesInfo_, subTable);
                SCName =
                    tih.getSessionCancellationTableName(true);
                // Only the CLIENT column filters the delete, so rows of all this client's earlier
                // sessions are removed together.
                sql = "DELETE FROM " + SCName + " WHERE CLIENT=?";
                if (DSYUtilities.tracingSQL())
                {
                    DSYUtilities.traceSQL(dsyClassName_, "purgeCanceledSessionData", null, sql);
                }
                stmt = allTablesInfo_.getConnection().prepareStatement(sql);
                stmt.setString(1, client_);
                stmt.executeUpdate();
                stmt.close();
                stmt = null;
                ++n;
            }
        }
        catch (SQLException e)
        {
            DSYUtilities.traceError(dsyClassName_, "purgeCanceledSessionData",
                                    "ERROR executeUpdate() failed: " + sql + " - " +
                                    e.toString());
            throw (ResultAssemblyException)buildResultAssemblyException(e);
        }
        catch (ResultAssemblyException rae)
        {
            throw rae;
        }
        finally
        {
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {}
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "purgeCanceledSessionData", null);
        }
    }

    /**
     * Deletes the stored outgoing messages for this adapter, device, device id, session and
     * subscription. This is the path taken when the operation code is 0.
     */
    public void purgeLeftOverMessages() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "purgeLeftOverMessages", null);
        }
        try
        {
            RDb.getReplyQueueName(client_, allTablesInfo_.getSubscription());
            ((MDSSServlet)rDbServlet_).deleteMsgs(cSession_.getAdapterName(),cSession_.getDeviceName(),cSession_.getDeviceId(),cSession_.getSession(),cSession_.getSubscriptionId());
        }
        catch (Exception ex)
        {
            // Any exception, including runtime ones, is traced and wrapped. The exit trace is
            // written here without the tracing check used on the normal path.
            DSYUtilities.traceError(dsyClassName_, "purgeLeftOverMessages",
                                    "Failed to delete left over messages: " +
                                    ex.toString());
            ex = buildResultAssemblyException(ex);
            DSYUtilities.traceExit(dsyClassName_, "purgeLeftOverMessages", null);
            throw (ResultAssemblyException)ex;
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "purgeLeftOverMessages", null);
        }
    }

    /**
     * Main recovery entry. It clears session-monitor entries, then either purges left-over
     * messages (operation 0) or tries to replay them. Replay is followed by moving rejects to the
     * staging tables, and when no replay happened the client stage versions are updated. While the
     * event handler reports level 3 active, each step is bracketed by a start event of type 2 and
     * a completion event of type 1, linked back to its start event through setDepends.
     */
    public void recoverCanceledSessionData() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "recoverCanceledSessionData", null);
        }
        try
        {
            SyncServerEventHandler sseHandler =
                SyncServerEventHandler.getInstance();
            SyncServerMessageBuildingEvent msgBldgStartEvent = null;
            String completionMsg = null;
            // Events are only built when this level is active, so with it off the method runs the
            // same steps and emits nothing.
            if (sseHandler.isActive(3))
            {
                msgBldgStartEvent = new SyncServerMessageBuildingEvent();
                msgBldgStartEvent.setDeviceID(cSession_.getClient());
                msgBldgStartEvent.setMessage("Session cancelation starting");
                msgBldgStartEvent.setTimeStamp(System.currentTimeMillis());
                msgBldgStartEvent.setType(2L);
                sseHandler.newSyncServerEvent(msgBldgStartEvent);
            }
            // Passes this client, the current session number and the operator "<" to the session
            // monitor on the shared connection. A SessionMonitorException here stops the whole
            // recovery before any messages or tables are touched.
            RDbSessionMonitor rSM =
                RDbSessionMonitor.getInstance(allTablesInfo_.getDatabase());
            rSM.removeEntriesUsingOp(client_, allTablesInfo_.getSession(), "<", allTablesInfo_.
                                     getConnection());
            // Operation code 0 is the case the completion message labels REFRESH; left-over
            // messages are deleted, not replayed, and recoveryOccurred_ stays false.
            if (allTablesInfo_.getOperationInt() == 0)
            {
                purgeLeftOverMessages();
                if (sseHandler.isActive(3))
                {
                    completionMsg = "Session cancelation complete (unnecessary for REFRESH)";
                }
            }
            else if (this.recoverLeftOverMessages())
            {
                // Reached when recoverLeftOverMessages returned true, meaning the left-over
                // messages were parsed and converted into the cancellation tables.
                SyncServerMessageBuildingEvent mvRejectsStartEvent = null;
                if (sseHandler.isActive(3))
                {
                    mvRejectsStartEvent = new SyncServerMessageBuildingEvent();
                    mvRejectsStartEvent.setDeviceID(cSession_.getClient());
                    mvRejectsStartEvent.setMessage("Start moving rejects to ST");
                    mvRejectsStartEvent.setTimeStamp(System.currentTimeMillis());
                    mvRejectsStartEvent.setType(2L);
                    sseHandler.newSyncServerEvent(
                        mvRejectsStartEvent);
                }
                // Runs only after a successful replay, because the rows it moves are the ones the
                // replay just wrote.
                this.moveRejectsToStagingTable();
                // Set after the move succeeds. If the move throws, the flag stays false and the
                // exception leaves the method.
                recoveryOccurred_ = true;
                if (sseHandler.isActive(3))
                {
                    SyncServerMessageBuildingEvent mvRejectsStopEvent =
                        new SyncServerMessageBuildingEvent();
                    mvRejectsStopEvent.setDeviceID(cSession_.getClient());
                    mvRejectsStopEvent.setMessage("Moving rejects to ST complete");
                    mvRejectsStopEvent.setTimeStamp(System.currentTimeMillis());
                    mvRejectsStopEvent.setType(1L);
                    mvRejectsStopEvent.setDepends(
                        mvRejectsStartEvent);
                    sseHandler.newSyncServerEvent(
                        mvRejectsStopEvent);
                }
                if (sseHandler.isActive(3))
                {
                    completionMsg = "Session cancelation complete (necessary for SYNCHRONIZE)";
                }
            }
            else if (sseHandler.isActive(3))
            {
                completionMsg = "Session cancelation complete (unnecessary for SYNCHRONIZE)";
            }
            // These start and stop events are sent even when the update itself is skipped because
            // a recovery occurred.
            SyncServerMessageBuildingEvent updateCSVStartEvent = null;
            if (sseHandler.isActive(3))
            {
                updateCSVStartEvent = new SyncServerMessageBuildingEvent();
                updateCSVStartEvent.setDeviceID(cSession_.getClient());
                updateCSVStartEvent.setMessage("Start updating client stage version");
                updateCSVStartEvent.setTimeStamp(System.currentTimeMillis());
                updateCSVStartEvent.setType(2L);
                sseHandler.newSyncServerEvent(updateCSVStartEvent);
            }
            // After a replay the client stage versions are left as they are; otherwise
            // STAGE_VERSION is reset to OUT_VERSION for each table.
            if (!recoveryOccurred_)
            {
                updateClientStageVersion();
            }
            if (sseHandler.isActive(3))
            {
                SyncServerMessageBuildingEvent updateCSVStopEvent =
                    new SyncServerMessageBuildingEvent();
                updateCSVStopEvent.setDeviceID(cSession_.getClient());
                updateCSVStopEvent.setMessage("Update client stage version complete");
                updateCSVStopEvent.setTimeStamp(System.currentTimeMillis());
                updateCSVStopEvent.setType(1L);
                updateCSVStopEvent.setDepends(
                    updateCSVStartEvent);
                sseHandler.newSyncServerEvent(
                    updateCSVStopEvent);
            }
            if (sseHandler.isActive(3))
            {
                SyncServerMessageBuildingEvent msgBldgStopEvent =
                    new SyncServerMessageBuildingEvent();
                msgBldgStopEvent.setDeviceID(cSession_.getClient());
                msgBldgStopEvent.setMessage(completionMsg);
                msgBldgStopEvent.setTimeStamp(System.currentTimeMillis());
                msgBldgStopEvent.setType(1L);
                // Closes the event opened at the start of the method; completionMsg holds
                // whichever of the three outcome texts was chosen above.
                msgBldgStopEvent.setDepends(msgBldgStartEvent);
                sseHandler.newSyncServerEvent(msgBldgStopEvent);
            }
        }
        catch (SessionMonitorException sme)
        {
            // Only removeEntriesUsingOp in this block throws SessionMonitorException; it is traced
            // and wrapped.
            DSYUtilities.traceError(dsyClassName_, "recoverCanceledSessionData",
                                    "SessionMonitor.removeEntriesUsingOp failed: " +
                                    sme.toString());
            throw (ResultAssemblyException)buildResultAssemblyException(sme);
        }
        catch (ResultAssemblyException e)
        {
            DSYUtilities.traceError(dsyClassName_, "recoverCanceledSessionData",
                                    "ERROR recovering canceled session data: " +
                                    e.toString());
            // The exception already has the wrapper type, so buildResultAssemblyException returns
            // the same object and only the extra trace is added.
            throw (ResultAssemblyException)buildResultAssemblyException(e);
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "recoverCanceledSessionData", null);
        }
    }

    /**
     * Returns true only when left-over messages exist, all of them parse into DOMs, and the
     * conversion into cancellation-table actions finishes. Parse and conversion failures are
     * traced and reported as false rather than thrown. A failed message-store lookup is thrown as
     * a ResultAssemblyException.
     */
    private boolean recoverLeftOverMessages() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "recoverLeftOverMessages", null);
        }
        SCTableActionOutputIterator scTableIterator = null;
        DomToRelationalActionConverter domToActionConverter = null;
        DomInputIteratorImpl domInputIterator = null;
        OutputMsg outputMsg = null;
        MdspMsg mdspMsg = null;
        Document dom = null;
        Vector outputMsgVect = null;
        SyncServerEventHandler sseHandler = SyncServerEventHandler.getInstance();
        SyncServerMessageBuildingEvent rcvrMsgsStartEvent = null;
        if (sseHandler.isActive(3))
        {
            rcvrMsgsStartEvent = new SyncServerMessageBuildingEvent();
            rcvrMsgsStartEvent.setDeviceID(cSession_.getClient());
            rcvrMsgsStartEvent.setMessage("Start recovering messages");
            rcvrMsgsStartEvent.setTimeStamp(System.currentTimeMillis());
            rcvrMsgsStartEvent.setType(2L);
            sseHandler.newSyncServerEvent(rcvrMsgsStartEvent);
        }
        /*
        ** determine the left over outgoing messages
        */
        outputMsgVect = determineLeftOverMessages();
        // This completion event is sent before the empty check, so it is emitted even when there
        // is nothing to recover.
        if (sseHandler.isActive(3))
        {
            SyncServerMessageBuildingEvent rcvrMsgsStopEvent = new SyncServerMessageBuildingEvent();
            rcvrMsgsStopEvent.setDeviceID(cSession_.getClient());
            rcvrMsgsStopEvent.setMessage("Determining recoverable messages complete");
            rcvrMsgsStopEvent.setTimeStamp(System.currentTimeMillis());
            rcvrMsgsStopEvent.setType(1L);
            rcvrMsgsStopEvent.setDepends(rcvrMsgsStartEvent);
            sseHandler.newSyncServerEvent(rcvrMsgsStopEvent);
        }
        // Null and empty results are treated alike: no warning is logged and the caller skips
        // moving rejects.
        if ((outputMsgVect == null) || (outputMsgVect.size() == 0))
        {
            if (DSYUtilities.tracingExit())
            {
                DSYUtilities.traceExit(dsyClassName_, "recoverLeftOverMessages", new Object[]{"false"});
            }
            return false;
        }
        // A warning is logged with the user, session number and target subscription once left-over
        // messages are known to exist, before any parsing is tried.
        String[] args = {cSession_.getUser(), String.valueOf(cSession_.getSession()),
                         cSession_.getClientSubscription().getTargetSubscription()};
        DSYDatabase.getSingleInstance().logUsernameSubscriptionname(Messages.DSYS015W, args, cSession_.getUser(),
            cSession_.getClientSubscription().getTargetSubscription());
        /*
        ** parse the left over messages (into Document objects)
        */
        Vector v;
        try
        {
            // All messages are parsed before any conversion starts, so a single bad message makes
            // the method return false before anything is written.
            v = new Vector(outputMsgVect.size());
            for (Iterator it = outputMsgVect.iterator(); it.hasNext(); )
            {
                outputMsg = (OutputMsg)it.next();
                // Each stored message's raw bytes are wrapped as an MdspMsg and turned into a DOM
                // Document; the Documents keep the order of the store's Vector.
                mdspMsg = new MdspMsg(outputMsg.getMsgBytes());
                dom = mdspMsg.getDOM();
                v.add(dom);
            }
        }
        catch (Exception ex)
        {
            DSYUtilities.traceException(dsyClassName_, "recoverLeftOverMessages", ex);
            DSYUtilities.traceError(dsyClassName_, "recoverLeftOverMessages",
                                    "Failed to parse previous outgoing messages");
            if (DSYUtilities.tracingExit())
            {
                DSYUtilities.traceExit(dsyClassName_, "recoverLeftOverMessages", new Object[]{"false"});
            }
            return false;
        }
        /*
        ** map previous messages to relational actions and insert
        ** into ST
        */
        try
        {
            // The parsed Documents replace the message list, so the input iterator reads DOMs
            // rather than OutputMsg objects.
            outputMsgVect = v;
            // Actions produced by the converter are sent to this iterator, which is bound to the
            // shared connection and this client's id.
            scTableIterator = new SCTableActionOutputIterator(allTablesInfo_.getConnection(), cSession_.getClient());
            // The converter uses the session info given to the constructor and a character-set
            // handler chosen from the client session's charset.
            domToActionConverter = new DomToRelationalActionConverter(sessionInfo_,
                CharSetHandlerChooser.getCharSetHandler(cSession_.getCharSet()));
            domInputIterator = new DomInputIteratorImpl(outputMsgVect);
            // Converts every DOM in turn and writes the resulting actions through scTableIterator;
            // any exception from setup or conversion is turned into a false result below.
            domToActionConverter.convertDomsToActions(domInputIterator, scTableIterator, false, true);
        }
        catch (Exception ex)
        {
            DSYUtilities.traceException(dsyClassName_, "recoverLeftOverMessages", ex);
            DSYUtilities.traceError(dsyClassName_, "recoverLeftOverMessages",
                                    "Failed to recover previous outgoing messages");
            if (DSYUtilities.tracingExit())
            {
                DSYUtilities.traceExit(dsyClassName_, "recoverLeftOverMessages", new Object[]{"false"});
            }
            return false;
        }
        // Uses the same start event as the earlier completion event, so both completion events
        // link to one start event.
        if (sseHandler.isActive(3))
        {
            SyncServerMessageBuildingEvent rcvrMsgsStopEvent = new SyncServerMessageBuildingEvent();
            rcvrMsgsStopEvent.setDeviceID(cSession_.getClient());
            rcvrMsgsStopEvent.setMessage("Messages recovered and inserted into ST");
            rcvrMsgsStopEvent.setTimeStamp(System.currentTimeMillis());
            rcvrMsgsStopEvent.setType(1L);
            rcvrMsgsStopEvent.setDepends(rcvrMsgsStartEvent);
            sseHandler.newSyncServerEvent(rcvrMsgsStopEvent);
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "recoverLeftOverMessages", new Object[]{"recoveryOccurred=true"});
        }
        return true;
    }

    /**
     * Reports whether the last call to recoverCanceledSessionData replayed messages and moved
     * rejects; it is false before that call and after a REFRESH.
     */
    public boolean recoveryOccurred()
    {
        return recoveryOccurred_;
    }

    /**
     * Copies column colIndex of the current ResultSet row into parameter paramIndex of stmt,
     * choosing the JDBC getter and setter by the java.sql.Types code. SQL NULL is detected for
     * strings, decimals, dates, times and timestamps and bound with setNull using the same type
     * code.
     */
    private void
        setStmtParamFromResultSet(PreparedStatement stmt, int paramIndex, ResultSet rs, int colIndex, int sqlType)
        throws ResultAssemblyException
    {
        switch (sqlType)
        {
        // Types.BIT is rejected here with a ResultAssemblyException that has no cause, before the
        // inner switch is reached.
        case Types.BIT:
            DSYUtilities.traceError(dsyClassName_, "setStmtParamFromResultSet",
                                    "Error unsupported sqlType: " + sqlType);
            throw new ResultAssemblyException(null, new CumulativeError(
                client_, allTablesInfo_.getSession(), "server.canceled_session_recovery",
                "server.sql_error", null));
        default:
            try
            {
                // Only the branches that read wasNull set this flag; the other branches leave it
                // false, so setNull is not called for them.
                boolean wasNull = false;
                switch (sqlType)
                {
                // Any type not listed below is read and bound as a String, for example a VARCHAR
                // or CHAR column.
                default:
                    {
                        String str = rs.getString(colIndex);
                        wasNull = rs.wasNull();
                        if (wasNull)
                        {
                            break;
                        }
                        stmt.setString(paramIndex, str);
                        break;
                    }
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                    {
                        stmt.setBytes(paramIndex, rs.getBytes(colIndex));
                        break;
                    }
                case Types.BIGINT:
                    {
                        stmt.setLong(paramIndex, rs.getLong(colIndex));
                        break;
                    }
                // TINYINT is read and bound as a short.
                case Types.TINYINT:
                    {
                        stmt.setShort(paramIndex, rs.getShort(colIndex));
                        break;
                    }
                case Types.INTEGER:
                case Types.SMALLINT:
                    {
                        stmt.setInt(paramIndex, rs.getInt(colIndex));
                        break;
                    }
                case Types.REAL:
                    {
                        stmt.setFloat(paramIndex, rs.getFloat(colIndex));
                        break;
                    }
                case Types.FLOAT:
                case Types.DOUBLE:
                    {
                        stmt.setDouble(paramIndex, rs.getDouble(colIndex));
                        break;
                    }
                case Types.BIT:
                    {
                        stmt.setBoolean(paramIndex, rs.getBoolean(colIndex));
                        break;
                    }
                // Decimals go through their string form into a BigDecimal so that no precision is
                // lost. For example, "12.50" is bound as BigDecimal 12.50 with scale 2, and a
                // string that is not a number raises NumberFormatException, which is wrapped.
                case Types.DECIMAL:
                case Types.NUMERIC:
                    {
                        String str = rs.getString(colIndex);
                        wasNull = rs.wasNull();
                        if (wasNull)
                        {
                            break;
                        }
                        try
                        {
                            stmt.setBigDecimal(paramIndex, new BigDecimal(str));
                        }
                        catch (NumberFormatException nfe)
                        {
                            DSYUtilities.traceError(dsyClassName_, "setStmtParamFromResultSet",
                                                    "Error new BigDecimal(): " + sqlType + " - " +
                                                    nfe.toString());
                            throw (ResultAssemblyException)buildResultAssemblyException(nfe);
                        }
                        break;
                    }
                // Date, time and timestamp values are bound with the matching setter; a NULL
                // leaves the switch with wasNull set.
                case Types.DATE:
                    {
                        Date d = rs.getDate(colIndex);
                        wasNull = rs.wasNull();
                        if (wasNull)
                        {
                            break;
                        }
                        stmt.setDate(paramIndex, d);
                        break;
                    }
                case Types.TIME:
                    {
                        Time t = rs.getTime(colIndex);
                        wasNull = rs.wasNull();
                        if (wasNull)
                        {
                            break;
                        }
                        stmt.setTime(paramIndex, t);
                        break;
                    }
                case Types.TIMESTAMP:
                    {
                        Timestamp ts = rs.getTimestamp(colIndex);
                        wasNull = rs.wasNull();
                        if (wasNull)
                        {
                            break;
                        }
                        stmt.setTimestamp(paramIndex, ts);
                        break;
                    }
                }
                // Runs after the switch, so each null-aware branch only has to break out; the
                // original type code is passed to setNull.
                if (wasNull)
                {
                    stmt.setNull(paramIndex, sqlType);
                }
            }
            catch (Exception e)
            {
                // A ResultAssemblyException from the decimal branch was already traced, so only
                // other exceptions are traced before wrapping.
                if (!(e instanceof ResultAssemblyException))
                {
                    DSYUtilities.traceError(dsyClassName_, "setStmtParamFromResultSet",
                                            "Error stmt.set*(): sqlType=" +
                                            sqlType + ", paramIndex=" +
                                            paramIndex + ", colIndex=" + colIndex +
                                            " - " + e.toString());
                }
                throw (ResultAssemblyException)buildResultAssemblyException(e);
            }
        }
    }

    /**
     * For every table in allTablesInfo_, not only the subscription list, sets STAGE_VERSION to
     * OUT_VERSION in that table's client version table for this client. It is called only when no
     * recovery occurred.
     */
    private void updateClientStageVersion() throws ResultAssemblyException
    {
        if (DSYUtilities.tracingEntry())
        {
            DSYUtilities.traceEntry(dsyClassName_, "updateClientStageVersion", null);
        }
        String CVTName = null;
        String sql = "";
        PreparedStatement stmt = null;
        // An empty enumeration issues no SQL and leaves sql as the empty string.
        Enumeration tEnum = allTablesInfo_.tableInfos();
        try
        {
            TableInfo subTable = null;
            while (tEnum.hasMoreElements())
            {
                subTable = (TableInfo)tEnum.nextElement();
                // The client version table name is qualified with the schema of the single
                // DSYDatabase instance, for example SCHEMA.CVT.
                CVTName =
                    DSYDatabase.getSingleInstance().getSchema() + "." +
                                        subTable.getClientVersionTableName();
                // Copies each row's OUT_VERSION into its STAGE_VERSION inside the same row, so the
                // new value depends only on that row and not on other tables.
                sql = "UPDATE " + CVTName +
                    " SET STAGE_VERSION=OUT_VERSION" +
                    " WHERE CLIENT=?";
                if (DSYUtilities.tracingSQL())
                {
                    DSYUtilities.traceSQL(dsyClassName_, "updateClientStageVersion", null, sql);
                }
                stmt = allTablesInfo_.getConnection().prepareStatement(sql);
                stmt.setString(1, client_);
                stmt.executeUpdate();
                stmt.close();
                stmt = null;
            }
        }
        catch (SQLException e)
        {
            DSYUtilities.traceError(dsyClassName_, "updateClientStageVersion",
                                    "ERROR executeUpdate() failed: " + sql + " - " +
                                    e.toString());
            throw (ResultAssemblyException)buildResultAssemblyException(e);
        }
        finally
        {
            // Close errors are ignored so they cannot replace an exception that is already leaving
            // the method.
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException e)
            {}
        }
        if (DSYUtilities.tracingExit())
        {
            DSYUtilities.traceExit(dsyClassName_, "updateClientStageVersion", null);
        }
    }
}
