/*
 * Translates between the words of an XML message vocabulary and small integer tokens, in both
 * directions, for three separate tables: element tags, attribute names and attribute values. Each
 * word is published twice as constants, once as a string (ts_, as_, vs_) and once as an int (ti_,
 * ai_, vi_). The static initializer loads each int-to-string table by hand, then builds the
 * matching string-to-int table by inverting it. The overloaded getTag, getAttrName and
 * getAttrValue methods of Toks read those six shared static maps: the int overloads return null on
 * a miss, and the String overloads unbox the Integer they find. The namespace getters return a
 * fixed pair of constants.
 */
package com.ibm.db2ess.xml.tokens;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every instance reads the same static maps, so all instances answer identically and creating more
 * adds no state. No method writes to the maps once the static initializer has finished.
 */
public class MdspToks implements Toks {

	/**
	 * Tag words. The tables below are filled from separate string literals, not from these
	 * constants. Changing a word here therefore does not change what getTag returns or accepts;
	 * both places must be edited together.
	 */
	public static final String ts_ADD                   = "ADD";
	public static final String ts_ALERT                 = "ALERT";
	public static final String ts_ATOMIC                = "ATOMIC";
	public static final String ts_COPY                  = "COPY";
	public static final String ts_DATA                  = "DATA";
	public static final String ts_DATA_COL              = "DATA_COL";
	public static final String ts_DESCRIPTION           = "DESCRIPTION";
	public static final String ts_DATA_ELEM             = "DATA_ELEM";
	public static final String ts_DATA_ID               = "DATA_ID";
	public static final String ts_ERROR                 = "ERROR";
	public static final String ts_ERROR_LIST            = "ERROR_LIST";
	public static final String ts_EXECUTE               = "EXECUTE";
	public static final String ts_GET                   = "GET";
	public static final String ts_GET_RESULT            = "GET_RESULT";
	public static final String ts_MAP                   = "MAP";
	public static final String ts_MAP_ELEM              = "MAP_ELEM";
	public static final String ts_MAP_OP                = "MAP_OP";
	public static final String ts_MDSP_MESSAGE          = "MDSP_MESSAGE";
	public static final String ts_OPERATIONS            = "OPERATIONS";
	public static final String ts_PROPERTY              = "PROPERTY";
	public static final String ts_PROPERTY_MAP          = "PROPERTY_MAP";
	public static final String ts_REFRESH               = "REFRESH";
	public static final String ts_REFRESH_RESULT        = "REFRESH_RESULT";
	public static final String ts_REMOVE                = "REMOVE";
	public static final String ts_SEARCH                = "SEARCH";
	public static final String ts_SEARCH_RESULT         = "SEARCH_RESULT";
	public static final String ts_STATUS                = "STATUS";
	public static final String ts_STRUCTURED_DATA       = "STRUCTURED_DATA";
	public static final String ts_SYNCHRONIZE           = "SYNCHRONIZE";
	public static final String ts_UPDATE                = "UPDATE";
	public static final String ts_VECTOR                = "VECTOR";
	public static final String ts_VERSION               = "VERSION";
	public static final String ts_RELATION_DATA_BLOCK   = "RELATION_DATA_BLOCK";
	public static final String ts_SUBSET                = "SUBSET";
	public static final String ts_FINAL                 = "FINAL";


