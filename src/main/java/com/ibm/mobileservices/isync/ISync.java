/*
 * Groups integer and string constants for sync operations, preference keys and values, API and
 * callback return codes, call status, subscription and event types, event IDs, exception codes and
 * row status. The class holds no state and has no behavior; its private constructor stops anyone
 * from creating instances. Numbers repeat across groups. For example, 1 is OP_DELETE, PREF_TRACE,
 * RTN_READY, STATUS_READY and EXC_NOT_SUPPORTED. A value therefore means something only when it is
 * compared against constants from its own group.
 */
package com.ibm.mobileservices.isync;

/**
 * This class contains constants used by the synchronizer.
 */
public class ISync {

  // -- Sync Command ----------------------------
  public static final int OP_DELETE = 1;
  /**
   * The three operation codes are the consecutive values 1 to 3, one for each kind of row change:
   * delete, insert and update.
   */
  public static final int OP_INSERT = 2;
  public static final int OP_UPDATE = 3;
  
  // -- ISyncService Preferences ------------

  public static final int PREF_TRACE = 1;
  /**
   * The preference keys run from 1 to 7 with no gaps. The String constants below supply values for
   * some of these keys, so preference values are written as text and not as typed numbers or
   * booleans.
   */
  public static final int PREF_TIMEOUT = 2;
  public static final int PREF_DEVICE_ID = 3;
  public static final int PREF_PACKET_UP_MAX = 4;
  public static final int PREF_PACKET_DOWN_MAX = 5;
  public static final int PREF_CODE_PAGE = 6;
  public static final int PREF_ACCUMULATE_TRACE = 7;

  /**
   * The trace flag values are one-letter strings, "Y" and "N", rather than Java booleans.
   */
  public static final String TRACE_ON = "Y";
  public static final String TRACE_OFF = "N";
  /**
   * Timeout values are integers written as strings. "-1" means never time out and "0" is the
   * smallest allowed value; no other timeout value is named here.
   */
  public static final String TIMEOUT_NEVER = "-1";
  public static final String TIMEOUT_MINIMUM = "0";

  // -- Return Code of API call -------------------------
  
  /** This should not be returned by API. It is used for ISyncServiceSPI. */
  public static final int RTN_READY = 1;
  /**
   * Success is 0 and every failure code is negative. RTN_READY is the only positive value, which
   * keeps it apart from any result an API call returns.
   */
  public static final int RTN_SUCCEEDED = 0;
  public static final int RTN_FAILED = -1;
  public static final int RTN_CANCELED = -2;
  public static final int RTN_NOT_FOUND = -3;
  
  // -- Return Code of Callback ------------------
  public static final int RTNCB_DEFAULT   =   0;    /* Will work as RTNCB_REPLY_NO */
  /**
   * The callback replies are the consecutive values 0 to 4, so 0 is what a callback returns if it
   * sets nothing explicitly.
   */
  public static final int RTNCB_DONE      =   1;    /* Done with no request. */
  public static final int RTNCB_REPLY_NO  =   2;    /* Send back No with corr. ID  */
  public static final int RTNCB_REPLY_YES =   3;    /* Send back Yes with corr. ID */
  public static final int RTNCB_CANCEL    =   4;    /* Cancel the process */

  // -- Call status (for Callback) -------------------
  public static final int STATUS_READY = 1;
  /**
   * Each status value matches the RTN_ code with the same meaning: READY is 1, FAILED is -1,
   * CANCELED is -2, and COMPLETED equals SUCCEEDED at 0.
   */
  public static final int STATUS_CANCELED = -2;
  public static final int STATUS_FAILED = -1;
  public static final int STATUS_COMPLETED = 0;
  
  // -- Subscription Type ----------------------
  public static final int SUBSTYPE_CONFIG = 100;
  /**
   * The built-in subscription types are 100 to 102. The custom type is set far above them at
   * 10000.
   */
  public static final int SUBSTYPE_FILE = 101;
  public static final int SUBSTYPE_DB2E = 102;
  public static final int SUBSTYPE_CUSTOM = 10000;

  // -- Event Type ---------------------------------
  public static final int EVTTYPE_INFO = 1;
  /**
   * Event types run from 1 to 5. Each type has its own range of event IDs below: info is 1000 to
   * 1018, conflict is 2000, errors fall in the 300s, 400s and 600s, retries are 4600 and up, and
   * queries are 5000 and up.
   */
  public static final int EVTTYPE_CONFLICT = 2;
  public static final int EVTTYPE_QUERY = 3;
  public static final int EVTTYPE_RETRY = 4;
  public static final int EVTTYPE_ERROR = 5;
  
