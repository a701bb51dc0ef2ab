package com.ibm.mobileservices.http;

import com.ibm.mobileservices.DSYGdfltProperties;
import com.ibm.mobileservices.admin.common.DSYUtilities;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/******************************************************************************
 * Turns HTTP digest authentication on for servlets derived from this class.
 */
@SuppressWarnings("unchecked")
public abstract class MD5AuthenticatedServlet extends DispatchServlet {


    /**
     * Interface-style constant; it is public static final, so any code can read it without an
     * instance.
     */
    public static final String copyrightNotice = "Licensed Materials - Property of Example Vendor (c) Copyright Example Vendor Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.";

    private static final String dsyClassName = "MD5AuthenticatedServlet";

    private static final String  SESSION_ATTRIB_NONCE = "md5servlet.nonce";
    private static final long DEFAULT_NONCE_EXPIRATION = 3600000L;    // 1 hour

    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    private long nonceExpiration;

    private class Nonce {
        long nonce;
        Date date;

        Nonce (long lifespan) {
            updateNonce(lifespan);
        }

        public void updateNonce (long lifespan) {
            Date now = new Date();
            // Clearing the sign bit keeps the value non-negative, so toString never gives a
            // leading '-'. For example, -1 becomes 0x7fffffffffffffff.
            nonce = NONCE_RANDOM.nextLong() & Long.MAX_VALUE;
            // The expiry is an absolute instant. With the default 3600000 ms, it is one hour after
            // this call.
            date = new Date (now.getTime() + lifespan);
        }

        public String toString() {
            // This hex form is sent in the challenge and is also the nonce hashed during
            // verification, so both must keep going through this method.
            return Long.toString(nonce, 16);
        }

        public boolean isExpired() {
            Date now = new Date();
            // The nonce is still valid at the exact expiry instant and expires only strictly after
            // it.
            return now.after(date);
        }
    }

    /**
     * Do servlet initialization.
     */
    public void init() throws ServletException {
        super.init();
        DSYGdfltProperties props = DSYGdfltProperties.getSingleInstance();
        // The value is in milliseconds and applies to every new or refreshed nonce. When the
        // property is absent, it falls back to one hour.
        nonceExpiration = props.getLong("Server.NonceExpiration", DEFAULT_NONCE_EXPIRATION);
    }

    /**
     * Do servlet termination.
     */
    public  void destroy() {
        super.destroy();
    }

    /**
     * Authenticates the request; only if authentication succeeds is the
     * request dispatched further.
     */
    protected final void doGetOrPost(HttpServletRequest request, HttpServletResponse response) {
        // When authenticate returns false, the response already carries a 401 and a challenge, so
        // nothing more is written here.
        if (authenticate(request, response))
            super.doGetOrPost(request, response);
    }

    /**
     * Returns the password for the input user
     * @param user Username whose password is to be attempted.
     * @return The password of the user, or null when the username is not
     * known to the derived class.
     */
    protected abstract String getPassword(String user);


    /**
     * Determines the URIs that the WWW-Authenticate challenge should
     * return as the domain.
     * @param  request Servlet request object.
     * @return List of URI's that make up the domain that a challenge will
     * be issued on, or null for any URI.
     */
    protected abstract Vector getDomain(HttpServletRequest request);

    /**
     * Returns a string indicating a protection space.
     * @param  request Servlet request object.
     * @return Name of the realm where authentication will take place.
     */

    protected abstract String getRealm(HttpServletRequest request);

    /**
     * If authentication was successful, this method is called to inform the
     * derived class before the request is dispatched. The default
     * implementation is to do nothing.  Note that this method is not called
     * if authentication fails.
     * @param  user User who is authenticating
     * @param  request servlet request object
     */

    protected void authenticationSuccessful(String user, HttpServletRequest request) { }