	/**
	 * Tag tokens run from 10 to 44 without gaps, one for each of the 35 tag words. They share
	 * numbers with the attribute name tokens (10 to 49), so a token only has meaning together with
	 * the table it is looked up in: 22 is GET through getTag(int) but operation through
	 * getAttrName(int).
	 */
	public static final int ti_ADD                   = 10;
	public static final int ti_ALERT                 = 11;
	public static final int ti_ATOMIC                = 12;
	public static final int ti_COPY                  = 13;
	public static final int ti_DATA                  = 14;
	public static final int ti_DATA_COL              = 15;
	public static final int ti_DESCRIPTION           = 16;
	public static final int ti_DATA_ELEM             = 17;
	public static final int ti_DATA_ID               = 18;
	public static final int ti_ERROR                 = 19;
	public static final int ti_ERROR_LIST            = 20;
	public static final int ti_EXECUTE               = 21;
	public static final int ti_GET                   = 22;
	public static final int ti_GET_RESULT            = 23;
	public static final int ti_MAP                   = 24;
	public static final int ti_MAP_ELEM              = 25;
	public static final int ti_MAP_OP                = 26;
	public static final int ti_MDSP_MESSAGE          = 27;
	public static final int ti_OPERATIONS            = 28;
	public static final int ti_PROPERTY              = 29;
	public static final int ti_PROPERTY_MAP          = 30;
	public static final int ti_REFRESH               = 31;
	public static final int ti_REFRESH_RESULT        = 32;
	public static final int ti_REMOVE                = 33;
	public static final int ti_SEARCH                = 34;
	public static final int ti_SEARCH_RESULT         = 35;
	public static final int ti_STATUS                = 36;
	public static final int ti_STRUCTURED_DATA       = 37;
	public static final int ti_SYNCHRONIZE           = 38;
	public static final int ti_UPDATE                = 39;
	public static final int ti_VECTOR                = 40;
	public static final int ti_VERSION               = 41;
	public static final int ti_RELATION_DATA_BLOCK   = 42;
	public static final int ti_SUBSET                = 43;
	public static final int ti_FINAL                 = 44;

	// Attribute names
	public static final String as_archive               = "archive";
	public static final String as_count                 = "count";
	public static final String as_data                  = "data";
	public static final String as_dimensions            = "dimensions";
	public static final String as_error                 = "error";
	public static final String as_format                = "format";
	public static final String as_id                    = "id";
	public static final String as_map                   = "map";
	public static final String as_mark                  = "mark";
	public static final String as_message               = "message";
	public static final String as_message_id            = "message_id";
	public static final String as_name                  = "name";
	public static final String as_operation             = "operation";
	public static final String as_operation_id          = "operation_id";
	public static final String as_reply                 = "reply";
	public static final String as_replace               = "replace";
	public static final String as_return_address        = "return_address";
	public static final String as_size                  = "size";
	public static final String as_source                = "source";
	public static final String as_target                = "target";
	public static final String as_type                  = "type";
	public static final String as_version               = "version";
	public static final String as_version_format        = "version_format";
	/**
	 * Differs from as_id only in case. The maps compare keys with String.equals, which is
	 * case-sensitive, so "id" resolves to 16 and "ID" to 33, and any other casing such as "Id" is
	 * not found.
	 */
	public static final String as_ID                    = "ID";
	public static final String as_password              = "password";
	public static final String as_unique_id             = "unique_id";
	public static final String as_session               = "session";
	public static final String as_last_message          = "last_message";
	public static final String as_xml_lang              = "xml:lang";
	public static final String as_verb                  = "verb";
	public static final String as_data_after            = "data_after";
	public static final String as_data_before           = "data_before";
	public static final String as_max_message_size      = "max_message_size";
	public static final String as_sequence              = "sequence";
	public static final String as_client_version        = "client_version";
	public static final String as_svrgrp_id             = "svrgrp_id";
	/**
	 * These two names contain dots, capitals and a hyphen, unlike the rest. Lookups need the exact
	 * string, such as "WBXML-DOM.BINARY.LENGTH" for token 46.
	 */
	public static final String as_binary_length         = "WBXML-DOM.BINARY.LENGTH";
	public static final String as_binary_format         = "WBXML-DOM.BINARY.FORMAT";
	public static final String as_first_sub_in_sync     = "first_sub_in_sync";
	public static final String as_new                   = "NEW";

