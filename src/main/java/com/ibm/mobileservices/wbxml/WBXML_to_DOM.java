/*
 * Decodes a WBXML byte stream into a new DOM Document in one parse call, which must come before
 * getDocument or getMIBEnum return the message's values. parse reads the header and the whole
 * string table into memory, then hands the first token to readElement. readElement recurses
 * through readAttributes and readContent. All the readers share the stream and the character-set
 * handler held in fields, so bytes are consumed strictly in stream order. Token bytes pass through
 * readToken, integers through readMBInt, and names through lookup or tableString.
 */
package com.ibm.mobileservices.wbxml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads a WBXML MDSP message (header, string table, body) into a DOM. Tags and attribute names
 * come from MDSP_Token, inline strings are decoded with the character set named in the header,
 * and OPAQUE data is put on its element through OpaqueHelper.
 */
public class WBXML_to_DOM
{
    private Document document_;
    private int mibEnum_ = 106;
    private CharSetHandler csh_;
    private byte[] strTable_;
    private DataInputStream in_;

    public void parse(InputStream in) throws IOException
    {
        in_ = new DataInputStream(in);
        // Header order is version, public identifier, charset and string table length. Every field
        // after the version is a multi-byte integer.
        int version = in_.readUnsignedByte();
        // A public identifier of 0 is followed by a string table index, which is read and dropped.
        if (readMBInt() == 0)
            readMBInt(); // public identifier given as a string table index
        // For version 0 no charset field is read, and UTF-8 (106) is assumed.
        mibEnum_ = version > 0 ? readMBInt() : 106;
        csh_ = CharSetHandlerChooser.getCharSetHandler(mibEnum_);
        // The whole string table is read before the body, because STR_T and LITERAL refer to it by
        // byte offset.
        strTable_ = new byte[readMBInt()];
        in_.readFully(strTable_);
        try
        {
            document_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (Exception e)
        {
            // A parser configuration failure becomes an IOException, so parse throws only that
            // checked type.
            throw new IOException(e.toString());
        }
        // Only one root element is read. Bytes after its END stay in the stream unread.
        int tok = readToken();
        document_.appendChild(readElement(tok));
    }

    public Document getDocument()
    {
        return document_;
    }

    /**
     * Character set (IANA MIBenum) named in the message header.
     */
    public int getMIBEnum()
    {
        return mibEnum_;
    }

    private Element readElement(int tok) throws IOException
    {
        String name;
        // The low six bits hold the tag and the two high bits hold the flags. Example: 0xC4 is
        // LITERAL with attributes and content, and 0x45 is table tag 5 with content only.
        if ((tok & 0x3F) == DOM_to_WBXML.LITERAL)
            name = tableString(readMBInt());
        else
            name = lookup(0, tok & 0x3F);
        Element el = document_.createElement(name);
        // Attributes are read before content because the writer puts them in that order.
        if ((tok & DOM_to_WBXML.HAS_ATTRS) != 0)
            readAttributes(el);
        if ((tok & DOM_to_WBXML.HAS_CONTENT) != 0)
            readContent(el);
        return el;
    }

    private void readAttributes(Element el) throws IOException
    {
        String name = null;
        StringBuffer value = null;
        for (int t = readToken(); t != DOM_to_WBXML.END; t = readToken())
        {
            // LITERAL, or a byte from 5 to 127, starts a new attribute. Any other token adds to
            // the current value, so one value may be built from several pieces.
            if (t == DOM_to_WBXML.LITERAL || (t > DOM_to_WBXML.LITERAL && t < 128))
            {
                // The previous attribute is stored only now, once all its value pieces have been
                // read.
                if (name != null)
                    el.setAttribute(name, value.toString());
                name = t == DOM_to_WBXML.LITERAL ? tableString(readMBInt()) : lookup(1, t);
                value = new StringBuffer();
                continue;
            }
            // A value token that arrives before any attribute start cannot be placed, so parsing
            // stops.
            if (name == null)
                throw new IOException("WBXML attribute value without a name");
            if (t == DOM_to_WBXML.STR_I)
                value.append(csh_.readString(in_));
            else if (t == DOM_to_WBXML.STR_T)
                value.append(tableString(readMBInt()));
            else if (t == DOM_to_WBXML.ENTITY)
                value.appendCodePoint(readMBInt());
            else
                value.append(lookup(2, t));
        }
        // The last attribute has no start token after it, so it is stored here, at END.
        if (name != null)
            el.setAttribute(name, value.toString());
    }

    private void readContent(Element el) throws IOException
    {
        // Adjacent string and entity tokens join into one text node. Opaque chunks collect
        // separately.
        StringBuffer text = new StringBuffer();
        ByteArrayOutputStream opaque = null;
        for (int t = readToken(); t != DOM_to_WBXML.END; t = readToken())
        {
            if (t == DOM_to_WBXML.STR_I)
                text.append(csh_.readString(in_));
            else if (t == DOM_to_WBXML.STR_T)
                text.append(tableString(readMBInt()));
            else if (t == DOM_to_WBXML.ENTITY)
                text.appendCodePoint(readMBInt());
            else if (t == DOM_to_WBXML.OPAQUE)
            {
                // OPAQUE is a length followed by that many raw bytes. Several chunks in one
                // element are joined in order.
                byte[] data = new byte[readMBInt()];
                in_.readFully(data);
                if (opaque == null)
                    opaque = new ByteArrayOutputStream();
                opaque.write(data);
            }
            else
            {
                // Pending text is added before the child, so text and child elements keep their
                // stream order.
                flushText(el, text);
                el.appendChild(readElement(t));
            }
        }
        flushText(el, text);
        // The opaque bytes are attached after all other content, as one Base64 text node together
        // with the length and format attributes.
        if (opaque != null)
            OpaqueHelper.setOpaqueDataForElement(opaque.toByteArray(), 0, opaque.size(), el, document_);
    }

    private void flushText(Element el, StringBuffer text)
    {
        if (text.length() > 0)
        {
            el.appendChild(document_.createTextNode(text.toString()));
            text.setLength(0);
        }
    }

    /**
     * Next token, passing over code page switches (MDSP uses page 0 only).
     */
    private int readToken() throws IOException
    {
        // A SWITCH_PAGE byte is followed by a page number, which is read and dropped, and then by
        // the real token.
        int t = in_.readUnsignedByte();
        while (t == DOM_to_WBXML.SWITCH_PAGE)
        {
            in_.readUnsignedByte();
            t = in_.readUnsignedByte();
        }
        return t;
    }

    private String lookup(int group, int token) throws IOException
    {
        String s;
        try
        {
            // Group 0 is tags, group 1 is attribute starts and group 2 is attribute values.
            s = group == 0 ? MDSP_Token.getStringForTagToken(token)
                : group == 1 ? MDSP_Token.getStringForAttrStartToken(token)
                : MDSP_Token.getStringForAttrValueToken(token);
        }
        catch (Exception e)
        {
            // An exception from the token tables and a missing entry both end as the same
            // IOException, which names the token in hex.
            s = null;
        }
        if (s == null)
            throw new IOException("unknown WBXML token 0x" + Integer.toHexString(token));
        return s;
    }

    private String tableString(int offset) throws IOException
    {
        // An offset outside the table is rejected before any read.
        if (offset < 0 || offset >= strTable_.length)
            throw new IOException("WBXML string table index out of range: " + offset);
        // Reads from the offset up to the next terminator. A table with no terminator after the
        // offset gives an "unterminated string" IOException from readString.
        return csh_.readString(new ByteArrayInputStream(strTable_, offset, strTable_.length - offset));
    }

    private int readMBInt() throws IOException
    {
        int value = 0;
        int b;
        do
        {
            b = in_.readUnsignedByte();
            // Each byte adds seven bits, and a set high bit means more bytes follow. Example: 0x87
            // 0x75 gives 7 * 128 + 117 = 1013.
            value = (value << 7) | (b & 0x7f);
        } while ((b & 0x80) != 0);
        return value;
    }
}
