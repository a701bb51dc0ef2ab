/*
 * Fills CLPolicyMgr's static subsMap_ by hand with one subscription that maps two table names to
 * policy lists, one holding an entry and one empty. The test then calls unload with a Subscription
 * of the same name and checks that the subscription key, its table map and the filled list are all
 * emptied.
 */
package com.ibm.db2ess.climpl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.admin.subscription.Subscription;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Unloading a subscription removes the policies of all its tables. */
public class CLPolicyMgrTest {

    @Test
    public void unloadsASubscriptionWithTwoTables() {
        List first = new ArrayList();
        first.add("policy");
        Map tableMap = new HashMap();
        tableMap.put("NURSE.PATIENTS", first);
        tableMap.put("NURSE.VISITS", new ArrayList());
        // subsMap_ is static and shared by everything in the JVM, and unload finds the entry by
        // the name set on the Subscription below.
        CLPolicyMgr.subsMap_.put("SUB1", tableMap);
        Subscription sub = new Subscription();
        sub.setName("SUB1");

        CLPolicyMgr.unload(sub);

        assertFalse(CLPolicyMgr.subsMap_.containsKey("SUB1"));
        assertTrue(tableMap.isEmpty());
        assertTrue(first.isEmpty());
    }
}