	// Attribute token values
	public static final int ai_archive               = 10;
	/**
	 * Attribute name tokens run from 10 to 49 in the same order as the as_ names above, 40 in all,
	 * with ai_new at 49 as the highest.
	 */
	public static final int ai_count                 = 11;
	public static final int ai_data                  = 12;
	public static final int ai_dimensions            = 13;
	public static final int ai_error                 = 14;
	public static final int ai_format                = 15;
	public static final int ai_id                    = 16;
	public static final int ai_map                   = 17;
	public static final int ai_mark                  = 18;
	public static final int ai_message               = 19;
	public static final int ai_message_id            = 20;
	public static final int ai_name                  = 21;
	public static final int ai_operation             = 22;
	public static final int ai_operation_id          = 23;
	public static final int ai_reply                 = 24;
	public static final int ai_replace               = 25;
	public static final int ai_return_address        = 26;
	public static final int ai_size                  = 27;
	public static final int ai_source                = 28;
	public static final int ai_target                = 29;
	public static final int ai_type                  = 30;
	public static final int ai_version               = 31;
	public static final int ai_version_format        = 32;
	public static final int ai_ID                    = 33;
	public static final int ai_password              = 34;
	public static final int ai_unique_id             = 35;
	public static final int ai_session               = 36;
	public static final int ai_last_message          = 37;
	public static final int ai_xml_lang              = 38;
	public static final int ai_verb                  = 39;
	public static final int ai_data_after            = 40;
	public static final int ai_data_before           = 41;
	public static final int ai_max_message_size      = 42;
	public static final int ai_sequence              = 43;
	public static final int ai_client_version        = 44;
	public static final int ai_svrgrp_id             = 45;
	public static final int ai_binary_length         = 46;
	public static final int ai_binary_format         = 47;
	public static final int ai_first_sub_in_sync     = 48;
	public static final int ai_new                   = 49;

	// Attribute values
	public static final String vs_user                    = "user";
	public static final String vs_device                  = "device";
	public static final String vs_cumulative              = "cumulative";
	public static final String vs_unitary                 = "unitary";
	public static final String vs_mdsp_operation_not_supported = "mdsp.operation_not_supported";
	public static final String vs_mdsp_format_not_supported = "mdsp.format_not_supported";
	public static final String vs_mdsp_not_found          = "mdsp.not_found";
	public static final String vs_mdsp_not_authorized     = "mdsp.not_authorized";
	public static final String vs_mdsp_update_conflict    = "mdsp.update_conflict";
	public static final String vs_mdsp_already_exists     = "mdsp.already_exists";
	public static final String vs_mdsp_atomic_failed      = "mdsp.atomic_failed";
	public static final String vs_mdsp_ok                 = "mdsp.ok";
	public static final String vs_mdsp_in_progress        = "mdsp.in_progress";
	public static final String vs_mdsp_string             = "mdsp.string";
	public static final String vs_mdsp_short              = "mdsp.short";
	public static final String vs_mdsp_integer            = "mdsp.integer";
	public static final String vs_mdsp_real               = "mdsp.real";
	public static final String vs_mdsp_double             = "mdsp.double";
	public static final String vs_mdsp_decimal            = "mdsp.decimal";
	public static final String vs_mdsp_date               = "mdsp.date";
	public static final String vs_mdsp_time               = "mdsp.time";
	public static final String vs_xml_mdsp                = "xml.mdsp";
	public static final String vs_xml_db2                 = "xml.db2";
	public static final String vs_xml_notes               = "xml.notes";
	public static final String vs_char                    = "char";
	public static final String vs_int                     = "int";
	public static final String vs_base64                  = "base64";
	/**
	 * This is the four-letter word, not a Java null: getAttrValue("null") returns 167, while
	 * getAttrValue((String) null) finds no entry.
	 */
	public static final String vs_null                    = "null";
	public static final String vs_true                    = "true";
	public static final String vs_false                   = "false";
	public static final String vs_db2eUser                = "DB2EUser";
	public static final String vs_db2ePassword            = "DB2EPassword";

	// Attribute value tokens
	public static final int vi_user                    =140;
	/**
	 * Value tokens start at 140, clear of the tag and name ranges, and run without gaps to 169 for
	 * the first 30 words.
	 */
	public static final int vi_device                  =141;
	public static final int vi_cumulative              =142;
	public static final int vi_unitary                 =143;
	public static final int vi_mdsp_operation_not_supported =144;
	public static final int vi_mdsp_format_not_supported =145;
	public static final int vi_mdsp_not_found          =146;
	public static final int vi_mdsp_not_authorized     =147;
	public static final int vi_mdsp_update_conflict    =148;
	public static final int vi_mdsp_already_exists     =149;
	public static final int vi_mdsp_atomic_failed      =150;
	public static final int vi_mdsp_ok                 =151;
	public static final int vi_mdsp_in_progress        =152;
	public static final int vi_mdsp_string             =153;
	public static final int vi_mdsp_short              =154;
	public static final int vi_mdsp_integer            =155;
	public static final int vi_mdsp_real               =156;
	public static final int vi_mdsp_double             =157;
	public static final int vi_mdsp_decimal            =158;
	public static final int vi_mdsp_date               =159;
	public static final int vi_mdsp_time               =160;
	public static final int vi_xml_mdsp                =161;
	public static final int vi_xml_db2                 =162;
	public static final int vi_xml_notes               =163;
	public static final int vi_char                    =164;
	public static final int vi_int                     =165;
	public static final int vi_base64                  =166;
	public static final int vi_null                    =167;
	public static final int vi_true                    =168;
	public static final int vi_false                   =169;
	/**
	 * The last two value tokens jump to 191 and 192. Nothing is mapped for 170 to 190, so
	 * getAttrValue(180) prints a message and returns null.
	 */
	public static final int vi_db2eUser                =191;
	public static final int vi_db2ePassword            =192;

