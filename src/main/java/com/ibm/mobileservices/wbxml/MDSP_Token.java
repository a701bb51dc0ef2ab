/*
 * Maps the names of MDSP tags, attribute names and attribute values to small integer tokens and
 * back, in both directions. Each of the three groups has a Hashtable from string to Integer and a
 * String array indexed by token. The static initializer fills all six tables when the class loads.
 * The three token ranges are looked up in separate tables, so the same number can mean different
 * things: 16 is the DESCRIPTION tag but the "id" attribute. String lookups return -1 for null or
 * unknown input. Token lookups return null for out-of-range or unassigned tokens.
 */
package com.ibm.mobileservices.wbxml;

import java.util.Hashtable;

/**
 * MDSP_Token - Token Generation Class.
 */
public class MDSP_Token
{
    private static final String copyrightNotice= "Licensed Materials - Property of Example Corp. (c) Copyright Example Corp. 1999, 20021     All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private static final boolean DEBUG= false;
    
    /**
     * Tag tokens run from 10 to 43. maxTagEnum (44) is one past the last token and sets the length
     * of TagToString, so indices 0 to 9 stay null.
     */
    private static final int minTagEnum= 10;
    public static final int ti_ADD= 10;
    public static final int ti_ALERT= 11;
    public static final int ti_ATOMIC= 12;
    public static final int ti_COPY= 13;
    public static final int ti_DATA= 14;
    public static final int ti_DATA_COL= 15;
    public static final int ti_DESCRIPTION= 16;
    public static final int ti_DATA_ELEM= 17;
    public static final int ti_DATA_ID= 18;
    public static final int ti_ERROR= 19;
    public static final int ti_ERROR_LIST= 20;
    public static final int ti_EXECUTE= 21;
    public static final int ti_GET= 22;
    public static final int ti_GET_RESULT= 23;
    public static final int ti_MAP= 24;
    public static final int ti_MAP_ELEM= 25;
    public static final int ti_MAP_OP= 26;
    public static final int ti_MDSP_MESSAGE= 27;
    public static final int ti_OPERATIONS= 28;
    public static final int ti_PROPERTY= 29;
    public static final int ti_PROPERTY_MAP= 30;
    public static final int ti_REFRESH= 31;
    public static final int ti_REFRESH_RESULT= 32;
    public static final int ti_REMOVE= 33;
    public static final int ti_SEARCH= 34;
    public static final int ti_SEARCH_RESULT= 35;
    public static final int ti_STATUS= 36;
    public static final int ti_STRUCTURED_DATA= 37;
    public static final int ti_SYNCHRONIZE= 38;
    public static final int ti_UPDATE= 39;
    public static final int ti_VECTOR= 40;
    public static final int ti_VERSION= 41;
    public static final int ti_RELATION_DATA_BLOCK= 42;
    public static final int ti_SUBSET= 43;
    private static final int maxTagEnum= 44;
    /**
     * Attribute-name tokens run from 10 to 49 and reuse the same numbers as the tag tokens.
     * maxAttrStartEnum (50) sizes AttrStartToString, so a new name token must stay below it or the
     * array write in the initializer throws ArrayIndexOutOfBoundsException.
     */
    private static final int minAttrStartEnum= 10;
    public static final int ai_archive= 10;
    public static final int ai_count= 11;
    public static final int ai_data= 12;
    public static final int ai_dimensions= 13;
    public static final int ai_error= 14;
    public static final int ai_format= 15;
    public static final int ai_id= 16;
    public static final int ai_map= 17;
    public static final int ai_mark= 18;
    public static final int ai_message= 19;
    public static final int ai_message_id= 20;
    public static final int ai_name= 21;
    public static final int ai_operation= 22;
    public static final int ai_operation_id= 23;
    public static final int ai_reply= 24;
    public static final int ai_replace= 25;
    public static final int ai_return_address= 26;
    public static final int ai_size= 27;
    public static final int ai_source= 28;
    public static final int ai_target= 29;
    public static final int ai_type= 30;
    public static final int ai_version= 31;
    public static final int ai_version_format= 32;
    public static final int ai_ID= 33;
    public static final int ai_password= 34;
    public static final int ai_unique_id= 35;
    public static final int ai_session= 36;
    public static final int ai_last_message= 37;
    public static final int ai_xml_lang= 38;
    public static final int ai_verb= 39;
    public static final int ai_data_after= 40;
    public static final int ai_data_before= 41;
    public static final int ai_max_message_size= 42;
    public static final int ai_sequence= 43;
    public static final int ai_client_version= 44;
    public static final int ai_svrgrp_id= 45;
    public static final int ai_binary_length= 46;
    public static final int ai_binary_format= 47;
    public static final int ai_first_sub_in_sync= 48;
    public static final int ai_new= 49;
    private static final int maxAttrStartEnum= 50;
    /**
     * Attribute-value tokens occupy 140 to 169 plus 191 and 192. maxAttrValueEnum (193) sizes
     * AttrValueToString, so the unused indices 0 to 139 and 170 to 190 hold null.
     */
    private static final int minAttrValueEnum= 140;
    public static final int ai_user= 140;
    public static final int ai_device= 141;
    public static final int ai_cumulative= 142;
    public static final int ai_unitary= 143;
    public static final int ai_mdsp_operation_bad= 144;
    public static final int ai_mdsp_format_bad= 145;
    public static final int ai_mdsp_not_found= 146;
    public static final int ai_mdsp_not_authorized= 147;
    public static final int ai_mdsp_update_conflict= 148;
    public static final int ai_mdsp_already_exists= 149;
    public static final int ai_mdsp_atomic_failed= 150;
    public static final int ai_mdsp_ok= 151;
    public static final int ai_mdsp_in_progress= 152;
    public static final int ai_mdsp_string= 153;
    public static final int ai_mdsp_short= 154;
    public static final int ai_mdsp_integer= 155;
    public static final int ai_mdsp_real= 156;
    public static final int ai_mdsp_double= 157;
    public static final int ai_mdsp_decimal= 158;
    public static final int ai_mdsp_date= 159;
    public static final int ai_mdsp_time= 160;
    public static final int ai_xml_mdsp= 161;
    public static final int ai_xml_db2= 162;
    public static final int ai_xml_notes= 163;
    public static final int ai_char= 164;
    public static final int ai_int= 165;
    public static final int ai_base64= 166;
    public static final int ai_null= 167;
    public static final int ai_true= 168;
    public static final int ai_false= 169;
    public static final int ai_db2eUser= 191;
    public static final int ai_db2ePassword= 192;
    private static final int maxAttrValueEnum= 193;

