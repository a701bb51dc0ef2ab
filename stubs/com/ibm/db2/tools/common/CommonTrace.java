// Stand-in for the administration host's com.ibm.db2.tools.common.CommonTrace (host not available): host trace.
package com.ibm.db2.tools.common;

public class CommonTrace {
}
