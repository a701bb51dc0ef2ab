/*
 * Holds the names and index numbers of the MDSP token set in three lists: element tags, attribute
 * names and attribute values. Each name is a String constant paired with an int index constant.
 * The constructor passes the three name lists to the Toks superclass. Index constants and array
 * positions are kept in step only by hand, so a name, its index and its array entry must be edited
 * together.
 */
package com.ibm.mobileservices.xml.tokens;

/**
 * Class for MDSP token constants.
 */
public class MdspToks extends Toks {

	/** Element tags **/
	public final static String ts_ADD = "ADD";
	/**
	 * Tag names are upper case, so they never equal the lower-case attribute names below, even
	 * where the words match, as with DATA and data or MAP and map.
	 */
	public final static String ts_ALERT = "ALERT";
	public final static String ts_ATOMIC = "ATOMIC";
	public final static String ts_COPY = "COPY";
	public final static String ts_DATA = "DATA";
	public final static String ts_DATA_COL = "DATA_COL";
	public final static String ts_DESCRIPTION = "DESCRIPTION";
	/**
	 * The list is not alphabetical: DESCRIPTION comes before DATA_ELEM and DATA_ID. A tag's
	 * position in the list fixes its index, not its spelling.
	 */
	public final static String ts_DATA_ELEM = "DATA_ELEM";
	public final static String ts_DATA_ID = "DATA_ID";
	public final static String ts_ERROR = "ERROR";
	public final static String ts_ERROR_LIST = "ERROR_LIST";
	public final static String ts_EXECUTE = "EXECUTE";
	public final static String ts_GET = "GET";
	public final static String ts_GET_RESULT = "GET_RESULT";
	public final static String ts_MAP = "MAP";
	public final static String ts_MAP_ELEM = "MAP_ELEM";
	public final static String ts_MAP_OP = "MAP_OP";
	/**
	 * MDSP_MESSAGE is an ordinary tag in the list, with index 27 like any other.
	 */
	public final static String ts_MDSP_MESSAGE = "MDSP_MESSAGE";
	public final static String ts_OPERATIONS = "OPERATIONS";
	public final static String ts_PROPERTY = "PROPERTY";
	public final static String ts_PROPERTY_MAP = "PROPERTY_MAP";
	public final static String ts_REFRESH = "REFRESH";
	public final static String ts_REFRESH_RESULT = "REFRESH_RESULT";
	public final static String ts_REMOVE = "REMOVE";
	public final static String ts_SEARCH = "SEARCH";
	public final static String ts_SEARCH_RESULT = "SEARCH_RESULT";
	public final static String ts_STATUS = "STATUS";
	public final static String ts_STRUCTURED_DATA = "STRUCTURED_DATA";
	public final static String ts_SYNCHRONIZE = "SYNCHRONIZE";
	public final static String ts_UPDATE = "UPDATE";
	public final static String ts_VECTOR = "VECTOR";
	public final static String ts_VERSION = "VERSION";
	/**
	 * The last two tags come after VERSION rather than in alphabetical place. A new tag added
	 * after SUBSET would take 44 and leave every existing number unchanged.
	 */
	public final static String ts_RELATION_DATA_BLOCK = "RELATION_DATA_BLOCK";
	public final static String ts_SUBSET = "SUBSET";

