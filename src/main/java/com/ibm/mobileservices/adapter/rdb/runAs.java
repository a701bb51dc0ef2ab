package com.ibm.mobileservices.adapter.rdb;

import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the command line that runs a DataPropagator command as the DB2 instance owner of the
 * mirror databases (Unix). On Unix the instance owner has the name of the instance, DB2INSTANCE.
 */
public class runAs
{
	/** The instance owner, or null when DB2INSTANCE is not set or is the current user. */
	public String getMirrorUsername()
	{
		String user = System.getenv("DB2INSTANCE");
		if (user == null || user.length() == 0 || user.equals(System.getProperty("user.name")))
			return null;
		return user;
	}

	/**
	 * Returns iCmd alone when no other user is given, else "su [-] user -c iCmd" as separate
	 * arguments; iLogin runs the user's login shell.
	 */
	public String[] makeCmd(String iUser, String iCmd, boolean iLogin)
	{
		if (iUser == null)
			return new String[] { iCmd };
		return iLogin ? new String[] { "su", "-", iUser, "-c", iCmd }
		              : new String[] { "su", iUser, "-c", iCmd };
	}

	/** Reads a command's output to its end in a daemon thread, so a full pipe cannot block the command. */
	public static void drain(final InputStream in)
	{
		Thread t = new Thread() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while (in.read(buf) != -1) { }
				} catch (IOException e) {
					// Stream closed
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
