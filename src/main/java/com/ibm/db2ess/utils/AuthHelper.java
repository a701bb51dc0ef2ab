package com.ibm.db2ess.utils;

import com.ibm.db2ess.apache.xerces.utils.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * This support class contains helper methods for extracting information related
 * to authorization.  In particular, it has knowledge of the technical details
 * of how the primary authentication is done within mobile data services.
 */
public class AuthHelper
{
  // Constants related to HTTP Headers
  public static final String HTTPHEADER_USER  = "user";
  public static final String HTTPHEADER_MIBENUM  = "MibEnum";
  public static final String HTTPHEADER_AUTH = "authorization";
  
  public static final String copyrightNotice =
    com.ibm.db2ess.db2e.DB2e.copyright;

  /**
     * Return the mibenum value found in the HTTP request header.
     */
    public static int getMibenum(HttpServletRequest req)
    {
      int mibenum = -1;
      try
      {
        // A missing header (parseInt(null)) or a non-numeric value both yield -1.
        mibenum = Integer.parseInt(req.getHeader(HTTPHEADER_MIBENUM));
      }
      catch(NumberFormatException ex) {} 
        
      return mibenum;
    }
    
  /**
     * Get the client-supplied digest value found in the HTTP request header.
     */
    public static String getDigest(HttpServletRequest req)
    {
      String authResp = null;
      
      String header = req.getHeader(HTTPHEADER_AUTH);
      if(header != null)
      {
        // Expects the header to contain response="value" and returns the text between the first
        // quote after that '=' and the next quote. For example, response="abc" yields abc.
        int index = header.indexOf("response");
      
    // Response attribute starts with "response=" so increment past the '='
        index = (index < 0) ? -1 : header.indexOf("=",index);
        
    // Once we have the "=", skip past the start quote char at index+1
        index = (index < 0) ? -1 : header.indexOf("\"",index);index++;
        
    // Scan thru rest of value looking for the trailing quote
        int index2 = (index <= 0) ? -1 : header.indexOf("\"",index);
        
    // Get substring and return it
        authResp = (index2 < 0) ? null : header.substring(index,index2);
      }
      
      return authResp;
    }
    
    /**
     * Get user parameter from the HTTP request.
     */
    public static byte[] getUserAsBytes(HttpServletRequest req)
    {
      String header = req.getHeader(HTTPHEADER_USER);
      // The header is Base64 text. The decoded bytes are returned raw, with no charset applied.
      return (header == null) ? null : Base64.decode(header.getBytes());
    }
}
