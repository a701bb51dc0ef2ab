/*
 * Copies DSYVRMSuffix and DSYBuildDate from the DSYVersion.properties resource into the control
 * database's DSYIdflt rows, reloads the properties singleton, and compares the tool's printed
 * line. Both sides of the comparison take those two values from the same resource, so the test
 * does not depend on the values themselves.
 */
package com.ibm.mobileservices.admin.tools;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Properties;
import org.junit.Test;

/** DSYVersion prints the code level that the control database holds, as DSYVersion.properties gives it. */
public class DSYVersionTest {

    @Test
    public void printsTheProductVersionOfTheControlDatabase() throws Exception {
        Properties level = new Properties();
        level.load(getClass().getResourceAsStream("/com/ibm/mobileservices/DSYVersion.properties"));
        TestSupport.controlDb();
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB", "db2admin", "db2admin");
             PreparedStatement ps = c.prepareStatement("UPDATE DSY.PROPERTIES SET VALUE=? WHERE TYPE='DSYIdflt' AND NAME=?")) {
            // Each key updates the row whose NAME equals that key; the prepared statement is
            // reused for both keys.
            for (String key : new String[] {"DSYVRMSuffix", "DSYBuildDate"}) { // as the installation sets them
                ps.setString(1, level.getProperty(key));
                ps.setString(2, key);
                ps.executeUpdate();
            }
        }
        // The reload makes the properties singleton read the updated rows before DSYVersion runs.
        DSYPropertiesInstance.getSingleInstance().reload();
        // printed captures what the lambda writes to standard output; trim removes the trailing
        // line end.
        assertEquals("Product version 8.1.4." + level.getProperty("DSYVRMSuffix") + ", build " + level.getProperty("DSYBuildDate"),
                     TestSupport.printed(() -> DSYVersion.main(new String[0])).trim());
    }
}
