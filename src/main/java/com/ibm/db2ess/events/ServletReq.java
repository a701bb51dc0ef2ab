/*
 * Servlet request event derived directly from AbstractEvent, so entries for AbstractSyncEvent or
 * AbstractReplEvent never deliver it.
 */
package com.ibm.db2ess.events;

public class ServletReq extends AbstractEvent {
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

    //Constructor
  public ServletReq(Object source) {
    super(source);
  }
}
