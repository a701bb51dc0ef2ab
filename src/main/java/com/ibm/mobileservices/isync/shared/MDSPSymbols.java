/*
 * Holds the token tables for encoding MDSP messages as WAP Binary XML: the symbol categories, the
 * WBXML version and global tokens, and single-byte codes for each element, attribute and
 * enumerated attribute value. An encoder writes these bytes in place of tag names, attribute names
 * and fixed values and a decoder maps them back, so both sides have to use the same table. Tag and
 * attribute codes live in separate WBXML code spaces, which is why a value such as 0x0a appears in
 * both the t_ and a_ groups.
 */
package com.ibm.mobileservices.isync.shared;

/**
 * Generated from: MDSPv1.0.dtd
 *
 */
public interface MDSPSymbols {
    /**
     * Version text of the message format, separate from the WBXML encoding version below.
     */
    public static final java.lang.String _MDSP_VERSION = "1.0";

    /*
     * WAP Binary XML Symbol Types
     */
    public static final int WBXMLSYMMAP_TAG          = 0x01;
    public static final int WBXMLSYMMAP_ATTRIBUTE    = 0x02;
    public static final int WBXMLSYMMAP_VALUE        = 0x03;

    /*
     * WAP Binary XML constants
     */
    public static final byte WBXML_v12               = (byte)0x02;

    /**
     * Global WBXML tokens: END closes the current element or attribute list, STR_I is followed by
     * an inline string ending in a zero byte, and OPAQUE is followed by a multi-byte length and
     * then that many raw bytes.
     */
    public static final byte END                      = (byte)0x01;
    public static final byte STR_I                    = (byte)0x03;
    /**
     * 0xc3 is -61 as a byte, so comparisons with unsigned input need & 0xff.
     */
    public static final byte OPAQUE_CDATA             = (byte)0xc3;

    /*
     * WAP Binary XML Element Definitions
     */
    public static final byte t_ADD                    = (byte)0x0a;
    public static final byte t_ALERT                  = (byte)0x0b;
    public static final byte t_ATOMIC                 = (byte)0x0c;
    public static final byte t_COPY                   = (byte)0x0d;
    public static final byte t_DATA                   = (byte)0x0e;
    public static final byte t_DATA_COL               = (byte)0x0f;
    public static final byte t_DESCRIPTION            = (byte)0x10;
    public static final byte t_DATA_ELEM              = (byte)0x11;
    public static final byte t_DATA_ID                = (byte)0x12;
    public static final byte t_ERROR                  = (byte)0x13;
    public static final byte t_ERROR_LIST             = (byte)0x14;
    public static final byte t_EXECUTE                = (byte)0x15;
    public static final byte t_GET                    = (byte)0x16;
    public static final byte t_GET_RESULT             = (byte)0x17;
    public static final byte t_MAP                    = (byte)0x18;
    public static final byte t_MAP_ELEM               = (byte)0x19;
    public static final byte t_MAP_OP                 = (byte)0x1a;
    /**
     * With both content and attributes this tag is written as 0x1b | 0xc0 = 0xdb.
     */
    public static final byte t_MDSP_MESSAGE           = (byte)0x1b;
    public static final byte t_OPERATIONS             = (byte)0x1c;
    public static final byte t_PROPERTY               = (byte)0x1d;
    public static final byte t_PROPERTY_MAP           = (byte)0x1e;
    public static final byte t_REFRESH                = (byte)0x1f;
    public static final byte t_REFRESH_RESULT         = (byte)0x20;
    public static final byte t_REMOVE                 = (byte)0x21;
    public static final byte t_SEARCH                 = (byte)0x22;
    public static final byte t_SEARCH_RESULT          = (byte)0x23;
    public static final byte t_STATUS                 = (byte)0x24;
    public static final byte t_STRUCTURED_DATA        = (byte)0x25;
    public static final byte t_SYNCHRONIZE            = (byte)0x26;
    public static final byte t_UPDATE                 = (byte)0x27;
    public static final byte t_VECTOR                 = (byte)0x28;
    public static final byte t_VERSION                = (byte)0x29;
    public static final byte t_RELATION_DATA_BLOCK    = (byte)0x2a;
    public static final byte t_SUBSET                 = (byte)0x2b;

