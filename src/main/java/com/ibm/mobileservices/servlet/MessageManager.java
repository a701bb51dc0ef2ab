package com.ibm.mobileservices.servlet;

import java.util.Hashtable;

/**
 * The reply messages of one session, by message id.
 */
public class MessageManager {

	private Hashtable messages = new Hashtable();
	private Log log;

	public MessageManager(Log log) {
		this.log = log;
	}

	public void addMessage(int msgId, MsgBuffer mb) {
		messages.put(new Integer(msgId), mb);
	}
}
