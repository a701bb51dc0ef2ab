package com.ibm.db2ess.dsylog;

import com.ibm.db2ess.events.AbstractEvent;
import com.ibm.db2ess.events.AbstractSyncEvent;
import com.ibm.db2ess.events.InvalidDefaultValue;
import com.ibm.db2ess.events.SubReqComplete;
import com.ibm.db2ess.events.listeners.EventListener;
import com.ibm.mobileservices.common.Messages;

import java.sql.SQLException;

/**
 * Class responsible for listening to messages specific to DSystems, and
 * logging them.
 */
public class DsyLogSyncListener implements EventListener {
    /**
     * handleEvent only acts on these two types, so an event type added here also needs its own
     * branch below.
     */
    private static final Class[] eventTypes = {AbstractSyncEvent.class, InvalidDefaultValue.class};

    //------------
    // constants
    //------------
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";

    //-----------------------------------------------------------------------------------------------------------------
    // NAME:       handleEvent
    // OVERVIEW:   Called back from an event observer that we registered for.  Logs appropriate message.
    /**
     * Logs sync activity that occurs, logging successful and otherwise
     * significant operations.
     * <p>
     * Called back from an event observer that we registered for.
     * </p>
     */
    public void handleEvent(AbstractEvent event) {
        // An event of neither type leaves all five as null, and that is what reaches the log call.
        String msg = null;
        String[] msgValues = null;
        String user = null;
        String subName = null;
        String dbName = null;

        if (event instanceof AbstractSyncEvent) {

            /*
             * Sync history message...
             */
            AbstractSyncEvent syncEvent = (AbstractSyncEvent) event;
            msg = syncEvent.getMessage();

            user = syncEvent.getUser();
            String sess = syncEvent.getSession();
            subName = syncEvent.getSubName();
            String operation = syncEvent.getOperation();

            // SubReqComplete puts the operation first, so its values are one position ahead of
            // other sync events. Example: user is value 2 for SubReqComplete and value 1
            // otherwise.
            if (syncEvent instanceof SubReqComplete) {
                msgValues = new String[]{operation, user, sess, subName};
            } else {
                msgValues = new String[]{user, sess, subName};
            }


        } else if (event instanceof InvalidDefaultValue) {

            /*
             * Invalid default value message...
             */
            InvalidDefaultValue idv = (InvalidDefaultValue) event;
            user = idv.getUser();
            dbName = idv.getDbName();
            msg = idv.getMessage();

            // Values are positional. Changing this order puts different values into the logged
            // text.
            msgValues = new String[]{idv.getColumnName(), idv.getGroupName(),
                    user, idv.getTableName(), dbName};
        }

        // And now log it.
        CtrlDBLogger.log(msg, msgValues, user, subName, dbName);
    }

    // Logs every exception in the chain; each logged text also contains the earlier ones.
    public static void logSQLErrors(SQLException se) {
        StringBuffer sb = new StringBuffer();

        while (se != null) {
            sb.append(se.getLocalizedMessage());
            sb.append("  SQL state=" + se.getSQLState());
            sb.append(" Error code=" + se.getErrorCode());

            String[] msgArgs = new String[1];
            msgArgs[0] = sb.toString();

            // One entry is written per exception in the chain. With a chain of three, the third
            // entry holds the text of all three.
            CtrlDBLogger.log(Messages.DSYJ001E, msgArgs, null, null, null);

            // A null argument, or the end of the chain, stops the loop. Null input logs nothing.
            se = se.getNextException();
        }
    }

    public Class[] getEventTypes() {
        return eventTypes;
    }
}
