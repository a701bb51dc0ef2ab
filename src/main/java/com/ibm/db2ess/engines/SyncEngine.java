package com.ibm.db2ess.engines;

import com.ibm.db2ess.transports.TransportSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Engines (many times referred to as devices) use this interface to perform
 * their core, device dependent sync operations.
 */
public interface SyncEngine {
    //---------
    // constants
    //---------
    //******************************************************************
    // The key string that represents the content type being processed (text,
    // binary, etc).
    //******************************************************************
    public static final String KEY_CTYPE = "key.content.type";
    //******************************************************************
    // The key string that represents the content length being processed.
    //******************************************************************
    public static final String KEY_CLEN = "key.content.length";
    //******************************************************************
    // This defines the key for the pool of worker threads.
    //******************************************************************
    public static final String KEY_THREADPOOL = "threadpool";

    /**
     * Fields in an interface are implicitly public static final, so every engine sees the same key
     * strings. Maps compare these keys by value. init declares Exception, so a caller must handle
     * any checked failure from engine setup. process returns a Map.
     */
    public static final String copyrightNotice =
            "Licensed Materials - Property of IBM " +
                    "(c) Copyright IBM Corp. 1999, 2003 " +
                    "    All Rights Reserved.  US Government Users Restricted Rights - " +
                    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
                    "Contract with IBM Corp.";
    //=================================================================
    // METHODS ENGINES WILL IMPLEMENT
    //=================================================================

    // ---------------------------------------------------------------------------------------
    // NAME:       init
    // OVERVIEW:   init the engine
    // ---------------------------------------------------------------------------------------
    void init(Map engineCfg, Map contentCfg) throws Exception;

    // ---------------------------------------------------------------------------------------
    // NAME:       destroy
    // OVERVIEW:   destroy the engine
    // ---------------------------------------------------------------------------------------
    void destroy();

    // ---------------------------------------------------------------------------------------
    // NAME:       preProcess
    // OVERVIEW:   pre-process hook
    // ---------------------------------------------------------------------------------------
    void preProcess(TransportSession xportSession, Map nvps);

    // ---------------------------------------------------------------------------------------
    // NAME:       hasMandatoryNVP
    // OVERVIEW:   does this engine have any mandatory name-value pairs?
    // ---------------------------------------------------------------------------------------
    boolean hasMandatoryNVP(Map nvps);

    // ---------------------------------------------------------------------------------------
    // NAME:       process
    // OVERVIEW:   engines use as their core processing routine
    // ---------------------------------------------------------------------------------------
    Map process(TransportSession session, InputStream in,
                OutputStream out, Map nvps);

    // ---------------------------------------------------------------------------------------
    // NAME:       postProcess
    // OVERVIEW:   this routine is called after invoking the process() method of the engine.
    // ---------------------------------------------------------------------------------------
    void postProcess(TransportSession xportSession, Map nvps);
}