    /**
     * Forward maps from exact, case-sensitive strings to boxed tokens. Their entries must mirror
     * the matching String arrays below so that a string survives a round trip.
     */
    protected static Hashtable StringToTag= null;
    protected static Hashtable StringToAttrStart= null;
    protected static Hashtable StringToAttrValue= null;

    /**
     * Reverse maps from token to string, where the token is the array index. Each is sized by its
     * max constant.
     */
    protected static String[] TagToString= null;
    protected static String[] AttrStartToString= null;
    protected static String[] AttrValueToString= null;

    /**
     * The arrays and hashtables are built once when the class loads, so the lookup methods below
     * can index them directly. The order among these calls does not matter, because each one fills
     * only its own table.
     */
    static
    {
        initialize_AttrStartToString();
        initialize_AttrValueToString();

        initialize_StringToAttrStart();
        initialize_StringToAttrValue();
        initialize_StringToTag();
        initialize_TagToString();
    }

    //
    // Class methods
    //

    protected static final int getTagTokenForString( String str )
    {
        // Hashtable rejects null keys with a NullPointerException, so null is turned into -1 here
        // before the lookup.
        if( str == null )
            return(-1);

        Integer tokenInteger= (Integer)StringToTag.get( str );
        // Matching is exact: "ADD" gives 10, but "add" or any unknown tag gives -1.
        int token= (tokenInteger != null ? tokenInteger.intValue() : -1);

        return( token );
    }

