/*
 * Writes a subscription to a servlet Message as one -46 record holding a flags short and the
 * optional name and id, then has each of its tables write its own records after it.
 */
package com.ibm.mobileservices.isync.filterISync;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.midp.ISyncSubscription;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Subscription implementation for the filter driver
 *
 */
public class FISyncSubscription extends ISyncSubscription
{
	public FISyncSubscription(String subName, String id, Log log) 
	{
		super(subName, id);
		this.log = log;
	}

	private Log log = null;
	
	/**
	 * write subscription protocol element to the protocol
	 */
   public void writeProtocol(Message message) throws IOException
   {
   		ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
   		DataOutputStream tmpDout = new DataOutputStream(tmpBout);
   
   		/*
   		 *	Prepare subscription flags: 1 = name present, 2 = id present
   		 */
   		short flags = 0;
   		
   		// Flag 1 marks a name and flag 2 an id, so a subscription with both writes flags 3 and the
   		// reader knows which strings follow.
   		String subscription_name = this.getName();
   		if (subscription_name != null) flags |= 1;
   		String subscription_id = this.getId();
   		if (subscription_id != null) flags |= 2;
   
   		/*
   		 *	write flags, then name and id
   		 */
   		tmpDout.writeShort(flags);
   		
   		// The strings follow the flags in the same order as their bits, name before id, and absent
   		// ones are left out.
   		if (subscription_name != null) tmpDout.writeUTF(subscription_name);
   		if (subscription_id != null) tmpDout.writeUTF(subscription_id);
   		if (log != null && ServletDebug.DEBUG && ServletDebug.LEVEL > 10)
   			log.log( "\tFISyncSubscription: " + subscription_name + " id " + subscription_id);
   		
   		byte[] data = tmpBout.toByteArray();
   		// The subscription record is written before its tables so the reader sees the header
   		// before their data.
   		message.write((byte) -46, data);
   
   		tmpDout.close();
   		Vector resSets = getTableMetaDataVector();
   		if(resSets == null) return;
   		
   		// Every table must be a FilterTableMetaData, or the cast throws ClassCastException.
   		for(int t=0;t<resSets.size();t++)
   		{
   			resSets.elementAt(t);
        	FilterTableMetaData tab = (FilterTableMetaData)resSets.elementAt(t);
        	tab.writeProtocol(message);
   		}
   }
}
