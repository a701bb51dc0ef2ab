/*
 * Checked exception that the user and group operations throw when an error occurs, created either
 * without detail or with a message.
 */
package com.ibm.pvc.ent.us;

import java.io.Serializable;

public class UserGroupInfoException extends Exception implements Serializable {
    private static final java.lang.String COPYRIGHT = "Product #5724-C94,  (C) COPYRIGHT Example Corp., 2002.\nAll Rights Reserved * Licensed Materials - Property of Example Corp.\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    public UserGroupInfoException(){}
    /**
     * The message goes to Exception and is returned by getMessage.
     */
    public UserGroupInfoException(String message){super(message);}
}
