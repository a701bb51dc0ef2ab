package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.TraceMgr;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One subscription of a user on one device. For clients below CodeLevel.CLIENT_8_0_2_ it also
 * holds the nonce and md5 state itself; for newer clients every such call is passed on to the
 * Client object.
 */
public class ClientSubscription
{
   private String user_;           
   private String client_;         // deviceName + "_" + deviceId
   private Client clientObj_;      
   private String subscription_;   
   private String deviceName_;    
   private String deviceId_;      

   private String  targetSubscription_;
   private String  databaseName_;
   /**
    * Sessions are appended in call order. Duplicates are not rejected, and an empty vector means
    * isEmpty() returns true.
    */
   private Vector  clientSessionsVect_ = new Vector();
   private TraceMgr tr_ = TraceMgr.getInstance();

   // The nonce, next session nonce, nonce calendar and md5 value below are only
   // used for clients below CodeLevel.CLIENT_8_0_2_; newer clients keep them
   // in the Client object.

   // Current nonce of this subscription.
   String nonce_;

   // Nonce of the next session; it replaces nonce_ when
   // resetNextSessionNonce() is called.
   String nextSessionNonce_;

   // Time stamp of the nonce generation.
   Calendar  nonceCalendar_;

   // md5 digest value of the user and password.
   byte[] md5Value_ = null;

   public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

   /**
    * Use this constructor whenever any CodeLevel at or above CLIENT_8_0_2_ may be passed to the
    * nonce or md5 methods, because those calls go to clientObj_.
    */
   public ClientSubscription(String  deviceName, String deviceId, String subscription, Client clientObj,  String user)
   {
      if ( DSYUtilities.tracingConstructor() )
         DSYUtilities.traceConstructor(getClass().getName() + ".ClientSubscription",new Object[] {deviceName,deviceId,subscription,user});

      user_ = user;
      // For example, device name "PDA" and id "42" give the key "PDA_42". A null part appears as
      // "null" in the key.
      client_       = deviceName + "_" + deviceId;
      deviceName_   = deviceName;
      deviceId_     = deviceId;
      targetSubscription_      = subscription;
      clientObj_    = clientObj;
   }

   /**
    * clientObj_ stays null here, so every CodeLevel-taking method on such an instance must be
    * given a level below CLIENT_8_0_2_.
    */
   public ClientSubscription(String  deviceName, String deviceId, String subscription, String  user)
   {
      if ( DSYUtilities.tracingConstructor() )
         DSYUtilities.traceConstructor(getClass().getName() + ".ClientSubscription",new Object[] {deviceName,deviceId,subscription,user});

      user_         = user;
      client_       = deviceName + "_" + deviceId;
      deviceName_   = deviceName;
      deviceId_     = deviceId;
      targetSubscription_      = subscription;
	  }

