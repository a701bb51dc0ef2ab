/*
 * Turns one subscription into a binary protocol record and then writes one record for each of its
 * tables. writeProtocol buffers a flags short, the sync mode and whichever of name, id and
 * operation are non-null, then hands the bytes to the Message and calls
 * FilterTableMetaData.writeProtocol on each table in vector order. Java serialization of this
 * class stores only a version int, and the transient log is null after deserializing, which turns
 * off all logging here.
 */
package com.ibm.mobileservices.isync.filterISync;

import com.ibm.mobileservices.isync.db2j.ISyncSubscriptionImpl;
import com.ibm.mobileservices.isync.debug.ServletDebug;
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
 * Subscription that writes its own protocol record, followed by the
 * records of its <code>FilterTableMetaData</code> tables.
 */

public class FISyncSubscription extends ISyncSubscriptionImpl implements Serializable {

    private final static int CLASS_VERSION = 2;
    // The version should be a final field but to serialize
    // it must be set outside the constructor.
    private int version = CLASS_VERSION;

    private static final long serialVersionUID = 2930150766643617843L;
    private transient Log log;


    /**
     * Leaves log null, so writeProtocol writes records without any logging.
     */
    public FISyncSubscription() {
        super();
    }

    public FISyncSubscription(String subName, String id, Log log) {
        super(subName, id);
        this.log = log;
    }

    /**
     * Writes the subscription record and then the records of all its tables.
     */

    public void writeProtocol(Message message, boolean  diffConfig ) throws java.io.IOException {
        if (log != null && ServletDebug.DEBUG && ServletDebug.LEVEL > 10 ) {
            log.log("FISyncSubscription.writeProtocol diffConfig "+diffConfig+
                " op="+getOperation()+" name "+getName() );
        }
        ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
        DataOutputStream                tmpDout = new DataOutputStream( tmpBout );
        // Each bit marks an optional string that follows: 1 for name, 2 for id, 0x40 for
        // operation; for example, name "S", no id and operation "add" give 0x41.
        short flags = 0;
        String subName = getName();
        if ( subName != null ) flags |= 1;
        String subscription_id = getId();
        if ( subscription_id != null ) flags |= 2;
        if ( getOperation() != null ) flags |= 0x40;
        tmpDout.writeShort( flags );
        // Write the sync mode
        tmpDout.writeShort( getSyncMode() );
        // The strings must follow in the same order as their flag bits, because a reader relies on
        // the flags to know which ones are present.
        if ( subName != null ) {
            tmpDout.writeUTF( subName );
        }
        if (  subscription_id != null)  {
            tmpDout.writeUTF( subscription_id );
        }
        if ( getOperation() != null ) {
            tmpDout.writeUTF( getOperation() );
        }
            
        if (log != null && ServletDebug.DEBUG && ServletDebug.LEVEL > 10 ) {
            log.log( "\tFISyncSubscription: "+subName+" id "+subscription_id+" op="+getOperation() );
        }
        // The bytes are taken before close; this works because DataOutputStream writes straight
        // into the byte array stream without buffering.
        byte[] data = tmpBout.toByteArray();
        message.write((byte)(0xD2), data);
        tmpDout.close();
        // Now do the tables
        Vector resSets = getTableMetaDataVector();
        // With no table vector, only the subscription record is written.
        if ( resSets == null ) return;
        for (int t = 0; t < resSets.size(); t++)    {
            Object o = resSets.elementAt( t );
            if (log != null) {
                log.log(" o is "+o);
            }
            // Every element must be a FilterTableMetaData, or the cast throws ClassCastException
            // partway through the message.
            FilterTableMetaData tab = (FilterTableMetaData)resSets.elementAt( t );
            tab.writeProtocol( message, diffConfig );
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt( version );
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The stored version is read and discarded, so an object always ends up with the current
        // CLASS_VERSION.
        version = CLASS_VERSION;
        in.readInt();
    }


}
