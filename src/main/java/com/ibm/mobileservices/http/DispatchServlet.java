package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The purpose of the DispatchServlet class is to use reflection to dispatch to
 * an "action" method based on the path info of a request.  The
 * <code>ControllerNotFoundException</code> is thrown when the class cannot
 * determine how to dispatch the call.
 * <p/>
 * This class limits the depth of the dispatching to two levels.  That is,
 * at most two parts of the PathInfo portion of the URI are used.
 * If the path has no part, the <code>handleRequest</code> method of the
 * default object is invoked.  If the path has only one part in it, then
 * the method of that name in the default object is invoked.  If the path
 * has two parts to it, then the first part will be used to obtain a named
 * object from the session and the second part names the method invoked
 * on that object.
 * <p/>
 * The method signature of methods that can be invoked via this servlet must look
 * like this:
 * <code>
 * public methodName (HttpServletRequest request, HttpServletResponse response)
 * </code>
 */
public abstract class DispatchServlet extends HttpServlet {
    public static final String copyrightNotice =
            "Licensed Materials - Property of Acme "
            + "(c) Copyright Acme Corp. 1999, 2003   "
            + "  All Rights Reserved.  "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Acme Corp.";

    private static String dsyClassName = "DispatchServlet";

    /**
     * Constant that holds the parameter types of the action methods
     */
    static final Class[] sFormalArgs = {
            DispatchServlet.classHttpServletRequest == null
            ? (DispatchServlet.classHttpServletRequest = class$("javax.servlet.http.HttpServletRequest"))
            : DispatchServlet.classHttpServletRequest,
            DispatchServlet.classHttpServletResponse == null
            ? (DispatchServlet.classHttpServletResponse = class$("javax.servlet.http.HttpServletResponse"))
            : DispatchServlet.classHttpServletResponse};

    /**
     * This method handles HTTP Gets from clients.
     *
     * @param request  the request from the client
     * @param response the means for the servlet to communicate with the client
     * @return none
     */
    public final void doGet(HttpServletRequest request,
                            HttpServletResponse response) {
        doGetOrPost(request, response);
    }

    /**
     * This method handles HTTP Posts from clients.
     *
     * @param request  the request from the client
     * @param response the means for the servlet to communicate with the client
     * @return none
     */
    public final void doPost(HttpServletRequest request,
                             HttpServletResponse response) {
        doGetOrPost(request, response);
    }

    /**
     * Performs the actual request processing inside its own try/catch block.
     *
     * @param request  info param
     * @param response info param
     */
    protected void doGetOrPost(HttpServletRequest request,
                               HttpServletResponse response) {
        String methodName = "doGetOrPost";
        DSYUtilities.traceEntry(dsyClassName, methodName, null);

        try {
            // legal pathInfo Strings are like this:
            // "/calendar/showCalendar",
            // with "calendar" being the key in the session,
            // "showCalendar" is the method to be called
            ParsedPathInfo ppi = new ParsedPathInfo(request);
            dispatch(getController(ppi.object, ppi.methodName), ppi.object, request, response);
        } catch (ControllerNotFoundException ex) {
            handleControllerNotFound(request, response);
        } catch (Exception e) {
            DSYUtilities.traceError(dsyClassName, methodName, e.toString());
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }

        DSYUtilities.traceExit(dsyClassName, methodName, null);
    }

    /**
     * Method to handle issues dealing with the absence of a controller.
     *
     * @param request  info param
     * @param response info param
     */
    protected abstract void handleControllerNotFound(HttpServletRequest request, HttpServletResponse response);

    /**
     * Return the "default object" upon which we dispatch, by default, this
     * method returns the "this" pointer. Subclasses may override this method
     * to introduce other behavior.
     *
     * @return this object
     * @see ParsedPathInfo
     */
    protected Object getDefaultObject() {
        return this;
    }

    /**
     * Looks up the public action method of the given name within the
     * given object.
     *
     * @param object     info param
     * @param methodName info param
     * @return the action method
     * @throws ControllerNotFoundException Handles the error condition
     */
    protected Method getController(Object object, String methodName) throws ControllerNotFoundException {

        if (methodName == null) throw new ControllerNotFoundException(this, "method not given");

        try {
            // Method will now be of a form like
            // public void methodCalled(HttpServletRequest req, HttpServletResponse resp)
            return object.getClass().getMethod(methodName, sFormalArgs);
        } catch (NoSuchMethodException ex) {
            throw new ControllerNotFoundException(this, "couldn't get method");
        }
    }