    protected static final int getAttrStartTokenForString( String str )
    {
        // As with tags, null is returned as -1 instead of reaching Hashtable.get.
        if( str == null )
            return(-1);

        // Case matters here: "id" gives 16 and "ID" gives 33. "xml:lang" gives 38.
        Integer tokenInteger= (Integer)StringToAttrStart.get( str );
        int token= (tokenInteger != null ? tokenInteger.intValue() : -1);

        return( token );
    }

    protected static final int getAttrValueTokenForString( String str )
    {
        // Null guard for the same reason as the other two string lookups.
        if( str == null )
            return(-1);

        // Example: "mdsp.ok" gives 151 and "true" gives 168. A string not in the table, such as
        // "yes", gives -1.
        Integer tokenInteger= (Integer)StringToAttrValue.get( str );
        int token= (tokenInteger != null ? tokenInteger.intValue() : -1);

        return( token );
    }

    /**
     * Callers must handle the declared Exception. A null result means the token is outside 0 to 43
     * or names no tag.
     */
    public static final String getStringForTagToken( int tagToken )
    throws Exception
    {
        // Rebuilds the array if it is null. This is the only reverse lookup that checks, and the
        // other two rely on the static initializer alone.
        if( TagToString == null )
            initialize_TagToString();

        // Example: 27 gives "MDSP_MESSAGE". 5 is in range but unassigned, so it gives null. 44 and
        // any negative number fail the bounds check and also give null.
        return( (tagToken >= 0) && (tagToken < TagToString.length)
        ? TagToString[tagToken] : null );
    }

    public static final String getStringForAttrStartToken( int astToken )
    throws Exception
    {
        // Example: 16 gives "id", 33 gives "ID", 46 gives "WBXML-DOM.BINARY.LENGTH". Tokens 0 to 9
        // and anything from 50 up give null.
        return( (astToken >= 0) && (astToken < AttrStartToString.length)
        ? AttrStartToString[astToken] : null );
    }

    public static final String getStringForAttrValueToken( int avtToken )
    throws Exception
    {
        // Example: 168 gives "true" and 191 gives "DB2EUser". 175 lies inside the array but in the
        // unused gap, so it gives null, as do 193 and above.
        return( (avtToken >= 0) && (avtToken < AttrValueToString.length)
        ? AttrValueToString[avtToken] : null );
    }

    /**
     * Every tag token from 10 to 43 gets a name here. That makes this array the exact inverse of
     * StringToTag, so the two must be edited together.
     */
    private static final void initialize_TagToString()
    {
        // A fresh array replaces any earlier one, so calling this again is harmless.
        TagToString= new String[maxTagEnum];

        TagToString[ti_DATA]= "DATA";
        TagToString[ti_DATA_COL]= "DATA_COL";
        TagToString[ti_DESCRIPTION]= "DESCRIPTION";
        TagToString[ti_DATA_ELEM]= "DATA_ELEM";
        TagToString[ti_DATA_ID]= "DATA_ID";
        TagToString[ti_ERROR]= "ERROR";
        TagToString[ti_ERROR_LIST]= "ERROR_LIST";
        TagToString[ti_MDSP_MESSAGE]= "MDSP_MESSAGE";
        TagToString[ti_OPERATIONS]= "OPERATIONS";
        TagToString[ti_PROPERTY]= "PROPERTY";
        TagToString[ti_PROPERTY_MAP]= "PROPERTY_MAP";
        TagToString[ti_REFRESH]= "REFRESH";
        TagToString[ti_REFRESH_RESULT]= "REFRESH_RESULT";
        TagToString[ti_REMOVE]= "REMOVE";
        TagToString[ti_STATUS]= "STATUS";
        TagToString[ti_STRUCTURED_DATA]= "STRUCTURED_DATA";
        TagToString[ti_SYNCHRONIZE]= "SYNCHRONIZE";
        TagToString[ti_UPDATE]= "UPDATE";
        TagToString[ti_RELATION_DATA_BLOCK]= "RELATION_DATA_BLOCK";

        TagToString[ti_ADD]= "ADD";
        TagToString[ti_ALERT]= "ALERT";
        TagToString[ti_ATOMIC]= "ATOMIC";
        TagToString[ti_COPY]= "COPY";
        TagToString[ti_EXECUTE]= "EXECUTE";
        TagToString[ti_GET]= "GET";
        TagToString[ti_GET_RESULT]= "GET_RESULT";
        TagToString[ti_MAP]= "MAP";
        TagToString[ti_MAP_ELEM]= "MAP_ELEM";
        TagToString[ti_MAP_OP]= "MAP_OP";
        TagToString[ti_SEARCH]= "SEARCH";
        TagToString[ti_SEARCH_RESULT]= "SEARCH_RESULT";
        TagToString[ti_VECTOR]= "VECTOR";
        TagToString[ti_VERSION]= "VERSION";
        TagToString[ti_SUBSET]= "SUBSET";
    }

