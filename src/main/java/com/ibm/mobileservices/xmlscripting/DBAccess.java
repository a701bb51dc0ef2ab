/*
 * Applies XML scripts of administrative actions to the control metadata, and exports that metadata
 * as XML. applyXML takes the first Root element and opens one connection with auto-commit off. It
 * hands each element child, by tag name, to an insert, alter, remove, reset or block method. Most
 * of these methods look up domain objects through MetaDataFactory, change them, and commit or roll
 * back the shared connection themselves, passing failures to onException so the loop moves on to
 * the next action. Values come mostly from getAttrib and getValue, which read the trimmed text of
 * child elements, while getXMLAttrib reads real XML attributes; subscription tables go through
 * initTables, which checks tables and keys against the source database before the column, index
 * and custom logic helpers fill them in.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.db2ess.apache.xerces.utils.Base64;
import com.ibm.db2ess.metadata.CustomLogic;
import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.db2ess.metadata.PropertyHolder;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.metadata.ac.DataFilter;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.ac.Group;
import com.ibm.db2ess.metadata.datasrc.DB2IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.db2ess.metadata.datasrc.DominoJdbcMaster;
import com.ibm.db2ess.metadata.datasrc.IdentifierStringHandler;
import com.ibm.db2ess.metadata.datasrc.JdbcMaster;
import com.ibm.db2ess.metadata.datasrc.JdbcMirror;
import com.ibm.db2ess.metadata.datasrc.Master;
import com.ibm.db2ess.metadata.datasrc.Mirror;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfo;
import com.ibm.db2ess.metadata.datasrc.RDbColumnInfoDomino;
import com.ibm.db2ess.metadata.datasrc.RDbIndexInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTableInfo;
import com.ibm.db2ess.metadata.datasrc.RDbTypeMappingsProperties;
import com.ibm.db2ess.metadata.datasrc.ReplMaster;
import com.ibm.db2ess.metadata.datasrc.ReplMirror;
import com.ibm.db2ess.metadata.datasrc.SubTable;
import com.ibm.db2ess.metadata.datasrc.TableItem;
import com.ibm.db2ess.metadata.events.CacheListener;
import com.ibm.db2ess.metadata.exceptions.CannotBlockSubscriptionException;
import com.ibm.db2ess.metadata.exceptions.CannotConnectToDatabaseException;
import com.ibm.db2ess.metadata.exceptions.ColumnAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.ColumnDoesNotExistException;
import com.ibm.db2ess.metadata.exceptions.DomainSQLException;
import com.ibm.db2ess.metadata.exceptions.IndexAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.SubscriptionAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableAlreadyExistsException;
import com.ibm.db2ess.metadata.exceptions.TableDoesNotExistException;
import com.ibm.db2ess.metadata.factory.DeviceFactory;
import com.ibm.db2ess.metadata.factory.IndexFactory;
import com.ibm.db2ess.metadata.factory.TableFactory;
import com.ibm.db2ess.metadata.sub.Adapter;
import com.ibm.db2ess.metadata.sub.App;
import com.ibm.db2ess.metadata.sub.CustomSub;
import com.ibm.db2ess.metadata.sub.DProprSub;
import com.ibm.db2ess.metadata.sub.FileSub;
import com.ibm.db2ess.metadata.sub.JdbcSub;
import com.ibm.db2ess.metadata.sub.RDbSub;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.metadata.sub.UploadSub;
import com.ibm.db2ess.metadata.util.TableName;
import com.ibm.db2ess.repl.ResetDevice;
import com.ibm.db2ess.sync.ImmeSyncEngine;
import com.ibm.db2ess.utils.Debug;
import com.ibm.db2ess.utils.XMLToolStrings;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.admin.servlet.IServerGroup;
import com.ibm.mobileservices.admin.servlet.ISyncServer;
import com.ibm.mobileservices.admin.servlet.ServerGroupFactory;
import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.util.StrUtil;
import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Database access for the XmlScripting engine.
 */
class DBAccess implements XMLToolStrings
{
	/**
	 * Class name passed to DSYUtilities tracing when shutdown fails.
	 */
	static final String CLASSNAME = "DBAccess";
	
	/**
	 * Receives progress, messages and errors through onProgress, onSendBackMessage and
	 * onException. While it is null those calls do nothing, so failures that the action methods
	 * report are not surfaced anywhere.
	 */
	ProgressListener progressListener;
	/**
	 * Optional hook set by setNodeValueHandler. getValue passes each non-null value read from the
	 * script through it before returning, so it can rewrite every value that getAttrib and
	 * getValue supply.
	 */
	NodeValueHandler nodeValueHandler;

	/**
	 * Adapter handed to the metadata layer's drop, edit and create calls on subscriptions, so that
	 * their progress, messages and exceptions reach the same outer listener as the script's own
	 * reports.
	 */
	class ProgressMonitor implements com.ibm.db2ess.metadata.util.ProgressListener
	{
		/**
		 * Wraps any exception that is not already an XMLScriptException with an empty message,
		 * because the outer onException accepts only that type. If the outer listener rethrows,
		 * the exception propagates back into the metadata operation that called this.
		 */
		public void onException( Exception ex ) throws Exception
		{
			if( ex instanceof XMLScriptException )
				DBAccess.this.onException( (XMLScriptException)ex );
			else
				DBAccess.this.onException( new XMLScriptException("", ex) );				
		}
		/**
		 * Progress values from the metadata layer are passed to the outer onProgress unchanged.
		 */
		public void onProgress( double progress, String msg )
		{
			DBAccess.this.onProgress( progress, msg );
		}
		/**
		 * Messages from the metadata layer appear among the script's own progress messages.
		 */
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
		// The listener fields are initialized before this constructor body runs, so each
		// registration passes a live instance. Every DBAccess built registers its own five
		// listeners with the static MetaData, and no code in this class removes them.
		MetaData.addAppCacheListener( applicationCacheListener_ );
		MetaData.addMasterCacheListener( masterCacheListener_ );
		MetaData.addMirrorCacheListener( mirrorCacheListener_ );
		MetaData.addSubCacheListener( subscriptionCacheListener_ );					
	}
	 			 		
	/**
	 * SQL error code that the insert and alter methods compare with SQLException.getErrorCode().
	 * On a match they report an XMLScriptAlreadyExistsException with an already-exists message
	 * instead of a general insert or update failure.
	 */
	static final int ERR_CODE_SQL_ALREADY_EXIST = -803;

	/**
	 * Invalidates the connection pool of each database that DSYDatabase has cached. The first
	 * exception ends the loop and is only traced, so databases after the failing one keep their
	 * pools and the caller sees no error.
	 */
	public void shutdown()
	{
		try
		{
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
			
	/**
	 * Lists every device with its type and owning client name. resetDevicesForAll reads the three
	 * columns by position, so the select order id, type, name must stay as written.
	 */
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
		 * Default text for cache events is just the domain's name. Each subclass below overrides
		 * only the added-to-cache text, so removals and replacements are reported by name alone.
		 */
		protected String getAddedToCacheMsg( Domain aDomain )
		{
			return aDomain.getName();
		}	
		protected String getRemovedFromCacheMsg( Domain aDomain )
		{
			return aDomain.getName();
		}
		/**
		 * A replacement is reported under the new item's name, not the old one's.
		 */
		protected String getReplacedInCacheMsg( Domain oldItem, Domain newItem )
		{
			return newItem.getName();
		}
		
		/**
		 * Each cache callback becomes one message through the outer onSendBackMessage, so it is
		 * dropped when no progress listener is set.
		 */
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

	/**
	 * Prefixes the adapter name with the localized X_RdAdapt text and a colon when an adapter
	 * enters the cache.
	 */
	class AdapterCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdAdapt") + " : " + aDomain.getName();
		}
	}