    /**
     * Invokes the method on the given object. Exceptions thrown by the
     * invoked method are passed on.
     *
     * @param m        info param
     * @param target   info param
     * @param request  info param
     * @param response info param
     * @throws ControllerNotFoundException Handles the error condition
     * @throws Exception                   Handles the error condition
     */
    protected void dispatch(Method m, Object target, HttpServletRequest request,
                            HttpServletResponse response)
            throws ControllerNotFoundException, Exception {
        try {
            m.invoke(target, new Object[]{request, response});
        } catch (IllegalAccessException iae) {
            throw new ControllerNotFoundException(this, "couldn't access method");
        } catch (IllegalArgumentException iae) {
            throw new ControllerNotFoundException(this, "Argument error");
        } catch (InvocationTargetException ite) {
            Throwable realError = ite.getTargetException();
            try {
                throw (Exception) realError;
            } catch (ClassCastException cce) {
                throw new Exception(realError.toString());
            }
        } catch (NullPointerException npe) {
            throw new ControllerNotFoundException(this, "Target Object null");
        } catch (ExceptionInInitializerError eiie) {
            throw new Exception(eiie.toString());
        }
    }

    /**
     * Action method that responds with a short message naming the
     * servlet class.
     *
     * @param request
     * @param response
     */
    public void ping(HttpServletRequest request,
                     HttpServletResponse response) {
        try {
            String resp = "SUCCESS\n" + getClass().getName() + " is alive\n";
            response.setContentLength(resp.length());
            response.getOutputStream().print(resp);
        } catch (IOException ioe) {
            DSYUtilities.traceError(dsyClassName, "ping", ioe.toString());
        }
    }

    /**
     * Default action method, invoked when the path info names no method.
     *
     * @param request  info param
     * @param response info param
     */
    public abstract void handleRequest(HttpServletRequest request, HttpServletResponse response);

    /**
     * The first part of the path info string is used as the Java method name
     * we call upon a controller. We call this method to parse that string.
     *
     * @param req info param
     * @return req the method name
     */
    protected String getMethodName(HttpServletRequest req) {
        String defaultMethod = "handleRequest";

        if (req.getPathInfo() == null) return defaultMethod;

        java.util.StringTokenizer tokens = new java.util.StringTokenizer(req.getPathInfo(), "/");
        return tokens.hasMoreTokens() ? tokens.nextToken() : defaultMethod;
    }

    // cached class lookups used by sFormalArgs
    static Class classHttpServletRequest;
    static Class classHttpServletResponse;

    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


    /**
     * This inner class does some analysis of the pathinfo to get the object
     * and method needed for dispatching.
     */
    public class ParsedPathInfo {
        String methodName;
        Object object;

        private String firstPart;
        private String secondPart;

        public ParsedPathInfo(HttpServletRequest request)
                throws ControllerNotFoundException {

            // Norm. the path
            String pathInfo = normalize(request.getPathInfo());

            parsePath(pathInfo);

            if (secondPart == null && firstPart == null) {
                // There is no 1st part (and none in the 2nd part)
                object = getDefaultObject();
                methodName = "handleRequest";
            } else if (secondPart == null) {
                object = getDefaultObject();
                methodName = firstPart;

                if (object == DispatchServlet.this
                        && (methodName.equals("doGet") || methodName.equals("doPost"))) {
                    throw new ControllerNotFoundException(DispatchServlet.this,
                            "method not dispatchable");
                }
            } else {
                // call the method named by the second part on the
                // session object named by the first part
                HttpSession session = request.getSession();
                object = session.getAttribute(firstPart);
                methodName = secondPart;

                if (object == null) {
                    throw new ControllerNotFoundException(DispatchServlet.this,
                            "missing object");
                }
            }
        }

        /**
         * Returns the path info, or "/" if it is null.
         */
        private String normalize(String pathInfo) {
            return (pathInfo != null ? pathInfo : "/");
        }

        /**
         * Parse it once it's been normalized.
         * This method fills the inner instance variables firstPart and secondPart.
         */
        private void parsePath(String pathInfo) {
            StringTokenizer tokens = new StringTokenizer(pathInfo, "/");

            if (tokens.hasMoreTokens()) firstPart = tokens.nextToken();
            if (tokens.hasMoreTokens()) secondPart = tokens.nextToken();
        }
    }


    /**
     * Thrown when no controller object or method can be found for a request.
     */
    private static final class ControllerNotFoundException extends ServletException {
        private final DispatchServlet servlet;

        private ControllerNotFoundException(DispatchServlet servlet, String reason) {
            super(reason);
            this.servlet = servlet;
        }
    }
}
