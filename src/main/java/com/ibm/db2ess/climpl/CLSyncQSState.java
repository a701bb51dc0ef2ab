/*
 * Stages one client's incoming changes and builds the outgoing sync reply for the current table.
 * stage hands the adapter three empty lists to fill, then joins them in index order into one
 * collection. execute is the per-record step: it places resolved candidates into buckets_ and runs
 * their staging actions on the owning iterator. buildOutputMessages creates a MessageBuilder,
 * shares it with the adapter, and then writes either the accumulated errors or each candidate,
 * opening a new section whenever the operation changes. Adapter, session, table info and buckets
 * come in through setters before these methods run, and close clears the object references this
 * class holds.
 */
package com.ibm.db2ess.climpl;

import com.ibm.db2ess.cl.CLCandidate;
import com.ibm.db2ess.cl.CLCandidateException;
import com.ibm.mobileservices.ClientSession;
import com.ibm.mobileservices.adapter.BlockMechanismStateInfo;
import com.ibm.mobileservices.adapter.CumulativeError;
import com.ibm.mobileservices.adapter.CumulativeErrorsInfo;
import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.adapter.rdb.AllTablesInfo;
import com.ibm.mobileservices.adapter.rdb.JdbcAction;
import com.ibm.mobileservices.adapter.rdb.MessageBuilder;
import com.ibm.mobileservices.adapter.rdb.NoRowsUpdatedException;
import com.ibm.mobileservices.adapter.rdb.QSRDbDbAdapter;
import com.ibm.mobileservices.adapter.rdb.RDb;
import com.ibm.mobileservices.adapter.rdb.RDbDbAdapter;
import com.ibm.mobileservices.adapter.rdb.ReplicationException;
import com.ibm.mobileservices.adapter.rdb.ResultAssemblyException;
import com.ibm.mobileservices.adapter.rdb.SessionMonitorException;
import com.ibm.mobileservices.adapter.rdb.StagingException;
import com.ibm.mobileservices.adapter.rdb.StagingTable;
import com.ibm.mobileservices.adapter.rdb.StagingTableActionOutputIterator;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.RDbColumnInfo;
import com.ibm.mobileservices.admin.server.RDbTableInfo;
import com.ibm.mobileservices.admin.server.events.SyncServerEventHandler;
import com.ibm.mobileservices.admin.server.events.SyncServerMessageBuildingEvent;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDb;
import com.ibm.mobileservices.common.MdspConst;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.mdsp.RelationalActionOutputIterator;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Several methods cast qsAdapter_ to RDbDbAdapter and owner_ to StagingTableActionOutputIterator,
 * so the objects supplied at runtime must be of those types or a ClassCastException follows.
 */
