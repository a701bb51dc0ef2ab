/*
 * Declares the single hook through which an HTTP transport resolves the Client for a sync request
 * from the session, request and response.
 */
package com.ibm.db2ess.transports;

import com.ibm.db2ess.metadata.ac.Client;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Authenticator
{
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

  public Client authenticate(
      TransportSession sSess, HttpServletRequest req, HttpServletResponse resp);
}
