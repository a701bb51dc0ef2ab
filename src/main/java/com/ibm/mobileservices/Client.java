/*
 * Keeps one user's authentication state across sessions: the current nonce, a pending nonce for
 * the next session, an MD5 hash value, the time the nonce was last reset, and a session counter.
 * The getters and the refresh methods both return the stored fields unchanged and only add
 * optional entry tracing. The session counter moves forward through isSetSession, which accepts
 * only a number strictly above the stored one, while isObsoleteSession reports numbers below it.
 * resetNextSessionNonce promotes the pending nonce to the current one, so setNextSessionNonce has
 * to be called first or the current nonce becomes null. Counter changes and nonce promotion lock
 * on the instance; the plain setters do not.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Calendar;

/**
 * This class encapsulates a client system, allowing us to collect header and other information
 * for more than one session with a single client.
 *
 */

public class Client
{
    /**
     * This variable stores the most recent nonce that is valid for this client.
     */
    private String          nonce_;
    /**
     * Pending nonce that resetNextSessionNonce copies into nonce_; it is null again after each
     * promotion.
     */
    private String          nextSessionNonce_;
    /**
     * Stays null until setMd5Value is called, so callers of getMd5Value or refreshMd5Value can
     * receive null.
     */
    private byte            md5Value_[] = null;
    /**
     * Null until resetNonceCalendar runs for the first time.
     */
    private Calendar        nonceCalendar_;
    /**
     * Starts at 0, so the first isSetSession call with any positive number succeeds.
     */
    private int             session_;
    private String          user_;