    /*
     * WAP Binary XML Attribute Values
     */
    public static final byte a_archive                = (byte)0x0a;
    public static final byte a_count                  = (byte)0x0b;
    public static final byte a_data                   = (byte)0x0c;
    public static final byte a_dimensions             = (byte)0x0d;
    public static final byte a_error                  = (byte)0x0e;
    public static final byte a_format                 = (byte)0x0f;
    public static final byte a_id                     = (byte)0x10;
    public static final byte a_map                    = (byte)0x11;
    public static final byte a_mark                   = (byte)0x12;
    public static final byte a_message                = (byte)0x13;
    public static final byte a_message_id             = (byte)0x14;
    public static final byte a_name                   = (byte)0x15;
    public static final byte a_operation              = (byte)0x16;
    public static final byte a_operation_id           = (byte)0x17;
    public static final byte a_reply                  = (byte)0x18;
    public static final byte a_replace                = (byte)0x19;
    public static final byte a_return_address         = (byte)0x1a;
    public static final byte a_size                   = (byte)0x1b;
    public static final byte a_source                 = (byte)0x1c;
    public static final byte a_target                 = (byte)0x1d;
    public static final byte a_type                   = (byte)0x1e;
    public static final byte a_version                = (byte)0x1f;
    public static final byte a_version_format         = (byte)0x20;
    /**
     * a_ID (0x21) and a_id (0x10) differ only in case but are distinct codes for distinct
     * attribute names.
     */
    public static final byte a_ID                     = (byte)0x21;
    public static final byte a_password               = (byte)0x22;
    public static final byte a_unique_id              = (byte)0x23;
    public static final byte a_session                = (byte)0x24;
    public static final byte a_last_message           = (byte)0x25;
    public static final byte a_xml_lang               = (byte)0x26;
    public static final byte a_verb                   = (byte)0x27;
    public static final byte a_data_after             = (byte)0x28;
    public static final byte a_data_before            = (byte)0x29;
    public static final byte a_max_message_size       = (byte)0x2a;
    public static final byte a_sequence               = (byte)0x2b;
    public static final byte a_client_version         = (byte)0x2c;
    public static final byte a_svrgrp_id              = (byte)0x2d;
    public static final byte a_binary_length          = (byte)0x2e;
    public static final byte a_binary_format          = (byte)0x2f;
    public static final byte a_first_sub_in_sync      = (byte)0x30;
    public static final byte a_new                    = (byte)0x31;
    public static final byte a_database_type          = (byte)0x32;

    /*
     * WAP Binary XML Enumeration Values
     */
    public static final byte v_user                             = (byte)0x8c;
    public static final byte v_device                           = (byte)0x8d;
    public static final byte v_cumulative                       = (byte)0x8e;
    public static final byte v_unitary                          = (byte)0x8f;
    /**
     * Status values come first (0x90 to 0x98), then the data type names (0x99 to 0xa0), each group
     * in one unbroken range.
     */
    public static final byte v_mdsp_operation_not_supported     = (byte)0x90;
    public static final byte v_mdsp_format_not_supported        = (byte)0x91;
    public static final byte v_mdsp_not_found                   = (byte)0x92;
    public static final byte v_mdsp_not_authorized              = (byte)0x93;
    public static final byte v_mdsp_update_conflict             = (byte)0x94;
    public static final byte v_mdsp_already_exists              = (byte)0x95;
    public static final byte v_mdsp_atomic_failed               = (byte)0x96;
    public static final byte v_mdsp_ok                          = (byte)0x97;
    public static final byte v_mdsp_in_progress                 = (byte)0x98;
    public static final byte v_mdsp_string                      = (byte)0x99;
    public static final byte v_mdsp_short                       = (byte)0x9a;
    public static final byte v_mdsp_integer                     = (byte)0x9b;
    public static final byte v_mdsp_real                        = (byte)0x9c;
    public static final byte v_mdsp_double                      = (byte)0x9d;
    public static final byte v_mdsp_decimal                     = (byte)0x9e;
    public static final byte v_mdsp_date                        = (byte)0x9f;
    public static final byte v_mdsp_time                        = (byte)0xa0;
    public static final byte v_xml_mdsp                         = (byte)0xa1;
    public static final byte v_xml_db2                          = (byte)0xa2;
    public static final byte v_xml_notes                        = (byte)0xa3;
    public static final byte v_char                             = (byte)0xa4;
    public static final byte v_int                              = (byte)0xa5;
    public static final byte v_base64                           = (byte)0xa6;
    /**
     * v_null, v_true and v_false are fixed values rather than types, at the top of the table (0xa7
     * to 0xa9).
     */
    public static final byte v_null                             = (byte)0xa7;
    public static final byte v_true                             = (byte)0xa8;
    public static final byte v_false                            = (byte)0xa9;
}
