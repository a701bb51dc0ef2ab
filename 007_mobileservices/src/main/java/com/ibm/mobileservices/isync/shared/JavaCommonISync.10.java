package com.ibm.mobileservices.isync.shared;

import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.db2j.CSTableMetaData;
import com.ibm.mobileservices.isync.db2j.FileSubscription;
import com.ibm.mobileservices.isync.db2j.ISyncSubscriptionImpl;
import com.ibm.mobileservices.isync.debug.DB2jDebug;
import com.ibm.mobileservices.isync.debug.MDSPSymDebug;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shared lookup helpers over vectors of ISSSet subscription sets, plus the attribute reader for
 * the sync protocol stream. allSubSets is searched before diffConfigSubSets wherever both are
 * used.
 */
public abstract class JavaCommonISync {
    protected Vector allSubSets = new Vector();
    protected Vector diffConfigSubSets;
    /**
     * Written only as a side effect of readAttrs, when a tag 27 block carries attribute 45.
     */
    private String readServerGroupId;
    /**
     * Finds a subscription by id. A match in allSubSets comes back as a fresh copy, so callers can
     * change it without touching the stored one. A match in diffConfigSubSets comes back as the
     * stored object itself, not a copy. Returns null when neither vector has it.
     */
    protected ISyncSubscription findOrCloneSubscription(String adapterId) 
    {
        String            func           = "findOrCloneSubscription";
        // use an array to pass back extra info
        int[]             ret            = new int[1];
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
        {
            traceln(func, "adapterEntryId " + adapterId);
        }
        ISyncSubscription curSub = findSubByID(adapterId,  allSubSets,ret);
        ISyncSubscription clone;
        if (curSub != null )
        {
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
            {
                traceln(func, "found sub in allSubSets " + curSub.getName());
            }
            // type 2 is a file subscription
            if (curSub.getSubscriptionType() == 2) {
                FileSubscription fsub = (FileSubscription) curSub;
                clone = new FileSubscription(fsub.getId(), fsub.getDestFileName(), fsub.getName(), fsub.getAdapterId());
                clone.setSyncMode(fsub.getSyncMode());
            } else {
                clone = new ISyncSubscriptionImpl(curSub.getName(), curSub.getId());
                clone.setSyncMode( curSub.getSyncMode());
            }
            // return a copy so the one in allSubSets is not changed
            return clone;
        }
        else
        {
            // not in allSubSets, look in diffConfigSubSets
            curSub = findSubByID(adapterId,diffConfigSubSets,ret);
            if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
            {
                if ( curSub != null )
                {
                    traceln(func, "found sub in allSubSets " + curSub.getName());
                }
                else
                {
                    traceln(func, "did NOT find sub in allSubSets ");
                }
            }
        }
        return curSub;
    }
	
	/**
	 * Find a subset containing a subcription with the given name
	 * @param subSets Vector of ISSSets. Which vector to search in (allSubSets, diffConfigSubSets)
	 * @param search_sub Subscription to search for
	 * @return subset containing search_sub
	*/
	protected ISyncSubscriptionSet findSubSetContainingSub(Vector subSets,ISyncSubscription search_sub) {
		String     func           = "findSubSetContainingSub";
		// search_sub must be non-null. Its name is read before any check.
		String     search_subName = search_sub.getName();
        
        if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) 
        {
            if ( subSets == allSubSets )
                traceln(func, "SEARCHING allSubSets");
            else
                traceln(func, "SEARCHING diffConfigSubSets");
        }
        
