package com.ibm.db2ess.transports.http;

import com.ibm.db2ess.apache.xerces.utils.Base64;
import com.ibm.db2ess.utils.MiscUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is used to wrap the DB2eSyncServlet servlet.  This servlet is
 * responsible for handling mobile device related tasks that are outside of
 * the scope of a typical sync session.
 */
public class BCServlet extends HttpServlet 
{
  // HTTP Request header name for the device Id
  public static final String HTTPHEADER_DEVID = "MDSS_DEVICEID";

  // Servlet instance
  private HttpServlet db2eSyncServlet = null;

  // Whether the DB2eSyncServlet instance has been initialised
  private boolean db2eSyncServletInitialised = false;

  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

  /**
   * Service that takes requests from the Web container and directs them to their
   * intended target.  Typically this is the DB2eSyncServlet or if phase7 is passed
   * in, create a new client id.
   */
  protected void doPost(
    HttpServletRequest req,
    HttpServletResponse resp)
    throws ServletException, IOException
  {
    // We need to read the MO phase so that we can handle MO 7
    // locally.  Handle the other cases by passing the request
    // to the DB2eSyncServlet instance
    int phase = Integer.parseInt(req.getParameter("MO"));

    // MO is required here: a missing or non-numeric value makes parseInt throw
    // NumberFormatException, which escapes doPost.
    switch(phase)
    {
      // Phase 7 is answered locally and never reaches the delegate; the new id goes back only in
      // the MDSS_DEVICEID header.
      case 7:
      {
        // Create a new client Id and return it via the response
        String devId = handlePhase7();
        resp.setHeader(HTTPHEADER_DEVID,devId);
        break;
      }
      default:
      {
        // Every other phase goes to the delegate's service(), which dispatches on the request
        // method in the usual way.
        syncServlet().service(req,resp);
      }
    }
  }


  /**
   * Create a new client Id and return it.
   */
  private String handlePhase7()
  {
    // Create a new Client ID
    String devId = generateUniqueID();

    return devId;
  }

  /**
   * Generate a 20 char unique string, suitable for using as a clientId
   */
  private String generateUniqueID()
  {
    // 15 bytes encode to exactly 20 Base64 characters (15 / 3 * 4) with no '=' padding, so the '#'
    // swap only matters if this size changes.
    byte id[] = MiscUtils.getRandomBytesWithSize(15);
    
    // Return the unique id as a 20 char, padding safe Base64 encoded String
    // with '=' replaced by '#', '+' by '_', and '/' by '@'.
    String b64Id = new String(Base64.encode(id));
    // Each swap is one-to-one, so the id stays 20 characters and reversing the swaps gives back
    // plain Base64.
    b64Id = b64Id.replace('=','#');
    b64Id = b64Id.replace('+','_');
    b64Id = b64Id.replace('/','@');
    
    return b64Id;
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

    // Instantiate the DB2eSyncServlet sevlet that we will be delegating
    // real client sync calls to.  No params are passed into the
    // internal servlet
    db2eSyncServlet = new DB2eSyncServlet();
  }

  /**
   * The delegate is created with new rather than by the container, so it is initialised here
   * as the container initialises the sync servlet: with this servlet's ServletConfig, on the
   * first request that needs it.  If its init fails (no licence), the request fails with that
   * exception and the next one tries again; phase 7 never needs it.
   */
  private synchronized HttpServlet syncServlet() throws ServletException
  {
    if(!db2eSyncServletInitialised)
    {
      db2eSyncServlet.init(getServletConfig());
      db2eSyncServletInitialised = true;
    }
    return db2eSyncServlet;
  }

  /**
   * Method destroy.
   */
  public void destroy()
  {
    // Destroy the internal servlet
    if(db2eSyncServlet != null)
    {
      // Clearing the field after destroy makes a second destroy() call a no-op.
      db2eSyncServlet.destroy();
      db2eSyncServlet = null;  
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
    // GET requests are delegated directly to the DB2eSyncServlet
    syncServlet().service(req,resp);
  }
  
}
