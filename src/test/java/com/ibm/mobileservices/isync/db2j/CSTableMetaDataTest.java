package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A table's create statement from the server, with its types mapped for the local store. */
public class CSTableMetaDataTest {

    @Test
    public void clobWithoutLengthKeepsLaterColumns() {
        CSTableMetaData t = new CSTableMetaData(true, "NOTES",
            "create table NOTES (ID int not null, TXT clob, SEEN date)", "NURSE", null, false, null, 0);
        String stmt = t.getTableInfo();
        assertTrue(stmt, stmt.contains("long varchar") && stmt.contains("SEEN date)"));
    }
}
