package com.ibm.mobileservices.http;

import com.ibm.mobileservices.admin.common.DSYUtilities;

/**
 * Class that implements the HTTP Digest Authentication Request Header as
 * specified in HTTP 1.1 RFC 2617.<br>
 * The digest calculations are delegated to MD5Helpers.<br>
 * A header may hold several comma separated Digest credentials.  Commas and
 * white space between the key-value pairs are skipped while parsing.
 * Parsing stops at the first key-value pair that cannot be interpreted.
 * <p>
 * The recognized keys are username, realm, nonce, uri, response,
 * algorithm, cnonce, opaque, qop and nc.</p>
 */
public class DigestRequestHeader {
    public static final String copyrightNotice =
            "Licensed Materials - Property of Acme "
            + "(c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  "
            + "US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by "
            + "GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Constant that contains a String literal of DigestRequestHeader
     * used to indicate the class name for tracing messages.
     */
    private final static String dsyClassName = "DigestRequestHeader";

    /**
     * Empty string used to detect the end of the input.
     */
    private static String EMPTY_STRING = "";

    /**
     * <p>Default constructor that creates an object with no credentials and
     * provides the ability to construct them later.</p>
     */
    public DigestRequestHeader() {
    }

    /**
     * <p>Constructor that accepts an Authorization header value string as
     * described in RFC 2617.  If the given String does not contain a scheme
     * field, then the object is represented with no credentials.</p>
     *
     * @param _header1 the Authorization header content.  Parsing stops at
     *                 the first syntax error
     */
    public DigestRequestHeader(String _header1) {
        this();
        parseHeaderString(_header1);
    }

    /**
     * Private parsing and dispatching method invoked by constructor.
     */
    private void parseHeaderString(String _input) {
        String method = "parseHeaderString";

        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(dsyClassName, method,
                    "parsing: " + _input);
        }
        DigestRequestHeader.Credentials currCredentials = null;