	/**
	 * Same pattern for master databases, using the X_RdMasterDB text.
	 */
	class MasterCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdMasterDB") + " : " + aDomain.getName();
		}
	}

	/**
	 * Same pattern for mirror databases, using the X_RdMirrorDB text.
	 */
	class MirrorCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdMirrorDB") + " : " + aDomain.getName();
		}
	}

	/**
	 * Same pattern for subscriptions, using the X_RdSub text.
	 */
	class SubscriptionCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdSub") + " : " + aDomain.getName();
		}
	}

	/**
	 * Subscription sets are App objects in this class, so the App cache listener reports them with
	 * the X_RdSubSet text.
	 */
	class ApplicationCacheListener extends DBAccessCacheListenerBase
	{
		protected String getAddedToCacheMsg( Domain aDomain )
		{		
			return StrUtil.getTextMessage(
						"X_RdSubSet") + " : " + aDomain.getName();
		}
	}
		
	/**
	 * One listener of each kind per DBAccess instance, registered by the constructor with
	 * MetaData's matching add method.
	 */
	CacheListener adapterCacheListener_ = new AdapterCacheListener();
	 
	CacheListener masterCacheListener_ = new MasterCacheListener();
	
	CacheListener mirrorCacheListener_ = new MirrorCacheListener();
	
	CacheListener subscriptionCacheListener_ = new SubscriptionCacheListener();
	
	CacheListener applicationCacheListener_ = new ApplicationCacheListener();
	
	/**
	 * Action codes for initTables. INCLUDE creates new tables in the subscription and ALTER edits
	 * tables it already has. initTables throws IllegalArgumentException for any other value,
	 * EXCLUDE included; table removals go through excludeTablesFromSub instead.
	 */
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
	 * Exports cached metadata as XML, selected by the bit mask xmlType, after refreshing the cache
	 * from the database. Bit value 2 is always appended before bit value 1: a mask of 3 yields
	 * toXML(2) followed by toXML(1), and 0 yields an empty string. Any failure is rethrown wrapped
	 * in XMLScriptException.
	 */
	public String getXML( int xmlType ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException
	{
		Connection con = null;
		String xml = null;
		
		try
		{
			con = MetaDataFactory.getConnection();
			MetaData.updateCacheIfNotUptoDate(con);
			// Starting from an empty string keeps the concatenation below from producing the text
			// null when the first bit is absent.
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
			// Ends the transaction opened for the cache refresh before the connection goes back to
			// MetaDataFactory. A commit failure is ignored, so it cannot hide the result or the
			// original exception.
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
		// Removes the client named by the Name child. check turns a missing client into
		// XMLScriptItemDoesNotExistException, which is reported as is; other failures are wrapped
		// with the X_RmClient message. Both paths roll back and report through onException, so
		// applyXML goes on to the next action.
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
		// Same pattern as dropClient, for a group found by its Name child: delete and commit, or
		// roll back and report.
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
		// Same pattern for a subscription set, which this class models as an App.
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
		// A JDBC master is identified by its Database and Driver children together. getAttrib
		// returns null rather than throwing when a child is absent, so a missing key only shows up
		// as a failed lookup.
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
		// A JDBC mirror is keyed by Database plus Driver, like the master; only the database name
		// goes into the not-found message.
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
		// A replication master is looked up by system, instance and database together, although
		// only the database appears in a not-found message.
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
		// A replication mirror is looked up by its Database child alone.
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
		// The subscription name comes from the Name child. Only RDbSub subscriptions read the
		// Replicate and StopOnError XML attributes; for other types stopOnError stays true, so any
		// drop failure is rolled back and reported.
		String name = getAttrib( sub, "Name" );
		
		try
		{	
			// get the subscription domain
			dom = MetaDataFactory.getSubFactory().getSubByName(con, name, true);

			check( "X_SubId", dom, name, sub );
			
			boolean stopOnError = true;
		
			if( dom instanceof RDbSub ) {
				RDbSub rdbSub = (RDbSub)dom;
				
				// Replicate defaults to TRUE and is inverted into setBlockUntilReplicate. TRUE in
				// any letter case gives false; any other value gives true.
				String number = getXMLAttrib( sub, "Replicate", "TRUE" );
				if( "TRUE".equalsIgnoreCase(number))
					((Sub)rdbSub).setBlockUntilReplicate(false);
				else ((Sub)rdbSub).setBlockUntilReplicate(true);				
				
				// StopOnError also defaults to TRUE, and only the word TRUE in any case keeps it
				// on. For example, StopOnError="yes" turns it off.
				String sStopOnError = getXMLAttrib( sub, "StopOnError", "TRUE" );
				stopOnError = "TRUE".equalsIgnoreCase(sStopOnError );
			}
			
			// drop the sub 
			try {
				// The metadata drop gets a ProgressMonitor, so its progress and errors show up as
				// script messages.
				dom.drop(con, new ProgressMonitor(), stopOnError );
			}
			catch( Exception dropEx ) {
				// if stopOnError is true, rollback, else continue
				if( ! stopOnError ) {
					// With stopOnError off, a failed drop still deletes the subscription's own
					// control record and commits that before the error is rethrown. The outer
					// catch then rolls back only work done after that commit and reports the
					// failure, so the record stays deleted.
					onSendBackMessage( StrUtil.getTextMessage("X_UpdtCtlDb", name ));
					((Domain)dom).delete(con);
					con.commit();					
				}
				throw dropEx;					
			}
			// This commit is reached only when the drop itself succeeded.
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
	
	public void dropServer( Connection con, Element server ) throws com.ibm.mobileservices.xmlscripting.XMLScriptException, SQLException
	{
		try
		{		
			// Servers live in the server group, not in the control tables, so con takes no part in
			// the removal and is only rolled back on error. A missing server is reported through
			// check like other missing items. Other failures are thrown, and applyXML then rolls
			// back again and reports them.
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
		
		// Binds each parameter by position, starting at 1. A null is bound as a VARCHAR null
		// because setObject cannot infer a SQL type from null. The statement is closed in finally,
		// and nothing is committed here, so the update stays in the caller's transaction.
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
		
		// Runs a query bound the same way as executeUpdate and returns the first column of the
		// first row, or null when there are no rows. A stored null in that column also gives null,
		// so callers cannot tell the two cases apart.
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
			DSYUtilities.close(rs);
			DSYUtilities.close(ps);
		}
		return result;
	}		
	
	//------------------------------------------------------------------
		
	public Object executeForObject( Connection con, String sql, Object param )
					throws SQLException
	{
		
		// Single-parameter form. insertJdbcSub and insertReplSub call it with SQL_GET_SUB_ID and a
		// subscription name, and treat any non-null id as a name already in use.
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

	/**
	 * Applies an XML Document containing a list of actions and performs
	 * them.
	 * 
	 * @param aDoc The XML Document to apply to the DB.
	 * 
	 * @throws XMLScriptException Contains an error message if some error was encountered.
	 */
	public void applyXML(Document aDoc) throws XMLScriptException {
		// Only the first Root element in the document is used, and only its direct element
		// children are treated as actions. An action's nested elements are read by the handler the
		// action is dispatched to.
		String action = null;
		Node anActionNode = null;
		//Get the list of nodes.
		NodeList roots = aDoc.getElementsByTagName("Root");
		if (roots == null || roots.getLength() == 0)
			throw new XMLScriptException(StrUtil.getTextMessage("X_NoElem", "Root"));
		Element root = (Element)roots.item(0);
		// Merging adjacent text nodes matters because getValue reads only an element's first child
		// node; without this, a value split across text nodes would be cut short.
		root.normalize();
		NodeList verbs = root.getChildNodes();
		// count includes whitespace and other non-element children. The loop skips them but still
		// counts them for progress.
		int i, count = verbs.getLength();
		//Open a connection without auto-commit
		Connection con = null;
		// Auto-commit is turned off so that each handler decides when its own changes are
		// committed or rolled back. If the connection cannot be set up, it is released and the
		// failure is rethrown before any action runs.
		try{
			con = MetaDataFactory.getConnection();
			con.setAutoCommit(false);
		}catch(Exception ex){
			MetaDataFactory.release(con);
			throw new XMLScriptException("", ex);
		}
		//Start applying changes
        boolean traceInfo = DSYUtilities.tracingInfo();
		// Tracing is checked once before the loop, so a change of trace level during the run is
		// not picked up.
		try {
            for(i=0; i<count; ++i){
                anActionNode = verbs.item(i);
                if(anActionNode.getNodeType() != Node.ELEMENT_NODE) continue;
                try{
                    action = anActionNode.getNodeName();
                    if(progressListener != null){
                        String msg = DOMUtil.makeMessageAboutNode(action, anActionNode, false);
                        // Progress is the child index divided by the number of child nodes, times
                        // 100, taken before the action runs. With 5 children, the element at index
                        // 3 reports 60.0, and the loop itself never reports 100.
                        progressListener.onProgress(((double)i)/count * 100, msg);
                    }
                    // subscribers
                    if(action.equals("AddUser")) {
                        // Tags are matched exactly and case-sensitively. Each branch traces its
                        // step when info tracing is on, then calls one handler with the shared
                        // connection.
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Client");
                        insertClient(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddJdbcSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        // Subscription actions refresh the metadata cache before running, because
                        // initJdbcSub and initReplSub resolve masters and mirrors through MetaData
                        // by id. The user, group and server actions in this chain do not refresh
                        // it.
                        insertJdbcSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddUploadSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertUploadSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddDproprSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertReplSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddFileSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertFileSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddCustomSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        insertCustomSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddSubscriptionSet")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Application");
                        insertApplication(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Group");
                        insertGroup(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddServer")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Server");
                        insertServer(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddAdapter")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Adapter");
                        insertAdapter(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddJdbcMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Jdbc Master");
                        insertJdbcMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddReplMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Dpropr Master");
                        insertReplMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddJdbcMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Jdbc Mirror");
                        insertJdbcMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("AddReplMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Inserting Dpropr Mirror");
                        insertReplMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("ResetUser")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Resetting Devices for Client");
                        // The three reset actions trace the same text and differ only in scope:
                        // one client, every client of a group, or every device row.
                        resetDevicesForClient(con, (Element)anActionNode);
                    }
                    else if(action.equals("ResetGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Resetting Devices for Client");
                        resetDevicesForGroup(con, anActionNode);
                    }
                    else if(action.equals("ResetAll")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Resetting Devices for Client");
                        resetDevicesForAll(con, anActionNode);
                    }
                    else if(action.equals("RemoveUser")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Client");
                        dropClient(con, (Element)anActionNode);
                    }
                    // subscriptions
                    else if(action.equals("RemoveSubscription")) { 
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        dropSubscription(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveSubscriptionSet")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Application");
                        dropApp(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Group");
                        dropGroup(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveServer")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Server");
                        // RemoveServer is the one removal handler that throws on general failures;
                        // those failures land in the XMLScriptException catch below.
                        dropServer(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveAdapter")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Adapter");
                        dropAdapter(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveJdbcMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Jdbc Master");
                        dropJdbcMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveReplMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Dpropr Master");
                        dropReplMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveJdbcMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Jdbc Mirror");
                        dropJdbcMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("RemoveReplMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Removing Dpropr Mirror");
                        dropReplMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterUser")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Client");
                        alterClient(con, (Element)anActionNode);
                    }
                    // subscriptions
                    else if(action.equals("AlterJdbcSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterJdbcSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterUploadSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterUploadSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterDproprSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterReplSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterFileSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterFileSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterCustomSubscription")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        alterCustomSub(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterSubscriptionSet")) {
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Application");
                        alterApp(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterGroup")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Groups");
                        alterGroup(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterAdapter")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Adapter");
                        alterAdapter(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterJdbcMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Jdbc Master");
                        alterJdbcMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterReplMaster")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Dpropr Master");
                        alterReplMaster(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterJdbcMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Jdbc Mirror");
                        alterJdbcMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("AlterReplMirror")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Altering Dpropr Mirror");
                        alterReplMirror(con, (Element)anActionNode);
                    }
                    else if(action.equals("BlockSubscription")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Blocking Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        // Blocking and unblocking go through BlockMechanism by subscription name
                        // and do not commit or roll back the connection themselves.
                        blockSub(con, (Element) anActionNode);
                    }
                    else if(action.equals("UnblockSubscription")){
                        if (traceInfo)
                            DSYUtilities.traceInfo("DBAccess", "applyXML", "Unblocking Subscription");
                        //Make sure the cache is up to date
                        MetaData.updateCacheIfNotUptoDate(con);
                        unBlockSub(con, (Element) anActionNode);
                    }
                    else{
                        // Unknown tags are reported and traced, but nothing is rolled back, and
                        // the loop continues with the next element.
                        if(progressListener != null)
                            progressListener.onSendBackMessage("Unknown tag: " + action);
                        if (traceInfo) {
                            DSYUtilities.traceInfo(getClass().getName(), "applyXML", "ERROR: Unknown tag: " + action);
                        }
                    }
                } catch(XMLScriptException ex){
                    //Log the error and continue
                    try {con.rollback();} catch (SQLException rollbackEx) {}
                    // Rollback errors are ignored so that the original failure is the one
                    // reported. If the listener's onException rethrows, the exception leaves the
                    // loop and the remaining actions are skipped, while finally still releases the
                    // connection.
                    onException(ex);
                } catch(SQLException sqlEx){
                    //Log the error and continue
                    try {con.rollback();} catch (SQLException rollbackEx) {}
                    // A SQLException that escaped a handler is wrapped with the X_Err message and
                    // the action's tag name before being reported.
                    onException(new XMLScriptException(StrUtil.getTextMessage("X_Err", action), anActionNode, sqlEx));
                }
            }// for loop
            // Reached only when every action either succeeded or was reported without the listener
            // rethrowing.
            if (traceInfo)
                DSYUtilities.traceInfo(getClass().getName(), "applyXML", "Done applying XML.");
        }
        finally
        {
            //Release the connection.
            MetaDataFactory.release(con);
        }
	}
        
	/**
	 * This method initializes the Client Object with the data
	 * contained in updatesNode. This method is used for Add and Alter.
	 * 
	 * @param con Connection
	 * @param c The Client object to initialize.
	 * @param updatesNode The Node to use for initialization.
	 */
	void initClient(Connection con, Client c, Node updatesNode) 
		throws SQLException, XMLScriptItemDoesNotExistException {
		// Only the Name, UserGroup, Description and Password children are read; others are
		// ignored. A field with no child element keeps its current value, which is what lets
		// AlterUser change single fields.
		String xmlFieldName = null;
				
		Node aNode;
		NodeList items = updatesNode.getChildNodes();
		int i, count = items.getLength();
		for(i = 0; i < count; i++){
			aNode = items.item(i);
			if(aNode.getNodeType() != Node.ELEMENT_NODE) continue;
			xmlFieldName = aNode.getNodeName();
			if("Name".equals(xmlFieldName)) {
				((Domain)c).setName(getValue(aNode));		
			}
			// Get the Group.
			else if("UserGroup".equals(xmlFieldName)) {
				// A UserGroup child holding a NULL element yields null and removes the client's
				// group. Any other value must name an existing group or check throws, including
				// the empty string that an empty element gives.
				String groupName = getValue(aNode);
				if (groupName != null){
					//Throws an exception if group does not exist.
					Group group = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, false);
					check("X_GrpId", group, groupName, aNode);
					// The group's properties are loaded because addDataFilterIntoClient later
					// checks each override name against them.
					group.loadProps(con);
					c.setGroup(group);
				}else{
					c.setGroup(null);
				}
			}
			else if("Description".equals(xmlFieldName)) {
				c.setDescription(getValue(aNode));
			}
			else if("Password".equals(xmlFieldName)) {
				c.setPassword(getValue(aNode));
			}	
		}
	}
	
	// Alter Client.
	public Client alterClient(Connection con, Element client) throws XMLScriptException, SQLException {
		// The name and the lookup sit outside the try, so a failure there reaches applyXML
		// directly. Nothing changes unless the element contains a User descendant, and the client,
		// possibly null, is returned either way.
		String clientName = getAttrib(client, "Name");
		Client c = MetaDataFactory.getClientFactory().getClientByName(con, clientName, true);
		try {
			NodeList list = client.getElementsByTagName("User");
			if(list.getLength() > 0) {
				// check runs only inside the branch, so a missing client is not reported when
				// there is no User element.
				check("X_UsrId", c, clientName, client);
                Node updatesNode = list.item(0);
                initClient(con, c, updatesNode);
                // Removals are applied before overrides, so a filter named in both lists ends up
                // as an override on this client.
                list = ((Element)updatesNode).getElementsByTagName("RemoveDataFilter");
                removeDataFilterFromClient(list, c);
                list = ((Element)updatesNode).getElementsByTagName("OverrideDataFilter");
                addDataFilterIntoClient(list, c);
				c.update(con);
                con.commit();
			}
		} catch (XMLScriptItemDoesNotExistException ex) {
            con.rollback();
			onException(ex);
		} catch(Exception ex) {
            con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("DEBUG_Updating user."), client, ex));
		}
		return c;
	}
	
    /**
     * Applies OverrideDataFilter entries using their Name and Value children. A repeated name, or
     * a name that the client's group does not define, aborts with an XMLScriptException, which the
     * caller rolls back and reports.
     */
    protected void addDataFilterIntoClient(NodeList props, Client c) throws Exception{
        String name, value;
        Node prop;
        //Prevent duplicate entries while parsing the XML
        HashMap alreadyIncluded = new HashMap();
        for(int i=0, n=props.getLength(); i<n; ++i){
            prop = props.item(i);
            name = getAttrib(prop, "Name");
            value = getAttrib(prop, "Value");
            if(alreadyIncluded.get(name) != null)
                throw new XMLScriptException(Messages.getText(Messages.DSYT002E, new String[]{name}), prop, null);
            //The property must exist in the client's group
            if(((PropertyHolder)c.getGroup()).getProperty(name) == null)
                throw new XMLScriptException(Messages.getText(Messages.DSYT001E,
                                             new String[] {((Domain)c).getName(), name, ((Domain)c.getGroup()).getName()}));

            // A type 1 filter already on the client is updated in place. Otherwise, including when
            // the name resolves to a filter of another type, a new filter with the given value is
            // created and added to the client.
            DataFilter df = ((PropertyHolder)c).getProperty(name);
            //Check if a filter exists at the client level (type 1)
            if( df != null && df.getType() == 1){
                df.setValue(value);
            }
            else{
                df = c.createDataFilter();
                ((Domain)df).setName(name);
                df.setValue(getAttrib(prop, "Value"));
                c.addDataFilter(df);
            }
            alreadyIncluded.put(name, value);
        }
    }

    /**
     * Each RemoveDataFilter name is passed to the client as is; what happens for a name the client
     * lacks is left to Client.removeDataFilter.
     */
    protected void removeDataFilterFromClient( NodeList props, Client c) throws Exception{
        Node prop;
        for(int i=0, n=props.getLength(); i<n; ++i){
            prop = props.item(i) ;
            c.removeDataFilter( getAttrib(prop, "Name"));
        }
    }
    
    /**
     * @param con Connection
     * @param jSub The JdbcSub object to initialize.
     * @param updatesNode The XML Node to use for initialization.
     */
    void initJdbcSub(Connection con, JdbcSub jSub, Node updatesNode) 
        throws XMLScriptItemDoesNotExistException, SQLException{
        
        // Resolves the MasterDb and MirrorDb children to existing JDBC masters and mirrors. The
        // drivers come from sibling MasterDriver and MirrorDriver children of the same node, not
        // from attributes. A missing entry makes check throw with a message such as [SALESDB -
        // mydriver].
        String database = null , driver = null, xmlFieldName = null;
        Master m;
        Mirror mir;
        
        Node aNode;
        NodeList items = updatesNode.getChildNodes();
        int i, count = items.getLength();
        for(i = 0; i < count; i++){
            aNode = items.item(i);
            if(aNode.getNodeType() != Node.ELEMENT_NODE) continue;
            xmlFieldName = aNode.getNodeName();
            if("MasterDb".equals(xmlFieldName)){ 
                database = getValue(aNode);
                driver = getAttrib(updatesNode, "MasterDriver");
                m = MetaDataFactory.getMasterFactory().getJdbcMaster(con, database, driver);
                check("X_JdbcMastId", m , new Object[]{database, driver}, updatesNode);
                // After the factory lookup, the object is fetched again from MetaData by id, so
                // the subscription holds the instance that MetaData returns for that id.
                m = MetaData.getMasterById(con, ((Domain)m).getId());
                ((RDbSub)jSub).setMaster(m);
            }
            else if("MirrorDb".equals(xmlFieldName)){ 
                database = getValue(aNode);
                driver = getAttrib(updatesNode, "MirrorDriver");
                mir = MetaDataFactory.getMirrorFactory().getJdbcMirror(con, database, driver);
                check("X_JdbcMirrId", mir , new Object[]{database, driver}, updatesNode);
                mir = MetaData.getMirrorById(con, ((Domain)mir).getId());
                ((RDbSub)jSub).setMirror(mir);
            }
            else if("TargetDb".equals(xmlFieldName))
                ((RDbSub)jSub).setTargetDatabase(getValue(aNode));
        }
    }

    public void alterJdbcSub(Connection con, Element jdbcSub)
        throws XMLScriptException, SQLException
    {
        // Alters the JDBC subscription named by the Name child, using the first JdbcSubscription
        // element inside it; without one, nothing is done. Tables are removed, then altered, then
        // added. So an AlterTable only sees tables that existed before this step, and altering a
        // table added in the same step fails with DSYT016E.
        String subName = getAttrib(jdbcSub, "Name");
        Connection mastCon = null;
        Connection mirrCon = null;
        DSYDatabase masterDb = null;
        DSYDatabase mirrorDb = null;
        try {
            NodeList list = jdbcSub.getElementsByTagName("JdbcSubscription");
            if (list.getLength() != 0) {
                Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, true);
                check("X_SubId", aSub, subName, jdbcSub);
                // The subscription must be of JDBC type; otherwise DSYT003E is raised and reported
                // through the generic catch with X_AltSub.
                if (!aSub.isTypeJdbc()) throw new XMLScriptException(Messages.getText(Messages.DSYT003E, new String[] { subName }));
                JdbcSub jSub = (JdbcSub)aSub; 
                // The mirror's database and driver are captured before initJdbcSub can point the
                // subscription at another mirror. They decide below whether a full edit is needed.
                String oldMirrorDb = ((DataSource)((RDbSub)jSub).getMirror()).getDatabase();
                String oldMirrorDriver = ((DataSource)((RDbSub)jSub).getMirror()).getDriver();
                Element updatesNode = (Element)list.item(0);
                initSub(con, jSub, updatesNode);
                initJdbcSub(con, jSub, updatesNode);
                // Replicate is a real XML attribute on the outer element, defaulting to TRUE. TRUE
                // in any case gives setBlockUntilReplicate(false).
                String replicateAttr = getXMLAttrib(jdbcSub, "Replicate", "TRUE");
                if ("TRUE".equalsIgnoreCase(replicateAttr)) {
                    jSub.setBlockUntilReplicate(false);  // Replicate = TRUE
                } else {
                    jSub.setBlockUntilReplicate(true);
                }
                Master master = ((RDbSub)jSub).getMaster(); //Locate the Master database
                Mirror mirror = ((RDbSub)jSub).getMirror(); //Locate the Mirror database
                //pre-fetch the connections
                masterDb = checkMasterConnectionForSub(master, ((Domain)jSub).getName());
                // Both databases are contacted before any table work, so an unreachable master or
                // mirror fails the action with nothing changed. The returned DSYDatabase objects
                // are reused later for the mirror index connection.
                mirrorDb = checkMirrorConnectionForSub(mirror, ((Domain)jSub).getName());
                NodeList includeTables = updatesNode.getElementsByTagName("AddTable");
                NodeList excludeTables = updatesNode.getElementsByTagName("RemoveTable");
                NodeList alterTables   = updatesNode.getElementsByTagName("AlterTable");
                // An Add and a Remove for the same target schema and table are rejected up front
                // with DSYT010E.
                checkIncludeExcludeTableConflicts(includeTables, excludeTables);
                
                // Collects MirrorOnly indexes found by initTables. They are created directly in
                // the mirror database after the subscription is saved.
                List mirrorIndexesToCreate = new ArrayList();
                boolean tablesChanged = false;
                if (excludeTables.getLength() > 0) {
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo("DBAccess", "alterJdbcSub", "Applying " + excludeTables.getLength() + " " + "RemoveTable" + " tags.");
                    excludeTablesFromSub(con, excludeTables, jSub);
                    tablesChanged = true;
                }
                if (alterTables.getLength() > 0) {
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo("DBAccess", "alterJdbcSub", "Applying " + alterTables.getLength() + " " + "AlterTable" + " tags.");
                    initTables(con, alterTables, jdbcSub, jSub, mirrorIndexesToCreate, TABLE_ACTION_TYPE_ALTER);
                    tablesChanged = true;
                }
                if (includeTables.getLength() > 0) {
                    if (DSYUtilities.tracingInfo()) DSYUtilities.traceInfo("DBAccess", "alterJdbcSub", "Applying " + includeTables.getLength() + " " + "AddTable" + " tags.");
                    initTables(con, includeTables, jdbcSub, jSub, mirrorIndexesToCreate, TABLE_ACTION_TYPE_INCLUDE);
                    tablesChanged = true;
                }
                // The mirror counts as changed when either its database or its driver differs from
                // the captured values.
                boolean mirrorChanged = !(oldMirrorDb.equals(((DataSource)((RDbSub)jSub).getMirror()).getDatabase()) &&
                                          oldMirrorDriver.equals(((DataSource)((RDbSub)jSub).getMirror()).getDriver()));
                if (!tablesChanged && !mirrorChanged) { //Nothing has changed in terms of tables, columns or mirror db detail so save the subscription only - no edit needed.
                    onSendBackMessage(Messages.getText(Messages.DSYT024I, new String[] { jSub.getName() }));
                    try {
                        // Saving without an edit first blocks the subscription and requires its
                        // sync thread to be quiesced. If either step fails,
                        // CannotBlockSubscriptionException is thrown and ends in the rollback
                        // below.
                        if (!MetaData.blockSub(jSub.getId())) throw new CannotBlockSubscriptionException(jSub);
                        if (!BlockMechanism.getSingleInstance(false).isSubscriptionThreadQuiesced(jSub.getId())) throw new CannotBlockSubscriptionException(jSub);
                        jSub.update(con);
                        con.commit();
                    } catch (Exception x) {
                        // rolled back first, so the unblock below does not wait on its locks
                        con.rollback();
                        throw x;
                    } finally {
                        // Unblocking runs after the commit or the rollback of a failed save, and a
                        // failure here is traced and not rethrown, so the saved change stands.
                        if (!jSub.isBlock()) {
                            // Unblocking is skipped when the subscription's own Block flag is set,
                            // for example by a Block child of Y, so that block stays in place.
                            try {
                                onSendBackMessage(Messages.getText(Messages.DSYT025I, new String[] { jSub.getName() }));
                                MetaData.unblockSub(jSub.getId());
                            }
                            catch (Exception f) {
                                DSYUtilities.traceException("DBAccess", "edit", f);
                            }
                        }
                    }
                } else {
                    // Any table or mirror change goes through edit with a ProgressMonitor instead
                    // of a plain update.
                    jSub.edit(con, new ProgressMonitor());
                }
                // Mirror-only indexes are created on a separate mirror connection and committed
                // there, independent of the control connection. A failing index is reported, and
                // the remaining indexes are still attempted.
                mirrCon = mirrorDb.getConnection();
                createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
                mirrCon.commit();
            }
        }
        catch (IndexAlreadyExistsException ix) {
            con.rollback();
            // The catch order matters: the specific already-exists types come before SQLException
            // and Exception. Each maps to its own already-exists message naming the domain object
            // that clashed.
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_IndEx", ((DomainSQLException)ix).getDomain().getName()), jdbcSub, ix));
        }
        catch (TableAlreadyExistsException tx) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_TblEx", ((DomainSQLException)tx).getDomain().getName()), jdbcSub, tx));
        }
        catch (ColumnAlreadyExistsException ax) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_ColEx", ((DomainSQLException)ax).getDomain().getName()), jdbcSub, ax));
        }
        catch (SubscriptionAlreadyExistsException sx) {
            con.rollback();
            onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_SubEx"), jdbcSub, sx));
        }
        catch (XMLScriptAlreadyExistsException xx) {
            con.rollback();
            onException(xx);
        }
        catch (SQLException sx) {
            con.rollback();
            // A SQLException with the duplicate-key code is reported as the subscription already
            // existing; other codes are reported as an alter failure.
            if (sx.getErrorCode() == ERR_CODE_SQL_ALREADY_EXIST) {
                onException(new XMLScriptAlreadyExistsException(StrUtil.getTextMessage("X_SubEx"), jdbcSub, sx));
            } else {
                onException(new XMLScriptException(StrUtil.getTextMessage("X_AltSub"), jdbcSub, sx));
            }
        }
        catch (DatabaseSchemaException sx) {
            // DatabaseSchemaException, including NoPrimaryKeyException from initTables, is
            // reported with the X_MastNtMatch message.
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"), jdbcSub, sx));
        }
        catch (Exception x) {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_AltSub"), jdbcSub, x));
        }
        finally {
            // Connections go back to the database object that supplied them; this is skipped when
            // the connectivity check was never reached.
            if (mirrorDb != null) mirrorDb.release(mirrCon);
            if (masterDb != null) masterDb.release(mastCon);
        }
    }
    
    protected void createIndexesInMirrorDb(Connection mirrCon, List mirrorOnlyIndexes)
        throws SQLException, XMLScriptException
    {
        // Runs each collected index's SQL from getCreateIndexMirrorSQL on a single Statement; an
        // empty list opens no statement. A failing index is reported with DSYT004E, naming the
        // index and its target table, and the loop continues, so the caller's commit keeps the
        // indexes that succeeded.
        int count = mirrorOnlyIndexes.size();
        if (count > 0) {
            Statement stmt = null; // For mirror-only indexes only.
            try {
                stmt = mirrCon.createStatement();
                for (int i = 0; i < count; i++) {
                    RDbIndexInfo index = (RDbIndexInfo)mirrorOnlyIndexes.get(i);
                    try {
                        stmt.executeUpdate(index.getCreateIndexMirrorSQL());
                    }
                    catch (SQLException f) {
                        onException(
                            new XMLScriptException(
                                Messages.getText(Messages.DSYT004E, new String[] { 
                                    index.getName(), 
                                    index.getTable() != null ? ((SubTable)index.getTable()).getFullTargetTableName() : "null"
                                }),
                                f));
                    }
                }
            }
            finally {
                // The statement is closed even when onException rethrows from inside the loop.
                com.ibm.db2ess.metadata.util.Util.close(stmt);
            }
        }
    }

    void initUploadSub(Connection con, UploadSub uSub, Node updatesNode)
        throws Exception
    {
        // Upload subscriptions take only a master: MasterDb, together with a sibling MasterDriver
        // child, is resolved and set. Unlike initJdbcSub, the factory's object is used without
        // fetching it again from MetaData.
        NodeList items = updatesNode.getChildNodes();
        String xmlFieldName;
        Node aNode;
        for (int i = 0, n = items.getLength(); i < n; i++) {
            aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE) continue;
            xmlFieldName = aNode.getNodeName();
            if ("MasterDb".equals(xmlFieldName)) {
                String database = getValue(aNode);
                String driver = getAttrib(updatesNode, "MasterDriver");
                Master m = MetaDataFactory.getMasterFactory().getJdbcMaster(con, database, driver);
                check("X_JdbcMastId", m, new Object[] { database, driver }, updatesNode);
                ((RDbSub)uSub).setMaster(m);
            }
        }
    }

    public void alterUploadSub(Connection con, Element uploadSub)
        throws XMLScriptException, SQLException
    {
        String subName = getAttrib(uploadSub, "Name");
        try {
            // Unlike alterJdbcSub, the subscription is looked up and its type checked before
            // looking for the UploadSubscription element. So a missing subscription is reported
            // even when that element is absent.
            Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, true);
            check("X_SubId", aSub, subName, uploadSub);
            if (!aSub.isTypeUpload()) throw new XMLScriptException(Messages.getText(Messages.DSYT005E, new String[] { subName }));
            UploadSub uSub = (UploadSub)aSub; 
            NodeList list = uploadSub.getElementsByTagName("UploadSubscription");
            if (list.getLength() > 0) {
                Node updatesNode = list.item(0);
                initSub(con, uSub, updatesNode);
                initUploadSub(con, uSub, updatesNode);
                // Table tags are searched in the whole outer element, not only inside the
                // UploadSubscription node. A null index list is passed, so any MirrorOnly index
                // only produces a message.
                NodeList includeTables = uploadSub.getElementsByTagName("AddTable");
                NodeList excludeTables = uploadSub.getElementsByTagName("RemoveTable");
                NodeList alterTables   = uploadSub.getElementsByTagName("AlterTable");
                checkIncludeExcludeTableConflicts(includeTables, excludeTables);
                if (excludeTables.getLength() > 0) excludeTablesFromSub(con, excludeTables, uSub);
                if (alterTables.getLength() > 0) initTables(con, alterTables, uploadSub, uSub, null, TABLE_ACTION_TYPE_ALTER);
                if (includeTables.getLength() > 0) initTables(con, includeTables, uploadSub, uSub, null, TABLE_ACTION_TYPE_INCLUDE);
                //verify the col datatypes here!  This requires a connection per-subscription.
                Master master = ((RDbSub)uSub).getMaster();
                // Column types and where clauses are checked against the master before saving; the
                // master connection is released in finally.
                DSYDatabase masterDb = checkMasterConnectionForSub(master, ((Domain)uSub).getName());
                Connection masterCon = null;
                try {
                    masterCon = masterDb.getConnection();
                    verifyColDataTypes(masterCon, ((DataSource)master).getDriver(),
                            Arrays.asList(((RDbSub)uSub).getTables()));
                }
                finally {
                    masterDb.release(masterCon);
                }
                ((JdbcSub)uSub).update(con);
                // Upload subscriptions are saved with update and committed here, with no edit step
                // and no blocking.
                con.commit();
            }
        }
        catch (XMLScriptItemDoesNotExistException x) {
            con.rollback();
            onException(x);
        }
        catch (Exception x) {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_AltSub"), uploadSub, x));
        }
    }

	/**
	 * Wrong configuration of the subscription/application defined in the xml
	 * document causes this exception.
	 */
    static class DatabaseSchemaException extends XMLScriptException
    {
        /**
         * Carries no cause. Callers catch this type separately in order to report it with the
         * X_MastNtMatch message.
         */
        DatabaseSchemaException(String msg, Node node)
        {
            super(msg, node, null);
        }
    }

  /**
   Alter subscriptions.
   */
  public void alterReplSub(Connection con, Element replSub) throws XMLScriptException, SQLException {
    // The connection state lives outside the inner try so the finally below can release the mirror
    // connection on every path. On the early return when no DproprSubscription element exists,
    // mirrorDb is still null and nothing is released.
    Connection mirrCon = null;
    DSYDatabase mirrorDb = null;
    try {
      String subName = getAttrib(replSub, "Name");
      try {
        NodeList list = replSub.getElementsByTagName("DproprSubscription");
        if (list.getLength() == 0)
          return;

        Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, true);
        check("X_SubId", aSub, subName, replSub);

        // The subscription type must be DPropR; otherwise check throws DSYT003E, the same message
        // the JDBC alter uses.
        if (!aSub.isTypeDPropR())
          throw new XMLScriptException(Messages.getText(Messages.DSYT003E, new String[]{subName}));

        DProprSub rSub = (DProprSub)aSub;

        // assign the old mirror to compare with the new one later
        String oldMirrorDb = ((DataSource)((RDbSub)rSub).getMirror()).getDatabase();
        String oldMirrorDriver = ((DataSource)((RDbSub)rSub).getMirror()).getDriver();

        // we are only demanding DPropR to have one "Updates" element...
        Element updatesNode = (Element)list.item(0);
        initSub(con, rSub, updatesNode);
        initReplSub(con, rSub, updatesNode);

        String replicateAttr = getXMLAttrib(replSub,"Replicate","TRUE");
        if ( "TRUE".equalsIgnoreCase(replicateAttr) )
        {
          ((Sub)rSub).setBlockUntilReplicate(false);
        }
        else
        {
          ((Sub)rSub).setBlockUntilReplicate(true);
        }

        Mirror mirror = ((RDbSub)rSub).getMirror();
        // Only the mirror is contacted here; unlike alterJdbcSub, this alter does not check the
        // master connection.
        mirrorDb = checkMirrorConnectionForSub(mirror, ((Domain)rSub).getName());

        // Included, excluded and altered tables
        NodeList includeTables = updatesNode.getElementsByTagName("AddTable");
        NodeList excludeTables = updatesNode.getElementsByTagName("RemoveTable");
        NodeList alterTables = updatesNode.getElementsByTagName("AlterTable");
        boolean tablesChanged = false;

        // Checking for tables in both the AddTable and RemoveTable lists
        checkIncludeExcludeTableConflicts(includeTables, excludeTables);

        ArrayList mirrorIndexesToCreate = new ArrayList();

        if (excludeTables.getLength() > 0) {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "alterReplSub", "Applying " +
              excludeTables.getLength() + " " + "RemoveTable" + " tags.");

          excludeTablesFromSub(con, excludeTables, rSub);
          tablesChanged = true;
        }

        // Alter the tables that we need to
        if (alterTables.getLength() > 0) {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "alterReplSub", "Applying " +
              alterTables.getLength() + " " + "AlterTable" + " tags.");

          initTables(con, alterTables, replSub, rSub, mirrorIndexesToCreate, TABLE_ACTION_TYPE_ALTER);
          tablesChanged = true;
        }

        // Add tables
        if (includeTables.getLength() > 0) {
          if (DSYUtilities.tracingInfo())
            DSYUtilities.traceInfo("DBAccess", "alterReplSub", "Applying " +
              includeTables.getLength() + " " + "AddTable" + " tags.");

          initTables(con, includeTables, replSub, rSub, mirrorIndexesToCreate, TABLE_ACTION_TYPE_INCLUDE);
          tablesChanged = true;
        }

        // Same test as in alterJdbcSub: a change of mirror database or driver forces an edit.
        boolean mirrorChanged = !oldMirrorDb.equals(((DataSource)((RDbSub)rSub).getMirror()).getDatabase()) ||
          !oldMirrorDriver.equals(((DataSource)((RDbSub)rSub).getMirror()).getDriver());

        // Unlike the JDBC path, the plain save here does not block the subscription first.
        if (tablesChanged || mirrorChanged) {
          ((RDbSub)rSub).edit(con, new ProgressMonitor());
        } else {
          rSub.update(con);
          con.commit();
        }

        // Mirror-only indexes are created after the save, on the mirror's own connection, and
        // committed there.
        mirrCon = mirrorDb.getConnection();
        createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
        mirrCon.commit();


      } catch (IndexAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_IndEx", ((DomainSQLException)ex).getDomain().getName());
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (TableAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_TblEx", ((DomainSQLException)ex).getDomain().getName());
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (ColumnAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_ColEx", ((DomainSQLException)ex).getDomain().getName());
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (SubscriptionAlreadyExistsException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
      } catch (XMLScriptAlreadyExistsException ex) {
        con.rollback();
        onException(ex);
      } catch (SQLException ex) {
        con.rollback();
        String msg;
        if (ex.getErrorCode() == ERR_CODE_SQL_ALREADY_EXIST) { // -803: duplicate key
          msg = StrUtil.getTextMessage("X_SubEx");
          onException(new XMLScriptAlreadyExistsException(msg, replSub, ex));
        } else {
          msg = StrUtil.getTextMessage("X_AltSub");
          onException(new XMLScriptException(msg, replSub, ex));
        }
      } catch (DatabaseSchemaException ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_MastNtMatch");
        onException(new XMLScriptException(msg, replSub, ex));
      } catch (Exception ex) {
        con.rollback();
        String msg = StrUtil.getTextMessage("X_AltSub");
        onException(new XMLScriptException(msg, replSub, ex));
      }
    } finally {
      if (mirrorDb != null)
          mirrorDb.release(mirrCon);
    }
  }


  /**
   Initialize Sub metadata from the XML tree
   */
  void initSub(Connection con, Sub s, Node updatesNode)
    throws Exception {

    // Reads fields common to all subscription types from direct children: Name, SubAdapter,
    // Description, EncryptionLevel, Block and DeviceTypes. A field without a child keeps its
    // value, so alter methods change only what the script names.
    NodeList items = updatesNode.getChildNodes();
    int count = items.getLength();

    for (int i = 0; i < count; i++) {

      Node aNode = items.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE) {

        String xmlFieldName = aNode.getNodeName();

        if ("Name".equals(xmlFieldName)) {
          ((Domain)s).setName(getValue(aNode));
        } else if ("SubAdapter".equals(xmlFieldName)) {
          String adapterName = getValue(aNode);

          // The adapter is looked up only when the subscription has none or one with a different
          // name. For example, a current adapter DSYFILE with the value DSYFILE skips both the
          // lookup and the support check.
          if (s.getAdapter() == null ||
              (s.getAdapter() != null && !(((Domain)s.getAdapter()).getName().equals(adapterName)))) {
            Adapter adapter = MetaDataFactory.getAdapterFactory().getAdapterByName(con, adapterName);
            check("X_AdpId", adapter, adapterName, aNode);

            // The adapter must accept this kind of subscription; otherwise DSYT006E names the
            // subscription.
            if (!adapter.supportsSubType(s)) {
              throw new XMLScriptException(Messages.getText(Messages.DSYT006E, new String[] {((Domain)s).getName()}));
            }

            s.setAdapter(adapter);
          }
        } else if ("Description".equals(xmlFieldName)) {
          s.setDescription(getValue(aNode));
        } else if ("EncryptionLevel".equals(xmlFieldName)) {
          // EncryptionLevel defaults to 0 only for a NULL element. An empty element gives an empty
          // string, which fails to parse and raises DSYT026E.
          int encryptLevel = getValueAsInt(aNode,"0");
          // Only encryption level 0 is accepted when LDAP is supported (WEA environment)
          if(encryptLevel > 0 && DSYDatabase.isLDAPSupported()){
            throw new SAXException("Unsupported encyrption level '" + encryptLevel
                + "': The only encryption level supported in the WEA environment is '0'");
          }
          s.setEncryptionLevel(encryptLevel);
        } else if ("Block".equals(xmlFieldName)) {
          // Only the exact value Y blocks; N, y or an empty value all unblock.
          s.setBlock("Y".equals(getValue(aNode)));
        } else if ("DeviceTypes".equals(xmlFieldName)) {
          // The device type text is converted by Device.getNumericDeviceTypes into the numeric
          // form stored on the subscription.
          s.setDeviceTypes(Device.getNumericDeviceTypes(getValue(aNode)));
        }
      }
    }
  }


  /**
   Initialize FileSub metadata from XML tree
   */
  void initFileSub(Connection con, FileSub fSub, Node updatesNode)
    throws Exception {

    // SourceFileName and TargetFileName set the paths. A Reset child, whatever it holds, stamps
    // the refresh time with the current time and marks the subscription dirty.
    NodeList items = updatesNode.getChildNodes();
    int count = items.getLength();

    for (int i = 0; i < count; i++) {
      Node aNode = items.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE) {
        String xmlFieldName = aNode.getNodeName();

        if ("SourceFileName".equals(xmlFieldName)) {
          fSub.setSource(getValue(aNode));
        } else if ("TargetFileName".equals(xmlFieldName)) {
          fSub.setTarget(getValue(aNode));
        } else if ("Reset".equals(xmlFieldName)) {
          fSub.setRefreshTimestamp(new Timestamp(System.currentTimeMillis()));
          fSub.setDirty(true);
        }
      }
    }
    // Always recompute the target from the source and the current target.
    fSub.setTarget(FileSub.computeTargetNameFromSource(fSub.getSource(), fSub.getTarget()));
  }

  /**
   Alter file subscription.
   */
  public void alterFileSub(Connection con, Element fileSub) throws XMLScriptException, SQLException {
    boolean blocked = false;
    Sub aSub  = null;
    try {
      NodeList list = fileSub.getElementsByTagName("FileSubscription");
      if (list.getLength() > 0) {
        // The name is read only when a FileSubscription element exists; otherwise nothing is
        // looked up, blocked or saved.
        String name = getAttrib(fileSub, "Name");

        aSub = MetaDataFactory.getSubFactory().getSubByName(con, name, true);
        check("X_SubId", aSub, name, fileSub);

        if (!aSub.isTypeFile())
          throw new XMLScriptException(Messages.getText(Messages.DSYT007E, new String[]{name}));

        // Block the subcription here and unblock it at the end of the method
        FileSub fSub = (FileSub)aSub;
        // The block is written even when the thread is not quiesced, so the finally clause
        // unblocks in either case.
        MetaData.blockSub(((Domain)fSub).getId());
        blocked = true;

        // we're only demanding FileSub to have one "Updates" element...
        Node updatesNode = list.item(0);
        initSub(con, fSub, updatesNode);
        initFileSub(con, fSub, updatesNode);
        // A missing source file, or a source that is a directory, only produces a warning message;
        // the save goes ahead.
        checkFileExistsAndReportIfNot(fSub.getSource());

        fSub.update(con);
        con.commit();
      }
    } catch (XMLScriptItemDoesNotExistException ex) {
      con.rollback();
      onException(ex);
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(StrUtil.getTextMessage("X_UpdSub"), fileSub, ex));
    } finally {
      // unblock the subcription if needed
      if (aSub != null && blocked) {
        try {
          // An unblock failure is reported as DSYT008E and traced, not thrown, so it does not
          // replace an earlier error.
          MetaData.unblockSub(((Domain)aSub).getId());
        } catch (Exception ex) {
          onSendBackMessage(Messages.getText(Messages.DSYT008E, new String[] {((Domain)aSub).getName()}));
          DSYUtilities.traceException("DBAccess", "alterFileSub", ex);
        }
      }
    }
  }


  /**
   Send the user a message to indicate that any file subscriptions that use the
   specified file name is not likely to work.
   */
  protected void checkFileExistsAndReportIfNot(String fileName) {
    // null and empty names are traced as errors and reported with the text null in DSYG011E. This
    // check never throws.
    if (fileName == null || fileName.length() == 0) {
      // Just log this as an error -- should not get an empty file name for file subscription
      DSYUtilities.traceError("DBAccess", "checkFileExistsAndReportIfNot", "Invalid file name for file subscription.");
      onSendBackMessage(Messages.getText(Messages.DSYG011E, new String[] {"null"}));
      return;
    }

    File aFile = new File(fileName);
    // A path that exists but is a directory is reported the same way as a missing file.
    if (!aFile.exists() || aFile.isDirectory())
      onSendBackMessage(Messages.getText(Messages.DSYG011E, new String[] {fileName}));
  }


  /**
   Initialize CustomSub metadata from XML tree
   */
  void initCustomSub(Connection con, CustomSub cSub, Node updatesNode)
    throws Exception {

    // Only the Other child is read. Its Encoding is a real XML attribute: with Base64, the trimmed
    // text is decoded as UTF-8, so aGk= becomes hi; any other encoding stores the text as given. A
    // NULL element stores null.
    NodeList items = updatesNode.getChildNodes();
    int count = items.getLength();

    for (int i = 0; i < count; i++) {
      Node aNode = items.item(i);
      if (aNode.getNodeType() == Node.ELEMENT_NODE) {
        String xmlFieldName = aNode.getNodeName();

        if ("Other".equals(xmlFieldName)) {
          String encoding = getXMLAttrib(aNode, "Encoding", null);
          String value = getValue(aNode);
          if (value != null && "Base64".equals(encoding)) {
            // UTF-8 is used both to turn the text into bytes for decoding and to turn the decoded
            // bytes back into a string.
            byte[] bytes = Base64.decode(value.getBytes("UTF-8"));
            value = new String(bytes, "UTF-8");
          }
          cSub.setOther(value);
        }
      }
    }
  }

	public void alterCustomSub(Connection con, Element customSub) throws XMLScriptException, SQLException {
		// Same block, save, unblock sequence as alterFileSub; a failed save is reported with the
		// X_InsSub message.
		boolean blocked = false;
		Sub aSub = null;
		try{
			NodeList list = customSub.getElementsByTagName("CustomSubscription");

			String name;
			Node node;
			if(list.getLength() >  0){
				name = getAttrib(customSub, "Name");

				aSub = MetaDataFactory.getSubFactory().getSubByName(con, name, true);
				check("X_SubId", aSub, name, customSub);

				// A subscription of the wrong type raises DSYT009E, tied to the script element.
				if(!aSub.isTypeCustom()){
					throw new XMLScriptException( Messages.getText(Messages.DSYT009E, new String[] {name}), customSub, null);
				}

				CustomSub cSub = (CustomSub)aSub;
				// The block is written even when the thread is not quiesced, so the finally clause
				// releases it in either case.
				MetaData.blockSub(((Domain)cSub).getId());
				blocked = true;

				node = list.item(0);

				initSub(con, cSub, node);
				initCustomSub(con, cSub, node);
				cSub.update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_InsSub"), customSub, ex) );
		}finally{
			if(aSub != null && blocked){
				try{
					MetaData.unblockSub(((Domain)aSub).getId());
				}catch(Exception ex){
					onSendBackMessage( Messages.getText(Messages.DSYT008E, new String[] {((Domain)aSub).getName()}));
					DSYUtilities.traceException("DBAccess", "alterCustomSub", ex);
				}
			}
		}
	}

	/**
	 * Reads the Name, Description and Signature children; other children are ignored and absent
	 * ones leave values unchanged.
	 */
	void initApp(App app, Node node) throws Exception{
			String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Name".equals(xmlFieldName) ){
					((Domain)app).setName(getValue(child));
				}
				else if( "Description".equals(xmlFieldName) ){
					app.setDescription(getValue(child));
				}
				else if( "Signature".equals(xmlFieldName) ){
					app.setSignature(getValue(child));
				}
			}
	}

	public void alterApp(Connection con, Element app) throws XMLScriptException, SQLException {
		App anApp;
			// The name is read outside the try. The lookup and check run before looking for the
			// SubscriptionSet element, so a missing set is reported even when that element is
			// absent.
			String appName = getAttrib(app, "Name");
		try{
			
			anApp = MetaDataFactory.getAppFactory().getAppByName(con, appName, true);
			check("X_AppId", anApp, appName, app);
			
			NodeList includeSubs;
			NodeList excludeSubs;

			NodeList list = app.getElementsByTagName("SubscriptionSet");
			if(list.getLength() >  0){
				Node subsetNode = list.item(0);
				initApp(anApp, subsetNode);

				includeSubs = ((Element)subsetNode).getElementsByTagName("IncludeSubscription");
				excludeSubs = ((Element)subsetNode).getElementsByTagName("ExcludeSubscription");

				// A subscription named in both the include and the exclude list is rejected before
				// any change is made.
				checkIncludeExcludeConflicts(includeSubs, excludeSubs, "Name");

				// Includes and reordering run before excludes, so Order values refer to positions
				// before the excluded subscriptions are removed.
				includeSubIntoApp(con, includeSubs, anApp);
				excludeSubFromApp(con, excludeSubs, anApp);

				anApp.update(con);
				con.commit();
			}

		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdApp"), app, ex) );
		}
	}

	/**
	 * Compares the pkTag child of every element in the first list with every element in the
	 * second, and throws DSYT010E at the first equal pair, pointing at the element from the second
	 * list. The comparison is exact and case-sensitive, and elements whose value is null never
	 * conflict.
	 */
	private void checkIncludeExcludeConflicts(NodeList list1, NodeList list2, String pkTag) throws XMLScriptException{
		Element e1, e2;
		String name1, name2;
		int n = list1.getLength();
		int nn;
		for(int i = 0; i < n; i++){
			e1 = (Element)list1.item(i);
			name1 = getAttrib(e1, pkTag);

			nn = list2.getLength();
			for(int ii = 0; ii < nn; ii++){
				e2 = (Element)list2.item(ii);
				name2 = getAttrib(e2, pkTag);

				if(name1 != null && name1.equals(name2)){
					throw new XMLScriptException( Messages.getText(Messages.DSYT010E, null), e2, null);
				}
			}
		}
	}

	/**
	 * A conflict needs the same TargetTable and the same TargetSchema, compared case-sensitively,
	 * so SALES and sales are not treated as a conflict here. Entries of the first list that lack
	 * either value are not checked.
	 */
	private void checkIncludeExcludeTableConflicts(NodeList list1, NodeList list2) throws XMLScriptException{
		Element e1, e2;
		String targetName1, targetSchema1, targetName2, targetSchema2;
		int n = list1.getLength();
		int nn;
		for(int i = 0; i < n; i++){
			e1 = (Element)list1.item(i);
			targetName1 = getAttrib(e1, "TargetTable");
			targetSchema1 = getAttrib(e1, "TargetSchema");

			if(targetName1 != null && targetSchema1 != null){
				nn = list2.getLength();
				for(int ii = 0; ii < nn; ii++){
					e2 = (Element)list2.item(ii);
					targetName2 = getAttrib(e2, "TargetTable");
					targetSchema2 = getAttrib(e2, "TargetSchema");

					if(targetName1.equals(targetName2) && targetSchema1.equals(targetSchema2)){
						throw new XMLScriptException( Messages.getText(Messages.DSYT010E, null), e2, null);
					}
				}
			}
		}
	}

	private void includeSubIntoApp(Connection con, NodeList appSubs, App anApp) throws XMLScriptException, SQLException{

		// Makes two passes over the same IncludeSubscription list: the first adds every named
		// subscription the set lacks, the second applies Order values.
		String subName = null;
		String order = null;
		Element sub = null;

		int index;
		int n = appSubs.getLength();
		for(int i = 0; i < n; i++){
			sub = (Element)appSubs.item(i);

			subName = getAttrib(sub, "Name");
			// Each name must exist as a subscription; a name already in the set is not added
			// twice.
			Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, false);
			check("X_SubId", aSub, subName, sub);

			index = com.ibm.db2ess.metadata.util.Util.findDomainByName(anApp.getSubs(), subName);
			if(index < 0){
				anApp.addSub(aSub);
			}

		}

		// reOrderCount is the lowest zero-based position the next Order may use. Orders must not
		// decrease: Order 1 then 3 gives positions 0 and 2, while 3 then 2 throws DSYT011E. An
		// element without Order raises the floor to its own index, so after such an element at
		// index 2, a later Order of 2 throws.
		int reOrderCount = -1;
		int orderIndex;
		Sub[] existingSubs = anApp.getSubs();
		int n1 = appSubs.getLength();
		for(int i = 0; i < n1; i++){
			sub = (Element)appSubs.item(i);

			subName = getAttrib(sub, "Name");

			order = getAttrib(sub, "Order");
			if(order != null && order.length() != 0){
				// Order is one-based. A non-numeric value throws NumberFormatException, which the
				// calling alter or insert method reports through its generic catch.
				orderIndex = Integer.parseInt(order) - 1;

				if(orderIndex < reOrderCount){
					throw new XMLScriptException( Messages.getText(Messages.DSYT011E, new String[] {String.valueOf(orderIndex), String.valueOf(reOrderCount)}));
				}
				reOrderCount = orderIndex;

				index = com.ibm.db2ess.metadata.util.Util.findDomainByName(existingSubs, subName);
				if(index > -1){
					// reOrder moves the subscription found at index to orderIndex, within the
					// array that getSubs returned after the first pass.
					com.ibm.db2ess.metadata.util.Util.reOrder(existingSubs, index, orderIndex);
				}
			}else{
				if(reOrderCount < i){
					reOrderCount = i;  // excluded from reordering
				}
			}
		}
	}

	/**
	 * Each name must exist as a subscription, which is checked before removal; the removal from
	 * this set itself goes by name.
	 */
	private void excludeSubFromApp(Connection con, NodeList appSubs, App anApp) throws Exception{
		int n = appSubs.getLength();
		for(int i = 0; i < n; i++){
			Element sub = (Element)appSubs.item(i);
			String subName = getAttrib(sub, "Name");

			Sub aSub = MetaDataFactory.getSubFactory().getSubByName(con, subName, false);
			check("X_SubId", aSub, subName, sub);

			anApp.removeSub(subName);
		}
	}

	/**
	 * Reads the Name, Description and Enabled children; Enabled is true only for the exact value
	 * Y.
	 */
	void initGroup(Group g, Node node) throws Exception{
			String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Name".equals(xmlFieldName) ){
					((Domain)g).setName(getValue(child));
				}
				else if( "Description".equals(xmlFieldName) ){
					g.setDescription(getValue(child));
				}
				else if( "Enabled".equals(xmlFieldName) ){
					g.setEnabled("Y".equals(getValue(child)));
				}
			}

	}

	public void alterGroup(Connection con, Element group) throws XMLScriptException, SQLException {
		// The name is read outside the try, and the group must exist before its Group element is
		// examined.
		String groupName = getAttrib(group, "Name");
		try{
			Group g = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, true);
			check("X_GrpId", g, groupName, group);

			NodeList includeApps;
			NodeList excludeApps;

			NodeList list = group.getElementsByTagName("Group");
			if(list.getLength() >  0){
				Node groupNode = list.item(0);
				initGroup(g, groupNode);

				includeApps = ((Element)groupNode).getElementsByTagName("IncludeSubscriptionSet");
				excludeApps = ((Element)groupNode).getElementsByTagName("ExcludeSubscriptionSet");
				checkIncludeExcludeConflicts(includeApps, excludeApps, "Name");

				// Steps run in this order: include and reorder sets, exclude sets, remove data
				// filters, then add data filters. So a filter in both filter lists ends up with
				// the added value.
				includeAppIntoGroup(con, includeApps, g);
				excludeAppFromGroup(excludeApps, g);

				list = ((Element)groupNode).getElementsByTagName("RemoveDataFilter");
				removeDataFilterFromGroup(list, g);

				list = ((Element)groupNode).getElementsByTagName("AddDataFilter");
				addDataFilterIntoGroup(list, g);

				g.update(con);
				con.commit();
			}

		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdGroup"), group, ex) );
		}
	}

	/**
	 * Same two-pass scheme as includeSubIntoApp, applied to subscription sets in a group: add
	 * missing sets, then apply non-decreasing one-based Order values.
	 */
	protected void includeAppIntoGroup(Connection con, NodeList apps, Group g) throws XMLScriptException, SQLException{

		Element app;
		String appName;
		int index;
		String order;
		int orderIndex;
		int n = apps.getLength();
		for(int i = 0; i < n; i++){
			app = (Element)apps.item(i);
			appName = getAttrib(app, "Name");

			App anApp = MetaDataFactory.getAppFactory().getAppByName(con, appName, false);
			check("X_AppId", anApp, appName, app);

			index = com.ibm.db2ess.metadata.util.Util.findDomainByName(g.getApps(), appName);
			if(index < 0){
				g.addApp(anApp); 
			}

		}

		int reOrderCount = -1;
		App[] existingApps = g.getApps();
		int n1 = apps.getLength();
		for(int i = 0; i < n1; i++){
			app = (Element)apps.item(i);

			appName = getAttrib(app, "Name");

			order = getAttrib(app, "Order");
			if(order != null && order.length() != 0){
				orderIndex = Integer.parseInt(order) - 1;

				if(orderIndex < reOrderCount){
					throw new XMLScriptException( Messages.getText(Messages.DSYT011E, new String[] {String.valueOf(orderIndex), String.valueOf(reOrderCount)}));
				}
				reOrderCount = orderIndex;

				index = com.ibm.db2ess.metadata.util.Util.findDomainByName(existingApps, appName);
				if(index > -1){
					com.ibm.db2ess.metadata.util.Util.reOrder(existingApps, index, orderIndex);
				}
			}else{
				if(reOrderCount < i){
					reOrderCount = i;  // excluded from reordering
				}
			}
		}
	}

	/**
	 * Removes sets by name without checking that they exist, unlike excludeSubFromApp.
	 */
	private void excludeAppFromGroup(NodeList apps, Group g) throws Exception{
		Element app;

		int n = apps.getLength();
		for(int i = 0; i < n; i++){
			app = (Element)apps.item(i);
			g.removeApp(getAttrib(app, "Name"));
		}
	}

	/**
	 * An existing group filter of the same name gets the new value; otherwise a new filter is
	 * created and added. A repeat of a name already applied with a non-null value throws DSYT002E,
	 * and the caller rolls back.
	 */
	protected void addDataFilterIntoGroup(NodeList props, Group g) throws Exception{

			HashMap alreadyIncluded = new HashMap();
			int l = props.getLength();
			for(int i = 0; i < l; i++){
				Element prop = (Element)props.item(i);

				String name = getAttrib(prop, "Name");
				String value = getAttrib(prop, "Value");
				DataFilter df = ((PropertyHolder)g).getProperty(name);
				if(alreadyIncluded.get(name) != null){
					throw new XMLScriptException( Messages.getText(Messages.DSYT002E, new String[] {name}), prop, null);
				}

				if(df != null){
					df.setValue(value);
				}else{
					df = g.createDataFilter();
					((Domain)df).setName(name);
					df.setValue(value);

					((PropertyHolder)g).addDataFilter(df);
				}

				alreadyIncluded.put(name, value);
			}
	}

	/**
	 * Passes each RemoveDataFilter name to the group as is.
	 */
	private void removeDataFilterFromGroup(NodeList props, Group g) throws Exception{
		int l = props.getLength();
		for(int i = 0; i < l; i++){
			Element prop = (Element)props.item(i);
			((PropertyHolder)g).removeDataFilter(getAttrib(prop, "Name"));
		}
	}

	/**
	 * Copies the Name, Description, FileAttributes, CommAttributes, Signature and ClassName
	 * children; absent children leave values unchanged.
	 */
	void initAdapter(Adapter adapter, Node node){
		String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Name".equals(xmlFieldName) ){
					((Domain)adapter).setName(getValue(child));
				}
				else if( "Description".equals(xmlFieldName) ){
					adapter.setDescription(getValue(child));
				}
				else if( "FileAttributes".equals(xmlFieldName) ){
					adapter.setFileAttributes(getValue(child));
				}
				else if( "CommAttributes".equals(xmlFieldName) ){
					adapter.setCommAttributes(getValue(child));
				}
				else if( "Signature".equals(xmlFieldName) ){
					adapter.setSignature(getValue(child));
				}
				else if( "ClassName".equals(xmlFieldName) ){
					adapter.setClassname(getValue(child));
				}
			}
	}


	public void alterAdapter(Connection con, Element adapter) throws SQLException, XMLScriptException, SQLException{
		// The adapter must exist, and the first Adapter element inside supplies the new values;
		// nothing is looked up unless that element exists.
		String name = getAttrib(adapter, "Name");
		try{
			NodeList list = adapter.getElementsByTagName("Adapter");
			if(list.getLength() >  0){
				Node node = list.item(0);

				Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterByName(con, name);
				check("X_AdpId", adp, name, adapter);

				initAdapter(adp, node);

				((Domain)adp).update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("DEBUG_Adapter"), adapter, ex) );
		}
	}

	/**
	 * Identity comes from the Database child of the outer element and new values from the first
	 * ReplMirror element. AddCustomLogic and RemoveCustomLogic are searched in the whole outer
	 * element; conflicts on their Name child are rejected, and includes run before excludes.
	 */
	public void alterReplMirror(Connection con, Element replMirror) throws SQLException, XMLScriptException{
		try{
			NodeList list = replMirror.getElementsByTagName("ReplMirror");
			if(list.getLength() >  0){
				Node node = list.item(0);

				String database = getAttrib(replMirror, "Database");

				ReplMirror rm = MetaDataFactory.getMirrorFactory().getReplMirror(con, database);
				check("X_DprMirrId", rm, database, replMirror);

				initJdbcOrReplMirror(rm, node);

				NodeList includeCustomLogicList = replMirror.getElementsByTagName("AddCustomLogic");
				NodeList excludeCustomLogicList = replMirror.getElementsByTagName("RemoveCustomLogic");

				checkIncludeExcludeConflicts(includeCustomLogicList, excludeCustomLogicList, "Name");

				includeCustomLogics(con, includeCustomLogicList, rm);
				excludeCustomLogics(con, excludeCustomLogicList, rm);

				rm.update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdReplMirr"), replMirror, ex) );
		}
	}

	/**
	 * Copies the Database, UserId, Password, Driver and ControlTableSpace children; absent
	 * children leave values unchanged.
	 */
	void initJdbcMaster(JdbcMaster jm, Node node){
		String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Database".equals(xmlFieldName) ){
					((DataSource)jm).setDatabase(getValue(child));
				}
				else if( "UserId".equals(xmlFieldName) ){
					((DataSource)jm).setUserid(getValue(child));
				}
				else if( "Password".equals(xmlFieldName) ){
					((DataSource)jm).setPassword(getValue(child));
				}
				else if( "Driver".equals(xmlFieldName) ){
					((DataSource)jm).setDriver(getValue(child));
				}
				else if( "ControlTableSpace".equals(xmlFieldName) ){
					jm.setControlTableSpace(getValue(child));
				}
			}
	}

	/**
	 * Keyed by the Database and Driver children of the outer element. The first JdbcMaster element
	 * may change both, including the key values themselves.
	 */
	public void alterJdbcMaster(Connection con, Element jdbcMaster) throws SQLException, XMLScriptException{
		try{
			NodeList list = jdbcMaster.getElementsByTagName("JdbcMaster");
			if(list.getLength() >  0){
				Node node = list.item(0);

				String database = getAttrib(jdbcMaster, "Database");
				String driver = getAttrib(jdbcMaster, "Driver");

				JdbcMaster jm = MetaDataFactory.getMasterFactory().getJdbcMaster(con, database, driver);
				check("X_JdbcMastId", jm, database, jdbcMaster);

				initJdbcMaster(jm, node);
				((Domain)jm).update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdJdbcMast"), jdbcMaster, ex) );
		}
	}

	/**
	 * Copies the Database, System, Instance, UserId, Password and DatabaseAlias children; absent
	 * children leave values unchanged.
	 */
	void initReplMaster(ReplMaster rm, Node node){
		String xmlFieldName;
			Node child;

			NodeList list = node.getChildNodes();
			int l = list.getLength();
			for( int i=0; i< l; i++){
				child = list.item(i);
				if( child.getNodeType() == Node.ELEMENT_NODE ){
					xmlFieldName = child.getNodeName();
				}else{
					continue;
				}

				if( "Database".equals(xmlFieldName) ){
					rm.setDatabase(getValue(child));
				}
				else if( "System".equals(xmlFieldName) ){
					rm.setSystem(getValue(child));
				}
				else if( "Instance".equals(xmlFieldName) ){
					rm.setInstance(getValue(child));
				}
				else if( "UserId".equals(xmlFieldName) ){
					((DataSource)rm).setUserid(getValue(child));
				}
				else if( "Password".equals(xmlFieldName) ){
					((DataSource)rm).setPassword(getValue(child));
				}
				else if( "DatabaseAlias".equals(xmlFieldName) ){
					rm.setDatabaseAlias(getValue(child));
				}
			}
	}

	/**
	 * A replication master is found by system, instance and database from the outer element, then
	 * updated from its first ReplMaster element.
	 */
	public void alterReplMaster(Connection con, Element replMaster) throws SQLException, XMLScriptException{
		try{
			NodeList list = replMaster.getElementsByTagName("ReplMaster");
			if(list.getLength() >  0){
				Node node = list.item(0);

				String database = getAttrib(replMaster, "Database");
				String system = getAttrib(replMaster, "System");
				String instance = getAttrib(replMaster, "Instance");

				ReplMaster rm = MetaDataFactory.getMasterFactory().getReplMaster(con, system, instance, database);
				check("X_DprMastId", rm, database, replMaster);

				initReplMaster(rm, node);
				((Domain)rm).update(con);
				con.commit();
			}
		}catch(XMLScriptItemDoesNotExistException ex){
			con.rollback();
			onException(ex);
		}catch(Exception ex){
			con.rollback();
			onException( new XMLScriptException(StrUtil.getTextMessage("X_UpdReplMast"), replMaster, ex) );
		}
	}

  ////////////////////////////////////////////////////////////////////////////////
  // Initializes a mirror from the child elements of the given node
  // Used for both ReplMirror and JdbcMirror
  void initJdbcOrReplMirror(Mirror jm, Node updatesNode) throws XMLScriptException{
    // Shared by both mirror kinds. SyncWindow falls back to 3600 only when its value is a NULL
    // element; an empty SyncWindow element fails to parse.
    NodeList items = updatesNode.getChildNodes();
    int i,count;
    for (i=0,count=items.getLength();i<count;i++)     {
      Node aNode=items.item(i);
      if (aNode.getNodeType()==Node.ELEMENT_NODE){
        String xmlFieldName=aNode.getNodeName();
        //================================================================================
        if ("Database".equals(xmlFieldName))                               
          ((DataSource)jm).setDatabase(getValue(aNode));                                  
        else if ("Driver".equals(xmlFieldName))                            
          ((DataSource)jm).setDriver(getValue(aNode));                                    
        else if ("UserId".equals(xmlFieldName))                            
          ((DataSource)jm).setUserid(getValue(aNode));                                    
        else if ("Password".equals(xmlFieldName))                          
          ((DataSource)jm).setPassword(getValue(aNode));                                  
        else if ("SyncWindow".equals(xmlFieldName))                        
          jm.setSyncWindow(getValueAsInt(aNode,"3600"));                                               

      }
    }

  }

  ////////////////////////////////////////////////////////////////////////////////
  // Alters JdbcMirror in CCD
  public void alterJdbcMirror(Connection con, Element jdbcMirror) 
    throws SQLException, XMLScriptException
  {
    // Keyed by the Database and Driver children; custom logic changes are searched in the whole
    // element and applied before the single update and commit.
    try {      
      // <JdbcMirror/> element
      NodeList list = jdbcMirror.getElementsByTagName("JdbcMirror");
      if (list.getLength()>0) {
        Node updatesNode = list.item(0);
        JdbcMirror jm;
        String database=getAttrib(jdbcMirror, "Database");
        String driver  =getAttrib(jdbcMirror, "Driver");
        jm = MetaDataFactory.getMirrorFactory().getJdbcMirror(con,database,driver);
        check("X_JdbcMirrId",jm,database,jdbcMirror);        
        initJdbcOrReplMirror(jm, updatesNode);

        NodeList includeCustomLogicList=jdbcMirror.getElementsByTagName("AddCustomLogic");
        NodeList excludeCustomLogicList=jdbcMirror.getElementsByTagName("RemoveCustomLogic");
        checkIncludeExcludeConflicts(includeCustomLogicList, excludeCustomLogicList, "Name");        

        includeCustomLogics(con,includeCustomLogicList,jm);
        excludeCustomLogics(con,excludeCustomLogicList,jm);

        jm.update(con);      
        con.commit();        
      }
    } catch (XMLScriptItemDoesNotExistException ex) {
      con.rollback();
      onException(ex);
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_UpdJdbcMirr"),jdbcMirror,ex));
    }
  }

  
  /**
   * Maps the three built-in adapter names to fixed ids and returns null for any other name.
   * createSub compares against the same id this method returns for DSYJDBC.
   */
  private String getAdapterIdFromSignature(String signature) {
    String retVal = null;
    if ("DSYJDBC".equals(signature)) {
      retVal = "00000000000000000000000002";
    } else if ("DSYDPROPR".equals(signature)) {
      retVal = "00000000000000000000000001";
    }  else if ("DSYFILE".equals(signature)) {
      retVal = "00000000000000000000000000";
    } 
      
    return retVal;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Inserts Adapter in CCD
  public void insertAdapter(Connection con, Node adapter) 
    throws XMLScriptException, SQLException
  {
    
    // The Name child also serves as the key for a fixed id; other names leave the id as
    // createAdapter produced it. Only SQLException is caught here, split into already-exists for
    // code -803 and a general insert failure.
    String name = getAttrib(adapter, "Name");
    try {      
      Adapter a = MetaDataFactory.getAdapterFactory().createAdapter();
      String id = getAdapterIdFromSignature(name);

      if (id != null) {
        ((Domain)a).setId(id);
      }
      initAdapter(a, adapter);      
      ((Domain)a).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_AdaptEx");
        onException(new XMLScriptAlreadyExistsException(msg,adapter,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InstAdapt");
        onException(new XMLScriptException(msg,adapter,ex));
      }        
    }
  }

  
  ////////////////////////////////////////////////////////////////////////////////
  // Creates JdbcMaster in CCD
  public void insertJdbcMaster(Connection con, Node jdbcMaster) 
    throws SQLException, XMLScriptException
  {
    // The Driver child is passed to the factory, and initJdbcMaster sets it again from the same
    // node if present.
    String driver = getAttrib(jdbcMaster, "Driver");
    try {      
      JdbcMaster m = MetaDataFactory.getMasterFactory().createJdbcMaster(driver);
      initJdbcMaster(m, jdbcMaster);
      ((CustomLogicHolder)m).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_MasterDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,jdbcMaster,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMasterDB");
        onException(new XMLScriptException(msg,jdbcMaster,ex));
      }
    } 
  }

  ////////////////////////////////////////////////////////

  // Creates ReplMaster in CCD
  public void insertReplMaster(Connection con, Node replMaster) 
    throws SQLException, XMLScriptException
  {
    // Created empty and filled from the node's children before the insert; a duplicate key is
    // reported as an existing master.
    try {      
      ReplMaster rm = MetaDataFactory.getMasterFactory().createReplMaster();
      initReplMaster(rm, replMaster);
      ((CustomLogicHolder)rm).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_MasterDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,replMaster,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMasterDB");
        onException(new XMLScriptException(msg,replMaster,ex));
      }
    } 
  }

  ////////////////////////////////////////////////////////

  // Creates JdbcMirror in CCD
  public void insertJdbcMirror(Connection con, Element jdbcMirror) 
    throws SQLException, XMLScriptException
  {
    // AddCustomLogic entries anywhere in the element are attached to the mirror before the insert
    // call.
    try {      
      JdbcMirror jm = MetaDataFactory.getMirrorFactory().createJdbcMirror();
      initJdbcOrReplMirror(jm, jdbcMirror);

      NodeList customLogicList=jdbcMirror.getElementsByTagName("AddCustomLogic");
      includeCustomLogics(con, customLogicList, jm);
 
      ((CustomLogicHolder)jm).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_MirrorDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,jdbcMirror,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMirrorDB");
        onException(new XMLScriptException(msg,jdbcMirror,ex));
      }
    } 
  }

  ////////////////////////////////////////////////////////

  // Creates ReplMirror in CCD
  public void insertReplMirror(Connection con, Node replMirror) 
    throws SQLException, XMLScriptException
  {
    // Unlike insertJdbcMirror, custom logic elements are not read here.
    try {      
      ReplMirror rm = MetaDataFactory.getMirrorFactory().createReplMirror();
      initJdbcOrReplMirror(rm, replMirror);
      ((CustomLogicHolder)rm).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_MirrorDBEx");
        onException(new XMLScriptAlreadyExistsException(msg,replMirror,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsMirrorDB");
        onException(new XMLScriptException(msg,replMirror,ex));
      }

    } 
  }

  ////////////////////////////////////////////////////////
  
  // Insert Group
  public Group insertGroup(Connection con, Element group) 
    throws XMLScriptException, SQLException
  {
    // Returns the inserted group, or null after a failure has been rolled back and reported. Data
    // filters are added before subscription sets are included, and both are read from descendants
    // of the element.
    try {
      Group g;
      g = MetaDataFactory.getGroupFactory().createGroup();
      initGroup(g, group);
      NodeList props=group.getElementsByTagName("AddDataFilter");
      
      addDataFilterIntoGroup(props, g);
  
      NodeList apps=group.getElementsByTagName("IncludeSubscriptionSet");
      includeAppIntoGroup(con,apps,g);
      g.insert(con);
      con.commit();
      return g;
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_GrpEx");
        onException(new XMLScriptAlreadyExistsException(msg,group,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsGrp");
        onException(new XMLScriptException(msg,group,ex));
      }            
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsGrp"),group,ex));
    }    
    return null;
  }

  ////////////////////////////////////////////////////////

  // Insert Application
  public void insertApplication(Connection con, Element app) 
    throws XMLScriptException, SQLException
  {
    // Subscription sets are built from their own fields plus IncludeSubscription entries, then
    // inserted and committed as one action.
    try {
      App anApp;
      anApp = MetaDataFactory.getAppFactory().createApp();
      initApp(anApp, app);
      NodeList subs=app.getElementsByTagName("IncludeSubscription");
      includeSubIntoApp(con,subs,anApp);
      anApp.insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_SubSetEx");
        onException(new XMLScriptAlreadyExistsException(msg,app,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSubSet");
        onException(new XMLScriptException(msg,app,ex));
      }        
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSubSet"),app,ex));
    }
  }

  ////////////////////////////////////////////////////////

  public Sub createSub(Connection con, Node sub) throws XMLScriptException, SQLException, Exception {

    // Builds an unsaved subscription for the adapter named by the SubAdapter child, which must
    // exist. When that adapter has the fixed id used for DSYJDBC, an RDbSub is created, with the
    // boolean set to false only for an AddUploadSubscription element; other adapters get a plain
    // Sub. initSub then fills the common fields from the same node.
    String adapterName = getAttrib(sub,"SubAdapter");
    Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterByName(con,adapterName);    
    check("X_AdpId",adp,adapterName,sub);
    Sub aSub = null;
    
    if (((Domain)adp).getId().equals("00000000000000000000000002"))   {       // DSYJDBC        
      aSub = MetaDataFactory.getSubFactory().createRDbSub(adp,!sub.getNodeName().equals("AddUploadSubscription"));    
    } else {      
      aSub = MetaDataFactory.getSubFactory().createSub(adp);
    }
    initSub(con, aSub, sub);

    return aSub;
  }

  ////////////////////////////////////////////////////////

  // Inserts a file subscription
  public void insertFileSub(Connection con, Node fileSub) 
    throws XMLScriptException, SQLException
  {
    // Source and target come straight from the SourceFileName and TargetFileName children, without
    // the target recomputation done in initFileSub. A missing source file only produces a warning.
    try {      
      Sub aSub = createSub(con, fileSub);
      FileSub fs = (FileSub) aSub;
      fs.setSource(getAttrib(fileSub, "SourceFileName"));
      fs.setTarget(getAttrib(fileSub, "TargetFileName"));
      checkFileExistsAndReportIfNot(fs.getSource());

      onSendBackMessage(StrUtil.getTextMessage("X_UpdtCtlDb", ((Domain)aSub).getName()));
      fs.insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,fileSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,fileSub,ex));
      }        
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),fileSub,ex));
    }
  }

  ////////////////////////////////////////////////////////

  // Inserts a custom subscription
  public void insertCustomSub(Connection con, Node customSub) 
    throws XMLScriptException, SQLException
  {
    // The custom payload comes from initCustomSub, so a Base64-encoded Other element is stored
    // decoded.
    try {      
      Sub aSub = createSub(con, customSub);
      initCustomSub(con,(CustomSub) aSub, customSub);
      onSendBackMessage(
        StrUtil.getTextMessage("X_UpdtCtlDb",((Domain)aSub).getName()));
      ((Domain)aSub).insert(con);
      con.commit();
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,customSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,customSub,ex));
      }        
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),customSub,ex));
    }
  }

  ////////////////////////////////////////////////////////

  // Inserts a JDBC subscription
  public void insertJdbcSub(Connection con, Element jdbcSub) 
    throws XMLScriptException, SQLException
  {
    // Steps in order: reject a taken name, build and fill the subscription, check both databases,
    // prepare the AddTable tables, create through the metadata layer, then create mirror-only
    // indexes on the mirror. initTables throws DSYT013E when there is no AddTable element, so a
    // JDBC subscription needs at least one table.
    DSYDatabase masterDb=null;
    DSYDatabase mirrorDb=null;
    String subName = getAttrib(jdbcSub,"Name");

    try {
      // fail early if a subscription with this name already exists
      if (executeForObject(con, SQL_GET_SUB_ID, subName)!=null) {
        // This XMLScriptException is not one of the already-exists types, so it ends in the
        // generic catch and is reported wrapped with X_InsSub.
        throw new XMLScriptException(StrUtil.getTextMessage("X_SubEx"));
      }
      
      JdbcSub jSub = (JdbcSub) createSub(con, jdbcSub);
      initJdbcSub(con, jSub, jdbcSub);

      String replicateAttr = getXMLAttrib(jdbcSub,"Replicate","TRUE");
      if ("TRUE".equalsIgnoreCase(replicateAttr))       
        jSub.setBlockUntilReplicate(false);
      else
        jSub.setBlockUntilReplicate(true);

      Master master = jSub.getMaster();
      Mirror mirror = jSub.getMirror();

      // check connectivity to the master and the mirror
      masterDb = checkMasterConnectionForSub(master, jSub.getName());
      mirrorDb = checkMirrorConnectionForSub(mirror, jSub.getName());


      // indexes to be created in the mirror database are collected here
      ArrayList mirrorIndexesToCreate = new ArrayList();

      NodeList includeTables = jdbcSub.getElementsByTagName("AddTable");
      initTables(con, includeTables, jdbcSub, jSub, mirrorIndexesToCreate, TABLE_ACTION_TYPE_INCLUDE);

      jSub.create(con, new ProgressMonitor());

      Connection mirrCon=null;
      try {
        // create the collected indexes in the mirror database
        mirrCon = mirrorDb.getConnection();
        // A null mirror connection becomes CannotConnectToDatabaseException, which is reported
        // through the generic catch.
        if (mirrCon==null) throw new CannotConnectToDatabaseException(mirror);
        createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
        mirrCon.commit();
      } finally {
        mirrorDb.release(mirrCon);
      }

    } catch (IndexAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_IndEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (TableAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_TblEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (ColumnAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_ColEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (SubscriptionAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_SubEx");
      onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
    } catch (XMLScriptAlreadyExistsException ex) {
      con.rollback();
      onException(ex);
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,jdbcSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,jdbcSub,ex));
      }        
    } catch (DatabaseSchemaException ex) {      
      con.rollback();      
      onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"),jdbcSub,ex));
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),jdbcSub,ex));
    }
    // !!!!! DO NOT COMMIT!!!!!
  }
  
  /**
   * Same sequence as insertJdbcSub, except that only the mirror's connectivity is checked before
   * the tables are prepared.
   */
  public void insertReplSub(Connection con, Element replSub) 
    throws XMLScriptException, SQLException
  {
    DSYDatabase mirrorDb=null;

    String subName = getAttrib(replSub,"Name");
    try {
      // fail early if a subscription with this name already exists
      if (executeForObject(con, SQL_GET_SUB_ID, subName)!=null) {
        throw new XMLScriptException(StrUtil.getTextMessage("X_SubEx"));
      }

      DProprSub rSub = (DProprSub) createSub(con, replSub);
      initReplSub(con, rSub, replSub);
     
      String replicateAttr = getXMLAttrib(replSub,"Replicate","TRUE");
      if ("TRUE".equalsIgnoreCase(replicateAttr))       
        rSub.setBlockUntilReplicate(false);
      else
        rSub.setBlockUntilReplicate(true);

      Mirror mirror = rSub.getMirror();

      // check connectivity to the mirror
      mirrorDb = checkMirrorConnectionForSub(mirror, rSub.getName());

      // indexes to be created in the mirror database are collected here
      ArrayList mirrorIndexesToCreate = new ArrayList();

      NodeList includeTables = replSub.getElementsByTagName("AddTable");
      initTables(con, includeTables, replSub, rSub, mirrorIndexesToCreate, TABLE_ACTION_TYPE_INCLUDE);

      rSub.create(con, new ProgressMonitor());

      Connection mirrCon=null;
      try {
        // create the collected indexes in the mirror database

        mirrCon = mirrorDb.getConnection();
        if (mirrCon==null) throw new CannotConnectToDatabaseException(mirror);
        createIndexesInMirrorDb(mirrCon, mirrorIndexesToCreate);
        mirrCon.commit();
      } finally {
        mirrorDb.release(mirrCon);
      }

    } catch (IndexAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_IndEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (TableAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_TblEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (ColumnAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_ColEx",((DomainSQLException)ex).getDomain().getName());
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (SubscriptionAlreadyExistsException ex) {
      con.rollback();
      String msg=StrUtil.getTextMessage("X_SubEx");
      onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
    } catch (XMLScriptAlreadyExistsException ex) {
      con.rollback();
      onException(ex);
    } catch (SQLException ex) {
      con.rollback();
      String msg;
      if (ex.getErrorCode()==ERR_CODE_SQL_ALREADY_EXIST) {
        msg=StrUtil.getTextMessage("X_SubEx");
        onException(new XMLScriptAlreadyExistsException(msg,replSub,ex));
      } else {
        msg=StrUtil.getTextMessage("X_InsSub");
        onException(new XMLScriptException(msg,replSub,ex));
      }        
    } catch (DatabaseSchemaException ex) {      
      con.rollback();      
      onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"),replSub,ex));
    } catch (Exception ex) {
      con.rollback();
      onException(new XMLScriptException(
        StrUtil.getTextMessage("X_InsSub"),replSub,ex));
    }
    // !!!!! DO NOT COMMIT!!!!!
  }

	/**
	 * Signals that the source table has no primary key
	 */
	static class NoPrimaryKeyException extends DatabaseSchemaException {
		/**
		 * A subtype of DatabaseSchemaException, so callers report it with the X_MastNtMatch
		 * message.
		 */
		NoPrimaryKeyException(String msg, Node node) {
			super(msg, node);
		}

	}

	/**
	 * Initializes the DProprSub objects <code>Master</code> and
	 * <code>Mirror</code> (must exist within a repository)
	 */
	void initReplSub(Connection con, DProprSub rSub, Node updatesNode)
			throws XMLScriptItemDoesNotExistException, SQLException {
		// MasterDb is resolved together with the sibling MasterSystem and MasterInstance children;
		// a missing master is reported as [system - instance - database]. Master and mirror are
		// both fetched again from MetaData by id before being set, and ApplyQualifier and TargetDb
		// are copied as text.
		NodeList items = updatesNode.getChildNodes();
		int count = items.getLength();
		for (int i = 0; i < count; i++) {
			Node aNode = items.item(i);
			if (aNode.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String xmlFieldName = aNode.getNodeName();
			if ("MasterDb".equals(xmlFieldName)) {
				String database = getValue(aNode);
				String system = getAttrib(updatesNode, "MasterSystem");
				String instance = getAttrib(updatesNode, "MasterInstance");

				Domain replMaster = MetaDataFactory.getMasterFactory()
						.getReplMaster(con, system, instance, database);
				check("X_DprMastId", replMaster, new Object[] { system,
						instance, database }, updatesNode);
				Master m = MetaData.getMasterById(con, replMaster
						.getId());
				((RDbSub) rSub).setMaster(m);
			} else if ("MirrorDb".equals(xmlFieldName)) {
				String database = getValue(aNode);
				Mirror m = MetaDataFactory.getMirrorFactory()
						.getReplMirror(con, database);
				check("X_DprMirrId", m, database, updatesNode);
				m = MetaData.getMirrorById(con, ((Domain) m).getId());
				((RDbSub) rSub).setMirror(m);
			} else if ("TargetDb".equals(xmlFieldName)) {
				((RDbSub) rSub).setTargetDatabase(getValue(aNode));
			} else if ("ApplyQualifier".equals(xmlFieldName)) {
				rSub.setApplyQualifier(getValue(aNode));
			}
		}
	}

	/**
	 * Checks every table against the master before a save. The master-to-mirror where clause must
	 * validate, the table must have columns, and each replicated column's type, after mapping
	 * unsupported types for the source driver, must be supported. The first failure throws a plain
	 * Exception, which callers report as a general failure.
	 */
	private void verifyColDataTypes(Connection mastCon, String srcDriver,
			List tables) throws Exception {
		RDbTypeMappingsProperties mappings = RDbTypeMappingsProperties
				.getSingleInstance();
		int count = tables.size();
		for (int i = 0; i < count; i++) {
			RDbTableInfo tableInfo = (RDbTableInfo) tables.get(i);
			// validate filter
			String err;
			if ((err = tableInfo.validateWhere_clause_MasterToMirror(mastCon)) != null)
				throw new Exception(err);
			RDbColumnInfo[] cols = tableInfo.getColumns();
			int colNum = cols.length;
			if (colNum == 0)
				throw new Exception("Table "
						+ ((SubTable) tableInfo).getTargetSchema() + '.'
						+ ((SubTable) tableInfo).getTargetTable()
						+ " has no columns associated with it.");
			for (int j = 0; j < colNum; j++) {
				if (!cols[j].isReplicate())
					continue;
				// The mapping is applied to cloneIt's result, and only the support check reads it;
				// non-replicated columns are skipped.
				RDbColumnInfo colInfo = (RDbColumnInfo) cols[j].cloneIt();
				colInfo = mappings.mapUnsupported(colInfo, srcDriver);
				if (!colInfo.isTypeSupported()) {
					throw new Exception(Messages.getText(Messages.DSYT012E,
							new String[] { colInfo.getName(),
									colInfo.getTypeName() }));
				}
			}
		}
	}

	/**
	 * Writes driver details and identifier case handling of a connection to the trace when info
	 * tracing is on. Failures are only traced, so a connectivity check never fails because of this
	 * method.
	 */
	private void traceMetaDataProps(Connection con) {
		try {
			DatabaseMetaData md = con.getMetaData();
			if (DSYUtilities.tracingInfo()) {
				final String methodName = "traceMetaDataProps";
				DSYUtilities.traceInfo("DBAccess", methodName, "Driver name="
						+ md.getDriverName());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"Driver version=" + md.getDriverVersion());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"Database Product name="
								+ md.getDatabaseProductName());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"Database Product version="
								+ md.getDatabaseProductVersion());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"supportsMixedCaseIdentifiers="
								+ md.supportsMixedCaseIdentifiers());
				DSYUtilities
						.traceInfo("DBAccess", methodName,
								"supportsMixedCaseQuotedIdentifiers="
										+ md
												.supportsMixedCaseQuotedIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesLowerCaseIdentifiers="
								+ md.storesLowerCaseIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesUpperCaseIdentifiers="
								+ md.storesUpperCaseIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesMixedCaseIdentifiers="
								+ md.storesMixedCaseIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesLowerCaseQuotedIdentifiers="
								+ md.storesLowerCaseQuotedIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesUpperCaseQuotedIdentifiers="
								+ md.storesUpperCaseQuotedIdentifiers());
				DSYUtilities.traceInfo("DBAccess", methodName,
						"storesMixedCaseQuotedIdentifiers="
								+ md.storesMixedCaseQuotedIdentifiers());
			}
		} catch (Exception e) {
			DSYUtilities.traceException("DBAccess", "traceMetaDataProps", e);
		}
	}

	/**
	 * Proves the master is reachable by opening and releasing one connection, then returns the
	 * DSYDatabase so the caller can open further connections later. A null database or a null
	 * connection throws with X_NtConnMast2, naming the database and the subscription.
	 */
	private DSYDatabase checkMasterConnectionForSub(Master ds, String subName)
			throws Exception {
		// Connect to the database to make sure that it is active.
		DSYDatabase mdb = ((DataSource) ds).connect();
		if (mdb == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMast2",
					((DataSource) ds).getDatabase(), subName));
		Connection con = mdb.getConnection();
		if (con == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMast2",
					((DataSource) ds).getDatabase(), subName));
		traceMetaDataProps(con);
		mdb.releaseConnection(con);
		return mdb;
	}

	/**
	 * Same check for the mirror, failing with X_NtConnMirr2.
	 */
	private DSYDatabase checkMirrorConnectionForSub(Mirror ds, String subName)
			throws Exception {
		// Connect to the database to make sure that it is active.
		DSYDatabase mdb = ((DataSource) ds).connect();
		if (mdb == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMirr2",
					((DataSource) ds).getDatabase(), subName));
		Connection con = mdb.getConnection();
		if (con == null)
			throw new Exception(StrUtil.getTextMessage("X_NtConnMirr2",
					((DataSource) ds).getDatabase(), subName));
		traceMetaDataProps(con);
		mdb.releaseConnection(con);
		return mdb;
	}

	/**
	 * Insert a Upload subscription into the repository.
	 */
	public void insertUploadSub(Connection con, Element uploadSub)
			throws XMLScriptException, SQLException {
		// MasterDb and MasterDriver default to empty strings, and the master must exist before the
		// subscription is built. Tables come from AddTable descendants with no mirror index list.
		// After the column checks against the master, the subscription is inserted, committed, and
		// only then handed to ImmeSyncEngine.setup.
		String subName = getAttrib(uploadSub, "Name");
		String mastName = getAttrib(uploadSub, "MasterDb", "");
		String mastDriver = getAttrib(uploadSub, "MasterDriver", "");
		try {
			Master master = MetaDataFactory.getMasterFactory().getJdbcMaster(
					con, mastName, mastDriver);
			check("X_JdbcMastId", master, new Object[] { mastName, mastDriver },
					uploadSub);
			onSendBackMessage(StrUtil.getTextMessage("X_UpdtCtlDb", subName));
			// createSub sees the AddUploadSubscription tag and passes false when the adapter is
			// the JDBC one.
			UploadSub uSub = (UploadSub) this.createSub(con, uploadSub);
			((RDbSub) uSub).setMaster(master);
			DSYDatabase masterDb = checkMasterConnectionForSub(master,
					((Domain) uSub).getName());
			NodeList includeTables = uploadSub.getElementsByTagName("AddTable");
			// 0: include the tables as new ones
			initTables(con, includeTables, uploadSub, uSub, null, TABLE_ACTION_TYPE_INCLUDE);
			Connection masterCon = null;
			try {
				masterCon = masterDb.getConnection();
				// validate the table filters and column data types against the master
				verifyColDataTypes(masterCon,
						((DataSource) master).getDriver(), Arrays
								.asList(((RDbSub) uSub).getTables()));
			} // end of try
			finally {
				masterDb.release(masterCon);
			} // end of finally
			((JdbcSub) uSub).insert(con);
			con.commit();
			// Setup runs after the commit, so if it throws, the inserted subscription remains and
			// the failure is reported through the generic catch.
			ImmeSyncEngine.setup(uSub);
		} catch (TableAlreadyExistsException ex) {
			con.rollback();
			String msg = StrUtil.getTextMessage("X_TblEx", ((DomainSQLException) ex)
					.getDomain().getName());
			onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
		} catch (ColumnAlreadyExistsException ex) {
			con.rollback();
			String msg = StrUtil.getTextMessage("X_ColEx", ((DomainSQLException) ex)
					.getDomain().getName());
			onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
		} catch (SubscriptionAlreadyExistsException ex) {
			con.rollback();
			String msg = StrUtil.getTextMessage("X_SubEx");
			onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
		} catch (SQLException ex) {
			con.rollback();
			String msg;
			if (ex.getErrorCode() == ERR_CODE_SQL_ALREADY_EXIST) {
				msg = StrUtil.getTextMessage("X_SubEx");
				onException(new XMLScriptAlreadyExistsException(msg, uploadSub, ex));
			} else {
				msg = StrUtil.getTextMessage("X_InsSub");
				onException(new XMLScriptException(msg, uploadSub, ex));
			}
		} catch (DatabaseSchemaException ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_MastNtMatch"),
					uploadSub, ex));
		} catch (Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_InsSub"), uploadSub,
					ex));
		}
	}

	/**
	 * Tables are matched by TargetSchema and TargetTable exactly as written, then once more after
	 * unescaping both with the DB2 identifier rules. A table that is still not found is only noted
	 * in debug output, so removing an absent table is not an error.
	 */
	void excludeTablesFromSub(Connection con, NodeList excludeTables,
			RDbSub rdbSub) throws SQLException, XMLScriptException {
		Element table = null;
		int tCount = excludeTables.getLength();
		for (int k = 0; k < tCount; k++) {
			table = (Element) excludeTables.item(k);
			String schema = getAttrib(table, "TargetSchema", "");
			String tableName = getAttrib(table, "TargetTable", "");

			Debug.print("Want to remove table with name: schema=" + schema
					+ ", table=" + tableName);
			Debug.print("Tables of this subscription are: "
					+ DSYUtilities.toCompareString(rdbSub.getTables()));

			RDbTableInfo t = rdbSub.getTable(schema, tableName);
			if (t == null) {
				// we might use wrong case there, unescape the name and try
				// again
				IdentifierStringHandler identifierHandler = new DB2IdentifierStringHandler();
				if (schema != null)
					schema = identifierHandler.unescape(schema);
				if (tableName != null)
					tableName = identifierHandler.unescape(tableName);
				t = rdbSub.getTable(schema, tableName);
			}
			if (t != null) {
				rdbSub.removeTable(t);
				Debug.print("Removed table " + t.getName()
						+ " from subscription " + ((Domain) rdbSub).getName());
			} else {
				Debug.print("Table " + tableName
						+ " is not found in subscription " + ((Domain) rdbSub).getName()
						+ ". Ignoring request to remove table.");
			}
		}
	}

	/**
	 * TABLE_ACTION_TYPE_INCLUDE adds the tables to the subscription, TABLE_ACTION_TYPE_ALTER
	 * alters tables that the subscription already has.
	 */
	private void initTables(Connection con, NodeList tables, Element sub,
			RDbSub rdbSub, List mirrorOnlyIndexes, int actionType)
			throws Exception {
		// Fails with DSYT013E when given no table elements, which the insert methods reach when
		// the script has no AddTable.
		if (tables.getLength() == 0) {
			throw new Exception(Messages.getText(
					Messages.DSYT013E, new String[] { ((Domain) rdbSub).getName() }));
		}
		// get list of available tables for this master
		DataSource master = rdbSub.getTableDataSource();
		// Identifiers are unescaped with the rules of the data source that holds the source
		// tables.
		IdentifierStringHandler identifierHandler = master
				.getIdentifierStringHandler();
		DSYDatabase masterDb = null;
		Connection masterConn = null;
		DatabaseMetaData metaData = null;
		try {
			// Without a master connection, metaData stays null; the existence and primary key
			// checks below are then skipped, and loadColumns receives null metadata.
			masterDb = master.connect();
			masterConn = masterDb.getConnection();
			if (masterConn != null) {
				metaData = masterConn.getMetaData();
			}
			// Available tables are read once here and reloaded at most once for each missing
			// table.
			Map availableTables = master.getMapOfAvailableTables(metaData);

			TableFactory tableFactory = rdbSub.getTableFactory();
			int n = tables.getLength();
			for (int j = 0; j < n; j++) {
				Element table = (Element) tables.item(j);
				// Target names are upper-cased before the lookup, so sales and SALES name the same
				// subscription table.
				String targetSchema = getAttrib(table, "TargetSchema", "")
						.toUpperCase();
				String targetTable = getAttrib(table, "TargetTable", "")
						.toUpperCase();
				RDbTableInfo rdbTable = rdbSub.getTable(
						targetSchema, targetTable);
				if (actionType == TABLE_ACTION_TYPE_INCLUDE) {
					// Including a table the subscription already has throws
					// TableAlreadyExistsException. A new table is appended and its order set to
					// its index, for example 2 when it becomes the third table.
					if (rdbTable != null)
						throw new TableAlreadyExistsException(Messages
								.getText(Messages.DSYT015E, new String[] {
										((SubTable) rdbTable)
												.getFullSourceTableName(),
										((Domain) rdbSub).getName() }));
					rdbTable = tableFactory.createTable();
					rdbSub.addTable(rdbTable);
					((SubTable) rdbTable).setOrder(rdbSub.getTables().length
							- 1);

					Debug
							.print("Adding table "
									+ ((SubTable) rdbTable)
											.getFullSourceTableName()
									+ " to subscription "
									+ ((Domain) rdbSub).getName());
					onSendBackMessage(Messages.getText(Messages.DSYT014I, new String[] {
							targetSchema + '.' + targetTable, ((Domain) rdbSub).getName() }));
				} else if (actionType == TABLE_ACTION_TYPE_ALTER) {
					// Altering requires the table to exist. The values to change then come from
					// the first Table element inside AlterTable, which replaces table for the rest
					// of this iteration.
					if (rdbTable == null)
						throw new XMLScriptItemDoesNotExistException(Messages
								.getText(Messages.DSYT016E, new String[] {
										targetSchema + '.' + targetTable,
										((Domain) rdbSub).getName() }), table,
								null);
					NodeList list = table.getElementsByTagName("Table");
					table = (Element) list.item(0);
					onSendBackMessage(Messages.getText(Messages.DSYT017I, new String[] {
							((SubTable) rdbTable).getFullSourceTableName(),
							((Domain) rdbSub).getName() }));
				} else {
					throw new IllegalArgumentException("actionType must be"
							+ " TABLE_ACTION_TYPE_INCLUDE"
							+ " or TABLE_ACTION_TYPE_ALTER");
				}
				initTable(con, rdbTable, rdbSub, identifierHandler, table);
				String sourceSchema;
				String sourceTable;
				// Non-DPropR subscriptions look up the source schema and table on the master;
				// DPropR subscriptions look up the target names instead.
				if (!((Sub) rdbSub).isTypeDPropR()) {
					sourceSchema = ((SubTable) rdbTable).getSourceSchema();
					sourceTable = ((SubTable) rdbTable).getSourceTable();
				} else {
					// DPropR subscriptions look up the source by the target names
					sourceSchema = ((SubTable) rdbTable)
							.getTargetSchema();
					sourceTable = ((SubTable) rdbTable).getTargetTable();
				}
				TableName tableName = null;
				if (metaData != null) {
					tableName = new TableName(sourceSchema, sourceTable);
					Object aTable = availableTables.get(tableName);
					// A table missing from the cached map triggers one reload; if it is still
					// missing, TableDoesNotExistException is thrown.
					if (aTable == null) {
						// re-read the list as the table might have been
						// created since it was loaded
						master.reloadTables(metaData);
						availableTables = master
								.getMapOfAvailableTables(metaData);
						aTable = availableTables.get(tableName);
						if (aTable == null)
							throw new TableDoesNotExistException(tableName
									.fullName(), master.getDatabase());
					}
					// Every source table needs a primary key, except on Domino masters. Otherwise
					// NoPrimaryKeyException is thrown, and callers report it with X_MastNtMatch.
					if (!(master instanceof DominoJdbcMaster)
							&& !hasPrimaryKey(metaData, null, sourceSchema, sourceTable)) {
						throw new NoPrimaryKeyException(StrUtil.getTextMessage("X_TblNtPK",
								tableName.fullName()), table);
					}
				}
				Debug.print("Initialized Table; Target Schema: "
						+ ((SubTable) rdbTable).getTargetSchema()
						+ "  Target Table: "
						+ ((SubTable) rdbTable).getTargetTable());
				// Columns are loaded from the database only for new tables; altered tables keep
				// the columns they already hold.
				if (actionType != TABLE_ACTION_TYPE_ALTER) {
					rdbTable.loadColumns(con, rdbSub.getColumnFactory(),
							metaData);
				}
				NodeList includeCols = table.getElementsByTagName("AddColumn");
				// For ALTER, column removals come before additions, and each list is optional. For
				// INCLUDE, includeColumnsIntoTable runs even when the list is empty.
				if (actionType == TABLE_ACTION_TYPE_ALTER) {
					NodeList excludeCols = table
							.getElementsByTagName("RemoveColumn");
					if (excludeCols.getLength() > 0)
						excludeColumnsFromTable(con, excludeCols, rdbTable);
					if (includeCols.getLength() > 0)
						includeColumnsIntoTable(con, includeCols, rdbTable,
								identifierHandler);
				} else {
					includeColumnsIntoTable(con, includeCols, rdbTable,
							identifierHandler);
				}
				// Key sequences are derived after the columns are settled, so they reflect the
				// final primary key columns.
				rdbTable.initKeySequenceForPkColumns();
				NodeList includeIndices = table.getElementsByTagName("AddIndex");
				if (actionType == TABLE_ACTION_TYPE_ALTER) {
					NodeList excludeIndices = table
							.getElementsByTagName("RemoveIndex");
					if (excludeIndices.getLength() > 0)
						excludeIndexes(con, excludeIndices, rdbTable);
				}
				// Index and custom logic additions run for both actions; removals, and the
				// conflict check between added and removed custom logic, run only for ALTER.
				if (includeIndices.getLength() > 0)
					includeIndexes(con, includeIndices, rdbTable, rdbSub
							.getIndexFactory(), mirrorOnlyIndexes);
				NodeList includeCustomLogicList = table
						.getElementsByTagName("AddCustomLogic");
				if (actionType == TABLE_ACTION_TYPE_ALTER) {
					NodeList excludeCustomLogicList = table
							.getElementsByTagName("RemoveCustomLogic");
					checkIncludeExcludeConflicts(includeCustomLogicList,
							excludeCustomLogicList, "Name");
					if (excludeCustomLogicList.getLength() > 0)
						excludeCustomLogics(con, excludeCustomLogicList,
								rdbTable);
				}
				if (includeCustomLogicList.getLength() > 0)
					includeCustomLogics(con, includeCustomLogicList, rdbTable);
			} // end of for ( j )
			// After all tables are processed, the list is sorted by orderTables, so the order
			// values set above take effect here.
			rdbSub.setTables(com.ibm.db2ess.metadata.util.Util.orderTables(rdbSub.getTables()));
		} finally {
			// The master connection is released only when one was obtained.
			if (masterDb != null && masterConn != null)
				masterDb.release(masterConn);
		}
	}

    /**
     * Parses a SubTable node of a subscription and stuffs the information
     * into an RDbTableInfo object fresh out of factory.
     */
    void initTable(Connection con,RDbTableInfo rdbTable,
                   RDbSub rdbSub,IdentifierStringHandler identifierHandler,
                   Element table) 
            throws XMLScriptException
    {
        // Ties the table to its subscription by byte id, parent and db info before reading the
        // children. These are set on every call, for new and altered tables alike.
        String sourceId;
        NodeList items = table.getChildNodes();
        
        ((SubTable)rdbTable).setSubId(((Domain)rdbSub).getByteId());
        ((SubTable)rdbTable).setParentSub(rdbSub);
        rdbTable.setDbInfo(rdbSub);
        
        int n = items.getLength();
        
        for (int i = 0; i < n; i++)
        {
            final Node aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String name = aNode.getNodeName();
            final int order;
            String jf;
            
            if ("TargetSchema".equals(name))
                ((SubTable)rdbTable).setTargetSchema(getValue(aNode));
            else if ("TargetTable".equals(name))
                ((SubTable)rdbTable).setTargetTable(getValue(aNode));
            else if ("SourceSchema".equals(name)) 
            {
                // Source names are unescaped with the data source's rules and then unquoted.
                sourceId = getValue(aNode);
                sourceId = identifierHandler.unescape(sourceId);
                ((SubTable)rdbTable).setSourceSchema(
                    com.ibm.db2ess.metadata.util.Util.unQuote(sourceId));
            }
            else if ("SourceTable".equals(name)) 
            {
                sourceId = getValue(aNode);
                sourceId = identifierHandler.unescape(sourceId);
                ((SubTable)rdbTable).setSourceTable(
                    com.ibm.db2ess.metadata.util.Util.unQuote(sourceId));
            }
            else if ("DeleteAuth".equals(name))
                ((SubTable)rdbTable).setDeleteAuth("Y".equals(getValue(aNode)));
            else if ("InsertAuth".equals(name))
                ((SubTable)rdbTable).setInsertAuth("Y".equals(getValue(aNode)));
            else if ("UpdateAuth".equals(name))
                ((SubTable)rdbTable).setUpdateAuth("Y".equals(getValue(aNode)));
            else if ("WhereClauseMirrorToMobile".equals(name))
                ((SubTable)rdbTable).setWhereClauseMirrorToTarget(getValue(aNode));
            else if ("SelectAuth".equals(name))
                ((SubTable)rdbTable).setSelectAuth("Y".equals(getValue(aNode)));
            else if ("WhereClauseMasterToMirror".equals(name))
                ((SubTable)rdbTable).setWhereClauseMasterToMirror(getValue(aNode));
            else if ("Encrypt".equals(name))
                ((SubTable)rdbTable).setEncrypt("Y".equals(getValue(aNode)));
            else if ("TableSpace".equals(name))
                ((SubTable)rdbTable).setMirrorTableSpace(getValue(aNode));
            else if ("Order".equals(name))
            {
                // Order is one-based in the script, and a new table, with no id yet, takes it
                // directly. An existing table at position 4 with Order 3 gets a target of 2 and is
                // set to 1. A table at position 0 with Order 3 is set to 3. An equal position is
                // left unchanged.
                order = getValueAsInt(aNode) - 1;
                if (((Domain)rdbTable).getId() == null)
                    ((SubTable)rdbTable).setOrder(order);
                else if (((SubTable)rdbTable).getOrder() > order)
                    ((SubTable)rdbTable).setOrder(order-1);
                else if (((SubTable)rdbTable).getOrder() < order)
                    ((SubTable)rdbTable).setOrder(order+1);
            }
            else if ("JoinFilter".equals(name))
            {
                // For non-upload subscriptions, Y maps to 1, N to 0 and G to 2; anything else,
                // including a NULL element shown as null, throws DSYT018E. Upload subscriptions
                // ignore the value and only send DSYT019I when one is given.
                jf = getValue(aNode); // valid values are Y, N and G
                if (!((Sub)rdbSub).isTypeUpload())
                {
                    if (jf == null)
                        jf = "null"; // for error message
                    if (jf.equals("Y"))
                        ((SubTable)rdbTable).setJoinFilter(1);
                    else if (jf.equals("N"))
                        ((SubTable)rdbTable).setJoinFilter(0);
                    else if (jf.equals("G"))
                        ((SubTable)rdbTable).setJoinFilter(2);
                    else
                        throw new XMLScriptException(
                            Messages.getText(Messages.DSYT018E,new String[]{jf}),
                            table,null);
                }
                else if (jf != null)
                {
                    onSendBackMessage(Messages.getText(Messages.DSYT019I,null));
                }
            }
            else if ("SourceTableSpace".equals(name))
            {
                // A source table space is accepted only when the table data source's database name
                // contains the lowercase text db2; otherwise DSYT027E is thrown.
                if (rdbSub.getTableDataSource().getDatabase().indexOf("db2") > -1)
                    ((SubTable)rdbTable).setSourceTableSpace(getValue(aNode));
                else
                    throw new XMLScriptException(
                        Messages.getText(Messages.DSYT027E),
                        table,null);
            }
        }
    }

    int includeIndexes(Connection con,
                       NodeList indices,
                       RDbTableInfo rdbTable,
                       IndexFactory indexFactory,
                       List mirrorOnlyIndexes)
        throws XMLScriptException
    {
        // Returns how many indexes were added to the table. MirrorOnly is a real XML attribute,
        // defaulting to FALSE. A normal index whose name the table already has throws
        // XMLScriptAlreadyExistsException. Mirror-only indexes skip that check and go to
        // mirrorOnlyIndexes, or produce DSYT020I when that list is null, as for upload
        // subscriptions.
        Element index = null;
        RDbIndexInfo rdbIndex;
        int k, n, num = 0;

        k = 0;
        n = indices.getLength();
        while (k < n) {
            index = (Element)indices.item(k++);
            String name = getAttrib(index,"Name","");
            String mirrorOnly = getXMLAttrib(index,"MirrorOnly","FALSE");
            if ("TRUE".equalsIgnoreCase(mirrorOnly)) {
                rdbIndex = null; // mirror only indexes are not checked against the table's indexes
            } else {
                rdbIndex = rdbTable.getIndex(name);
            }
            if (rdbIndex != null) 
            {
                throw new XMLScriptAlreadyExistsException(
                        StrUtil.getTextMessage("X_IndEx",name),index,null);
            }
            rdbIndex = indexFactory.createIndex();
            initIndex(con,index,rdbIndex);
            ((TableItem)rdbIndex).setTable(rdbTable);
            if ("TRUE".equalsIgnoreCase(mirrorOnly)) {
                if (mirrorOnlyIndexes != null) {
                    mirrorOnlyIndexes.add(rdbIndex);
                    Debug.print("Included Mirror Only Index: "+name);
                } else {
                    onSendBackMessage(Messages.getText(Messages.DSYT020I,new String[]{name}));
                }
            } else {
                rdbTable.addIndex(rdbIndex);
                num++;
                Debug.print("Included Index: "+name);
            }
        }
        return num;
    }

    int excludeIndexes(Connection con,
                       NodeList indices,
                       RDbTableInfo rdbTable)
    {
        // Removes each named index the table has and returns the number removed; unknown names are
        // only noted in debug output.
        Element index = null;
        int k, n, num = 0;

        k = 0;
        n = indices.getLength();
        while (k < n) {
            index = (Element)indices.item(k++);
            String name = getAttrib(index,"Name","");
            RDbIndexInfo rdbIndex = rdbTable.getIndex(name);
            if (rdbIndex != null) 
            {
                rdbTable.removeIndex(name);
                num++;
                Debug.print("Excluded Index: "+name);
            }
            else
            {
                Debug.print("Index was not found in table " + rdbTable.getName() + 
                            ". Ignoring request to remove it.");
            }
        }
        return num;
    }

    void includeCustomLogics(Connection con,
                         NodeList clList,
                         CustomLogicHolder clHolder)
            throws SQLException, XMLScriptException {
        // Custom logic is keyed by type: PolicyType's friendly name gives the type index. An
        // existing entry of that type is updated in place with ClassName and Enabled; otherwise a
        // new entry is created with the holder as parent and added.
        String typeName = "";
        CustomLogic customLogic;
        Element cl = null;
        int typeIndex;
        int k, n;
        
        k = 0;
        n = clList.getLength();
        while (k < n)
        {
            cl = (Element)clList.item(k++);
            
            typeName = getAttrib(cl,"PolicyType");
            typeIndex = CustomLogic.getTypeIndexFromFriendlyTypeName(typeName);
            
            customLogic = clHolder.getCustomLogicByType(typeIndex);
            
            if (customLogic != null) {
                // update
                customLogic.setClassName(getAttrib(cl,"ClassName"));
                customLogic.setType(typeIndex);
                // Enabled is true only for the exact text Y.
                customLogic.setEnabled("Y".equals(getAttrib(cl,"Enabled")));
                
                Debug.print("Updated Custom Logic: "+((Domain)customLogic).getName());
            }
            else {
                // insert
                customLogic = new CustomLogic();
                customLogic.setParent(clHolder);
                customLogic.setClassName(getAttrib(cl,"ClassName"));
                customLogic.setType(typeIndex);
                customLogic.setEnabled("Y".equals(getAttrib(cl,"Enabled")));

                clHolder.addCustomLogic(customLogic);
                
                Debug.print("Inserted Custom Logic: "+((Domain)customLogic).getName());
            }
        }
    }

    void excludeCustomLogics(Connection con,
                         NodeList clList,
                         CustomLogicHolder clHolder)
            throws SQLException, XMLScriptException {
        // Removes by the type derived from PolicyType; a type the holder lacks is only noted in
        // debug output.
        String typeName = "";
        CustomLogic customLogic;
        Element cl = null;
        int typeIndex;
        int k, n;
        
        k = 0;
        n = clList.getLength();
        while (k < n)
        {
            cl = (Element)clList.item(k++);
            
            typeName = getAttrib(cl,"PolicyType");
            typeIndex = CustomLogic.getTypeIndexFromFriendlyTypeName(typeName);
            
            customLogic = clHolder.getCustomLogicByType(typeIndex);
            
            if (customLogic != null) {
                // exclude
                clHolder.removeCustomLogicByType(typeIndex);
                
                Debug.print("Removed Custom Logic: "+((Domain)customLogic).getName() +
                            " from " + ((Domain)clHolder).getName());
            }
            else {
                // customLogic == null, so report the requested type instead
                Debug.print("Custom Logic " + typeName +
                            " is not found in " + ((Domain)clHolder).getName() +
                            ". Ignoring request to remove Custom Logic.");
            }
        }
    }

    void initIndex(Connection con,
                   Element index,
                   RDbIndexInfo rdbIndex)
    {
        // Reads the Name and ColNames children; ColNames is stored as given.
        NodeList items = index.getChildNodes();

        int n = items.getLength();
        for (int i = 0; i < n; i++) {
            final Node aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE)
               continue;
            final String name = aNode.getNodeName();
            if ("Name".equals(name))
                rdbIndex.setName(getValue(aNode));
            else if ("ColNames".equals(name))
                rdbIndex.setColNames(getValue(aNode));
        }
    }

    void initColumn(Connection con,Element col,RDbColumnInfo rdbCol) 
            throws XMLScriptException 
    {
        // Applies the TargetColumn, Subscribe, Replicate, Key, Constrnt and ColumnDataFilter
        // children; Subscribe and Replicate are true only for Y.
        NodeList items = col.getChildNodes();
        int n = items.getLength();
        for (int i = 0; i < n; i++)
        {
            final Node aNode = items.item(i);
            if (aNode.getNodeType() != Node.ELEMENT_NODE)
                continue;
            final String name = aNode.getNodeName();
            final boolean key;
            
            if ("TargetColumn".equals(name))
                rdbCol.setTargetName(getValue(aNode));
            else if ("Subscribe".equals(name))
                rdbCol.setSubscribe("Y".equals(getValue(aNode)));
            else if ("Replicate".equals(name))
                rdbCol.setReplicate("Y".equals(getValue(aNode)));
            else if ("Key".equals(name))
            {
                // Any Key value other than Y clears the target key flag. Key Y changes nothing but
                // is allowed only on a primary key column or a Domino column; on any other column
                // it throws.
                key = "Y".equals(getValue(aNode));
                if (!key)
                {
                    rdbCol.setTargetKey(key);
                }
                else
                {
                    if (rdbCol.isPrimaryKey() || rdbCol instanceof RDbColumnInfoDomino)
                    {
                        // already a key column: nothing to set
                    }
                    else
                    {
                        throw new XMLScriptException(
                            "Column " + rdbCol.getName() + " is not part of a primary key, " +
                            "but the script specifies that it is.",
                            col,null);
                    }
                }
            }
            else if ("Constrnt".equals(name))
            {
                rdbCol.setConstraint(getValue(aNode));
            }
            else if ("ColumnDataFilter".equals(name))
            {
                rdbCol.setDatafilter(getValue(aNode));
            }
        }
    }

    int excludeColumnsFromTable(Connection con,
                                NodeList excludeCols,
                                RDbTableInfo rdbTable)
    {
        // Matches the SourceColumn child text against each column's target name, not its source
        // name, and removes every match by source name. The return value counts removed columns
        // across all elements.
        int numCols = 0;
        int k, n;
        k = 0;
        n = excludeCols.getLength();
        while (k < n) 
        {
            Element col = (Element)excludeCols.item(k++);
            String sourceColumn = getAttrib(col, "SourceColumn","");

            RDbColumnInfo[] columns = rdbTable.getColumns();
            for (int i = 0, nn = columns.length; i < nn; i++)
            {
                RDbColumnInfo rdbCol = columns[i];
                if (rdbCol.getTargetName().equals(sourceColumn)) {
                    rdbTable.removeCol(rdbCol.getName());
                    onSendBackMessage(
                        Messages.getText(Messages.DSYT021I,
                                         new String[]{sourceColumn,
                                               ((SubTable)(rdbTable)).getFullTargetTableName()}));
                    numCols++;
                }
            }
        }
        return numCols;
    }
    
    //
    // Initialize columns to be included in the subscription.
    int includeColumnsIntoTable(Connection con,
                                NodeList includeCols,
                                RDbTableInfo rdbTable,
                                IdentifierStringHandler identifierHandler)
        throws ColumnDoesNotExistException, XMLScriptException
    {
        // Each SourceColumn child is unescaped and must name a column the table already has;
        // otherwise ColumnDoesNotExistException is thrown. j walks the existing columns alongside
        // the script list in order to warn about existing columns that the script skips.
        RDbColumnInfo rdbCol;
        RDbColumnInfo[] existingCols = rdbTable.getColumns();
        Element col = null;
        int numCols = 0, k = 0, j = 0, n = 0;

        k = 0;
        n = includeCols.getLength();
        while (k < n) {
            col = (Element)includeCols.item(k);
            String sourceColumn = getAttrib(col,"SourceColumn");
            sourceColumn = identifierHandler.unescape(sourceColumn);
            rdbCol = rdbTable.getColumn(sourceColumn);
            if (rdbCol == null) 
            {
                throw new ColumnDoesNotExistException(
                        StrUtil.getTextMessage("X_ColNtExst",sourceColumn,
                                               ((SubTable)rdbTable).getFullSourceTableName()));
            } 
            // to figure out if a new column is being mapped in
            if (j < existingCols.length) 
            {
                // Example: existing columns A, B, C and script columns A, C. A matches position 0
                // and gets DSYT022I. C then meets B at position 1; B is not in the script, so
                // DSYT023E warns about B, and j moves past it before the usual step.
                if (!existingCols[j].getName().equals(sourceColumn))
                {
                    // need to check if the source column in question is being mapped into the 
                    // target table
                    boolean found = false;
                    for (int jj = 0; jj < includeCols.getLength(); jj++) 
                    {
                        Element aColumnNode = (Element)includeCols.item(jj);
                        String name = identifierHandler.unescape(getAttrib(aColumnNode, "SourceColumn", ""));
                        if (name.equals(existingCols[j].getName())) 
                        {
                            found = true;
                            break;
                        }
                    }
                    
                    if (!found) 
                    {
                        // column does not exist in target table referred to in XML Script.
                        onSendBackMessage(
                            Messages.getText(Messages.DSYT023E,
                                             new String[] {existingCols[j].getName()}));
                    }
                    j++;
                }
                else 
                {
                   // source column in question is being mapped into the target table
                   onSendBackMessage(
                       Messages.getText(Messages.DSYT022I,
                                        new String[]{sourceColumn}));
                }
            }  
            initColumn(con,col,rdbCol);
            // subscribed columns must be replicated
            if (rdbCol.isSubscribe()) 
            {
                // A subscribed column is always replicated: a script value of Replicate N is
                // overridden, traced and reported.
                if (!rdbCol.isReplicate()) 
                {
                    rdbCol.setReplicate(true);
                    DSYUtilities.traceInfo("DBAccess", "includeColumnsIntoTable",
                                           "Ignoring replicate=false for subscribed column " +
                                           sourceColumn);
                    onSendBackMessage("Ignoring replicate=false for subscribed column " +
                                      sourceColumn +
                                      ". Subscribed columns must be replicated.");
                }
            }  
            else if (!rdbCol.isReplicate()) 
            {
                // A column that is neither subscribed nor replicated gets DSYT023E. It is accepted
                // only when it is nullable or has a default value, which is then used for inserts
                // from the mirror into the source.
                onSendBackMessage(
                    Messages.getText(Messages.DSYT023E,
                                     new String[] {sourceColumn}));

                // if not replicated, then the column must be nullable, or have a default value.
                if (!rdbCol.isNullable() && rdbCol.getDefaultValue() == null) 
                {
                    throw new XMLScriptException("Column " + rdbCol.getName() +
                                                    " is not nullable. " +
                                                    "It must either be replicated or must have a default value. " +
                                                    "No default value is specified in source database for this column.",
                                                    col, null);
                }
                onSendBackMessage("Column " + rdbCol.getName() +
                                    " is nullable, but not replicated. While inserting records from " +
                                    "mirror to source, default value of " +
                                    rdbCol.getDefaultValue() +
                                    " will be used for this column.");
            }
            // numCols counts every listed column, so it equals the length of the script list when
            // no exception occurs.
            numCols++;
            Debug.print("Initiliazed Column: "+rdbCol.getName());
            k++;
            j++;
        }

        // Need to check for columns that were not mentioned in the XML Script and issue a warning
        // Do this only if tracing is turned on so that it does not occur every time
        if (DSYUtilities.tracingInfo())
        {
            // With info tracing on, columns that still have no target name are traced as falling
            // back to their source name.
            for (int i = 0; i < existingCols.length; i++) 
            {
                rdbCol = existingCols[i];
                if (rdbCol.getTargetName() == null || rdbCol.getTargetName().length() == 0)
                {
                    DSYUtilities.traceInfo("DBAccess", "includeColumnsIntoTable",
                                           "Warning: Source column " +
                                           rdbCol.getName() +
                                           " was not mentioned in XML script. " +
                                           "Using source column name as target name in mirror database.");
                }
            }
        }

        return numCols;
    }

    public void dropAdapter(Connection con,Element adapter) 
        throws XMLScriptException, SQLException 
    {
        try 
        {
            // The adapter is found by its Name child, then deleted and committed, or rolled back
            // and reported.
            String name = getAttrib(adapter,"Name");
            Adapter adp = MetaDataFactory.getAdapterFactory().getAdapterByName(con, name);
            check("X_AdpId",adp,name,adapter);
            ((Domain)adp).delete(con);
            con.commit();
        } 
        catch (XMLScriptItemDoesNotExistException ex) 
        {
            con.rollback();
            onException(ex);
        } 
        catch (Exception ex) 
        {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_RmAdapt"),adapter,ex));
        }
    }

    /**
     * Creates and initializes a new ac.Client and inserts
     * it into the database.
     */
    public Client insertClient(final Connection con, Element client) 
        throws XMLScriptException, SQLException {
        // Builds the client from its children and its OverrideDataFilter entries, plus one Device
        // per AddDevice element from its Id, Type and Enabled children. All of it is stored with a
        // single insert before committing. Returns the client, or null after a failure has been
        // rolled back and reported.
        try 
        {
            final Client c = MetaDataFactory.getClientFactory().createClient();
            initClient(con,c,client);
            
            NodeList props = client.getElementsByTagName("OverrideDataFilter");
            addDataFilterIntoClient(props,c);

            NodeList devices = client.getElementsByTagName("AddDevice");
            DeviceFactory deviceFactory = MetaDataFactory.getDeviceFactory();
            int deviceCount = devices.getLength();
            List list = new ArrayList(deviceCount);
            for (int i = 0; i < deviceCount; i++)
            {
                Node device = devices.item(i);
                final Device d = deviceFactory.createDevice();
                d.setId(getAttrib(device,"Id"));
                // Device.getDeviceTypeNumber converts the type text to a number; Enabled is true
                // only for Y.
                d.setType(Device.getDeviceTypeNumber(getAttrib(device,"Type")));
                d.setEnabled("Y".equals(getAttrib(device,"Enabled")));
                list.add(d);
            }
            c.setDevices(list);
            
            ((PropertyHolder)c).insert(con);
            con.commit();
            return c;
        } catch (SQLException ex) {
            con.rollback();
            if (ex.getErrorCode() == ERR_CODE_SQL_ALREADY_EXIST) {
                String msg = StrUtil.getTextMessage("X_UserEx");
                onException(new XMLScriptAlreadyExistsException(msg,client,ex));
            } else {
                String msg = StrUtil.getTextMessage("X_InsUser");
                onException(new XMLScriptException(msg,client,ex));
            }
        } catch (Exception ex) {
            con.rollback();
            onException(new XMLScriptException(StrUtil.getTextMessage("X_InsUser"),client,ex));
        }
        return null;
    }

    /**
     * @param server An XML "AddServer" node.
     */
    private void insertServer(final Connection con, Element server) 
        throws XMLScriptException 
    {
        // Servers are kept in the server group rather than the control tables, so con is not used.
        // A name already present, compared exactly, is reported as already existing, and nothing
        // is added.
        try {
            IServerGroup sg = ServerGroupFactory.getServerGroup();
            String ip = getAttrib(server, "HostIP");
            String port = getAttrib(server, "Port");
            String name = getAttrib(server, "Name");
            
            Vector existing = sg.getAllServers();
           
            for (int i = 0; i < existing.size(); i++)
            {
                ISyncServer aServer = (ISyncServer)existing.elementAt(i);
                if (aServer.getName().equals(name))
                {
                    onException(
                        new XMLScriptAlreadyExistsException(
                            StrUtil.getTextMessage("X_ServerEx"),
                            server,null));
                    return;
                }
            }
            
            // Port and Status are parsed as integers, and a bad value throws
            // NumberFormatException, which is wrapped below. ReplEnabled defaults to Y, Status to
            // 0 and Blocked to N.
            sg.addServer(
                name,
                ip,
                Integer.parseInt(port),
                getAttrib(server, "Description"),
                true,
                DSYUtilities.isY(getAttrib(server, "ReplEnabled", "Y")),
                Integer.parseInt(getAttrib(server, "Status", String.valueOf(0))),
                DSYUtilities.isY(getAttrib(server, "Blocked", "N")));

        } catch (Exception ex) {
            // Failures are thrown rather than reported; applyXML rolls back and reports them.
            throw new XMLScriptException("", server, ex);
        }
    }

	/**
	 * The subscription must exist in MetaData; the block itself is applied through BlockMechanism
	 * by name, with the in-server flag from DSYDatabase. Every failure, a missing subscription
	 * included, is reported with an empty message, and con is neither committed nor rolled back.
	 */
	private void blockSub(Connection con, Element sub) throws XMLScriptException {
		String name = this.getAttrib(sub, "Name");
		try {
			Sub s = MetaData.getSubByName(con, name);
			check("X_SubId", s, name, sub);
			onSendBackMessage(Messages.getText(Messages.DSYT024I, new String[] {name}));
			BlockMechanism bm = BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer());
			bm.blockSubscriptionDBName(name);
		} catch(Exception ex) {
			onException(new XMLScriptException("", sub, ex));
		}
	}

	/**
	 * Mirror image of blockSub: checks that the subscription exists, then unblocks it by name
	 * through BlockMechanism.
	 */
	private void unBlockSub(Connection con, Element sub) throws XMLScriptException {
		String name = this.getAttrib(sub, "Name");
		try {
			Sub s = MetaData.getSubByName(con, name);
			check("X_SubId", s, name, sub);
			onSendBackMessage(Messages.getText(Messages.DSYT025I, new String[] {name}));
			BlockMechanism bm = BlockMechanism.getSingleInstance(DSYDatabase.isRunningInServer());
			bm.unblockSubscriptionDBName(name);
		} catch(Exception ex) {
			onException(new XMLScriptException("", sub, ex));
		}
	}



	/**
	 * Resets all devices of the named group, reports the count with X_EffDev, then commits.
	 */
	public void resetDevicesForGroup(Connection con, Node group) throws XMLScriptException, SQLException {
		try {
			String groupName = this.getAttrib(group, "Name");
			Group g = MetaDataFactory.getGroupFactory().getGroupByName(con, groupName, false);
			check("X_GrpId", g, groupName, group);			
			int count = g.resetDevices(con);
			onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));
			con.commit();
		} catch(XMLScriptItemDoesNotExistException ex) {
			con.rollback();
			onException(ex);
		} catch(Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), group, ex));
		}
	}



	/**
	 * Devices are loaded only when the client holds none yet, so resetDevices and the messages
	 * below see them. The commit comes before the per-device DSYM168I messages and the count.
	 */
	public void resetDevicesForClient(Connection con, Node client) throws SQLException, XMLScriptException {
		try {
			String clientName = this.getAttrib(client, "Name");
			Client c = MetaDataFactory.getClientFactory().getClientByName(con, clientName, false);
			check("X_UsrId", c, clientName, client);
			if(c.getDevices().length == 0) {
				c.loadDevices(con);
			}
			int count = c.resetDevices(con);
			con.commit();
			Device[] d = c.getDevices();
			for(int i=0; i<d.length; i++) {
				String deviceId = d[i].getId();
				String deviceType = d[i].getType();
				this.onSendBackMessage(Messages.getText(Messages.DSYM168I, new String[] { clientName, deviceId, deviceType}));
			}
			onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));	
		} catch(XMLScriptItemDoesNotExistException ex) {
			con.rollback();
			onException(ex);
		} catch(Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), client, ex));
		}
	}



	/**
	 * For each device row: reset the device through ResetDevice, delete its row, then report and
	 * log DSYM168I under the client's name. count sums the deleted rows. The deletes are committed
	 * once after the loop, and a failure rolls back the uncommitted deletes.
	 */
	public void resetDevicesForAll(Connection con, Node resetAll) throws SQLException, XMLScriptException {
		try {
			PreparedStatement ps = null;
			PreparedStatement delDevStmt = null;
			ResultSet 		rs = null;
			try {
				ps = con.prepareStatement(SQL_GET_DEVICES_ALL_CLEANUP);
				delDevStmt = con.prepareStatement("delete from dsy.devices where id=?");
				rs = ps.executeQuery();
				int count = 0;
				while(rs.next()) {
					String deviceId = rs.getString(1);
					String deviceType = rs.getString(2);
					String clientName = rs.getString(3);
					ResetDevice.resetDevice(deviceType, deviceId);				
					delDevStmt.setString(1, deviceId);
					count += delDevStmt.executeUpdate();
					onSendBackMessage(Messages.getText(Messages.DSYM168I, new String[] { clientName, deviceId, deviceType}));
					DSYDatabase.getSingleInstance().logUsername(Messages.DSYM168I, new String[] { clientName, deviceId, deviceType}, clientName);
				}
				onSendBackMessage(StrUtil.getTextMessage("X_EffDev", String.valueOf(count)));
			} finally {
				// The result set and both statements are closed before the commit that follows.
				DSYUtilities.close(rs);
				DSYUtilities.close(delDevStmt);
				DSYUtilities.close(ps);
			}
			con.commit();			
		} catch(Exception ex) {
			con.rollback();
			onException(new XMLScriptException(StrUtil.getTextMessage("X_ResetDevice"), resetAll, ex));
		}
	}

 


	/**
	 * Reads a child element, not an XML attribute: the first direct child whose node name equals
	 * key supplies the value through getValue. A null node, or no such child, gives null; an empty
	 * child gives an empty string.
	 */
	public final String getAttrib(Node node, String key) {
		if(node == null) { return null; }

		NodeList list = node.getChildNodes();  
		Node child;
		int count = list.getLength();
		for(int i = 0; i<count; i++) {
			child = list.item(i);
			if(child.getNodeName().equals(key)) {
				return this.getValue(child);
			}
		}

		return null;
	}


	/**
	 * Looks only at the first child node. A NULL element yields null; text or CDATA is trimmed; a
	 * missing child, or any other kind of first child such as a comment, yields an empty string.
	 * Example: <Name>  abc </Name> gives abc. A non-null result then passes through
	 * nodeValueHandler when one is set.
	 */
	public String getValue(Node child) {
		if(child == null) { return null; }

		Node text = child.getFirstChild();
		String returnValue = null;
		if(text != null) {
			returnValue = "";
			if(text.getNodeType() == Node.ELEMENT_NODE && text.getNodeName().equals("NULL")) {
				returnValue = null;

			} else if(text.getNodeType() == Node.TEXT_NODE || text.getNodeType() == Node.CDATA_SECTION_NODE) {
				returnValue = unescape(text.getNodeValue());
			}
		} else {
			returnValue = "";
		}

		if(nodeValueHandler != null) {
			if(returnValue == null) {
				return null;
			} else {
				returnValue = nodeValueHandler.handleValue(child, returnValue);
			}
		}
		return returnValue;
	}


	/**
	 * The default applies only to null, meaning no such child or a NULL element; an empty child
	 * gives an empty string, not the default.
	 */
	public final String getAttrib(Node node, String key, String defaultVal) {
		String result = this.getAttrib(node, key);
		if(result == null) {
			return defaultVal;
		} else {
			return result;
		}
	}


	/**
	 * null becomes 0. Text that fails to parse, an empty string included, throws DSYT026E naming
	 * the key and the text. Example: a default of "5" with no such child gives 5.
	 */
	public final int getAttribAsInt(Node node, String key, String defaultVal) throws XMLScriptException {
		String value = null;
		try {
			value = getAttrib(node, key, defaultVal);
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { key, value }), node, ex);
		}
	}


	/**
	 * Same without a default: a missing child gives 0.
	 */
	public final int getAttribAsInt(Node node, String key) throws XMLScriptException {
		String value = null;
		try {
			value = getAttrib(node, key);
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { key, value }), node, ex);
		}
	}


	/**
	 * The default replaces only a null value, from a NULL element or a null node. For example,
	 * SyncWindow holding <NULL/> with default "3600" gives 3600, while an empty SyncWindow element
	 * fails to parse.
	 */
	public final int getValueAsInt(Node node, String defaultVal) throws XMLScriptException {
		String value = null;
		try {
			value = getValue(node, defaultVal);		
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { node.getNodeName(), value }), node, ex);
		}
	}


	/**
	 * A null value gives 0; parse errors name the element in DSYT026E.
	 */
	public final int getValueAsInt(Node node) throws XMLScriptException {
		String value = null;
		try {
			value = getValue(node);		
			if(value != null) {
				return Integer.parseInt(value);
			} else {
				return 0;
			}
		} catch(NumberFormatException ex) {
			throw new XMLScriptException(Messages.getText(Messages.DSYT026E, new String[] { node.getNodeName(), value }), node, ex);
		}
	}


	public final String getValue(Node node, String defaultVal) {
		String value = getValue(node);
		if(value != null) {
			return value;
		} else {
			return defaultVal;
		}
	}

	/**
	 * Static version of getAttrib's child-element read, without NULL handling or nodeValueHandler:
	 * a NULL element or any non-text first child yields an empty string. node must not be null.
	 */
	public static final String getStaticAttrib(Node node, String key) {
		NodeList list = node.getChildNodes();  
		Node child;
		int count = list.getLength();
		for(int i = 0; i < count; i++) {
			child = list.item(i);
			if(child.getNodeName().equals(key)) {
				Node text = child.getFirstChild();
				String returnValue;
				if(text != null && (text.getNodeType() == Node.TEXT_NODE || text.getNodeType() == Node.CDATA_SECTION_NODE)) {
					returnValue = unescape(text.getNodeValue());
				} else {
					returnValue = "";
				}
				return returnValue;
			}
		}

		return null;
	}

	/**
	 * Reads a real XML attribute from the node's attribute map. Returns defVal for a null node or
	 * an absent attribute; an attribute that is present but empty is returned as an empty string.
	 */
	public final String getXMLAttrib(Node node, String key, String defVal) {
		if(node == null) { return defVal; }

		NamedNodeMap map = node.getAttributes();
		Node attr = map.getNamedItem(key);
		if(attr != null) {
			return attr.getNodeValue();
		} else {
			return defVal;
		}
	}


	/**
	 * Searches all descendants, not just direct children, and returns the first match in document
	 * order, or null.
	 */
	protected final Element getFirstChildByName(Element parent, String child) {
		NodeList list = parent.getElementsByTagName(child);
		if(list.getLength() > 0) {
			return (Element)list.item(0);
		} else {
			return null;
		}
	}


	/**
	 * Only trims; no characters are escaped.
	 */
	protected static String escape2(String s) {
		if(s != null && s.length() > 0) { 
			return  s.trim();		
		} else {
			return s;
		}
	}

	/**
	 * Trims, then escapes with escapeNoTrim; null and empty strings come back unchanged.
	 */
	protected static String escape(String s) {
		if(s !=  null && s.length() > 0) {
			s = s.trim();
			return escapeNoTrim(s);
		} else {
			return s;
		}
	}


	// Escapes &, <, > and line breaks; returns the same string when nothing needs escaping.
	protected static String escapeNoTrim(String s) {
		// Stays null until the first character that needs escaping, so plain input is returned as
		// is with no copy. Example: "a<b\n" becomes "a&lt;b&#10;", and '\r' becomes "&#13;".
		StringBuffer str = null;
		char[] chr = s.toCharArray();
		int len = chr.length;
		int firstIndexToStart =  0;
		for(int i=0; i<len; i++) {
			char ch = chr[i];
			switch(ch) {
			case '&':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&amp;");
				firstIndexToStart = i + 1;
				break;

			case '<':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&lt;");
				firstIndexToStart = i + 1;
				break;

			case '>':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&gt;");
				firstIndexToStart = i + 1;
				break;

			case '\r':
			case '\n':
				if(str == null) { str = new StringBuffer(len + 16); }
				str.append(chr, firstIndexToStart, i - firstIndexToStart);
				str.append("&#");
				str.append(Integer.toString((int)ch));
				str.append(';');
				firstIndexToStart = i + 1;
				break;
			}
		}
		// len is 0 only for an empty string, where str is still null anyway; both cases return the
		// original object.
		if(str == null || len == 0) {
			return s;
		} else {
			// Copies the text after the last escaped character; for a<b this appends b after
			// a&lt;.
			if(firstIndexToStart <= len - 1) {
				str.append(chr, firstIndexToStart, len - firstIndexToStart);
			}

			return str.toString();
		}
	}


	/**
	 * Only trims surrounding whitespace. getValue relies on it, so script values are trimmed, but
	 * entities are left as the parser produced them.
	 */
	protected static String unescape(String s) {
		if(s != null && s.length() > 0) { 
			s = s.trim();
		} 
		return s;
	}


	// Replaces the named entities and decimal character references (&#NN;).
	protected static String unescape2(String s) {
		int len;
		if(s != null && (len = s.length())>0) {
			// "&amp;" is decoded last, so "&amp;lt;" becomes the literal text "&lt;" and not '<'.
			s = StrUtil.replace(s, "&lt;", '<');
			s = StrUtil.replace(s, "&gt;", '>');
			s = StrUtil.replace(s, "&apos;", '\'');
			s = StrUtil.replace(s, "&quot;", '"');
			len = s.length();
			int index = 0;
			int prevIndex = 0;
			int maxIndex = len - 1;
			// Scans each &# sequence. Decoding stops and the rest is copied unchanged when fewer
			// than two characters follow the &#, when no ; follows, or when the digits do not
			// parse.
			if((index = s.indexOf("&#", 0)) > -1) {
				char[] chr = s.toCharArray();
				StringBuffer sb = new StringBuffer(len);
				do {
					if(index + 2 < maxIndex) {
						sb.append(chr, prevIndex, index - prevIndex);
						prevIndex = index + 1;
						int end;
						if((end = s.indexOf(';', index + 2)) > -1) {
							prevIndex = end;
							final int ascii;
							try {
								// Example: "a&#65;b" has "65" between "&#" and ';', so the result
								// is "aAb".
								ascii = Integer.parseInt(s.substring(index + 2, prevIndex));
							} catch(NumberFormatException ex) {
								// the rest is copied unchanged after the loop
								prevIndex = index;
								break;
							}
							// A decoded & is written back as &amp;, so the final replacement turns
							// it into & without letting it join the following text into an entity:
							// &#38;lt; becomes &amp;lt; and then the literal &lt;.
							sb.append((char)ascii == '&' ? "&amp;" : String.valueOf((char)ascii));
							// skip the terminating ';'
							prevIndex = end + 1;
						} else {
							prevIndex = index;
							break;
						}
					} else {
						break;
					}
				} while((index = s.indexOf("&#", prevIndex)) > -1);
				// Text after the last decoded reference, or from the reference where decoding
				// stopped, is copied as is.
				sb.append(chr, prevIndex, len - prevIndex);
				return StrUtil.replace(sb.toString(), "&amp;", '&');
			}
			// With no &# sequence present, only &amp; remains to be replaced.
			s = StrUtil.replace(s, "&amp;", '&');
		} 
		return s;
	}


	private static final char[] space(int len) {
		char[] chars = new char[len];
		for(int i=0; i<len; i++) {
			chars[i] = ' ';
		}
		return chars;
	}


	/**
	 * Joins the elements with commas inside brackets, consuming the enumeration. An empty one
	 * gives [  ] with two spaces; elements a and b give [ a, b ].
	 */
	public static final String toString(Enumeration enumeration) {
		StringBuffer sb = new StringBuffer("[ ");
		while(enumeration.hasMoreElements()) {
			sb.append(enumeration.nextElement().toString());
			if(enumeration.hasMoreElements()) {
				sb.append(", ");
			}
		}
		sb.append(" ]");
		return sb.toString();
	}




	/**
	 * Delegates formatting of the node tree to DOMUtil, starting at depth 0.
	 */
	public static final String toString(Node el) {
		StringBuffer sb = new StringBuffer();
		DOMUtil.toStringBuffer(el, sb, 0);
		return sb.toString();
	}





	/**
	 * Formats only the next row and advances the cursor by one; null columns appear as <null>, so
	 * a row of 1 and null gives [ 1, <null> ]. A null result set gives an empty string, no rows
	 * gives [  ], and errors are traced with the partial text returned.
	 */
	public static final String toString(ResultSet rs) {
		if(rs == null) { return ""; }
		StringBuffer sb = new StringBuffer("[ ");

		try {
			if(rs.next()) {
				ResultSetMetaData metaData = rs.getMetaData();
				int count = metaData.getColumnCount();
				for(int i=1; i<=count; i++) {
					Object anObject = rs.getObject(i);
					if(anObject != null) {
						sb.append(anObject.toString());
						if(i<count) { sb.append(", "); }
					} else {
						sb.append("<null>");
						if(i<count) { sb.append(", "); }
					}
				}
			}
		} catch(Exception ex) {
			if(DSYUtilities.tracingException()) {
				DSYUtilities.traceException("static method in DBAccess.java", "toString(ResultSet)", ex);
			}
		}
		sb.append(" ]");

		return sb.toString();
	}


	/**
	 * True when getPrimaryKeys returns at least one row for the schema and table, with no catalog
	 * restriction; the result set is closed on both paths.
	 */
	private static final boolean hasPrimaryKey(
		DatabaseMetaData metaData,
		String catalog,
		String schema,
		String table) throws SQLException {
		ResultSet rs = metaData.getPrimaryKeys(catalog, schema, table);
		if(rs.next()) {
			rs.close();
			return true;
		} else {
			rs.close();
			return false;
		}
	}



	/**
	 * Returns obj unchanged so lookups can be checked inline; a null obj throws with the message
	 * key formatted with name.
	 */
	protected static final Object check(String key, Object obj, String name, Node aNode) throws XMLScriptItemDoesNotExistException {
		if(obj == null) {
			throw new XMLScriptItemDoesNotExistException(StrUtil.getTextMessage(key, name), aNode, null);
		} else {
			return obj;
		}
	}


	/**
	 * Builds the name part of the message from definition: non-null entries joined with " - "
	 * inside brackets, so {SALES, drv} gives [SALES - drv]. Null entries are skipped, but the
	 * separator after an earlier entry stays, so {a, null} gives [a - ].
	 */
	protected static final Object check(String key, Object obj, Object[] definition, Node aNode) throws XMLScriptItemDoesNotExistException {
		if(obj == null) {
			StringBuffer sb = new StringBuffer();
			if(definition != null && definition.length>0) {
				sb.append("[");
				for(int i=0; i<definition.length; i++) {

					if(definition[i] != null) {
						sb.append(definition[i].toString());
						if(i < definition.length - 1) {
							sb.append(" - ");
						}
					}
				}
				sb.append("]");
			}
			throw new XMLScriptItemDoesNotExistException(StrUtil.getTextMessage(key, sb.toString()), aNode, null);
		} else {
			return obj;
		}
	}


	public static final void print(ResultSet rs) { System.out.println(toString(rs)); }


	public static final void print(String str) { System.out.println(str); }


	/**
	 * Prints each value and its class on standard output, with no separator or line break between
	 * values.
	 */
	public static final void print(Object[] param) {
		if(param != null) {
			for(int i=0; i<param.length; i++) {
				System.out.print("Value: ");
				System.out.print(param[i]);
				if(param[i] != null) {
					System.out.print("   Class: ");
					System.out.print(param[i].getClass().getName());
				}
			}
		}
	}





	/**
	 * Replaces the listener that receives all progress, messages and errors; with null, they are
	 * discarded.
	 */
	public void setProgressListener(ProgressListener p) {
		progressListener = p;
	}


	/**
	 * Replaces the hook that getValue applies to every non-null value; null turns it off.
	 */
	public void setNodeValueHandler(NodeValueHandler n) {
		nodeValueHandler = n;
	}



	/**
	 * Only forwards the exception. With no listener set, the error is dropped and processing
	 * continues; if the listener throws, the exception goes back to the calling action method.
	 */
	protected final void onException(XMLScriptException ex) throws XMLScriptException {
		if(progressListener != null) {
			progressListener.onException(ex);
		}
	}


	protected final void onProgress(double progress, String msg) {
		if(progressListener != null) { progressListener.onProgress(progress, msg); }
	}

	protected final void onSendBackMessage(String msg) {
		if(progressListener != null) { progressListener.onSendBackMessage(msg); }
	}
	
}