	// Bidirectional Maps (tokens <-> words)
	private static Map intToStrTags = null;
	/**
	 * These maps are raw-typed. Each forward map (intToStr...) has Integer keys and String values,
	 * and each reverse map (strToInt...) the opposite. All six stay null until the static
	 * initializer assigns them, and each lookup method reads exactly one of them.
	 */
	private static Map strToIntTags = null;

	private static Map intToStrAttrNames = null;
	private static Map strToIntAttrNames = null;

	private static Map intToStrAttrVals = null;
	private static Map strToIntAttrVals = null;

	/**
	 * Fixed namespace pair handed out by getNameSpaceAsString and getNameSpaceAsInt; neither value
	 * takes part in any of the lookup tables.
	 */
	public static final String NS_MDSP_STR = "MDSP:MDSP1.0";
	public static final int NS_MDSP_INT = 0;
	public static final String copyrightNotice = "Licensed Materials - Property of Acme (c) Copyright Acme Ltd. 1999, 2003     All Rights Reserved.  US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Ltd.";

	// Initialize lists
	static
	{
		// Runs once when the class is initialized, which the JVM completes before any instance can
		// be created, so the maps are full by the first lookup. The three locals are reused for
		// all three tables.
		Iterator it = null; // Iterator
		Object key = null;  // token integer
		Object val = null;  // token string

		// Init tags
		intToStrTags = new HashMap();

		// Entries are listed alphabetically by word, not by token; the order has no effect because
		// HashMap keeps no insertion order. There are 35 entries, one per ti_ constant.
		intToStrTags.put(new Integer(ti_ADD), "ADD");                          
		intToStrTags.put(new Integer(ti_ALERT), "ALERT");                        
		intToStrTags.put(new Integer(ti_ATOMIC), "ATOMIC");                       
		intToStrTags.put(new Integer(ti_COPY), "COPY");                         
		intToStrTags.put(new Integer(ti_DATA), "DATA");                         
		intToStrTags.put(new Integer(ti_DATA_COL), "DATA_COL");                     
		intToStrTags.put(new Integer(ti_DATA_ELEM), "DATA_ELEM");                    
		intToStrTags.put(new Integer(ti_DATA_ID), "DATA_ID");                      
		intToStrTags.put(new Integer(ti_DESCRIPTION), "DESCRIPTION");                  
		intToStrTags.put(new Integer(ti_ERROR), "ERROR");                        
		intToStrTags.put(new Integer(ti_ERROR_LIST), "ERROR_LIST");                   
		intToStrTags.put(new Integer(ti_EXECUTE), "EXECUTE");                      
		intToStrTags.put(new Integer(ti_FINAL), "FINAL");                        
		intToStrTags.put(new Integer(ti_GET), "GET");                          
		intToStrTags.put(new Integer(ti_GET_RESULT), "GET_RESULT");                   
		intToStrTags.put(new Integer(ti_MAP), "MAP");                          
		intToStrTags.put(new Integer(ti_MAP_ELEM), "MAP_ELEM");                     
		intToStrTags.put(new Integer(ti_MAP_OP), "MAP_OP");                       
		intToStrTags.put(new Integer(ti_MDSP_MESSAGE), "MDSP_MESSAGE");                 
		intToStrTags.put(new Integer(ti_OPERATIONS), "OPERATIONS");                   
		intToStrTags.put(new Integer(ti_PROPERTY), "PROPERTY");                     
		intToStrTags.put(new Integer(ti_PROPERTY_MAP), "PROPERTY_MAP");                 
		intToStrTags.put(new Integer(ti_REFRESH), "REFRESH");                      
		intToStrTags.put(new Integer(ti_REFRESH_RESULT), "REFRESH_RESULT");               
		intToStrTags.put(new Integer(ti_RELATION_DATA_BLOCK), "RELATION_DATA_BLOCK");         
		intToStrTags.put(new Integer(ti_REMOVE), "REMOVE");                       
		intToStrTags.put(new Integer(ti_SEARCH), "SEARCH");                       
		intToStrTags.put(new Integer(ti_SEARCH_RESULT), "SEARCH_RESULT");                
		intToStrTags.put(new Integer(ti_STATUS), "STATUS");                       
		intToStrTags.put(new Integer(ti_STRUCTURED_DATA), "STRUCTURED_DATA");              
		intToStrTags.put(new Integer(ti_SUBSET), "SUBSET");                       
		intToStrTags.put(new Integer(ti_SYNCHRONIZE), "SYNCHRONIZE");                  
		intToStrTags.put(new Integer(ti_UPDATE), "UPDATE");                       
		intToStrTags.put(new Integer(ti_VECTOR), "VECTOR");                       
		intToStrTags.put(new Integer(ti_VERSION), "VERSION");       

		// The reverse table is derived rather than typed in, so it always holds exactly the words
		// of the forward table. This relies on every word being distinct: if two tokens shared a
		// word, the reverse map would keep whichever came later in the unspecified HashMap
		// iteration order.
		it = intToStrTags.keySet().iterator();
		strToIntTags = new HashMap();

			while(it.hasNext()) 
			{
				key = it.next();
				val = intToStrTags.get(key);

				// The reverse map stores the same Integer objects that are keys of the forward
				// map; getTag(String) later casts its result back to Integer.
				strToIntTags.put(val, key);
			}

		// Init attribute names
		intToStrAttrNames = new HashMap();

		// There are 40 entries, one per ai_ constant, listed by constant name rather than by
		// token.
		intToStrAttrNames.put(new Integer(ai_archive), "archive");            
		intToStrAttrNames.put(new Integer(ai_binary_format), "WBXML-DOM.BINARY.FORMAT");   
		intToStrAttrNames.put(new Integer(ai_binary_length), "WBXML-DOM.BINARY.LENGTH");   
		intToStrAttrNames.put(new Integer(ai_client_version), "client_version");     
		intToStrAttrNames.put(new Integer(ai_count), "count");              
		intToStrAttrNames.put(new Integer(ai_data), "data");               
		intToStrAttrNames.put(new Integer(ai_data_after), "data_after");          
		intToStrAttrNames.put(new Integer(ai_data_before), "data_before");         
		intToStrAttrNames.put(new Integer(ai_dimensions), "dimensions");         
		intToStrAttrNames.put(new Integer(ai_error), "error");                 
		intToStrAttrNames.put(new Integer(ai_first_sub_in_sync), "first_sub_in_sync");
		intToStrAttrNames.put(new Integer(ai_format), "format");         
		intToStrAttrNames.put(new Integer(ai_id), "id");                 
		intToStrAttrNames.put(new Integer(ai_ID), "ID");                
		intToStrAttrNames.put(new Integer(ai_last_message), "last_message");        
		intToStrAttrNames.put(new Integer(ai_map), "map");                 
		intToStrAttrNames.put(new Integer(ai_mark), "mark");                
		intToStrAttrNames.put(new Integer(ai_max_message_size), "max_message_size");
		intToStrAttrNames.put(new Integer(ai_message), "message");             
		intToStrAttrNames.put(new Integer(ai_message_id), "message_id");          
		intToStrAttrNames.put(new Integer(ai_name), "name");                
		intToStrAttrNames.put(new Integer(ai_new), "NEW");                 
		intToStrAttrNames.put(new Integer(ai_operation), "operation");           
		intToStrAttrNames.put(new Integer(ai_operation_id), "operation_id");        
		intToStrAttrNames.put(new Integer(ai_password), "password");            
		intToStrAttrNames.put(new Integer(ai_replace), "replace");             
		intToStrAttrNames.put(new Integer(ai_reply), "reply");               
		intToStrAttrNames.put(new Integer(ai_return_address), "return_address");      
		intToStrAttrNames.put(new Integer(ai_sequence), "sequence");            
		intToStrAttrNames.put(new Integer(ai_session), "session");             
		intToStrAttrNames.put(new Integer(ai_size), "size");                
		intToStrAttrNames.put(new Integer(ai_source), "source");              
		intToStrAttrNames.put(new Integer(ai_svrgrp_id), "svrgrp_id");           
		intToStrAttrNames.put(new Integer(ai_target), "target");              
		intToStrAttrNames.put(new Integer(ai_type), "type");                
		intToStrAttrNames.put(new Integer(ai_unique_id), "unique_id");           
		intToStrAttrNames.put(new Integer(ai_verb), "verb");                
		intToStrAttrNames.put(new Integer(ai_version), "version");             
		intToStrAttrNames.put(new Integer(ai_version_format), "version_format");      
		intToStrAttrNames.put(new Integer(ai_xml_lang), "xml:lang");            

		// Same inversion as for tags. The words here are distinct as well, including the id and ID
		// pair, which differ only in case.
		it = intToStrAttrNames.keySet().iterator();
		strToIntAttrNames = new HashMap();

			while(it.hasNext()) 
			{
				key = it.next();
				val = intToStrAttrNames.get(key);

				strToIntAttrNames.put(val, key);
			}

		// Init attribute values
		intToStrAttrVals = new HashMap();

		// There are 32 entries: the 30 tokens from 140 to 169 plus 191 and 192.
		intToStrAttrVals.put(new Integer(vi_base64), "base64");                
		intToStrAttrVals.put(new Integer(vi_char), "char");                  
		intToStrAttrVals.put(new Integer(vi_cumulative), "cumulative");          
		intToStrAttrVals.put(new Integer(vi_device), "device");                
		intToStrAttrVals.put(new Integer(vi_false), "false");                 
		intToStrAttrVals.put(new Integer(vi_int), "int");                   
		intToStrAttrVals.put(new Integer(vi_mdsp_already_exists), "mdsp.already_exists");        
		intToStrAttrVals.put(new Integer(vi_mdsp_atomic_failed), "mdsp.atomic_failed");         
		intToStrAttrVals.put(new Integer(vi_mdsp_date), "mdsp.date");                
		intToStrAttrVals.put(new Integer(vi_mdsp_decimal), "mdsp.decimal");             
		intToStrAttrVals.put(new Integer(vi_mdsp_double), "mdsp.double");              
		intToStrAttrVals.put(new Integer(vi_mdsp_format_not_supported), "mdsp.format_not_supported");
		intToStrAttrVals.put(new Integer(vi_mdsp_in_progress), "mdsp.in_progress");           
		intToStrAttrVals.put(new Integer(vi_mdsp_integer), "mdsp.integer");             
		intToStrAttrVals.put(new Integer(vi_mdsp_not_authorized), "mdsp.not_authorized");        
		intToStrAttrVals.put(new Integer(vi_mdsp_not_found), "mdsp.not_found");             
		intToStrAttrVals.put(new Integer(vi_mdsp_ok), "mdsp.ok");                  
		intToStrAttrVals.put(new Integer(vi_mdsp_operation_not_supported), "mdsp.operation_not_supported");
		intToStrAttrVals.put(new Integer(vi_mdsp_real), "mdsp.real");                
		intToStrAttrVals.put(new Integer(vi_mdsp_short), "mdsp.short");               
		intToStrAttrVals.put(new Integer(vi_mdsp_string), "mdsp.string");              
		intToStrAttrVals.put(new Integer(vi_mdsp_time), "mdsp.time");                
		intToStrAttrVals.put(new Integer(vi_mdsp_update_conflict), "mdsp.update_conflict");      
		intToStrAttrVals.put(new Integer(vi_null), "null");                  
		intToStrAttrVals.put(new Integer(vi_true), "true");                  
		intToStrAttrVals.put(new Integer(vi_unitary), "unitary");               
		intToStrAttrVals.put(new Integer(vi_user), "user");                  
		intToStrAttrVals.put(new Integer(vi_xml_db2), "xml.db2");               
		intToStrAttrVals.put(new Integer(vi_xml_mdsp), "xml.mdsp");              
		intToStrAttrVals.put(new Integer(vi_xml_notes), "xml.notes");             
		intToStrAttrVals.put(new Integer(vi_db2eUser), "DB2EUser");             
		intToStrAttrVals.put(new Integer(vi_db2ePassword), "DB2EPassword");         

		// Inversion of the value table, read only by getAttrValue(String).
		it = intToStrAttrVals.keySet().iterator();
		strToIntAttrVals = new HashMap();

			while(it.hasNext()) 
			{
				key = it.next();
				val = intToStrAttrVals.get(key);

				strToIntAttrVals.put(val, key);
			}
	}

