package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The RDb adapter's secret of a user name that has no client in the control database. */
public class RDbTest {

    @Test
    public void secretOfUnknownUserIsEmpty() throws Exception {
        controlDb();
        assertEquals("", new RDb().getSecret("PALM", "NODEV", "NO_SUCH_SECRET_USER"));
    }
}
