/*
 * Renders a three-step HTML flow chosen by the action request parameter, with every form
 * submitting back to db2eResetUser by GET. The home screen lists client names read from
 * dsy.clients in the dsyctldb database, with ALLUSERS placed first. Go shows a confirm screen that
 * carries the picked name forward as a hidden userName field. ResetUser passes that name to
 * DSYReset.reset, which is looked up by reflection. The JDBC driver is loaded once in init, and
 * each database read opens and closes its own connection.
 */
package com.ibm.mobileservices.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.mobileservices.admin.server.DSYDatabase;

/** Servlet to select a client/user name and then reset that client
 * If user is "ALLUSERS" reset them all.
 */
public class ResetUser extends HttpServlet {
    private final String appName = "ResetUser";

    /** DB/2 defaults; the login is the control database login of the DSYIdflt settings */
    private static final String DEF_ADMIN=DSYDatabase.getPropertiesUserid();
    private static final String DEF_ADMIN_PW=DSYDatabase.getPropertiesPassword();
    private static final String DEF_DRIVER="COM.ibm.db2.jdbc.net.DB2Driver";
    String connUrl = "jdbc:db2://127.0.0.1/";

    /**
     * Bit values; resetUser passes either USER or ALL as the int argument of DSYReset.reset.
     */
    public static final int USER       = 0x01;
    public static final int GROUP           = 0x02;
    public static final int DEVICE          = 0x04;
    public static final int ALL          = 0x08;


    /** Load the JDBC driver */
    public void init(ServletConfig config) throws ServletException    {
        try {
            // Loading the class lets the driver register itself with DriverManager. A failure here
            // is only logged, so later connections throw SQLException and the user list falls back
            // to ALLUSERS alone.
            Class.forName(DEF_DRIVER);
            System.out.println(" MidpTestDriver: Loaded Driver ");
        } catch (Exception e) {
            System.out.println(" Failed to find driver "+e.toString());
        }
    }

