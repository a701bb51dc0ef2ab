package com.ibm.mobileservices;

import com.ibm.mobileservices.adapter.rdb.AdapterConst;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.WBXML_to_DOM;

import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Contains information related to a single DeviceName_DeviceId session request.
 */
public class ClientSession implements AdapterConst {

	
  private static final boolean DEBUG = false;
  
  // Storage for the incoming message set
  //***********************************************************
  //Vector of MdspMsg objects
  private Vector mdspMsgVect_ = new Vector();
  
  // Vector of incoming bytes.
  private Vector inputBytesVect_ = new Vector();
  
  // Vector of outgoing bytes.
  private Vector outputBytesVect_ = new Vector();
	  
  // Matching _ seperated client info.
  private String client_;
  
  // Name of the device.
  private String deviceName_;
  
  // Id of the device.
  private String deviceId_;
  
  // Session ID.
  private int session_;
  
  // Session ID number string
  private String sessionStr_;
  
  // SML package number
  private int smlPackageNo_;
  
  // Subscription.
  private String subscription_;
  
  // Subscription ID.
  private String subscriptionId_;

  
  // Id of last message 
  private int messageIdOfLast_ = -1;

  
  // Name of output queue.
  private String outputQueueName_;
  
  // Name of input queue.
  private String inputQueueName_;
  
  // Vector of incoming DOMs.
  private Vector inputDOMVect_ = new Vector();
  
  // Vector of outgoing DOMs.
  private Vector outputDOMVect_ = new Vector();
  
  // Characterset (default is UTF-8)
  private int mibEnum_ = 106;
  
  // Adapter object.
  private Object adapterObject_;
  
  // Holds the subscription object
  private ClientSubscription clientSubscription_;
  
  // Set maximum message size.
  private int maxMessageSize_;
  
  // Parser for the WBXML messages
  private WBXML_to_DOM WBXMLParser_;

  
  // Reply written time
  //***********************************************************
  Calendar replyWrittenCal_;
  
  // Last message number ready to be sent
  //***********************************************************
  int maxMsgNoReady_;
  
  // reply waiters
  //***********************************************************
  int replyWaiters_;

  // Code level may be null
  private CodeLevel codeLevel_;
  
  // Config timestamp to keep track if adapter has been driven to configure
  private Date configTimestamp_;

  //Reply Data
  private Vector replyData_;

  //Lock for reply waiters
  public Object replySemaphore_;

  //Handle(table) for store
  //***********************************************************
  public String syncStoreName_;

  // Storage for input messages until they are ready to be processed
  //***********************************************************
  private Vector inputMsgs_;

  // Name of the target adapter, may be null
  private String targetAdapterName_;

  private boolean last_message_;
  
  private boolean isWbxml_;
  
  //***********************************************************
  private String user_;
  
  // True if this server started the sync thread
  //***********************************************************
  private boolean thisServerStartedSyncThread_ = false;

  TraceMgr tr_ = TraceMgr.getInstance();
  
  //***********************************************************
  String adapterName_;
  String adapterQMName_;
  public Object phase2Lock_;
  /**
   * -1 until setPrevSessionLastMessage records a value.
   */
  private int prev_session_last_message_ = -1;
  private boolean sessionStarted_ = false;
  private boolean phase1Exception_ = false;
  private boolean phase1MessageSetArrivedInvoked_ = false;
  boolean firstPhase3ForSession_ = false;
  /**
   * -1 until a phase2 request number is set.
   */
  private int setP2RequestMsgNo_ = -1;
  private boolean restartSession_ = false;
  private boolean phase1MessageSetArrivedProcessingCompleted_ = false;
  private boolean adapterProcessPhase1Invoked_ = false;
  private boolean phase3RequestReceived_ = false;

  public static final String copyrightNotice = "Licensed Materials - Property of Sample Vendor (c) Copyright Sample Vendor 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor.";

  
  /**
   * ClientSession must contain both the outputQueueName and inputQueueName so
   * it will do the putq and getq. This method does not set the adapterName.
   * 
   * @param client
   *          The _ separated device name and device id.
   * @param session
   *          The session number.
   * @param outputQName
   *          The output queue name.
   * @param adapterName
   *          The adapter name, used for the input queue name.
   * @param user
   *          The user.
   */
  
