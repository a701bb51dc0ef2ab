package com.ibm.db2ess.engines.mdsp.rdb;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Reading the rows of a result set whose payload starts inside a larger buffer. */
public class Default_MdspRDBResultSetTest {

	@Test
	public void resetReadsThePayloadAgainFromItsStartOffset() throws Exception {
		// Two header bytes, then one row of one column: length 2, "ab".
		byte[] buf = {9, 9, 2, 'a', 'b'};
		Default_MdspRDBResultSet rs = new Default_MdspRDBResultSet();
		rs.setEncoding("UTF-8");
		rs.setInput(buf, 2, 3);
		rs.next();
		assertEquals("ab", rs.getString(null));
		rs.reset();
		rs.next();
		assertEquals("ab", rs.getString(null));
	}
}
