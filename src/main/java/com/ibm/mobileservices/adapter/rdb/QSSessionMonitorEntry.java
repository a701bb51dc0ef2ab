/*
 * Holds a copy of one session monitor row, read by column name from a JDBC ResultSet, together
 * with a database name that the caller supplies. The constructor reads the row once, and every
 * later call returns the stored values. The entry therefore does not change when the result set
 * moves on. type is the only field that can be changed afterwards.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class QSSessionMonitorEntry implements AdapterConst {

	public final static String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private String    client_;
	private int       session_;
	private int       swver_;
	private int       state_;
	private String    dbName_;
	private int       op_;
	private int       lastmsg_;
	private int       mibenum_;
	private Timestamp startTime_;
	private Timestamp updateTime_;
	private int       specialAction_;
	private String    subscriptionId_;
	private int       maxMsgSize_;
	private String    cumErrorType_;
	private String    cumError_;
	private String    cumErrorOp_;
	private int       type_;


    /**
     * The caller must already have moved rs onto a row. Any SQLException from a missing column or
     * a closed set is passed up, and no entry is created.
     */
    public QSSessionMonitorEntry( String iDbName, ResultSet rs ) throws SQLException {

 		client_         = rs.getString("CLIENT");
 		// getInt returns 0 for an SQL NULL, so a zero here can mean either a stored zero or no
 		// value at all.
 		session_        = rs.getInt("SESSION");
 		swver_          = rs.getInt("SWVER");
 		state_          = rs.getInt("STATE");
 		dbName_         = iDbName;
 		op_             = rs.getInt("OP");
 		lastmsg_        = rs.getInt("LASTMSG");
 		mibenum_        = rs.getInt("MIBENUM");
 		// getTimestamp and getString return null for an SQL NULL, so these fields and their
 		// getters can be null.
 		startTime_      = rs.getTimestamp( "STARTTIME" );
 		updateTime_     = rs.getTimestamp( "UPDATETIME" );
 		specialAction_  = rs.getInt( "SPECIALACTION" );
 		subscriptionId_ = rs.getString( "SUBSCRIPTION_ID" );
 		maxMsgSize_     = rs.getInt( "MAXMSGSIZE" );
 		cumErrorType_   = rs.getString( "CUMERRORTYPE" );
 		cumError_       = rs.getString( "CUMERROR" );
 		cumErrorOp_     = rs.getString( "CUMERROROP" );
 		type_           = rs.getInt( "TYPE" );

  		// The trace values are built only when constructor tracing is on. The ints are passed as
  		// strings, and swver and state are not included.
  		if( DSYUtilities.tracingConstructor() ) {
			DSYUtilities.traceConstructor( "QSSessionMonitorEntry",
                                             new Object[] {
                                               iDbName,
                                               client_,
                                               String.valueOf(session_),
                                               String.valueOf(op_),
                                               String.valueOf(lastmsg_),
                                               String.valueOf(mibenum_),
                                               startTime_,
                                               updateTime_,
                                               String.valueOf(specialAction_),
                                               subscriptionId_,
                                               String.valueOf(maxMsgSize_),
                                               cumErrorType_,
                                               cumError_,
                                               cumErrorOp_,
                                               String.valueOf(type_)
                                             } );
 		}
    }

    public String getClient() {
        return client_;
    }

    public String getCumError() {
        return cumError_;
    }

    public String getCumErrorOp() {
        return cumErrorOp_;
    }

    public String getCumErrorType() {
        return cumErrorType_;
    }

    public String getDbName() {
        return dbName_;
    }

    public int getLastMsg() {
        return lastmsg_;
    }

    public int getMaxMsgSize() {
        return maxMsgSize_;
    }

    public int getMibenum() {
        return mibenum_;
    }

    public int getOp() {
        return op_;
    }

    public int getSession() {
        return session_;
    }

    public int getSpecialAction() {
        return specialAction_;
    }

    public Timestamp getStartTime() {
        return startTime_;
    }

    public int getState() {
        return state_;
    }

    public String getSubscriptionId() {
        return subscriptionId_;
    }

    public int getSwver() {
        return swver_;
    }

    public int getType() {
        return type_;
    }

    public Timestamp getUpdateTime() {
        return updateTime_;
    }

    /**
     * Changes only this in-memory copy; the database row stays as it was read.
     */
    public void setType( int iType ) {

        type_ = iType;
    }
}
