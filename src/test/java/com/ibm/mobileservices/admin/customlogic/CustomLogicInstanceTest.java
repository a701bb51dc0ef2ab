package com.ibm.mobileservices.admin.customlogic;

import static com.ibm.mobileservices.TestSupport.*;
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** The custom logic page's list: the DSY.CL_IMPL_MAP rows of an object, looked up by its hex id. */
public class CustomLogicInstanceTest {

    @Test
    public void instancesOfAnObjectAreRead() throws Exception {
        controlDb();
        query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.CL_IMPL_MAP WHERE CLASSNAME='cl.AfterSync'",
            "INSERT INTO DSY.CL_IMPL_MAP (OBJECT_ID, TYPE, CLASSNAME, ENABLED) VALUES (X'ABCDEF0123456789ABCDEF0123', 7, 'cl.AfterSync', 'Y')");
        Vector v = CustomLogicInstance.retrieveInstances("ABCDEF0123456789ABCDEF0123");
        assertEquals(1, v.size());
        assertEquals("cl.AfterSync", ((CustomLogicInstance) v.elementAt(0)).getClassName());
    }
}
