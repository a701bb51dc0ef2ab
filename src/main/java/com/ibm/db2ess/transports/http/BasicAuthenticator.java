package com.ibm.db2ess.transports.http;

import com.ibm.db2ess.metadata.MetaData;
import com.ibm.db2ess.metadata.ac.Client;
import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.db2ess.transports.Authenticator;
import com.ibm.db2ess.transports.TransportSession;

import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BasicAuthenticator implements Authenticator 
{
  public Client authenticate(
      TransportSession sSess, HttpServletRequest req, HttpServletResponse resp) 
  {
    Client client = sSess.getClient();
    
    int phase = -1;
    
    try
    {
      // parseInt(null) also throws NumberFormatException, so a missing MO leaves phase at -1,
      // meaning not a disconnect.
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
      try
      {
        // The container's remote user is taken as the client name. If the lookup yields null, the
        // request gets 401 below.
        client = MetaData.getClientByName(req.getRemoteUser());
      }
      catch (SQLException ex)
      {
        // A database error is traced, not thrown, and ends as a 401 response.
        TraceMgr.traceException(ex,null);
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
    resp.setContentLength(0);
    
    return client;
  }
  
}
