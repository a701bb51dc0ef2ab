/*
 * Servlet for the lower frame: doGet writes the page head, then handle parses the refresh interval
 * and status filter, adds a timed reload if one is requested, fetches user sync status through a
 * SyncUserMonitorEx kept in the HTTP session, and prints it as an HTML table. The monitor is
 * created on a session's first request from the control database name and credentials of the
 * DSYDatabase singleton, and is reused afterwards. POST is handled exactly like GET.
 */
package com.ibm.mobileservices.admin.syncmonitor.servlet;

import com.ibm.mobileservices.SyncUserStatus;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SyncMonitorView extends HttpServlet {
    
	private static final String CONTENT_TYPE = "text/html";
	public static final String copyrightNotice =
		"Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems."; //$NON-NLS-1$
	
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

	private void handle(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		PrintWriter out = response.getWriter();
		int autoRefreshInterval = 0;
		int statusFilter = 0;

		try {
			String temp = request.getParameter(SyncMonitorForm.PARAM_AUTO_REFRESH_INTERVAL);
			if (temp != null && temp.length() > 0) {
				autoRefreshInterval = Integer.parseInt(temp);
			}
		}
		catch (NumberFormatException e) {
			// A non-numeric interval prints a warning and leaves auto refresh off.
			out.println("<font color=\"red\">" + SyncUserMonitorEx.STR_INV_UPD_INTERVAL + "</font>");
		}

		try {
			String temp = request.getParameter(SyncMonitorForm.PARAM_STATUS_FILTER);
			if (temp != null && temp.length() > 0) {
				statusFilter = Integer.parseInt(temp);
				// Same clamping as in the form, so both frames agree on which state is selected.
				if (statusFilter < 0 || statusFilter >= SyncUserMonitorEx.states.length) {
					statusFilter = 0;
				}
			}
		}
		catch (NumberFormatException e) {
			out.println("<font color=\"red\">" + SyncUserMonitorEx.STR_INV_STAT + "</font>");
		}
		
		// Creates a session if none exists, because the monitor is cached there.
		HttpSession session = request.getSession(true);
		
		response.setContentType(CONTENT_TYPE);
		// The interval is in seconds and setTimeout takes milliseconds, so 30 becomes 30000; zero
		// or negative values produce a plain body tag.
		if (autoRefreshInterval > 0) {
			out.println("<body onLoad=" 
						+ "\"setTimeout('location.reload(true)', " 
						+ (autoRefreshInterval * 1000)
						+ ");\">");
		}
		else {
			out.println("<body>");
		}

		SyncUserMonitorEx monitor =
				(SyncUserMonitorEx) session.getAttribute(SyncMonitorForm.SESSION_PARAM_MONITOR);
		// First request in this session: the monitor is connected and stored. On failure the stack
		// trace is written into the page and handle returns, while doGet still closes the body and
		// html.
		if (monitor == null) {
			DSYDatabase dsydb = DSYDatabase.getSingleInstance();
			String controldb = DSYDatabase.getDatabase();
			String password = dsydb.getPassword();
			String username = dsydb.getUserid();			
			try {
				monitor = new SyncUserMonitorEx();
				monitor.setControlDatabase(controldb, username, password);
				session.setAttribute(SyncMonitorForm.SESSION_PARAM_MONITOR, monitor);
			}
			catch (Exception ex) {
				ex.printStackTrace(response.getWriter());
				return;
			}
		}

        try {
            Vector v = null;
            // Index 0 lists all users; any other index is mapped to a status code before the
            // query.
            if (statusFilter == 0) {
                v = monitor.getAllUsersStatus();
            }
            else
            {
                v = monitor.getUsersStatus(SyncUserMonitorEx.getStatusCode(statusFilter));
            }  
			
			// A null result renders no table. Exceptions here go to the server's standard error
			// stream and a short message is shown on the page.
			if (v != null) {
				out.print(getStatusTableHtml(v));
			}
        } catch (Exception ex)
        {
            ex.printStackTrace();
            out.println("<font color=\"red\">" + SyncMonitorForm.escapeHtml(String.valueOf(ex.getMessage())) + "</font>");
        }
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException,
			IOException {
		// The head and closing tags are written here, so an early return from handle still leaves
		// a complete document.
		PrintWriter out = response.getWriter();
		out.println("<html>");
		out.println("<head>");
		out.println("<title>");
		out.println(SyncUserMonitorEx.STR_TITLE);
		out.println("</title>");
		out.println(SyncMonitorForm.STR_STYLESHEET);
		out.println("</head>");
		
		handle(request, response);
		
		out.println("</body>");
		out.println("</html>");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, 
			IOException {
		this.doGet(request, response);
	}

	/**
	 * Header cells come from columnNames, and each row has the same number of cells, filled by
	 * getValueAt. Every element must be a SyncUserStatus, or the cast throws and handle reports
	 * the exception. Values pass through String.valueOf and escapeHtml, so null shows as null and
	 * any markup in the data appears as text.
	 */
	private String getStatusTableHtml(Vector statusInfo) {
		StringBuffer sb = new StringBuffer("<table cellspacing=\"2\" cellpadding=\"2\" border=\"0\">\n");

		sb.append("<tr>\n");
		int nCol = SyncUserMonitorEx.columnNames.length;
		for (int i = 0; i < nCol; i++) {
			sb.append("    <td bgcolor=\"Silver\"><font size=+1><b><p>");
			sb.append(SyncUserMonitorEx.columnNames[i]);
			sb.append("</p></b></font></td>\n");
		}

		sb.append("</tr>\n");

		for (int i=0; i<statusInfo.size(); i++) {
			
			SyncUserStatus item = (SyncUserStatus)statusInfo.elementAt(i);

			sb.append("<tr>\n");
			
			for (int j = 0; j < nCol; j++) {
				sb.append("    <td bgcolor=\"Silver\"><p>");
				sb.append(SyncMonitorForm.escapeHtml(String.valueOf(SyncUserMonitorEx.getValueAt(statusInfo, i, j))));
				sb.append("</p></td>\n");
			}

			sb.append("</tr>\n");
		}

		sb.append("</table>\n");
		return sb.toString();
	}

	public void destroy() {
	}
}
