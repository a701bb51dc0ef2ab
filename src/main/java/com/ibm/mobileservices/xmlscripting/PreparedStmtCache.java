/*
 * Keeps StatementHolder objects keyed by tag, each built from a query text and the current
 * connection, and hands out their PreparedStatements. Statements are loaded in bulk from a
 * properties resource or added one at a time. An unknown tag is added on demand with getSql(tag)
 * as its query, which by default is the tag itself. When a holder yields no statement, every
 * holder is rebuilt on a fresh connection from DSYDatabase using its stored text. Methods that
 * read or change the map are synchronized on the cache.
 */
package com.ibm.mobileservices.xmlscripting;

import com.ibm.mobileservices.admin.common.DSYUtilities;
import com.ibm.mobileservices.admin.server.DSYDatabase;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

class PreparedStmtCache
{
    /**
     * Initial capacity 50; the whole map is replaced during a rebuild, so enumerations obtained
     * earlier from elements() or keys() still refer to the old map.
     */
    Hashtable  stmtList = new Hashtable( 50 );
    /**
     * May be replaced in getPreparedStatement; only holders created after the replacement use the
     * new connection.
     */
    Connection conn;
    public static final String  copyrightNotice
            = "Licensed Materials - Property of Northwind (c) Copyright Northwind Ltd. 1999, 2003     "
              + "All Rights Reserved.  US Government Users Restricted Rights - "
              + "Use, duplication or disclosure restricted by GSA ADP Schedule "
              + "Contract with Northwind Ltd.";

    /**
     * PreparedStmtCache constructor.
     *
     */
    PreparedStmtCache( Connection aConn ) throws Exception
    {
        conn = aConn;
    }

    /**
     * Returns the fixed resource name sql.properties; being public and non-final, it can be
     * overridden.
     */
    public String getSqlFileName()
    {
        return "sql.properties";
    }

    /**
     * Adds a statement for every key/query pair of the given properties resource.
     */
    public synchronized void addStatements( String resourceName ) throws Exception
    {
        // Under Class.getResourceAsStream rules, the name is resolved relative to this class's
        // package unless it starts with '/'.
        InputStream is = getClass().getResourceAsStream( resourceName );

        // Create Properties
        Properties p = new Properties();

        try
        {
            p.load( is );
        }
        finally
        {
            is.close();
        }

        Enumeration keys = p.keys();
        Enumeration values = p.elements();
        String      k;
        String      v;

        // Each key is paired with the value from the parallel enumeration; addStatement replaces
        // any holder already stored under the same tag.
        while ( keys.hasMoreElements() )
        {
            k = (String)keys.nextElement();
            v = (String)values.nextElement();
            addStatement( k, v );
        }
    }

    public synchronized void addStatement( String tag, String query )
    {
        // The holder is built at once with whatever connection the cache holds at this moment.
        stmtList.put( tag, new StatementHolder( tag, query, conn ) );
    }

    public synchronized Enumeration elements()
    {
        return stmtList.elements();
    }

    public synchronized Enumeration keys()
    {
        return stmtList.keys();
    }

    public synchronized PreparedStatement getPreparedStatement( String tag ) throws SQLException
    {
        StatementHolder sh = (StatementHolder)stmtList.get( tag );

        if ( sh != null )
        {
            PreparedStatement aStatement = sh.getPreparedStatement();
            if( aStatement == null )
            {
                // recreate every holder on a fresh connection, keeping its stored query
                Hashtable oldList = stmtList;
                stmtList = new Hashtable( 50 );
                // connection could be closed
                conn = DSYDatabase.getSingleInstance().getConnection();
                Enumeration oldKeys = oldList.keys();
                while ( oldKeys.hasMoreElements() )
                {
                    String k = (String)oldKeys.nextElement();
                    addStatement( k, ((StatementHolder)oldList.get( k )).getStatementText() );
                }
                // After the rebuild, the statement returned may still be null.
                sh = (StatementHolder)stmtList.get( tag );
                if ( sh != null )
                {
                    aStatement =  sh.getPreparedStatement();
                }
            }
            // Tracing happens only on the path for an existing tag; the on-demand path below
            // returns without tracing.
            if ( DSYUtilities.tracingInfo() )
            {
                DSYUtilities.traceInfo( this.getClass().getName(), "getPreparedStatement", "\nRetrieving prepared statement:\n" + tag );
            }
            return aStatement;
        }
        else
        {
            // With the default getSql, a call such as getPreparedStatement("SELECT 1 FROM T")
            // stores a holder under that text and uses the same text as its query.
            addStatement ( tag, getSql(tag));
            sh = (StatementHolder)stmtList.get( tag );
            if ( sh != null )
            {
                PreparedStatement aStatement = sh.getPreparedStatement();
                return aStatement;
            }
        }
        return null;
    }

    public synchronized boolean hasStatement( String tag )
    {
        StatementHolder sh = (StatementHolder)stmtList.get( tag );

        if ( sh == null )
        {
            return false;
        }
        else
        {
            return sh.hasStatement();
        }
    }

    public synchronized String getStatementText( String tag )
    {
        StatementHolder sh = (StatementHolder)stmtList.get( tag );

        if ( sh == null )
        {
            // An unknown tag is returned as its own text, matching the default getSql.
            return tag; // default
        }
        else
        {
            return sh.getStatementText();
        }
    }
    
    // allow override
    public String getSql( String tag )
    {
        // Subclasses can map tags to query text here; it is consulted only for tags not yet in the
        // map.
        return tag;
    }

    /**
     * Entries stay in the map after closing; if one close throws, the holders after it are not
     * closed.
     */
    public synchronized void closeAll() throws SQLException
    {
        Enumeration enumeration = stmtList.elements();

        while ( enumeration.hasMoreElements() )
        {
            StatementHolder sh = (StatementHolder)enumeration.nextElement();

            sh.close();
        }
    }
}
