package com.ibm.mobileservices.adapter;

import com.ibm.db2ess.threadpool.ThreadPoolFactory;

/**
 * The sync server's fixed pool of worker threads; hands on to the db2ess thread pool.
 */
public class ThreadPool
{
	private com.ibm.db2ess.threadpool.ThreadPool pool_;

	public ThreadPool(int numThreads)
	{
		pool_ = ThreadPoolFactory.getInstance("DB2eSS", numThreads);
	}

	/** Runs r on the next free thread of the pool. */
	public void runInThreadHP(Runnable r)
	{
		pool_.run(r);
	}
}
