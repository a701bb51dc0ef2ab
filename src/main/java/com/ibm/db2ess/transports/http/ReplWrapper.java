package com.ibm.db2ess.transports.http;

import com.ibm.db2ess.repl.ReplicationServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Date;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a thin wrapper that is part of the synchronization serving framework.  It is
 * the receiver of replication messages from a serving side database. 
 */
public class ReplWrapper extends HttpServlet
{
  /**
   * Held as a plain Servlet and given only lifecycle calls; this wrapper never calls its
   * service().
   */
  private Servlet replServlet = null;

  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

  ///////////////////////////////////////////////////////////////////////////
  // Lifecyle Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * At startup, instantiate and initialize the replication server.
   */
  public void init() throws ServletException
  {
    super.init();

    try
    {
      // The constructor can throw SQLException. It is rethrown as a ServletException so init fails
      // and the container does not put this servlet into service.
      replServlet = new ReplicationServer();
    }
    catch (SQLException ex)
    {
      throw new ServletException("Problem instantiating a ReplicationServer instance.",ex);
    }
    
    // No params passed into the servlet
    replServlet.init(null);
  }

  /**
   * Method destroy.
   */
  public void destroy()
  {
    // Destroy the internal servlet
    if(replServlet != null)
    {
      replServlet.destroy();
      replServlet = null;  
    }
    
    // Call super
    super.destroy();
  }

  /**
   * Send a simple HTML status page.
   */
  protected void doGet(
    HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    // Send simple HTML saying something to the user
    String response = new StringBuffer("<html><body>")
          .append("DB2e Replication Server")
          .append(" (")
          .append(new Date().toString())
          .append(")")
          .append("</body></html>").toString();
    
    resp.setContentType("text/html");
    // The length is a char count. It equals the byte count only because the page, including the
    // date text, is ASCII.
    resp.setContentLength(response.length());
    resp.setStatus(HttpServletResponse.SC_OK);
    
    PrintWriter pw = new PrintWriter(resp.getOutputStream());
    pw.print(response);
    // close() flushes the writer and closes the response stream; without it the buffered page may
    // never be sent.
    pw.close();
  }



  /**
   * Method doPost.
   * @param req
   * @param resp
   * @throws ServletException
   * @throws IOException
   */
  protected void doPost(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException
  {
    // POST returns the same status page; no request body is read.
    doGet(req, resp);
  }
  
  
}
