package com.ibm.mobileservices.adapter;

/**
 * Per sync request state of the block mechanism: whether the thread that waits for the
 * subscription to become syncable (replication finished) was started.
 */
public class BlockMechanismStateInfo
{
	private String subscriptionId_;
	private boolean waitToSyncThreadInvoked_ = false;

	public BlockMechanismStateInfo(String subscriptionId)
	{
		subscriptionId_ = subscriptionId;
	}

	public String getSubscriptionId() { return subscriptionId_; }
	public boolean isWaitToSyncThreadInvoked() { return waitToSyncThreadInvoked_; }
	public void setWaitToSyncThreadInvoked(boolean invoked) { waitToSyncThreadInvoked_ = invoked; }
}
