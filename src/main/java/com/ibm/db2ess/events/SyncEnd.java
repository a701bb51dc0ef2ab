/*
 * Sync event preset with Messages.DSYS009I; a listener registered for AbstractSyncEvent receives
 * it along with the other sync events.
 */
package com.ibm.db2ess.events;

import com.ibm.mobileservices.common.Messages;

public class SyncEnd extends AbstractSyncEvent {
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  //Constructor
  public SyncEnd(Object source) {
    super(source);
    super.setMessage(Messages.DSYS009I);
  }
}