public class CLSyncQSState extends CLSyncState
implements AdapterConst, StagingTable.Op, MdspConst {
    public static final String copyrightNotice =
        "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003 " +
        "    All Rights Reserved.  US Government Users Restricted Rights - Use, " +
        "duplication or disclosure restricted by GSA ADP Schedule Contract with " +
        "Northwind Ltd.";
    private static final String CLASSNAME = "CLSyncQSState";
    protected QSRDbDbAdapter qsAdapter_ = null;
    protected String client_ = null;
    /**
     * Stays -1 until setSession is called; in this class it only appears in trace text.
     */
    protected int session_ = -1;
    protected BlockMechanismStateInfo bmStateInfo_ = null;
    protected ClientSession clientSession_ = null;
    protected AllTablesInfo allTablesInfo_ = null;
    protected RDb rDbServlet_ = null;
    protected MessageBuilder messageBuilder_ = null;
    protected CumulativeErrorsInfo cumulativeErrorsInfo_ = null;

    /**
     * Passed to the MessageBuilder constructor in buildOutputMessages and left at -1 unless
     * setStartingMsgIndex is called first.
     */
    protected int startingMsgIndex_ = -1;

    /**
     * execute indexes this list at 0, 1 and 2, so it must hold at least three ArrayLists before
     * execute runs. Index 0 receives rejected original candidates forced to op 1, index 1
     * prevailing candidates whose primary key changed, and index 2 update copies forced to op 3.
     */
    protected ArrayList buckets_ = null;

    /**
     * Stores only the adapter; every other field keeps its default until the matching setter is
     * called.
     */
    public CLSyncQSState(QSRDbDbAdapter iQsAdapter) {
        qsAdapter_ = iQsAdapter;
    }

    /**
     * Leaves qsAdapter_ null, so setQsAdapter is needed before stage or buildOutputMessages, which
     * call methods on it.
     */
    public CLSyncQSState(RelationalActionOutputIterator iOwner,
                         SubscriptionRDb               iSubscriptionRDb,
                         String                        iDeviceId,
                         String                        iUserName) {
        super(iOwner,
              iSubscriptionRDb,
              iDeviceId,
              iUserName);
    }

    /**
     * Resolves the current record's conflict result into staging work. Any rejection notification
     * runs first, then the rejected original is queued for deletion, and last the prevailing
     * candidate is queued and its output action executed. Both the original and the prevailing
     * candidate come from currentCLSyncInRecord_, which must be set first.
     */
    public void execute()
    throws CLCandidateException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(getClass().getName(),
                                    "execute",
                                    null);
        }

        // The original candidate is dereferenced straight away, so the record must always carry
        // one; the prevailing candidate may be null.
        CLCandidate oldCandidate = super.currentCLSyncInRecord_.getOriginalCandidate();
        CLCandidate newCandidate = super.currentCLSyncInRecord_.getPrevailingCandidate();

        //  Only reject if notification should be sent.
        boolean rejectOldCandidate = oldCandidate.isRejected() &&
                                     super.currentCLSyncInRecord_.getRejectNotification();
        // Deletion depends only on the rejected flag, so a rejected original is still removed and
        // counted when no notification is asked for.
        boolean deleteOldCandidate = oldCandidate.isRejected();

        // This state is passed as the target of the conversion, and the output and input actions
        // are read from it only after the call.
        CLSync.convertCandidateToAction(super.currentCLSyncInRecord_,
                                        this);
                                        
        JdbcAction newAction = getOutputAction();        

        // The input action is executed against the new candidate only in the notify case, which
        // uses the old candidate's action to tell the client about the rejection.
        if (rejectOldCandidate) {

            JdbcAction oldAction = getInputAction();

            ((StagingTableActionOutputIterator)super.owner_).execute(oldAction,
                                                                     super.currentRDbTableInfo_,
                                                                     newCandidate,
                                                                     false);
        }

        // Forcing op 1 makes the message writer treat the rejected original as a delete;
        // currentUserRejectCount_ counts every such deletion.
        if (deleteOldCandidate) {
            super.currentUserRejectCount_++;
            ((CLCandidateImpl)oldCandidate).setOpUnconditional(1);
            ((ArrayList)buckets_.get(0)).add(oldCandidate);
        }

        // A null prevailing candidate adds nothing to any bucket and its output action is never
        // executed.
        if (newCandidate != null) {
            boolean pkChanged = CLSyncQS.hasPKChanged(newCandidate);

            // An unchanged key lets the row be sent as an update, so a separate copy is forced to
            // op 3 and the prevailing candidate itself is left unchanged. A changed key sends the
            // prevailing candidate as it is into bucket 1.
            if (pkChanged == false) {
                CLCandidateImpl updateCandidate = (CLCandidateImpl)super.currentCLSyncInRecord_.createCLCandidate(newCandidate);
                updateCandidate.setOpUnconditional(3);
                ((ArrayList)buckets_.get(2)).add(updateCandidate);
            } else {
                ((ArrayList)buckets_.get(1)).add(newCandidate);
            }

            ((StagingTableActionOutputIterator)super.owner_).execute(newAction,
                                                                     super.currentRDbTableInfo_,
                                                                     newCandidate,
                                                                     false);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(),
                                   "execute",
                                   null);
        }
    }

    /**
     * Returns the fully qualified target table name rather than the short target name used for
     * message sections.
     */
    protected java.lang.String getTableName(RDbTableInfo iRDbTableInfo) {
        return iRDbTableInfo.getFullTargetTableName();
    }

    /**
     * Prepares the staged input and returns the candidates in bucket order. Index 0's entries come
     * first, then index 1's, then index 2's, which is the order internalAssembleCLResults expects
     * so that each section is opened only once.
     */
    protected java.util.Collection stage()
    throws SessionMonitorException,
           ReplicationException,
           com.ibm.mobileservices.messageStore.MessageStoreException,
           com.ibm.mobileservices.MdspException,
           ResultAssemblyException,
           java.io.IOException,
           java.sql.SQLException,
           com.ibm.mobileservices.admin.servlet.SubscriptionDoesNotExistException,
           NoRowsUpdatedException,
           StagingException,
           java.lang.Exception {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                                    "stage",
                                    null);
        }

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME,
                                   "stage",
                                   "Begin MESSAGE_QUEUED" +
                                   " session=" + session_ +
                                   ", client=" + client_);
        }

        // Waiting for the sync thread and registering staging happen only for this operation
        // value; any other value goes straight to processing the input messages.
        if (allTablesInfo_.getOperationInt() == 1) {
            //  Start the sync thread once before registering staging.
            if (!bmStateInfo_.isWaitToSyncThreadInvoked()) {
                // The flag on bmStateInfo_ makes this wait happen once per block-mechanism state,
                // even though registerStaging runs on every call that takes this branch.
                rDbServlet_.waitToStartSyncThread(clientSession_.getSubscriptionId(),
                                                  clientSession_.getDeviceName(),
                                                  clientSession_.getDeviceId(),
                                                  clientSession_.getUser(),
                                                  clientSession_.getSession());
                bmStateInfo_.setWaitToSyncThreadInvoked(true);
            }

            //  Register the session with staging.
            ((RDbDbAdapter)qsAdapter_).registerStaging();

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME,
                                       "stage",
                                       "After registerStaging()" +
                                       " session=" + session_ +
                                       ", client=" + client_);
            }
        }

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME,
                                   "stage",
                                   "Begin STAGING" +
                                   " session=" + session_ +
                                   ", client=" + client_);
        }

        int i;
        // A fresh set of three empty lists is made on each call, so nothing carries over from a
        // previous stage call.
        ArrayList buckets = new ArrayList(3);

        for (i = 0; i < 3; i++) {
            buckets.add(new ArrayList());
        }

        //  Process messages from client.
        ((RDbDbAdapter)qsAdapter_).processInputMsgs(false,
                                                    buckets);

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME,
                                   "stage",
                                   "End STAGING" +
                                   " session=" + session_ +
                                   ", client=" + client_);
        }

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(CLASSNAME,
                                   "stage",
                                   "After unblock." +
                                   " session=" + session_ +
                                   ", client=" + client_);
        }

        // The returned collection is bucket 0's own list grown in place, not a copy; with sizes 2,
        // 1 and 4 it ends with 7 entries in bucket order.
        ArrayList result = (ArrayList)buckets.get(0);

        // Reserving the combined size up front lets the two addAll calls run without growing the
        // backing array again.
        result.ensureCapacity(((ArrayList)buckets.get(0)).size() +
                              ((ArrayList)buckets.get(1)).size() +
                              ((ArrayList)buckets.get(2)).size());

        result.addAll((ArrayList)buckets.get(1));
        result.addAll((ArrayList)buckets.get(2));

        //  Nuke the reference - no one should touch this any more!
        for (i = 0; i < 3; i++) {
            // Only the holder's slots are cleared; result still refers to bucket 0's list, which
            // now also holds the other two buckets' entries.
            buckets.set(i,
                        null);
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,
                                   "stage",
                                   null);
        }

        return result;
    }

    /**
     * Creates the message builder for this session and fills it from the candidates or from the
     * cumulative errors. A ResultAssemblyException passes through unchanged, and any other
     * exception, including the RuntimeException thrown for an unknown op, is logged and rewrapped
     * as an internal-error ResultAssemblyException. The exit trace is skipped whenever an
     * exception leaves the method.
     */
    protected void buildOutputMessages(java.util.Collection iCandidates)
    throws ResultAssemblyException,
           NoRowsUpdatedException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                                    "buildOutputMessages",
                                    null);
        }

        allTablesInfo_.getConnection();

        try {
            //  Start building the result messages
            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME,
                                       "buildOutputMessages",
                                       "Begin MESSAGE_BUILDING" +
                                       " session=" + session_ +
                                       ", client=" + client_);
            }

            // The builder is given the character-set handler chosen from the table info's MIB
            // enum, the maximum message size and startingMsgIndex_. It is then shared with the
            // adapter so both write to the same builder.
            messageBuilder_ = new MessageBuilder(rDbServlet_,
                                                 clientSession_,
                                                 CharSetHandlerChooser.getCharSetHandler(allTablesInfo_.getMIBEnum()),
                                                 allTablesInfo_.getMaxMsgSize(),
                                                 startingMsgIndex_);
            qsAdapter_.setMessageBuilder(messageBuilder_);

            // A refresh does not open the synchronize block; any other request does, before errors
            // or results are written.
            if (((RDbDbAdapter)qsAdapter_).isRefresh() == false) {
                messageBuilder_.startSynchronize(allTablesInfo_.getDatabase());
            }

            // When any cumulative error exists, only the errors are written and iCandidates is
            // ignored entirely; a null errors object or an empty vector writes the candidates
            // instead.
            if (cumulativeErrorsInfo_ != null && cumulativeErrorsInfo_.getCumulativeErrorsVect().size() > 0) {
                messageBuilder_.addCumulativeErrors(cumulativeErrorsInfo_);
            } else {
                assembleCLResults(iCandidates);
            }

            if (DSYUtilities.tracingInfo()) {
                DSYUtilities.traceInfo(CLASSNAME,
                                       "buildOutputMessages",
                                       "End MESSAGE_BUILDING" +
                                       " session=" + session_ +
                                       ", client=" + client_);
            }
        } catch (ResultAssemblyException rae) {
            throw rae;
        } catch (Exception e) {
           //  If any other exception got thrown, make sure we throw a 
           //  ResultAssemblyException instead
           DSYUtilities.traceError(CLASSNAME,
                                   "buildOutputMessages",
                                   "Unknown exception: " + e.getMessage());
            DSYUtilities.traceException(CLASSNAME,
                                        "buildOutputMessages",
                                        e);

            throw new ResultAssemblyException(e, new CumulativeError(null, 0, "server.result_assembly", "server.internal_error", null));
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,
                                   "buildOutputMessages",
                                   null);
        }
    }

    /**
     * Wraps internalAssembleCLResults in start and complete events when the event handler reports
     * the level active. The complete event is linked to the start event through setDepends.
     */
    protected void assembleCLResults(java.util.Collection iCandidates)
    throws ResultAssemblyException {
        SyncServerEventHandler sseHandler = SyncServerEventHandler.getInstance();

        SyncServerMessageBuildingEvent msgBldgStartEvent = null;

        if (sseHandler.isActive(3)) {
            msgBldgStartEvent = new SyncServerMessageBuildingEvent();

            msgBldgStartEvent.setDeviceID(((RDbDbAdapter)qsAdapter_).getClientString());
            msgBldgStartEvent.setMessage("Message Build Starting");
            msgBldgStartEvent.setTimeStamp(System.currentTimeMillis());
            msgBldgStartEvent.setType(2L);

            sseHandler.newSyncServerEvent(msgBldgStartEvent);
        }

        internalAssembleCLResults(iCandidates);

        // Activity is checked again here. If the handler became active only after the first check,
        // msgBldgStartEvent is still null and the stop event depends on null. If assembly throws,
        // no stop event is sent.
        if (sseHandler.isActive(3)) {
            SyncServerMessageBuildingEvent msgBldgStopEvent = new SyncServerMessageBuildingEvent();

            msgBldgStopEvent.setDeviceID(((RDbDbAdapter)qsAdapter_).getClientString());
            msgBldgStopEvent.setMessage("Message Build Complete");
            msgBldgStopEvent.setTimeStamp(System.currentTimeMillis());
            msgBldgStopEvent.setType(1L);
            msgBldgStopEvent.setDepends(msgBldgStartEvent);

            sseHandler.newSyncServerEvent(msgBldgStopEvent);
        }
    }

    /**
     * Writes each candidate into the builder's delete, insert or update section for the current
     * table. A section is opened only when the op differs from the previous candidate's, so the
     * input must already be grouped by op to avoid repeated sections.
     */
    protected void internalAssembleCLResults(java.util.Collection iCandidates)
    throws ResultAssemblyException {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(CLASSNAME,
                                    "internalAssembleCLResults",
                                    null);
        }

        Iterator iterator = iCandidates.iterator();
        // prevOp starts at 0, which matches no case, so the first candidate always opens a
        // section. For ops 1,1,2,3,3 the delete, insert and update sections each open once; for
        // 1,2,1 the delete section would open twice.
        boolean prevIsRejected = false;
        int prevOp = 0;

        while (iterator.hasNext()) {
            CLCandidate candidate = (CLCandidate)iterator.next();
            int op = candidate.getOp();

            //  Override op if rejected.
            if (candidate.isRejected()) {
                // Any rejected candidate is written as a delete regardless of its stored op, and
                // prevOp then records 1.
                op = 1;
            }

            switch (op) {
            case 1:
                if (prevOp != op) {
                    messageBuilder_.startDeletesSection(super.currentRDbTableInfo_.getTargetTableName());
                }

                // Deletes send only the primary-key columns; inserts and updates below send all
                // subscribed columns.
                addCandidateToMessageBuilder(false,
                                             candidate,
                                             true);
                break;

            case 2:
                if (prevOp != op) {
                    messageBuilder_.startInsertsSection(super.currentRDbTableInfo_.getTargetTableName());
                }

                addCandidateToMessageBuilder(false,
                                             candidate,
                                             false);
                break;

            case 3:
                if (prevOp != op) {
                    messageBuilder_.startUpdatesSection(super.currentRDbTableInfo_.getTargetTableName());
                }

                addCandidateToMessageBuilder(false,
                                             candidate,
                                             false);
                break;

            // Any op outside 1 to 3 is logged with a stack dump and stops assembly with a
            // RuntimeException, which buildOutputMessages then wraps.
            default:
                String message = Messages.getText(Messages.DSYG001E,
                                                  new Object[] { "CLCandidate.getOp() returned " + op });

                RuntimeException e = new RuntimeException(message);

                logInternalError(CLASSNAME,
                                 "internalAssembleCLResults",
                                 message);
                dumpStack(e);
                throw e;
            }

            prevOp = op;
        }

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(CLASSNAME,
                                   "internalAssembleCLResults",
                                   null);
        }
    }

    /**
     * Maps an op to its message verb with the same 1, 2, 3 numbering used by
     * internalAssembleCLResults, and fails the same way on any other value.
     */
    protected String opToMessageVerb(int op)
    throws ResultAssemblyException {
        switch (op) {
        case 1:
            return "remove";

        case 2:
            return "insert";

        case 3:
            return "update";

        default:
            String message = Messages.getText(Messages.DSYG001E,
                                              new Object[] { "CLCandidate.getOp() returned " + op });

            RuntimeException e = new RuntimeException(message);

            logInternalError(CLASSNAME,
                             "opToMessageVerb",
                             message);
            dumpStack(e);
            throw e;
        }
    }

    /**
     * Appends one record to the shared builder, taking the column types from the current table's
     * subscribed columns. isReject only appears in the error text, and every caller in this class
     * passes false.
     */
    public void addCandidateToMessageBuilder(boolean      isReject,
                                             CLCandidate  rs,
                                             boolean      pkOnly)
    throws ResultAssemblyException {
        MessageBuilder mb = messageBuilder_;
        Vector cols = super.currentRDbTableInfo_.getSubscribedColumns();
        int i = 0;
        RDbColumnInfo[] allColumns = new RDbColumnInfo[cols.size()];

        for (i=0; i<cols.size(); i++) {
            allColumns[i] = (RDbColumnInfo)cols.elementAt(i);
        }

        // The primary-key columns are copied whether or not pkOnly is set; only one of the two
        // arrays is used below.
        cols = super.currentRDbTableInfo_.getSubscribedPrimaryKeyColumns();

        RDbColumnInfo[] pkColumns = new RDbColumnInfo[cols.size()];

        for (i=0; i<cols.size(); i++) {
            pkColumns[i] = (RDbColumnInfo)cols.elementAt(i);
        }

        // The candidate is read by position 0 to n-1 in step with this array, so its values must
        // sit in the same order as the chosen columns.
        RDbColumnInfo[] aci = pkOnly ? pkColumns : allColumns;

        try {
            // The loop counter runs from 1 to the column count, while every array and candidate
            // access subtracts 1. With three columns, positions 0, 1 and 2 are read.
            for (i=1; i<=aci.length; i++) {

                switch (aci[i - 1].getType()) {
                // Object-valued types pass the value itself, so null can travel in it, and the
                // builder receives only the column's nullability.
                case Types.DECIMAL:
                case Types.NUMERIC:
                    mb.addFieldDataNumber((java.math.BigDecimal)rs.getObject(i - 1),
                                          aci[i - 1].isNullable());
                    break;
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.BLOB:
                case Types.LONGVARBINARY:
                    mb.addFieldDataBytes(rs.getBytes(i - 1),
                                         aci[i - 1].isNullable());
                    break;
                // Primitive getters cannot carry null, so these cases also pass rs.isNull to tell
                // a real zero apart from a SQL NULL.
                case Types.BIGINT:
                    mb.addFieldDataLong(rs.getLong(i - 1),
                                        aci[i - 1].isNullable(),
                                        rs.isNull(i - 1));
                    break;
                case Types.INTEGER:
                    mb.addFieldDataInt(rs.getInt(i - 1),
                                       aci[i - 1].isNullable(),
                                       rs.isNull(i - 1));
                    break;
                case Types.SMALLINT:
                    mb.addFieldDataShort(rs.getShort(i - 1),
                                         aci[i - 1].isNullable(),
                                         rs.isNull(i - 1));
                    break;
                case Types.TINYINT:
                    mb.addFieldDataByte(rs.getByte(i - 1),
                                        aci[i - 1].isNullable(),
                                        rs.isNull(i - 1));
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    mb.addFieldDataDouble(rs.getDouble(i - 1),
                                          aci[i - 1].isNullable(),
                                          rs.isNull(i - 1));
                    break;
                case Types.REAL:
                    mb.addFieldDataFloat(rs.getFloat(i - 1),
                                         aci[i - 1].isNullable(),
                                         rs.isNull(i - 1));
                    break;
                // Date, time and timestamp columns are all fetched through getDate and then cast
                // to the matching java.sql type.
                case Types.DATE:
                    mb.addFieldDataDate((java.sql.Date)rs.getDate(i - 1),
                                        aci[i - 1].isNullable());
                    break;
                case Types.TIME:
                    mb.addFieldDataTime((java.sql.Time)rs.getDate(i - 1),
                                        aci[i - 1].isNullable());
                    break;
                case Types.TIMESTAMP:
                    mb.addFieldDataTimestamp((java.sql.Timestamp)rs.getDate(i - 1),
                                             aci[i - 1].isNullable());
                    break;
                // Every type not listed above, including character types, is sent as a string.
                default:
                    mb.addFieldDataString(rs.getString(i - 1),
                                          aci[i - 1].isNullable());
                }
            }

            // The record is closed only after every column has been written; an exception part-way
            // through leaves it unterminated.
            mb.endRecord();
        } catch (ResultAssemblyException rae) {
            throw rae;
        } catch (CLCandidateException cce) {
            // A candidate read failure is logged with the column index, type, flags and table
            // info, then rethrown as a ResultAssemblyException carrying a SQL-error cumulative
            // error.
            String message = Messages.getText(Messages.DSYG001E,
                                              new Object[] {
                                                 "CLCandidate.getX() failed. " +
                                                 "cce=" + cce +
                                                 "i=" + i +
                                                 " aci[i-1].getType()=" + aci[i - 1].getType() +
                                                 " aci[i-1].getTypeName()=" + aci[i - 1].getTypeName() +
                                                 "rs.isNull(i + offset)=" + rs.isNull(i - 1) +
                                                 " pkOnly=" + pkOnly +
                                                 " isReject=" + isReject +
                                                 "  *** aci[i-1]=" + aci[i - 1] +
                                                 "  **** currentRDbTableInfo_=" + super.currentRDbTableInfo_});

            logInternalError(CLASSNAME,
                             "addCandidateToMessageBuilder",
                             message);
            dumpStack(cce);
            throw new ResultAssemblyException(cce, new CumulativeError(null, 0, "server.result_assembly", "server.sql_error", null));
        }
    }

    public QSRDbDbAdapter getQsAdapter() {
        return qsAdapter_;
    }

    public void setQsAdapter(QSRDbDbAdapter iQsAdapter) {
        qsAdapter_ = iQsAdapter;
    }


    public String getClient() {
        return client_;
    }

    public void setClient(String iClient) {
        client_ = iClient;
    }


    public int getSession() {
        return session_;
    }

    public void setSession(int iSession) {
        session_ = iSession;
    }


    public BlockMechanismStateInfo getBmStateInfo() {
        return bmStateInfo_;
    }

    public void setBmStateInfo(BlockMechanismStateInfo iBmStateInfo) {
        bmStateInfo_ = iBmStateInfo;
    }


    public ClientSession getClientSession() {
        return clientSession_;
    }

    public void setClientSession(ClientSession iClientSession) {
        clientSession_ = iClientSession;
    }


    public AllTablesInfo getAllTablesInfo() {
        return allTablesInfo_;
    }

    public void setAllTablesInfo(AllTablesInfo iAllTablesInfo) {
        allTablesInfo_ = iAllTablesInfo;
    }


    public RDb getRDbServlet() {
        return rDbServlet_;
    }

    public void setRDbServlet(RDb iRDbServlet) {
        rDbServlet_ = iRDbServlet;
    }


    public MessageBuilder getMessageBuilder() {
        return messageBuilder_;
    }

    public void setMessageBuilder(MessageBuilder iMessageBuilder) {
        messageBuilder_ = iMessageBuilder;
    }


    public CumulativeErrorsInfo getCumulativeErrorsInfo() {
        return cumulativeErrorsInfo_;
    }

    public void setCumulativeErrorsInfo(CumulativeErrorsInfo iCumulativeErrorsInfo) {
        cumulativeErrorsInfo_ = iCumulativeErrorsInfo;
    }


    public void setStartingMsgIndex(int iStartingMsgIndex) {
        startingMsgIndex_ = iStartingMsgIndex;
    }


    public ArrayList getBuckets() {
        return buckets_;
    }

    public void setBuckets(ArrayList iBuckets) {
        buckets_ = iBuckets;
    }

    /**
     * Clears this class's object references before the superclass cleans up its own state.
     * session_ and startingMsgIndex_ keep their values.
     */
    public void close() {
        if (DSYUtilities.tracingEntry()) {
            DSYUtilities.traceEntry(getClass().getName(),
                                    "close",
                                    null);
        }

        qsAdapter_ = null;
        client_ = null;
        bmStateInfo_ = null;
        clientSession_ = null;
        allTablesInfo_ = null;
        rDbServlet_ = null;
        messageBuilder_ = null;
        cumulativeErrorsInfo_ = null;
        buckets_ = null;

        super.close();

        if (DSYUtilities.tracingExit()) {
            DSYUtilities.traceExit(getClass().getName(),
                                   "close",
                                   null);
        }
    }
}