    /**
     * Fills every slot from 10 to 49. Each string matches a key in StringToAttrStart, which makes
     * the two tables inverses of each other.
     */
    private static final void initialize_AttrStartToString()
    {
        AttrStartToString= new String[maxAttrStartEnum];

        AttrStartToString[ai_data]= "data";
        AttrStartToString[ai_error]= "error";
        AttrStartToString[ai_format]= "format";
        AttrStartToString[ai_id]= "id";
        AttrStartToString[ai_ID]= "ID";
        AttrStartToString[ai_message_id]= "message_id";
        AttrStartToString[ai_name]= "name";
        AttrStartToString[ai_operation]= "operation";
        AttrStartToString[ai_operation_id]= "operation_id";
        AttrStartToString[ai_reply]= "reply";
        AttrStartToString[ai_source]= "source";
        AttrStartToString[ai_target]= "target";
        AttrStartToString[ai_type]= "type";
        AttrStartToString[ai_version]= "version";
        AttrStartToString[ai_password]= "password";
        AttrStartToString[ai_unique_id]= "unique_id";
        AttrStartToString[ai_session]= "session";
        AttrStartToString[ai_last_message]= "last_message";
        AttrStartToString[ai_xml_lang]= "xml:lang";
        AttrStartToString[ai_verb]= "verb";
        // The underscores in the constant names do not carry into the strings: ai_data_before is
        // written as "databefore" and ai_data_after as "dataafter". Any parser matching these must
        // use the joined forms.
        AttrStartToString[ai_data_before]= "databefore";
        AttrStartToString[ai_data_after]= "dataafter";
        AttrStartToString[ai_max_message_size]= "max_message_size";

        AttrStartToString[ai_archive]= "archive";
        AttrStartToString[ai_count]= "count";
        AttrStartToString[ai_dimensions]= "dimensions";
        AttrStartToString[ai_map]= "map";
        AttrStartToString[ai_mark]= "mark";
        AttrStartToString[ai_message]= "message";
        AttrStartToString[ai_replace]= "replace";
        AttrStartToString[ai_return_address]= "return_address";
        AttrStartToString[ai_size]= "size";
        AttrStartToString[ai_version_format]= "version_format";
        AttrStartToString[ai_sequence]= "sequence";
        // Writes the same string to the same slot that was already set above, so the result is
        // unchanged.
        AttrStartToString[ai_xml_lang]= "xml:lang";
        AttrStartToString[ai_client_version]= "client_version";
        AttrStartToString[ai_svrgrp_id]= "svrgrp_id";
        // These two names contain dots and a hyphen but are handled exactly like the other
        // attribute names.
        AttrStartToString[ai_binary_length]= "WBXML-DOM.BINARY.LENGTH";
        AttrStartToString[ai_binary_format]= "WBXML-DOM.BINARY.FORMAT";
        AttrStartToString[ai_first_sub_in_sync]= "first_sub_in_sync";
	AttrStartToString[ai_new]= "NEW";
    }