  public ClientSession(String client, int session, String outputQName, String adapterName, 
					   String user) {
	if (DSYUtilities.tracingConstructor()) {
	  DSYUtilities.traceConstructor("ClientSession", new Object[] { client,
	                                new Integer(session), outputQName, adapterName, user });
	}
	client_ = client;
	// The client string is split at '_': the first token is the device name, the second the device
	// id, and further tokens are ignored. A device name that itself contains '_' is cut at that
	// point. An empty client leaves both null.
	StringTokenizer st = new StringTokenizer(client, "_");
	if (st.hasMoreTokens()) {
	  deviceName_ = st.nextToken();
	  if (st.hasMoreTokens()) {
	    deviceId_ = st.nextToken();
	  }
	}
	session_ = session;
	sessionStr_ = "" + session;
    // The input queue name is the adapter name with "sync" appended, for example "A" gives
    // "Async". adapterName_ is not set by this constructor; setAdapterName supplies it.
    inputQueueName_ = adapterName + "sync";
	// user must not be null because trim is called on it.
	user_ = user.trim();
	maxMsgNoReady_ = 0;
	replyWaiters_ = 0;
	replyData_ = new Vector();
	replySemaphore_ = new Object();
	phase2Lock_ = new Object();
	inputMsgs_ = new Vector();
	targetAdapterName_ = null;
	this.outputQueueName_ = outputQName;
  }
  
  
  /**
   * Constructor 
   * 
   * @param deviceName device's name
   * @param deviceId   device's Id
   * @param session
   * @param adapterName
   * @param user
   */
  
  public ClientSession(String deviceName, 
		  			   String deviceId, 
					   int session,
					   String adapterName, 
					   String user) {
   
	if(DSYUtilities.tracingConstructor()) {
	   DSYUtilities.traceConstructor("ClientSession", 
			   						 new Object [] {deviceName, 
			   						 				deviceId, 
			   						 				new Integer(session), 
			   						 				adapterName, user });
	}
	  	
	 // Same '_' form the first constructor splits, so getClient returns it in that shape.
	 client_ = deviceName+'_'+deviceId;
	 deviceName_ = deviceName;
	 deviceId_ = deviceId;
	 session_ = session;
	 sessionStr_ = "" + session;
	 user_ = user.trim();
	 maxMsgNoReady_ = 0;
	 replyWaiters_ = 0;
	 replyData_ = new Vector();
	 replySemaphore_ = new Object();
	 phase2Lock_ = new Object();
	 inputMsgs_ = new Vector();
	 targetAdapterName_ = null;
	  
	 inputQueueName_ = adapterName + "sync";
	 // For example adapter "A", device "phone" and id "42" give "A.OUT.phone_42".
	 outputQueueName_ = adapterName + ".OUT." + deviceName + 
						"_" + deviceId;

	 this.adapterName_ = adapterName; 	 
	 
  }
  
  /**
  * Constructor 
  * 
  * @param deviceName device's name
  * @param deviceId   device's Id
  * @param session
  * @param adapterName
  * @param user
  */

  public ClientSession(String deviceName, 
				String deviceId, 
				String session,
				String adapterName, 
				String user) {
	  
	  if(DSYUtilities.tracingConstructor()) {
		   DSYUtilities.traceConstructor("ClientSession", 
				   						 new Object [] {deviceName, 
				   						 				deviceId, 
				   						 				session, 
				   						 				adapterName, user });
	  }
	  
		 client_ = deviceName+'_'+deviceId;
		 deviceName_ = deviceName;
		 deviceId_ = deviceId;
		 // Only the string form of the session is kept. session_ stays 0, so getSession and
		 // toString report 0 for sessions built here. adapterName_ is not set by this constructor
		 // either.
		 sessionStr_ = session;
		 user_ = user.trim();
		 maxMsgNoReady_ = 0;
		 replyWaiters_ = 0;
		 replyData_ = new Vector();
		 replySemaphore_ = new Object();
		 phase2Lock_ = new Object();
		 inputMsgs_ = new Vector();
		 targetAdapterName_ = null;

		 inputQueueName_ = adapterName + "sync";
		 outputQueueName_ = adapterName + ".OUT." + deviceName + 
		 					"_" + deviceId;
  }
  
  /**
   * Update vectors that store incoming messages
   * @param msgBytes message bytes
   * @param doc      message dom
   * @param mdspMsg  MDSP message
   * @param message_id
   * @param last
   */
  
  protected void add(byte[] msgBytes, Document doc, SyncMsg mdspMsg, int message_id,
					 boolean last)  {
	  
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession",
				  				  "add", new Object[]{msgBytes, doc, mdspMsg, new Integer(message_id),
				  				  inputBytesVect_, inputDOMVect_, mdspMsgVect_});  
  
