/*
 * Runs a simulated listener thread to completion, then a simulated sync server thread, so the two
 * never overlap. An interrupted join is ignored and the next step still runs.
 */
package com.ibm.mobileservices.admin.server.events;

public class TestMain
{
	public static void main( String[] args )
	{
		new TestMain();
		Thread listenerThread = new Thread( new SimulateListener() );
		listenerThread.start();
		try
		{
			listenerThread.join();
		}
		catch ( InterruptedException ex )
		{
		}
		Thread syncServerThread = new Thread( new SimulateSyncServer() );
		syncServerThread.start();
		try
		{
		   syncServerThread.join();
		}
		catch ( InterruptedException ex )
		{
		}
	}
}
