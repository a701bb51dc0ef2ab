package com.ibm.mobileservices.admin.syncmonitor;

import javax.swing.ListModel;

/**
 * CheckedListModel specifies the API for a list model that contains a checked 
 * property for each item.
 */
public interface CheckedListModel extends ListModel {
    static final String copyrightNotice = 
      "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved." +
      "  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * Checked state is kept per item index, apart from list selection; index runs from 0 to
	 * getSize() - 1.
	 */
	public boolean isChecked(int index);
	public void setChecked(int index, boolean checked);
}
