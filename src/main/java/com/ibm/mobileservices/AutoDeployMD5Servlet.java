/*
 * Puts MD5 authentication in front of the client auto-deployment actions. The superclass hooks are
 * filled in here: passwords come from the client table, the domain and realm are fixed, a
 * successful login stores the user name in the HTTP session, and a failed one gets status 401.
 * getUpgrade, upgradeSuccessful and upgradeFailed each reuse one AutoDeployWorker per HTTP session
 * and hand the request to it. The only shared static state is the lazily built domain vector,
 * which destroy clears.
 */
package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.http.MD5AuthenticatedServlet;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.io.PrintStream;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AutoDeployMD5Servlet extends MD5AuthenticatedServlet {
	private static final String AUTODEPLOYMD5SERVLET = "AutoDeployMD5Servlet";

    public static final String SESSION_USER = "session.user";

    // Domain used for MD5 authentication, built on first use.
    private static Vector _domainVector = null;

    public static final String copyrightNotice = "Licensed Materials - Property of Example Systems (c) Copyright Example Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";

    public void init(ServletConfig servletConfig)
            throws ServletException {
        // Set before the superclass init runs, so the server-mode flag is already in effect during
        // that initialization.
        DSYDatabase.setRunningInServer(true);
        DSYUtilities.traceEntry( AUTODEPLOYMD5SERVLET, "init", new Object[]{ "Beginning servlet initialization" });

        super.init(servletConfig);

        DSYUtilities.traceExit( AUTODEPLOYMD5SERVLET, "init", new Object[]{ "Completed servlet initialization" });
    }

    public void destroy()
    {
        DSYUtilities.traceEntry( AUTODEPLOYMD5SERVLET, "destroy", new Object[]{ "Beginning servlet destruction" });

        // Dropping the cached vector means the next getDomain call builds a fresh one.
        _domainVector = null;

        DSYUtilities.traceExit( AUTODEPLOYMD5SERVLET, "destory", new Object[]{ "Completed servlet destruction" });
    }

    protected void handleControllerNotFound(HttpServletRequest request, HttpServletResponse response)
    {
        DSYUtilities.traceWarning( AUTODEPLOYMD5SERVLET, "handleControllerNotFound", "Invalid method specified for the servlet" );

        // Both branches set 400, so a request for an unknown controller gets Bad Request whatever
        // its HTTP method.
        if (request.getMethod().equals("GET"))
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        else
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * A GET returns a fixed HTML page with status 200. Every other method gets 400.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
        DSYUtilities.traceWarning( AUTODEPLOYMD5SERVLET, "handleRequest", "No method specified for the servlet" );

        if (request.getMethod().equals("GET")) {
            PrintStream ps = null;
            try {
                String str = "<html><head><title>" + getClass().getName() + " Information</title></head>" +
                    "<body><h1>You have found the Client's Auto Deployment Servlet - CONGRATS!</body></html>";

                response.setContentLength(str.length());
                response.setContentType("text/html");
                response.setStatus(HttpServletResponse.SC_OK);
                ps = new PrintStream(response.getOutputStream());
                ps.print(str);
            }
            catch (Exception e) {
                // Any failure while writing the page is logged and not rethrown, so the status
                // already set may stay in place.
                LogErrorMgr.logError(1,1,null,null,null,e);
            }
            finally {
                // Closing the PrintStream also closes the response output stream. This runs after
                // a successful print and after a failure alike.
                if (ps != null)
                    ps.close();
            }
        }
        else
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }

    /**
     * Returns null when no client row matches the name or when the lookup throws. The exception is
     * only traced, so either case looks to the caller like an unknown user.
     */
    protected String getPassword(String user) {
        DSYUtilities.traceInfo( AUTODEPLOYMD5SERVLET, "getPassword", "(user=" + user + ")");
        String psswd = null;
        com.ibm.mobileservices.admin.client.Client client = null;

        //See if USER is valid in Client Table
        try {
            client = DSYDatabase.getSingleInstance().getClientByName(user);
            if (client != null)
                psswd = client.getPassword();
        }
        catch (Exception e) {
            DSYUtilities.traceException( AUTODEPLOYMD5SERVLET, "getPassword", e);
        }
        return psswd;
    }

    protected java.util.Vector getDomain(HttpServletRequest request) {
        // Built only on the first call. Concurrent first calls may each build a vector, but every
        // one holds the same single path, so whichever one is kept gives the same result.
        if (_domainVector == null) {
            Vector domain = new Vector();
            domain.addElement("/db2e/AutoDeploy");
            _domainVector = domain;
        }
        return _domainVector;
    }

    protected String getRealm(HttpServletRequest request) {
        // The realm is the same for every request. The request argument is not read.
        return "DB2eSyncServer";
    }

    protected void authenticationSuccessful(String user, HttpServletRequest request) {
        //remember the authenticated user in the session
        HttpSession httpSession = request.getSession(true);
        httpSession.setAttribute(SESSION_USER, user);

        DSYUtilities.traceInfo( AUTODEPLOYMD5SERVLET, "authenticationSuccessful", "Authentication successful (user=" + user + ", sessId=" + httpSession.getId() + ")");
    }

    protected void authenticationFailure(String user, HttpServletResponse response) {
        DSYUtilities.traceInfo( AUTODEPLOYMD5SERVLET, "authenticationFailure", "Authentication failed (user=" + user + ")" );
        // Only the status is set here. Nothing is written to the body.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
    }

    public void getUpgrade(HttpServletRequest request, HttpServletResponse response) {
        DSYUtilities.traceEntry( AUTODEPLOYMD5SERVLET, "getUpgrade", null );

        HttpSession httpSession = null;
        AutoDeployWorker adw = null;
        try {
            httpSession = request.getSession(true);
            // The worker is cached in the session under this key, and all three upgrade handlers
            // use the same key. Calls made within one session therefore reach one AutoDeployWorker
            // and share its state, whichever handler runs first.
            adw = (AutoDeployWorker) httpSession.getAttribute("session.autodeployworker");
            if (adw == null) {
                adw = new AutoDeployWorker();
                httpSession.setAttribute("session.autodeployworker", adw);
            }
            adw.getUpgrade(request, response);
        }
        catch (Exception e) {
            DSYUtilities.traceException( AUTODEPLOYMD5SERVLET, "getUpgrade", e);
            LogErrorMgr.logError(1,1,null,null,null,e);
            // Once the response is committed, its status can no longer change, so 500 is only set
            // while it is still open. Any exception from the worker is logged and traced, never
            // rethrown to the container.
            if (! response.isCommitted()) {
                response.setStatus(response.SC_INTERNAL_SERVER_ERROR); //see HttpServletResponse from Servlet API
            }
        }
        DSYUtilities.traceExit( AUTODEPLOYMD5SERVLET, "getUpgrade", null );
    }

    /**
     * Same session lookup and error handling as getUpgrade, delegating to the worker's
     * upgradeSuccessful.
     */
    public void upgradeSuccessful(HttpServletRequest request, HttpServletResponse response) {
        DSYUtilities.traceEntry( AUTODEPLOYMD5SERVLET, "upgradeSuccessful", null );

        HttpSession httpSession = null;
        AutoDeployWorker adw = null;
        try {
            httpSession = request.getSession(true);
            adw = (AutoDeployWorker) httpSession.getAttribute("session.autodeployworker");
            if (adw == null) {
                adw = new AutoDeployWorker();
                httpSession.setAttribute("session.autodeployworker", adw);
            }
            adw.upgradeSuccessful(request, response);
        }
        catch (Exception e) {
            DSYUtilities.traceException( AUTODEPLOYMD5SERVLET, "upgradeSuccessful", e);
            LogErrorMgr.logError(1,1,null,null,null,e);
            if (! response.isCommitted()) {
                response.setStatus(response.SC_INTERNAL_SERVER_ERROR); //see HttpServletResponse from Servlet API
            }
        }
        DSYUtilities.traceExit( AUTODEPLOYMD5SERVLET, "upgradeSuccessful", null );
    }

    /**
     * Same session lookup and error handling as getUpgrade, delegating to the worker's
     * upgradeFailed.
     */
    public void upgradeFailed(HttpServletRequest request, HttpServletResponse response) {
        DSYUtilities.traceEntry( AUTODEPLOYMD5SERVLET, "upgradeFailed", null );

        HttpSession httpSession = null;
        AutoDeployWorker adw = null;
        try {
            httpSession = request.getSession(true);
            adw = (AutoDeployWorker) httpSession.getAttribute("session.autodeployworker");
            if (adw == null) {
                adw = new AutoDeployWorker();
                httpSession.setAttribute("session.autodeployworker", adw);
            }
            adw.upgradeFailed(request, response);
        }
        catch (Exception e) {
            DSYUtilities.traceException( AUTODEPLOYMD5SERVLET, "upgradeFailed", e);
            LogErrorMgr.logError(1,1,null,null,null,e);
            if (! response.isCommitted()) {
                response.setStatus(response.SC_INTERNAL_SERVER_ERROR); //see HttpServletResponse from Servlet API
            }
        }
        DSYUtilities.traceExit( AUTODEPLOYMD5SERVLET, "upgradeFailed", null );
    }
}