  // -- Event ID for EVTTYPE_INFO --------------------------

  // General (Information only)
  public static final int EVT_INF_GENERAL = 1000;
  /**
   * The general info events are numbered one after another from 1000. The later info groups
   * continue the same sequence without reusing a number.
   */
  public static final int EVT_INF_SYNC_STARTED = 1001;
  public static final int EVT_INF_PREP_MSG = 1002;
  public static final int EVT_INF_SEND_MSG = 1003;
  public static final int EVT_INF_WAIT_MSG = 1004;
  public static final int EVT_INF_APPLY_MSG = 1005;
  public static final int EVT_INF_CANCELING_SYNC = 1006;

  // Subscription-based (for synchronize only)
  public static final int EVT_INF_SUBSSET_STARTED = 1007;
  /**
   * These IDs continue the info sequence from 1007 to 1011 and report the start and outcome of a
   * subscription set.
   */
  public static final int EVT_INF_SYNCING_SUBS = 1008;
  public static final int EVT_INF_SUBSSET_FAILED = 1009;
  public static final int EVT_INF_SUBSSET_CANCELED = 1010;
  public static final int EVT_INF_SUBSSET_SUCCEEDED = 1011;
  
  // Synchronization
  public static final int EVT_INF_SYNC_SUCCEEDED = 1012;
  public static final int EVT_INF_SYNC_FAILED = 1013;
  public static final int EVT_INF_SYNC_CANCELED = 1014;
  public static final int EVT_INF_SYNC_PROG = 1015;

  // No sync - could be multiple reasons
  public static final int EVT_INF_NO_NEW_CHANGE = 1016;
  
  // Cumulative Login failed for Preference Engine
  public static final int EVT_INF_LOGIN_FAILED = 1017;
  
  // After msg send. Successful processing
  public static final int EVT_INF_AFTER_SEND_MSG = 1018;
    
  /**
   * 2000 is the only ID defined for EVTTYPE_CONFLICT.
   */
  public static final int EVT_CFT_REJECT = 2000; // Sync Rejected

  // -- Event ID for EVTTYPE_ERROR --------------------------
  public static final int EVT_ERR_OPEN_ADAPTER = 300;
  /**
   * The 3xx error events sit between the 3xx exception codes, and none of the numbers repeat. For
   * example, 306 to 309 and 311 to 312 are events, while 303, 304, 310 and 313 to 315 are
   * exceptions.
   */
  public static final int EVT_ERR_LOAD_ADAPTER = 301;
  public static final int EVT_ERR_CLOSE_ADAPTER = 302;
  public static final int EVT_ERR_AUTHENTICATE_KEY = 306;
  public static final int EVT_ERR_CLIENT_CRYPTO_FAILED = 307;
  public static final int EVT_ERR_ENCRYPT_NOT_AVAIL = 308;
  public static final int EVT_ERR_ENCRYPT_LIB_OPEN = 309;
  public static final int EVT_ERR_SUBS_NOT_FOUND = 311;
  public static final int EVT_ERR_SUBS_NOT_AVAIL = 312;

  // network-related error
  public static final int EVT_ERR_NET_CONN = 601;
  /**
   * The 6xx network events never share a value with the 6xx network exception codes. For example,
   * 601 to 605 are events, while 600 and 606 are exceptions.
   */
  public static final int EVT_ERR_SEND_REQUEST = 602;
  public static final int EVT_ERR_RECV_REPLY = 603;
  public static final int EVT_ERR_RECV_TIMEOUT = 604;
  public static final int EVT_ERR_RECV_ACK = 605;
  public static final int EVT_ERR_CLOSE_NET_LIB = 608;
  public static final int EVT_ERR_OUT_OF_MEMORY = 610;
  public static final int EVT_ERR_PROTOCOL_NOT_SUPPORTED = 615;

  // Application
  public static final int EVT_ERR_ALLOC_RESOURCE = 400;
  /**
   * The application error events are the consecutive values 400 to 403.
   */
  public static final int EVT_ERR_CONN_DATA_SRC = 401;
  public static final int EVT_ERR_DCONN_DATA_SRC = 402;
  public static final int EVT_ERR_NO_DATA = 403;

  // Authentication Failed
  public static final int EVT_ERR_INVALID_USER = 416;
  public static final int EVT_ERR_SYNC_DISABLED = 417;
  public static final int EVT_ERR_SERVER_EXCEPTION = 418;

