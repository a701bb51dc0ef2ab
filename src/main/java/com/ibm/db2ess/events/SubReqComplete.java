/*
 * Sync event whose message is preset to Messages.DSYS000I by the constructor; user, session,
 * subscription name and operation stay null until the sender sets them.
 */
package com.ibm.db2ess.events;

import com.ibm.mobileservices.common.Messages;

public class SubReqComplete extends AbstractSyncEvent {
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  //Constructor
  public SubReqComplete(Object source) {
    super(source);
    super.setMessage(Messages.DSYS000I);
  }
}
