package com.ibm.mobileservices.admin.group;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.admin.servlet.BlockMechanism;
import com.ibm.mobileservices.xmlscripting.RunXML;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/** The Groups folder of the administration GUI: each group of the control database with its count of users. */
public class GroupTest {

    @Test
    public void groupsFolderListsGroupsWithTheirUserCounts() throws Exception {
        DSYDatabase.setRunningInServer(false);
        BlockMechanism.destroySingleInstance();
        if (System.getProperty("db2.stub.home") == null)
            System.setProperty("db2.stub.home", Files.createTempDirectory("dsyctldb").toString());
        String home = System.getProperty("db2.stub.home");
        if (!new File(home, "DSYCTLDB").exists())
            COM.ibm.db2.jdbc.DerbyDriver.main(new String[] {"DSYCTLDB"});
        File script = new File(home, "groups.xml");
        Files.write(script.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE Root SYSTEM \"mdas3.dtd\">\n<Root>"
            + "<AddGroup><Name>GT_EMPTY</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddGroup><Name>GT_TWO</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddUser><Name>GT_U1</Name><UserGroup>GT_TWO</UserGroup><Password>pw</Password></AddUser>"
            + "<AddUser><Name>GT_U2</Name><UserGroup>GT_TWO</UserGroup><Password>pw</Password></AddUser>"
            + "</Root>").getBytes("UTF-8"));
        RunXML.main(new String[] {"-d", script.getPath()});

        StringBuffer listed = new StringBuffer();
        for (Object o : Group.getGroups(new calbefen.Database("DSYCTLDB", "", true,
                DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword()), new Vector(), null,
                "DSY.GROUPS.NAME LIKE 'GT_%'", false))
            listed.append(((Group) o).getName()).append('=').append(((Group) o).getClientCount()).append(' ');
        assertEquals("GT_EMPTY=0 GT_TWO=2 ", listed.toString());
    }
}
