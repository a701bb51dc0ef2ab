package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.events.CacheListener;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.IServerGroup;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.util.StrUtil;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import org.w3c.dom.Element;

class DBAccess implements XMLToolStrings
{
	static final String CLASSNAME = "DBAccess";
	
	ProgressListener progressListener;
	NodeValueHandler nodeValueHandler;

	/**
	 * Bridges the metadata layer's progress callbacks to this object's handlers. Exceptions that
	 * are not XMLScriptException are wrapped with an empty message, so onException always receives
	 * one type.
	 */
	class ProgressMonitor implements com.ibm.db2ess.metadata.util.ProgressListener
	{
		public void onException( Exception ex ) throws Exception
		{
			if( ex instanceof XMLScriptException )
				DBAccess.this.onException( (XMLScriptException)ex );
			else
				DBAccess.this.onException( new XMLScriptException("", ex) );				
		}
		public void onProgress( double progress, String msg )
		{
			DBAccess.this.onProgress( progress, msg );
		}
		public void onSendBackMessage( String msg )
		{
			DBAccess.this.onSendBackMessage( msg );
		}	
	}
	
	// constructor
	public DBAccess()
	{
		// add cache listeners
		MetaData.addAdapterCacheListener( adapterCacheListener_ );
		MetaData.addAppCacheListener( applicationCacheListener_ );
		MetaData.addMasterCacheListener( masterCacheListener_ );
		MetaData.addMirrorCacheListener( mirrorCacheListener_ );
		MetaData.addSubCacheListener( subscriptionCacheListener_ );					
	}
	 			 		
	/**
	 * DB2 SQLCODE for inserting a row whose key already exists.
	 */
	static final int ERR_CODE_SQL_ALREADY_EXIST = -803;

	public void shutdown()
	{
		try
		{
			// A failure on one database ends the loop, so the databases after it are skipped; the
			// error is only traced.
			List databases = DSYDatabase.getCachedDatabases();
			int count = databases.size();
			for( int i=0; i<count; i++ )
			{
				DSYDatabase db = (DSYDatabase)databases.get(i);
				db.invalidateConnectionPool();
			}
		}
		catch( Exception ex )
		{
			DSYUtilities.traceException(CLASSNAME, "shutdown", ex);
		}
	}		
	
	
	//------------------------------------------------------------------	
			 			 			 
	// SQL Strings
	 	 
	static String SQL_GET_SUB_ID =
			"select id from dsy.subscriptions where name=?";		
	
	static String SQL_RESET_DEVICE_ALL =
			"delete from dsy.devices";
			
	static String SQL_GET_DEVICES_ALL_CLEANUP =
			"select d.id, d.type, c.name from dsy.devices d, dsy.clients c " +
			"where c.id=d.client_id";		

	//-------------------------------------------------------------------
	//
	//	CacheListeners ( to update the progess view )
	//
	//-------------------------------------------------------------------
		
	class DBAccessCacheListenerBase implements CacheListener
	{	
		/**
		 * Subclasses override only the added-to-cache text. Removals and replacements send the
		 * bare name, and a replacement reports the new item's name.
		 */
		protected String getAddedToCacheMsg( Domain aDomain )
		{
			return aDomain.getName();
		}	
		protected String getRemovedFromCacheMsg( Domain aDomain )
		{
			return aDomain.getName();
		}
		protected String getReplacedInCacheMsg( Domain oldItem, Domain newItem )
		{
			return newItem.getName();
		}
		
		public void onAddedToCache( Domain aDomain )
		{
			onSendBackMessage( getAddedToCacheMsg( aDomain ) );							
		}		
		public void onRemovedFromCache( Domain aDomain )
		{
			onSendBackMessage( getRemovedFromCacheMsg( aDomain ) );
		}
		public void onReplacedInCache( Domain oldItem, Domain newItem )
		{
			onSendBackMessage( getReplacedInCacheMsg( oldItem, newItem ) );
		}
	}

