/*
 * Checked exception that every policy execute method declares, holding a message and an optional
 * original exception in its own fields. Unlike CLCandidateException, both can be replaced after
 * construction, and toString reflects whatever they hold at call time.
 */
package com.ibm.db2ess.cl;

public class CLException extends Exception {

    private String message_ = null;
    private Exception orig_ = null;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public CLException(String iMessage) {
        // No-argument super() leaves Throwable's cause null, so getCause stays null even after
        // setOriginalException; use getOriginalException instead.
        super();
        message_ = iMessage;
    }

    public CLException(String iMessage, Exception iOrig) {
        super();
        message_ = iMessage;
        orig_ = iOrig;
    }

    public String getMessage() {
        return message_;
    }

    public Exception getOriginalException() {
        return orig_;
    }

    public void setMessage(String iMessage) {
        message_ = iMessage;
    }

    public void setOriginalException(Exception iOrig) {
        orig_ = iOrig;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("CLException: " + message_);
        if (orig_ != null) {
            sb.append(" Original Exception: " + orig_.toString());
        }
        return sb.toString();
    }
}
