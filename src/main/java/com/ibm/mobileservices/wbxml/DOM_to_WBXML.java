/*
 * Serializes a DOM tree to WBXML bytes. write picks the character-set handler, clears the
 * per-instance string table and encodes the root element recursively into a separate body buffer,
 * then emits the header, the string table and the body. writeNode walks elements depth first,
 * writes text and CDATA as inline strings and skips every other node type. stringIndex and
 * writeMBInt are the shared helpers for string table offsets and lengths. The string table lives
 * in instance fields that each write resets, so one instance serves one write at a time.
 */
package com.ibm.mobileservices.wbxml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes an MDSP DOM as WBXML 1.2: tags and attribute names as MDSP_Token tokens (names not in
 * the tables as LITERAL string table references), attribute values and text as inline strings
 * in the message's character set, and elements marked by OpaqueHelper as OPAQUE data.
 */
public class DOM_to_WBXML
{
    /**
     * WBXML global token bytes. HAS_ATTRS and HAS_CONTENT are bits ORed into a tag byte, so a
     * tag's own token must fit in the low six bits. WBXML_to_DOM reads these same constants.
     */
    static final int SWITCH_PAGE = 0x00;
    static final int END = 0x01;
    static final int ENTITY = 0x02;
    static final int STR_I = 0x03;
    static final int LITERAL = 0x04;
    static final int STR_T = 0x83;
    static final int OPAQUE = 0xC3;
    static final int HAS_ATTRS = 0x80;
    static final int HAS_CONTENT = 0x40;

    private CharSetHandler csh_;
    /**
     * The string table built for the current write, and the offset already given to each literal
     * name, so a repeated name is stored only once.
     */
    private ByteArrayOutputStream strTable_ = new ByteArrayOutputStream();
    private Hashtable strIndex_ = new Hashtable();

    public DOM_to_WBXML()
    {
    }

    /**
     * Takes a ready handler so writeNode can be called without write, as for a single node. The
     * string table is then neither reset nor written out.
     */
    DOM_to_WBXML(CharSetHandler csh)
    {
        csh_ = csh;
    }

    /**
     * Writes the document with the character set of the given IANA MIBenum.
     */
    public void write(Document doc, OutputStream out, int mibEnum) throws IOException
    {
        // Each write starts a fresh string table, because offsets from an earlier document would
        // point into bytes this output never contains.
        csh_ = CharSetHandlerChooser.getCharSetHandler(mibEnum);
        strTable_.reset();
        strIndex_.clear();
        // The body is encoded first because encoding it fills the string table, and the table's
        // length must come before the body in the output.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (doc.getDocumentElement() != null)
            writeNode(doc.getDocumentElement(), body);
        out.write(2); // WBXML 1.2
        out.write(1); // unknown public identifier
        // A MIBenum of 106 takes one byte, 0x6A. 1013 takes two bytes, 0x87 0x75.
        writeMBInt(out, csh_.getMIBEnum());
        writeMBInt(out, strTable_.size());
        strTable_.writeTo(out);
        body.writeTo(out);
        out.flush();
    }

    void writeNode(Node node, OutputStream out) throws IOException
    {
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
        {
            out.write(STR_I);
            csh_.writeString(node.getNodeValue(), out);
            return;
        }
        if (node.getNodeType() != Node.ELEMENT_NODE)
            return;
        Element el = (Element) node;
        boolean opaque = OpaqueHelper.isOpaque(el);
        NamedNodeMap attrs = el.getAttributes();
        // Only attributes without the WBXML-DOM.BINARY. prefix count. Those markers describe
        // opaque data and are not written, so an element that has only markers gets no attribute
        // block.
        int attrCount = 0;
        for (int i = 0; i < attrs.getLength(); i++)
            if (!attrs.item(i).getNodeName().startsWith("WBXML-DOM.BINARY."))
                attrCount++;
        // An opaque element always gets HAS_CONTENT, even with no child nodes. Example: an element
        // with table token t, one attribute and a child is written as t | 0xC0.
        int flags = (attrCount > 0 ? HAS_ATTRS : 0) | (opaque || el.hasChildNodes() ? HAS_CONTENT : 0);
        int tag = MDSP_Token.getTagTokenForString(el.getTagName());
        // A negative token means the name is not in the tag table. The name then goes into the
        // string table, and the body holds LITERAL with the flags, followed by the name's byte
        // offset.
        if (tag < 0)
        {
            out.write(LITERAL | flags);
            writeMBInt(out, stringIndex(el.getTagName()));
        }
        else
            out.write(tag | flags);
        if (attrCount > 0)
        {
            for (int i = 0; i < attrs.getLength(); i++)
            {
                Attr attr = (Attr) attrs.item(i);
                String name = attr.getName();
                if (name.startsWith("WBXML-DOM.BINARY."))
                    continue;
                int start = MDSP_Token.getAttrStartTokenForString(name);
                if (start < 0)
                {
                    out.write(LITERAL);
                    writeMBInt(out, stringIndex(name));
                }
                else
                    out.write(start);
                // Each value is one inline string, so an empty value still writes STR_I and a
                // terminator.
                out.write(STR_I);
                csh_.writeString(attr.getValue(), out);
            }
            // END closes the attribute list before any content.
            out.write(END);
        }
        if ((flags & HAS_CONTENT) == 0)
            return;
        // For an opaque element, the decoded Base64 bytes take the place of its child nodes, which
        // are not written.
        if (opaque)
        {
            byte[] data = OpaqueHelper.getOpaqueDataForElement(el);
            out.write(OPAQUE);
            writeMBInt(out, data.length);
            out.write(data);
        }
        else
            for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling())
                writeNode(n, out);
        // Closes the content opened by HAS_CONTENT. An element without that flag ends at its tag
        // byte or at its attribute END.
        out.write(END);
    }

    /**
     * Offset of the name in the string table, adding it on first use.
     */
    private int stringIndex(String name) throws IOException
    {
        // Offsets are byte positions in strTable_. In UTF-8 a first name "abc" gets offset 0 and
        // takes 4 bytes with its terminator, so the next new name gets offset 4.
        Integer index = (Integer) strIndex_.get(name);
        if (index == null)
        {
            index = Integer.valueOf(strTable_.size());
            csh_.writeString(name, strTable_);
            strIndex_.put(name, index);
        }
        return index.intValue();
    }

    /**
     * Multi-byte integer: 7 bits a byte, most significant first, high bit set on all but the last.
     */
    static void writeMBInt(OutputStream out, int value) throws IOException
    {
        // Five 7-bit groups cover all 32 bits, and the unsigned shift lets negative values end as
        // well. Example: 300 gives the groups 44 and 2, written as 0x82 and then 0x2C.
        byte[] buf = new byte[5];
        int idx = 0;
        do
        {
            buf[idx++] = (byte) (value & 0x7f);
            value >>>= 7;
        } while (value != 0);
        while (idx > 1)
            out.write(buf[--idx] | 0x80);
        out.write(buf[0]);
    }
}