	  synchronized (this) {
		  // Only the message flagged as last fixes the count that inputIsComplete waits for. A
		  // repeated id simply overwrites its slot in all three vectors.
		  if (last == true) {
			  messageIdOfLast_ = message_id;
		  }
		  // Message ids are 1-based and may arrive out of order, so all three vectors grow
		  // together to the highest id seen. setSize pads the skipped slots with null. For
		  // example, if id 3 arrives first, each vector gets size 3, slots 0 and 1 stay null and
		  // slot 2 is filled. An id of 0 or less is not guarded and makes setElementAt throw.
		  if (message_id > inputBytesVect_.size()) {
			  inputBytesVect_.setSize(message_id);
			  inputDOMVect_.setSize(message_id);
			  mdspMsgVect_.setSize(message_id);
		  }

		  inputBytesVect_.setElementAt(msgBytes, message_id - 1);
		  inputDOMVect_.setElementAt(doc, message_id - 1);
		  mdspMsgVect_.setElementAt(mdspMsg, message_id - 1);
	  } // synchronized
	   		 
	  if (DSYUtilities.tracingExit())
	      DSYUtilities.traceExit("ClientSession",
				  				 "add", new Object[]{inputBytesVect_, inputDOMVect_,
				  				 					 mdspMsgVect_});
	  
  }
  
  /**
   * Adds DOM object to vector of outgoing DOM's.
   * @param doc The DOM document.
   */
  public void addDOM(Document doc) {
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "addDOM", new Object[]{doc, outputDOMVect_});
	  outputDOMVect_.addElement(doc);
	  if (DSYUtilities.tracingExit())
		  DSYUtilities.traceExit("ClientSession", "addDOM", new Object[]{outputDOMVect_});
  }
   
  /**
   * Adds bytes of reply message to vector of replies
   * @param msgBytes
   */
  
  public void addReply(byte [] msgBytes) {
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "addReply", new Object[]{msgBytes});
	  replyData_.addElement(msgBytes);
	  if (DSYUtilities.tracingExit())
		  DSYUtilities.traceExit("ClientSession", "addReply", new Object[]{replyData_});
  }
  
  /**
   * delete a reply from the vector of replies
   * @param msgNo - message number
   */
  
  protected void deleteReply(int msgNo) {
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "deleteReply", new Object[]{new Integer(msgNo)});
      // Nulls the slot instead of removing it, so later replies keep their 1-based positions.
      // msgNo must lie in 1..size of the reply vector.
      replyData_.setElementAt(null, msgNo-1);
  }
  
  /**
   * Removes incoming message and DOM objects.
   */
  
  protected void flushInput() {
	  
	  if (DSYUtilities.tracingEntry()) {
		  DSYUtilities.traceEntry("ClientSession", "flushInput", new Object[]{client_, new Integer(session_),
                  							inputBytesVect_, inputDOMVect_, mdspMsgVect_});
	  } 
	  
	  synchronized (this) {
		  // Elements are removed from the end so nothing shifts. messageIdOfLast_ goes back to -1,
		  // so inputIsComplete reports false until a new last message arrives.
		  for (int i = (inputBytesVect_.size() - 1); i >= 0; i--) {
			  inputBytesVect_.removeElementAt(i);
		  }
		  for (int i = (inputDOMVect_.size() - 1); i >= 0; i--) {
			  inputDOMVect_.removeElementAt(i);
		  }
		  for (int i = (mdspMsgVect_.size() - 1); i >= 0; i--) {
			  mdspMsgVect_.removeElementAt(i);
		  }
		  messageIdOfLast_ = -1;
	  }
	  
	  if (DSYUtilities.tracingExit())
		  DSYUtilities.traceExit("ClientSession",
					 			 "flushInput", new Object[]{inputBytesVect_, inputDOMVect_,
					 			 					  mdspMsgVect_});
	  
  }
  
  /**
   * Returns adapter name for target adapter
   */
  
  public String getAdapterName() {
	  return adapterName_;
  }
  
  /**
   * Returns the adapter object.
   * @return adapter object.
   */
  
  public Object getAdapterObject() {
	  return adapterObject_;
  }
  
  /**
   * Returns the character set.  Default is UTF-8
   * @return the character set.
   */
  
  public int getCharSet() {
	  return mibEnum_;
  }
  
  /** 
   * Returns the client name.
   * @return the client name.
   */
  
  public String getClient() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getClient",
	                             "client=" + client_);
	  return client_;
  }
  
  /**
   * Returns the subscription object.  May be null.
   * @return the ClientSubscription object.
   */
  
  public ClientSubscription getClientSubscription() { 
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getClientSubscription",
	                             "clientSub=" + clientSubscription_);
	  return clientSubscription_;
  } 
  
  /**
   * Returns the code level of the client.
   * @return the object containing the client code level.
   */
  
  public CodeLevel getCodeLevel() { return codeLevel_; }
  
  /**
   * Returns the configuration timestamp
   * @return the object containing the configuration timestamp.
   */
  
  public Date getConfigTimestamp() { return configTimestamp_; }
  
  /**
   * Returns the device ID
   * @return the device id
   */
  
  public String getDeviceId() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getDeviceId", "devId=" + deviceId_);
	  return deviceId_;
  }
  
  /**
   * Returns the device name
   */
  public String getDeviceName() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getDeviceName", "devName=" + deviceName_);
	  return deviceName_;
 }
  
  /**
   * Obtains and returns an iterator for the incoming DOMs.
   * @return Iterator for the incoming messages.
   */
  
  public DomInputIterator getDomInputIterator() {
	  // The iterator is given the live DOM vector, so later add, release or flush calls change
	  // what it sees.
	  DomInputIteratorImpl domInputIterator = new DomInputIteratorImpl(inputDOMVect_);
	  return domInputIterator;
  }

  /**
   * Returns the vector of incoming bytes.
   */
 
  Vector getInputBytesVect() {
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "getMdspMsgVect", new Object[]{inputBytesVect_});
	  return inputBytesVect_;
  }
  
  /**
   * Returns the Vector of incoming DOMs.
   * @return the vector.
   */
  
  public Vector getInputDOMsVect() { return inputDOMVect_; }
  
  /**
   * Returns the input queue name.
   * @return the input queue name.
   */
  public String getInputQueueName() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getInputQueueName", "inQName=" + inputQueueName_);
	  return inputQueueName_;
  }
  
  /**
   * Returns the message id of the last message.
   * @return the message id of the last message.
   */
  
  public int getLastMsgId() { return messageIdOfLast_; }
  
  /**
   * Returns the maximum message size.
   */
  
  public int getMaxMessageSize() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getMaxMessageSize",
	                             "maxMsgSize=" + maxMessageSize_);
	  return maxMessageSize_;
  }
  
  public int getMaxMsgSize() {
	  // Values of 10 or less, including the unset 0, are replaced by 4096 and stored back. Later
	  // getMaxMessageSize calls therefore also see 4096, but getMaxMessageSize on its own never
	  // applies this floor.
	  if (maxMessageSize_<=10) //this is a safety thing
	    maxMessageSize_ = 4096;
	  return maxMessageSize_;
  }

  /**
   * Returns the vector of MDSP messages
   * @return the vector.
   */
  
  public Vector getMdspMsgVect() { 
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "getMdspMsgVect", new Object[]{mdspMsgVect_});
	  return mdspMsgVect_; 
  }

  /**
   * Returns the number of outgoing DOMs.
   */
  
  public int getOutputDomsSize() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getOutputDomsSize",
	                             "outDOMSize=" + outputDOMVect_.size());
	  return outputDOMVect_.size();
  }
  
  /**
   * Returns the vector of outgoing DOMs.
   * @return the vector.
   */
  
  protected Vector getOutputDOMsVect() { return outputDOMVect_; } 
  
  /**
   * Returns the output queue name.
   * @return the output queue name.
   */
  
  public String getOutputQueueName() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getOutputQueueName",
	                             "outQName=" + outputQueueName_);
	  return outputQueueName_;
  }

  public int getP2RequestMsgNo() {
	  return setP2RequestMsgNo_;
  }
  /**
   * Returns the last message number in the previous session.
   * 
   */
  
  public int getPrevSessionLastMessage() {
	  return this.prev_session_last_message_;
  }
  
  /**
   * Returns the reply bytes for the given message number.
   * @param i Message Number.
   * @return the output message.
   */
  
  protected byte[] getReply(int i) {
	  byte[] result = null;
	  // Message numbers are 1-based, so number 1 reads slot 0. Numbers past the end give null
	  // rather than throwing. A number below 1 is not guarded and makes elementAt throw.
	  if ((i - 1) < replyData_.size()) {
		  result = (byte[]) replyData_.elementAt(i - 1);
	  }
	  return result;
  }
  
  /**
   * Returns the vector of outgoing messages.
   * @return the vector.
   */
  
  protected Vector getReplyBytesVect() { 
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "getReplyBytesVect", new Object[]{replyData_});
	  return replyData_; 
  } 
  /**
   * Returns the time the reply was written.
   * @return the reply written time.
   */
  
  public Calendar getReplyWrittenCal() { 
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getReplyWrittenCal",
	                             "replyWrittenCal=" + replyWrittenCal_);
	  return replyWrittenCal_;
  }
  
  /**
   * Returns session number.
   * @return the session number.
   */
  
  public int getSession() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getSession", "session=" + session_);
	  return session_;
  }
  
  /**
   * Returns the output queue name for reply messages.
   * @return output name for reply messages.
   */
  
  public String getSessionOutputName() {
	  // Name and id are joined without a separator. For example "phone", "42" and session "7" give
	  // "phone42.out.7". A null part appears as "null".
	  String sessionOutputName = deviceName_ + deviceId_+ ".out." + sessionStr_;
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getSessionOutputName",
	                             "sessionOutputName=" + sessionOutputName); 
	  return sessionOutputName;
  }
  
  /*
   * Return session number as string
   */
  
  public String getSessionStr() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getSessionStr", "sessionStr=" + sessionStr_);
	  return sessionStr_;
  }
  
  /**
   * Returns the subscription for the session.
   * @return the subscription.
   */
  
  public String getSubscription() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getSubscription", "subscription=" + subscription_);
	  return subscription_;
  }
  
  /**
   * Returns subscription ID.
   * @return subscription id.
   */
  
  public String getSubscriptionId() {
      if (DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo("ClientSession", "getSubscriptionId", "subId=" + subscriptionId_);
      return subscriptionId_;
  }
  
  /**
   * Returns true if this server started the sync thread.
   */
  
  public boolean getThisServerStartedSyncThread() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getThisServerStartedSyncThread",
	                             "thisServerStartedSyncThread=" + thisServerStartedSyncThread_);
	  return thisServerStartedSyncThread_;
  }
  
  /**
   * Returns user name.
   * @return the user.
   */
  
  public String getUser() {
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "getUser", "user=" + user_);
	  return user_;
  }
  
  /**
   * Returns true if all incoming messages are present.
   * @return boolean.
   */
  
  public boolean inputIsComplete() {
	  boolean result = true;
	  synchronized (this) {	
		  // -1 means the last message has not arrived, so the set cannot be complete yet.
		  // Otherwise every slot from 0 to messageIdOfLast_-1 must hold bytes, and a null left by
		  // setSize marks a message still missing. This relies on the vectors holding at least
		  // messageIdOfLast_ slots, which add ensures for the id it records.
		  if (messageIdOfLast_ != -1) {
			  for (int i = 0; i < messageIdOfLast_; i++) {
				  if ((byte[]) inputBytesVect_.elementAt(i) == null) {
					  result = false;
					  break;
				  }
			  }
		  } else
			  result = false;
	  }
	  
	  if (DSYUtilities.tracingInfo())
	      DSYUtilities.traceInfo("ClientSession", "inputIsComplete", "isInputComplete=" + result);
	  
	  return result;
  }
  
  /**
   * Returns true only for the first call in this session.
   */
  
  public boolean isFirstPhase3ForSession() {
	  boolean result = false;
	  // Test and set under this object's lock: of any number of callers exactly one gets true.
	  // Nothing in this class clears the flag again.
	  synchronized(this) {
		  if (firstPhase3ForSession_ == false) {
			  firstPhase3ForSession_ = true;
			  result = true;
		  }
	  }
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isFirstPhase3ForSession", 
				  				 "isFirstPhase3ForSession=" + result);
	  return result;
  }

  /**
   * Returns true if this is the last sync message.
   */
  
  public boolean isLastMessage() {
	  return last_message_;
  }

  /**
   * true if an exception occurred during phase1
   */
  
  public boolean isPhase1Exception() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isPhase1Exception", 
		  						 "phase1Exception=" + phase1Exception_);
	  return phase1Exception_;
  }
  
  /**
   * true if phase1MessageSetArrived was already invoked at this phase
   * of the session
   */
  
  public boolean isPhase1MessageSetArrivedInvoked() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isPhase1MessageSetArrivedInvoked", 
		  						 "phase1MessageSetArrivedInvoked=" + phase1MessageSetArrivedInvoked_);
	  return phase1MessageSetArrivedInvoked_;
  }

  /**
   * true once processing of the phase1 message sets has been marked as completed
   */
  
  public boolean isPhase1MessageSetArrivedProcessingCompleted() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isPhase1MessageSetArrivedProcessingCompleted", 
		                             String.valueOf(phase1MessageSetArrivedProcessingCompleted_));
	  
	  return phase1MessageSetArrivedProcessingCompleted_;
  }
  
  /**
   * true if a phase3 request has been received
   */
  
  public boolean isPhase3RequestReceived() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isPhase3RequestReceived", 
		  						 "phase1MessageSetArrivedInvoked=" + phase3RequestReceived_);
	  return phase3RequestReceived_;
  }
  
  /**
   * true if the session has been flagged to restart
   */
  
  public boolean isRestartSession() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "restartSession", "");
	  return restartSession_;
  }

  /**
   * true if the sync session has been started and not reset
   */
  
  public boolean isSessionStarted() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isSessionStarted", "sessionStarted=" + sessionStarted_);
	  return sessionStarted_;
  }
  
  /**
   * Returns true if SyncML message is to be encoded with WBXML
   */
  
  public boolean isWbxml() {
	  return isWbxml_;
  }
 
  /**
   * Reconstructs the input dom's from the input bytes
   * @throws MdspException
   */
  
  public void reconstructInputDoms() throws MdspException
  {
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "reconstructInputDoms", null);
	  for (int i = 0; i < inputDOMVect_.size(); i++) {
		  // Rebuilds each DOM and message object from the stored bytes, undoing releaseInputDoms.
		  // The loop runs over the DOM vector's size, so the bytes vector must be at least as
		  // long; add keeps all three vectors the same length.
		  SyncMsg mdspMsg = new MdspMsg((byte[])inputBytesVect_.elementAt(i));
		  inputDOMVect_.setElementAt(mdspMsg.getDOM(), i);
		  mdspMsgVect_.setElementAt(mdspMsg, i);
	  }		
  }
  
  /**
   * Removes all references to existing input dom's so that it can be gc'd
   */
  
  public void releaseInputDoms()
  {
	  if (DSYUtilities.tracingEntry())
		  DSYUtilities.traceEntry("ClientSession", "releaseInputDoms", null);
	  // Only the DOMs and message objects are dropped. The bytes and the vector sizes stay, so
	  // reconstructInputDoms can rebuild each slot at the same index.
	  for (int i = 0; i < inputDOMVect_.size(); i++) {
		  inputDOMVect_.setElementAt(null, i);
		  mdspMsgVect_.setElementAt(null, i);
	  }		
  }
	
  /**
   * Resets the output vectors to be empty.
   */  
  
  public void reset() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "reset", "");
	  // Fresh vectors and lock objects replace the old ones rather than clearing them. A thread
	  // still holding the previous replySemaphore_, phase2Lock_ or replyData_ keeps working on the
	  // old instance, so callers have to read the fields again after a reset. Input vectors and
	  // the phase flags are left as they are.
	  outputBytesVect_ = new Vector();
	  outputDOMVect_ = new Vector();
	  maxMsgNoReady_ = 0;
	  replyWaiters_ = 0;
	  replyData_ = new Vector();
	  replySemaphore_ = new Object();
	  phase2Lock_ = new Object();	  
   }
  
  /**
   * Vector of reply Data vector is reset in preparation for the next sync request
   */
  
  public void resetReplyData() {
    // Entries are nulled but the size is kept, so message numbers keep mapping to the same slots.
    // The lock is whichever replyData_ instance is current, and reset replaces that instance.
    synchronized (replyData_) {
	  for (int i=0; i < replyData_.size(); i++) {
	    replyData_.setElementAt(null, i);	  
	  }
    }
	if(DSYUtilities.tracingInfo())
		DSYUtilities.traceInfo("ClientSession", "resetReplyData", "replyData=" + replyData_);
  }
  
  /**
   * Marks the session as no longer started
   */
 
  public void resetSessionStarted() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "resetSessionStarted", "sessionStarted=" + sessionStarted_);
	  sessionStarted_ = false;
  }
  
  /**
   * Flags that the session is to be restarted
   */
 
  public void restartSession() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "restartSession", "");
	  restartSession_ = true;
  }

  /**
   * Flag set once the phase1 init has been done
   */
  
  boolean jdbcPutPhase1InitDone = false;

  /**
   * Sets the phase1 init done flag
   */
 
  public void setPhase1InitDoneFlag() {
	  jdbcPutPhase1InitDone = true;
  }
  
  /** 
   * Returns true if the phase 1 init flag has been set.
   */
  
  public boolean getPhase1InitDoneFlag() {
	  return jdbcPutPhase1InitDone;
  }

  /**
   * Set adpater name
   * @param adapterName
   */
  
  public void setAdapterName(String adapterName) {
	  adapterName_ = adapterName;
  }
  
  /**
   * Sets the adapterObject.
   * @param obj the adapter object.
   */
  
  public void setAdapterObject(Object obj) { 
	  adapterObject_ = obj;
  }
  
  /**
   * Returns true only for the first call, so that the adapter's process
   * method is invoked once during phase1
   */
  
  public boolean setAdapterProcessPhase1Invoked() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setAdapterProcessPhase1Invoked", 
		                             String.valueOf(adapterProcessPhase1Invoked_));
	  boolean result = false;
	  // Same test and set as isFirstPhase3ForSession, so only the first caller gets true and the
	  // adapter's process method is driven once per session object.
	  synchronized(this) {
		  if (adapterProcessPhase1Invoked_ == false) {
			  adapterProcessPhase1Invoked_ = true;
			  result = true;
		  }
	  }
	  return result;
  }
  /**
   * Sets the adapter queue manager name
   * @param adapterQMName
   */
  
  public void setAdapterQMName(String adapterQMName) {
	  adapterQMName_ = adapterQMName;
  }

  /**
   * Associates the character set with the session.
   * @param mibEnum the characterset.
   */
  
  public void setCharSet(int mibEnum) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setCharSet", "mibEnum=" + mibEnum);
	  mibEnum_ = mibEnum;
  }
  
  /**
   * Associates the ClientSubscription object with the session.
   * @param clientSubscription ClientSubscription object.
   */
  
  public void setClientSubscription(ClientSubscription clientSubscription) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setClieintSubscription", 
				  				 "clientSub=" + clientSubscription);
	  clientSubscription_ = clientSubscription;
  }
  
  /**
   * Associates the code level object with the session.
   * @param codeLevel the code level.
   */
  
  public void setCodeLevel(CodeLevel codeLevel) {codeLevel_ = codeLevel; }
  
  /**
   * Associates the configuration timestamp with the session.
   * @param configTimestamp
   */
  
  public void setConfigTimestamp(Date configTimestamp) { configTimestamp_ = configTimestamp; }
  
  /**
   * Set wether this will be the last sync message for the session
   * @param isLastMsg
   */
  
  public void setIsLastMsg(boolean isLastMsg) {
	  last_message_ = isLastMsg;
  }
  
  /**
   * Sets if message should be encoded with WBXML
   * @param isWbxml
   */
  
  public void setIsWbxml(boolean isWbxml) {
	  isWbxml_ = isWbxml;
  }

  
  /**
   * Sets the message id of the last message.
   * @param n the id.
   */
  
  public void setLastMessage(int n) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setLastMessage", "msgId=" + String.valueOf(n));
	       // Overrides the id recorded by add. Setting -1 restores the "last not yet seen" state
	       // that makes inputIsComplete return false.
	       messageIdOfLast_ = n;
   }
  
  /**
   * Sets the maximum message size.
   * @param maxMessageSize
   */
  public void setMaxMessageSize(int maxMessageSize) { 
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setMaxMessageSize", 
				  				 "maxMsgSize=" + maxMessageSize);
	  maxMessageSize_ = maxMessageSize; 
  }
  
  /**
   * Sets the number of next message that is ready to be sent to
   * Mobile device.
   * @param n
   */
  
  void setMaxMsgNoReady(int n) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setMaxMsgNoReady", "maxMsgNoReady=" + maxMsgNoReady_);
	  maxMsgNoReady_ = n;
  }

  /**
   * Sets the output queue name.
   * @param outputQueueName
   */
    
  public void setOutputQueueName(String outputQueueName) { 
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setOutputQueueName", 
				  				 "outQName=" + outputQueueName);
	  outputQueueName_ = outputQueueName;
  }
  
  /**
   * Sets the phase2 request message number
   * @param p
   */
  
  public void setP2RequestMsgNo(int p) {
	  // Writes the same field as setsetP2RequestMsgNo.
	  setP2RequestMsgNo_ = p;
  }
  
  /**
   * Flags that an exception occurred during phase1
   */

  public void setPhase1Exception() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setPhase1Exception", "phase1Exception=true");
	  phase1Exception_ = true;
  }
  
  /**
   * Returns true only if phase1MessageSetArrived was not yet invoked at this phase
   * of the session
   */
 
  public boolean setPhase1MessageSetArrivedInvoked() {
	  boolean result = false;
	  // Only the first caller gets true. Nothing in this class clears the flag, so every later
	  // call returns false for the life of this object.
	  synchronized(this) {
		  if (phase1MessageSetArrivedInvoked_ == false) {
			  phase1MessageSetArrivedInvoked_ = true;
			  result = true;
		  }
	  }
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setPhase1MessageSetArrivedInvoked", 
		                         "phase1MsgSetArrivedInvoked=" + result);
	  return result;
  }

  /**
   * Marks processing of the phase1 message sets as completed
   */
  
  public void setPhase1MessageSetArrivedProcessingCompleted() {
      phase1MessageSetArrivedProcessingCompleted_ = true;
	  if(DSYUtilities.tracingInfo())
          DSYUtilities.traceInfo("ClientSession", "setPhase1MessageSetArrivedProcessingCompleted", 
                                 String.valueOf(phase1MessageSetArrivedProcessingCompleted_));
	  
  }
  
  /**
   * Set flag to indicate a phase3 request has been received
   */
  
  public void setPhase3RequestReceived() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "isPhase3RequestReceived", 
				  				 "phase1MessageSetArrivedInvoked=" + phase3RequestReceived_);
	  phase3RequestReceived_ = true;
  }
  /**
   * Set the last msg number of the prev session
   * @param i
   */
  
  void setPrevSessionLastMessage(int i) {
	  prev_session_last_message_ = i;
  }
  
  /**
   * Sets the size of the reply data vector; new entries are null
   * @param n - size of vector
   */
  
  public void setReplyDataSize(int n) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setReplyDataSize", 
				  				 "replyDataSize=" + n);
      // Growing pads with null, which getReply returns as no reply yet. Shrinking drops the
      // trailing replies.
      replyData_.setSize(n);
  }
  
  /**
   * Sets the reply written time 
   */
  
  public void setReplyWrittenCal() {
	  replyWrittenCal_ = Calendar.getInstance();
	  if(DSYUtilities.tracingInfo())
		  	DSYUtilities.traceInfo("ClientSession", "setReplyWrittenCal", 
		  						   "replyWrittenCal=" + replyWrittenCal_);
  }
  
  /**
   * Marks the sync session as started.
   */
    
  public void setSessionStarted() {
	  setSessionStarted(true);
  }
  
  /**
   * Sets whether sync session has started
   * @param set - true or false
   */
  
  public void setSessionStarted(boolean set) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setSessionStarted", 
				  				 "sessionStarted=" + set);
	  sessionStarted_ = set;
  }
  
  /**
   * Sets the phase2 request message number
   * @param p
   */
  
  public void setsetP2RequestMsgNo(int p) {
	  setP2RequestMsgNo_ = p;
  }

  /**
   * Assigns the subscription to the session.
   * 
   * @param sub
   *          the subscription.
   */
  
  public void setSubscription(String sub) {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setSubscription", "sub=" + sub);
	  subscription_ = sub;
  }
  
  /**
   * Sets the subscription ID.
   * @param subscriptionId
   */
  
  public void setSubscriptionId(String subscriptionId) {
	  if(DSYUtilities.tracingInfo()) 
		  DSYUtilities.traceInfo("ClientSession", "setSubscriptionId", "subId=" + subscriptionId);
	  subscriptionId_ = subscriptionId;
  }
  
  /**
   * Sets the targetAdapter
   * @param n
   */
  
  public void setTargetAdapterName(String n) {
	  targetAdapterName_ = n;
  }
  
  /**
   * Set flag that this server started the sync thread
   */
  
  public void setThisServerStartedSyncThread() {
	  if(DSYUtilities.tracingInfo())
		  DSYUtilities.traceInfo("ClientSession", "setThisServerStartedSyncThread", 
                                 "startedSyncThread=true");
	  thisServerStartedSyncThread_ = true;
  }
  
  /**
   * Set parser for WBXML messages
   * @param parser
   */
  
  public void setWBXMLParser(WBXML_to_DOM parser) {
	  WBXMLParser_ = parser;
  }
  
  /**
   * Returns the target adapter name
   */
  
  public String targetAdapterName() {
	  return targetAdapterName_;
  }
  
  /**
   * Returns a string with the user, device id and name, session id,
   * subscription and maximum message size.
   */
  
  public String toString() {
	  StringBuffer sb = new StringBuffer();
	  sb.append("[user=");
	  sb.append(user_);
	  sb.append(", devId=");
	  sb.append(deviceId_);
	  sb.append(", devName=");
	  sb.append(deviceName_);
	  sb.append(", sessId=");
	  // Prints session_, not sessionStr_, so sessions built from a String show 0 here.
	  sb.append(session_);
	  sb.append(", sub=");
	  sb.append(subscription_);
	  sb.append(", maxMsgSize=");
	  sb.append(maxMessageSize_);
	  sb.append("]");
	  return sb.toString();	  
  }
}
