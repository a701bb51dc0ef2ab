package com.ibm.mobileservices.admin.tools;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import org.junit.Test;

/** DSYSyncStatus -f prints one numbered line per user named, telling an user without devices (Disabled) from an unknown one. */
public class DSYSyncStatusTest {

    @Test
    public void existingAndUnknownUser() throws Exception {
        try (Connection c = DSYResetTest.controlDatabase()) {
            c.createStatement().executeUpdate("DELETE FROM DSY.CLIENTS WHERE NAME='STATUSUSER'");
            c.createStatement().executeUpdate("INSERT INTO DSY.CLIENTS (ID, NAME) VALUES (DSY.GENERATE_UNIQUE(), 'STATUSUSER')");
        }
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            DSYSyncStatus.main(new String[] {"-f", "STATUSUSER", "NOSUCHUSER"});
        } finally {
            System.setOut(out);
        }
        String text = b.toString();
        assertTrue(text, text.contains("1/2 STATUSUSER: Disabled"));
        assertTrue(text, text.contains("2/2 NOSUCHUSER: Not found"));
    }
}
