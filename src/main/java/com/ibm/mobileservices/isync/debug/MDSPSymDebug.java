/*
 * Turns numeric MDSP tag, attribute and value codes into symbolic names for trace output. Three
 * tables keyed by Integer are filled in a static initializer, but only when ServletDebug.DEBUG is
 * already true as this class loads, so that flag must be set before the first call here.
 * mdspIDtoString picks one of the three per-kind getters by a type code, and each getter masks its
 * argument to the low byte before the lookup. With debugging off, each public method returns the
 * NoDebug marker and does not touch the tables.
 */
package com.ibm.mobileservices.isync.debug;

import java.util.Hashtable;

/**
 * MDSP Symbol Debug: for prettifying the low-level MDSP protocol
 * requests/replies, so that a mofo can make sense out of what is
 * going on under the hood.  This class can be invoked at runtime
 * to print the symbolic names of MDSP tags, attributes and values.
 */
public class MDSPSymDebug {
    
    /**
     * Tag codes 1 and 10 through 43 map to names; a code with no entry makes the lookup return
     * null.
     */
    private static Hashtable MDSPTagTable;
    /**
     * Attribute codes 10 through 44.
     */
    private static Hashtable MDSPAttrTable;
    /**
     * Value codes 0x8c through 0xa9, above the ranges of the other two tables.
     */
    private static Hashtable MDSPValueTable;    
    /**
     * Returned in place of a name whenever ServletDebug.DEBUG is false, so a caller can tell
     * tracing that is off apart from the null returned for an unknown code.
     */
    private static final String NODEBUG = "NoDebug";
    