    /**
     * Only 140 to 169 and 191 to 192 are filled. getStringForAttrValueToken relies on the null
     * slots in between to report unknown tokens.
     */
    private static final void initialize_AttrValueToString()
    {
        AttrValueToString= new String[maxAttrValueEnum];

        AttrValueToString[ai_user]= "user";
        AttrValueToString[ai_device]= "device";
        AttrValueToString[ai_cumulative]= "cumulative";
        AttrValueToString[ai_unitary]= "unitary";
        AttrValueToString[ai_mdsp_operation_bad]= "mdsp.operation_not_supported";
        AttrValueToString[ai_mdsp_format_bad]= "mdsp.format_not_supported";
        AttrValueToString[ai_mdsp_not_found]= "mdsp.not_found";
        AttrValueToString[ai_mdsp_not_authorized]= "mdsp.not_authorized";
        AttrValueToString[ai_mdsp_update_conflict]= "mdsp.update_conflict";
        AttrValueToString[ai_mdsp_already_exists]= "mdsp.already_exists";
        AttrValueToString[ai_mdsp_atomic_failed]= "mdsp.atomic_failed";
        AttrValueToString[ai_mdsp_ok]= "mdsp.ok";
        AttrValueToString[ai_mdsp_in_progress]= "mdsp.in_progress";
        AttrValueToString[ai_mdsp_string]= "mdsp.string";
        AttrValueToString[ai_mdsp_short]= "mdsp.short";
        AttrValueToString[ai_mdsp_integer]= "mdsp.integer";
        AttrValueToString[ai_mdsp_real]= "mdsp.real";
        AttrValueToString[ai_mdsp_double]= "mdsp.double";
        AttrValueToString[ai_mdsp_decimal]= "mdsp.decimal";
        AttrValueToString[ai_mdsp_date]= "mdsp.date";
        AttrValueToString[ai_mdsp_time]= "mdsp.time";
        AttrValueToString[ai_xml_mdsp]= "xml.mdsp";
        AttrValueToString[ai_xml_db2]= "xml.db2";
        AttrValueToString[ai_xml_notes]= "xml.notes";
        AttrValueToString[ai_char]= "char";
        // The token constant is named ai_int, but the string it maps to is "integer". Lookups must
        // use the full word, in both directions.
        AttrValueToString[ai_int]= "integer";
        AttrValueToString[ai_base64]= "base64";
        AttrValueToString[ai_null]= "null";
        AttrValueToString[ai_true]= "true";
        AttrValueToString[ai_false]= "false";
        // These two values sit apart from the others at 191 and 192, which is why the array must
        // extend to 193.
        AttrValueToString[ai_db2eUser]= "DB2EUser";
        AttrValueToString[ai_db2ePassword]= "DB2EPassword";
    }

