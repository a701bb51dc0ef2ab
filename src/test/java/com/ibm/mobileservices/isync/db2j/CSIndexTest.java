package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** An index the server sends for a table: its table name is taken from the create statement. */
public class CSIndexTest {

    @Test
    public void uniqueIndexNamesItsTable() {
        CSIndex index = new CSIndex("IX1", "create unique index IX1 on PATIENT (ID)", "A");
        assertEquals("PATIENT", index.getTableName());
        assertEquals("create unique index IX1 on \"PATIENT\" (ID)", index.getCreateStatement());
    }
}
