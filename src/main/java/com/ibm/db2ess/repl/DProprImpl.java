package com.ibm.db2ess.repl;

import com.ibm.db2ess.metadata.datasrc.DB2DbInfo;

/**
 * <p>Abstract implementation of the DPropr interface.</p>
 *
 */
public abstract class DProprImpl
{
	public static final String copyrightNotice = "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public DProprImpl()
	{
	}

	/**
	 * Enables values of persistent variables to be set dynamically if these are part of the configuration/state file.
	 */
	public abstract void setEnvironment(String iName, String[] iValues);

	/**
	 * Enables values of persistent variables to be set dynamically if these are part of the configuration file.
	 */
	public abstract void setEnvironment(DB2DbInfo iDbInfo);

	/**
	 * Apply all changes captured in the middle tier to the master database.
	 */
	public abstract void applyFromMaster(String iServer, String iStore) throws DProprException; 

	/**
	 * Apply all changes captured in the mirror database to the middle tier datastore.
	 */
	public abstract void applyToMaster(String iServer, String iStore) throws DProprException;

	/**
	 * Apply all changes captured in both the middle tier and mirror database to the other tier.
	 */
	public abstract void applyBidirectional(java.lang.String iServer, java.lang.String iStore) throws DProprException;

	/**
	 * Capture all changes to the middle tier datastore.
	 */
	public abstract void midTierCapture(String iServer) throws DProprException;

	/**
	 * Prune old changes across all tables in the middle tier datastore.
	 */
	public abstract void prune(String iServer) throws DProprException;

	/**
	 * The factory method to get an instance of this implementation.
	 * Find the platform and DB2 version we're running on, and instantiate the platform
	 * and version-dependent implementation of the DataPropagator class.
	 */
	public static DProprImpl getInstance( ReplicationDbMgr iDbMgr ) throws DProprException
	{
		// os.name is lower-cased first, so every platform test compares against lower-case
		// prefixes. Solaris is matched by either "solaris" or "sunos".
		String tOS = System.getProperty("os.name").toLowerCase();

		// What version of DB2.  7 or 8, at this point...
		int db2ver = iDbMgr.getMirrorDB2Version();
	
		// Check for Windows    
		if( tOS.startsWith("windows") )
		{
			// get windows version-dependent impl.
			try
			{
				// Only DB2 versions 7 and 8 have an implementation here. Any other version throws,
				// and the catch below turns that, or any failure of the chosen getInstance, into
				// the version 8 implementation for this platform.
				switch( db2ver )
				{
					case 7: return DProprImpl_NT7.getInstance();
					case 8: return DProprImpl_NT8.getInstance();
					default: throw new DProprException("DB2 Version " + String.valueOf( db2ver ) + " not supported.");
				}
			}
			catch( Exception e )
			{
				// Return the default v8-based implementation.
				return DProprImpl_NT8.getInstance();
			}
		}

		// Check for Solaris/Sun   
		else if( tOS.startsWith("solaris") || tOS.startsWith("sunos") )
		{
			// get solaris version-dependent impl.
			try
			{
				switch( db2ver )
				{
					case 7: return DProprImpl_Solaris7.getInstance();
					case 8: return DProprImpl_Solaris8.getInstance();
					default: throw new DProprException("DB2 Version " + String.valueOf( db2ver ) + " not supported.");
				}
			}
			catch( Exception e )
			{
				// Same version 8 fallback as for Windows; a failure of this call is not caught and
				// reaches the caller.
				return DProprImpl_Solaris8.getInstance();
			}
		}

		// Check for AIX
		else if( tOS.startsWith("aix") || tOS.startsWith("AIX") )
		{
			// get AIX version-dependent impl.
			try
			{
				switch( db2ver )
				{
					case 7: return DProprImpl_AIX7.getInstance();
					case 8: return DProprImpl_AIX8.getInstance();
					default: throw new DProprException("DB2 Version " + String.valueOf( db2ver ) + " not supported.");
				}
			}
			catch( Exception e )
			{
				// Same version 8 fallback as for Windows.
				return DProprImpl_AIX8.getInstance();
			}
		}

		// Check for Linux
		else if( tOS.startsWith("linux") )
		{
			// get linux version-dependent impl.
			try
			{
				switch( db2ver )
				{
					case 7: return DProprImpl_linux7.getInstance();
					case 8: return DProprImpl_linux8.getInstance();
					default: throw new DProprException("DB2 Version " + String.valueOf( db2ver ) + " not supported.");
				}
			}
			catch( Exception e )
			{
				// Same version 8 fallback as for Windows.
				return DProprImpl_linux8.getInstance();
			}
		}

		else
		{
			// Any other operating system is rejected outright, with no version fallback.
			throw new DProprException(tOS + " platform not supported.");
		}
	}
}
