/*
 * Defines the byte codes used to encode MDSP messages as WBXML. These are the version string, the
 * WBXML global tokens, and three tables of application tokens for tags, attributes and values. Tag
 * and attribute tokens both start at 10, so a byte such as 10 means t_ADD as a tag and a_archive
 * as an attribute. A reader must therefore know which table a byte belongs to, and the
 * WBXMLSYMMAP_ constants name those three tables.
 */
package com.ibm.mobileservices.isync;

/**
 * This interface contains constants that are used to represent XML tags and attributes in MDSP messages.
 */
public interface MDSPSymbols
{
    /** the version of the MDSP spec. required in the version header */
    static final String _MDSP_VERSION = "1.0";

    // wbxml constants
    static final int WBXMLSYMMAP_TAG = 1;
    /**
     * The three symbol-map kinds are 1 for tags, 2 for attributes and 3 for values.
     */
    static final int WBXMLSYMMAP_ATTRIBUTE = 2;
    static final int WBXMLSYMMAP_VALUE = 3;

    /** WBXML Version major/minor # */
    static final byte WBXML_v12 = 2;
    /** WBXML End tag */
    static final byte END = 1;
    /** WBXML String Inline */
    static final byte STR_I = 3;

    /** Opaque content - denotes binary data incoming */
    static final byte OPAQUE_CDATA = (byte) 0xc3;

    /* WBXML code tags section */
    static final byte t_ADD = 10;
    /**
     * Tag tokens run from 10 to 43 with no gaps. They all stay below 0x40, so the WBXML content
     * flag (0x40) and attribute flag (0x80) can be OR'd onto any tag without clashing.
     */
    static final byte t_ALERT = 11;
    static final byte t_ATOMIC = 12;
    static final byte t_COPY = 13;
    static final byte t_DATA = 14;
    static final byte t_DATA_COL = 15;
    static final byte t_DESCRIPTION = 16;
    static final byte t_DATA_ELEM = 17;
    static final byte t_DATA_ID = 18;
    static final byte t_ERROR = 19;
    static final byte t_ERROR_LIST = 20;
    static final byte t_EXECUTE = 21;
    static final byte t_GET = 22;
    static final byte t_GET_RESULT = 23;
    static final byte t_MAP = 24;
    static final byte t_MAP_ELEM = 25;
    static final byte t_MAP_OP = 26;
    static final byte t_MDSP_MESSAGE = 27;
    static final byte t_OPERATIONS = 28;
    static final byte t_PROPERTY = 29;
    static final byte t_PROPERTY_MAP = 30;
    static final byte t_REFRESH = 31;
    static final byte t_REFRESH_RESULT = 32;
    static final byte t_REMOVE = 33;
    static final byte t_SEARCH = 34;
    static final byte t_SEARCH_RESULT = 35;
    static final byte t_STATUS = 36;
    static final byte t_STRUCTURED_DATA = 37;
    static final byte t_SYNCHRONIZE = 38;
    static final byte t_UPDATE = 39;
    static final byte t_VECTOR = 40;
    static final byte t_VERSION = 41;
    static final byte t_RELATION_DATA_BLOCK = 42;
    static final byte t_SUBSET = 43;

    /* WBXML code section attributes */
    static final byte a_archive = 10;
    /**
     * Attribute tokens run from 10 to 44. In WBXML, attribute start tokens must be below 128, and
     * all of these are.
     */
    static final byte a_count = 11;
    static final byte a_data = 12;
    static final byte a_dimensions = 13;
    static final byte a_error = 14;
    static final byte a_format = 15;
    static final byte a_id = 16;
    static final byte a_map = 17;
    static final byte a_mark = 18;
    static final byte a_message = 19;
    static final byte a_message_id = 20;
    static final byte a_name = 21;
    static final byte a_operation = 22;
    static final byte a_operation_id = 23;
    static final byte a_reply = 24;
    static final byte a_replace = 25;
    static final byte a_return_address = 26;
    static final byte a_size = 27;
    static final byte a_source = 28;
    static final byte a_target = 29;
    static final byte a_type = 30;
    static final byte a_version = 31;
    static final byte a_version_format = 32;
    static final byte a_ID = 33;
    static final byte a_password = 34;
    static final byte a_unique_id = 35;
    static final byte a_session = 36;
    static final byte a_last_message = 37;
    static final byte a_xml_lang = 38;
    static final byte a_verb = 39;
    static final byte a_data_after = 40;
    static final byte a_data_before = 41;
    static final byte a_max_message_size = 42;
    static final byte a_sequence = 43;
    static final byte a_client_version = 44;

    /* WBXML code section values */
    static final byte v_user = (byte) 0x8c;
    /**
     * Value tokens start at 0x8c, at or above 128 as WBXML requires for attribute values. That is
     * why each one needs a (byte) cast, and in Java they are negative. For example, (byte) 0x8c is
     * 140 - 256 = -116, so code comparing against a raw stream value should mask it with & 0xff
     * first.
     */
    static final byte v_device = (byte) 0x8d;
    static final byte v_cumulative = (byte) 0x8e;
    static final byte v_unitary = (byte) 0x8f;

    /**
     * The result-status values run from 0x90 to 0x98, with v_mdsp_ok at 0x97.
     */
    static final byte v_mdsp_operation_not_supported = (byte) 0x90;
    static final byte v_mdsp_format_not_supported = (byte) 0x91;
    static final byte v_mdsp_not_found = (byte) 0x92;
    static final byte v_mdsp_not_authorized = (byte) 0x93;
    static final byte v_mdsp_update_conflict = (byte) 0x94;
    static final byte v_mdsp_already_exists = (byte) 0x95;
    static final byte v_mdsp_atomic_failed = (byte) 0x96;
    static final byte v_mdsp_ok = (byte) 0x97;
    static final byte v_mdsp_in_progress = (byte) 0x98;

    /**
     * The data-type values run from 0x99 to 0xa0, one for each supported column kind.
     */
    static final byte v_mdsp_string = (byte) 0x99;
    static final byte v_mdsp_short = (byte) 0x9a;
    static final byte v_mdsp_integer = (byte) 0x9b;
    static final byte v_mdsp_real = (byte) 0x9c;
    static final byte v_mdsp_double = (byte) 0x9d;
    static final byte v_mdsp_decimal = (byte) 0x9e;
    static final byte v_mdsp_date = (byte) 0x9f;
    static final byte v_mdsp_time = (byte) 0xa0;

    /**
     * The format values are 0xa1 to 0xa3, one for each supported XML format.
     */
    static final byte v_xml_mdsp = (byte) 0xa1;
    static final byte v_xml_db2 = (byte) 0xa2;
    static final byte v_xml_notes = (byte) 0xa3;

    /**
     * The encoding, null and boolean values continue from 0xa4 to 0xa9. 0xa9 is the highest token
     * in the value table.
     */
    static final byte v_char = (byte) 0xa4;
    static final byte v_int = (byte) 0xa5;
    static final byte v_base64 = (byte) 0xa6;
    static final byte v_null = (byte) 0xa7;
    static final byte v_true = (byte) 0xa8;
    static final byte v_false = (byte) 0xa9;
}
