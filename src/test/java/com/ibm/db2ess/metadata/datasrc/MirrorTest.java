package com.ibm.db2ess.metadata.datasrc;

import static org.junit.Assert.assertEquals;

import com.ibm.db2ess.metadata.CustomLogicHolder;
import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.MetaDataFactory;
import com.ibm.mobileservices.TestSupport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The admin GUI's JDBC subscription dialog inserts a new mirror after the metadata cache is loaded
 * and then blocks it (RDbSub.create): the block finds the mirror by name though no config level moved.
 */
public class MirrorTest {

    @Test(timeout = 10000)
    public void newMirrorIsBlockedByName() throws Exception {
        TestSupport.controlDb();
        TestSupport.derby("NEWMIR");
        MetaData.updateCacheIfNotUptoDate();

        Mirror m = MetaDataFactory.getMirrorFactory().createJdbcMirror();
        m.setDatabase("jdbc:db2:NEWMIR");
        m.setDriver("COM.ibm.db2.jdbc.app.DB2Driver");
        m.setUserid("u");
        m.setPassword("p");
        m.setSyncWindow(60);
        Connection con = MetaDataFactory.getConnection();
        try {
            ((CustomLogicHolder) m).insert(con);
            con.commit();
        } finally {
            MetaDataFactory.release(con);
        }
        assertEquals(m.getId(), MetaData.getMirrorByName("jdbc:db2:NEWMIR").getId());
        m.block();
        assertEquals(1, lock());
        m.unblock();
        assertEquals(0, lock());
    }

    /** The mirror's block row (DSY.LOCK), read past the blocking transaction's lock. */
    private static int lock() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:db2:NEWMIR", "db2admin", "db2admin")) {
            ResultSet r = c.createStatement().executeQuery("SELECT LOCKED FROM DSY.LOCK WHERE PK=0 WITH UR");
            r.next();
            return r.getInt(1);
        }
    }
}
