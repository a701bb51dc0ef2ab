/*
 * Holds a subscription set: name, id, sync mode, status, an enabled flag and a Vector of
 * subscriptions. enable, disable and reset raise the public modified flag, and reset also pushes
 * refresh mode down to every subscription. Table lookup searches the subscriptions in insertion
 * order. Custom serialization writes the fields in a fixed order, and readObject must read them
 * back in that same order.
 */
package com.ibm.mobileservices.isync.java;

import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.isync.shared.ISyncSubscription;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * A subscription set is a group of subscriptions. The set
 * specifies the sync mode of the subscriptions.
 */

public class ISSSet implements ISyncSubscriptionSet, Serializable {

    private final static int CLASS_VERSION = 2;
    // The version should be a final field but to serialize
    // it must be set outside the constructor.
    private int version = CLASS_VERSION;

    private static final long serialVersionUID = -7131517259462134034L;

    private boolean enabled = true;
    private String subsetName;
    private String id; 
    private int mode;  // 	Synchronize or reset
    private int status;
    /**
     * getSubscriptions returns this same Vector, so callers change the live list. readObject
     * replaces it with whatever the stream holds.
     */
    protected Vector subs = new Vector();
    /**
     * Set whenever enable or disable changes the state, and always by reset. Nothing in this class
     * clears it.
     */
    public boolean modified;
    public String operation;

    public static final int MODE_SYNCHRONIZE = 1;
    public static final int MODE_REFRESH = 2;

	/**
	 * After this call the developer can add subscriptions
	 */
        
    public ISSSet() {
		// Name and id stay null and mode and status stay 0 until set.
		super();
	}

    public ISSSet( String name, String id, int status, int mode) {
        subsetName = name;
        this.id =id; 
        this.mode = mode;
        this.status = status;
    }

    public void addSubscription(ISyncSubscription sub) {
        subs.addElement(sub);
    }
    
    public String getName() {
        return subsetName;
    }
    
    public void setName(String n) {
        subsetName = n;
    }     
    public String getId() {
        return id;
    }
        
    public int getSyncMode() {
        return mode;
    }
    
    public Vector getSubscriptions() {
        return subs;
    }
   
    /**
     * Returns the metadata of the first subscription that has the table.
     */
    public TableMetaData getTableMetaDataByName(String tableName) {
        // subs starts non-null, but readObject can load a null from the stream.
        if (subs == null) return null;
        for ( int s = 0; s < subs.size(); s++ ) {
            ISyncSubscription sub = (ISyncSubscription)subs.elementAt( s );
            // The first subscription that has the table wins, and later duplicates are never seen.
            TableMetaData tab = sub.getTableMetaDataByName( tableName );
            if ( tab != null ) return tab;
        }
        return null;
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSyncState(boolean enable, int m) {
        // A mode of 0 or less leaves the current mode. Unlike enable and disable, this never
        // touches modified; for example, setSyncState(false, 0) only disables the set.
        if (m > 0) setSyncMode(m);
        enabled = enable;
    }
    
    public void setSyncMode(int m) {
        mode = m;
    }
	
	public void enable() {
		// Calling enable on a set that is already enabled leaves modified unchanged.
		if (!enabled) modified = true;
		enabled = true;
	}
	
	public void disable() {
		if (enabled) modified = true;
		enabled = false;
	}

	public void reset() {
		modified = true;
		// After this, isReset returns true until setSyncMode or setSyncState picks another mode.
		mode = MODE_REFRESH;
		for ( int s = 0; subs != null && s < subs.size(); s++) {
			ISyncSubscription sub = (ISyncSubscription)subs.elementAt( s );
			sub.setSyncMode( MODE_REFRESH );
		}
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isReset() {
		return (mode == MODE_REFRESH);
	}

    private void writeObject(ObjectOutputStream out) throws IOException {
       // Any change to this order must be matched in readObject, or the fields will be read into
       // the wrong slots.
       out.writeInt( version );
       out.writeBoolean( enabled );
       out.writeObject( subsetName );
       out.writeObject( id );
       out.writeInt( mode );
       out.writeInt( status );
       out.writeObject( subs );
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        version = CLASS_VERSION;
        in.readInt();
        enabled = in.readBoolean();
        subsetName =  (String)in.readObject();
        id = (String)in.readObject();
        mode = in.readInt();
        status = in.readInt(); 
        subs = (Vector)in.readObject();
    }



}
