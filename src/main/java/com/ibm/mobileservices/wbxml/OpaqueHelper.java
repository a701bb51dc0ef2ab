package com.ibm.mobileservices.wbxml;

import java.util.Base64;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Opaque (binary) WBXML content is held in the DOM as the Base64 text of its element, which is
 * marked by the attributes WBXML-DOM.BINARY.LENGTH (byte count) and WBXML-DOM.BINARY.FORMAT.
 */
public class OpaqueHelper
{
    public static final String BINARY_LENGTH = "WBXML-DOM.BINARY.LENGTH";
    public static final String BINARY_FORMAT = "WBXML-DOM.BINARY.FORMAT";
    public static final String FORMAT_BASE64 = "base64";

    public static boolean isOpaque(Element el)
    {
        return el.getAttribute(BINARY_LENGTH).length() != 0;
    }

    /**
     * Returns the bytes held by the element, or an empty array when it holds none.
     */
    public static byte[] getOpaqueDataForElement(Element el)
    {
        StringBuffer text = new StringBuffer();
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(n.getNodeValue());
        return Base64.getMimeDecoder().decode(text.toString());
    }

    public static void setOpaqueDataForElement(byte[] data, int off, int len, Element el, Document doc)
    {
        el.setAttribute(BINARY_LENGTH, Integer.toString(len));
        el.setAttribute(BINARY_FORMAT, FORMAT_BASE64);
        byte[] part = new byte[len];
        System.arraycopy(data, off, part, 0, len);
        el.appendChild(doc.createTextNode(Base64.getEncoder().encodeToString(part)));
    }
}
