// Stand-in for the administration host's com.ibm.db2.tools.common.ResultProcessor (host not available): receives a dialog's result.
package com.ibm.db2.tools.common;

public interface ResultProcessor {
    void processResult(Object handler, Object returnValue);
}
