/*
 * Each call to open builds a fresh sync service from the db2j provider on an embedded Derby target
 * and opens its config store in the temporary folder, so a test can close a store and open another
 * to see what the first one kept. The persistence test opens and closes an empty store once,
 * appends a set to the serialized Vector in the config file it left, then changes the set's flags
 * across reopenings and finally purges. Two shorter tests check that a service with no store
 * closes, and how the Sybase driver rewrites a create statement.
 */
package com.ibm.mobileservices.isync.db2j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.isync.ISyncConfigStore;
import com.ibm.mobileservices.isync.ISyncSubscriptionSet;
import com.ibm.mobileservices.isync.java.ISSSet;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;
import java.util.Vector;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The local store on Derby: a subscription set's state survives reopening; purge drops the sets. */
public class ConfigStoreTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ISyncConfigStore open() throws Exception {
        Properties p = new Properties();
        p.setProperty("target.db.driver", "org.apache.derby.jdbc.EmbeddedDriver");
        p.setProperty("target.db.url", "jdbc:derby:syncDB;create=true");
        // The scheme part picks the db2j provider's URL form; loopback port 1 is the server
        // address, and no test here calls a sync against it.
        String url = "isync:db2j:http://127.0.0.1:1/";
        return DB2jISyncProvider.getInstance().createSyncService(url, p).getConfigStore(tmp.getRoot().getPath());
    }

    /**
     * The given store is closed before a new one is opened, so the returned set reflects what was
     * persisted, not the in-memory object; index 0 works because the test adds exactly one set.
     */
    private ISyncSubscriptionSet reopen(ISyncConfigStore store) throws Exception {
        store.close();
        return open().getSubscriptionSets()[0];
    }

    @Test
    public void setStatePersistsAcrossReopenAndPurgeDropsIt() throws Exception {
        // Opening and closing an empty store leaves the config file that the next lines read,
        // extend and write back in place.
        open().close();
        // a set as the server's configuration reply leaves it in the store
        File config = new File(tmp.getRoot(), "config");
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(config));
        Vector sets = (Vector) in.readObject();
        in.close();
        // The new set is appended to whatever Vector the store serialized, and the whole Vector is
        // written back to the same file.
        sets.addElement(new ISSSet("NurseSet", "7", 1, 1));
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(config));
        out.writeObject(sets);
        out.close();

        ISyncConfigStore store = open();
        // The change is made on a store that reopen then closes, so the assertion sees only what
        // survived the close.
        store.getSubscriptionSets()[0].disable();
        ISyncSubscriptionSet set = reopen(store);
        assertFalse(set.isEnabled());
        store = open();
        store.getSubscriptionSets()[0].enable();
        // Both enable and reset are applied before the single reopen, so the next check needs both
        // flags to persist together.
        store.getSubscriptionSets()[0].reset();
        set = reopen(store);
        assertTrue(set.isEnabled() && set.isReset());

        store = open();
        // After purge and close, a newly opened store must list no sets at all.
        store.purge();
        store.close();
        assertEquals(0, open().getSubscriptionSets().length);
    }

    @Test
    public void serviceClosesWithoutAStore() throws Exception {
        // The properties are empty, so no target driver or URL is given and no config store is
        // opened before close.
        DB2jISyncProvider.getInstance().createSyncService("isync:db2j:http://127.0.0.1:1/", new Properties()).close();
    }

    @Test
    public void sybaseKeepsBitColumnAfterLongColumn() throws Exception {
        Properties p = new Properties();
        p.setProperty("target.db.driver", "org.apache.derby.jdbc.EmbeddedDriver");
        p.setProperty("target.db.url", "jdbc:derby:syncDB;create=true");
        String url = "isync:sybase:http://127.0.0.1:1/";
        ISyncConfigStore store = SybISyncProvider.getInstance().createSyncService(url, p).getConfigStore(tmp.getRoot().getPath());
        SybSyncDriver driver = (SybSyncDriver) store.getSyncDriver();
        // Each column gains null in the expected text, and b bit is still there after the long
        // varchar column.
        assertEquals("create table T (a long varchar null, b bit null)",
            driver.mungeCreateStmt("create table T (a long varchar, b bit)"));
        store.close();
    }
}
