package com.ibm.pvc.ent.us;

import com.ibm.logging.Logger;

import java.net.URL;
import java.util.Hashtable;

import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.transport.http.SOAPHTTPConnection;

/**
 * <p>This class extends <code>SOAPHTTPConnection</code> with logging and
 * default headers that are used when <code>send</code> is called without
 * headers.</p>
 */
public class UGI_SOAPHTTPConnection extends SOAPHTTPConnection
{
        private static final String COPYRIGHT
        = "Product #5724-C94,  (C) COPYRIGHT Example Corp., 2002.\n"
        + "All Rights Reserved * Licensed Materials - Property of Example Corp.\n"
        + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Non-static reference to the logger
	 */
	private transient Logger logger = null;

	/**
	 * Headers
	 */
	private Hashtable headers = null;

	/**
	 * Constructor. The only difference here with the base SOAPHTTPConnection
	 * class is that this constructor accepts Logger as a single argument 
	 * to facilitate logging by this and using class.
	 * @param logger 
	 */
	public UGI_SOAPHTTPConnection(Logger logger)
	{
		super();
		   if( logger.isLogging )
			logger.entry( 0x00004000, this, "UGI_SOAPHTTPConnection-constructor", logger );
			this.logger = logger;
			if( logger.isLogging )
				logger.exit( 0x00004000, this, "UGI_SOAPHTTPConnection-constructor" );
	}
	/**
	 * Getter - getHeaders
	 * @return Hashtable
	 */
	public Hashtable getHeaders() {
		return this.headers;
	}
	/**
	 * Setter - setHeaders
	 * @param headers
	 */
	public void setHeaders(final Hashtable headers) {
		this.headers = headers;
	}
	/**
	 * This overrides SOAPHTTPConnection send() method to check the headers
	 * and send it to base SOAPHTTPConnection send() method.
	 * @param sendTo
	 * @param action
	 * @param headers
	 * @param env
	 * @param smr
	 * @param ctx
	 * @throws SOAPException
	 */
	public void send(URL sendTo, String action, Hashtable headers, Envelope env,
		SOAPMappingRegistry smr, SOAPContext ctx) throws SOAPException
	{
		   if( logger.isLogging ) {
		     Object[] args = { sendTo, action, headers, env, smr, ctx };
		     logger.entry( 0x00004000, this, "send", args );
		   }
		   if( headers == null )
			  headers = this.headers;
		   if( logger.isLogging )
		        logger.text( 1L, this, "send", 
				     "invoking super.send call: headers={0}", headers );
		   super.send(sendTo, action, headers, env, smr, ctx);
		   if( logger.isLogging )
			     logger.exit( 0x00002000, this, "send" );
	}
}
