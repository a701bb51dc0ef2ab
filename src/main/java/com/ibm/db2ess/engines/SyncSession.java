package com.ibm.db2ess.engines;

import com.ibm.db2ess.metadata.ac.Device;
import com.ibm.db2ess.metadata.sub.Sub;

//**********************************************************************
// This interface represents the information about a particular sync.
// session with a device. This may be used by any of the components
// involved with synchronization to query the status of the session,
// or reset it.
//**********************************************************************
public interface SyncSession {

    //------------
    // constants
    //------------
    //******************************************************************
    // This is the parameter name the client must send that represents
    // the version of their software.
    //******************************************************************
    public static final String PARAM_DEVVER = "VE";
    //******************************************************************
    // This is the parameter name the client must send that represents the
    // session id we should use.
    //******************************************************************
    public static final String PARAM_SESSID = "SE";
    //******************************************************************
    // This is the parameter name the client must send that represents the
    // subscription set id we're dealing with.
    //******************************************************************
    public static final String PARAM_SUBID = "SB";
    //******************************************************************
    // This is the parameter name the client must send that says which
    // phase in the sync process it is.
    //******************************************************************
    public static final String PARAM_PHASE = "MO";
    //******************************************************************
    // This is the parameter name the client must send that represents the
    // device id.
    //******************************************************************
    public static final String PARAM_DEVID = "DI";
    //******************************************************************
    // This is the parameter name the client must send that represents the
    // device name that will be sending the sync request (examples would be
    // Palm, Win, etc).
    //******************************************************************
    public static final String PARAM_DEVTYPE = "DN";
    //******************************************************************
    // This is the parameter name the client must send that says which message
    // they're processing in the particular phase.
    //******************************************************************
    public static final String PARAM_MSGID = "NO";
    //******************************************************************
    // This is the parameter name the client must send that says it is the last
    // phase-3 message. If this is a 3rd stage sync and only one message is to
    // be processed, this string is not needed.
    //******************************************************************
    public static final String PARAM_LASTPHASE3 = "L3";
    //******************************************************************
    // This is the parameter name the client must send that says if it is the
    // first message being sent in phase 1.
    //******************************************************************
    public static final String PARAM_FIRSTPHASE1 = "F1";

    //******************************************************************
    // This is the parameter name the client must send that says if generated
    // access is needed.  If true, generated access is needed.
    //******************************************************************
    public static final String PARAM_DB2E_GENERATE_ACCESS = "GE";

    /**
     * The PARAM_ values are the exact names the client sends. Changing any one of them changes the
     * name the server looks for, and a client still sending the old name would not be matched. The
     * values must stay distinct so that no two parameters share a name. According to its own
     * comment, PARAM_LASTPHASE3 is not needed when only one phase-3 message is processed.
     */
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";

    // ---------------------------------------------------------------------------------------
    // NAME:       getSub
    // OVERVIEW:   get subscription set info
    // ---------------------------------------------------------------------------------------
    Sub getSub();

    // ---------------------------------------------------------------------------------------
    // NAME:       setSub
    // OVERVIEW:   Set subscription set info
    // ---------------------------------------------------------------------------------------
    void setSub(Sub sub);

    // ---------------------------------------------------------------------------------------
    // NAME:       getSubId
    // OVERVIEW:   get subscription set id
    // ---------------------------------------------------------------------------------------
    String getSubId();

    // ---------------------------------------------------------------------------------------
    // NAME:       setSubId
    // OVERVIEW:   Set subscription set id
    // ---------------------------------------------------------------------------------------
    void setSubId(String subId);

    // ---------------------------------------------------------------------------------------
    // NAME:       isRefresh
    // OVERVIEW:   Is this session a refresh??
    // ---------------------------------------------------------------------------------------
    boolean isRefresh();

    // ---------------------------------------------------------------------------------------
    // NAME:       setIsRefresh
    // OVERVIEW:   set whether this session is a refresh or not
    // ---------------------------------------------------------------------------------------
    void setIsRefresh(boolean isRefresh);

    // ---------------------------------------------------------------------------------------
    // NAME:       getSessId
    // OVERVIEW:   get the session ID
    // ---------------------------------------------------------------------------------------
    String getSessId();

    // ---------------------------------------------------------------------------------------
    // NAME:       setSessId
    // OVERVIEW:   set session id
    // ---------------------------------------------------------------------------------------
    void setSessId(String sessId);

    // ---------------------------------------------------------------------------------------
    // NAME:       getDevice
    // OVERVIEW:   get the device info
    // ---------------------------------------------------------------------------------------
    Device getDevice();

    // ---------------------------------------------------------------------------------------
    // NAME:       setDevice
    // OVERVIEW:   set the device info
    // ---------------------------------------------------------------------------------------
    void setDevice(Device d);

    // ---------------------------------------------------------------------------------------
    // NAME:       isLastRequest
    // OVERVIEW:   is this the last request for this session
    // ---------------------------------------------------------------------------------------
    boolean isLastRequest();

    // ---------------------------------------------------------------------------------------
    // NAME:       setIsLastRequest
    // OVERVIEW:   set whether this is the last request for this session
    // ---------------------------------------------------------------------------------------
    void setIsLastRequest(boolean isLastRequest);

    // ---------------------------------------------------------------------------------------
    // NAME:       getState
    // OVERVIEW:   get the session's state
    // ---------------------------------------------------------------------------------------
    int getState();

    // ---------------------------------------------------------------------------------------
    // NAME:       setState
    // OVERVIEW:   Set session's state
    // ---------------------------------------------------------------------------------------
    void setState(int sessionState);

    // ---------------------------------------------------------------------------------------
    // NAME:       setEncoding
    // OVERVIEW:   Set encoding
    // ---------------------------------------------------------------------------------------
    void setEncoding(String encoding);

    // ---------------------------------------------------------------------------------------
    // NAME:       getEncoding
    // OVERVIEW:   get encoding
    // ---------------------------------------------------------------------------------------
    String getEncoding();

    // ---------------------------------------------------------------------------------------
    // NAME:       sessionFailed
    // OVERVIEW:   session failed
    // ---------------------------------------------------------------------------------------
    void sessionFailed(Throwable t);

    // ---------------------------------------------------------------------------------------
    // NAME:       sessionSuccessful
    // OVERVIEW:   session successful
    // ---------------------------------------------------------------------------------------
    void sessionSuccessful();
}
