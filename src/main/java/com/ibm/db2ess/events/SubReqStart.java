/*
 * Sync event that presets its message to Messages.DSYS006I; the other sync fields stay null until
 * the sender sets them after construction.
 */
package com.ibm.db2ess.events;

import com.ibm.mobileservices.common.Messages;

public class SubReqStart extends AbstractSyncEvent {

  private String subId = null;
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  public SubReqStart(Object source) {
    super(source);
    super.setMessage(Messages.DSYS006I);
  }

}
