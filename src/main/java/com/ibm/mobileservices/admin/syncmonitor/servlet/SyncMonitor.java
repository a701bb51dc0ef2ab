/*
 * Servlet that answers GET with a two-frame HTML frameset: the upper 40% loads the form servlet
 * and the lower 60% the status view servlet. The refresh interval and status filter request
 * parameters are passed on to both frames, defaulting to "0" when absent and HTML-escaped before
 * being written into the src attributes. The form's Refresh button reloads this page, which is how
 * new settings reach the view.
 */
package com.ibm.mobileservices.admin.syncmonitor.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyncMonitor extends HttpServlet {
	
	private static final String CONTENT_TYPE = "text/html";
	public static final String copyrightNotice =
		"Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems."; //$NON-NLS-1$
		
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, 
			   IOException {
   		handleMainFrame(request, response);
	}

	public void destroy() {
	}
	
	//
	// Private methods
	//
	private void handleMainFrame(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			
		PrintWriter out = response.getWriter();
		response.setContentType(CONTENT_TYPE);
		String autoRefresh = request.getParameter(SyncMonitorForm.PARAM_AUTO_REFRESH_INTERVAL);
		String statusFilter = request.getParameter(SyncMonitorForm.PARAM_STATUS_FILTER);
		
		// The "0" defaults mean no auto refresh and the first filter entry, which the view treats
		// as all users.
		if(autoRefresh == null)
			autoRefresh = "0";
		
		if(statusFilter == null)
			statusFilter = "0";

		// Escaping stops quotes or angle brackets in the raw parameters from ending the src
		// attribute; for example 5"x becomes 5&quot;x.
		autoRefresh = SyncMonitorForm.escapeHtml(autoRefresh);
		statusFilter = SyncMonitorForm.escapeHtml(statusFilter);

		out.println("<html>");
		out.println("<frameset rows=\"40%,60%\" title=\"" + SyncUserMonitorEx.STR_TITLE + "\" id=\"MainFrameSet\">" );
		// Frame URLs are the fully qualified servlet class names, which the browser resolves
		// relative to this page's URL.
		out.println("<frame name=\"SyncMonitorForm\" src=\""
					+ getServletName(SyncMonitorForm.class)
					+ "?" + SyncMonitorForm.PARAM_AUTO_REFRESH_INTERVAL + "=" + autoRefresh
					+ "&"+ SyncMonitorForm.PARAM_STATUS_FILTER + "=" + statusFilter
					+ "\" "
					+ "scrolling=\"Auto\" frameborder=\"0\" "
					+ "title=\"" + SyncUserMonitorEx.STR_TITLE + "\" "
					+ "id=\"FormFrame\">");
		out.println("<frame name=\"SyncMonitorView\" src=\"" 
					+ getServletName(SyncMonitorView.class)
					+ "?" + SyncMonitorForm.PARAM_AUTO_REFRESH_INTERVAL + "=" + autoRefresh
					+ "&" + SyncMonitorForm.PARAM_STATUS_FILTER + "=" + statusFilter
					+ "\" "
					+ "scrolling=\"Auto\" frameborder=\"0\""
					+ " title=\"" + SyncUserMonitorEx.STR_TITLE + "\" "
					+ "id=\"ViewFrame\">" );
		out.println("</frameset>");
		out.println("</html>");
	}

	/**
	 * Returns the fully qualified class name, for example
	 * com.ibm.mobileservices.admin.syncmonitor.servlet.SyncMonitorView, not the servlet's
	 * configured name.
	 */
	private String getServletName(Class servletClass) {
		return servletClass.getName();
	}

	
}