    /**
     * Return attribute name associated with passed in token
     */
    public String getAttrName(int token)
    {
		// The int is boxed into a fresh Integer. HashMap matches keys with equals and hashCode,
		// which compare Integer by value, so a new object still finds the stored key.
		String myStr = (String)intToStrAttrNames.get(new Integer(token));

		if(myStr == null)
		{
			// A miss is only reported on standard error, and the method still returns null, so
			// callers must check. For example, getAttrName(9) and getAttrName(50) both print this
			// line and return null.
			System.err.println("Can't find attribute name with token: " + token);
		}

		return myStr;
	}
	
    /**
     * Return attribute token associated with passed in name
     */
    public int getAttrName(String name)
    {
		// HashMap.get accepts a null name and simply finds nothing, the same as an unknown name.
		Integer myInt = (Integer)strToIntAttrNames.get(name);

		if(myInt == null)
		{
			System.err.println("Can't find attribute with name: " + name);
		}

		// On a miss, myInt is null after the message is printed, and calling intValue on it throws
		// NullPointerException; no int value means "not found". getAttrName("archive") returns 10,
		// while getAttrName("Archive") throws.
		return myInt.intValue();
	}
	
    /**
     * Return attribute value associated with passed in token
     */
    public String getAttrValue(int token)
    {
		// Reads the value table, whose tokens (140 to 169, 191, 192) overlap neither the tag nor
		// the name tokens; getAttrValue(151) gives "mdsp.ok".
		String myStr = (String)intToStrAttrVals.get(new Integer(token));

		if(myStr == null)
		{
			// Same contract as getAttrName(int): a message on standard error and a null return.
			System.err.println("Can't find attribute value with token: " + token);
		}

		return myStr;
	}

