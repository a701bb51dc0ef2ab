package com.ibm.mobileservices.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Hashtable-like collection which grows to a certain size; after which, the put() method
 * removes the oldest entry.
 * <p>
 * Each record in the hashtable contains map from key value to hashtable value,
 * as is normal, but also a <em>life time stamp.</em> This is an integer, not time specific, which increases
 * as records come and go. Whenever the hashtable is full and put() is invoked, the
 * entry with the lowest-value life time stamp is the oldest and is purged.
 * The functions that use the underlying hashtable only use the life time stamp as a key.
 * When a get() is performed, the corresponding record is rejuvenated.
 * I.e., note that it was recently used by changing its life time stamp.
 */
public class ExpiringHashtable extends Hashtable
{
    // =========================================================================
    // STATIC DATA
    // =========================================================================
    public static final String copyrightNotice = 
        "Licensed Materials - Property of Example Vendor " +
        "(c) Copyright Example Vendor 1999, 2003     All Rights Reserved.  " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " +
        "restricted by GSA ADP Schedule Contract with Example Vendor.";    
    /**
     * With a load factor of 1, each table's threshold equals its capacity. put() prunes before the
     * size can exceed capacity_.
     */
    private final static int DEFAULT_CAPACITY = 100;
    private final static float DEFAULT_LOAD_FACTOR = 1;
    
    // =========================
    // INSTANCE DATA
    // =========================
    private int capacity_;
    
    // Next life time stamp to hand out.
    private long lTSCount_ = Long.MIN_VALUE;
    
    // Maps internal integer-id's ("lTS") to external
    // keys
    private Hashtable lTSKeyTable_;
    
    // Maps keys to internal integer-id's ("lTS")
    private Hashtable keyLTSTable_;
    
    // ============================================================
    // STATIC/FINAL DATA
    // ============================================================
    private final static boolean DEBUG = false;
    private final static String CLASSNAME = "ExpiringHashtable";
    
    // ============================================================
    // CONSTRUCTORS
    // ============================================================
    
    /**
     * Construct a hashtable of a default size (100).
     */
    public ExpiringHashtable() 
    {
    	this(DEFAULT_CAPACITY);
    }
    
    /**
     * Construct a hashtable of explicit capacity.
     * @param iCapacity capacity for hashtable
     */
    public ExpiringHashtable(int iCapacity)
    {
        // Three tables are kept in step: super maps stamp to value, lTSKeyTable_ maps stamp to
        // key, and keyLTSTable_ maps key to stamp. Every change must touch all three, or size(),
        // keys() and elements() disagree.
        super (iCapacity,DEFAULT_LOAD_FACTOR);
	    capacity_ = iCapacity;
        lTSKeyTable_ = new Hashtable(capacity_,DEFAULT_LOAD_FACTOR);
        keyLTSTable_ = new Hashtable(capacity_,DEFAULT_LOAD_FACTOR);
    }
    
    // ============================================================
    // PUBLIC METHODS
    // ============================================================
   
    /**
     * Removes all entries from the hashtable.
     */
    public synchronized void clear()
    {
        super.clear();
        lTSKeyTable_.clear();
        keyLTSTable_.clear();
        // Stamps restart at Long.MIN_VALUE. The tables are empty, so no old stamp can collide with
        // a new one.
        lTSCount_ = Long.MIN_VALUE;
    }
    
    /**
     * Clones hashtable; not a deep clone!
     */
    public synchronized Object clone()
    {
        // super.clone() copies only the stamp-to-value table, so both side tables are cloned as
        // well; otherwise clone and original would share bookkeeping. Keys and values themselves
        // are shared.
        ExpiringHashtable ret = (ExpiringHashtable)super.clone ();
        ret.lTSKeyTable_ = (Hashtable) lTSKeyTable_.clone();
        ret.keyLTSTable_ = (Hashtable) keyLTSTable_.clone();
        ret.capacity_ = capacity_ ;
        ret.lTSCount_ = lTSCount_;
        
        return ret;
    }
           
    /**
     * Determine is parameter value embedded in hashtable.
     * @param value valued to be searched for
     * @return true if hashtable contains value; else, false
     */
    public synchronized boolean contains (Object value) 
    {
         // Values sit in super under their stamps, so this searches them directly and, unlike
         // containsKey(), does not rejuvenate.
         return super.contains (value);
    }
    