        if (search_subName == null) {
            if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) 
            {
                traceln(func, "findSubSetContainingSub no name");
            }
            return null;
        }
        
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) 
        {
            traceln(func, "search for " + search_subName );
        }
        // Subscriptions are matched by name, not id, and the first set in vector order wins. Null
        // subscription vectors, null entries and unnamed entries are skipped.
        for (int ss = 0; ss < subSets.size(); ss++) {
            ISSSet subSet = (ISSSet) subSets.elementAt(ss);
            Vector subs = subSet.getSubscriptions();
            if (subs == null) {
            } else
                for (int s = 0; s < subs.size(); s++) {
                    ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                    if (sub != null) {
                        String subName = sub.getName();
                        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) {
                            traceln(func, "test " + subName );
                        }
                        if (subName != null) {
                            if (search_subName.equals(subName)) {
                                if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                                {
                                    traceln(func, "Matched sub " + subName + " in subset " + subSet.getName());
                                }
                                return subSet;
                            }
                        }
                    }
                }
        }
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
            traceln(func, "\tNo Match " + search_subName);
        return null;
	}
	
	
	/**
	 * Find a subset with the given id.
	 * Returns -1 in ret[0] if not found
	*/
	protected ISSSet findSubSetByID(String search_id,Vector subSets,int[] ret) {
		String     func           = "findSubSetByID";
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
        {
            traceln(func, "search_id " + search_id );
        }
        for (int ss = 0; ss < subSets.size(); ss++) {
            ISSSet subSet = (ISSSet) subSets.elementAt(ss);
            String id = subSet.getId();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
            {
                traceln(func, "\tMatch name " + subSet.getName() + " id " + id);
            }
            // Sets without an id are never matched.
            if (id != null)
                if (id.equals(search_id)) {
                    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                    {
                        traceln(func, "\tMatched name " + subSet.getName());
                    }
                    ret[0] = ss;
                    return subSet;
                }
        }
		ret[0] = -1;
		return null;
	}
	
	
	/**
	 * Find a subscription with the given id.
	 * Returns -1 in ret[0] if not found
	*/
	protected ISyncSubscription findSubByID(String search_id,Vector subSets,int[] ret) {
        String     func           = "findSubByID";
        Vector subs;
        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
        {
            traceln(func, "search_id " + search_id + " subsets.size " + subSets.size());
        }
        for (int ss = 0; ss < subSets.size(); ss++) {
            ISSSet subSet = (ISSSet) subSets.elementAt(ss);
            subs = subSet.getSubscriptions();
            if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
            {
                traceln(func, "subs size " + subs.size());
            }
            for (int s = 0; s < subs.size(); s++) {
                ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                if (sub != null) {
                    String id = sub.getId();
                    if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                    {
                        traceln(func, "\tMatch name " + sub.getName() + " id " + id);
                    }
                    if (id.equals(search_id)) {
                        if (DB2jDebug.DB2j_DEBUG && DB2jDebug.DB2j_LEVEL > 15 )
                        {
                            traceln(func, "\tMatched name " + sub.getName());
                        }
                        ret[0] = s;
                        return sub;
                    }
                }
            }
        }
        ret[0] = -1;
        return null;
    	}
    
    protected ISyncSubscription findSubscriptionByName(Vector subSets, String subName) {
        if (subName == null) return null;
        Vector subs;
        for (int ss = 0; ss < allSubSets.size(); ss++) {
            ISSSet subSet = (ISSSet) allSubSets.elementAt(ss);
            subs = subSet.getSubscriptions();
            if (subs != null) {
                for (int s = 0; s < subs.size(); s++) {
                    ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
                    if (sub != null) {
                        String name = sub.getName();
                        if (name != null) {
                            if (name.equals(subName)) {
                                return sub;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    
    
    /**
     * Find a table with the given name in the specified subscription.
     * Returns -1 in ret[0] if not found
     */
    protected TableMetaData findTableByName(String search_tabName, ISyncSubscription sub, int[] ret) {
        String     func           = "findTableByName";
        // Set before any early return, so every not-found path leaves -1.
        if ( ret != null )
            ret[0] = -1;

        if ( sub == null )
        {
            traceln(func, search_tabName + " no sub ");
            return null;
            
        }

        Vector tables = sub.getTableMetaDataVector();

        if ( tables == null )
        {
            traceln(func,"No tables in sub");
            return null;
        }
        for (int t = 0; t < tables.size(); t++) {
            TableMetaData tab = (TableMetaData) tables.elementAt(t);
            String tabName = tab.getTableName();
            if (tabName.equals(search_tabName)) {
                traceln(func,"Found match " + tabName + " " + tab);
                if ( ret != null ) ret[0] = t;
                return tab;
            }
        
        }
        traceln(func, "no match for " + search_tabName);
        return null;
    }
	
	/**
	 * Returns the first table named tabName across all sets, in order. The result is cast to
	 * CSTableMetaData, so tables reached here are expected to be of that type.
	 */
	private TableMetaData findTableInSubSet(Vector subSets,String tabName) {
		Vector subs;
		for (int ss = 0; ss < subSets.size(); ss++) {
			ISSSet i_subSet = (ISSSet) subSets.elementAt(ss);
			subs = i_subSet.getSubscriptions();
			if (subs == null) {
			} else
				for (int s = 0; s < subs.size(); s++) {
					ISyncSubscription sub = (ISyncSubscription) subs.elementAt(s);
					if (sub != null) {
                        CSTableMetaData csrs = (CSTableMetaData)findTableByName(tabName,sub,null);
						if ( csrs != null )
                        {
                            
							traceln("findTableInSubSet","found tab " + csrs);
							return csrs;
						}
					}
				}
		}
		return null;
	}
    
	// reads a series of attr tag, attr value tag, attr value (if string)
	// until the end byte. A "more data" attribute of false makes the
	// result "f".
	private String readAttrs(DataInputStream din, Hashtable hashTable, byte tag, boolean tossOnFloor) throws IOException {
        String strVal = null;
        String saveRet = null;
        String func = "readAttrs"; 
		
        if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 ) {
                traceln(func, "readAttrs \t");
        }
        byte attr;
        while ((attr = din.readByte()) != 1) {
            String str = MDSPSymDebug.mdspGetAttribute(attr);
            if ( str == null )
            {
                // Masking keeps the hex unsigned: byte -87 prints as "a9", not "ffffffa9".
                str = Integer.toHexString(attr & 0xFF);
            }
            // readByte is signed, so the value-type byte arrives in the range -128..127. That is
            // why it is compared with -87 rather than 169.
            int value = din.readByte();
            
			// This check does not depend on an inline string. Value type -87 on attr 37 sets "f"
			// without reading any further bytes.
			if ( (tag == 27) && (attr == 37) && (value == -87) ) {
				saveRet = "f";
			}
            
            
			 // These fixed names replace whatever the debug symbol table returned, so hashTable
			 // keys for these attrs stay the same whatever that table holds.
			 if ( attr == 21 )
			    str = "a_name";
			 else
            	if ( attr == 39 )
                	str = "a_verb";
            	else
                	if ( attr == 14 )
                    	str = "a_error";
                	else
                    	if ( attr == 29 )
                        	str = "a_target";
            
			if (value == 3){ 
                    // Attrs 37 and 45 are always read with tossing off, because their values are
                    // inspected below even when the caller discards the rest.
                    if (attr == 37 || attr == 45 )
                        strVal = readInlineString(din,false);   // don't toss these flavors
                    else
                        strVal = readInlineString(din,tossOnFloor);

                    if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                    {
                        traceln(func, "toss " + tossOnFloor + " " + str + "=" + strVal);
                    }

                        // multiple string values are joined
                    if ( tag == 19 ) {
                        if ( saveRet == null )  
                            saveRet = strVal;
                        else
                            saveRet = saveRet + ": " + strVal;
                    }
                    
                    // For tag 27, attr 37 "false" forces the "f" result, and attr 45 is stored as
                    // the server group id. strVal is then cleared, so tag 27 never returns these
                    // strings, and any hashTable entry gets a null value.
                    if ( (tag == 27) )     // ignore these
                    {
                        if (attr == 37) {
                            if ( strVal != null )
                                if ( strVal.equals("false") ) {
                                    if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                                    {
                                        traceln(func, "set MOREDATA false");
                                    }
                                    saveRet = "f";
                                }
                        }
                        else if ( attr == 45 ) {
                            if ( ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                            {
                                traceln(func, "svrgrp " + strVal);
                            }
                            readServerGroupId = strVal;
                        }
                        strVal = null;
                    }
                    
                    if (str != null) {
                        if (hashTable != null) {
                            // With tossOnFloor set nothing is stored, even when a table is given.
                            if (!tossOnFloor) {
                                hashTable.put(str, strVal);
                            }
                        }
                    }

                }
            }
            // The "f" marker, or the joined tag 19 string, takes priority over the last single
            // value.
            if ( saveRet != null )
            {
                if (ServletDebug.PROTO_DEBUG && ServletDebug.PROTO_LEVEL > 15 )
                {
                    traceln(func, "Return saveRet " +  saveRet);
                }
                return saveRet; 
            }
            return strVal;
        }
		
}
