/*
 * Resolves external entities for SAX parsers from memory. A system id ending in mdas3.dtd is read
 * from this class's package resources on every call, without caching. Other entities are
 * downloaded once from their system id URL and kept as bytes, keyed by public id or, when there is
 * none, by system id; later calls replay the bytes as a new stream. The method is synchronized, so
 * only one thread reads or fills the cache at a time.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.util.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class DTDMemoryCache implements EntityResolver
{
    /**
     * Maps the key string to the entity's complete byte content; nothing in this class removes
     * entries.
     */
    private Hashtable cache = new Hashtable();
    /**
     * Read once at construction, so later changes to the info tracing setting do not affect this
     * instance.
     */
    private boolean traceInfo = DSYUtilities.tracingInfo();

    public synchronized InputSource resolveEntity( String publicIdP, String systemIdP ) throws SAXException
    {
        if ( traceInfo )
        {
            System.out.println( "Public ID: " + publicIdP );
            System.out.println( "System ID: " + systemIdP );
        }
        
        // serve mdas3.dtd from the resources of this package
        if (systemIdP != null && systemIdP.trim().endsWith( "mdas3.dtd" ) )
        {
            InputStream stream = this.getClass().getResourceAsStream("mdas3.dtd");
            if(stream == null)
            {
                throw new SAXException( StrUtil.getTextMessage( "X_DtdNtFnd", "mdas3.dtd" ) );
            }
            
            return new InputSource(stream);
        }

        // entities without a public id are cached by their system id
        String cacheKey = (publicIdP != null) ? publicIdP : systemIdP;
        // When both ids are null, nothing is looked up here or stored later.
        byte[] resultP = (cacheKey != null) ? (byte[])cache.get( cacheKey ) : null;
        if ( resultP == null ) {
            try {
                if ( traceInfo )
                {
                    DSYUtilities.traceInfo( this.getClass().getName(), "resolveEntity", "Public Id = " + publicIdP );
                    DSYUtilities.traceInfo( this.getClass().getName(), "resolveEntity", "System Id = " + systemIdP );
                }
                // The system id must be an absolute URL; a relative one throws
                // MalformedURLException, which the catch below wraps in a SAXException like any
                // other read failure.
                URL urlP = new URL( systemIdP );
                InputStream isP = urlP.openStream();
                ByteArrayOutputStream baosP = new ByteArrayOutputStream();
                byte[] bufferP = new byte[1024];
                int read;
                try {
                    // Reads in 1024-byte chunks until read returns -1; the finally closes the
                    // stream even if a read fails.
                    while ( (read = isP.read( bufferP )) > -1 )
                        baosP.write( bufferP, 0, read );
                } finally {
                    isP.close();
                }
                resultP = baosP.toByteArray();
                // The entry is stored only after a complete read, so a failed download leaves no
                // entry and is retried on the next call.
                if ( cacheKey != null )
                    cache.put( cacheKey, resultP );
            }
            catch( Exception eP ) 
            {
                if ( DSYUtilities.tracingException() )
                {
                    DSYUtilities.traceException( this.getClass().getName(), "resolveEntity", eP );
                    DSYUtilities.traceInfo( this.getClass().getName(), "resolveEntity", "Public Id was '" + publicIdP + "'" );
                    DSYUtilities.traceInfo( this.getClass().getName(), "resolveEntity", "System Id was '" + systemIdP + "'" );
                }
                throw new SAXException( eP );
            }
        }
        
        // A new stream is made on each call, so every parser reads the cached bytes from the
        // start.
        return new InputSource( new ByteArrayInputStream( resultP ) );
    }
}
