/*
 * Writes a DOM Document to a byte stream as XML text, using the default JAXP identity transformer.
 */
package com.ibm.mobileservices.client.dom;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM as XML text (UTF-8).
 */
public class DOM_to_XML
{
    public void write(Document doc, OutputStream out) throws IOException
    {
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (Exception e)
        {
            // Every transformation failure becomes an IOException, which keeps only the cause's
            // toString text as its message.
            throw new IOException(e.toString());
        }
        out.flush();
    }
}
