package com.ibm.mobileservices.admin.servlet;

import com.ibm.db2ess.trace.AsciiTracer;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.http.DispatchServlet;
import com.ibm.mobileservices.util.Primitives;

import java.io.PrintStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TraceAdminServlet extends DispatchServlet {
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	private static final String NETWORK_LATENCY = "network.latency";
	private int _latency = 0;
	
	// Parameters
	private static final String PARAM_TL = "TL";
	private static final String PARAM_QUERY = "QUERY";
	
	// The following are the keys to the results properties object
	private static final String PROP_ENABLED = "enabled";
	private static final String PROP_LEVEL = "level";
	private static final String PROP_IPPORT = "server_ip_port";
	private static final String PROP_STATUS = "server_status";
	
	/**
	 * The servlet initialization code required
	 */
	public void init(ServletConfig config) throws ServletException {
		// Tell the database layer that it is running inside the server
		DSYDatabase.setRunningInServer(true);
		
		// Invoke the super-class method
		super.init(config);
		
		// Get our network latency parameter
		String intAsStr = config.getInitParameter(NETWORK_LATENCY);
		try {
			if (intAsStr != null) {
				_latency = Integer.parseInt(intAsStr);
			}
		// Should not happen, but if it does, just log a blurb and continue on
		// with the default for the parameter
		} catch (NumberFormatException nfe) {
			TraceMgr.traceInfo("init","TraceAdminServlet", "Invalid network latency value specified "+nfe.toString());
		}
	}
	
	/**
	 * The servlet destroy code that is required
	 */
	public void destroy() {
	}
	
	/**
	 * Called only if an invalid controller method is specified
	 */
	protected void handleControllerNotFound(HttpServletRequest request, HttpServletResponse response) {
		TraceMgr.traceInfo("handleControllerNotFound","TraceAdminServlet", "Invalid method specified for the servlet");

		// Respond with an error status
		response.setContentLength(0);
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}
	
	/**
	 * Responds to the request with the administration page
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 */
	public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
		handleRequest(request, response, "");
	}
	
	/**
	 * Responds to the request with the administration page
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 * @param message The message to echo to the response or null if not any specified
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response, String message) {
		PrintStream ps = null;
		StringBuffer sb = null;
		
		try {
			// The response will be in HTML
			response.setContentType("text/html");
			
			// Set the status to OK
			response.setStatus(HttpServletResponse.SC_OK);
			
			ps = new PrintStream(response.getOutputStream());
			sb = new StringBuffer();
			sb.append("<html><head><title>Trace Administration</title></head><body>");
			sb.append('\n');
			sb.append("<center><h2>Trace Administration</h2></center>");
			sb.append('\n');
			sb.append("<p>");
			sb.append('\n');
			
			if (message != null && message.length() != 0) {
				
				// Get the server description to prefix the message with
				ISyncServer ss = ServerGroupFactory.getSyncServer();
				
				sb.append("<b>");
				sb.append(ss.toString());
				sb.append(" reports:</b><br>");
				sb.append(message);
				sb.append("<p>");
				sb.append('\n');
			}
			
			sb.append("<form action='");
			sb.append(request.getContextPath());
			sb.append(request.getServletPath());
			sb.append("/traceEnable' method='GET'>");
			sb.append('\n');
			sb.append("<input type='submit' value='Enable Server Trace w/Level'>");
			sb.append('\n');
			sb.append("<input type='text' name='");
			sb.append(PARAM_TL);
			sb.append("' size='20'>");
			sb.append('\n');
			sb.append("</form>");
			sb.append('\n');
			
			sb.append("<form action='");
			sb.append(request.getContextPath());
			sb.append(request.getServletPath());
			sb.append("/traceDisable' method='GET'>");
			sb.append('\n');
			sb.append("<input type='submit' value='Disable Server Trace'>");
			sb.append("</form>");
			
			sb.append("<form action='");
			sb.append(request.getContextPath());
			sb.append(request.getServletPath());
			sb.append("/setTraceLevel' method='GET'>");
			sb.append('\n');
			sb.append("<input type='submit' value='Set Trace Level'>");
			sb.append('\n');
			sb.append("<input type='text' name='");
			sb.append(PARAM_TL);
			sb.append("' size='20'>");
			sb.append('\n');
			sb.append("</form>");
			sb.append('\n');
			
			sb.append("</body></html>");
			sb.append('\n');
			
			ps.println(sb.toString());
			sb = null;
			
		} catch (Exception ex) {
			// Set the response status as failed
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			TraceMgr.traceException(ex, null);

			return;
		} finally {
			
			if (ps != null) {
				ps.close();
			}
		}
	}
	
	/**
	 * Handles the request where a properties object containing the result code
	 * is supplied
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 * @param resultProps The properties to store to the response
	 */
	private void handleRequest(HttpServletRequest request, HttpServletResponse response, Properties resultProps) {
		PrintStream ps = null;
		StringBuffer sb = null;
		
		try {
			// The response will be in plain text
			response.setContentType("text/plain");
			
			// Set the status to OK
			response.setStatus(HttpServletResponse.SC_OK);
	
			resultProps.store(response.getOutputStream(), null);
		} catch (Exception ex) {
			// Set the response status as failed
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			TraceMgr.traceException(ex, null);
		}
	}
	
	/**
	 * Escapes the HTML special characters of the text; null becomes "null"
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "null";
		}
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Applies latency to the current thread
	 */
	private void applyLatency() throws Exception {
		// Apply the delay, if one has been specified
		if (_latency > 0) {
			TraceMgr.traceInfo("applyLatency","TraceAdminServlet", "Servlet thread sleeping for "+_latency+" seconds");

			// Sleep for the specified time
			Thread.sleep(_latency * 1000);
		}
	}
	
	/**
	 * Enables the trace, optionally sets the trace level, and responds with
	 * an HTML page or, if QUERY is given, with a properties result
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 */
	public void traceEnable(HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = null;
		String id = null;
		String level = null;
		String query = null;
		Properties result = null;
		boolean sendHtml = true;
		
		try {
			// Create the session
			httpSession = request.getSession(true);
			id = httpSession.getId();

			// Apply latency to the thread
			applyLatency();

			// Enable the trace
			AsciiTracer.traceEnable();
			TraceMgr.traceInfo("traceEnable","TraceAdminServlet", "level="+AsciiTracer.getTraceLevel());

			// Set the trace level to the specified parameter
			level = request.getParameter(PARAM_TL);
			if (level != null) {
				TraceMgr.traceInfo("traceEnable","TraceAdminServlet", "level="+level);

				AsciiTracer.setTraceLevel(level);
			}
			
			query = request.getParameter(PARAM_QUERY);
			if (query != null) {
				sendHtml = false;
				result = createProperties(TRUE, level);
			}
		} catch (Exception ex) {
			// Set the response status as failed
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			TraceMgr.traceException(ex, null);

			// The response will be in HTML
			handleRequest(request, response, "<b>Enabling the trace FAILED!</b>");
			return;
		}

		if (sendHtml) {
			// The response will be in HTML
			handleRequest(request,
						  response,
						  "<b>The trace has been enabled with trace level '"+escapeHtml(level)+"'</b>");
		} else {
			// The response will be a properties file
			handleRequest(request, response, result);
		}
	}
	
	/**
	 * Disables the trace and returns a page stating the trace was
	 * disabled
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 */
	public void traceDisable(HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = null;
		String id = null;
		String query = null;
		Properties result = null;
		boolean sendHtml = true;
		
		try {
			// Create the session
			httpSession = request.getSession(true);
			id = httpSession.getId();

			// Apply latency to the thread
			applyLatency();

			TraceMgr.traceInfo("traceDisable","TraceAdminServlet", "level=NONE");

			AsciiTracer.traceDisable();
			
			query = request.getParameter(PARAM_QUERY);
			if (query != null) {
				sendHtml = false;
				result = createProperties(FALSE, null);
			}
		} catch (Exception ex) {

			// Set the response status as failed
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			TraceMgr.traceException(ex, null);

			// The response will be in HTML
			handleRequest(request, response, "<b>Disabling the trace FAILED!</b>");
			return;
		}
		
		if (sendHtml) {
			// The response will be in HTML
			handleRequest(request,
						  response,
						  "<b>The trace has been disabled</b>");
		} else {
			// The response will be a properties file
			handleRequest(request, response, result);
		}
	}
	
	/**
	 * Outputs a page saying whether or not the trace is enabled
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 */
	public void isTraceEnabled(HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = null;
		String id = null;
		String query = null;
		Properties result = null;
		boolean sendHtml = true;
		boolean isTraceEnabled = false;
		
		try {
			// Create the session
			httpSession = request.getSession(true);
			id = httpSession.getId();

			// Apply latency to the thread
			applyLatency();

			// Check if the trace is enabled
			isTraceEnabled = AsciiTracer.isTraceEnabled();
			TraceMgr.traceInfo("isTraceEnabled","TraceAdminServlet", "isTraceEnabled="+isTraceEnabled);

			query = request.getParameter(PARAM_QUERY);
			if (query != null) {
				sendHtml = false;
				result = createProperties(Primitives.getBooleanString(isTraceEnabled), null);
			}
		} catch (Exception ex) {
			
			// Set the response status as failed
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			TraceMgr.traceException(ex, null);

			// The response will be in HTML
			handleRequest(request, response, "<b>Enabling the trace FAILED!</b>");
			return;
		}

		if (sendHtml) {
			if (isTraceEnabled) {
				// The response will be in HTML
				handleRequest(request, response, "<b>The trace is currently enabled</b>");
			} else {
				// The response will be in HTML
				handleRequest(request, response, "<b>The trace is currently disabled</b>");
			}
		} else {
			// The response will be a properties file
			handleRequest(request, response, result);
		}
	}

	/**
	 * Sets the trace level and responds with an HTML page or, if QUERY is
	 * given, with a properties result
	 * 
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet response
	 */
	public void setTraceLevel(HttpServletRequest request, HttpServletResponse response) {
		HttpSession httpSession = null;
		String id = null;
		String level = null;
		String query = null;
		Properties result = null;
		boolean sendHtml = true;
		
		try {
			// Create the session
			httpSession = request.getSession(true);
			id = httpSession.getId();

			// Apply latency to the thread
			applyLatency();

			// Set the trace level
			level = request.getParameter(PARAM_TL);
			if (level != null) {
				TraceMgr.traceInfo("setTraceLevel","TraceAdminServlet", "level="+level);
				AsciiTracer.setTraceLevel(level);
			}

			query = request.getParameter(PARAM_QUERY);
			if (query != null) {
				sendHtml = false;
				result = createProperties(null, level);
			}
		} catch (Exception ex) {
			
			// Set the response status as failed
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			
			TraceMgr.traceException(ex, null);

			// The response will be in HTML
			handleRequest(request, response, "<b>Setting the trace level FAILED!</b>");
			return;
		}
		
		if (sendHtml) {
			// The response will be in HTML
			handleRequest(request,
						  response,
						  "<b>The trace level was set to '"+escapeHtml(level)+"'</b>"
						  );
		} else {
			// The response will be a properties file
			handleRequest(request, response, result);
		}
	}
	
	/**
	 * Creates and returns the result properties
	 * 
	 * @param enabled The value of the enabled property or null if to use "Unknown" 
	 * @param level The trace level or null to use "Unknown"
	 * @return The result properties
	 */
	private Properties createProperties(String enabled, String level) {
		Properties result = new Properties();
		
		try {
			result.put(PROP_ENABLED, enabled == null ? "Unknown" : enabled);
			result.put(PROP_LEVEL, level == null? "Unknown" : level);
			
			ISyncServer ss = ServerGroupFactory.getSyncServer();
			StringBuffer sb = new StringBuffer(ss.getIP());
			sb.append(':');
			sb.append(ss.getPort());
			result.put(PROP_IPPORT, sb.toString());
			result.put(PROP_STATUS, ss.getStatusAsText());
		} catch (Exception ex) {
			TraceMgr.traceException(ex, "enabled="+enabled+", level="+level);
		}
		
		return result;
	}
	
	public static final String copyrightNotice = "Licensed Materials - Property of IBM (c) Copyright IBM Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
}
