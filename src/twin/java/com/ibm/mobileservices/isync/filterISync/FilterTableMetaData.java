package com.ibm.mobileservices.isync.filterISync;

import com.ibm.mobileservices.isync.debug.ServletDebug;
import com.ibm.mobileservices.isync.midp.TableMetaData;
import com.ibm.mobileservices.servlet.Log;
import com.ibm.mobileservices.servlet.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
  * <i>FilterTableMetaData</i> extends TableMetaData. 
  * <p>
  * It adds a servlet log and can write itself to a Message.
  *
 **/   
public class FilterTableMetaData extends TableMetaData {
	private Log log ;

	/**
	 * Constructor for FilterTableMetaData.
	 * @param tableName table name
	 * @param log servlet log
	 */
	public FilterTableMetaData( String tableName, Log log ) {
		super(tableName);
		this.log = log ;
	}
	/**
	 * Constructor for FilterTableMetaData.
	 * @param tableName table name
	 * @param schema binary schema
	 * @param log servlet log
	 * @param readOnly true if this is a read only table
	 */
	public FilterTableMetaData( String tableName, byte []schema, Log log, boolean readOnly ) {
		super(tableName, schema, readOnly);
		this.log = log;
	}
	/**
	 * Write this FilterTableMetaData to the Message
	 * @param msg Message
	 * @throws IOException if there are IO problems
	 */
	public void writeProtocol(Message msg) throws IOException {
		// The record is assembled in memory so that msg.write receives it as one byte array under
		// the tag -45, and the name and schema are sent together in that single write.
		ByteArrayOutputStream  tmpBout = new ByteArrayOutputStream();
		DataOutputStream tmpDout = new DataOutputStream( tmpBout );
		short flags = (short)0;
		String name = getTableName();
		// flag bits: 1 = name present, 4 = schema present, 8 = read only
		if( name != null ) flags |= 1;
		if( binarySchema != null ) flags |= 4;
		if( readOnlyTable ) flags |= 8;
		// The flags go first so a reader knows which optional fields follow. The order is: flags,
		// then the name as UTF, then the schema length as a short, then the schema bytes.
		tmpDout.writeShort(flags);
		if( log != null && ServletDebug.PROTO_DEBUG )
			log.log("\tFilterTableMetaData: "+name);

		if( name != null )	tmpDout.writeUTF(name);
		if( binarySchema != null ) {
			if( log != null && ServletDebug.PROTO_DEBUG ) 
				log.log(" Write Schema Len "+schemaLen);
			// writeShort keeps only the low 16 bits, so schemaLen must fit in a short for the
			// length to match the bytes written.
			tmpDout.writeShort(schemaLen);
			tmpDout.write(binarySchema,0,schemaLen);
		}
		else {
			if( log != null && ServletDebug.PROTO_DEBUG )
				log.log(" FilterTableMetaData: Schema is null");
		}
	
		byte []data = tmpBout.toByteArray();
		msg.write((byte) -45, data );
		tmpDout.close();
	}
}
