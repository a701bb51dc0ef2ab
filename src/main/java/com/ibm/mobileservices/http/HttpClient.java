package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class HttpClient
{
    public static final String copyrightNotice =
            "Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Ltd. 1999, 2003     All Rights Reserved.  " +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Acme Ltd.";

    protected String host;
    protected int port;
    protected HttpURLConnection connection;
    
    private CookieQueue cookies = null;
    private boolean supportCookies = true;
    
    private final static String dsyClassName = "HttpClient";

    public HttpClient(String host, int port)
    {
        this.host = (host != null) ? host : "127.0.0.1";  //assume localhost if host is null
        this.port = (port > 0) ? port : 80; //assume port 80 if port is not gt 0
        this.connection = null;   //initialize connection to null
        
        DSYUtilities.traceConstructor(dsyClassName, null);
    }
    
    public HttpClient(String host, int port, boolean enableCookies)
    {
        this(host, port);
        this.supportCookies = enableCookies;
    }

    public synchronized boolean setConnection(boolean enableInputStream,
                                              boolean enableOutputStream,
                                              Properties headers,
                                              String file)
    {
        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(dsyClassName, "setConnection", 
                    "Connecting to:\t" +
                    "host: " + this.host + "\t" +
                    "port: " + Integer.toString(this.port) + "\t" +
                    "file: " + file + "\t" +
                    "input " + ((enableInputStream) ? "enabled" : "disabled") + "\t" +
                    "output " + ((enableOutputStream) ? "enabled" : "disabled") + "\t" +
                    "headers:" + ((headers != null) ? headers.toString() : "null"));
        }
        URL url = null;
        try
        {
            //create the URL
            try
            {
                url = new URL("http", this.host, this.port, file);
                
                this.connection = (HttpURLConnection)(url.openConnection());
            }
            catch (ClassCastException cce)
            {
                return false;
            }
            catch (IllegalArgumentException iae)
            {
                return false;
            }

            //check if the open() returned null
            if(this.connection == null)
            {
                return false;
            }

            //if we're using cookies, write them into the headers
            //  this is done before user properties are set so that
            //  user properties will override cookies if necessary.
            if (this.supportCookies)
            {
                this.writeCookies();    //a private method that sets
                                        //  the appropriate headers.
            }

            //if headers exist write them into the header database
            if(headers != null)
            {
                Enumeration e = headers.propertyNames();
                while(e.hasMoreElements())
                {
                    //grab current attribute
                    String s = (String)(e.nextElement());

                    //update the header database with this new pair
                    try
                    {
                        this.connection.setRequestProperty(s, headers.getProperty(s));
                    }
                    catch (IllegalArgumentException iae)
                    {
                        DSYUtilities.traceException(dsyClassName, "setConnection", iae);
                    }
                }
            }

            //allow output
            this.connection.setDoOutput(enableOutputStream);

            //allow input
            this.connection.setDoInput(enableInputStream);
            
            //if we're using cookies and no request body follows, read them
            //  from the headers (if there are any) and add them to the cookie store.
            //  Otherwise they are read once the response is read.
            if (this.supportCookies && !enableOutputStream)
            {
                this.getCookiesFromHeaders();
            }
            
            return true;
        }
        catch(IOException ioe)
        {
            return false;
        }
    }

    //reads the message body off an input stream, giving up
    //  once timeout milliseconds have passed
    private synchronized byte[] getMessageBytes(int len, InputStream iStream, int timeout)
    {
        if(iStream == null)
        {
            return null;
        }

        byte[] inputData = null;

        //setup timeout variables
        Date startDate = new Date();
        Date endDate = new Date(startDate.getTime() + timeout);

        //now let's read the stuff in
        try
        {
            //if len > 0, read up to len bytes, growing the buffer as data arrives
            if(len > 0)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(len, 8192));
                byte[] buf = new byte[Math.min(len, 8192)];
                int c = 0;  //total bytes read so far
                int r = 0;  //number of new bytes read in each loop iteration

                do
                {
                    if ((r = iStream.available()) == 0)
                    {
                        do
                        {
                            Thread.yield();
                        }
                        while ((r = iStream.available()) == 0 && (new Date()).before(endDate));

                        //timed out: return what has been read so far
                        if(!(new Date()).before(endDate))
                        {
                            return baos.toByteArray();
                        }
                    }

                    r = iStream.read(buf, 0, Math.min(Math.min(r, buf.length), len - c));
                    if (r > 0)
                    {
                        baos.write(buf, 0, r);
                        c += r;
                    }
                }
                while(c < len && r != -1);
                inputData = baos.toByteArray();
            }
            //if len == -1, we will read in bytes until the stream ends
            else if(len == -1)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int c = 0;  //byte read in each loop iteration

                while(true)
                {
                    if(!(new Date()).before(endDate))
                    {
                        break;
                    }

                    //note this is the read() that takes no arguments:
                    //   it reads only one byte, it does not accept a buffer to place
                    //   the bytes read in.  It waits for a byte or the end of the stream.
                    if ((c = iStream.read()) == -1)
                    {
                    	break;
                    }

                    baos.write((byte)c);
                }
                inputData = baos.toByteArray();
            }
        }
        catch(IOException e)
        {
            inputData = null;
            DSYUtilities.traceException(dsyClassName, "getMessageBytes", e);
        }

        //done: return the input byte array
        return inputData;
    }

    public synchronized int getResponseCode()
    {
        int ret = -1;
        if(this.connection != null)
        {
            try
            {
                ret = this.connection.getResponseCode();
            }
            catch(IOException ioe)
            {
                ret = -1;
                DSYUtilities.traceException(dsyClassName, "getResponseCode", ioe);
            }
        }
        return ret;
    }

    public synchronized String getResponseMessage()
    {
        String ret = null;
        if(this.connection != null)
        {
            try
            {
                ret = this.connection.getResponseMessage();
            }
            catch(IOException ioe)
            {
                ret = null;
                DSYUtilities.traceException(dsyClassName, "getResponseMessage", ioe);
            }
        }
        return ret;
    }

    //obtain a raw byte stream representing
    // the message returned from the server.
    public synchronized byte[] read(int timeout)
    {
        byte[] messageBody = null;
        InputStream iStream = null;

        try
        {
            //make sure a read is expected
            if(this.connection.getDoInput())
            {
                //obtain a reference to the input stream
                iStream = this.connection.getInputStream();

                //cookies were not read at setConnection when a body was sent
                if (this.supportCookies && this.connection.getDoOutput())
                {
                    this.getCookiesFromHeaders();
                }

                //read the response
                if(iStream != null)
                {
                    //get content length
                    int contentLength = this.connection.getContentLength();
                    messageBody = this.getMessageBytes(contentLength, iStream, timeout);
                }
            }
        }
        catch(Exception ioe)
        {
            messageBody = null;
            DSYUtilities.traceException(dsyClassName, "read", ioe);
        }
        finally
        {
            try
            {
                if(iStream != null)
                {
                    iStream.close();
                }
            }
            catch(Exception e)
            {
            }
        }
        return messageBody;
    }

    public synchronized String getResponseHeader(String key)
    {
        String ret = null;
        if(key != null && this.connection != null)
        {
            ret = this.connection.getHeaderField(key);
        }
        return ret;
    }

    public synchronized boolean write(byte[] msg)
    {
        //write if parameter is non-null and we have a connection
        if(msg != null && this.connection != null)
        {
            boolean ret = false;
            OutputStream oStream = null;
            try
            {
                //obtain an OutputStream if possible
                if (this.connection.getDoOutput())
                {
                    oStream = this.connection.getOutputStream();
                }

                //write the message
                if(oStream != null)
                {
                    if(DSYUtilities.tracingInfo())
                    {
                        DSYUtilities.traceInfo(dsyClassName, "write", "got a valid oStream");
                    }
                    oStream.write(msg);
                    ret = true;
                }
            }
            catch(IOException ioe)
            {
                DSYUtilities.traceException(dsyClassName, "write", ioe);
                ret = false;
            }
            finally
            {
                try
                {
                    if(oStream != null)
                    {
                        oStream.close();
                    }
                }
                catch(Exception e)
                {
                }
            }
            return ret;
        }
        return false;
    }

    public synchronized void close()
    {
        if(this.connection != null)
        {
            //explicitly disconnect
            this.connection.disconnect();
            this.connection = null;
        }
    }

    public synchronized URL getURL()
    {
        URL u = null;
        if(this.connection == null)
        {
            return u;   //returns null
        }

        u = this.connection.getURL();
        return u;
    }

    //sets the appropriate cookie headers, if there
    //  are any.  If there are no cookies to send,
    //  it does nothing.
    //Requires that this.connection is not null
    private void writeCookies()
    {
        if (this.cookies == null)
        {
            return;
        }
        this.cookies.removeExpired();
        Cookie[] toSend = this.cookies.getCookiesToSend(this.getURL());

        if (toSend == null)
        {
            return; //null check, no cookies to send
        }
        int len = toSend.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++)
        {
            if (i > 0)
            {
                sb.append("; ");
            }
            sb.append(toSend[i].getRequestHeader());
        }
        this.connection.setRequestProperty("Cookie", sb.toString());
    }
    
    //stores cookies from current response
    private void getCookiesFromHeaders()
    {
        if (this.connection == null)
        {
            return;
        }
        if (this.cookies == null)
        {
            this.cookies = new CookieQueue();
        }
        String headerFieldKey;
        int i = 1;              //don't check the status line
        while ((headerFieldKey = this.connection.getHeaderFieldKey(i)) != null)
        {
            if (headerFieldKey.equals("Set-Cookie"))
            {
                Cookie[] currCookies = this.getCookies(
                                    this.connection.getHeaderField(i));
                if (currCookies != null)
                {
                    //add them
                    int n = currCookies.length;
                    for (int j = 0; j < n; j++)
                    {
                        if (currCookies[j] != null)
                        {
                            cookies.add(currCookies[j]);
                        }
                    }
                }
            }
            i++;
        }
    }
    private Cookie[] getCookies(String str)
    {
        if (str == null)
        {
            return new Cookie[0];   //null check
        }
        
        StringTokenizer st = new StringTokenizer(str, ",", false);

        int size = st.countTokens();
        Cookie[] ret = new Cookie[size];
        for (int i = 0; i < size; i++)
        {
            String currstr = st.nextToken();
            ret[i] = this.getCookie(currstr);
        }
        return ret;
    }
    
    //parse a cookie out of a Set-Cookie value, it should
    //  look like this:
    //      <name>=<value>; Domain=<domainval>; Path=<pathval>;
    //  It assumes that the cookie is already split
    //  and does not have an extra comma at the end.
    private Cookie getCookie(String str)
    {
        if (str == null)
        {
            return null; //null check
        }
        StringTokenizer st = new StringTokenizer(str, ";", false);

        Cookie ret = null;
        if (st.countTokens() > 0)   //has to have an initial name and value part
        {
            //get initial name and value
            String currstr = st.nextToken();
            StringTokenizer st2 = new StringTokenizer(currstr, "=", false);
            if (st2.countTokens() != 2)
            {
                return null;    //there has to be a name and a value part
            }
            ret = new Cookie(st2.nextToken(), st2.nextToken());
            
            while (st.hasMoreTokens())  //look for cookie options
            {
                //attributes usually follow a "; ", so drop the surrounding blanks
                String currstr2 = st.nextToken().trim();
                StringTokenizer st3 = new StringTokenizer(currstr2, "=", false);
                int numTokens = st3.countTokens();
                //if there's one token it should be "secure";
                //  if there are two, check for the other options,
                //  otherwise ignore.
                if (numTokens == 1)
                {
                    if (st3.nextToken().equals("Secure"))
                    {
                        ret.setSecure(true);
                    }
                }
                else if (numTokens == 2)
                {
                    String currAttr = st3.nextToken();
                    String currVal = st3.nextToken();
                    
                    if (currAttr.equals("Comment"))
                    {
                        ret.setComment(currVal);
                    }
                    else if (currAttr.equals("Domain"))
                    {
                        ret.setDomain(currVal);
                    }
                    else if (currAttr.equals("Max-Age"))
                    {
                        ret.setMaxAge(Integer.parseInt(currVal));
                    }
                    else if (currAttr.equals("Path"))
                    {
                        ret.setPath(currVal);
                    }
                    else if (currAttr.equals("Version"))
                    {
                        ret.setVersion(Integer.parseInt(currVal));
                    }
                }
            }
            return ret;
        }
        return ret; //null when there were no tokens
    }
    /** Allows cookie support to be turned on or off.
      * Just sets it up so next and future connections will
      * or won't use cookies.
      * @param support {@code true} means support cookies,
      *    {@code false} means don't support cookies.
      */
    public final void setCookieSupport(boolean support)
    {
      // don't have to worry about any synchs here,
      //   as all it will do once it's called
      //   is set a bit.
      this.supportCookies = support;
    }
    /** Returns {@code true} if cookies are being supported,
      * {@code false} otherwise.
      */
    public final boolean isCookieSupport()
    {
        return this.supportCookies;
    }
    /** Completely erase any cookies the HttpClient has remembered. */
    public synchronized void flushCookies()
    {
        this.cookies = null;
    }
    
    // inner class
    protected class CookieQueue
    {
        private int maxSize = 20;
        private LinkedList ll;

        public CookieQueue()
        {
            this.ll = new LinkedList();
        }
        private synchronized void push(Cookie o)
        {
            if (this.ll.size() == this.maxSize)
            {
                this.pop();
            }
            this.ll.addLast(o);
        }
        private synchronized Object pop()
        {
            try {
                return this.ll.removeFirst();
            }
            catch (NoSuchElementException nsee)
            {
                DSYUtilities.traceException("HttpClient.CookieQueue",
                                            "pop", nsee);
            }
            return null;    //queue was empty
        }
        public synchronized void add(Cookie c)
        {
            //first check and see if the new cookie is already
            //  in the queue, if so then replace it.
            for (ListIterator li = ll.listIterator(); li.hasNext();)
            {
                Cookie currCookie = (Cookie)(li.next());
                if (currCookie.equals(c))
                {
                    li.remove();
                    break;
                }
            }
            push(c);
        }
        public synchronized void removeExpired()
        {
            for (ListIterator li = this.ll.listIterator();
                 li.hasNext();)
            {
                Cookie currCookie = (Cookie)(li.next());
                if (currCookie.isExpired())
                {
                    li.remove();
                }
            }

            return;
        }
        public Cookie[] getCookiesToSend(URL url)
        {
            if (this.ll.size() == 0)
            {
                return null;    //short circuit in case no cookies
            }
            
            if (url == null) // destination is needed for path matching
            {
                return null;
            }
            
            Vector toSend = new Vector();
            for (ListIterator li = this.ll.listIterator(); li.hasNext();)
            {
                Cookie currCookie = (Cookie)(li.next());
                if ((!currCookie.isExpired()) &&
                    (currCookie.pathMatch(url.getFile())))
                {
                    toSend.add(currCookie);
                }
            }
            int len = toSend.size();
            if (len == 0)   //no cookies to send
            {
                return null;
            }
            Cookie[] ret = new Cookie[len];
            for (int i = 0; i < len; i++)
            {
                ret[i] = (Cookie)(toSend.elementAt(i));
            }
            return ret;
        }
    } // end CookieQueue
    
    protected class Cookie
    {
       private long createTimeMillis = 0;
       private String domain = null;
       private String name = null;
       private String value = null;
       private int maxAge = -1;
       private String path = null;
       private boolean secure = false;
       private String comment = null;
       private int version = 1;
       
       public int getVersion()
       {
           return this.version;
       }
       public void setVersion(int v)
       {
           this.version = v;
       }
       public String getComment()
       {
           return this.comment;
       }
       public void setComment(String purpose)
       {
           this.comment = purpose;
       }
       public boolean getSecure()
       {
           return this.secure;
       }
       public void setSecure(boolean flag)
       {
           this.secure = flag;
       }
       public String getName()
       {
           return this.name;
       }
       public int getMaxAge()
       {
           return this.maxAge;
       }
       public void setMaxAge(int a)
       {
           this.maxAge = a;
       }
       public String getDomain()
       {
           return this.domain;
       }
       public void setDomain(String d)
       {
           this.domain = d;
       }
       public String getPath()
       {
           return this.path;
       }
       public void setPath(String uri)
       {
           this.path = uri;
       }
       public Cookie(String name, String value)
       {
           this.name = name;
           this.value = value;
           this.createTimeMillis = System.currentTimeMillis();
       }
       public boolean isExpired()
       {
           long maxAge = ((long)(this.maxAge)) * 1000; //maxAge is in seconds
           if (maxAge == 0)
           {
               return true;
           }
           if (maxAge < 0)  // Cookie has no expiration date
           {
               return false;    // and therefore doesn't expire
           }
           return ((maxAge + this.createTimeMillis) <
                       System.currentTimeMillis());
       }
       public boolean domainMatch(String hostName)
       {
           if (bothNull(this.domain, hostName))
           {
               return true;
           }
           if (oneNull(this.domain, hostName))
           {
               return false;
           }
           return (hostName.endsWith(this.domain));
       }
       public boolean pathMatch(String fileName)
       {
           if (bothNull(this.path, fileName))
           {
               return true;
           }
           if (oneNull(this.path, fileName))
           {
               return false;
           }
           return (fileName.startsWith(this.path));
       }
       public String getRequestHeader()
       {
           StringBuffer sb = new StringBuffer();
           sb.append(this.name);
           sb.append('=');
           sb.append(this.value);
           return sb.toString();
       }
       /** Compares only name, domain, and path.
         */
       public boolean equals(Cookie c)
       {
           if (c == null)
           {
               return false;
           }
           String theName = c.getName();
           String theDomain = c.getDomain();
           String thePath = c.getPath();
           if ((this.name.equals(theName)) &&
               (bothNull(this.domain, theDomain) ||
                (noneNull(this.domain, theDomain) &&
                 this.domain.equals(theDomain))) &&
               (bothNull(this.path, thePath) ||
                (noneNull(this.path, thePath) &&
                 this.path.equals(thePath))))
           {
               return true;
           }
           return false;
       }
    } // end Cookie
    
    private static boolean noneNull(Object s1, Object s2)
    {
        return (s1 != null) && (s2 != null);
    }
    private static boolean oneNull(Object s1, Object s2)
    {
        return ((s1 == null) && (s2 != null)) ||
               ((s1 != null) && (s2 == null));
    }
    private static boolean bothNull(Object s1, Object s2)
    {
        return (s1 == null) && (s2 == null);
    }
}
