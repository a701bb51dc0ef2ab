/*
 * Holds the state of one HTTP POST exchange: the servlet request and response, their body streams,
 * the parsed URL query, and protocol fields such as session, message number, queue, client
 * identity, credentials and subscription. The four-argument constructor opens both streams and
 * records whether the body is chunked. Most other fields start at fixed defaults and are filled in
 * later through package-private setters. setClientVersion keeps the version string and its parsed
 * code level in step. traceRequestHeaders is a static helper that uses no instance state.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.util.Enumeration;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DoPostInfo {
    private HttpServletRequest request_;
    private HttpServletResponse response_;
    private java.util.Properties queryProps_;
    private java.lang.String queryString_;

    /**
     * Defaults that hold until a setter runs: encryption level 0, mode 1, empty queue name,
     * session 0 and message number 1.
     */
    private int encryptionLevel_ = 0;
    private int mode_ = 1;
    private String queueName_ = "";
    private int session_ = 0;
    private int msgNo_ = 1;
    private String client_ = "";
    private String deviceType_ = "";
    private String deviceId_ = "";
    private String subId_ = "";
    private java.lang.String clientVersion_ = "";
    private com.ibm.mobileservices.CodeLevel clientCl_;

    /**
     * Uses the runtime class name, so a subclass reports its own name until setAdapterName
     * replaces it.
     */
    private String adapterName_ = this.getClass().getName();

    private String subscription_ = "";
    private java.util.Properties parmsProps_ = null;
    private String password_ = "";
    private String user_ = "";
    private String md5_ = "";

    private String newNonceStr_ = "";

    private java.lang.String targetSub_;
    
    private ClientSubscription cSub_ = null;
    private Client clientObj_ = null;
    private boolean bV72GAorLower_ = false;
    private boolean config_ = false;
    private boolean generateDB2eUserPassword_ = false;
    /**
     * A value of -1 means setLastMsgNo has not yet been called for this request.
     */
    private int lastMsgNo_ = -1;
    private boolean transferEncodingChunked_ = false;
    
    private ServletInputStream inputS_;
    private ServletOutputStream outputS_;
    
    /**
     * The status starts as SC_OK (200) and changes only through setStatus.
     */
    private int status_ = HttpServletResponse.SC_OK;
    /**
     * Only setHttpResponseSet changes this, and only to true, so it never returns to false within
     * one instance.
     */
    private boolean httpResponseSet_ = false;

    public final static String copyrightNotice = 
    "Licensed Materials - Property of Acme (c) Copyright Acme Ltd. 1999, 2003"
    +"     All Rights Reserved.  US Government Users Restricted Rights - Use, "
    +"duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";
    
   
    /**
     * Request, response and both streams stay null here, so getContentLength throws
     * NullPointerException on an instance built this way.
     */
    public DoPostInfo() throws java.io.IOException {
    	this.request_ = null;
    	this.response_ = null;
        queryProps_ = null;
        queryString_ = "";
        inputS_ = null;
        outputS_ = null;
    }
    
    public DoPostInfo(HttpServletRequest request, HttpServletResponse response, java.util.Properties queryProps, java.lang.String iQuery) throws java.io.IOException {
        request_ = request;
        response_ = response;
        queryProps_ = queryProps;
        queryString_ = iQuery;
        // Both streams are taken at construction, so later code must read and write through them
        // and not call getReader or getWriter, which the servlet API rejects once the streams are
        // obtained.
        inputS_ = request_.getInputStream();
        outputS_ = response_.getOutputStream();
        
        String transEnc = request.getHeader("Transfer-Encoding");
        
        // The comparison is exact and case-sensitive, so a missing header, "Chunked" or "gzip,
        // chunked" all leave the flag false.
        transferEncodingChunked_ = transEnc != null &&
        		transEnc.equals("chunked");
    }

    String getAdapterName() {
        return adapterName_;
    }
    
    boolean getbV72GAorLower() {return bV72GAorLower_;}
    
    public String getClient() {return client_;}

    public com.ibm.mobileservices.CodeLevel getClientCodeLevel() {
        return this.clientCl_;
    }

    Client getClientObj() {return clientObj_;}
    
    public String getClientVersion() {
        return this.clientVersion_;
    }

    boolean getConfig() {return config_;}
    
    int getContentLength() {
        // The servlet API returns -1 when the length is unknown, which is the usual case for a
        // chunked body.
        return this.request_.getContentLength();
    }
    
    ClientSubscription getCSub() {return cSub_;}
    
    public String getDeviceId() {
        return this.deviceId_;
    }

    public String getDeviceType() {
        return this.deviceType_;
    }
    
    int getEncryptionLevel() {
        return encryptionLevel_;
    }
    
    public boolean getGenerateDB2eUserPassword() {return generateDB2eUserPassword_;}

    int getLastMsgNo() {return lastMsgNo_;}
    
    String getMd5() {return md5_;}
    
    int getMode() {
        return mode_;
    }
    
    int getMsgNo() {
        return msgNo_;
    }
    
    String getNewNonceStr() {return newNonceStr_;}
    
    ServletOutputStream getOutputS() { return this.outputS_; }
    
    String getPassword() {return password_;}
    
    java.lang.String getQueryString() {
        return queryString_;
    }

    String getQueueName() {
        return queueName_;
    }
    
    HttpServletRequest getRequest() {
        return request_;
    }
    
    HttpServletResponse getResponse() {
    	return response_;
    }

    int getSession() {
        return session_;
    }

    int getStatus() {return status_;}

    String getSubId() {return subId_;}

    String getSubscription() {return subscription_;}
    
    java.lang.String getTargetSub() {
        return this.targetSub_;
    }

    java.util.Properties getURLProps() {
        return queryProps_;
    }
    
    public String getUser() {return this.user_;}

    boolean isHttpResponseSet() {return this.httpResponseSet_;}
    
    boolean isTransferEncodingChunked() { return transferEncodingChunked_; }
    
    void setAdapterName(String adapterName) {
        adapterName_ = adapterName;
    }

    void setbV72GAorLower(boolean bV72GAorLower) {
        bV72GAorLower_ = bV72GAorLower;
    }

    void setClient(String client) {
        this.client_ = client;
    }
    
    void setClientObj(Client clientObj) {this.clientObj_ = clientObj;}
    
    void setClientVersion(String version) {
        this.clientVersion_ = version;
        // clientCl_ stays null until this setter runs, so getClientCodeLevel returns null before a
        // version is recorded.
        clientCl_ = CodeLevel.parse(this.clientVersion_);
    }

    void setConfig(boolean config) {this.config_ = config;}

    void setCSub(ClientSubscription cSub) {this.cSub_ = cSub;}
    
    void setDeviceId(String deviceId) {
        this.deviceId_ = deviceId;
    }

    void setDeviceType(String deviceType) {
        this.deviceType_ = deviceType;
    }

    void setEncryptionLevel(int level) {
        encryptionLevel_ = level;
    }
    
    void setGenerateDB2eUserPassword(boolean generatePw) {this.generateDB2eUserPassword_ = generatePw;}

    /**
     * There is no parameter and no matching reset, so the flag can only be raised.
     */
    void setHttpResponseSet() { this.httpResponseSet_ = true; }
    
    void setLastMsgNo(int iMsgNo) { this.lastMsgNo_ = iMsgNo; }
    
    void setMd5(String md5) {this.md5_ = md5;}
    
    void setMode(int mode) {
        mode_ = mode;
    }

    void setMsgNo(int msgNo) {
        msgNo_ = msgNo;
    }
    
    void setNewNonceStr(String nonceStr) {newNonceStr_ = nonceStr;}

    void setPassword(String pswd) {password_ = pswd;}

    void setQueueName(String queueName) {
        queueName_ = queueName;
    }

    void setSession(int session) {
        session_ = session;
    }

    public void setStatus(int status) { status_ = status; }

    void setSubId(String subId) {this.subId_ = subId;}
    
    void setSubscription(String subscription) {this.subscription_ = subscription;}

    void setTargetSub(java.lang.String targetSub) {
        this.targetSub_ = targetSub;
    }

    void setUser(String userid) {this.user_ = userid;}
    
    /**
     * Does nothing unless request tracing is on; it writes one trace line for each header name,
     * and every line repeats the query string.
     */
    public static void traceRequestHeaders(HttpServletRequest req, String iQuery) {
        if (DSYUtilities.tracingRequest()) {
            Enumeration en = req.getHeaderNames();
            String header = "";
            String headerValue = "";
            
            while (en.hasMoreElements()) {
                header = (String)en.nextElement();
                // getHeader returns only the first value of a header that occurs more than once,
                // so later values do not appear in the trace.
                headerValue = req.getHeader(header);
                DSYUtilities.traceRequest("DoPostInfo", "traceRequestHeaders ", header + "=" + headerValue + "  URL query string=" + iQuery);
            }
        }
    }
    
}
