package com.ibm.mobileservices;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.LogErrorMgr;
import com.ibm.mobileservices.util.TraceMgr;
import com.ibm.mobileservices.wbxml.CharSetHandler;
import com.ibm.mobileservices.wbxml.CharSetHandlerChooser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;


/**
 * <br>Class   - Base64
 *
 * <br>Purpose - decodes base64 data
 *
 */

public class Base64
{
  private static final String CLASSNAME_BASE64 = "Base64";

  /**
   * This is the standard base64 alphabet from index to character: A-Z at 0-25, a-z at 26-51,
   * digits at 52-61, then '+' at 62 and '/' at 63.
   */
  static byte[] code = new byte[64];
  static int[] decode = new int[128];

  static
  {
    for (int i=0; i < 26; i++)
    {
      code[i]=(byte) ('A'+i);
    }
    for (int i=0; i < 26; i++)
    {
      code[26+i]=(byte) ('a'+i);
    }
    for (int i=0; i < 10; i++)
    {
      code[52+i]=(byte) ('0' + i );
    }
    code[62] = '+';
    code[63] = '/';

    // All 128 ASCII slots start at -1, so any byte outside the alphabet reads as invalid. This
    // must run before the next loop fills in the 64 valid entries.
    for (int i=0; i < 128; i++)
    {
      decode[i] = -1;
    }
    for (int i=0; i < 64; i++)
    {
      decode[code[i]] = i;
    }
  }

  private static final Object[] base64_decode_entry = new Object[] { "Base64.decode entry" };
  private static final Object[] base64_decode_exit  = new Object[] { "Base64.decode exit"  };
  private static final Object[] base64_decodeHeader_entry = new Object[] { "Base64.decodeHeader entry" };
  private static final Object[] base64_decodeHeader_exit  = new Object[] { "Base64.decodeHeader exit"  };

  /**
   * This method converts base64 data to binary data.
   *
   * @param String containing data to be converted
   *
   * @return converted binary data byte[] array
   */

  public static byte[] decode(String in)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry(CLASSNAME_BASE64,
                       "decode",
                       new Object[]{in} );
    // write begin performance trace data for base64 decode
    TraceMgr.tracePerformance("Base64.decode", base64_decode_entry);
    try
    {
      // in.getBytes uses the platform default charset, which covers base64 text. A null input
      // throws NullPointerException, which the IOException handler does not catch.
      baos.write(java.util.Base64.getMimeDecoder().decode(in.getBytes()));
    }
    catch(IOException ioe)
    {
      // On an IOException the error is logged, and whatever was decoded so far is returned instead
      // of an exception.
      LogErrorMgr.logError(1,
                           1,
                           new Object[] {CLASSNAME_BASE64+".decode"},
                           "MobileServices.exception",
                           null,
                           ioe);
    }
    byte[] outByte = baos.toByteArray();
    MDSSServlet.dumpBytes( baos.toByteArray(), "decode outBytes", "" );
    if( DSYUtilities.tracingExit() )
    {
      StringBuffer sb = new StringBuffer();
      for( int i = 0; i < outByte.length; i++ )
      {
        sb.append( ' ' );
        // Bytes are traced as signed decimals, so 0xFF shows as -1.
        sb.append( outByte[i] );
      }
      String s = sb.toString();
      DSYUtilities.traceExit(CLASSNAME_BASE64,
                             "decode",
                             new Object[]{in, s} );
    }
    // write end performance trace data for base64 decode
    TraceMgr.tracePerformance("Base64.decode", base64_decode_exit);
    return outByte;
  }

  /**
   * This method converts a base64 encoded header field to a string.
   *
   * @param HttpServletRequest holding the header
   * @param String naming the header field
   * @param int MIBenum of the character set
   *
   * @return converted string
   */

  public static String decodeHeaderField(HttpServletRequest request, String in, int mibenum) throws Exception
  {
    if( DSYUtilities.tracingEntry() ) DSYUtilities.traceEntry(CLASSNAME_BASE64,
                       "decodeHeaderField",
                       new Object[]{new Integer(mibenum)} );
    // write begin performance trace data for base64 decode header
    TraceMgr.tracePerformance("Base64.decodeHeader", base64_decodeHeader_entry);

    String convString = null;
    CodeLevel cl = null;

    String headerValue = request.getHeader(in);
    // A missing header gives null here, which makes decode throw NullPointerException.
    byte workBytes[] = Base64.decode(headerValue);

    // determine the VE from the request parameters
    cl = CodeLevel.parse(request.getParameter("VE"));

    // clients before 8.1.0 send strings that are read up to a null terminator
    if (cl.lessThan(CodeLevel.CLIENT_8_1_0_)){
      byte[] inBytes;
      // UTF-16BE (1013) and UTF-16LE (1014) need a two byte terminator appended
      if (mibenum==1013 || mibenum==1014)
      {
        // The new array is zero-filled, so the two extra bytes are the terminator; 6 decoded bytes
        // become 8, with bytes 6 and 7 zero. Other charsets get the decoded bytes unchanged.
        inBytes=new byte[workBytes.length+2];
        System.arraycopy(workBytes,0,inBytes,0,workBytes.length);
      }
      else
      {
        inBytes = workBytes;
      }

      CharSetHandler csh = CharSetHandlerChooser.getCharSetHandler(mibenum);
      ByteArrayInputStream bais = new ByteArrayInputStream(inBytes);

      convString = csh.readString(bais);
    } else {
      // newer clients send strings without a null terminator
      convString = new String(workBytes, 0, workBytes.length, CharSetHandlerChooser.getCharSetHandler(mibenum).getEncoding());
    }
    DSYUtilities.traceExit(CLASSNAME_BASE64,
                           "decodeHeaderField",
                           new Object[]{in,convString} );
    // write end performance trace data for base64 decode header
    TraceMgr.tracePerformance("Base64.decodeHeader", base64_decodeHeader_exit);
    return convString;

  }
  public static final String copyrightNotice = "Licensed Materials - Property of Example Corp (c) Copyright Example Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
}
