/*
 * Checked exception carrying the candidate involved, a message and an optional original exception,
 * all held in its own fields. getMessage and toString read those fields, and getCandidate lets a
 * handler see which row failed.
 */
package com.ibm.db2ess.cl;

public class CLCandidateException extends Exception {
	
    private CLCandidate candidate_ = null;
    private String message_ = null;
    private Exception orig_ = null;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public CLCandidateException(CLCandidate iCandidate, String iMessage) {
        // No-argument super() leaves Throwable's own message and cause null, so getCause returns
        // null even when iOrig is given; the original is reachable only through
        // getOriginalException.
        super();
        candidate_ = iCandidate;
        message_ = iMessage;
    }

    public CLCandidateException(CLCandidate iCandidate, String iMessage, Exception iOrig) {
        super();
        candidate_ = iCandidate;
        message_ = iMessage;
        orig_ = iOrig;
    }

    public CLCandidate getCandidate() {
        return candidate_;
    }
    
    public String getMessage() {
        return message_;
    }

    public Exception getOriginalException() {
        return orig_;
    }

    public String toString() {
        // Example: message "bad value" with no original yields "CLCandidateException: bad value";
        // a null message prints as "null".
        StringBuffer sb = new StringBuffer("CLCandidateException: " + message_);
        if (orig_ != null) {
            sb.append(" Original Exception: " + orig_.toString());
        }
        return sb.toString();
    }
}
