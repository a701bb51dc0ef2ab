package com.ibm.db2ess.tools;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.datasrc.DataSource;
import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.subscription.rdb.SubscriptionRDbSuggestedIndexInstance;
import java.awt.HeadlessException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;
import org.junit.Test;

/**
 * A JDBC subscription whose mirror table APP.PATIENTS is filtered on NAME, which has no index: the tool
 * suggests one and opens its dialog (which needs a display, so a headless run ends there); creating the
 * suggestion, as the dialog's OK does, puts the index in the mirror, and it is no longer suggested.
 */
public class DSYMigrateSuggestedIndexesTest {

    @Test
    public void suggestsAndCreatesTheFilterIndex() throws Exception {
        System.setProperty("java.awt.headless", "true");
        TestSupport.prepare("idxuser", "idxdev", 6);
        TestSupport.query("jdbc:db2:DSYCTLDB", "UPDATE DSY.REPL_SUB_TABLES SET WHERE_CLAUSE='NAME = ''x''' WHERE ID=X'21000000000000000000000004'");
        String b = TestSupport.printed(() -> {
            try {
                DSYMigrateSuggestedIndexes.main(new String[] {"-console"});
            } catch (HeadlessException e) {
            }
        });
        assertTrue(b, b.contains("...processing subscription RCSUB\n...displaying suggested indexes dialog with 1 suggested indexe\n"));

        DSYDatabase mirrorDb = DSYDatabase.getMirrorDatabase("jdbc:db2:RCMIR");
        Vector columns = new Vector();
        columns.add(((DataSource) MetaData.getMirrorByName("jdbc:db2:RCMIR")).getTable("APP.PATIENTS").getColumnByTargetNameIgnoreCase("NAME"));
        SubscriptionRDbSuggestedIndexInstance si = SubscriptionRDbSuggestedIndexInstance.createSuggestedIndex(mirrorDb, "APP", "PATIENTS", columns);
        si.create();
        String indexed = "";
        try (Connection c = DriverManager.getConnection("jdbc:db2:RCMIR", "u", "p");
             ResultSet rs = c.getMetaData().getIndexInfo(null, "APP", "PATIENTS", false, false)) {
            while (rs.next())
                indexed += rs.getString(6) + "(" + rs.getString(9) + ") ";
        }
        assertTrue(indexed, indexed.contains(si.getIndexname() + "(NAME)"));
        assertNull(SubscriptionRDbSuggestedIndexInstance.createSuggestedIndex(mirrorDb, "APP", "PATIENTS", columns));
    }
}