	/**
	 * Tag indexes run from 10 (ADD) to 43, one for each of the 34 tags above. The attribute
	 * indexes below reuse the same 10 to 43 range, so a number identifies a name only together
	 * with the list it belongs to.
	 */
	public final static int ti_ADD = 10;
	/**
	 * Each ti_ value is ti_ADD plus the tag's position in the list. For example MAP is the 15th
	 * tag, and ti_MAP is 10 + 14 = 24.
	 */
	public final static int ti_ALERT = 11;
	public final static int ti_ATOMIC = 12;
	public final static int ti_COPY = 13;
	public final static int ti_DATA = 14;
	public final static int ti_DATA_COL = 15;
	public final static int ti_DESCRIPTION = 16;
	public final static int ti_DATA_ELEM = 17;
	public final static int ti_DATA_ID = 18;
	public final static int ti_ERROR = 19;
	public final static int ti_ERROR_LIST = 20;
	public final static int ti_EXECUTE = 21;
	public final static int ti_GET = 22;
	public final static int ti_GET_RESULT = 23;
	public final static int ti_MAP = 24;
	public final static int ti_MAP_ELEM = 25;
	public final static int ti_MAP_OP = 26;
	/**
	 * These are compile-time constants, so classes compiled against them hold copies of the
	 * numbers. Changing a number therefore needs every user to be rebuilt.
	 */
	public final static int ti_MDSP_MESSAGE = 27;
	public final static int ti_OPERATIONS = 28;
	public final static int ti_PROPERTY = 29;
	public final static int ti_PROPERTY_MAP = 30;
	public final static int ti_REFRESH = 31;
	public final static int ti_REFRESH_RESULT = 32;
	public final static int ti_REMOVE = 33;
	public final static int ti_SEARCH = 34;
	public final static int ti_SEARCH_RESULT = 35;
	public final static int ti_STATUS = 36;
	public final static int ti_STRUCTURED_DATA = 37;
	public final static int ti_SYNCHRONIZE = 38;
	public final static int ti_UPDATE = 39;
	public final static int ti_VECTOR = 40;
	public final static int ti_VERSION = 41;
	public final static int ti_RELATION_DATA_BLOCK = 42;
	/**
	 * 43 is the highest tag index, 10 plus the 33 positions after ADD.
	 */
	public final static int ti_SUBSET = 43;

	/** Attribute tags **/
	public final static String as_archive = "archive";
	/**
	 * Attribute names are lower case with underscores, except ID and the prefixed xml:lang.
	 */
	public final static String as_count = "count";
	public final static String as_data = "data";
	public final static String as_dimensions = "dimensions";
	public final static String as_error = "error";
	public final static String as_format = "format";
	public final static String as_id = "id";
	public final static String as_map = "map";
	public final static String as_mark = "mark";
	public final static String as_message = "message";
	/**
	 * message and message_id are distinct names, as are operation and operation_id, so a lookup
	 * has to match whole strings, not prefixes.
	 */
	public final static String as_message_id = "message_id";
	public final static String as_name = "name";
	public final static String as_operation = "operation";
	public final static String as_operation_id = "operation_id";
	public final static String as_reply = "reply";
	public final static String as_replace = "replace";
	public final static String as_return_address = "return_address";
	public final static String as_size = "size";
	public final static String as_source = "source";
	public final static String as_target = "target";
	public final static String as_type = "type";
	public final static String as_version = "version";
	/**
	 * version_format is a separate attribute from version; each has its own index, 32 and 31.
	 */
	public final static String as_version_format = "version_format";
	/**
	 * ID and id (as_id) differ only in case. They are separate attributes with indexes 33 and 16,
	 * so a lookup that folded case would merge them.
	 */
	public final static String as_ID = "ID";
	/**
	 * The names from password to sequence follow ID without alphabetical order, so, as with the
	 * tags, list position sets the index.
	 */
	public final static String as_password = "password";
	public final static String as_unique_id = "unique_id";
	public final static String as_session = "session";
	public final static String as_last_message = "last_message";
	/**
	 * The identifier drops the colon of xml:lang, because a Java name cannot hold one. The value
	 * keeps the prefixed form.
	 */
	public final static String as_xml_lang = "xml:lang";
	public final static String as_verb = "verb";
	public final static String as_data_after = "data_after";
	public final static String as_data_before = "data_before";
	public final static String as_max_message_size = "max_message_size";
	/**
	 * sequence closes the attribute list, at the 34th position.
	 */
	public final static String as_sequence = "sequence";

