package com.ibm.mobileservices.admin.customlogic;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.tools.DSYResetTest;
import common.Context;
import java.sql.Connection;
import java.util.Vector;
import org.junit.Test;

/** Custom logic of a table kept in DSY.CL_IMPL_MAP: stored, read back by id, deleted. */
public class CustomLogicInstanceTest {

    @Test
    public void storedInstancesAreReadBackAndDeleted() throws Exception {
        String id = "0123456789ABCDEF0123456789";
        try (Connection c = DSYResetTest.controlDatabase()) {
            Context context = new Context();
            context.setConnection(c);
            CustomLogicInstance.delete(context, id);
            new CustomLogicInstance(id, 5, "my.SyncIn", "Y").insert(context);
            new CustomLogicInstance(id, 3, "my.Before", "N").insert(context);
            new CustomLogicInstance(id, 4, "", "Y").insert(context);

            Vector v = CustomLogicInstance.retrieveInstances(id);
            assertEquals("[type=3; className=my.Before; enabled=N, type=5; className=my.SyncIn; enabled=Y]", v.toString());

            CustomLogicInstance.delete(context, id);
            assertEquals(0, CustomLogicInstance.retrieveInstances(id).size());
        }
    }
}
