/*
 * Servlet for the upper frame: renders a page with a text field for the auto refresh interval, a
 * drop-down of the states from SyncUserMonitorEx, and a Refresh button. The button's script
 * derives the frameset servlet's path from this servlet's path and sends the parent window there
 * with the current field values, so both frames reload together. The class also holds the
 * parameter and session-attribute names, the stylesheet and the HTML escaping that the other
 * servlets in this package use.
 */
package com.ibm.mobileservices.admin.syncmonitor.servlet;

import com.ibm.mobileservices.util.StrUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SyncMonitorForm extends HttpServlet {

	private static final String CONTENT_TYPE = "text/html";
	public static final String copyrightNotice =
		"Licensed Materials - Property of Acme Systems (c) Copyright Acme Systems 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Systems."; //$NON-NLS-1$

	/** Session attribute for the sync monitor instance */
	static final String SESSION_PARAM_MONITOR = "SUM";

	/** Request parameter for auto refresh interval */
	static final String PARAM_AUTO_REFRESH_INTERVAL = "refresh";

	/** Request parameter for status filter */
	static final String PARAM_STATUS_FILTER = "filter";
	/**
	 * Built once when the class is initialized and reused by every response, including
	 * SyncMonitorView's pages.
	 */
	static final String STR_STYLESHEET = getStyleSheet();
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void destroy() {
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, 
			   IOException {
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();

		out.println("<html>");
		out.println("<head>");
		out.println("<title>");
		out.println(StrUtil.getTextMessage("SM_SyncStat"));
		out.println("</title>");
		out.println(STR_STYLESHEET);
		out.println("</head>");
		out.println("<body>");

		out.println("<font face=\"Arial\" size=+1 color=\"blue\"><i><b>" + SyncUserMonitorEx.STR_DB2E
					+ "</b></i></font><br>");

		// Left unparsed and possibly null; it is only echoed back into the text field.
		String autoRefresh = request.getParameter(PARAM_AUTO_REFRESH_INTERVAL);
		int statusFilter = 0;

		try {
			String temp = request.getParameter(PARAM_STATUS_FILTER);
			// An empty or absent value keeps filter 0; an out-of-range number, such as 7 when
			// there are four states, also falls back to 0.
			if (temp != null && temp.length() > 0) {
				statusFilter = Integer.parseInt(temp);
				if (statusFilter < 0 || statusFilter >= SyncUserMonitorEx.states.length) {
					statusFilter = 0;
				}
			}
		}
		catch (NumberFormatException e) {
			// A non-numeric filter prints a warning on the page and leaves the selection at index
			// 0.
			out.println("<font color=\"red\">" + StrUtil.getTextMessage("SM_InvStatFilt") + "</font>");
		}

		// Context path plus servlet path identify this servlet; the cut at '?' trims a query
		// string only if one is present.
		String path = request.getContextPath() + request.getServletPath();
		int index = path.indexOf('?');
		if (index > -1) {
			path = path.substring(0, index);
		}

		StrUtil.replace(path, "SyncMonitorForm", "SyncMonitorView");
		// mainPath is the target that the Refresh button sends the parent window to.
		String mainPath = StrUtil.replace(path, "SyncMonitorForm", "SyncMonitor");

		// Printing buttons
		out.println("<form name=\"SyncMonitor\">");
		out.println("<table>");
		// getValueHtml adds the escaped earlier value, or nothing when the parameter was absent,
		// so the field keeps what the user last entered.
		out.println("<tr><td><p>" + SyncUserMonitorEx.STR_AUTO_REFRESH + "</p></td>" +
					"<td><input type=\"text\" name=\"" + PARAM_AUTO_REFRESH_INTERVAL + '\"'
					+ getValueHtml(autoRefresh) + "></td></tr>");

		// Print the status selection with a drop down combo box
		StringBuffer filterHtml = new StringBuffer("<tr><td><p>\n");
		filterHtml.append(SyncUserMonitorEx.STR_SHOW);
		filterHtml.append("</p></td>" +
						  "<td><select name=\"");
		filterHtml.append(PARAM_STATUS_FILTER);
		filterHtml.append("\" ");
		// Make the combo box drop down
		filterHtml.append("size=\"1\">\n");

		// Option values are the indexes 0 to states.length-1, the same range checked above, so the
		// parsed filter marks exactly one option as selected.
		for (int i = 0; i < SyncUserMonitorEx.states.length; i++) {
			filterHtml.append("    <option value=\"");
			filterHtml.append(String.valueOf(i));
			filterHtml.append('\"');
			if (statusFilter == i) {
				filterHtml.append(" selected");
			}
			filterHtml.append('>');
			filterHtml.append(SyncUserMonitorEx.states[i]);
			filterHtml.append("</option>\n");
		}
		
		filterHtml.append("</select></tr></td>\n");
		out.println(filterHtml.toString());
		out.println("</table>");
		// The script builds the URL from the text field value and the selectedIndex, which equals
		// the option value here, for example mainPath?refresh=30&filter=2, and loads it in the
		// parent window.
		out.println("<p>" +
					"<input type=\"submit\" name=\"Submit\" value=\"" + StrUtil.getTextMessage("SM_Rfrsh") + "\" " +
					"onClick=\"" +
					"window.parent.window.location='" 
					+ mainPath 
					+ "'" 
					+ "+'?refresh='+this.form.refresh.value"
					+ "+'&filter='+this.form.filter.selectedIndex;"
					+ "\">" +
					"</p>");
		out.println("</form>");
		out.println("</body>");
		out.println("</html>");
	}

	/**
	 * For "30" this returns value="30" with a space on each side, so it can be spliced after the
	 * name attribute; null gives an empty string.
	 */
	public String getValueHtml(String param) {
		return (param == null ? "" : 
			    new StringBuffer().append(" value=\"").append(escapeHtml(param)).append("\" ").toString());
	}

	/** Escapes characters that are special in HTML text and attribute values */
	static String escapeHtml(String text) {
		// Throws NullPointerException on null text, so callers supply defaults first. For example,
		// a"b<c becomes a&quot;b&lt;c.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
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

	/**
	 * Plain CSS for links, headings, paragraphs and lists, written inside the head of each page.
	 */
	static String getStyleSheet() {
  		return "<STYLE type=\"text/css\">\n" +
			   "A:active { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small; color: rgb(153,0,0);}\n" +
			   "A:link { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small; color: rgb(153,0,0);}\n" +
			   "UL { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small;}\n" +
			   "A:hover { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small; color: rgb(204,51,0);}\n" +
			   "A:visited { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small; color: rgb(153,102,0);}\n" +
			   "H1 { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: large; color: rgb(153,0,0); font-weight: bold;}\n" +
			   "H2 { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: medium; color: rgb(153,0,0); font-weight: bold;}\n" +
			   "P { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small;}\n" +
			   "H3 { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: small; color: rgb(153,0,0); font-weight: bold;}\n" +
			   "LI { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small;}\n" +
			   "OL { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small;}\n" +
			   "A { font-family: Verdana,Tahoma,Arial,Helvetica,sans-serif; font-size: x-small; color: rgb(153,0,0);}\n" +
			   "</STYLE>\n";
	}

}
