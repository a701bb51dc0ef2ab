// Stand-in for the AS/400 toolbox class com.ibm.as400.access.CommandCall: runs a CL command on an
// iSeries host. No host is reachable here, so run() fails with ErrorCompletingRequestException.
package com.ibm.as400.access;

public class CommandCall
{
	private AS400 system_;
	private AS400Message[] messages_ = new AS400Message[0];

	public CommandCall(AS400 system) { system_ = system; }

	public boolean run(String command) throws AS400SecurityException, ErrorCompletingRequestException,
		java.io.IOException, InterruptedException, java.beans.PropertyVetoException
	{
		messages_ = new AS400Message[] { new AS400Message("No connection to " + system_.getSystemName() + " for: " + command) };
		throw new ErrorCompletingRequestException(messages_[0].getText());
	}

	public AS400Message[] getMessageList() { return messages_; }
}
