package com.ibm.mobileservices.isync.db2j.vti;

import java.util.Hashtable;

/**
 * Static registry of VtiArgs, keyed by a hash code string.
 */
public class VtiArgTable {

	/**
	 * Hashtable is synchronized and rejects null keys and values. Entries stay until remove is
	 * called, and put replaces any entry under the same key.
	 */
	private static Hashtable ht = new Hashtable();

	public static void put(String hashCode, VtiArgs va) {
		ht.put(hashCode, va);
	}
	
	public static VtiArgs get(String hashCode) {
		VtiArgs va = (VtiArgs)ht.get(hashCode);
		return va;
	}
	

	public static void remove(String hashCode) {
		ht.remove(hashCode);
	}
}
