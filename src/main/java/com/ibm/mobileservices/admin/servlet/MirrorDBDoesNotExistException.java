package com.ibm.mobileservices.admin.servlet;

/**
 * Thrown when a mirror database does not exist and an operation is tried.
 */
public class MirrorDBDoesNotExistException extends Exception {
    public static final String copyrightNotice = "Licensed Materials - Property of Example Company (c) Copyright Example Company 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Company";

	/**
	 * Default constructor.
	 */
    MirrorDBDoesNotExistException(){
    }

	/**
	 * Create an instance of an exception with the given s as the message.
	 * 
	 * @param s The message this exception will have.
	 */
    MirrorDBDoesNotExistException(String s){
        super(s);
    }
}