    /**
     * Only the user name is set here; every other field keeps its default until a setter or reset
     * method runs.
     */
    public Client( String user )
    {
        user_ = user;
    }
    /**
     * get the value of the MD5 byte array.  This byte array contains the MD5 hash
     * value calculated for the user.
     *
     * @return the MD5 byte array
     */
    public byte[] getMd5Value()
    {
        if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                        "getMd5Value",
                        new Object[]{md5Value_} );
        return md5Value_;
    }
    public String getNextSessionNonce()
    {
      if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                "getNextSessionNonce",
                new Object[]{nextSessionNonce_} );
      return nextSessionNonce_;
    }
    /**
     * get the nonce
     *
     * @return the nonce
     */
    public String getNonce()
    {
        if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                        "getNonce",
                        new Object[]{nonce_} );
        return nonce_;
    }
    /**
     * get the Nonce calendar for this client
     *
     * @return the nonce calendar
     */
    public Calendar getNonceCalendar()
    {
        if ( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(),
                         "getNonceCalendar",
                         new Object[]{nonceCalendar_} );
        return nonceCalendar_;
    }
    public int getSession()
    {
        if ( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(),
                         "getSession",
                         new Object[]{new Integer(session_)} );
        return session_;
    }
  	/**
  	 * Tells whether the given session is older than the current session.
  	 */
    public boolean isObsoleteSession(int session){
      // Computed under the lock so the comparison sees a session_ value that is not being changed
      // by isSetSession or setSession at the same moment.
      boolean result;
      synchronized (this)
      {
        if ( DSYUtilities.tracingEntry() )
          DSYUtilities.traceEntry(getClass().getName(),
                                  "isObsoleteSession",
                                  new Object[]{new Integer(session),
                                               new Integer(session_)});
        // Strictly less than: with session_ at 5, session 4 is obsolete, while 5 and 6 are not.
        if (session < session_)
          result = true;
        else
          result = false;
      }
      if ( DSYUtilities.tracingExit() )
        DSYUtilities.traceExit(getClass().getName(),
                               "isObsoleteSession",
                               new Object[]{new Boolean(result),
                                            new Integer(session_)});
        return result;
    }
    public boolean isSetSession(int session)
    {
      boolean result;
        if ( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(),
                        "isSetSession",
                        new Object[]{new Integer(session),
                                     new Integer(session_)} );
        // Test and update share one lock, so two concurrent calls with the same number cannot both
        // return true.
        synchronized (this){
          // Example: with session_ at 3, a call with 4 stores 4 and returns true; a second call
          // with 4 then returns false, as does any call with 3 or lower.
          if (session > session_){
            session_ = session;
            result = true;
          }
          else{
            result = false;
          }
        }
        if ( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(),
                        "isSetSession",
                        new Object[]{new Boolean(result),
                                     new Integer(session_)} );
        return result;
    }

    /**
     * Returns the current MD5 hash value of the client.
     *
     * @return the MD5 byte array
     */
    public byte[] refreshMd5Value()
    {
        // entry tracing
        if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                        "refreshMd5Value",
                        new Object[]{md5Value_} );
        // Does not recompute anything; it returns the same stored array as getMd5Value.
        return md5Value_;
    }
    public String refreshNextSessionNonce()
    {
      // entry tracing
      if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                      "refreshNextSessionNonce",
                      new Object[]{nextSessionNonce_} );
      // Returns the pending nonce as stored, the same value getNextSessionNonce gives.
      return nextSessionNonce_;
    }
    public String refreshNonce()
    {
      // entry tracing
      if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                      "refreshNonce",
                      new Object[]{nonce_} );
      return nonce_;
    }
    public Calendar refreshNonceCalendar()
    {
        // entry tracing
        if ( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry( getClass().getName(),
                         "refreshNonceCalendar",
                         new Object[]{nonceCalendar_} );
        return nonceCalendar_;
    }

    /**
     * makes the nextSessionNonce the current nonce and resets the nextSessionNonce to null
     */
    public void resetNextSessionNonce()
    {
        // entry tracing
        if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                        "resetNextSessionNonce",
                        new Object[]{nextSessionNonce_} );
        // Both assignments happen under one lock, so another block synchronized on this client
        // never sees the pending nonce in both fields or in neither.
        synchronized(this){
          nonce_ = nextSessionNonce_;
          nextSessionNonce_ = null;
        }
    }

    /**
     * Update the nonce calendar to the current time.
     */
    public void resetNonceCalendar()
    {
      if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                        "resetNonceCalendar",
                        new Object[]{user_} );
  		// Calendar.getInstance captures the current time in the default time zone and locale.
  		nonceCalendar_ = Calendar.getInstance();
      if( DSYUtilities.tracingExit() )DSYUtilities.traceExit( getClass().getName(),
                        "resetNonceCalendar",
                        new Object[]{nonceCalendar_} );
    }
    /**
     * Resets the session counter to zero.
     */
    public void resetSession(){
      synchronized(this){
    	  // After this reset, any positive session number passes isSetSession again.
    	  session_ = 0;
      }
      if ( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(),
                                                               "isSetSession",
                                                               new Object[]{user_,
                                                                            new Integer(session_)} );
    }

    /**
     * Sets the md5Value byte array
     *
     * @param byte array
     */
    public void setMd5Value(byte[] md5Value)
    {
        if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                        "setMd5Value",
                        new Object[]{md5Value} );
        // The array reference is kept as given, so later changes the caller makes to that array
        // are visible through getMd5Value.
        md5Value_ = md5Value;
    }

    public void setNextSessionNonce(String newNonce)
    {
      if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                      "setNextSessionNonce",
                      new Object[]{newNonce} );
      nextSessionNonce_ = newNonce;
    }
    /**
     * set the nonce
     *
     * @param nonce value
     */
    public void setNonce(String nonce)
    {
      if( DSYUtilities.tracingEntry() )DSYUtilities.traceEntry( getClass().getName(),
                      "setNonce",
                      new Object[]{nonce} );
      nonce_ = nonce;
    }
    public void setSession(int session){
      synchronized(this){
    	  // Unlike isSetSession, this overwrites the counter with any value, including one lower
    	  // than the current session.
    	  session_ = session;
      }
      if ( DSYUtilities.tracingExit() ) DSYUtilities.traceExit( getClass().getName(),
                                                               "isSetSession",
                                                               new Object[]{user_,
                                                                            new Integer(session_)} );
    }

    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
