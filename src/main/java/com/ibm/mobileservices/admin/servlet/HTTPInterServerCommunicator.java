/*
 * Holds the query key and servlet path that both ends of the HTTP transport share:
 * HTTPRemoteServiceObject builds its request path from them, and the servlet parses the service
 * name with the same key.
 */
package com.ibm.mobileservices.admin.servlet;

/**
 * The servlet's init rejects any communicator that is not of this type while the factory's type is
 * 1.
 */
public class HTTPInterServerCommunicator extends InterServerCommunicator {
    public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";
  protected static final String QUERRY_STRING_SERVICE_NAME = "ServiceName";
  /**
   * Not final, so code in the package or subclasses can change where requests are sent.
   */
  protected static String SERVLET_PATH = "/db2e/InterServerCommunicator";

  /**
   * Protected, so only the package or subclasses create instances.
   */
  protected HTTPInterServerCommunicator() throws Exception {

  }

// ------------------------------------------------------------------------

  public void destroy() {
    super.destroy();
  }

}