    /**
     * Determine is parameter key embedded in hashtable.
     * A found entry is rejuvenated.
     *
     * @param key key to be searched for
     * @return true if hashtable contains key; else, false
     */
    public synchronized boolean containsKey (Object key) 
    {
        // External keys live only in keyLTSTable_. A hit counts as a use and makes the entry
        // newest, so merely probing changes eviction order.
        Long lTS = (Long) keyLTSTable_.get(key);
        if (lTS == null) {
        	return false;
        }
        else {
        	rejuvenate(key,lTS);
        	return true;
        }
    }
        
    /**
     * Gets enumeration of hashtable value (not key) elements.
     * @return enumeration of hashtable value elements.
     */
    public synchronized Enumeration elements ()
    {
        return super.elements();    
    }
             
    /**
     * Gets the value associated with this key in the
     * respective hashtable element.  Also, the matching
     * hashtable record is fetched; its life time stamp (lts)
     * is then updated to indicate that it was more recently used.
     * @param  key key of element to be returned
     * @return value associated with key
     */
    public synchronized Object get(Object key) 
    {
    	Object ret;
    	// A miss changes nothing. A hit reads the value before rejuvenate() moves it to a new
    	// stamp.
    	Long lTS = (Long) keyLTSTable_.get (key);
    	if (lTS == null) {
    		return null;
    	}
    		
    	ret = super.get (lTS);
    	rejuvenate (key, lTS);
    	return ret;
    }
     
    /**
     * Tests if key mapping to element count is zero.
     * @return true if size==0, else false
     */
    public boolean isEmpty ()
    {
        return super.isEmpty ();
    }
    
    /**
     * Gets the enumeration of the keys in the hashtable.
     * @return enumeration of all keys in the hashtable.
     */
    public synchronized Enumeration keys ()
    {
        // super's keys are stamps, so the external keys come from keyLTSTable_.
        return keyLTSTable_.keys();
    }
    
    /**
     * Puts a key-value pair into a ExpiringHashtable.
     * This consists of add coherent entries to
     * lTSKeyTable_, keyLTSTable_, and super.
     * <p>
     * If key resident, over-write existing value with new one.
     * If not and not full, add an entry with next sequence number
     * (lTSCount_).  Otherwise, remove the oldest (smallest lTS)
     * entry first.
     * <p>
     * See class comment for greater detail.
     *
     * @param key   key
     * @param value value
     * @return the previous value this key mapped to, if any
     * @exception  NullPointerException    if key==null||value==null
     */
    public synchronized Object put(Object key, Object value)
    {
    	Object ret = null;
    	
        // check for duplicates or overflow
        
        if (key != null && value != null) {
	        // Removing the old stamp first makes a resident key be replaced rather than
	        // duplicated. A fresh stamp is taken on every put, so an update also makes the entry
	        // newest.
	        Long lTS = (Long) keyLTSTable_.remove (key);
	        Long newLTS = new Long (lTSCount_++);
	        
	        // key was not resident, construct
	        // new map entries
	        
	        if (lTS == null) {

	        	// have not exceeded limit
	        	// on hashtable size, so
	        	// insert completely new entry..
	        					
	        	if (super.size() < capacity_) {
	        		// null return by default
	        	}
	        	
	        	// hashtable full, so
	        	// kill oldest entry
	        	else {
	        		// Only a new key can grow the table, so only then is the oldest entry dropped.
	        		// newLTS is not in lTSKeyTable_ yet, so prune() cannot choose it.
	        		prune();
	        	}
	        }
	        
	        // re-use old key-lts entry so
	        // keep concept of older value, ret it
	        else {
	        	// The old value is returned and its stamp entries dropped, so the re-insert below
	        	// leaves the size unchanged.
	        	ret = super.remove (lTS);
	        	lTSKeyTable_.remove (lTS);
	        }	        	        
	        put (newLTS,key,value);
	        return ret;
        }
        
        else {
        	// Nulls are rejected before any table is changed.
        	throw new NullPointerException ("One or both parameters are null.");
        }   
    }
            
