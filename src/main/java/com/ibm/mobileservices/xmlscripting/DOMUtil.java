/*
 * Helpers for building and printing W3C DOM trees. addAttrib and newElement append a child element
 * holding a value as text or CDATA, or an empty NULL element when the value is null.
 * toStringBuffer writes an indented rendering with three spaces per level and CRLF line ends,
 * while toStringBufferNoFormat writes a compact one and normalizes line breaks in text. Both
 * escape &, < and > in text, pass CDATA through unchanged and write no DOM attributes.
 * makeMessageAboutNode builds a message naming an element by its Name attribute, or by HostIP and
 * Port for elements whose name contains Server.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.util.StrUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class DOMUtil
{
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";

    /**
     * Starts a new buffer at indentation level 0.
     */
    public static final String toString( Node el )
    {
        StringBuffer sb = new StringBuffer();
        toStringBuffer( el, sb, 0 );
        return sb.toString();
    }

    /**
     * Appends to the caller's buffer and returns its whole contents, including anything already in
     * it.
     */
    public static final String toString( Node el, StringBuffer sb )
    {
        toStringBuffer( el, sb, 0 );
        return sb.toString();
    }

    /**
     * A null value adds nothing; otherwise the value becomes a child element named key holding a
     * text node, not a DOM attribute.
     */
    public static final void addAttrib( Document doc, Node node, String key, String value )
    {
        if ( value != null )
        {
            node.appendChild( newElement( doc, key, value, false ) );
        }
    }

    /**
     * Same as the four-argument form, but cdata true wraps the value in a CDATA section instead of
     * a text node.
     */
    public static final void addAttrib( Document doc, Node node, String key, String value, boolean cdata )
    {
        if ( value != null )
        {
            node.appendChild( newElement( doc, key, value, cdata ) );
        }
    }

    /**
     * A null value is only reachable through direct callers, because addAttrib skips nulls; it
     * yields <name><NULL/></name>, which toStringBuffer prints on one line.
     */
    static final Element newElement( Document doc, String name, String value, boolean cdata )
    {
        Element el = doc.createElement( name );

        if ( value == null )
        {
            el.appendChild( doc.createElement( "NULL" ) );
        }
        else if ( !cdata )
        {
            el.appendChild( doc.createTextNode( value ) );
        }
        else
        {
            el.appendChild( doc.createCDATASection( value ) );
        }
        return el;
    }

    /**
     * Writes the subtree with no indentation or added line breaks, recursing through every child.
     */
    public static void toStringBufferNoFormat( Node aNode, StringBuffer sb )
    {
        if ( aNode.getNodeType() == Node.TEXT_NODE )
        {
            // Double newlines are collapsed before carriage returns are removed, so "a\r\n\r\nb"
            // contains no "\n\n" at the first step and ends up as "a\n\nb".
            String val = StrUtil.replace( aNode.getNodeValue(), "\n\n", '\n' );
            val = StrUtil.replace( val, '\r', "" );
            sb.append( escapeText( val ) );
            return;
        }

        if ( aNode.getNodeType() == Node.CDATA_SECTION_NODE )
        {
            sb.append( "<![CDATA[" );
            sb.append( aNode.getNodeValue() );
            sb.append( "]]>" );
            return;
        }

        sb.append( '<' );
        sb.append( aNode.getNodeName() );
        NodeList children = aNode.getChildNodes();
        int     nChildren = children.getLength();

        // Elements with children get an open and a close tag; childless ones are written
        // self-closing, e.g. <Empty/>.
        if ( nChildren > 0 )
        {
            sb.append( '>' );

            for ( int i = 0; i < children.getLength(); i++ )
                toStringBufferNoFormat( children.item( i ), sb );
            sb.append( "</" );
            sb.append( aNode.getNodeName() );
            sb.append( '>' );
        }
        else
        {
            sb.append( "/>" );
        }
    }

    /**
     * Escapes only &, < and >, which is enough for element text; quotes are left as they are.
     */
    private static String escapeText( String s )
    {
        StringBuffer b = new StringBuffer( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            if ( c == '&' )
                b.append( "&amp;" );
            else if ( c == '<' )
                b.append( "&lt;" );
            else if ( c == '>' )
                b.append( "&gt;" );
            else
                b.append( c );
        }
        return b.toString();
    }

    /**
     * The level sets indentation at level*3 spaces, e.g. level 2 gives 6 spaces; text and CDATA
     * nodes are written with no indentation.
     */
    public static void toStringBuffer( Node aNode, StringBuffer sb, int level )
    {
        if ( aNode.getNodeType() == Node.TEXT_NODE )
        {
            sb.append( escapeText( aNode.getNodeValue() ) );
            return;
        }

        if ( aNode.getNodeType() == Node.CDATA_SECTION_NODE )
        {
            sb.append( "<![CDATA[" );
            sb.append( aNode.getNodeValue() );
            sb.append( "]]>" );
            return;
        }

        NodeList children = aNode.getChildNodes();
        sb.append( StrUtil.space( level * 3 ) );
        sb.append( '<' );
        sb.append( aNode.getNodeName() );
        int     nChildren = children.getLength();

        if ( nChildren > 0 )
        {
            // A single text or CDATA child is printed inline as <Name>value</Name> plus CRLF; the
            // level passed down is ignored by the text branches.
            if ( (nChildren == 1) && ((aNode.getFirstChild().getNodeType() == Node.TEXT_NODE) || (aNode.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)) )
            {
                sb.append( '>' );
                toStringBuffer( aNode.getFirstChild(), sb, level + 1 );
                sb.append( "</" );
                sb.append( aNode.getNodeName() );
                sb.append( ">\r\n" );
            }
            else if ( aNode.getFirstChild().getNodeName().equals( "NULL" ) )
            {
                sb.append( "><" );
                sb.append( "NULL" );
                sb.append( "/></" );
                sb.append( aNode.getNodeName() );
                sb.append( ">\r\n" );
            }
            else
            {
                // Mixed or element content puts each child on its own lines one level deeper, then
                // indents the closing tag to this element's level; text children among several are
                // printed without indentation or a line break.
                sb.append( ">\r\n" );

                for ( int i = 0; i < children.getLength(); i++ )
                    toStringBuffer( children.item( i ), sb, level + 1 );
                sb.append( StrUtil.space( level * 3 ) );
                sb.append( "</" );
                sb.append( aNode.getNodeName() );
                sb.append( ">\r\n" );
            }
        }
        else
        {
            // Childless elements print as <Name/> followed by CRLF.
            sb.append( "/>" );
            sb.append( "\r\n" );
        }
    }

    /**
     * Returns desc unchanged when el is null. Example: desc "Failed", element Table with Name T1,
     * includeTag true gives "Failed\n<Table> Name = 'T1'\n".
     */
    public static String makeMessageAboutNode( String desc, Node el, boolean includeTag )
    {
        if ( el != null )
        {
            StringBuffer sb = new StringBuffer( desc );
            String       nodeName = el.getNodeName();
            if ( includeTag )
            {
                sb.append( "\n" );
                sb.append( "<" );
                sb.append( nodeName );
                sb.append( ">" );
            }

            String name = DBAccess.getStaticAttrib( el, "Name" );

            if ( (name != null) && (name.length() > 0) )
            {
                sb.append( ' ' );
                sb.append( "Name" );
                sb.append( " = '" );
                sb.append( name );
                sb.append( "'" );
            }
            else if ( nodeName.indexOf( "Server" ) != -1 )
            {
                String host = DBAccess.getStaticAttrib( el, "HostIP" );
                String port = DBAccess.getStaticAttrib( el, "Port" );
                sb.append( ' ' );
                sb.append( "HostIP" );
                sb.append( " = '" );
                sb.append( host );
                sb.append( "'" );
                sb.append( ' ' );
                sb.append( "Port" );
                sb.append( " = '" );
                sb.append( port );
                sb.append( "'" );
            }
            if ( includeTag )
                sb.append( "\n" );

            return sb.toString();
        }
        else
        {
            return desc;
        }
    }
}
