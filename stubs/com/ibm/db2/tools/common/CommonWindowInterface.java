// Stand-in for the administration host's com.ibm.db2.tools.common.CommonWindowInterface (host not available): a host window.
package com.ibm.db2.tools.common;

public interface CommonWindowInterface {
}
