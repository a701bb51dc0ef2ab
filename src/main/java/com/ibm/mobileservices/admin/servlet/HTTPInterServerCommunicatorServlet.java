/*
 * Answers service calls from other servers over HTTP. A POST carries Java-serialized parameter
 * objects in its body and names the service in the query string. The servlet runs that service
 * through the InterServerCommunicator it obtained in init and writes back one serialized result
 * object. init must succeed first, because it resets this server's group status and creates the
 * communicator that every doPost uses. Failures are still answered with status 200 and a
 * serialized HTTPRemoteException around the cause, so the caller learns of them from the body; GET
 * only returns a plain page, optionally after a pause.
 */
package com.ibm.mobileservices.admin.servlet;

import com.ibm.db2ess.trace.TraceMgr;
import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HTTPInterServerCommunicatorServlet extends HttpServlet {
   public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";

  /**
   * Cached length of the key, so the search for '=' starts just past it.
   */
  private final static int QUERRY_STRING_SERVICE_NAME_LENGTH =
    HTTPInterServerCommunicator.QUERRY_STRING_SERVICE_NAME.length();
  private static final String dsyClassName =
    "HTTPInterServerCommunicatorServlet";
  /**
   * Set once in init and read by every doPost; transient, so it is left out of any serialized form
   * of the servlet.
   */
  private transient InterServerCommunicator isc = null;
  // The published services take only String and Integer parameters.
  private static final ObjectInputFilter REQUEST_FILTER =
    ObjectInputFilter.Config.createFilter("java.lang.Integer;java.lang.Number;!*");

// ------------------------------------------------------------------------

  public void init() throws ServletException {
    // Set before any other work. HTTPRemoteServiceObject reads a running-in-server flag through
    // DSYDatabase to decide whether a call aimed at this server can run in-process.
    DSYDatabase.setRunningInServer(true);

    /*
     * Reset the status of this server's Server Group record
     */
    try
    {
      // Any failure here stops init with a ServletException, so the servlet does not go into
      // service with its group record left unset.
      ISyncServer iAmAlive = ServerGroupFactory.getSyncServer();
      iAmAlive.setStatus(0);
    }
    catch (Exception e)
    {
      TraceMgr.traceException(e, "Unable initialize Server Group record");
      throw new ServletException("Unable initialize Server Group record", e);
    }

    // Keeps a creation failure so the finally block can attach it as the cause.
    Exception exc = null;
    try {
      isc = InterServerCommunicatorFactory.getInterServerCommunicator();
    } catch (Exception e) {
      isc = null;
      exc = e;
      if (DSYUtilities.tracingException())
          DSYUtilities.traceException(dsyClassName, "init", e);
    } finally {
      // communicator type 1 requires an HTTP communicator
      if ( (isc == null) ||
          ((!(isc instanceof HTTPInterServerCommunicator)) &&
          (InterServerCommunicatorFactory.getISC_TYPE() == 1))) {
        // A null communicator, or one that is not HTTP while the factory type is 1, fails init. If
        // creation had thrown, that exception becomes the cause.
        isc = null;
        if (exc == null) {
          throw new ServletException("Unable to create an InterServerCommunicator");
        } else {
          throw new ServletException("Unable to create an InterServerCommunicator", exc);
        }
      }
    }
  }

// ------------------------------------------------------------------------

  protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws
      ServletException, IOException {

    // Even with no communicator the reply keeps the same shape: status 200 and a serialized
    // HTTPRemoteException.
    if (isc == null) {
      resp.setStatus(HttpServletResponse.SC_OK);
      writeResponseObject(resp, new HTTPRemoteException(new Exception("InterServerCommunicator not found.")));
      return;
    }

    Object[] params = null;

    try {
      // The body is read before the service name. A body that cannot be opened as an object stream
      // ends the request here with a generic error object.
      params = getObjects(req);
    } catch (Exception ex) {
      resp.setStatus(HttpServletResponse.SC_OK);
      if (DSYUtilities.tracingException())
          DSYUtilities.traceException(dsyClassName, "doPost", ex);
      writeResponseObject(resp, new HTTPRemoteException(new Exception("Unable to read request objects.")));
      return;
    }

    // A missing ServiceName gives null, which is passed to execute unchanged.
    String serviceName = getServiceName(req);
    Object ret = null;

    try {
      // Any exception from the service goes back inside HTTPRemoteException rather than failing
      // the exchange. HTTPRemoteServiceObject unwraps it and rethrows it.
      ret = isc.execute(serviceName, params);
    } catch (Exception ex) {
      ret = new HTTPRemoteException(ex);
      if (DSYUtilities.tracingException())
          DSYUtilities.traceException(dsyClassName, "doPost", ex);
    }

    // The status is set before the body, because writeResponseObject may still change it to 500 if
    // serializing or writing fails.
    resp.setStatus(HttpServletResponse.SC_OK);
    writeResponseObject(resp, ret);

   return;
  }

// ------------------------------------------------------------------------

  protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws
      ServletException, IOException {
	  
	// For SleepTime=250 it writes the sleeping line, flushes so the client sees it at once, waits
	// 250 ms, then writes the closing line. Every Throwable is swallowed: a non-numeric value
	// fails before anything is written, and a negative one throws after the first line.
	try
	{
		String time = req.getParameter("SleepTime");
		resp.setStatus(HttpServletResponse.SC_OK);
		PrintWriter pw = resp.getWriter();
		if(time != null)
		{
			// only the parsed number is echoed back
			long sleepTime = Long.parseLong(time);
			pw.println("<p>Sleeping for " + sleepTime + "ms</p>\n");
			pw.flush();
			Thread.sleep(sleepTime);
		}
		pw.println("<p>Nothing to get here...</p>\n");
  		pw.flush();
	}
	catch(Throwable t)
	{}
  }

// ------------------------------------------------------------------------

  private static void writeResponseObject(HttpServletResponse resp,
                                          Object obj) {
    // The whole object is serialized into memory first so Content-Length is known before any byte
    // goes out. If serialization fails the status becomes 500 and no body is sent.
    byte[] bytes = null;
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      ObjectOutputStream oos = new ObjectOutputStream(baos);
      oos.writeObject(obj);
      oos.flush();
      bytes = baos.toByteArray();
      baos.close();
      resp.setContentLength(bytes.length);
    } catch (Exception ex) {
      resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      bytes = null;
      if (DSYUtilities.tracingException())
          DSYUtilities.traceException(dsyClassName,
                               "writeResponseObject", ex);
    }
    // A failure after the body has started only sets 500; once the response is committed, the
    // servlet API ignores that status change.
    if (bytes != null) {
      try {
        ServletOutputStream sos = resp.getOutputStream();
        sos.write(bytes);
        sos.flush();
      } catch (Exception ex) {
        resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        if (DSYUtilities.tracingException())
            DSYUtilities.traceException(dsyClassName,
                                 "writeResponseObject", ex);
      }
    }
  }