    /**
     * Removes entry from hashtable.
     * @param  key key to remove from hashtable
     * @return the original value associated with key, or null if key is not resident.
     */
    public synchronized Object remove(Object key) 
    {
        // The stamp is needed to reach the other two entries, so it is fetched and removed first.
        Long lTS = (Long) keyLTSTable_.remove (key);
        if (lTS == null) {
        	return null;
        }
        lTSKeyTable_.remove (lTS);
        return super.remove (lTS);
    }
    
    /**
     * Gets the number of keys in this hashtable
     * @return the number of elements
     */
    public int size() 
    {
        return super.size ();
    }
    
    /**
     * Gets a string describing this object.
     * @return handy descriptive string
     */
    public synchronized String toString() 
    {
    	return ("ExpiringHashtable: " +
    			"capacity = " + String.valueOf (capacity_)		+ " elements, " +
    			"size = " +  String.valueOf (super.size ()) + " elements." );
    }
    
    // ============================================================
    // PRIVATE METHODS, CLASSES, ETC.
    // ============================================================
    
    // OVERIDDEN(PRIVATE) ===================================================
    
    /**
     * Does not rehash; only prints an error message.
     */
    protected void rehash()
    {
    	// Growth is suppressed because put() keeps the size within capacity_. Reaching this only
    	// prints a message and leaves the table as it is.
    	System.out.println ("ERROR: ExpiringHashtable.rehash() invoked.");
    }
    
    // PRIVATE(non-final or over-ridden) =====================================
          
    /**
     * Called when hashtable is full;
     * the oldest key-value entry is removed.
     */
    private void prune() {
    	// scan lTSKeyTable_, find lowest key
    	// i.e. oldest insertion
    	
    	Long oldestLTS = new Long (Long.MAX_VALUE);
    	// Stamps only increase, so the smallest one marks the least recently put or read entry.
    	// The scan is linear in the number of entries.
    	for (Enumeration enumeration = lTSKeyTable_.keys(); enumeration.hasMoreElements();) {
    		Long tLTS = (Long) enumeration.nextElement ();
    		if (oldestLTS > tLTS) {
    			oldestLTS = tLTS;
    		}
    	}
    	
    	// remove entry from each underlying table.
    	
    	removeByLTS (oldestLTS);    	
    }
    
    /**
     * Gives an element a new, newest life time stamp.
     */
    private void rejuvenate (Object key, Long lTS) {
    	// The entry keeps its key and value but gets the next stamp, making it the last candidate
    	// for pruning.
    	Long newLTS = new Long (lTSCount_++);
    	Object value = super.remove(lTS);
    	lTSKeyTable_.remove(lTS);
    	keyLTSTable_.remove (key);
    	put (newLTS,key,value);
    }

    /**
     * Remove an entry from this hashtable given its unique life time stamp.
     * This removes it from each underlying data structure.
     */
    private void removeByLTS(Long lTS) {
        // The key is read from the stamp mapping as it is removed, then used to clear
        // keyLTSTable_.
        Object key = lTSKeyTable_.remove(lTS);
        keyLTSTable_.remove (key);
        super.remove(lTS);
    }
    
    /**
     * Dumps the contents of the hashtable on which
     * function is invoked.
     */
       
    void view ()
    {
        System.out.println ("Key-LTS Table");
        System.out.println ("=============");
        System.out.println (keyLTSTable_.toString());
        System.out.println ("LTS-Key Table");
        System.out.println ("=============");
        System.out.println (lTSKeyTable_.toString ());
        System.out.println ("LTS-Value Table");
        System.out.println ("===============");
        System.out.println (super.toString());
    }
    
    // PRIVATE/OVERLOADED =====================================
    
    /**
     * Each hashtable record has three elements:
     * <ul>
     * <li>key
     * <li>value
     * <li>life time stamp, which is used to classify
     * each entry's uniqueness and age.
     * </ul>
     * The entry is added to each underlying table.
     */
    private void put(Long lTS, Object key, Object value) {
        // Callers must have removed any previous stamp for key first; otherwise super and
        // lTSKeyTable_ keep an orphaned stamp.
        super.put (lTS,value);
        lTSKeyTable_.put (lTS,key);
        keyLTSTable_.put (key,lTS);
    }   

   
} // class ExpiringHashtable
