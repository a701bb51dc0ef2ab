/*
 * The test builds the apply trail table in a Derby database with one row for qualifier AQ1 whose
 * STATUS is -1. It calls the non-public checkApplyTrailTable through reflection and requires it to
 * end in a DProprException.
 */
package com.ibm.mobileservices.adapter.rdb;

import static com.ibm.mobileservices.TestSupport.controlDb;
import static com.ibm.mobileservices.TestSupport.derby;
import static com.ibm.mobileservices.TestSupport.query;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Test;

/** The DataPropagator engine accepts an Apply run only as its apply trail records it. */
public class DProprReplicationEngineTest {

    @Test
    public void applyTrailRowWithFailedStatusFailsTheApply() throws Exception {
        controlDb();
        String url = derby("TRAILRDB");
        query(url, "CREATE TABLE ASN.IBMSNAP_APPLYTRAIL(APPLY_QUAL VARCHAR(18) NOT NULL, STATUS SMALLINT NOT NULL)",
            "INSERT INTO ASN.IBMSNAP_APPLYTRAIL VALUES('AQ1', -1)");
        // getDeclaredMethod plus setAccessible makes the method callable whatever its access
        // modifier.
        Method check = DProprReplicationEngine.class.getDeclaredMethod("checkApplyTrailTable", Connection.class, String.class);
        check.setAccessible(true);
        try (Connection c = DriverManager.getConnection(url)) {
            // The qualifier is passed as aq1, although the stored row holds AQ1.
            check.invoke(new DProprReplicationEngine(), c, "aq1");
            fail("a failed Apply passed the trail check");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof DProprException);
        }
    }
}
