/*
 * Writes a subscription set as a binary record and then walks its subscriptions, each of which
 * writes its own record followed by its tables. The set's name, id, mode and subscriptions come
 * from ISSSet. This class adds a flags byte, which is kept in the object and serialized, and a
 * transient log. When the object is serialized, ISSSet.writeObject stores the inherited fields and
 * this class's writeObject stores only its version and flags.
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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class overrides the <code>writeProtocol</code> method in
 * <code>ISSSet</code>; it writes the subscription set record followed by
 * the records of its <code>FISyncSubscription</code> objects.
 */

public class FilterSSSet extends ISSSet implements ISyncSubscriptionSet, Serializable  {

    private final static int CLASS_VERSION = 1;
    // The version should be a final field but to serialize
    // it must be set outside the constructor.
    private int version = CLASS_VERSION;

    /**
     * Returned by getFlags. It is separate from the record flags that writeProtocol builds.
     */
    private byte flags;
    private transient Log log;
	
	public FilterSSSet(String name, String id, int mode, byte flags, Log log) {
        // Passes 1 as the set's status.
        super(name, id, 1, mode);
        this.flags = flags;
        this.log = log;
    }


    public void writeProtocol(Message message, boolean  diffConfig ) throws java.io.IOException {
        if (log != null && ServletDebug.DEBUG && ServletDebug.LEVEL > 10 ) {
            log.log("FilterSSSet.writeProtocol diffConfig "+diffConfig+
                " op="+operation+" name "+getName() );
        }
        ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
        DataOutputStream                tmpDout = new DataOutputStream( tmpBout );
        // This local shadows the flags field. Bit 1 is always set, 2 marks a name, 4 an id and
        // 0x40 an operation; for example, name "A", id "7" and no operation give 7.
        int flags = 1;
        String subSetName = getName();
        if ( subSetName != null ) flags |= 2;
        String id = getId();
        if ( id != null ) flags |= 4;
        if ( operation != null ) flags |= 0x40;
        tmpDout.writeShort( flags );
        // Write the sync mode
        tmpDout.writeByte( getSyncMode() );
        if ( subSetName != null ) {
            tmpDout.writeUTF( subSetName );
        }
        if (  id != null)  {
            tmpDout.writeUTF( id );
        }
         if ( operation != null ) {
            tmpDout.writeUTF( operation );
        }
            
        if (log != null && ServletDebug.DEBUG) {
           log.log( "\tFilterSSSet: "+subSetName+" id "+id+" op="+operation );
        }
        byte[] data = tmpBout.toByteArray();
        // The set record goes out before any subscription record, so its contents come first in
        // the message.
        message.write((byte)(0xD1), data);
        tmpDout.close();
        
        // Now do Subscriptions and Tables
        Vector subs = getSubscriptions();
        if ( subs == null ) return;
        for ( int s = 0; s < subs.size(); s++ ) {
            // Each element must be an FISyncSubscription; the cast fails for a plain
            // ISyncSubscription.
            FISyncSubscription sub = (FISyncSubscription)subs.elementAt( s );
            sub.writeProtocol( message, diffConfig );
        }
    }

	public byte getFlags() {
		return flags;
	}

    private void writeObject(ObjectOutputStream out) throws IOException {
       out.writeInt( version );
       // Written after the version, and readObject must read them back in this same order.
       out.writeByte( flags );
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        version = CLASS_VERSION;
        in.readInt();
        flags = in.readByte();
    }

 

}
