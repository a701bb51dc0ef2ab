package com.ibm.db2ess.conpool;

import com.ibm.db2ess.dsylog.DsyLogSyncListener;
import com.ibm.db2ess.trace.TraceMgr;

import java.sql.SQLException;

/**
 * <p>Classifies SQL exception into actionable categories, reporting appropriate messages.</p>
 */
public class SQLExceptionHandler
{
	public final static String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * SQL SQLSTATE class code related to connection - Connection exception.
	 */
	public static final String	kCLASSCODE_CONNECTION			    = "08";
	/**
	 * SQL SQL STATE class code which requires administrative action in order to continue processing correctly
	 * corresponds to REQUIRE ADMINISTRATIVE ACTION. 
	 */
	public static final char	kCLASSCODE_REQUIREADMIN		        = '5';
	/**
	 * SQL SQLSTATE class code RELATED TO invalid application state corresponds to INVALID APPLICATION STATE.
	 */
	public static final String	kCLASSCODE_INVALIDAPPLSTATE		    = "51";
	/**
	 * SQL STATE class code RELATED TO PRODUCT LIMIT EXCEEDED
	 */
	public static final String	kCLASSCODE_PRODUCTLIMIT			    = "54";
	/**
	 * SQL STATE class code that has to do with object not ready
	 */
	public static final String	kCLASSCODE_NOTPREREQ			    = "55";
	/**
	 * SQL STATE class code THAT has to do with product not working to full satisfaction
	 */
	public static final String	kCLASSCODE_PRODUCTERROR			    = "56";
	/**
	 * SQL STATE UNAVAILABLE class code RELATED to resource unavailable State
	 */
	public static final String	kCLASSCODE_RESOURCEUNAVAIL		    = "57";
	/**
	 * SQLSTATE class code related to system and product error that can occur outside of normal
	 * product usage. . Corresponds to SYSTEM AND PRODUCT SYSTEM Error.
	 */
	public static final String	kCLASSCODE_SYSTEMERROR		        = "58";

	/**
	 * <p>This method is used to parse SQL exceptions and determine if any of them need
	 * recovery or administrative actions.</p>
     * @param sqle SQL exception to analyze and log
     * @param info if not null will be used as custom description when logging the exception
	 */
	public final static void analyze(SQLException sqle,String info)
	{
			//by default log all the exceptions
			SQLExceptionHandler.analyze(sqle,info,true);
	}
	
	/**
	 * <p>This method is used to parse SQL exceptions and determine if any of them need
	 * recovery or administrative actions.</p>
     * @param sqle SQL exception to analyze and log
     * @param info if not null will be used as custom description when logging the exception
     * @param log a boolean flag whether or not to log the exceptions
     */
    public final static void analyze(SQLException sqle,String info, boolean log)
	{
		String sqlstate;
		char	classCode;

		if(log)
		{
			TraceMgr.traceException(sqle, info);
			SQLException current = sqle;
			// The head exception was traced above with the caller's info; this walks only the
			// chained ones.
			while((current=current.getNextException())!=null)
			{
				info = current.getLocalizedMessage() + ", SQLState="
					+ current.getSQLState()
					+ ", ErrorDode="
					+ current.getErrorCode()
					;
				TraceMgr.traceException(current,info);
			}
			DsyLogSyncListener.logSQLErrors(sqle);
		}
		
	    // With no SQLSTATE the exception is not classified and the method returns normally.
	    sqlstate =  sqle.getSQLState();
		if( sqlstate!=null )
		{
			classCode = sqlstate.charAt(0);
			// Every class code starting with '5' (51 through 58) is escalated. This is checked
			// before the connection class.
			if( classCode== kCLASSCODE_REQUIREADMIN )
			{
				// When logging was skipped, escalated exceptions are still logged once before
				// throwing.
				if(!log)
			{
					TraceMgr.traceException(sqle,info);
					DsyLogSyncListener.logSQLErrors(sqle);
				}
				throw new RuntimeException("SQLException may need administrative action, "
					+ sqle.toString()
					);
			}

			// Class 08 errors are escalated for recovery. All other states return quietly.
			if( sqlstate.startsWith(kCLASSCODE_CONNECTION) )
			{
				if(!log)
				{
					TraceMgr.traceException(sqle,info);
					DsyLogSyncListener.logSQLErrors(sqle);
				}
				throw new RuntimeException("SQLException needs recovery, "
					+ sqle.toString()
					);
			}

		}
		return;
	}

}// class SQLExceptionHandler