    /** Show the user list, the reset form, or reset the chosen user */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        String action = req.getParameter("action");
        PrintWriter out = res.getWriter();
        try {
            // An action matching none of the three branches writes nothing to the response.
            if (action == null || action.equals("Home")) { // Main screen
                out.println( "<h1>Reset Users Servlet</h1>");

                out.println("<FORM NAME=ShowPubs METHOD=GET ACTION=\"db2eResetUser\">");
                showClients(out);
                // The button's name makes the next request take the Go branch, with the chosen
                // option sent as pickUser.
                out.println("<P><INPUT TYPE=submit name=action VALUE=Go>");
                out.println("</FORM>");

            } else if (action.equals("Go")) { // Confirm reset of the picked user
                String userName = req.getParameter("pickUser");
                System.out.println("Go: pickUser "+userName);

                out.println("<FORM NAME=ShowActions METHOD=GET ACTION=\"db2eResetUser\">");
                // The Go branch reads pickUser but the ResetUser branch reads userName, so this
                // hidden field is what carries the choice into the next request.
                addUserScreenHiddens(out, userName);
                
                out.println("<P><INPUT TYPE=submit name=action VALUE=ResetUser>");
                out.println("<INPUT TYPE=button VALUE=Back onClick=history.back()>");
				out.println("<P><INPUT TYPE=submit name=action VALUE=Home>");
                out.println("</FORM>");


            } else if (action.equals("ResetUser")) { // reset the user
                // Null when the request lacks the hidden field; resetUser treats null the same as
                // ALLUSERS.
                String userName = req.getParameter("userName");
                System.out.println("ResetUser: "+userName);
                // resetUser catches and logs its own failures, so the Home form is written whether
                // or not the reset worked.
                this.resetUser(userName);

                out.println("<FORM NAME=ShowActions METHOD=GET ACTION=\"db2eResetUser\">");
				out.println("<P><INPUT TYPE=submit name=action VALUE=Home>");
                out.println("</FORM>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only the exception's text is kept in the ServletException; the stack trace goes to
            // standard error.
            throw new ServletException(e.toString());
        }
    }

    private void showURL(PrintWriter out, String servletURL) {
        out.println("<P>Servlet URL: ");
        if ( null==servletURL ) {
            // A null URL is replaced by a fixed local servlet address before the field is written.
            servletURL = new String("http://127.0.0.1:8080/servlet/com.ibm.mobileservices.adapter.rdb.RDb");
        }
        out.println("<INPUT type=text name=URL maxlength=250 size=70 value="+servletURL+">");
    }
    /** Display the list of users to pick from */
    private void showClients(PrintWriter out) {
        Vector users = getUsers();
        if (users == null) {
            System.out.println("showClients: No users");
            return;
        }
        // getUsers puts ALLUSERS at index 0, so it becomes the default selection in selectList.
        String[] userNames = new String[users.size()];

        for (int i=0; i<users.size(); ++i) {
            String userName = (String)users.elementAt(i);
            userNames[i] = userName;
        }
        selectList(out, "Select User Name", "pickUser", userNames);
    }


    /** Add a set of options inside a select name */
    private void selectList(PrintWriter out, String label, String selName, String[] opts) {
        out.println( "<P>"+label);
        out.println("<SELECT NAME="+selName+" size=1>");
        for (int i=0; i<opts.length; ++i) {
            // The first option is preselected. Options carry no VALUE, so the browser submits the
            // displayed text, which it decodes back to the original name.
            if (i == 0)
                out.println( "<OPTION SELECTED>"+escapeHtml(opts[i]));
            else
                out.println( "<OPTION>"+escapeHtml(opts[i]));
        }
        out.println( "</SELECT>");
    }
    /** Add a set of checkboxes with the same prefix in names 
     *  Name of the count field is the prefix+count */
    private void multiSelect(PrintWriter out, String label, String prefix, String[] opts) {
        out.println( "<P>"+label+"<BR>");
        for(int i=0; i<opts.length; ++i) {
            // Checkboxes are named prefix plus index, e.g. prefix "pub" with two options gives
            // pub0, pub1 and a hidden pubcount of 2, so a handler can loop over the indexes.
            // Unchecked boxes are not submitted.
            out.println( "<INPUT type=checkbox name="+prefix+i+" value="+opts[i]+" checked>"+opts[i]+"<BR>");
        }
        out.println( "<INPUT TYPE=hidden NAME="+prefix+"count VALUE="+opts.length+">");
    }
    private void showActions(PrintWriter out) {
        out.println( "<P> Publication Action:");
        // The radios share one name, so exactly one value is sent, create by default.
        out.println("<BR><INPUT TYPE=radio NAME=pubAction VALUE=create CHECKED> Create");
        out.println("<BR><INPUT TYPE=radio NAME=pubAction VALUE=refresh> Refresh");
        out.println("<BR><INPUT TYPE=radio NAME=pubAction VALUE=recopy> Recopy");
    }


    // Add the hidden fields to a form
    private void addUserScreenHiddens(PrintWriter out,
                String userName) {
        // Quoting plus escaping lets names containing spaces or quotes come back unchanged in the
        // next request.
        out.println( "<INPUT TYPE=hidden NAME=userName VALUE=\""+escapeHtml(userName)+"\">");

    }

    /** Escape text for use inside an HTML attribute value */
    private static String escapeHtml(String s) {
        // Each special character becomes an entity, e.g. a<b&"c" becomes a&lt;b&amp;b&quot;c&quot;
        // with the other characters copied unchanged.
        if (s == null) return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private void showOutputProtocol(PrintWriter out, String output) {
        out.println( "<P> Protocol:");
        out.println( "<P><HR><FONT FACE=COURIER,MONOSPACE SIZE=-2>");
        out.println(output);
        out.println( "</FONT><HR>");
    }

    public String convertJavaBreaksToHtml(String in) {
        // Splits on the platform separator only. With "\n", "a\nb\n" becomes "a<BR>b<BR>" and the
        // loop ends once i reaches the length. An empty input returns "".
        String sep = System.getProperty("line.separator");
        String out = "";
        int i=0;
        while (i<in.length()) {
            int sepPos = in.indexOf(sep,i);
            if (sepPos < 0) { // no more separators
                out+= in.substring(i);
                i=in.length();
            } else {
                out += in.substring(i, sepPos);
                out += "<BR>";
                i=sepPos+sep.length();
            }
        }
        return out;
    }


    /**  Direct connection
     * Connect to the supplied database using the DSYIdflt settings' user and password.
     *
     *  @param db The database name, eg ctldb no checking
     */
    private Connection getConnection(String db)
            throws SQLException {
        Connection conn = null;
        // The database name is not checked before it is appended.
        String url = connUrl + db;
        String admin = DEF_ADMIN;
        String adminPw = DEF_ADMIN_PW;
        try {
            conn = DriverManager.getConnection(url, admin, adminPw);
        } catch (SQLException sqle) {
            System.out.println(" Failed to make connection to db "+url);
            // The failure is logged and then rethrown, so each caller decides how to recover.
            throw sqle;
        }
        return conn;
    }

    /** Get the vector of users from dsy clients table
     *
     */
    private Vector getUsers() {
        Statement  stmt = null;
        Connection conn = null;
        Vector users = new Vector();
        // ALLUSERS is added before the query, so it is in the list even when the query fails.
        users.addElement("ALLUSERS"); // as the first option

        System.out.println(" getUsers");
        try {
            conn = this.getConnection("dsyctldb");
            stmt = conn.createStatement();
            ResultSet rs  = stmt.executeQuery("select name from dsy.clients");
            while (rs.next()) {
                String user = rs.getString(1);
                System.out.println("user from db "+user);
                users.addElement(user);
            }
        } catch (SQLException sqle) {
            System.out.println("Failed to get users "+sqle.toString());
            // Returns ALLUSERS plus any rows read before the failure. The finally block still
            // closes the statement and connection first, and closing the statement also closes its
            // ResultSet.
            return users;
        }   finally {
            try {
                    if (stmt != null) stmt.close();
                    if (conn != null) conn.close();
                } catch (SQLException e) {};
        }
        return users;
    }
    /** Reset users by invoking method in DSYReset class to keep it in a single place
     *  @param user Empty, a single user name, or "ALLUSERS"
     */
     private void resetUser(String user) {
         try {
             String className =
                 "com.ibm.mobileservices.admin.tools.DSYReset";

             // A missing class throws ClassNotFoundException, which is caught and logged at the
             // outer catch.
             Class resetClass = Class.forName(className);
             Class stringRef = Class.forName("java.lang.String");
             Class classArgs[] = {Integer.TYPE, stringRef};
             // Requires a public method reset(int, String) on DSYReset.
             Method reset = resetClass.getMethod("reset", classArgs);
             try {
                 // Reset a single user, or all users when none or "ALLUSERS" is given
                 int action = USER;
                 // Only null or ALLUSERS selects ALL (0x08). Any other name, including an empty
                 // string, selects USER (0x01).
                 if (user == null || user.equals("ALLUSERS")) {
                     action = ALL;
                 }
                 System.out.println("reset user action "+action+" user "+user );
                 Integer num = new Integer(action);
                 // invoke unwraps the Integer to match the int parameter.
                 Object resetArgs[] = {num, user};

                 // The Class object is passed as the target, which invoke ignores only when reset
                 // is static.
                 reset.invoke(resetClass, resetArgs);
             } catch (InvocationTargetException ite) {
                 // getTargetException exposes the exception thrown inside reset itself rather than
                 // the reflection wrapper.
                 System.out.println(" DSYReset.reset failed "+ite.getTargetException());
             } catch (Throwable t) {
                 System.out.println(" Failed to invoke DSYReset.reset "+t.toString());
             }

         } catch (Exception e) {
             System.out.println(" Failed to invoke DSYReset.reset "+e.toString());
         }

     }
}
