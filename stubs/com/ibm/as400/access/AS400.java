// Stand-in for the AS/400 toolbox class com.ibm.as400.access.AS400 (an iSeries host; none is reachable here).
package com.ibm.as400.access;

public class AS400
{
	private String systemName_;
	private String userId_;

	public AS400(String systemName, String userId, String password)
	{
		systemName_ = systemName;
		userId_ = userId;
	}

	public String getSystemName() { return systemName_; }
	public String getUserId() { return userId_; }
	public void disconnectAllServices() { }
}
