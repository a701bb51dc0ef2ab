/*
 * The test adds an empty group and a group with two users, then lists the groups whose names match
 * GT_% through Group.getGroups. It prints each group as name=count. In LIKE, the underscore
 * matches any single character, so the pattern also matches names such as GTX.
 */
package com.ibm.mobileservices.admin.group;

import static org.junit.Assert.assertEquals;

import com.ibm.mobileservices.TestSupport;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.util.Vector;

import org.junit.Test;

/** The Groups folder of the administration GUI: each group of the control database with its count of users. */
public class GroupTest {

    @Test
    public void groupsFolderListsGroupsWithTheirUserCounts() throws Exception {
        TestSupport.controlDb();
        TestSupport.runXml("<AddGroup><Name>GT_EMPTY</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddGroup><Name>GT_TWO</Name><Enabled>Y</Enabled></AddGroup>"
            + "<AddUser><Name>GT_U1</Name><UserGroup>GT_TWO</UserGroup><Password>pw</Password></AddUser>"
            + "<AddUser><Name>GT_U2</Name><UserGroup>GT_TWO</UserGroup><Password>pw</Password></AddUser>");

        StringBuffer listed = new StringBuffer();
        // The Database argument connects to DSYCTLDB with the user ID and password from
        // DSYDatabase; the condition is passed in as SQL text.
        for (Object o : Group.getGroups(new calbefen.Database("DSYCTLDB", "", true,
                DSYDatabase.getPropertiesUserid(), DSYDatabase.getPropertiesPassword()), new Vector(), null,
                "DSY.GROUPS.NAME LIKE 'GT_%'", false))
            listed.append(((Group) o).getName()).append('=').append(((Group) o).getClientCount()).append(' ');
        // Each entry appends a space, so the expected text ends with one; GT_EMPTY comes before
        // GT_TWO.
        assertEquals("GT_EMPTY=0 GT_TWO=2 ", listed.toString());
    }
}