    /**
     * Return attribute value token associated with passed in name
     */
    public int getAttrValue(String name)
    {	
		// Uses only the value table, so a word that is a tag or attribute name is not found here:
		// getAttrValue("ADD") misses, while getAttrValue("true") returns 168.
		Integer myInt = (Integer)strToIntAttrVals.get(name);

		if(myInt == null)
		{
			System.err.println("Can't find attribute with name: " + name);
		}

		// Same miss behaviour as getAttrName(String): the message is printed, then unboxing null
		// throws NullPointerException.
		return myInt.intValue();
	}

	/**
	 * @return int namespace
	 */
	public int getNameSpaceAsInt()
	{
		// Constant 0, paired with the string namespace returned by getNameSpaceAsString and the
		// same for every instance.
		return NS_MDSP_INT;
	}

	/**
	 * @return String namespace
	 */
	public String getNameSpaceAsString()
	{
		return NS_MDSP_STR;
	}

    /**
     * Return tag name associated with passed in token
     */
    public String getTag(int token)
    {
		// Looks up the 35-entry tag table; getTag(22) returns "GET", and getTag(45) returns null
		// after the message below.
		String myStr = (String)intToStrTags.get(new Integer(token));

		if(myStr == null)
		{
			System.err.println("Can't find tag name with token: " + token);
		}

		// Null here means the token is outside 10 to 44; the message has already gone to standard
		// error.
		return myStr;
	}

    /**
     * Return tag token associated with passed in name
     */
    public int getTag(String name)
    {
		// Case-sensitive like the other String lookups: "MAP_OP" gives 26, but "map_op" is not
		// found.
		Integer myInt = (Integer)strToIntTags.get(name);

		if(myInt == null)
		{
			System.err.println("Can't find tag with name: " + name);
		}

		// Unboxing a missing entry throws NullPointerException here, after the standard error
		// line, so an unknown tag word cannot be detected by testing the returned int.
		return myInt.intValue();
	}
}