    /**
     * This is the only builder that returns early when its table already exists. The other three
     * always create a new Hashtable.
     */
    private static final void initialize_StringToAttrStart()
    {
        if( StringToAttrStart != null )
            return;

        // Forty distinct keys go in. Putting an existing key again replaces its Integer with an
        // equal one, so the map does not change.
        StringToAttrStart=  new Hashtable();

        StringToAttrStart.put("data", new Integer(ai_data));
        StringToAttrStart.put("error", new Integer(ai_error));
        StringToAttrStart.put("format", new Integer(ai_format));
        StringToAttrStart.put("id", new Integer(ai_id));
        StringToAttrStart.put("ID", new Integer(ai_ID));
        StringToAttrStart.put("message_id", new Integer(ai_message_id));
        StringToAttrStart.put("name", new Integer(ai_name));
        StringToAttrStart.put("operation", new Integer(ai_operation));
        StringToAttrStart.put("operation_id", new Integer(ai_operation_id));
        StringToAttrStart.put("reply", new Integer(ai_reply));
        StringToAttrStart.put("source", new Integer(ai_source));
        StringToAttrStart.put("target", new Integer(ai_target));
        StringToAttrStart.put("type", new Integer(ai_type));
        StringToAttrStart.put("version", new Integer(ai_version));
        StringToAttrStart.put("password", new Integer(ai_password));
        StringToAttrStart.put("unique_id", new Integer(ai_unique_id));
        StringToAttrStart.put("session", new Integer(ai_session));
        StringToAttrStart.put("last_message", new Integer(ai_last_message));
        StringToAttrStart.put("xml:lang", new Integer(ai_xml_lang));
        StringToAttrStart.put("verb", new Integer(ai_verb));
        StringToAttrStart.put("databefore", new Integer(ai_data_before));
        StringToAttrStart.put("dataafter", new Integer(ai_data_after));
        StringToAttrStart.put("max_message_size", new Integer(ai_max_message_size));
        StringToAttrStart.put("sequence", new Integer(ai_sequence));
        StringToAttrStart.put("client_version", new Integer(ai_client_version));
        StringToAttrStart.put("svrgrp_id", new Integer(ai_svrgrp_id));
        StringToAttrStart.put("WBXML-DOM.BINARY.LENGTH", new Integer(ai_binary_length));
        StringToAttrStart.put("WBXML-DOM.BINARY.FORMAT", new Integer(ai_binary_format));

        StringToAttrStart.put("archive", new Integer(ai_archive));
        StringToAttrStart.put("count", new Integer(ai_count));
        StringToAttrStart.put("dimensions", new Integer(ai_dimensions));
        StringToAttrStart.put("map", new Integer(ai_map));
        StringToAttrStart.put("mark", new Integer(ai_mark));
        StringToAttrStart.put("message", new Integer(ai_message));
        StringToAttrStart.put("replace", new Integer(ai_replace));
        StringToAttrStart.put("return_address", new Integer(ai_return_address));
        StringToAttrStart.put("size", new Integer(ai_size));
        StringToAttrStart.put("version_format", new Integer(ai_version_format));
        StringToAttrStart.put("sequence", new Integer(ai_sequence));
        StringToAttrStart.put("first_sub_in_sync", new Integer(ai_first_sub_in_sync));
	StringToAttrStart.put("NEW", new Integer(ai_new));

    }

    /**
     * Holds the 32 value strings, keyed exactly as they appear in AttrValueToString, so lookups in
     * either direction agree.
     */
    private static final void initialize_StringToAttrValue()
    {
        StringToAttrValue= new Hashtable();

        StringToAttrValue.put("user", new Integer(ai_user));
        StringToAttrValue.put("device", new Integer(ai_device));
        StringToAttrValue.put("cumulative", new Integer(ai_cumulative));
        StringToAttrValue.put("unitary", new Integer(ai_unitary));
        StringToAttrValue.put("mdsp.operation_not_supported", new Integer(ai_mdsp_operation_bad));
        StringToAttrValue.put("mdsp.format_not_supported", new Integer(ai_mdsp_format_bad));
        StringToAttrValue.put("mdsp.not_found", new Integer(ai_mdsp_not_found));
        StringToAttrValue.put("mdsp.not_authorized", new Integer(ai_mdsp_not_authorized));
        StringToAttrValue.put("mdsp.update_conflict", new Integer(ai_mdsp_update_conflict));
        StringToAttrValue.put("mdsp.already_exists", new Integer(ai_mdsp_already_exists));
        StringToAttrValue.put("mdsp.atomic_failed", new Integer(ai_mdsp_atomic_failed));
        StringToAttrValue.put("mdsp.ok", new Integer(ai_mdsp_ok));
        StringToAttrValue.put("mdsp.in_progress", new Integer(ai_mdsp_in_progress));
        StringToAttrValue.put("mdsp.string", new Integer(ai_mdsp_string));
        StringToAttrValue.put("mdsp.short", new Integer(ai_mdsp_short));
        StringToAttrValue.put("mdsp.integer", new Integer(ai_mdsp_integer));
        StringToAttrValue.put("mdsp.real", new Integer(ai_mdsp_real));
        StringToAttrValue.put("mdsp.double", new Integer(ai_mdsp_double));
        StringToAttrValue.put("mdsp.decimal", new Integer(ai_mdsp_decimal));
        StringToAttrValue.put("mdsp.date", new Integer(ai_mdsp_date));
        StringToAttrValue.put("mdsp.time", new Integer(ai_mdsp_time));
        StringToAttrValue.put("xml.mdsp", new Integer(ai_xml_mdsp));
        StringToAttrValue.put("xml.db2", new Integer(ai_xml_db2));
        StringToAttrValue.put("xml.notes", new Integer(ai_xml_notes));
        StringToAttrValue.put("char", new Integer(ai_char));
        StringToAttrValue.put("integer", new Integer(ai_int));
        StringToAttrValue.put("base64", new Integer(ai_base64));
        StringToAttrValue.put("null", new Integer(ai_null));
        StringToAttrValue.put("true", new Integer(ai_true));
        StringToAttrValue.put("false", new Integer(ai_false));
        StringToAttrValue.put("DB2EUser", new Integer(ai_db2eUser));
        StringToAttrValue.put("DB2EPassword", new Integer(ai_db2ePassword));
    }

