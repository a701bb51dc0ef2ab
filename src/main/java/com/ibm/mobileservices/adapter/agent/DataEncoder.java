package com.ibm.mobileservices.adapter.agent;

import com.ibm.mobileservices.mdsp.RelationalDataEncoder;
import com.ibm.mobileservices.wbxml.CharSetHandler;

/**
 * Encodes the rows of one result set as relational data (RDB) in a single buffer: the values
 * are written with the encoding of RelationalDataEncoder, with no message splitting.
 */
public class DataEncoder extends RelationalDataEncoder
{
	public DataEncoder(CharSetHandler charsetHandler)
	{
		super(null, charsetHandler, null, null, null, 0, 0, 0);
	}

	/** The RDB written since the last close. */
	public byte[] getRDB()
	{
		return fTupleBuffer.toByteArray();
	}

	/** Starts a new, empty RDB. */
	public void close()
	{
		fTupleBuffer.reset();
	}
}
