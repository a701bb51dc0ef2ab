package com.ibm.mobileservices.servlet;

/**
 * A reply message kept under its message id for the session that asked for it.
 */
public class MsgBuffer {

	private int msgId;
	private byte[] sessionId;
	private Message message;
	private Log log;

	public MsgBuffer(int msgId, byte[] sessionId, Message message, Log log) {
		this.msgId = msgId;
		this.sessionId = sessionId;
		this.message = message;
		this.log = log;
	}
}