    /**
     * Holds the 34 tag names for tokens 10 to 43. These must match initialize_TagToString, or a
     * tag would map to a token whose name comes back as null or as a different string.
     */
    private static final void initialize_StringToTag()
    {
        StringToTag=  new Hashtable();

        StringToTag.put("DATA", new Integer(ti_DATA));
        StringToTag.put("DATA_COL", new Integer(ti_DATA_COL));
        StringToTag.put("DESCRIPTION", new Integer(ti_DESCRIPTION));
        StringToTag.put("DATA_ELEM", new Integer(ti_DATA_ELEM));
        StringToTag.put("DATA_ID", new Integer(ti_DATA_ID));
        StringToTag.put("ERROR", new Integer(ti_ERROR));
        StringToTag.put("ERROR_LIST", new Integer(ti_ERROR_LIST));
        StringToTag.put("MDSP_MESSAGE", new Integer(ti_MDSP_MESSAGE));
        StringToTag.put("OPERATIONS", new Integer(ti_OPERATIONS));
        StringToTag.put("PROPERTY", new Integer(ti_PROPERTY));
        StringToTag.put("PROPERTY_MAP", new Integer(ti_PROPERTY_MAP));
        StringToTag.put("REFRESH", new Integer(ti_REFRESH));
        StringToTag.put("REFRESH_RESULT", new Integer(ti_REFRESH_RESULT));
        StringToTag.put("REMOVE", new Integer(ti_REMOVE));
        StringToTag.put("STATUS", new Integer(ti_STATUS));
        StringToTag.put("STRUCTURED_DATA", new Integer(ti_STRUCTURED_DATA));
        StringToTag.put("SYNCHRONIZE", new Integer(ti_SYNCHRONIZE));
        StringToTag.put("UPDATE", new Integer(ti_UPDATE));
        StringToTag.put("RELATION_DATA_BLOCK", new Integer(ti_RELATION_DATA_BLOCK));

        StringToTag.put("ADD", new Integer(ti_ADD));
        StringToTag.put("ALERT", new Integer(ti_ALERT));
        StringToTag.put("ATOMIC", new Integer(ti_ATOMIC));
        StringToTag.put("COPY", new Integer(ti_COPY));
        StringToTag.put("EXECUTE", new Integer(ti_EXECUTE));
        StringToTag.put("GET", new Integer(ti_GET));
        StringToTag.put("GET_RESULT", new Integer(ti_GET_RESULT));
        StringToTag.put("MAP", new Integer(ti_MAP));
        StringToTag.put("MAP_ELEM", new Integer(ti_MAP_ELEM));
        StringToTag.put("MAP_OP", new Integer(ti_MAP_OP));
        StringToTag.put("SEARCH", new Integer(ti_SEARCH));
        StringToTag.put("SEARCH_RESULT", new Integer(ti_SEARCH_RESULT));
        StringToTag.put("VECTOR", new Integer(ti_VECTOR));
        StringToTag.put("VERSION", new Integer(ti_VERSION));
        StringToTag.put("SUBSET", new Integer(ti_SUBSET));
    }

}
