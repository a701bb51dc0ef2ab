package com.ibm.db2ess.metadata.datasrc;

import static com.ibm.mobileservices.TestSupport.query;
import static org.junit.Assert.assertFalse;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.properties.DSYPropertiesInstance;
import java.sql.Types;
import org.junit.Test;

/**
 * The metadata's type mappings from DSY.PROPERTIES: a source type with an unsupported rule stays unsupported
 * when a source column is mapped to the target through a mirror, as it does when it is mapped to the mirror.
 */
public class RDbTypeMappingsPropertiesTest {

    @Test
    public void unsupportedSourceTypeStaysUnsupportedThroughTheMirror() throws Exception {
        TestSupport.controlDb();
        query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.PROPERTIES WHERE NAME='TMSRC4 2005'",
            "INSERT INTO DSY.PROPERTIES (TYPE, NAME, VALUE) VALUES ('DatatypeMappings Unsupported', 'TMSRC4 2005', 'CLOB')",
            "INSERT INTO DSY.PROPERTIES (TYPE, NAME, VALUE) VALUES ('DatatypeMappings Source to Mirror', 'TMSRC4 2005', '12.254 VARCHAR')");
        DSYPropertiesInstance.getSingleInstance().reload();
        RDbColumnInfo col = new RDbColumnInfo();
        col.init("NOTES", (short) Types.CLOB, "CLOB", 1000, 0, null, 1000, true);
        RDbTypeMappingsProperties mappings = RDbTypeMappingsProperties.getSingleInstance();

        assertFalse(mappings.mapColumnToMirror(col, "TMSRC4").isTypeSupported());
        assertFalse(mappings.mapColumnToTarget(col, "TMSRC4", "TMMIR4", "PALM").isTypeSupported());
    }
}
