/*
 * Builds digest (MD5) authenticated requests on top of HttpClient. setConnection joins servlet,
 * object and method into a request path, builds an Authorization header from the stored user,
 * password, realm and nonce, appends URL-encoded parameters, and hands the result to the
 * superclass. close() reads the response's Authentication-Info or WWW-Authenticate header to
 * update the nonce and realm used by the next setConnection. Callers therefore open, read, then
 * close a connection before opening the next one, so each request uses what the previous response
 * supplied.
 */
package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

/*
HTTP client that sends digest (MD5) authentication
headers with each request.
*/
public class MD5AuthenticatedClient extends HttpClient
{
    public static final String copyrightNotice =
            "Licensed Materials - Property of Acme " +
            "(c) Copyright Acme Ltd. 1999, 2003     All Rights Reserved.  " +
            "US Government Users Restricted Rights - Use, duplication or disclosure " +
            "restricted by GSA ADP Schedule Contract with Acme Ltd.";

    private final static String dsyClassName = "MD5AuthenticatedClient";

    //authentication info for host
    private String nonce = Long.toString(System.currentTimeMillis());
    private String realm = "";
    private String user, pass;
    private Random cnonceGenerator;

    public MD5AuthenticatedClient(String host, int port, String user, String pass)
    {
        super(host, port);

        //keep the credentials for building the digest headers
        this.user = user;
        this.pass = pass;

        //create CNonce generator
        this.cnonceGenerator = new Random(System.currentTimeMillis());
        DSYUtilities.traceConstructor(dsyClassName, null);
    }

    //builds the request path and the digest Authorization header,
    //  then calls setConnection(boolean, boolean, Properties, String) of the superclass
    public synchronized boolean setConnection(boolean enableInputStream,
                                                 boolean enableOutputStream,
                                                 Properties headers,
                                                 String servlet, String object,
                                                 String method,
                                                 Properties parameters)
    {
        if (DSYUtilities.tracingInfo())
        {
            DSYUtilities.traceInfo(dsyClassName, "setConnection",
                    "Connecting to:\t" +
                    "servlet: " + servlet + "\t" +
                    "object: " + object + "\t" +
                    "method: " + method + "\t" +
                    "parameters: " +
                        ((parameters == null) ? "null" : parameters.toString()));
        }

        //stitch together a filename file with servlet, object, and method
        StringBuffer file = new StringBuffer();
        if (servlet != null)
        {
            file.append('/').append(servlet);
        }
        if (object != null)
        {
            file.append('/').append(object);
        }
        if (method != null)
        {
            file.append('/').append(method);
        }

        //make digest authentication headers
        //  request
        DigestRequestHeader drh = new DigestRequestHeader();
        //  credentials
        DigestRequestHeader.Credentials creds = drh.newCredentials();
        // Sixteen random bytes are converted with MD5Helpers.bytesToHex and sent as the client
        // nonce, giving a fresh value for every request.
        byte[] cnonce = new byte[16];
        cnonceGenerator.nextBytes(cnonce);
        cnonce = MD5Helpers.bytesToHex(cnonce);
        creds.setAlgorithm("MD5");
        creds.setCNonce(new String(cnonce));
        creds.setDigestURI(file.toString());
        creds.setMessageQOP("auth");
        creds.setNonce(this.nonce);
        // The nonce count is the same on every request, including repeated requests that use the
        // same nonce.
        creds.setNonceCount("00000001");
        creds.setOpaque("");
        creds.setRealm(this.realm);
        creds.setUsername(this.user);
        // POST is chosen exactly when output is enabled, which matches the superclass's
        // setDoOutput(enableOutputStream) call.
        creds.makeResponse(this.pass, ((enableOutputStream) ? "POST" : "GET"));

        //set authorization header
        //if there are no other fields in the request, create
        //  them.  Otherwise, just add to the caller's headers.
        if (headers == null)
        {
            headers = new Properties();
        }
        // Writes into the caller's Properties object when one is passed, and replaces any
        // Authorization entry the caller set.
        headers.setProperty("Authorization", drh.toString());

        //append parameters to servlet
        if (parameters != null)
        {
            // The query string is added only after setDigestURI has received the path, so the
            // digest URI holds the path without parameters.
            file.append('?');

            //cycle through parameters
            Enumeration e = parameters.propertyNames();
            boolean first = true;
            while(e.hasMoreElements())
            {
                //grab current attribute
                String s = (String)(e.nextElement());
                if (!first)
                {
                    file.append('&');
                }
                first = false;
                // Both names and values are URL-encoded as UTF-8; for example, the name "a b" with
                // value "x&y" becomes "a+b=x%26y".
                file.append(encodeParam(s));
                file.append('=');
                file.append(encodeParam(parameters.getProperty(s)));
            }
        }

        //call to the super which does the hard part
        return super.setConnection(enableInputStream,
                                   enableOutputStream,
                                   headers,
                                   file.toString());
    }

    //update authentication info if headers exist and
    //  call super.close()
    public synchronized void close()
    {
        // This must run before super.close(), because once the connection is set to null
        // getResponseHeader returns null and no header could be read.
        String n = this.getResponseHeader("Authentication-Info");
        if (n != null)
        {
            DigestAuthenticationInfoResponseHeader dairh =
                new DigestAuthenticationInfoResponseHeader(n);
            this.nonce = dairh.getNextNonce();
        }
        else
        {
            n = this.getResponseHeader("WWW-Authenticate");
            if (n != null)
            {
                DigestAuthenticateResponseHeader darh =
                    new DigestAuthenticateResponseHeader(n);
                DigestAuthenticateResponseHeader.Challenge[] c = darh.getChallenges();
                if (c != null)
                {
                    // Each challenge overwrites realm and nonce, so with several challenges the
                    // last one wins.
                    for (int i = 0; i < c.length; i++)
                    {
                        this.realm = c[i].getRealm();
                        this.nonce = c[i].getNonce();
                    }
                }
            }
        }
        super.close();
    }

    private static String encodeParam(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this fallback to the raw
            // string is not expected to run.
            return s;
        }
    }

    public synchronized boolean possibleBadNonce()
    {
        // A 401 reply means the server rejected the digest, for example because the nonce is
        // stale. getResponseCode returns -1 without a connection, so this is then false.
        return (this.getResponseCode() == 401);
    }

    //run tests
    public static void main(String[] args)
    {
        // Sends three GET requests and closes between them, so the second and third use the realm
        // and nonce taken from the previous response.
        MD5AuthenticatedClient tc = new MD5AuthenticatedClient("203.0.113.10", 8080, "demo-user", "CHANGE_ME");
        if(tc.setConnection(true, false, null, "db2e/AutoDeploy", null, "getFile", null))
        {
            System.out.println("response code: " + tc.getResponseCode());
            tc.close();
            tc.setConnection(true, false, null, "db2e/AutoDeploy", null, "getFile", null);
            System.out.println("response code: " + tc.getResponseCode());
            try
            {
                System.out.println(new String(tc.read(30000)));
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
            }
            tc.close();
            tc.setConnection(true, false, null, "db2e/AutoDeploy", null, "getFile", null);
            System.out.println("response code: " + tc.getResponseCode());
            try
            {
                System.out.println(new String(tc.read(30000)));
            }
            catch(Exception e)
            {
                System.out.println(e.toString());
            }
            tc.close();
        }
        else
        {
            System.out.println("Unable to connect.");
        }
    }
}