// ------------------------------------------------------------------------

  private static String getServiceName(HttpServletRequest req) {
    // For "ServiceName=getStatus&x=1" the key is found at 0 and '=' at 11, so the value starts at
    // 12 and ends at the '&' at 21, giving "getStatus". Without an '&' the value runs to the end.
    // The raw query string is used, so no URL decoding is done.
    String queryString = req.getQueryString();
    if (queryString == null) {
      return null;
    }
    int index = queryString.indexOf(HTTPInterServerCommunicator.
                                    QUERRY_STRING_SERVICE_NAME);
    // No key in the query gives null.
    if (index == -1) {
      return null;
    }
    index = queryString.indexOf('=',
                                index +
                                QUERRY_STRING_SERVICE_NAME_LENGTH);
    // A key with no '=' after it also gives null.
    if (index == -1) {
      return null;
    }
    index++;

    int index2 = queryString.indexOf('&', index);
    if (index2 == -1) {
      index2 = queryString.length();
    }

    return queryString.substring(index, index2).trim();
  }

// ------------------------------------------------------------------------

  private static Object[] getObjects(HttpServletRequest req) throws Exception {
    // Reads objects in order until readObject throws, whether at the end of the stream or on a
    // class the filter rejects. The objects read before that point are still used as the
    // parameters.
    ServletInputStream sis = null;
    ObjectInputStream ois = null;
    Vector list = null;
    try {
      sis = req.getInputStream();
      // The ObjectInputStream constructor reads the stream header, so an empty body throws here
      // and doPost answers with its read error.
      ois = new ObjectInputStream(sis);
      // Must come before the first readObject, because the filter cannot be set once reading has
      // begun.
      ois.setObjectInputFilter(REQUEST_FILTER);
      list = new Vector();
      boolean cont = true;
      // read objects until the stream is exhausted or holds a class the filter refuses
      while (cont) {
        try {
          list.addElement(ois.readObject());
        } catch (Exception ex) {
          cont = false;
        }
      }
    } finally {
      // Closed even when creating the object stream fails.
      if (sis != null) {
        sis.close();
      }
    }
    return list == null ? null : convVectorToArray(list);
  }

// ------------------------------------------------------------------------

  private static Object[] convVectorToArray(Vector vector) {
    Object[] ret = null;
    // Copies the elements in read order under the vector's lock; three parameters read give a
    // three-slot array in the same order.
    synchronized (vector) {
      int i = vector.size();
      ret = new Object[i];
      for (int j = 0; j < i; j++) {
        ret[j] = vector.elementAt(j);
      }
    }
    return ret;
  }

// ------------------------------------------------------------------------

}
