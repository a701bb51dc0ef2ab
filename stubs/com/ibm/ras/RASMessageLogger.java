// Stand-in for the app server's RAS message logger com.ibm.ras.RASMessageLogger (only handed around).
package com.ibm.ras;

public class RASMessageLogger {
}
