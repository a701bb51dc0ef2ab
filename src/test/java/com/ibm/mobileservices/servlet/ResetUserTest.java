/*
 * Seeds the control database with one client row and one device row tied to it, and then calls the
 * ResetUser servlet's doGet twice. The first call has no parameters and renders the user list. The
 * second call has action ResetUser and that user's name, after which the test expects the device
 * row to be gone. The get helper builds dynamic proxies for the request and response, so the
 * servlet sees only the given parameters and one shared writer.
 */
package com.ibm.mobileservices.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.mobileservices.TestSupport;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

/** ResetUser lists the users of the control database and resets the picked one through DSYReset. */
public class ResetUserTest {

    private static String get(ResetUser servlet, Map<String, String> params) throws Exception {
        StringWriter out = new StringWriter();
        PrintWriter w = new PrintWriter(out);
        // Every request method other than getParameter answers null, and so does a key the map
        // lacks, so the servlet sees exactly the parameters in the map.
        Object req = Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
            (p, m, a) -> m.getName().equals("getParameter") ? params.get(a[0]) : null);
        // Every call to getWriter returns the same PrintWriter, so all output of one doGet gathers
        // in one StringWriter.
        Object res = Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class},
            (p, m, a) -> m.getName().equals("getWriter") ? w : null);
        servlet.doGet((HttpServletRequest) req, (HttpServletResponse) res);
        // Flushing first ensures that everything printed through the PrintWriter has reached the
        // StringWriter before it is read.
        w.flush();
        return out.toString();
    }

    @Test
    public void listedUserIsReset() throws Exception {
        TestSupport.controlDb();
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
            c.createStatement().executeUpdate("insert into dsy.clients(id, name) values (X'52455345540000000000000001', 'RESET_U1')");
            // The device's client_id repeats the client's binary id, which links the device to
            // RESET_U1 so that resetting that user can reach it.
            c.createStatement().executeUpdate("insert into dsy.devices(id, type, client_id) values ('RESET_D1', '263', X'52455345540000000000000001')");
        }
        ResetUser servlet = new ResetUser();
        // init must run before doGet; here it gets no servlet config.
        servlet.init(null);
        // Without an action parameter the servlet only lists users, and each user appears as an
        // OPTION entry that can be picked.
        assertTrue(get(servlet, new HashMap<String, String>()).contains("<OPTION>RESET_U1"));
        Map<String, String> reset = new HashMap<String, String>();
        reset.put("action", "ResetUser");
        reset.put("userName", "RESET_U1");
        get(servlet, reset);
        try (Connection c = DriverManager.getConnection("jdbc:db2:DSYCTLDB")) {
            ResultSet rs = c.createStatement().executeQuery("select count(*) from dsy.devices where id = 'RESET_D1'");
            rs.next();
            // A count of 0 shows that resetting the user removed the device row linked to it.
            assertEquals(0, rs.getInt(1));
        }
    }
}