  /**
   * Adds a client session to this subscription.
   * @param clientSession ClientSession
   */
  public void add(ClientSession clientSession)
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "add", new Object[] {clientSession,clientSessionsVect_});

      // The same session can be added twice. remove() takes out only one occurrence per call.
      clientSessionsVect_.addElement(clientSession);

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "add", new Object[] {clientSession,clientSessionsVect_});
  }

  /**
   * @return java.lang.String
   */
  public String getClient()
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getClient", new Object[] {client_});

      return client_;
  }

  /**
   * @return java.util.Enumeration
   */
  public Enumeration getClientSessions()
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getClientSessions", new Object[] {clientSessionsVect_});

      return new ClientSessionsInSubscriptionEnumerator(clientSessionsVect_);
  }

  /**
   * @return java.util.Vector
   */
  public Vector getClientSessionsVect()
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getClientSessionsVect", new Object[] {clientSessionsVect_});

      // This is the internal vector itself, so changes made by the caller change this
      // subscription's sessions.
      return clientSessionsVect_;
  }

  /**
   * This method returns the database name of this subscription
   *
   * @return String containing the name of the current database
   */
  public String getDatabaseName()
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "getDatabaseName", new Object[] {databaseName_});

     return databaseName_;
  }

	/**
	 * Gets the device_id attribute of the ClientSubscription object
	 *
	 * @return    The device_id value
	 */
  public String getDeviceId()
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "getDeviceId", new Object[] {deviceId_});

     return deviceId_;
  }

	/**
	 * Gets the deviceName attribute of the ClientSubscription object
	 *
	 * @return    The deviceName value
	 */
  public String getDeviceName()
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "getDeviceName", new Object[] {deviceName_});

     return deviceName_;
  }

  /**
   * get Md5Value
   */
  public byte[] getMd5Value(CodeLevel cl)
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "getMd5Value", new Object[] {md5Value_,cl});

     byte[] result = null;
     // The code level picks the store. A value set under a level at or above CLIENT_8_0_2_ is not
     // visible when read under a lower level, and the reverse holds too.
     if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         result = clientObj_.getMd5Value();
     } else {
         result = md5Value_;
     }

     if ( DSYUtilities.tracingExit() )
        DSYUtilities.traceExit(getClass().getName(), "getMd5Value", new Object[] {result,cl});

     return result;
  }

  /**
   * This method returns the nextSessionNonce.
   *
   * @return String containing the next session nonce string
	 */
   public String getNextSessionNonce(CodeLevel cl)
   {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getNextSessionNonce", new Object[] {nextSessionNonce_,cl});

      String result = null;
      // Same split as getMd5Value: newer levels read the Client, older ones read this object.
      if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         result = clientObj_.getNextSessionNonce();
      } else {
         result = nextSessionNonce_;
      }

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "getNextSessionNonce", new Object[] {nextSessionNonce_,result});

      return result;
   }

  /**
   * This method returns the nonce
   *
   * @return String containing the nonce string
	 */
   public String getNonce(CodeLevel cl)
   {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getNonce", new Object[] {cl});

      String result = null;
      if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         result = clientObj_.getNonce();
      } else {
         result = nonce_;
      }

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "getNonce", new Object[] {result,cl});

      return result;
   }

   /**
    * This method returns the nonceCalendar.
    *
    * @return Calendar containing the nonce generation time stamp
    */
   public Calendar getNonceCalendar(CodeLevel cl)
   {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getNonceCalendar", new Object[] {cl});

      Calendar result = null;
      if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         result = clientObj_.getNonceCalendar();
      } else {
         result = nonceCalendar_;
      }

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "getNonceCalendar", new Object[] {result,cl});

      return result;
   }

  /**
   * @return java.lang.String
   */
  public String getTargetSubscription()
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getTargetSubscription", new Object[] {targetSubscription_});

      return targetSubscription_;
  }

  /**
   * @return java.lang.String
   */
  public String getUser()
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "getUser", new Object[] {user_});

      return user_;
  }

  /**
   * This method checks if this clientSubscription has no client session.
   */
  public boolean isEmpty()
  {
      boolean result = false;
      // True only when no session is held, including after every added session has been removed.
      if (clientSessionsVect_.size() == 0) {
         result = true;
      }
      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "isEmpty", new Object[] {new Boolean(result)});

      return result;
  }

  /**
   * Removes a client session from this subscription.
   * @param clientSession ClientSession
   */
  public void remove(ClientSession clientSession)
  {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "remove", new Object[] {clientSession,clientSessionsVect_});

      // Removes the first element equal to the argument. Nothing happens when the session is not
      // present.
      clientSessionsVect_.removeElement(clientSession);

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "remove", new Object[] {clientSession,clientSessionsVect_});
  }

  /**
    * This method resets the subscription nonce value by replacing it with the
    * current nextSessionNonce_ and the nextSessionNonce_ is set to null.
	*/
   public void resetNextSessionNonce(CodeLevel cl)
   {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "resetNextSessionNonce", new Object[] {nextSessionNonce_,cl});

      // The lock on this object keeps the move of the next nonce into the current nonce, and the
      // clearing of the next nonce, as one step for other code that locks this object.
      synchronized (this)
      {
         if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
            // The next nonce must be read before it is cleared. In the other order the current
            // nonce would become null.
            clientObj_.setNonce( clientObj_.getNextSessionNonce() );
            clientObj_.setNextSessionNonce(null);
         } else {
            // Same order as above. After this, getNextSessionNonce returns null until
            // setNextSessionNonce is called again.
            nonce_            = nextSessionNonce_;
            nextSessionNonce_  = null;
         }
      }
   }

  /**
   * This method resets the nonceCalendar
	*/
   public void resetNonceCalendar(CodeLevel cl)
   {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "resetNonceCalendar", new Object[] {client_,cl});

      if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         clientObj_.resetNonceCalendar();
      } else {
         // The time stamp is the current time in the default time zone and locale.
         nonceCalendar_ = Calendar.getInstance();
      }

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "resetNonceCalendar", new Object[] {nonceCalendar_});
   }

  /**
   * This method sets the database name of this subscription
   *
   * @parameter String containing the name of the current database
   */
  public void setDatabaseName(String databaseName)
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "setDatabaseName", new Object[] {databaseName_});

     databaseName_ = databaseName;
  }

  /**
   * set Md5Value
   */
  public void setMd5Value(byte[] md5Value, CodeLevel cl)
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "setMd5Value", new Object[] {md5Value,cl});

     // Stored in the Client for newer levels, so every subscription sharing that Client sees the
     // new value.
     if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         clientObj_.setMd5Value(md5Value);
     } else {
         md5Value_ = md5Value;
     }
  }

  /**
   * This method sets the next session nonce.
   *
   * @parameter String containing the next session nonce string
   */
  public void setNextSessionNonce(String newNonce, CodeLevel cl)
  {
     if ( DSYUtilities.tracingEntry() )
        DSYUtilities.traceEntry(getClass().getName(), "setNextSessionNonce", new Object[] {newNonce, cl});

     if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         clientObj_.setNextSessionNonce(newNonce);
     } else {
         nextSessionNonce_ = newNonce;
     }
  }

   /**
    * This method sets the nonce.
    *
    * @parameter String containing the nonce string
    */
   public void setNonce(String nonce, CodeLevel cl)
   {
      if ( DSYUtilities.tracingEntry() )
         DSYUtilities.traceEntry(getClass().getName(), "setNonce", new Object[] {nonce,cl});

      if ( cl.greaterThanOrEqualTo(CodeLevel.CLIENT_8_0_2_) ) {
         clientObj_.setNonce(nonce);
      } else {
         nonce_ = nonce;
      }

      if ( DSYUtilities.tracingExit() )
         DSYUtilities.traceExit(getClass().getName(), "setNonce", new Object[] {nonce, cl});
   }
} // end class
