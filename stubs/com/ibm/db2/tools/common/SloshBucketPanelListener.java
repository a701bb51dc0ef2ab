// Stand-in for the administration host's com.ibm.db2.tools.common.SloshBucketPanelListener (host not available): told when the items of a two-list chooser list change.
package com.ibm.db2.tools.common;

public interface SloshBucketPanelListener {
    void sloshBucketItemStateChanged();
}
