/*
 * Client side of a call to a named service on a server in the group. The constructor decides,
 * once, whether execute runs the service in-process through the local InterServerCommunicator or
 * posts the serialized parameters to the target's servlet path. In the remote case execute reads
 * back one filtered serialized reply. A reply that is an HTTPRemoteException is unwrapped and any
 * InvocationTargetException layer is stripped before rethrowing, which is also what the local path
 * does. Either way the caller sees the service's own exception.
 */
package com.ibm.mobileservices.admin.servlet;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class HTTPRemoteServiceObject implements RemoteServiceObject
{
    public static final String copyrightNotice = "Licensed Materials - Property of Acme " +
                                  "(c) Copyright Acme Corp. 1999, 2003" +
                                  "     All Rights Reserved.  US Government Users Restricted Rights" +
                                  " - Use, duplication or disclosure restricted by GSA ADP Schedule " +
                                  "Contract with Acme Corp.";

    private static final String dsyClassName =	"HTTPRemoteServiceObject";

    /*
     * The services answer a Boolean, an Integer or nothing, or an HTTPRemoteException around
     * what they threw (with its cause, stack trace and suppressed list); nothing else is read.
     */
    private static final ObjectInputFilter RESPONSE_FILTER = new ObjectInputFilter()
    {
        // Arrays are judged by their innermost component type, so an Integer[] passes and a
        // String[] does not. A null class, as reported for depth and reference checks, is allowed.
        public Status checkInput(FilterInfo info)
        {
            Class c = info.serialClass();
            while (c != null && c.isArray())
                c = c.getComponentType();
            if (c == null || c == Boolean.class || c == Integer.class || c == Number.class
                || Throwable.class.isAssignableFrom(c) || c == StackTraceElement.class
                || c == ArrayList.class || c == Collections.EMPTY_LIST.getClass() || c == Object.class)
                return Status.ALLOWED;
            return Status.REJECTED;
        }
    };

    private String service = null;
    /**
     * The servlet path plus the query, e.g. "/db2e/InterServerCommunicator?ServiceName=getStatus"
     * for service getStatus. It is set only on remote instances.
     */
    private String file = null;
    /**
     * The target server, left null on local instances.
     */
    private ISyncServer iss = null;
    private boolean remote = true;

    protected HTTPRemoteServiceObject(ISyncServer server, String serviceName) throws Exception
    {
        // Both arguments are checked before any lookup.
        if (server == null || serviceName == null)
        {
            throw new Exception("HTTPRemoteServiceObject.constructor: Invalid arguments");
        }

		// The same factory call the servlet's init uses for this server's record.
		// equals(ISyncServer) decides whether the target is this server.
		ISyncServer me = ServerGroupFactory.getSyncServer();

        service = serviceName;
        
        /*
         * Check to see if the server the service should run on and the server we are running on
         * are the same.  If so and we are running in the server then run it locally
         */
        if(me.equals(server) && DSYDatabase.getSingleInstance().isRunningInServer() == true)
        	remote = false;
		else
		{
	        // Only this branch stores the target and builds the path, which getHttpURLConnection
	        // needs; remote stays true here.
	        iss = server;
		    file = HTTPInterServerCommunicator.SERVLET_PATH + "?" + HTTPInterServerCommunicator.QUERRY_STRING_SERVICE_NAME + "=" + service;
		}
    }

    private Object executeLocally(Object[] params) throws Exception
    {
    	if(DSYUtilities.tracingInfo())
			DSYUtilities.traceInfo("HTTPRemoteServiceObject", "executeLocally", "Executing: " + service + " params: " + params);
			
    	try
    	{
	    	// The communicator is looked up on every call rather than kept.
	    	InterServerCommunicator isc = InterServerCommunicatorFactory.getInterServerCommunicator();
	    	Object ret = isc.execute(service, params);
	    	
	    	if(DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo("HTTPRemoteServiceObject", "executeLocally", "Finished: " + service + " ret value: " + ret);
			
			return ret;
    	}
    	catch(Exception e)
    	{
    		if(DSYUtilities.tracingInfo())
				DSYUtilities.traceInfo("HTTPRemoteServiceObject", "executeLocally", "Failed: " + service + " Exception: " + e);
			
			// A reflective wrapper is replaced by its target, so a local caller gets the same
			// exception a remote caller would.
			if (e instanceof java.lang.reflect.InvocationTargetException) 
    		{
	            java.lang.reflect.InvocationTargetException ite =
	                (java.lang.reflect.InvocationTargetException) e;
	            Throwable t = ite.getTargetException();
	            if(DSYUtilities.tracingInfo())
					DSYUtilities.traceInfo("HTTPRemoteServiceObject", "executeLocally", "Failed because of target Exception: " + t);
	            e = (Exception) t;
	        }
    		throw e;
    	}
    	
    }
    
    public Object execute(Object[] params) throws Exception
    {
    	if(!remote)
    		return executeLocally(params);
    		
        // Parameters are serialized before the connection opens, so a serialization failure never
        // touches the network. params must not be null, because its length is read.
        byte[] bytes = getOutputBytes(params);
        HttpURLConnection connection = getHttpURLConnection();
        if (connection == null)
        {
            throw new NullPointerException("HTTPRemoteServiceObject.execute(): connection null");
        }

        // The declared length is the exact size of the buffered body.
        connection.setRequestProperty("Content-Length",Integer.toString(bytes.length));
        connection.setDoInput(true);
        connection.setDoOutput(true);

        // The body must be written before the response is requested.
        writeBytes(bytes, connection);

        Object responseObject = null;
        Exception ex = null;

        try
        {
            // The code is fetched but not checked. For a 500 reply, getInputStream throws an
            // IOException, which the catch below handles.
            connection.getResponseCode();
            ObjectInputStream ois = new ObjectInputStream(connection.getInputStream());
            // Must be set before readObject so every class in the reply passes RESPONSE_FILTER.
            ois.setObjectInputFilter(RESPONSE_FILTER);
            responseObject = ois.readObject();
            // Any other object, null included, is returned to the caller as the result.
            if (responseObject instanceof HTTPRemoteException)
            {
                ex = (Exception) ((HTTPRemoteException) responseObject).getEnclosedException();
            }
        }
        catch (Exception e)
        {
            // Every read failure, a rejected class included, becomes one generic exception after
            // the connection is released. The original exception appears only in the trace.
            if (DSYUtilities.tracingException())
            {
                DSYUtilities.traceException("HTTPRemoteServiceObject",
                                     "execute", e);
            }
            connection.disconnect();
            throw new Exception("Unable to read response object from stream.");
        }
        connection.disconnect();

        if (ex != null)
        {
            // Strip the wrapper from the enclosed exception.
            if (ex instanceof java.lang.reflect.InvocationTargetException) {
              java.lang.reflect.InvocationTargetException ite =
                (java.lang.reflect.InvocationTargetException) ex;
              Throwable t = ite.getTargetException();
              // These traces run whether or not tracing is enabled, unlike the guarded calls
              // elsewhere.
              DSYUtilities.traceInfo("HTTPRemoteServiceObject",
                                   "execute",
                                   "Failed because of target Exception: " + t);
                                   
              DSYUtilities.traceException("HTTPRemoteServiceObject", "execute", t);
              
              DSYUtilities.traceError("HTTPRemoteServiceObject", "execute", "Ignore the preceding exception if it is a MirrorDBDoesNotExistException and the last subscription in a mirror was just deleted.");
              
              ex = (Exception) t;
            }
            throw ex;
        }
        return responseObject;
    }

    private HttpURLConnection getHttpURLConnection() throws Exception
    {
        HttpURLConnection connection = null;
        try
        {
            // Uses the target's IP and port with the stored path. It is reached only from the
            // remote branch of execute, where iss is set.
            URL url = new URL("http", iss.getIP(), iss.getPort(), file);
            connection = (HttpURLConnection) url.openConnection();
        }
        catch (ClassCastException cce)
        {
        	throw cce;
        }
        catch (IllegalArgumentException iae)
        {
        	throw iae;
        }
        return connection;
    }

    private static byte[] getOutputBytes(Object[] params) throws Exception
    {
        byte[] bytes = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // Objects are written in array order, which the servlet's read loop keeps. An empty
            // array sends only the stream header, which the servlet reads as zero parameters.
            for (int i = 0, len = params.length; i < len; ++i)
            {
                oos.writeObject(params[i]);
            }
            bytes = baos.toByteArray();

            DSYUtilities.traceInfo("HTTPRemoteServiceObject",
                                 "getOutputBytes", "bytes: " + new String(bytes));
        } catch (Exception e) {
            if (DSYUtilities.tracingException())
            	DSYUtilities.traceException("HTTPRemoteServiceObject",
                                     "getOutputBytes",
                                     e);
            // The cause is not attached; its details are only in the trace.
            throw new Exception("Unable to write params to stream.");
        }
        return bytes;
    }

    private static void writeBytes(byte[] bytes, HttpURLConnection connection) throws Exception
    {
        OutputStream oStream = null;
        try
        {
            // Closing this stream in the finally block completes the request body. Close errors
            // are ignored, while a write IOException is traced and rethrown.
            oStream = connection.getOutputStream();
            if (oStream != null)
            {
                if (DSYUtilities.tracingInfo())
                    DSYUtilities.traceInfo("HTTPRemoteServiceObject",
                                 "writeBytes", "got a valid oStream");
                oStream.write(bytes);
            }
        }
        catch (IOException ioe)
        {
        	DSYUtilities.traceException("HTTPRemoteServiceObject", "writeBytes", ioe);
        	throw ioe;
        }
        finally
        {
            try
            {
                if (oStream != null)
                {
                    oStream.close();
                }
            }
            catch (Exception closeIOE)
            {
                /* ignore */
            }
        }
    }

}
