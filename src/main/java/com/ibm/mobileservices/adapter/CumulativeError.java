package com.ibm.mobileservices.adapter;

/**
 * One error of a sync session that is sent to the device in the Errors node of the reply:
 * client, session, error type (e.g. "server.result_assembly"), error key and operation.
 */
public class CumulativeError
{
	private String client_;
	private int session_;
	private String type_;
	private String error_;
	private String operation_;

	public CumulativeError(String client, int session, String type, String error, String operation)
	{
		client_ = client;
		session_ = session;
		type_ = type;
		error_ = error;
		operation_ = operation;
	}

	public String getClient() { return client_; }
	public int getSession() { return session_; }
	public String getType() { return type_; }
	public String getError() { return error_; }
	public String getOperation() { return operation_; }
	public void setClient(String client) { client_ = client; }
	public void setSession(int session) { session_ = session; }
}
