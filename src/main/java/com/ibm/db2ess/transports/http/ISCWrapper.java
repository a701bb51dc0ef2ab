package com.ibm.db2ess.transports.http;

import com.ibm.mobileservices.admin.servlet.HTTPInterServerCommunicatorServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a wrapper for the 
 * com.ibm.mobileservices.admin.servlet.HTTPInterServerCommunicatorServlet
 *
 */
public class ISCWrapper extends HttpServlet
{
  /**
   * Set only between init() and destroy(); doPost and doGet call it without a null check.
   */
  private HttpServlet interServletComm = null;

  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

  ///////////////////////////////////////////////////////////////////////////
  // Service Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Service that takes requests from the Web container and delegates them to
   * the inter-server communicator servlet.
   */
  protected void doPost(
    HttpServletRequest req,
    HttpServletResponse resp)
    throws ServletException, IOException
  {
    interServletComm.service(req,resp);
  }



  ///////////////////////////////////////////////////////////////////////////
  // Lifecyle Methods
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Method init.
   * @throws ServletException
   */
  public void init() throws ServletException
  {
    super.init();

    // Created with new rather than by the container, so its no-arg init() runs without a
    // ServletConfig and getServletConfig() on it returns null.
    interServletComm = new HTTPInterServerCommunicatorServlet();
    interServletComm.init();
  }

  /**
   * Method destroy.
   */
  public void destroy()
  {
    // Destroy the internal servlet
    if(interServletComm != null)
    {
      // Clearing the field after destroy makes a second destroy() call a no-op.
      interServletComm.destroy();
      interServletComm = null;  
    }
    
    // Call super
    super.destroy();
  }

  /**
   * Method doGet.
   * @param req
   * @param resp
   * @throws ServletException
   * @throws IOException
   */
  protected void doGet(
    HttpServletRequest req,
    HttpServletResponse resp)
    throws ServletException, IOException
  {
    // Delegate to interCom Servlet
    interServletComm.service(req,resp);
  }
  
}
