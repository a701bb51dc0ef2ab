/*
 * Builds CSIndex objects in two ways: from an index name, a create statement and an operation
 * code, or from a table name, an index name and a vector of columns. The first test checks that
 * the table name is parsed out of the statement and that the statement comes back with that name
 * double-quoted. The second sends a Vector of both kinds through Java serialization in memory and
 * checks that the operation and the columns survive.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import org.junit.Test;

/** An index the server sends for a table: its table name is taken from the create statement. */
public class CSIndexTest {

    @Test
    public void uniqueIndexNamesItsTable() {
        CSIndex index = new CSIndex("IX1", "create unique index IX1 on PATIENT (ID)", "A");
        assertEquals("PATIENT", index.getTableName());
        // Only the table name gains quotes; the index name and the column list stay unchanged.
        assertEquals("create unique index IX1 on \"PATIENT\" (ID)", index.getCreateStatement());
    }

    @Test
    public void savedIndexesKeepOperationAndColumns() throws Exception {
        Vector cols = new Vector();
        cols.addElement("ID");
        Vector indexes = new Vector();
        indexes.addElement(new CSIndex("IX1", "create index IX1 on PATIENT (ID)", "A"));
        indexes.addElement(new CSIndex("PATIENT", "IX2", cols));
        // The round trip writes and reads a byte array in memory, so CSIndex and its fields must
        // be serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(indexes);
        out.close();
        Vector read = (Vector) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("A", ((CSIndex) read.elementAt(0)).getOperation());
        // Vector.equals compares the two vectors element by element, so the read vector must hold
        // "ID" in the same order.
        assertEquals(cols, ((CSIndex) read.elementAt(1)).getIndexColumns());
    }
}
