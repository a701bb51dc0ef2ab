package com.ibm.mobileservices.admin.syncmonitor;

/**
 * MoveListModel specifies the API for a list model that allows
 * reordering of its items.
 */
public interface MoveListModel {
    static final String copyrightNotice = 
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved." +
      "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * Both indexes must lie within the list. SelectionListModel implements this as a swap of the
	 * two items.
	 */
	public void moveItem(int oldIndex, int newIndex);
}
