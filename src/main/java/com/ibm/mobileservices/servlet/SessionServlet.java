/*
 * Servlet that, on a GET or POST, gets or creates the caller's HTTP session and replies with a
 * string holding its id, logging each call to a Log file at the web application's real path for
 * repo.out.
 */
package com.ibm.mobileservices.servlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionServlet extends HttpServlet {
	public Log log;
	
	public void init(ServletConfig config) throws ServletException {
		ServletContext ctx = config.getServletContext();
		// getRealPath can return null when the application is not deployed as an expanded
		// directory.
		String p = ctx.getRealPath("/repo.out");
		log = new Log(p);
		System.out.println("repo.out is "+p);
	}
	
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		log.log("doGet called");
		 // doGet call doPost to begin processing
		doPost(req,res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		log.log("<><><><><><><> doPost called <><><><><><><><><>");
		
		// getSession() creates a session when none exists, so isNew is true on a client's first
		// call.
		HttpSession session = req.getSession();
		makeSessCookie(session, req, res);		

	} // doPost

	private void makeSessCookie(HttpSession session, HttpServletRequest req, HttpServletResponse res)
		throws IOException {
			
		String sessId = session.getId();
		log.log("makeSessCookie "+sessId);
		
		log.log("Session isNew "+session.isNew());
		
		// write the session id out to the client
		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(baout);
		ServletOutputStream resOut = res.getOutputStream();
		res.setContentType("application/octet-stream"); 

		// writeUTF prefixes the string with its two byte length and encodes it in modified UTF-8,
		// so the client must read it the same way.
		dout.writeUTF("Something for the client "+sessId);
		
		byte[] data = baout.toByteArray();
		resOut.write(data);
		
		log.log("content len "+data.length);
		res.setContentType("application/octet-stream"); 
		res.setContentLength(data.length);
		
		resOut.flush();
		resOut.close();
	}	   

} // end class
