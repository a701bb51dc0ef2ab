package com.ibm.mobileservices.isync.java;

import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.Debug;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import com.ibm.mobileservices.isync.midp.TableMetaData;

import java.util.Vector;

/**
 * The <i>ISSSet</i> class implements ISyncSubscriptionSet. It holds a
 * subscription set's name, id, status, synchronization mode and its
 * subscriptions.
 */
public class ISSSet implements ISyncSubscriptionSet {
	private String subsetName;
	private String  id;
	private int mode;
	private int status;
	protected Vector subs = new Vector();
	/**
	 * A new set is enabled until disable() or setSyncState(false, ...) is called.
	 */
	private boolean enabled = true;

	/**
	 * reset() sets MODE_REFRESH and isReset() tests for it. Other mode values are stored as given,
	 * without checks.
	 */
	public static final int MODE_SYNCHRONIZE = 1;
	public static final int MODE_REFRESH     = 2;


	/** Default constructor
	 */
	public ISSSet () {}

	/**
		Constructor
		@param subsetName the subscription set name
		@param id the subscription Id
		@param status the subscription status (ACTIVE or SUSPENDED)
		@param mode the synchronization mode 
	*/
	public ISSSet ( String subsetName, String  id, int status, int mode ) {
		this.subsetName = subsetName;
		this.id = id;
		this.mode = mode;
		this.status = status;
		if( Debug.DEBUG && Debug.LEVEL > 10 ) {
			System.out.println("ISSSet name "+subsetName+" id "+id+
				" mode "+mode+" status "+status );
		}
	}

	/**
		Adds a ISyncSubscription to this ISyncSubscriptionSet.
		@param sub the ISyncSubscription
	*/
	public void addSubscription( ISyncSubscription sub ) {
		subs.addElement(sub);
	}
	/** 
		Gets the name of this ISyncSubscriptionSet.
		@return subsetName the subscription set name
	*/
	public String getName() {
		return subsetName;
	}
	/** 
		Gets the id of this ISyncSubscriptionSet.
		@return the id of the subscription set
	*/
	public String  getId() {
		return id;
	}
	/** 
		Gets the synchronization mode of this ISyncSubscriptionSet.
		@return the synchronization mode
	*/
	public int getSyncMode() {
		return mode;
	}
	/** 
		Gets the Vector of subscriptions for this set.
		@return the Vector of subscription
	*/
	public Vector getSubscriptions() {
		// This returns the set's own Vector, so changes made through it change this set.
		return subs;
	}
	/**
		Gets the table metadata with a given table name from the subscriptions of this set.
		@param tableName the table name
		@return the table metadata if found, otherwise null
	*/
	public TableMetaData getTableMetaDataByName( String tableName ) {
		if( subs == null ) return null;
		// Subscriptions are searched in the order they were added, and the first match wins. A
		// table of the same name in a later subscription is never returned.
		for( int s=0; s < subs.size(); s++ ) {
			ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
			TableMetaData tab = sub.getTableMetaDataByName(tableName);
			if( tab != null ) return tab;
		}
		return null;
	}

	/**
	 * Gets the subscription status.
	 * @return the subscription status (ACTIVE or SUSPENDED)
	 */	
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the subscription status
	 * @param status the subscription status (ACTIVE or SUSPENDED)
	 */	
	public void setStatus( int status) {
		this.status = status;
	}
	/**
	 * Set the subscription enable state and synchronization mode
	 * @param enabled true if the subscription is enabled and false otherwise
	 * @param mode the synchronization mode, ignored unless positive
	 */	
	public void setSyncState(boolean enabled, int mode) {
		// A mode of zero or less leaves the current mode unchanged. The enabled state is set in
		// every case.
		if( mode > 0 ) setSyncMode(mode);
		this.enabled = enabled;
	}
	/**
	 * Set the synchronization mode
	 * @param mode the synchronization mode
	 */	
	public void setSyncMode(int mode) {
		this.mode = mode;
	}
	/**
	 * Enable the subscription
	 */	
	public void enable() {
		enabled = true;
	}
	/**
	 * Disable the subscription
	 */	
	public void disable() {
		enabled = false;
	}
	/**
	 * Set the subscription to reset mode
	 */	
 	public void reset() {
		// Only the mode changes here; the enabled state is kept.
		mode = MODE_REFRESH;
	}

	/**
	 * @return true if the subscription is enabled and false otherwise
	 */	
	public boolean isEnabled() {
		return enabled;
	}
	/**
	 * @return true if the subscription is in reset mode and false otherwise
	 */	
 	public boolean isReset() {
		return mode == MODE_REFRESH;
	}
}
