/*
 * Test servlet: a GET returns a short HTML page saying it is up. A POST reads the body byte by
 * byte up to a 0x0f terminator, logs each byte to standard output, and writes the gathered bytes
 * back in the response. Request headers are dumped to standard output on each POST.
 */
package com.ibm.mobileservices.servlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServletTester extends HttpServlet
{
   /**
    * Servlet initialization
    */
   public void init(ServletConfig config) throws ServletException {

      config.getServletContext();
      System.out.println("Servlet init" );

   }

   public void doGet(HttpServletRequest req, HttpServletResponse res) 
                     throws ServletException, IOException
   {
     PrintWriter out = res.getWriter();
     // Any exception while writing the page is printed and not rethrown.
     try
     {
      
         out.println("<title>DB2 Everyplace Filter <b> Tester </b> Servlet</title>" );
         out.println("</head>");
         out.println("<body bgcolor=\"white\">");
         out.println("<body>");
         out.println("<h1>Servlet is up</h1>");
     }
     catch (Exception e)
     {
       e.printStackTrace();
       }
    }

    /**
     * Reads the posted bytes up to a 0x0f terminator and echoes them back
     * to the client.
    */
   public void doPost(HttpServletRequest req, HttpServletResponse res) 
                      throws ServletException, IOException 
    {

       System.out.println(" doPost");

       ServletInputStream in = req.getInputStream();
       DataInputStream din = new DataInputStream( in );
       // available() reports only the bytes readable without blocking, not the body length.
       System.out.println("din.available  "+din.available());

       // getContentLength is -1 when the length is unknown; here it is only logged.
       int len = req.getContentLength();
       System.out.println("doPost content len "+len);
       
       requestHeaderDump(req);
       
       // read the input data into a buffer and send it back
       // through the servlet

      /*
       * Get the client's posted data.
       */
       System.out.println("ServletTester.doPost:" );
       
       try {
           
           // Starts at -1 so the final print shows -1 if no byte was read.
           byte readByte = (byte)(-1);

           String contentLength = req.getHeader("content-length");
           System.out.println(" getHeader: Content-length "+contentLength);
           
           ByteArrayOutputStream baOut = new ByteArrayOutputStream(128);
           DataOutputStream dout = new DataOutputStream(baOut);

           System.out.println(" read Byte ");
           int cnt = 0;
           try {
              // The 0x0f byte ends the loop and is not echoed; if the stream ends first, readByte
              // throws EOFException, which is caught below, and the bytes gathered so far are
              // still echoed.
              while ( ( readByte = din.readByte() ) != (byte)(0x0f) )
               {
                  System.out.print(" " + readByte );
                  // Adds a line break after every 32 logged bytes, but not before the first.
                  if ( ( cnt != 0 )&& ( ( cnt % 32 ) == 0 ) )
                     System.out.println();
                 
                  dout.writeByte( readByte );
                 
                  cnt++;
               }
           } catch ( Exception e ) {
               System.out.println(" readloop exc "+e.toString());
               System.out.println(" cnt is "+cnt);
           }
          
           System.out.print("end: "+readByte);

           byte[]data = baOut.toByteArray();

           ServletOutputStream resOut = res.getOutputStream();

           resOut.write(data);

           res.setContentType("application/octet-stream"); 

           // send as a chunked stream
           res.setHeader( "Transfer-Encoding", "chunked" );

           return;
           
       } catch (IOException ioe) {
    	   System.out.println("doPost IOException "+ioe.toString());
           ioe.printStackTrace();
           // Failures are logged and rethrown wrapped in a ServletException.
           throw new ServletException("POST request failed: "+ioe.toString());
       } catch (Exception e) {
    	   e.printStackTrace();
    	   throw new ServletException("POST Exception: "+e.toString());
       }
   } // doPost

   /**
    * Reads the whole body into memory by its declared content length and returns a stream over
    * that copy. readFully throws EOFException if fewer bytes arrive, and a length of -1 makes the
    * allocation throw NegativeArraySizeException.
    */
   private DataInputStream getDataInputStream(HttpServletRequest req) 
	   			throws IOException,FileNotFoundException
   {
	   System.out.println("getDataInputStream");
       ServletInputStream in = req.getInputStream();
       DataInputStream realInput = new DataInputStream( in );
       System.out.println("realInput  "+realInput);
       int len = req.getContentLength();
       System.out.println("len  "+len);
       byte [] rawPost = new byte[len];
       realInput.readFully(rawPost);
       System.out.println("readFully done");
       ByteArrayInputStream bain = new ByteArrayInputStream(rawPost);
       DataInputStream din = new DataInputStream(bain);
       return din;
   }

    /**
     * Servlet provides information
     */
    public String getServletInfo() {
       return "Process requests from MIDLET";
    }

    public void requestHeaderDump(HttpServletRequest req)
    {
       String name, value;
       System.out.println("Request type is " + req.getMethod());
       System.out.println("---> Header fields");
       // getHeader returns only the first value of a repeated header.
       Enumeration items = req.getHeaderNames();
       while (items.hasMoreElements())
       {
          name = (String) items.nextElement();
          value = req.getHeader(name);

          System.out.println( "Name: \'"+name+"\'  Value: \'"+value +"\'");
       }
       System.out.println("---> End Header fields");

    } // requestHeaderDump


       
}
