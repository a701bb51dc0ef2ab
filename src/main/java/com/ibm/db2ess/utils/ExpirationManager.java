package com.ibm.db2ess.utils;

import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * The ExpirationManager expires the individual Expirables in the registered
 * ExpirableContainers based on the time that has elapsed. The time
 * is determined by two attributes, one on the ExpirableContainer and one on the
 * individual Expirable itself.
 *
 */
public class ExpirationManager extends Timer {

	/**
	 * Containers are weak keys with null values, so a container no longer referenced elsewhere
	 * drops out after garbage collection even without removeContainer.
	 */
	WeakHashMap expirableContainers = new WeakHashMap();
	TimerTask expirationEnforcer = null;
	
	public static final String copyrightNotice =
		"Licensed Materials - Property of Northwind Software (c) Copyright Northwind Software 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Northwind Software.";


	/**
	 * Constructor for ExpirationManager.
	 */
	public ExpirationManager() {
		super();
		expirationEnforcer = new ExpirationTask(this);
	}

	/**
	 * Constructor for ExpirationManager.
	 */
	public ExpirationManager(boolean isDaemon) {
		super(isDaemon);
		expirationEnforcer = new ExpirationTask(this);
	}

	public synchronized void addContainer(ExpirableContainer container) {
		expirableContainers.put(container, null);
	}
	
	public synchronized void removeContainer(ExpirableContainer container) {
		expirableContainers.remove(container);
	}

	static class ExpirationTask extends TimerTask {

		private final ExpirationManager manager;

		ExpirationTask(ExpirationManager manager) {
			this.manager = manager;
		}

		public void run() {
			// Holding the manager's monitor blocks addContainer and removeContainer during a
			// sweep, so the key set cannot change under the iterator.
			synchronized (manager) {
				Iterator iter;
				// One timestamp per sweep, so every Expirable is measured against the same
				// instant.
				long currentTime = System.currentTimeMillis();

				for (
					iter = manager.expirableContainers.keySet().iterator();
					iter.hasNext();
					) {

					long expireAfter;

					ExpirableContainer aContainer =
						(ExpirableContainer) iter.next();

					Object lock = aContainer.getLockMonitor();

					// The container's own lock is taken inside the manager's, so its list cannot
					// change mid-scan; lock order is manager first, then container.
					synchronized (lock) { //cycle through the entire container

						List expirables = aContainer.getExpirableObjects();
						expireAfter = aContainer.getExpirationTimemillisLength();

						for (int k = 0; k < expirables.size(); k++) {
							Expirable exp = (Expirable) expirables.get(k);
							// Strictly greater: with expireAfter 60000, last used at 1000 and now
							// 61000, the gap is exactly 60000 and the Expirable survives this
							// sweep.
							if (currentTime - exp.getLastUsedTimemillis()
								> expireAfter) {
								exp.expire();
							}
						}
					}
				}
			}
		}
	}

}