	/**
	 * Attribute indexes start at 10 like the tag indexes and end at 43, covering 34 attribute
	 * names.
	 */
	public final static int ai_archive = 10;
	/**
	 * Each ai_ value is ai_archive plus the name's position in the attribute list. For example
	 * session is the 27th name, and ai_session is 10 + 26 = 36.
	 */
	public final static int ai_count = 11;
	public final static int ai_data = 12;
	public final static int ai_dimensions = 13;
	public final static int ai_error = 14;
	public final static int ai_format = 15;
	public final static int ai_id = 16;
	public final static int ai_map = 17;
	public final static int ai_mark = 18;
	public final static int ai_message = 19;
	public final static int ai_message_id = 20;
	public final static int ai_name = 21;
	public final static int ai_operation = 22;
	public final static int ai_operation_id = 23;
	public final static int ai_reply = 24;
	public final static int ai_replace = 25;
	public final static int ai_return_address = 26;
	public final static int ai_size = 27;
	public final static int ai_source = 28;
	public final static int ai_target = 29;
	public final static int ai_type = 30;
	public final static int ai_version = 31;
	public final static int ai_version_format = 32;
	public final static int ai_ID = 33;
	public final static int ai_password = 34;
	public final static int ai_unique_id = 35;
	public final static int ai_session = 36;
	public final static int ai_last_message = 37;
	/**
	 * xml:lang sits at position 28 of the attribute list, giving 38.
	 */
	public final static int ai_xml_lang = 38;
	public final static int ai_verb = 39;
	public final static int ai_data_after = 40;
	public final static int ai_data_before = 41;
	public final static int ai_max_message_size = 42;
	/**
	 * 43 ends the attribute range, the same upper bound as the tags. So one number such as 20
	 * means ERROR_LIST as a tag and message_id as an attribute.
	 */
	public final static int ai_sequence = 43;

	/** Attribute values **/
	public final static String vs_user = "user";
	/**
	 * Values are compared as whole strings, including the dots inside the mdsp. and xml. names.
	 */
	public final static String vs_device = "device";
	public final static String vs_cumulative = "cumulative";
	public final static String vs_unitary = "unitary";
	/**
	 * The values from here to vs_mdsp_in_progress share the mdsp. prefix, and so do vs_mdsp_string
	 * to vs_mdsp_time after them.
	 */
	public final static String vs_mdsp_operation_not_supported = "mdsp.operation_not_supported";
	public final static String vs_mdsp_format_not_supported = "mdsp.format_not_supported";
	public final static String vs_mdsp_not_found = "mdsp.not_found";
	public final static String vs_mdsp_not_authorized = "mdsp.not_authorized";
	public final static String vs_mdsp_update_conflict = "mdsp.update_conflict";
	public final static String vs_mdsp_already_exists = "mdsp.already_exists";
	public final static String vs_mdsp_atomic_failed = "mdsp.atomic_failed";
	public final static String vs_mdsp_ok = "mdsp.ok";
	public final static String vs_mdsp_in_progress = "mdsp.in_progress";
	public final static String vs_mdsp_string = "mdsp.string";
	public final static String vs_mdsp_short = "mdsp.short";
	public final static String vs_mdsp_integer = "mdsp.integer";
	public final static String vs_mdsp_real = "mdsp.real";
	public final static String vs_mdsp_double = "mdsp.double";
	public final static String vs_mdsp_decimal = "mdsp.decimal";
	public final static String vs_mdsp_date = "mdsp.date";
	public final static String vs_mdsp_time = "mdsp.time";
	/**
	 * The dot inside the value string becomes an underscore in the identifier, because a Java name
	 * cannot hold a dot.
	 */
	public final static String vs_xml_mdsp = "xml.mdsp";
	public final static String vs_xml_db2 = "xml.db2";
	public final static String vs_xml_notes = "xml.notes";
	public final static String vs_char = "char";
	public final static String vs_int = "int";
	/**
	 * Same text as OpaqueHelper.FORMAT_BASE64, which marks opaque data in the DOM.
	 */
	public final static String vs_base64 = "base64";
	/**
	 * These hold the words as strings, not Java null or Boolean values. vs_null itself is a
	 * non-null reference.
	 */
	public final static String vs_null = "null";
	public final static String vs_true = "true";
	/**
	 * These three words are the last values, at positions 27 to 29 of the value list.
	 */
	public final static String vs_false = "false";

