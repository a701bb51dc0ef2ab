package com.ibm.mobileservices.servlet;

/**
 * State a handler keeps in the request context between the commands of one request.
 */
public class HandlerStateObj {

	private int deviceName;

	public int getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(int deviceName) {
		this.deviceName = deviceName;
	}
}
