/*
 * Puts two output messages for one device subscription into the DB2 store, which runs on the
 * shared Derby control database, and asks which are left over. Both must come back, in the order
 * they were stored, with their bytes unchanged.
 */
package com.ibm.mobileservices.messageStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The DB2 (Derby) message store: the left-over output messages that a cancelled session's recovery sends again. */
public class DB2Test {

	@BeforeClass
	public static void messageStoreDatabase() throws Exception {
		// Reuses the migration test's setup, so the message tables exist before any DB2 store is
		// created.
		MessageStoreMigrationTest.messageStoreDatabase();
	}

	@Test
	public void everyUnarchivedMessageOfTheSubscriptionIsLeftOver() throws Exception {
		byte[] first = TestSupport.mdspMessage("5", false);
		// The two messages differ only in the flag passed to mdspMessage and are stored with
		// message numbers 1 and 2.
		byte[] second = TestSupport.mdspMessage("5", true);
		DB2 store = new DB2();
		store.init("RDB");
		store.putOutMsg("RDB", "7", "LEFTDEV", "SUB1", 5, 1, 0, first);
		store.putOutMsg("RDB", "7", "LEFTDEV", "SUB1", 5, 2, 1, second);

		Vector left = store.determineLeftOverMsgs("RDB", "7", "LEFTDEV", "SUB1");
		assertEquals(2, left.size());
		assertArrayEquals(first, ((OutputMsg) left.elementAt(0)).getMsgBytes());
		assertArrayEquals(second, ((OutputMsg) left.elementAt(1)).getMsgBytes());
	}
}
