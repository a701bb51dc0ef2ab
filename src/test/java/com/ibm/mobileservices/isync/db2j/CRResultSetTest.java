/*
 * Builds CRResultSet objects directly, with null as the first argument, schema and table names,
 * the column count, and parallel name, type and length arrays, plus a key array that marks primary
 * key columns. RSTYPE_PK yields rows describing the key columns, read by position and by the
 * KEY_SEQ label. RSTYPE_DEFAULT yields one row whose values come from setColumnValues.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import org.junit.Test;

/** The result sets a conflict reader hands out: the rejected row, and the primary key columns. */
public class CRResultSetTest {

    /**
     * Index i of NAMES, TYPES and LENS describes the same column.
     */
    private static final String[] NAMES = {"ID", "NAME"};
    private static final short[] TYPES = {Types.INTEGER, Types.VARCHAR};
    private static final int[] LENS = {4, 20};

    @Test
    public void primaryKeyRowsAreRead() throws Exception {
        // {"ID", null} marks only the first column as part of the key.
        CRResultSet rs = new CRResultSet(null, "NURSE", "PATIENT", 2, NAMES, TYPES, null, LENS,
            new String[] {"ID", null}, null, CRResultSet.RSTYPE_PK);
        assertTrue(rs.next());
        // Position 4 is the column name, as in JDBC's primary key metadata layout, and KEY_SEQ 1
        // marks the first key column.
        assertEquals("ID", rs.getString(4));
        assertEquals(1, rs.getShort("KEY_SEQ"));
    }

    @Test
    public void rowColumnIsReadByName() throws Exception {
        CRResultSet rs = new CRResultSet(null, "NURSE", "PATIENT", 2, NAMES, TYPES, null, LENS,
            new String[] {"ID", null}, null, CRResultSet.RSTYPE_DEFAULT);
        // The values are passed as objects in column order, with "7" a string even though the ID
        // column is INTEGER; next then moves onto that single row.
        rs.setColumnValues(new Object[] {"7", "Smith"});
        assertTrue(rs.next());
        assertEquals("Smith", rs.getString("NAME"));
    }
}