    /**
     * Called when authentication fails.  Derived servlets should override this
     * method if they wish to control what data is returned on authentication failure.
     * By default, sendError() is called with status code 401.
     * @param user user for which authentication failed. May be null.
     * @param response servlet response object
     * @exception IOException when servlet fails to return authorization fail data
     */
    protected void authenticationFailure(String user, HttpServletResponse response)
            throws IOException {
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    /**
     * Does the MD5 authentication for the servlet. As soon
     * as one valid credential is supplied, subsequent credentials are not checked.
     * @return A boolean indicating whether authentication was successful
     */
    private boolean authenticate(HttpServletRequest request, HttpServletResponse response) {

        String authString = request.getHeader("Authorization");
        if (authString == null) {
            setWWWAuthenticate(request, response, null, false);
            return false;
        }
        DigestRequestHeader drh = new DigestRequestHeader(authString);
        DigestRequestHeader.Credentials[] creds = drh.getCredentials();
        // A header with no digest credentials is treated like a missing header, and a fresh
        // challenge is issued.
        if (creds == null || creds.length == 0) {
            setWWWAuthenticate(request, response, null, false);
            return false;
        }

        HttpSession hSess = request.getSession();
        // The nonce lives in the session. getSession() creates a session when none exists, and a
        // new session has no nonce, so the first request is always challenged.
        Nonce n = (Nonce) hSess.getAttribute(SESSION_ATTRIB_NONCE);

        // Credentials are not checked against a missing or expired nonce. The client must answer
        // the new nonce issued here.
        if (n == null || n.isExpired()) {
            setWWWAuthenticate(request, response,null, n != null);
            return false;
        }

        String username = null;
        int len = creds.length;
        DigestRequestHeader.Credentials cred = null;
        String alg = null;
        String qop = null;
        for (int i=0; i < len; i++) {
            cred = creds[i];
            alg = cred.getAlgorithm();
            qop = cred.getMessageQOP();
            // Only MD5 with qop "auth" is considered, and other credential entries are skipped.
            // The null checks keep the equals calls from failing on absent fields.
            if (alg != null && qop != null &&
                    cred.getAlgorithm().equals("MD5") &&
                    cred.getMessageQOP().equals("auth")) {
                username = cred.getUsername();

                // When getPassword returns null, calculateHA1 returns null, and the comparison
                // below is false. The loop then moves on to the next credential.
                String password = getPassword(username);
                // The session's own nonce is hashed, not a nonce echoed by the client, so a
                // response built on any other nonce cannot match.
                String nString = n.toString();

                byte[] HA1 = MD5Helpers.calculateHA1(
                        cred.getAlgorithm(),
                        username,
                        cred.getRealm(),
                        password,
                        nString,
                        cred.getCNonce());

                byte[] verifiedAuth =
                        MD5Helpers.calculateResponse(
                                HA1,
                                nString,
                                cred.getNonceCount(),
                                cred.getCNonce(),
                                cred.getMessageQOP(),
                                request.getMethod(),
                                cred.getDigestURI(),
                                null);

                // The client's response string is compared byte for byte with the 32 lowercase hex
                // bytes computed here.
                if (MD5Helpers.equalDigests(verifiedAuth,
                        cred.getResponse().getBytes())) {
                    // On success, the nonce object held in the session is given a new value, so
                    // the next request must use the nextnonce sent back.
                    setAuthenticationInfo(request, response, n);
                    authenticationSuccessful(username, request);
                    return true;
                }
            }
        }

        // username is the last MD5/auth credential tried, or null when none qualified.
        setWWWAuthenticate(request, response, username, false);
        return false;
    }

    /*************************************************************************
     * Use this method to set Authentication-Info headers
     */
    private void setAuthenticationInfo(
            HttpServletRequest request,
            HttpServletResponse response, // Response for the current request
            Nonce nonce                   // Nonce used
            ) {

        // This sets both a new random value and a new expiry starting from now.
        nonce.updateNonce(nonceExpiration);
        String nString = nonce.toString();

        DigestAuthenticationInfoResponseHeader header =
                new DigestAuthenticationInfoResponseHeader();
        header.setNextNonce(nString);
        response.setHeader("Authentication-Info", header.toString());
    }

    /*******************************************************************************
     * Issues a digest challenge with a new nonce and reports the failure.
     * @param request Request
     * @param response Response
     * @param user User whose authentication failed, passed on to
     * authenticationFailure. May be null.
     * @param stale Whether the challenge is flagged as stale.
     */
    private void setWWWAuthenticate(
            HttpServletRequest request,
            HttpServletResponse response,
            String user,
            boolean stale
            ) {

        String methodName = "setWWWAuthenticate";
        DSYUtilities.traceEntry(dsyClassName, methodName, null);

        DigestAuthenticateResponseHeader darh = new DigestAuthenticateResponseHeader();
        DigestAuthenticateResponseHeader.Challenge challenge = darh.newChallenge();

        String realm = getRealm(request);
        challenge.setRealm(realm);

        // Add the domains
        challenge.newDomain();
        Vector domain = getDomain(request);
        // A null domain list is advertised as "*".
        if (domain == null)
            challenge.addDomain("*");
        else {
            Enumeration e = domain.elements();
            while (e.hasMoreElements())
                challenge.addDomain(e.nextElement().toString());
        }

        // Every challenge replaces the session's nonce, so any earlier nonce stops matching.
        Nonce n = new Nonce(nonceExpiration);
        HttpSession hSess = request.getSession();
        hSess.setAttribute(SESSION_ATTRIB_NONCE, n);

        challenge.setNonce(n.toString());
        // Only a challenge replacing an expired session nonce passes true.
        challenge.setStale(DSYUtilities.getBoolean(stale));
        challenge.setAlgorithm("MD5");

        challenge.newQOPOptions();
        challenge.addQOPOption("auth");

        response.setHeader("WWW-Authenticate", darh.toString());
        // The status is set before the failure hook is called. The default hook then sends the
        // same 401 through sendError.
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        // Failures from the hook are only traced, so the caller still returns false and the
        // headers already set remain.
        try {
            authenticationFailure(user, response);
        } catch (IOException ioe) {
            DSYUtilities.traceException(dsyClassName, methodName, ioe);
        } catch (IllegalStateException ise) {
            DSYUtilities.traceException(dsyClassName, methodName, ise);
        }

        DSYUtilities.traceExit(dsyClassName, methodName, null);
    }
}