	/**
	 * Value indexes start at 140, clear of the 10 to 43 range used by tags and attributes, so a
	 * value index never equals a tag or attribute index in this class. The 30 values take 140 to
	 * 169.
	 */
	public final static int vi_user = 140;
	/**
	 * Each vi_ value is vi_user plus the value's position in the list. For example mdsp.ok is the
	 * 12th value, and vi_mdsp_ok is 140 + 11 = 151.
	 */
	public final static int vi_device = 141;
	public final static int vi_cumulative = 142;
	public final static int vi_unitary = 143;
	/**
	 * The numbers 44 to 139 belong to none of the three lists.
	 */
	public final static int vi_mdsp_operation_not_supported = 144;
	public final static int vi_mdsp_format_not_supported = 145;
	public final static int vi_mdsp_not_found = 146;
	public final static int vi_mdsp_not_authorized = 147;
	public final static int vi_mdsp_update_conflict = 148;
	public final static int vi_mdsp_already_exists = 149;
	public final static int vi_mdsp_atomic_failed = 150;
	public final static int vi_mdsp_ok = 151;
	public final static int vi_mdsp_in_progress = 152;
	public final static int vi_mdsp_string = 153;
	public final static int vi_mdsp_short = 154;
	public final static int vi_mdsp_integer = 155;
	public final static int vi_mdsp_real = 156;
	public final static int vi_mdsp_double = 157;
	public final static int vi_mdsp_decimal = 158;
	public final static int vi_mdsp_date = 159;
	public final static int vi_mdsp_time = 160;
	public final static int vi_xml_mdsp = 161;
	public final static int vi_xml_db2 = 162;
	public final static int vi_xml_notes = 163;
	/**
	 * char and int sit at positions 24 and 25, right after the three xml. values.
	 */
	public final static int vi_char = 164;
	public final static int vi_int = 165;
	public final static int vi_base64 = 166;
	public final static int vi_null = 167;
	public final static int vi_true = 168;
	/**
	 * 169 is the last value index, 140 plus 29 for the 30th value.
	 */
	public final static int vi_false = 169;

	public final static String copyrightNotice = "Licensed Materials - Property of Acme Corp. (c) Copyright Acme Corp. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

	/**
	 * Protected, so only subclasses and classes in this package can create one. The three arrays
	 * hold 34 tags, 34 attributes and 30 values, the same counts as the ti_, ai_ and vi_
	 * constants. A new name needs both an array entry and an index constant.
	 */
	protected MdspToks() {
		// Passes two numbers, an identifier string and the three name arrays to Toks. Each array
		// follows the order of its index constants; for example the attribute array's entry at
		// position 23 is ID, beside ai_ID = 33.
		super(
				4,
				0,
				"MDSP:MDSP1.0",
				new String[] { ts_ADD, ts_ALERT, ts_ATOMIC, ts_COPY, ts_DATA, ts_DATA_COL, ts_DESCRIPTION,
						ts_DATA_ELEM, ts_DATA_ID, ts_ERROR, ts_ERROR_LIST, ts_EXECUTE, ts_GET, ts_GET_RESULT, ts_MAP,
						ts_MAP_ELEM, ts_MAP_OP, ts_MDSP_MESSAGE, ts_OPERATIONS, ts_PROPERTY, ts_PROPERTY_MAP,
						ts_REFRESH, ts_REFRESH_RESULT, ts_REMOVE, ts_SEARCH, ts_SEARCH_RESULT, ts_STATUS,
						ts_STRUCTURED_DATA, ts_SYNCHRONIZE, ts_UPDATE, ts_VECTOR, ts_VERSION,
						ts_RELATION_DATA_BLOCK, ts_SUBSET },
				new String[] { as_archive, as_count, as_data, as_dimensions, as_error, as_format, as_id, as_map,
						as_mark, as_message, as_message_id, as_name, as_operation, as_operation_id, as_reply,
						as_replace, as_return_address, as_size, as_source, as_target, as_type, as_version,
						as_version_format, as_ID, as_password, as_unique_id, as_session, as_last_message, as_xml_lang,
						as_verb, "dataafter", "databefore", as_max_message_size, as_sequence },
				new String[] { vs_user, vs_device, vs_cumulative, vs_unitary, vs_mdsp_operation_not_supported,
						vs_mdsp_format_not_supported, vs_mdsp_not_found, "mdsp.not_authorized",
						vs_mdsp_update_conflict, vs_mdsp_already_exists, vs_mdsp_atomic_failed, vs_mdsp_ok,
						vs_mdsp_in_progress, vs_mdsp_string, vs_mdsp_short, vs_mdsp_integer, vs_mdsp_real,
						vs_mdsp_double, vs_mdsp_decimal, vs_mdsp_date, vs_mdsp_time, vs_xml_mdsp, vs_xml_db2,
						vs_xml_notes, vs_char, "integer", vs_base64, vs_null, vs_true, vs_false });
	}
}
