/*
 * Adds to TableMetaData a method that turns one table into a binary record for a Message. The
 * record holds a flags short, then the table name, the schema as a 16-bit length followed by that
 * many bytes, and the operation, each written only when present. It reads the inherited
 * binarySchema, schemaLen, readOnlyTable and operation fields directly.
 */
package com.ibm.mobileservices.isync.filterISync;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class adds a <code>writeProtocol</code> method to
 * <code>TableMetaData</code>.
 */

public class FilterTableMetaData extends TableMetaData {

	private Log log;

	public FilterTableMetaData( String name, Log log ) {
	    super( name );
        this.log = log;
	}

	/**
	 * The inherited constructor stores the schema through setSchema. A malformed schema loses its
	 * columns but keeps binarySchema, so it is still written here.
	 */
	public FilterTableMetaData( String name, byte[] schema, Log  log, boolean readOnlyTable ) {
        super( name, schema, readOnlyTable );
        this.log = log;
    }
    
    /**
	 * Writes the table record: flags, name, schema and operation.
	 */

	public void writeProtocol(Message message, boolean diffConfig) throws java.io.IOException {
        String name = getTableName();
        if (log != null && ServletDebug.PROTO_DEBUG  ) {
            log.log("FilterTableMetaData.writeProtocol diffConfig "+diffConfig+
                " op="+operation+" name "+name );
        }
        ByteArrayOutputStream tmpBout = new ByteArrayOutputStream();
        DataOutputStream                tmpDout = new DataOutputStream( tmpBout );
        // Bits: 1 for name, 4 for schema, 8 for read-only, 0x40 for operation. For example, a
        // read-only table "T" with a schema and no operation gives 0x0D.
        short flags = 0;
        if ( name != null ) flags |= 1;
        if ( binarySchema != null ) flags |= 4;
        if ( readOnlyTable ) flags |= 8;
        if ( operation != null ) flags |= 0x40;
        tmpDout.writeShort( flags );
        if (log != null && ServletDebug.PROTO_DEBUG  ) {
            log.log( "\tFilterTableMetaData: "+name+" op="+operation );
        }
        // Write the name
        if ( name != null ) {
            tmpDout.writeUTF( name );
        }
        // Write the schema
        if ( binarySchema != null ) {
            if (log != null && ServletDebug.PROTO_DEBUG  ) {
                log.log(" Write Schema Len "+schemaLen);
            }
            // The length goes out as a 16-bit value. setSchema sets schemaLen to the full array
            // length, so exactly the stored bytes are written.
            tmpDout.writeShort(schemaLen);
            tmpDout.write(binarySchema, 0, schemaLen);
        }
        else {
            if (log != null && ServletDebug.PROTO_DEBUG  ) {
                log.log(" FilterTableMetaData: Schema is null");
            }
        }
        if ( operation != null ) {
            tmpDout.writeUTF( operation );
        }

        byte[] data = tmpBout.toByteArray();
        // All fields are buffered first, so the Message receives the whole record in one write
        // call.
        message.write((byte)(0xD3), data);
        tmpDout.close();
    }

}
