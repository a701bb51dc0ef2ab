package com.ibm.mobileservices.wbxml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Size in bytes of a document (header included) or of a node as DOM_to_WBXML writes it.
 */
public class WbxmlSizeEstimator
{
    private CharSetHandler csh_;

    public WbxmlSizeEstimator(CharSetHandler csh)
    {
        csh_ = csh;
    }

    public int estimate(Node node)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            if (node instanceof Document)
                new DOM_to_WBXML().write((Document) node, out, csh_.getMIBEnum());
            else
                new DOM_to_WBXML(csh_).writeNode(node, out);
        }
        catch (IOException e)
        {
            // a ByteArrayOutputStream does not fail; an unencodable string counts as written so far
        }
        return out.size();
    }
}