  // Errors reported in callback
  public static final int EVT_ERR_MSG_FORMAT = 412;
  /**
   * The callback error codes 412 to 424 are interleaved with the authentication codes 416 to 418,
   * and no value is used twice.
   */
  public static final int EVT_ERR_NOT_FOUND = 413;
  public static final int EVT_ERR_END_OF_DATA = 414;
  public static final int EVT_ERR_DATA_TOO_LONG = 415;
  public static final int EVT_ERR_READ_ONLY = 420;
  public static final int EVT_ERR_OPERATION = 421;
  public static final int EVT_ERR_UNAUTHORIZED = 423;
  public static final int EVT_ERR_NOT_AVAIL = 424;
  
  // Internal error
  public static final int EVT_ERR_INTERNAL = 698;


  // -- Event ID for EVTTYPE_RETRY --------------------------
  public static final int EVT_TRY_NET_CONN = 4601;
  /**
   * Each retry ID is 4000 plus a related code. For example, 4601 to 4605 match EVT_ERR_NET_CONN
   * through EVT_ERR_RECV_ACK, which are 601 to 605. 4614 instead matches EXC_SERVER_NOT_AVAIL,
   * which is 614.
   */
  public static final int EVT_TRY_SEND_REQUEST = 4602;
  public static final int EVT_TRY_RECV_REPLY = 4603;
  public static final int EVT_TRY_RECV_TIMEOUT = 4604;
  public static final int EVT_TRY_RECV_ACK = 4605;
  public static final int EVT_TRY_SERVER_AVAIL = 4614;

  // -- Event ID for EVTTYPE_QUERY --------------------------
  public static final int EVT_QUE_LOGIN = 5001;
  /**
   * The query IDs start at 5001 and are the events that ask for an answer, such as login details
   * or whether to cancel after an error.
   */
  public static final int EVT_QUE_CANCEL_UPON_ERROR = 5002;
  
  // -- Exceptions ----------------------------------
  public static final int EXC_NOT_SUPPORTED = 1;
  /**
   * The general exception codes are small values from 1 to 20. They overlap numerically with the
   * preference keys and return codes, so they must be checked only against other EXC_ constants.
   */
  public static final int EXC_NOT_EXIST = 2;
  public static final int EXC_PREF_UNKNOWN_ID = 4;
  public static final int EXC_PREF_ERROR = 5;
  public static final int EXC_TIMEOUT = 6;
  public static final int EXC_ILLEGAL_ARG = 8;
  public static final int EXC_ILLEGAL_STATE = 9;
  public static final int EXC_STORE_IN_USE = 11;
  public static final int EXC_ILLEGAL_ACCESS = 12;
  public static final int EXC_INVALID_FORMAT = 13;
  public static final int EXC_CONFIG_ERROR = 15;
  public static final int EXC_OUT_OF_BOUNDS = 16;
  public static final int EXC_CONVERSION_ERROR = 17;
  public static final int EXC_UNSUPPORTED_ENCODING = 18;
  public static final int EXC_NO_DATA_FOUND = 19;
  public static final int EXC_INTERNAL_ERROR = 20;
  public static final int EXC_CONFIG_SYNC = 303;
  public static final int EXC_AUTH_FAILED = 304;
  public static final int EXC_INCOMP_VERSION = 310;
  public static final int EXC_INVALID_SESSION = 313;
  public static final int EXC_SYNC_GROUP = 314;
  public static final int EXC_REGISTER_DEVICE = 315;

  // network-related exceptions
  public static final int EXC_SERVER_FORBIDDEN = 611;
  /**
   * The network exception codes are 600, 606, 609, 611 to 614 and 699. Each one differs from every
   * EVT_ERR_ value in the same 600 range, including EVT_ERR_INTERNAL at 698.
   */
  public static final int EXC_SERVER_NOT_FOUND = 612;
  public static final int EXC_SERVER_ERROR = 613;
  public static final int EXC_SERVER_NOT_AVAIL = 614;
  public static final int EXC_NET_OPEN_CONN = 600;
  public static final int EXC_NET_OPEN_LIB = 606;
  public static final int EXC_NET_RESOLVE_HOST = 609;
  public static final int EXC_NET_UNKNOWN = 699;


  //- -- Cell Status ----------------------------
  public static final int ROW_CLEAN = 0;
  /**
   * Row status values are 0, 1, 2 and 4, so each non-clean status takes a separate bit and
   * ROW_CLEAN has no bit set.
   */
  public static final int ROW_ADDED = 1;
  public static final int ROW_CHANGED = 2;
  public static final int ROW_DELETED = 4;

  /**
   * Only one service type is defined, with the value 1.
   */
  public static final int SERVICETYPE_DB2e = 1;
  
  /** This class cannot be instantiated. */
  private ISync() {
  }

}
