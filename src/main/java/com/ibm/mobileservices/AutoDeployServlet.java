package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;
import com.ibm.mobileservices.http.DispatchServlet;
import com.ibm.mobileservices.util.LogErrorMgr;

import java.io.PrintStream;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <br>Class   - AutoDeployServlet
 *
 * <br>Purpose - handles the client auto deployment requests
 *
 */

public class AutoDeployServlet extends DispatchServlet
{
   private static final String AUTODEPLOYSERVLET = "AutoDeployServlet";
   private static final String NETWORK_LATENCY = "network.latency";
   private static final String ALWAYS_SKIP_MD5 = "ALWAYS_SKIP_MD5";
   /**
    * This is the delay in seconds applied before each getUpgrade, upgradeSuccessful and
    * upgradeFailed request. Zero or a negative value means no delay.
    */
   private int _latency=0;

/**
 * This is static, so all instances of this servlet share it, and the last init to run sets it for
 * every one. Only the value "true", in any letter case, turns it on. A missing parameter leaves it
 * false.
 */
private static boolean _skipMD5 = false;

public static final String SESSION_AUTODEPLOYWORKER = "session.autodeployworker";

/**
 * Requests that still need MD5 authentication are forwarded to this path, with their own path info
 * appended.
 */
private static final String DISPATCH_SERVLET = "/AutoDeployMD5";

public void init(ServletConfig config) throws ServletException
{
  // set the DSYDatabase class values to begin running servlet
  DSYDatabase.setRunningInServer(true);

  // start trace
  DSYUtilities.traceEntry( AUTODEPLOYSERVLET,
                           "init",
                           new Object[]{"Beginning servlet initialization"} );

  // call super
  super.init(config);
  
  // set skipMD5
  _skipMD5 = Boolean.valueOf(config.getInitParameter(ALWAYS_SKIP_MD5)).booleanValue();
  // set network latency
  String intAsStr = config.getInitParameter(NETWORK_LATENCY);
  // A non-numeric network.latency makes Integer.parseInt throw NumberFormatException out of init,
  // so the servlet fails to start. An absent parameter keeps the delay at 0.
  if (intAsStr!=null) 
     _latency=Integer.parseInt(intAsStr);
  // end trace
  DSYUtilities.traceExit( AUTODEPLOYSERVLET,
                          "init",
                          new Object[]{"Completed servlet initialization",
													         		 "SkipMD5="+_skipMD5+", latency="+_latency} );
}

/**
 * The servlet engine will call this method when the servlet instance is being taken out of service.
 */

public void destroy()
{
  // start trace
  DSYUtilities.traceEntry( AUTODEPLOYSERVLET,
                           "destroy",
                           new Object[]{"Beginning servlet destruction"} );
  // end trace
  DSYUtilities.traceExit( AUTODEPLOYSERVLET,
                          "destory",
                          new Object[]{"Completed servlet destruction"} );
}

/**
 * This method is called by the DispatchServlet when the method specified in the request
 * does not match any of the methods in the Class.
 *
 * @param HttpServletRequest
 * @param HttpServletResponse
 */

protected void handleControllerNotFound(HttpServletRequest request, HttpServletResponse response)
{
  // A request that needs MD5 authentication is forwarded to the MD5 servlet whatever method it
  // named. Only a request that passes the check gets 400.
  DSYUtilities.traceWarning( AUTODEPLOYSERVLET, 
                             "handleControllerNotFound", 
                             "Invalid method specified for the servlet" );
  try
  {

  if(!needsMD5Authentication(request))
	{
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	}
	else
	{
		dispatchToAutoDeployMD5Servlet(request,response);
	}
  
  }
  catch ( Exception ex )
  {
    DSYUtilities.traceException( AUTODEPLOYSERVLET,
                                 "handleControllerNotFound",
                                 ex );
    // log the error
    LogErrorMgr.logError( 1,
                          1,
                          null,
                          null,
                          null,
                          ex );
    // The status can only change while the response is uncommitted. Once a forward or the worker
    // has flushed output, the error is only logged.
    if ( !response.isCommitted() )
    {
      // unsuccessfully
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }
}

/**
 * This method is called by the DispatchServlet when no method is specified in the request.
 *
 * @param HttpServletRequest
 * @param HttpServletResponse
 */

public void handleRequest(HttpServletRequest request, HttpServletResponse response)
{
  DSYUtilities.traceWarning( AUTODEPLOYSERVLET,
                             "handleRequest",
                             "No method specified for the servlet" );

  PrintStream out = null;
  
  try
  {
	  // Only requests that pass the authentication check see the information page; the rest are
	  // forwarded.
	  if(!needsMD5Authentication(request))
	  {
	  	//default response
  	  String responseString = "<html><head><title>"+this.getClass().getName()+
				                    " Information</title></head><body>"+"<h1>You have found the Client\'s Auto Deployment Servlet - CONGRATS!"+
				                    "</body></html>";
 
 	    response.setContentLength(responseString.length());
 	    response.setContentType("text/html");
	  	// successfully
  	  response.setStatus(HttpServletResponse.SC_OK);
      
      // get the OutputStream for the response
      out = new PrintStream(response.getOutputStream());
	  
	    // print the string to the HTTP response OutputStream
  	  out.print(responseString);
    }
    else
    {
			dispatchToAutoDeployMD5Servlet(request,response);
    }
  
  }
  catch ( Exception ex )
  {
    DSYUtilities.traceException( AUTODEPLOYSERVLET,
                                 "handleRequest",
                                 ex );
    // log the error
    LogErrorMgr.logError( 1,
                          1,
                          null,
                          null,
                          null,
                          ex );
    if ( !response.isCommitted() )
    {
      // unsuccessfully
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }   
  }
  finally
  {
    // Closing the PrintStream also closes the response output stream under it.
    if (out != null)
    {
      out.close();
    }    
  }
}

/**
 * Returns true only when MD5 skipping is off, the WPS property is not 1, and the container reports
 * no authenticated user. Any one of those lets the request through without MD5.
 */
private boolean needsMD5Authentication(HttpServletRequest request)
{
	String username = request.getRemoteUser();
	
  DSYIdfltProperties dsyprop = DSYIdfltProperties.getSingleInstance();
  boolean usingWPS = dsyprop.getInt("WPS", 0)==1;
	
  if ( !_skipMD5 && !usingWPS && username == null )
	  return true;
	else
	  return false;
}

  /**
   * dispatch to AutoDeployMD5Servlet method here.
   *
   * @param HttpServletRequest
   * @param HttpServletResponse
   *
   * @exception Exception if an exception occurs during the processing of this method
   *
   */
  private void dispatchToAutoDeployMD5Servlet(HttpServletRequest request,HttpServletResponse response) throws Exception
  {
    String pathInfo =null;
    // getPathInfo returns null when the URL has nothing after the servlet path. Using "" keeps
    // "null" out of the forward path: "/x" becomes "/AutoDeployMD5/x", and no path info gives
    // "/AutoDeployMD5".
    if ( ( pathInfo = request.getPathInfo() ) == null )
    {
      pathInfo = "";
    }
    // Forwarding needs an uncommitted response, or it throws IllegalStateException, which the
    // callers catch and log.
    getServletContext().getRequestDispatcher(DISPATCH_SERVLET+pathInfo).forward(request,response);
  }


/**
 * This method is called from the DispatchServlet when the method specified in the request is getUpgrade
 *
 * @param HttpServletRequest
 * @param HttpServletResponse
 */

public void getUpgrade(HttpServletRequest request, HttpServletResponse response)
{
  DSYUtilities.traceEntry(AUTODEPLOYSERVLET,"getUpgrade",null);

  HttpSession httpSession = null;
  AutoDeployWorker adw = null;

  // The session is created even for requests that are then forwarded. It holds one
  // AutoDeployWorker per client session.
  try
  {    
    // get the session
    httpSession = request.getSession(true);
  	
    DSYUtilities.traceInfo(AUTODEPLOYSERVLET,"getUpgrade","Network latency set to "+_latency+" seconds");
    // The delay is in seconds and runs before the authentication check, so forwarded requests are
    // delayed too; 5 gives 5000 ms. The product is an int, so values above 2147483 overflow.
    if(_latency>0)
  	  Thread.sleep(_latency*1000);
    	
   	if(!needsMD5Authentication(request))
		{
      // get the AutoDeployWorker from the session
      adw =(AutoDeployWorker) httpSession.getAttribute(SESSION_AUTODEPLOYWORKER);
    
      // if there isn't one create a new AutoDeployWorker and add it to the session
      if (adw == null)
      {
        // The worker is created lazily and stored, so getUpgrade, upgradeSuccessful and
        // upgradeFailed in the same session reuse it.
        adw = new AutoDeployWorker();
        httpSession.setAttribute(SESSION_AUTODEPLOYWORKER,adw);
      }

      // call the method on the AutoDeployWorker and pass in the request and response
      adw.getUpgrade(request,response);
    }
		else
		{
			dispatchToAutoDeployMD5Servlet(request,response);
    }
  }
  catch ( Exception ex )
  {
    DSYUtilities.traceException( AUTODEPLOYSERVLET,
                                 "getUpgrade",
                                 ex );
    // log the error
    LogErrorMgr.logError( 1,
                          1,
                          null,
                          null,
                          null,
                          ex );
    if ( !response.isCommitted() )
    {
      // unsuccessfully
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  DSYUtilities.traceExit(AUTODEPLOYSERVLET,"getUpgrade",null);
}

/**
 * This method is called from the DispatchServlet when the method specified in the request is upgradeSuccessful
 *
 * @param HttpServletRequest
 * @param HttpServletResponse
 */

public void upgradeSuccessful(HttpServletRequest request, HttpServletResponse response)
{
  DSYUtilities.traceEntry( AUTODEPLOYSERVLET,"upgradeSuccessful",null);

  HttpSession httpSession = null;
  AutoDeployWorker adw = null;

  try
  {    
    // get the session
    httpSession = request.getSession(true);

    DSYUtilities.traceInfo(AUTODEPLOYSERVLET,"getUpgrade","Network latency set to "+_latency+" seconds");
    // This is the same seconds-to-milliseconds delay as in getUpgrade, also applied before the
    // check.
    if(_latency>0)
  	  Thread.sleep(_latency*1000);
    
   	if(!needsMD5Authentication(request))
		{
      // get the AutoDeployWorker from the session
      adw = (AutoDeployWorker) httpSession.getAttribute(SESSION_AUTODEPLOYWORKER);
    
      // if there isn't one create a new AutoDeployWorker and add it to the session
      if (adw == null)
      {
        // This shares the session worker with getUpgrade, creating it if this is the session's
        // first call.
        adw = new AutoDeployWorker();
        httpSession.setAttribute(SESSION_AUTODEPLOYWORKER,adw);
      }

      // call the method on the AutoDeployWorker and pass in the request and response
      adw.upgradeSuccessful(request,response);
    }
		else
		{
			dispatchToAutoDeployMD5Servlet(request,response);
    }
  }
  catch ( Exception ex )
  {
    DSYUtilities.traceException( AUTODEPLOYSERVLET,
                                 "upgradeSuccessful",
                                 ex );
    // log the error
    LogErrorMgr.logError( 1,
                          1,
                          null,
                          null,
                          null,
                          ex );
    if ( !response.isCommitted() )
    {
      // unsuccessfully
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  DSYUtilities.traceExit(AUTODEPLOYSERVLET,"upgradeSuccessful",null);
}

/**
 * This method is called from the DispatchServlet when the method specified in the request is upgradeFailed
 *
 * @param HttpServletRequest
 * @param HttpServletResponse
 */

public void upgradeFailed(HttpServletRequest request, HttpServletResponse response)
{
  DSYUtilities.traceEntry( AUTODEPLOYSERVLET,"upgradeFailed",null);

  HttpSession httpSession = null;
  AutoDeployWorker adw = null;

  try
  {    
    // get the session
    httpSession = request.getSession(true);

    DSYUtilities.traceInfo(AUTODEPLOYSERVLET,"getUpgrade","Network latency set to "+_latency+" seconds");
    if(_latency>0)
  	  Thread.sleep(_latency*1000);
    
   	if(!needsMD5Authentication(request))
		{
      // get the AutoDeployWorker from the session
      adw = (AutoDeployWorker) httpSession.getAttribute(SESSION_AUTODEPLOYWORKER);
    
      // if there isn't one create a new AutoDeployWorker and add it to the session
      if (adw == null)
      {
        // This shares the session worker with getUpgrade, creating it if this is the session's
        // first call.
        adw = new AutoDeployWorker();
        httpSession.setAttribute(SESSION_AUTODEPLOYWORKER,adw);
      }

      // call the method on the AutoDeployWorker and pass in the request and response
      adw.upgradeFailed(request,response);
    }
		else
		{
			dispatchToAutoDeployMD5Servlet(request,response);
    }
  }
  catch ( Exception ex )
  {
    DSYUtilities.traceException( AUTODEPLOYSERVLET,
                                 "upgradeFailed",
                                 ex );
    // log the error
    LogErrorMgr.logError( 1,
                          1,
                          null,
                          null,
                          null,
                          ex );
    if ( !response.isCommitted() )
    {
      // unsuccessfully
      response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

  DSYUtilities.traceExit(AUTODEPLOYSERVLET,"upgradeFailed",null);
}

public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
