/*
 * Represents a subscription set for the filter driver and writes it to a servlet Message: one -47
 * record holding flags, sync mode and optional name and id, followed by each of its subscriptions'
 * own records.
 */
package com.ibm.mobileservices.isync.filterISync;

import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.java.ISSSet;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Subscription set implementation for the filter driver
 *
 *
 */
public class FilterSSSet extends ISSSet implements ISyncSubscriptionSet 
{
	private byte flags;

	public FilterSSSet(String subscriptionSetName, String subscriptionSetId, int syncMode, byte flags,Log log) 
	{
		// The constant 1 is passed to the ISSSet constructor unchanged, alongside name, id and
		// sync mode.
		super(subscriptionSetName, subscriptionSetId, 1, syncMode);
		this.flags= flags;
		this.log = log;
	}

	private Log log = null;

	public void writeProtocol(Message message) throws IOException
   {
   		ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
   		DataOutputStream tmpDout = new DataOutputStream(tmpBout);
   
   		/*
   		 *	Prepare subscription set flags: 1 always set, 2 = name present, 4 = id present
   		 */
   		int flags = 1;
   		
   		// Flag 1 is always set; 2 marks a name and 4 an id, so a set with both writes flags 7 and
   		// one with neither writes 1.
   		String subSetName = this.getName();
   		if (subSetName != null) flags |= 2;
   		String id = this.getId();
   		if (id != null) flags |= 4;
   
   		/*
   		 *	write flags and sync mode, then name and id
   		 */
   		tmpDout.writeShort(flags);
   		// The sync mode goes in a single byte right after the flags short, before the optional
   		// name and id strings.
   		tmpDout.writeByte(getSyncMode());
   		
   		if (subSetName != null) tmpDout.writeUTF(subSetName);
   		if (id != null) tmpDout.writeUTF(id);
   		if(log !=null && ServletDebug.DEBUG )
   			log.log( "\tFilterSSSet: " + subSetName + " id " + id);
   		byte[] data = tmpBout.toByteArray();
   		// The set record is written before its subscriptions, so each subscription record on the
   		// Message follows the set it belongs to.
   		message.write((byte) -47,data);
   
   		tmpDout.close();
   		
   		Vector subs = getSubscriptions();
        if(subs == null) return;
		// Each subscription must be a FISyncSubscription, or the cast throws ClassCastException.
		for(int s=0;s<subs.size();s++)
		{
			FISyncSubscription sub = (FISyncSubscription)subs.elementAt(s);
            sub.writeProtocol(message);
		}
   }
	public byte getFlags()
	{
		return flags;
	}
}