    static {
        // The null checks keep this initializer from refilling a table. It runs once per class
        // load and reads ServletDebug.DEBUG only at that moment.
        if (ServletDebug.DEBUG && MDSPTagTable == null) {
            MDSPTagTable = new Hashtable(35);
            MDSPTagTable.put(new Integer(1), "END");
            MDSPTagTable.put(new Integer(10), "t_ADD");
            MDSPTagTable.put(new Integer(11), "t_ALERT");
            MDSPTagTable.put(new Integer(12), "t_ATOMIC");
            MDSPTagTable.put(new Integer(13), "t_COPY");
            MDSPTagTable.put(new Integer(14), "t_DATA");
            MDSPTagTable.put(new Integer(15), "t_DATA_COL");
            MDSPTagTable.put(new Integer(16), "t_DESCRIPTION"); 
            MDSPTagTable.put(new Integer(17), "t_DATA_ELEM");
            MDSPTagTable.put(new Integer(18), "t_DATA_ID"); 
            MDSPTagTable.put(new Integer(19), "t_ERROR"); 
            MDSPTagTable.put(new Integer(20), "t_ERROR_LIST"); 
            MDSPTagTable.put(new Integer(21), "t_EXECUTE");
            MDSPTagTable.put(new Integer(22), "t_GET"); 
            MDSPTagTable.put(new Integer(23), "t_GET_RESULT"); 
            MDSPTagTable.put(new Integer(24), "t_MAP");
            MDSPTagTable.put(new Integer(25), "t_MAP_ELEM");
            MDSPTagTable.put(new Integer(26), "t_MAP_OP");
            MDSPTagTable.put(new Integer(27), "t_MDSP_MESSAGE"); 
            MDSPTagTable.put(new Integer(28), "t_OPERATIONS"); 
            MDSPTagTable.put(new Integer(29), "t_PROPERTY"); 
            MDSPTagTable.put(new Integer(30), "t_PROPERTY_MAP"); 
            MDSPTagTable.put(new Integer(31), "t_REFRESH"); 
            MDSPTagTable.put(new Integer(32), "t_REFRESH_RESULT"); 
            MDSPTagTable.put(new Integer(33), "t_REMOVE"); 
            MDSPTagTable.put(new Integer(34), "t_SEARCH");
            MDSPTagTable.put(new Integer(35), "t_SEARCH_RESULT"); 
            MDSPTagTable.put(new Integer(36), "t_STATUS");
            MDSPTagTable.put(new Integer(37), "t_STRUCTURED_DATA");
            MDSPTagTable.put(new Integer(38), "t_SYNCHRONIZE");
            MDSPTagTable.put(new Integer(39), "t_UPDATE"); 
            MDSPTagTable.put(new Integer(40), "t_VECTOR");
            MDSPTagTable.put(new Integer(41), "t_VERSION");
            MDSPTagTable.put(new Integer(42), "t_RELATION_DATA_BLOCK"); 
            MDSPTagTable.put(new Integer(43), "t_SUBSET");
        } 
        
        // Attribute codes share numbers with tag codes, so 20 means t_ERROR_LIST as a tag but
        // a_message_id as an attribute; the caller must say which kind it holds.
        if (ServletDebug.DEBUG && MDSPAttrTable == null) {
            MDSPAttrTable = new Hashtable(34);
            MDSPAttrTable.put(new Integer(10), "a_archive");      
            MDSPAttrTable.put(new Integer(11), "a_count");
            MDSPAttrTable.put(new Integer(12), "a_data");
            MDSPAttrTable.put(new Integer(13), "a_dimensions");
            MDSPAttrTable.put(new Integer(14), "a_error");
            MDSPAttrTable.put(new Integer(15), "a_format");
            MDSPAttrTable.put(new Integer(16), "a_id");
            MDSPAttrTable.put(new Integer(17), "a_map");
            MDSPAttrTable.put(new Integer(18), "a_mark");   
            MDSPAttrTable.put(new Integer(19), "a_message");
            MDSPAttrTable.put(new Integer(20), "a_message_id");
            MDSPAttrTable.put(new Integer(21), "a_name"); 
            MDSPAttrTable.put(new Integer(22), "a_operation");
            MDSPAttrTable.put(new Integer(23), "a_operation_id");
            MDSPAttrTable.put(new Integer(24), "a_reply"); 
            MDSPAttrTable.put(new Integer(25), "a_replace"); 
            MDSPAttrTable.put(new Integer(26), "a_return_address"); 
            MDSPAttrTable.put(new Integer(27), "a_size");  
            MDSPAttrTable.put(new Integer(28), "a_source"); 
            MDSPAttrTable.put(new Integer(29), "a_target"); 
            MDSPAttrTable.put(new Integer(30), "a_type");
            MDSPAttrTable.put(new Integer(31), "a_version"); 
            MDSPAttrTable.put(new Integer(32), "a_version_format"); 
            MDSPAttrTable.put(new Integer(33), "a_ID"); 
            MDSPAttrTable.put(new Integer(34), "a_password"); 
            MDSPAttrTable.put(new Integer(35), "a_unique_id");
            MDSPAttrTable.put(new Integer(36), "a_session");
            MDSPAttrTable.put(new Integer(37), "a_last_message");
            MDSPAttrTable.put(new Integer(38), "a_xml_lang");
            MDSPAttrTable.put(new Integer(39), "a_verb");
            MDSPAttrTable.put(new Integer(40), "a_data_after");
            MDSPAttrTable.put(new Integer(41), "a_data_before");
            MDSPAttrTable.put(new Integer(42), "a_max_message_size");
            MDSPAttrTable.put(new Integer(43), "a_sequence");
            MDSPAttrTable.put(new Integer(44), "a_client_version");
        }
        
        // Value codes start at 0x8c, so a value stored in a signed Java byte is negative; the
        // getters' low-byte mask turns it back into a table key.
        if (ServletDebug.DEBUG && MDSPValueTable == null) {
            MDSPValueTable = new Hashtable(30);
            MDSPValueTable.put(new Integer(0x8c), "v_user");
            MDSPValueTable.put(new Integer(0x8d), "v_device");
            MDSPValueTable.put(new Integer(0x8e), "v_cumulative");
            MDSPValueTable.put(new Integer(0x8f), "v_unitary");
            MDSPValueTable.put(new Integer(0x90), "v_mdsp_operation_not_supported");
            MDSPValueTable.put(new Integer(0x91), "v_mdsp_format_not_supported");
            MDSPValueTable.put(new Integer(0x92), "v_mdsp_not_found");
            MDSPValueTable.put(new Integer(0x93), "v_mdsp_not_authorized");
            MDSPValueTable.put(new Integer(0x94), "v_mdsp_update_conflict");
            MDSPValueTable.put(new Integer(0x95), "v_mdsp_already_exists");
            MDSPValueTable.put(new Integer(0x96), "v_mdsp_atomic_failed");
            MDSPValueTable.put(new Integer(0x97), "v_mdsp_ok");
            MDSPValueTable.put(new Integer(0x98), "v_mdsp_in_progress");
            MDSPValueTable.put(new Integer(0x99), "v_mdsp_string");
            MDSPValueTable.put(new Integer(0x9a), "v_mdsp_short");
            MDSPValueTable.put(new Integer(0x9b), "v_mdsp_integer");
            MDSPValueTable.put(new Integer(0x9c), "v_mdsp_real");
            MDSPValueTable.put(new Integer(0x9d), "v_mdsp_double");
            MDSPValueTable.put(new Integer(0x9e), "v_mdsp_decimal");
            MDSPValueTable.put(new Integer(0x9f), "v_mdsp_date");
            MDSPValueTable.put(new Integer(0xa0), "v_mdsp_time"); 
            MDSPValueTable.put(new Integer(0xa1), "v_xml_mdsp");
            MDSPValueTable.put(new Integer(0xa2), "v_xml_db2");
            MDSPValueTable.put(new Integer(0xa3), "v_xml_notes");       
            MDSPValueTable.put(new Integer(0xa4), "v_char");                     
            MDSPValueTable.put(new Integer(0xa5), "v_int");
            MDSPValueTable.put(new Integer(0xa6), "v_base64");
            MDSPValueTable.put(new Integer(0xa7), "v_null"); 
            MDSPValueTable.put(new Integer(0xa8), "v_true");
            MDSPValueTable.put(new Integer(0xa9), "v_false");
        }
    }

    
  /**
   * Only the low byte is used, so mdspGetTag(0x11f) keys on 31 and gives "t_REFRESH", while
   * mdspGetTag(2) finds no entry and gives null.
   */
  public static String mdspGetTag(int iTag){
        if (ServletDebug.DEBUG)
            return  (String)MDSPTagTable.get(new Integer(iTag & 0xff));
        else
            return NODEBUG;
      
          
    }
  /**
   * Uses the same masking: mdspGetAttribute(21) gives "a_name", while 9 has no entry and gives
   * null.
   */
  public static String mdspGetAttribute(int iAttr){
        if (ServletDebug.DEBUG)
            return (String)MDSPAttrTable.get(new Integer(iAttr & 0xff));
        else
            return NODEBUG;
      
          
    }
  /**
   * Masking recovers a value read as a signed byte: mdspGetValue(-105) keys on 151 (0x97) and
   * gives "v_mdsp_ok".
   */
  public static String mdspGetValue(int iVal){
        if (ServletDebug.DEBUG)
            return (String)MDSPValueTable.get(new Integer(iVal & 0xff));
        else
            return NODEBUG;
         
    }
    
    /** converts an MDSP tag, attribute, or attribute value to a string containing the corresponding symbolic name.
    * @param iType 1=TAG, 2=ATTRIBUTE, 3=VALUE
    * @param iVal Token value
    * @return A string containing the tag, attribute or value's symbolic name in Mobile Data Synchronization Protocol.
    */
  public static String mdspIDtoString(int iType, int iVal){
   
     // Returns the marker without looking at iType.
     if (!ServletDebug.DEBUG)            
            return NODEBUG;
            
        if (ServletDebug.DEBUG)
        switch(iType)
        {
            
            // Type 1 means tags, 2 attributes and 3 values, and each getter applies its own
            // low-byte mask.
            case 1:
                return mdspGetTag(iVal); 
            case 2:
                return mdspGetAttribute(iVal);
            case 3:
                return mdspGetValue(iVal);
                
        }
        // Any other type code, such as 0 or 4, yields null rather than the NoDebug marker.
        return null;
       
    }

      
}
