/*
 * Holds the per-device state of one MDSP sync session: the transport session, device, subscription
 * and its id, the refresh or synchronize choice, a last-request flag, and numeric state and
 * software version values. Setters fill these in as a request is processed, and the session then
 * ends through sessionSuccessful, which fires a SubRespComplete event, or sessionFailed, which
 * logs message DSYS002E to the server database. Both end methods need a device whose client, and a
 * subscription, that can be cast to Domain; calling them before setDevice and setSub throws a
 * NullPointerException.
 */
package com.ibm.db2ess.engines.mdsp;

import com.ibm.db2ess.engines.SyncSession;
import com.ibm.db2ess.events.AbstractSyncEvent;
import com.ibm.db2ess.events.SubRespComplete;
import com.ibm.db2ess.events.manager.EventManager;
import com.ibm.db2ess.metadata.Domain;
import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.sub.Sub;
import com.ibm.db2ess.transports.TransportSession;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.common.Messages;

/**
 * This class associates all session specific data etc.
 * An MDSP session corresponds to a device covered by a specific subscription.
 */

public class MdspSession implements SyncSession
{
  private TransportSession tSess = null;
  private Device device = null;
  private String sessId = null;
  private Sub sub = null;
  private String subId = null;
  
  //lets default to true for now.
  private boolean isRefresh = true;
  
  /**
   * Backs isLastRequest and setIsLastRequest; starts true, so a session counts as on its last
   * request until told otherwise.
   */
  private boolean isLastPhase3 = true;
  
  private String encoding = null;

  private int state;
  private int swVer;

  private String clientName;

  public static final String copyrightNotice = "Licensed Materials - " +
    "Property of Example (c) Copyright Example Corp. 1999, 2003     " +
    "All Rights Reserved.  " +
    "US Government Users Restricted Rights - Use, duplication or disclosure " +
    "restricted by GSA ADP Schedule Contract with Example Corp.";

  /**
   * Constructs an instance using the given transport session
   */
  public MdspSession(TransportSession tSess) {
    this.tSess = tSess;
    
    // A null transport session leaves encoding null until setEncoding is called; otherwise the
    // transport's encoding is the default, and setEncoding can override it later.
    if(tSess != null)
      this.encoding = tSess.getEncoding();
  }

  protected TransportSession getTransportSession() {
    return tSess;
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }
	
  public String getEncoding() {
    return encoding;
  }

  public Sub getSub() {
    return sub;
  }
  
  public String getSubId() {
    return subId;
  }

  public void setSub(Sub sub) {
    this.sub = sub;
  }
  
  public void setSubId(String subId) {
    this.subId = subId;
  }
  
  /**
   * Defaults to true, so a session whose type was never set is treated as a refresh rather than a
   * synchronize.
   */
  public boolean isRefresh() {
    return isRefresh;	  
  }
  
  public void setIsRefresh(boolean isRefresh) {
    this.isRefresh = isRefresh;
  }

  public String getSessId() {
    return sessId;
  }

  public void setSessId(String sessId) {
    this.sessId = sessId;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(Device device) {
    this.device = device;
  }

  public int getState() {
  	return state;
  }
  
  public void setState(int state) {
  	this.state=state;
  }

  public int getSWVer() {
  	return swVer;
  }
  
  public void setSWVer(int swVer) {
  	this.swVer=swVer;
  }

  public String getClientName()
  {
  	return clientName ;
  }

  public void setClientName(String clientName) { 
  	this.clientName  = clientName ;
  }

  /**
   * Builds the log arguments in the order user, session id, subscription name, failure message;
   * the message text may be null and is passed on unchanged, while a null problem throws.
   */
  public void sessionFailed(Throwable problem) {
    DSYDatabase      db  = null;
    String user           = ((Domain) getDevice().getClient()).getName();
    String subName        = ((Domain) this.getSub()).getName();
    String sessionID      = getSessId();

    // Log the failure on the server
    String[] args = {user, sessionID, subName, problem.getMessage() };
    // The user and subscription names are passed both as message arguments and as separate values
    // to the logging call.
    db = DSYDatabase.getSingleInstance();
    db.logUsernameSubscriptionname(Messages.DSYS002E, args, user, subName);
  }

  public void sessionSuccessful() {
  	// Fire the subscription response complete event for this session
    createEventSubResponeComplete(this);
  }

  private void createEventSubResponeComplete(MdspSession eSess) {
  	// The event carries the session plus the client user name, session id and subscription name
  	// copied from it just before it is queued.
  	final AbstractSyncEvent event = new SubRespComplete( eSess );
  	event.setUser( ((Domain) eSess.getDevice().getClient()).getName() ) ;
  	event.setSession( eSess.getSessId() ) ;
  	event.setSubName( ((Domain) eSess.getSub()).getName() ) ;
  	EventManager.newEvent( event ) ;		
  }
  
  /* (non-Javadoc)
* @see java.lang.Object#toString()
*/
  public String toString() {
    // Any unset field prints as null, so this is safe to call at any point in the session's life.
    return new StringBuffer("MdspSession(device=").append(device).append(
      ", sub=").append(sub).append(", subId=").append(subId).append(
        ", ").append(tSess).append(")").toString();
    }

/* (non-Javadoc)
 * @see com.ibm.db2ess.engines.SyncSession#isLastRequest()
 */
    public boolean isLastRequest() {
      return isLastPhase3;
    }
    /* (non-Javadoc)
	 * @see com.ibm.db2ess.engines.SyncSession#setIsLastRequest()
	 */
    public void setIsLastRequest(boolean value) {
      isLastPhase3 = value;
    }
  }
