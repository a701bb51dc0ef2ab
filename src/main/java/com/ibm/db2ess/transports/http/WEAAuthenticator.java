package com.ibm.db2ess.transports.http;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.transports.Authenticator;
import com.ibm.db2ess.transports.TransportSession;
import com.ibm.mobileservices.WPS;
import com.ibm.mobileservices.admin.ldap.DSYLDAPException;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Like BasicAuthenticator, but a client is looked up only when an LTPA token exists and the remote
 * user is set; otherwise a request outside phase 5 gets 401.
 */
public class WEAAuthenticator implements Authenticator {
	
	  public static final String copyrightNotice =
	    com.ibm.db2ess.db2e.DB2e.copyright;
	  
	  public WEAAuthenticator(){
	  }
	  
	  /**
	   * Method authenticate.
	   * @param TransportSession sSess, HttpServletRequest req, HttpServletResponse resp
	   * @return Client
	   */
  public Client authenticate(
      TransportSession sSess, HttpServletRequest req, HttpServletResponse resp) 
  {
    Client client = sSess.getClient();
    
    int phase = -1;

    try
    {
      // A missing or non-numeric MO leaves phase at -1, which is treated as not a disconnect.
      phase = Integer.parseInt(req.getParameter("MO"));
    }
    catch(NumberFormatException nfe)
    {
    }
    
    // If we have not yet determined who the client is, try our best to determine the client
    // id and optionally, validate the client using information in the HTTP request.
    if (   (phase != 5)
        && (client == null) )
    {
      // With no LTPA token no lookup happens, so a session without a client is refused with 401.
      String LTPATokenString = WPS.getLTPAToken();
      
      if (LTPATokenString != null) {
	      try
	      {
	    	  // Get the remote user to be used as the clientname.
	    	  String user = req.getRemoteUser();
	    	  // A null remote user is only traced; client stays null and the 401 below follows.
	    	  if (user == null) {
	    		  // Something has gone wrong in terms of the user authentication
	    		  TraceMgr.traceException(null,"HTTP Remote user is null. Check your security role mappings and make sure authentication is enabled. Sync Aborted.");
	    		  
	    	  } else {
		    	  // We have a good looking remote user and a LTPAToken so lets try and authenticate the client.
		          client = MetaData.getClientByName(req.getRemoteUser(),LTPATokenString);
	
	    	  }
	      }
	 
	      catch (DSYLDAPException ex)
	      {
	        // Directory and database errors are traced, not thrown, so the caller sees them only
	        // as a 401.
	        TraceMgr.traceException(ex,null);
	      }
	      catch (SQLException ex)
	      {
	        TraceMgr.traceException(ex,null);
	      }
      }
    }
    
    // Determine if the authentication was OK and if not, send 401.
    int respStatus;
    // Phase 5 always gets 200 even with no client, so callers must handle a null return.
    if (phase == 5)
    { 
      // Phase 5 is a disconnect, so authenticate regardless
      respStatus = HttpServletResponse.SC_OK;
    }
    else if (client == null) 
    {
      respStatus = HttpServletResponse.SC_UNAUTHORIZED;
    }
    else 
    {
      respStatus = HttpServletResponse.SC_OK;
    }
    
    resp.setStatus(respStatus);
    // The 200 or 401 carries no body.
    resp.setContentLength(0);
    
    return client;
  }
  
}
