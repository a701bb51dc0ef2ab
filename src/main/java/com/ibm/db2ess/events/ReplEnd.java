/*
 * Replication end event with no data of its own; listeners registered for it or for
 * AbstractReplEvent receive it.
 */
package com.ibm.db2ess.events;

public class ReplEnd extends AbstractReplEvent {
  public static final String copyrightNotice = "Licensed Materials - Property of Example Software Ltd. (c) Copyright Example Software Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Software Ltd.";

  //Constructor
  public ReplEnd(Object source) {
    super(source);
  }
}
