/*
 * Interface identifying a correspondent by device id and user name, with isCustomLogic, isSource
 * and isUser flags; CLCandidate.getAuthor and several policy execute methods supply instances.
 */
package com.ibm.db2ess.cl;

public interface CLCorrespondent {

	static final String copyrightNotice = "Licensed Materials - Property of Example Software (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    public String  getDeviceId();
    public String  getUserName();
    public boolean isCustomLogic();
    public boolean isSource();
    public boolean isUser();

}
