package com.ibm.mobileservices.admin.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import org.junit.Test;

/** DSYVersion prints the code level that the control database holds, as DSYVersion.properties gives it. */
public class DSYVersionTest {

    @Test
    public void printsTheProductVersionOfTheControlDatabase() throws Exception {
        Properties level = new Properties();
        level.load(getClass().getResourceAsStream("/com/ibm/mobileservices/DSYVersion.properties"));
        try (Connection c = DSYResetTest.controlDatabase();
             PreparedStatement ps = c.prepareStatement("UPDATE DSY.PROPERTIES SET VALUE=? WHERE TYPE='DSYIdflt' AND NAME=?")) {
            for (String key : new String[] {"DSYVRMSuffix", "DSYBuildDate"}) { // as the installation sets them
                ps.setString(1, level.getProperty(key));
                ps.setString(2, key);
                ps.executeUpdate();
            }
        }
        DSYPropertiesInstance.getSingleInstance().reload();
        PrintStream out = System.out;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        try {
            DSYVersion.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Product version 8.1.4." + level.getProperty("DSYVRMSuffix") + ", build " + level.getProperty("DSYBuildDate"),
                     b.toString().trim());
    }
}
