package com.ibm.mobileservices.adapter.rdb;

import com.ibm.mobileservices.common.Messages;
import com.ibm.mobileservices.mdsp.RelationalAction;

/**
*  specifies data of a row from an imported DOM that is to be rejected.
*/
public class RejectAction
	extends JdbcAction
	implements RelationalAction, Cloneable {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

/**
 * This override exposes Object.clone to newReject. Because the class is Cloneable, the result is a
 * field-by-field shallow copy.
 */
protected Object clone() throws CloneNotSupportedException {
	return super.clone();
}

/**
*  Creates a new RejectAction object that fails to replicate.
*
  * @param - errorCode specifies the code for the failure
  * @param - errorDescription gives a description of the failure
*  @return - a RejectAction object that fails to replicate
*/
public RejectAction newReject(String errorCode, String errorDescription) {

    // newReject returns a copy of this action's row data marked as an error, and leaves this
    // object unchanged.
    RejectAction newRejectAction = null;
    try {
	    // This cast should work because this class is cloneable.
        newRejectAction = (RejectAction)clone();
    } catch (CloneNotSupportedException e) {
      String message = Messages.getText(Messages.DSYG001E,
                                        new Object[] { e });
         SimpleReplicationEngine.logInternalError(getClass().getName(),
                                                  "newReject", message, null, null);
    }

    // Only the copy is flagged here; this object's own error fields are left as they were.
    newRejectAction.fIsError = true;
    newRejectAction.fErrorCode = errorCode;
    newRejectAction.fErrorDescription = errorDescription;

    return newRejectAction;

}

/**
*  Sets errorCode in this RejectAction object.
*
  * @param errorCode specifies the code for the failure
*/
public void setErrorCode(String errorCode) {
	// Setting a code, even null, marks this action as an error.
	fIsError = true;
	fErrorCode = errorCode;
}

/**
*  Sets the textual description of the error for this RejectAction.
*
  * @param - errorDesc gives a description of the failure
*/
public void setErrorDescription(String errorDesc) {
	fIsError = true;
	fErrorDescription = errorDesc;
}

}
