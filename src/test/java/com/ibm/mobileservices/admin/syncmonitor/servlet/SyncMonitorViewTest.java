/*
 * Maps the sync monitor servlets at "/servlet/" plus their class name, fetches pages with GET
 * through TestSupport.call and text, and checks the HTML. The first test writes one log row for
 * VIEWUSER, then expects filter 0 to list the user and filter 5 not to. The second test reads the
 * Refresh target from the form's location='...' script, resolves it against the form's URL, and
 * expects the monitor's answer to hold a frameset.
 */
package com.ibm.mobileservices.admin.syncmonitor.servlet;

import static com.ibm.mobileservices.TestSupport.call;
import static com.ibm.mobileservices.TestSupport.start;
import static com.ibm.mobileservices.TestSupport.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The sync monitor's view lists users with their sync state; the status filter keeps only the state asked for; the form's Refresh reaches the monitor. */
public class SyncMonitorViewTest {

    @Test
    public void tableOfUsersWithFilter() throws Exception {
        TestSupport.controlDb();
        // Deleting before inserting keeps exactly one log row for this user across reruns.
        TestSupport.query("jdbc:db2:DSYCTLDB", "DELETE FROM DSY.LOG WHERE USERNAME='VIEWUSER'", "INSERT INTO DSY.LOG (ID, TIMESTAMP, MSGNUM, MSGTEXT, USERNAME) VALUES "
                          + "(DSY.GENERATE_UNIQUE(), TIMESTAMP('2026-01-01 10:00:00'), 'DSYS008I', 'started', 'VIEWUSER')");
        String view = "/servlet/" + SyncMonitorView.class.getName();
        String base = start(SyncMonitorView.class, view) + view + "?filter=";
        assertTrue(get(base + "0").contains("<p>VIEWUSER</p>"));
        assertFalse(get(base + "5").contains("<p>VIEWUSER</p>"));
    }

    @Test
    public void refreshReachesTheMonitorUnderTheContextPath() throws Exception {
        String form = "/servlet/" + SyncMonitorForm.class.getName();
        // Both servlets are mapped on one server, so the link the form writes can reach the
        // monitor.
        String base = start(SyncMonitorForm.class, form, SyncMonitor.class, "/servlet/" + SyncMonitor.class.getName()) + form;
        Matcher refresh = Pattern.compile("location='([^']*)'").matcher(get(base));
        assertTrue(refresh.find());
        // new URL(base, link) resolves the link the way a browser would. A target that dropped the
        // context path would therefore miss the monitor.
        assertTrue(get(new URL(new URL(base), refresh.group(1)) + "?refresh=0&filter=0").contains("<frameset"));
    }

    private static String get(String url) throws Exception {
        return text(call(url, "GET", null));
    }
}