        boolean moreInput = (_input != null);
        while (moreInput) {
            try {
                // cut any preceding commas and white space
                while ((_input.charAt(0)) == ',') {
                    _input = _input.substring(1).trim();
                }

                if (_input.startsWith("Digest")) {
                    currCredentials = newCredentials();
                    _input = _input.substring(6).trim();
                    continue; // ===>> continue while
                } else if (currCredentials == null) {
                    moreInput = false;
                    continue;  // ===>> continue while
                }

                int len = _input.indexOf('=');
                if (len == -1) {
                    moreInput = false;  // error
                    continue; // ==>> continue while
                }

                String name = _input.substring(0, len).trim();
                _input = _input.substring(len + 1).trim();
                len = 0;

                if (name.equalsIgnoreCase("username")) {
                    len = currCredentials.parseUsername(_input);
                } else if (name.equalsIgnoreCase("realm")) {
                    len = currCredentials.parseRealm(_input);
                } else if (name.equalsIgnoreCase("nonce")) {
                    len = currCredentials.parseNonce(_input);
                } else if (name.equalsIgnoreCase("uri")) {
                    len = currCredentials.parseDigestURI(_input);
                } else if (name.equalsIgnoreCase("response")) {
                    len = currCredentials.parseResponse(_input);
                } else if (name.equalsIgnoreCase("algorithm")) {
                    len = currCredentials.parseAlgorithm(_input);
                } else if (name.equalsIgnoreCase("cnonce")) {
                    len = currCredentials.parseCNonce(_input);
                } else if (name.equalsIgnoreCase("opaque")) {
                    len = currCredentials.parseOpaque(_input);
                } else if (name.equalsIgnoreCase("qop")) {
                    len = currCredentials.parseMessageQOP(_input);
                } else if (name.equalsIgnoreCase("nc")) {
                    len = currCredentials.parseNonceCount(_input);
                } else {
                    moreInput = false;  // error
                    continue; // ==>> continue while
                }

                _input = _input.substring(len).trim();
                if ((_input == null) || (_input.equals(EMPTY_STRING))) {
                    moreInput = false;
                }

            } catch (IndexOutOfBoundsException _ioobe) {
                moreInput = false;
                DSYUtilities.traceException(dsyClassName, method, _ioobe);
            }
        }
    }

    /**
     * Allows sub-classes to introduce their own Credentials sub-class.
     *
     * @return the new Credentials instance
     */
    protected DigestRequestHeader.Credentials newCredentials() {
        DigestRequestHeader.Credentials c = new DigestRequestHeader.Credentials();
        credentials.addElement(c);
        return c;
    }


    /**
     * The Credentials created through parsing.
     */
    private java.util.Vector credentials = new java.util.Vector();

    /**
     * Returns the registered Credentials elements formatted as a comma
     * separated list of Digest credentials, or an empty string if there
     * are none.
     */
    public String toString() {
        String ret;

        java.util.Enumeration e = credentials.elements();
        if (e.hasMoreElements()) {
            StringBuffer buf = new StringBuffer();
            buf.append("Digest ");
            buf.append(((DigestRequestHeader.Credentials) (e.nextElement())).toString());
            while (e.hasMoreElements()) {
                buf.append(" , Digest " + ((Credentials) (e.nextElement())).toString());
            }
            ret = buf.toString();
        } else {
            ret = "";
        }
        if (DSYUtilities.tracingInfo()) {
            DSYUtilities.traceInfo(dsyClassName, "toString", ret);
        }
        return ret;
    }

    /**
     * Small test driver which does some harder parsing of input,
     * followed by initial assignments and formatting.
     */
    public static void
    main(String[] passedArgs) {

        DigestRequestHeader drh = new DigestRequestHeader(
                "Digest username=\"Mufasa\","
                        + "\t\t         realm=\"testrealm@host.com\","
                        + "                 nonce=\"dcd98b7102dd2f0e8b11d0f600bfb0c093\","
                        + "                 uri=\"/dir/index.html\","
                        + "                 qop=auth,"
                        + "                 nc=00000001,"
                        + "                 cnonce=\"0a4f113b\","
                        + "                 response=\"6629fae49393a05397450978507c4ef1\","
                        + "                 opaque=\"5ccc069c403ebaf9f0171e9517f40e41\"");
        System.out.println(drh.toString());
        drh = new DigestRequestHeader();
        DigestRequestHeader.Credentials c = drh.newCredentials();
        c.setUsername("joeUser");
        c.setRealm("who@where.com");
        c.setNonce("NonceString");
        c.setDigestURI("http://www.acme.example/");
        c.setResponse(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9});
        c.setAlgorithm("MD5");
        c.setCNonce("CNonceString");
        c.setOpaque("OpaqueString");
        c.setMessageQOP("auth");
        c.setNonceCount(1);
        System.out.println(drh.toString());
        drh = new DigestRequestHeader(drh.toString());
        System.out.println(drh.toString());
    }


    /**
     * Holds the attributes of a single Digest credential.
     */
    protected class Credentials {

        //
        // Input values from here on
        //

        /**
         * Attribute value used in an authentication header.
         */
        private String username;
        /**
         * Attribute value used in an authentication header.
         */
        private String realm;
        /**
         * Attribute value used in an authentication header.
         */
        private String nonce;

        /**
         * Attribute value used in an authentication header.
         */
        private String digest_uri;

        /**
         * Attribute value used in an authentication header.
         */
        private String response;

        /**
         * Attribute value used in an authentication header.
         */
        private String algorithm;
        /**
         * Attribute value used in an authentication header.
         */
        private String cnonce;
        /**
         * Attribute value used in an authentication header.
         */
        private String opaque;
        /**
         * Attribute value used in an authentication header.
         */
        private String message_qop;
        /**
         * Attribute value used in an authentication header.
         */
        private String nonce_count; // hex string

        protected Credentials() {
            username = realm = nonce = digest_uri = response = algorithm = cnonce = opaque = message_qop = nonce_count = null;
        }

        /**
         * Attributes Parsing Methods
         * =========================
         * Each method returns the number of characters consumed from the
         * input, or 0 if nothing could be parsed.
         */

        /**
         * Private parse method invoked from parent.
         */
        private int parseUsername(String _input) {
            int first = -1;
            int second = -1;

            first = _input.indexOf('\"');
            if (first == 0) {
                second = _input.indexOf('\"', 1);
                // saved string shall be left aligned
                if (second != -1) {
                    setUsername(_input.substring(1, second));
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseRealm(String _input) {
            int first = -1;
            int second = -1;

            first = _input.indexOf('\"');
            if (first == 0) {
                second = _input.indexOf('\"', 1);
                // saved string shall be left aligned
                if (second != -1) {
                    setRealm(_input.substring(1, second));
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseNonce(String _input) {
            int first = -1;
            int second = -1;

            first = _input.indexOf('\"');
            if (first == 0) {
                second = _input.indexOf('\"', 1);
                // saved string shall be left aligned
                if (second != -1) {
                    setNonce(_input.substring(1, second));
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseDigestURI(String _input) {
            int first = -1;
            int second = -1;

            // check for the asterisk form
            first = _input.indexOf('*');
            if (first == 0) {
                setDigestURI("*");
                second = first;
            } else {
                // check for quotes, saved string shall be left aligned
                first = _input.indexOf('\"');
                if (first == 0) {
                    second = _input.indexOf('\"', 1);
                    if (second != -1) {
                        setDigestURI(_input.substring(1, second));
                    }
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseResponse(String _input) {
            int first = -1;
            int second = -1;

            first = _input.indexOf('\"');
            if (first == 0) {
                second = _input.indexOf('\"', 1);
                // saved string shall be left aligned
                if (second != -1) {
                    setResponse(_input.substring(1, second));
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseAlgorithm(String _input) {
            int len = 0;

            algorithm = null;
            java.util.StringTokenizer st = new java.util.StringTokenizer(_input,
                    ", \t\n\r\f");

            if (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (quotedString(s)) {
                    s = removeQuotes(s);
                    len = 2;
                }
                setAlgorithm(s);
            }
            return (algorithm == null ? 0 : algorithm.length() + len);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseCNonce(String _input) {
            int first = -1;
            int second = -1;

            first = _input.indexOf('\"');
            if (first == 0) {
                second = _input.indexOf('\"', 1);
                // saved string shall be left aligned
                if (second != -1) {
                    setCNonce(_input.substring(1, second));
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseOpaque(String _input) {
            int first = -1;
            int second = -1;

            first = _input.indexOf('\"');
            if (first == 0) {
                second = _input.indexOf('\"', 1);
                // saved string shall be left aligned
                if (second != -1) {
                    setOpaque(_input.substring(1, second));
                }
            }
            return (second + 1);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseMessageQOP(String _input) {
            int len = 0;

            setMessageQOP(null);
            java.util.StringTokenizer st = new java.util.StringTokenizer(_input,
                    ", \t\n\r\f");

            if (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (quotedString(s)) {
                    len = 2;
                    s = removeQuotes(s);
                }
                setMessageQOP(s);
            }
            return (message_qop == null ? 0 : message_qop.length() + len);
        }

        /**
         * Private parse method invoked from parent.
         */
        private int parseNonceCount(String _input) {

            // the nonce count is exactly 8 hex characters
            if (_input.length() < 8) {
                return 0;
            }
            String s = _input.substring(0, 8);
            s = s.toLowerCase();
            char c;
            for (int i = 0; i < 8; i++) {
                c = s.charAt(i);
                if ((c >= '0' && c <= '9')
                        || (c >= 'a' && c <= 'f')) {
                    continue;
                }
                return 0;
            }
            setNonceCount(s);
            return 8;
        }

        /**
         * Formats the credential attributes as key-value pairs of a
         * Digest Authorization header.
         */
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("username=\"");
            buf.append(getUsername());
            buf.append("\", ");
            buf.append("realm=\"");
            buf.append(getRealm());
            buf.append("\", ");
            buf.append("nonce=\"");
            buf.append(getNonce());
            buf.append("\", ");
            buf.append("uri=\"");
            buf.append(getDigestURI());
            buf.append("\", ");
            buf.append("response=\"");
            buf.append(getResponse());
            buf.append('\"');

            if (algorithm != null) {
                buf.append(", ");
                buf.append("algorithm=");
                buf.append(getAlgorithm());
            }

            if (opaque != null) {
                buf.append(", ");
                buf.append("opaque=\"");
                buf.append(getOpaque());
                buf.append('\"');
            }

            if (message_qop != null && cnonce != null && nonce_count != null) {

                buf.append(", ");
                buf.append("cnonce=\"");
                buf.append(getCNonce());
                buf.append('\"');

                buf.append(", ");
                buf.append("qop=");
                buf.append(getMessageQOP());
                buf.append(", ");
                buf.append("nc=");
                buf.append(getNonceCount());
            }
            return (buf.toString());
        }

        /**
         * Uses the class attributes and generates the response authentication
         * string which is injected into the response member
         */
        protected void makeResponse(String _password, String _method) {
            byte[] ha1 = MD5Helpers.calculateHA1(
                    algorithm, username, realm, _password, nonce, cnonce);

            byte[] verifiedAuth = MD5Helpers.calculateResponse(
                    ha1, nonce, nonce_count, cnonce, message_qop,
                    _method, digest_uri, new byte[0]); // empty entity body
            response = new String(verifiedAuth);
        }

        /**
         * Method that sets the username field.
         *
         * @param _username Credentials user name
         * @return void
         */
        protected final void setUsername(String _username) {
            username = _username;
        }

        /**
         * Method that retrieves the username field.
         *
         * @return The username as a String
         */
        protected final String getUsername() {
            return username;
        }

        /**
         * Method that sets the realm field.
         *
         * @param _newRealm The realm string value from the authorization header
         * @return void
         */
        protected final void setRealm(String _newRealm) {
            realm = _newRealm;
        }

        /**
         * Method that retrieves the realm field.
         *
         * @return The realm as a String
         */
        protected final String getRealm() {
            return realm;
        }

        /**
         * Method that sets the nonce field.
         *
         * @param _newNonce The nonce string value from the authorization header
         * @return void
         */
        protected final void setNonce(String _newNonce) {
            nonce = _newNonce;
        }

        /**
         * Method that retrieves the nonce field.
         *
         * @return The nonce as a String
         */
        protected final String getNonce() {
            return nonce;
        }

        /**
         * Method that sets the digest_uri field.
         *
         * @param _newDigestURI The URI portion of the Request-Line
         * @return void
         */
        protected final void setDigestURI(String _newDigestURI) {
            digest_uri = _newDigestURI;
        }

        /**
         * Method that retrieves the digest_uri field.
         *
         * @return The digest_uri as a String
         */
        protected final String getDigestURI() {
            return digest_uri;
        }

        /**
         * Method that sets the given digested response field.
         *
         * @param _digested MD5 digest of the response
         * @return void
         */
        protected final void setResponse(byte[] _digested) {
            byte[] b = MD5Helpers.bytesToHex(_digested);
            if (b != null) {
                response = new String(b);
            } else {
                response = "";
            }
        }

        /**
         * Method that sets the pre-hex coded response field from a string.
         * This method pads the field with leading zeros to be 32 characters
         * long if shorter and keeps only the last 32 characters.
         *
         * @param _lhex32 The 32-character MD5 digest hex-coded.
         * @return void
         */
        protected final void setResponse(String _lhex32) {
            while (_lhex32.length() < 32) {
                _lhex32 = "0" + _lhex32;
            }
            response = _lhex32.substring(_lhex32.length() - 32);
        }

        /**
         * Method that returns the pre-hex coded response field as a string.
         *
         * @return The 32-character MD5 digest hex-coded.
         */
        protected final String getResponse() {
            return response;
        }

        /**
         * Method that sets the algorithm field.
         *
         * @param _newAlgorithm The algorithm from the authorization header.
         *                      Expected values are MD5 and MD5-Sess
         * @return void
         */
        protected final void setAlgorithm(String _newAlgorithm) {
            algorithm = flattenWhiteSpace(_newAlgorithm);
        }

        /**
         * Method that returns the algorithm field.
         *
         * @return the algorithm as a String
         */
        protected final String getAlgorithm() {
            return algorithm;
        }

        /**
         * Method that sets the cnonce field.
         *
         * @param _newCNonce The CNonce string value from the authorization header.
         * @return void
         */
        protected final void setCNonce(String _newCNonce) {
            cnonce = _newCNonce;
        }

        /**
         * Method that retrieves the CNonce field.
         *
         * @return The CNonce as a String
         */
        protected final String getCNonce() {
            return cnonce;
        }

        /**
         * Method to set the opaque ascii string field.
         *
         * @param _newOpaque The opaque string value from the authorization header.
         * @return void
         */
        protected final void setOpaque(String _newOpaque) {
            opaque = _newOpaque;
        }

        /**
         * Method that retrieves the opaque field.
         *
         * @return The opaque as a String
         */
        protected final String getOpaque() {
            return opaque;
        }

        /**
         * Method that sets the qop field.
         * The input String is flattened of any white spaces between letters.
         *
         * @param qop The qop from the authorization header.
         *            Expected values are auth, auth-int
         * @return void
         */
        protected final void setMessageQOP(String qop) {
            message_qop = flattenWhiteSpace(qop);
        }

        /**
         * Method that returns the qop field.
         *
         * @return the qop as a String
         */
        protected final String getMessageQOP() {
            return message_qop;
        }

        /**
         * Method that sets the nc field.  The count is
         * converted to a hex string padded with zeros to 8 characters.
         *
         * @param _count The 32-bit value
         * @return void
         */
        protected final void setNonceCount(int _count) {
            String s;
            s = Integer.toHexString(_count);
            while (s.length() < 8) {
                s = "0" + s;
            }
            nonce_count = s;
        }

        /**
         * Method that sets the nc field, expected to be a lowercase
         * 8-character hex ascii string.
         *
         * @return void
         */
        protected final void setNonceCount(String _newNonceCount) {
            nonce_count = _newNonceCount;
        }

        /**
         * Method that returns the nc field.
         *
         * @return the nc as an 8-character hex ascii string
         */
        protected final String getNonceCount() {
            return nonce_count;
        }

        /**
         * Determines whether a string is enclosed in quotation marks.
         *
         * @param s the info param
         * @return true, if <code>s</code> starts with a quotation mark and ends with a quotation mark
         */
        private boolean quotedString(String s) {
            return (s != null &&
                    s.length() >= 2 &&
                    s.startsWith("\"") &&
                    s.endsWith("\""));
        }

        /**
         * Returns a copy of a given String with the first and the last character removed.
         * Use this method after calling <code>quotedString</code> to remove quotes.
         * @see #quotedString
         *
         * @param s the info param
         * @return s without quotation marks
         */
        private String removeQuotes(String s) {
            return s.substring(1, s.length() - 1);
        }

        /**
         * Creates a copy of the given String omitting all characters at or
         * below ASCII 32.
         *
         * @param s the info param
         * @return s without white spaces
         */
        private String flattenWhiteSpace(String s) {
            if (s == null) {
                return null;
            }
            int len = s.length();
            StringBuffer buf = new StringBuffer(len);

            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);
                if (c > 0x20) {
                    buf.append(c);
                }
            }
            return buf.toString();
        }
    }

    /**
     * Returns the registered credentials, or null if there are none.
     */
    protected DigestRequestHeader.Credentials[] getCredentials() {
        int len = credentials.size();
        if (len < 1) {
            return null;
        }
        Credentials[] c = new Credentials[len];
        for (int i = 0; i < len; i++) {
            c[i] = (Credentials) credentials.elementAt(i);
        }
        return c;
    }


}