	class AdapterCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdAdapt") + " : " + aDomain.getName();
		}
	}

	class MasterCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdMasterDB") + " : " + aDomain.getName();
		}
	}

	class MirrorCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdMirrorDB") + " : " + aDomain.getName();
		}
	}

	class SubscriptionCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdSub") + " : " + aDomain.getName();
		}
	}

	class ApplicationCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdSubSet") + " : " + aDomain.getName();
		}
	}
		
	CacheListener adapterCacheListener_ = new AdapterCacheListener();
	 
	CacheListener masterCacheListener_ = new MasterCacheListener();
	
	CacheListener mirrorCacheListener_ = new MirrorCacheListener();
	
	CacheListener subscriptionCacheListener_ = new SubscriptionCacheListener();
	
	CacheListener applicationCacheListener_ = new ApplicationCacheListener();
	
	static final int TABLE_ACTION_TYPE_INCLUDE = 0;
	static final int TABLE_ACTION_TYPE_EXCLUDE = 1;
	static final int TABLE_ACTION_TYPE_ALTER = 2;
	
	//
	//	XML Import and Export
	//		
	public static final String copyrightNotice = "Licensed Materials - Property of IBM "
			+ "(c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  "
			+ "US Government Users Restricted Rights - Use, duplication or "
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Bit 2 is always appended before bit 1. For example, xmlType 3 yields toXML(2) followed by
	 * toXML(1), and xmlType 0 yields "".
	 */
	public String getXML( int xmlType ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException
	{
		Connection con = null;
		String xml = null;
		
		try
		{
			con = MetaDataFactory.getConnection();
			MetaData.updateCacheIfNotUptoDate(con);
			xml = ""; // default empty string

			// do each here, so order is preserved
			if( (xmlType & 2) == 2 )
				xml = xml + MetaData.toXML( 2 );
			if( (xmlType & 1) == 1 )
				xml = xml + MetaData.toXML( 1 );
		}
		catch( Exception ex )
		{
			throw new XMLScriptException("", ex );
		}
		finally
		{
			// Commit errors are swallowed so that the connection is always released.
			try {
				con.commit();
			}
			catch( Exception ex )
			{
				// just consume
			}
			MetaDataFactory.release( con );
		}
		try {
			return xml;
		}
		catch( Exception ex )
		{
			throw new XMLScriptException("", ex );
		}
	}


	//------------------------------------------------------------------

	public void dropClient( Connection con, Element client ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Client dom = null;
		
		try
		{	
			String name = getAttrib( client, "Name" );
			dom = MetaDataFactory.getClientFactory().getClientByName(con, name, false);

			check( "X_UsrId", dom, name, client );
			
			((Domain)dom).delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmClient"), client, ex));
		}
	}

	public void dropGroup( Connection con, Element group ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Group dom = null;
		
		try
		{	
			String name = getAttrib( group, "Name" );
			dom = MetaDataFactory.getGroupFactory().getGroupByName(con, name, false);

			check( "X_GrpId", dom, name, group );
			
			((Domain)dom).delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmGroup"), group, ex));
		}
	}
	
	public void dropApp( Connection con, Element app ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		App dom = null;
		
		try
		{	
			String name = getAttrib( app, "Name" );
			dom = MetaDataFactory.getAppFactory().getAppByName(con, name, false);

			check( "X_AppId", dom, name, app );
					
			((Domain)dom).delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmApp"), app, ex));
		}
	}

	public void dropJdbcMaster( Connection con, Element jdbcMaster ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Master dom = null;
		// These attributes are read outside the try, so a failure here reaches the caller directly
		// without a rollback.
		String db = getAttrib( jdbcMaster, "Database" );
		String driver = getAttrib( jdbcMaster, "Driver" );
		
		try
		{	
			dom = MetaDataFactory.getMasterFactory().getJdbcMaster(con, db, driver );

			check( "X_JdbcMastId", dom, db, jdbcMaster );
			((Domain)dom).delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmJdbcMast"), jdbcMaster, ex));
		}
	}
	
	public void dropJdbcMirror( Connection con, Element jdbcMirror ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Mirror dom = null;
		String db = getAttrib( jdbcMirror, "Database" );
		String driver = getAttrib( jdbcMirror, "Driver" );
		
		try
		{	
			dom = MetaDataFactory.getMirrorFactory().getJdbcMirror(con, db, driver );

			check( "X_JdbcMirrId", dom, db, jdbcMirror );
			((Domain)dom).delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmJdbcMirr"), jdbcMirror, ex));
		}
	}
	
	public void dropReplMaster( Connection con, Element replMaster ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Domain dom = null;
		String db = getAttrib( replMaster, "Database" );
		String system = getAttrib( replMaster, "System" );
		String instance = getAttrib( replMaster, "Instance" );
		
		try
		{
			dom = MetaDataFactory.getMasterFactory().getReplMaster( con, system, instance, db );

			check( "X_DprMastId", dom, db, replMaster );
			dom.delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmReplMast"), replMaster, ex));
		}
	}
	
	public void dropReplMirror( Connection con, Element replMirror ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Mirror dom = null;
		String db = getAttrib( replMirror, "Database" );
		
		try
		{	
			dom = MetaDataFactory.getMirrorFactory().getReplMirror( con, db );

			check( "X_DprMirrId", dom, db, replMirror );
			((Domain)dom).delete(con);
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmReplMirr"), replMirror, ex));
		}
	}
	
	public void dropSubscription( Connection con, Element sub ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		Sub dom = null;
		String name = getAttrib( sub, "Name" );
		
		try
		{	
			// get the subscription domain
			dom = MetaDataFactory.getSubFactory().getSubByName(con, name, true);

			check( "X_SubId", dom, name, sub );
			
			// Only an RDbSub reads StopOnError, which defaults to TRUE. Every other subscription
			// always stops on the first error.
			boolean stopOnError = true;
		
			if( dom instanceof RDbSub ) {
				RDbSub rdbSub = (RDbSub)dom;
				
				String number = getXMLAttrib( sub, "Replicate", "TRUE" );
				if( "TRUE".equalsIgnoreCase(number))
					((Sub)rdbSub).setBlockUntilReplicate(false);
				else ((Sub)rdbSub).setBlockUntilReplicate(true);				
				
				String sStopOnError = getXMLAttrib( sub, "StopOnError", "TRUE" );
				stopOnError = "TRUE".equalsIgnoreCase(sStopOnError );
			}
			
			// drop the sub 
			try {
				dom.drop(con, new ProgressMonitor(), stopOnError );
			}
			catch( Exception dropEx ) {
				// if stopOnError is true, rollback, else continue
				if( ! stopOnError ) {
					onSendBackMessage( StrUtil.getTextMessage("X_UpdtCtlDb", name ));
					((Domain)dom).delete(con);
					con.commit();					
				}
				throw dropEx;					
			}
			con.commit();
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_RmSub"), sub, ex));
		}
	}
	
	/**
	 * Unlike the other drop methods, failures other than a missing server are thrown to the caller
	 * rather than passed to onException.
	 */
	public void dropServer( Connection con, Element server ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		try
		{		
			String name = getAttrib( server, "Name" );
			IServerGroup sg = ServerGroupFactory.getServerGroup();
			ISyncServer aServer = sg.getServerByName( name );
			if( aServer != null )
			{
				sg.removeServer( aServer );			
			}
			else
			{
				// server doesn't exist, report it as a missing item
				check( "X_ServId", null, name, server );
			}
		}
		catch( XMLScriptItemDoesNotExistException ex )
		{
			con.rollback();
			onException(ex);
		}
		catch( Exception ex )
		{
			con.rollback();
			throw new XMLScriptException("", server, ex);
		}
	}
	
	//===================================================================

	// helpers
	//------------------------------------------------------------------
	
	public void executeUpdate( Connection con, String sql, Object params[] )
					throws SQLException
	{
		
		Debug.print(params);
		
		PreparedStatement ps = null;
		try
		{ 
			ps = con.prepareStatement( sql );

			if( params != null )
			{
				int count = params.length;
				for( int i=0; i<count; i++)
				{
					Object obj = params[i];
					if(obj==null)
						ps.setNull(i+1, Types.VARCHAR );
					else
						ps.setObject(i+1, obj);
				}
			}
			ps.executeUpdate();
		}
		finally
		{
			DSYUtilities.close( ps );
		}
	}		
		
	//------------------------------------------------------------------
		
	public Object executeForObject( Connection con, String sql, Object params[] )
					throws SQLException
	{
		
		Debug.print(params);
		
		Object result = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try	
		{ 
			ps = con.prepareStatement( sql );
			if( params != null ) {
				int count = params.length;
				for( int i=0; i<count; i++)	{
					Object obj = params[i];
					if(obj==null) {
						ps.setNull(i+1, Types.VARCHAR );
					}
					else {
						ps.setObject(i+1, obj);
					}
				}
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				result = rs.getObject(1);
			}
			rs.close();
		}		
		finally
		{
			// A second close of rs after the explicit close above is still expected to be harmless
			// here. The finally block covers the path where executeQuery or next throws.
			DSYUtilities.close(rs);
			DSYUtilities.close(ps);
		}
		return result;
	}		
	
	//------------------------------------------------------------------
		
	public Object executeForObject( Connection con, String sql, Object param )
					throws SQLException
	{
		
		Object result = null;
		Debug.print( String.valueOf(param) );
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try	
		{ 
			ps = con.prepareStatement( sql );
					
			if(param == null) {
				ps.setNull(1, Types.VARCHAR);
			}
			else {
				ps.setObject(1, param);
			}
			rs = ps.executeQuery();
			if (rs.next()) {
				result = rs.getObject(1);
			}
			rs.close();
		}
		finally
		{
			DSYUtilities.close(rs);
			DSYUtilities.close(ps);
		}
		return result;
	}
	
}
