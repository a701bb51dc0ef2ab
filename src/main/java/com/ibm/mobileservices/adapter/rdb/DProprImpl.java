/*
 * Chooses the DataPropagator implementation for the running platform and declares the operations
 * every implementation provides. getInstance lowercases the os.name system property, picks
 * Windows, Solaris/SunOS, AIX or Linux by prefix, and returns that platform's version-7
 * implementation. Only the first character of the DB2 version property is read. Any other value
 * ends in the same version-7 result, because the exception thrown for it is caught locally. An
 * unrecognized platform is the only case that raises DProprException to the caller.
 */
package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.DSYIdfltProperties;
import com.ibm.mobileservices.admin.server.DB2DbInfo;

/**
 * A layer for the Data Propagator classes.
 * Classes that reside on the server and communicate with the DB2 Replication
 * control tables use this class to hide the platform specifics.
 */
public abstract class DProprImpl
{
  public static final String copyrightNotice = 
    "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003" +
    "     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or " + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
  //===================================================================
  // Creates a proper DataPropagator implementation for this platform of
  // this DB2 version of this DB2 release.
  //===================================================================
  public static DProprImpl getInstance() throws DProprException
  {
    DSYIdfltProperties myProps = null;
    String tOS = System.getProperty("os.name").toLowerCase();

        // For example, os.name "Windows 2000" becomes "windows 2000" and matches here.
        if( tOS.startsWith("windows") )
        {
          try 
          {
            myProps = DSYIdfltProperties.getSingleInstance();
            // Only the first character is compared; an empty version string makes charAt throw,
            // which the catch below absorbs.
            switch (myProps.getString("DSYIdflt.DB2version").charAt(0))
            {
              case '7':
                myProps = null;
                return DProprImpl_NT7.getInstance();
              default:
                // The catch below takes this exception, so its message is discarded and the
                // version-7 implementation is returned anyway.
                throw new DProprException("DB2 Version " + 
                                          myProps.getString("DSYIdflt.DB2version") +
                                          " Release " + 
                                          myProps.getString("DSYIdflt.DB2release") +
                                          " not supported.");
            }
          }
          catch (Exception e)
          {
            /* ignore - just take default below */
          }
          // Fallback for any failure in reading or matching the version.
          myProps = null;
          return DProprImpl_NT7.getInstance();
        }
  	    else if (tOS.startsWith("solaris") || (tOS.startsWith("sunos")))
          {
            try 
            {
              myProps = DSYIdfltProperties.getSingleInstance();
              switch (myProps.getString("DSYIdflt.DB2version").charAt(0))
              {
              case '7':
                myProps = null;
                return DProprImpl_Solaris7.getInstance();
              default:
                throw new DProprException("DB2 Version " + 
                                          myProps.getString("DSYIdflt.DB2version") +
                                          " Release " + 
                                          myProps.getString("DSYIdflt.DB2release") +
                                          " not supported.");
              }
            }
            catch (Exception e)
            {
              /* ignore - just take default below */
            }
            myProps = null;
            return DProprImpl_Solaris7.getInstance();
          }
		else if (tOS.startsWith("aix") || tOS.startsWith("AIX"))
		{
            try 
            {
              myProps = DSYIdfltProperties.getSingleInstance();
              switch (myProps.getString("DSYIdflt.DB2version").charAt(0))
              {
              case '7':
                myProps = null;
                return DProprImpl_AIX7.getInstance();
              default:
                throw new DProprException("DB2 Version " + 
                                          myProps.getString("DSYIdflt.DB2version") +
                                          " Release " + 
                                          myProps.getString("DSYIdflt.DB2release") +
                                          " not supported.");
              }
            }
            catch (Exception e)
            {
              /* ignore - just take default below */
            }
            myProps = null;
            return DProprImpl_AIX7.getInstance();
		}
	    else if( tOS.startsWith("linux") )
        {
          try 
          {
            myProps = DSYIdfltProperties.getSingleInstance();
            switch (myProps.getString("DSYIdflt.DB2version").charAt(0))
            {
              case '7':
                myProps = null;
                return DProprImpl_linux7.getInstance();
              default:
                  throw new DProprException("DB2 Version " + 
                  myProps.getString("DSYIdflt.DB2version") +
                  " Release " + 
                  myProps.getString("DSYIdflt.DB2release") +
                  " not supported.");
            }
          }
          catch (Exception e)
          {
            /* ignore - just take default below */
          }
          myProps = null;
          return DProprImpl_linux7.getInstance();
        }
  	    else throw new DProprException(
          tOS + " platform not supported.");
  }

  /**
   * Operations each platform implementation supplies, keyed by broker name and a table or queue
   * name; failures are reported as DProprException.
   */
  public abstract void applyBidirectional(String brokerName, String table)
    throws DProprException;
  public abstract void applyToMaster(String brokerName, String table)
    throws DProprException;
  public abstract void applyFromMaster(String brokerName, String queueName)
    throws DProprException;
  public abstract void midTierCapture(String brokerName)
    throws DProprException;
  public abstract void prune(String brokerName)
    throws DProprException;
  /**
   * Two ways to give an implementation its context: from DB2 database info, or from a name and a
   * list of user schemas.
   */
  public abstract void setEnvironment(DB2DbInfo node);
  public abstract void setEnvironment(String name, String[] userSchemas);
}
