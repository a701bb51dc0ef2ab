/*
 * Defines the byte codes of a binary sync protocol: a magic number, version and platform bytes,
 * command bytes, flag bits and error-code strings. Command bytes mark the records of a stream,
 * several of them in begin/end pairs such as CMD_CONFIG_BEGIN and CMD_CONFIG_END. The short flag
 * constants are single bits, meant to be combined with OR and tested with AND. Interface constants
 * are implicitly static and final, so every implementing class sees the same values.
 */
package com.ibm.mobileservices.isync.shared;

public interface CSuProtocol {
    /**
     * Declared as int, so it fills four bytes when written with DataOutputStream.writeInt; the hex
     * literal is above Integer.MAX_VALUE, so as an int it is negative.
     */
    public static final int PROTOCOL_MAGIC             = 0xdeadbabe;
    public static final byte PROTOCOL_VERSION          = (byte)0x00;

    /**
     * FS_PALM shares the value 0x01 with ROW_FROM_SERVLET, CFG_MESSAGE_ID and COL_NULLABLE, so a
     * byte only has meaning together with the field it was read from.
     */
    public static final byte FS_JAVA                   = (byte)0x0a;
    public static final byte FS_PALM                   = (byte)0x01;

    /**
     * A count of bytes (6), not a command code.
     */
    public static final short PROTOCOL_HEADER_SIZE     = (short)0x06;
    
    /* Update row states */
    public static final byte ROW_FROM_SERVLET          = (byte)0x01;
    public static final byte ROW_TARGET_NEW            = (byte)0x02;
    public static final byte ROW_UPDATED               = (byte)0x03;
    public static final byte ROW_DELETED               = (byte)0x04;

    /* global commands        */
    public static final byte CMD_DEVICE_ID             = (byte)0xdf;
    /**
     * Codes above 0x7f become negative once cast to byte (0xe0 is -32), so compare them with a
     * value from readByte, or mask an int from read() with & 0xff first.
     */
    public static final byte CMD_APPLICATION_START     = (byte)0xe0;
    public static final byte CMD_APPLICATION_END       = (byte)0x70;
    public static final byte CMD_MSGID                 = (byte)0xe1;
    public static final byte CMD_IDENTITY              = (byte)0xe2;
    public static final byte CMD_SESSION_NUMBER        = (byte)0xe3;

    /* config negotiation     */
    public static final byte CMD_PROTOCOL_BEGIN        = (byte)0x68;
    public static final byte CMD_PROTOCOL_END          = (byte)0x78;
    public static final byte CMD_CONFIG_BEGIN          = (byte)0xd0;
    public static final byte CMD_CONFIG_END            = (byte)0x67;

    /* config flags           */
    public static final short CFG_RENEW                 = (short)0x0001;
    /**
     * Flags are distinct bits: CFG_RENEW | CFG_DIFFERENTIAL gives 0x0003, and (flags &
     * CFG_DIFFERENTIAL) != 0 tests one of them.
     */
    public static final short CFG_DIFFERENTIAL          = (short)0x0002;

    /* config negotiation     */
    public static final byte CFG_MESSAGE_ID            = (byte)0x01;
    /**
     * Byte codes, not bits, unlike the short CFG_ flags above.
     */
    public static final byte CFG_SESSION               = (byte)0x02;

    public static final byte CMD_SUBSCRIPTION_SET      = (byte)0xd1;

    /* Subscription Set flags */
    public static final short SS_MODE                   = (short)0x0001;
    /**
     * Seven one-bit flags from 0x0001 to 0x0040; all of them set together give 0x007f.
     */
    public static final short SS_NAME                   = (short)0x0002;
    public static final short SS_ID                     = (short)0x0004;
    public static final short SS_SIGNATURE              = (short)0x0008;
    public static final short SS_CONFIG                 = (short)0x0010;
    public static final short SS_CONFIG_ONLY            = (short)0x0020;
    public static final short SS_DIFF_CONF_OP           = (short)0x0040;

    /* subscription config    */
    public static final byte CMD_SUBSCRIPTION          = (byte)0xd2;

    /* Subscription flags     */
    public static final short S_NAME                   = (short)0x0001;
    public static final short S_ID                     = (short)0x0002;
    public static final short S_TARGET                 = (short)0x0004;
    /**
     * The same bit, 0x0040, is used by SS_DIFF_CONF_OP and TAB_DIFF_CONF_OP, so a test for it only
     * makes sense against the flag word of the matching record.
     */
    public static final short S_DIFF_CONF_OP           = (short)0x0040;

    /* Table definition       */
    public static final byte CMD_TABLE_DEF             = (byte)0xd3;

    /* Table Definition flags */
    public static final short TAB_NAME                 = (short)0x0001;
    public static final short TAB_INFO                 = (short)0x0002;
    public static final short TAB_SCHEMA               = (short)0x0004;
    public static final short TAB_RO_TABLE             = (short)0x0008;
    public static final short TAB_DIFF_CONF_OP         = (short)0x0040;

    /* Table column flags     */
    public static final byte COL_NULLABLE              = (byte)0x01;
    /**
     * Column flags are bits too: a nullable primary key column would carry 0x03.
     */
    public static final byte COL_PK                    = (byte)0x02;

    /* Application commands   */
    public static final byte CMD_APP_REFRESH           = (byte)0x72;
    public static final byte CMD_APP_SYNCHRONIZE       = (byte)0x73;
    public static final byte CMD_APP_RESUME            = (byte)0xe7;
    /**
     * Application and subset codes sit between the data command values (0xe4 to 0xe7, 0xf2, 0xf6,
     * 0xf7), so the groups are not contiguous ranges and a command cannot be classified by its
     * range.
     */
    public static final byte CMD_JSESSIONID            = (byte)0xf2;
    public static final byte CMD_SET_SOURCE_ADDRESS    = (byte)0xe4;
    public static final byte CMD_WRITE_METASTORE       = (byte)0x69;
    public static final byte CMD_PARAM_KEY             = (byte)0xe5;
    public static final byte CMD_PARAM_VALUE           = (byte)0xe6;

    /* subsets                */
    public static final byte CMD_SUBSET_START          = (byte)0xf6;
    public static final byte CMD_CODE_PAGE             = (byte)0xf7;
    public static final byte CMD_SUBSET_END            = (byte)0x66;

    /* data commands          */
    public static final byte CMD_TABLE_START           = (byte)0xe8;
    public static final byte CMD_TABLE_OPEN            = (byte)0x79;
    public static final byte CMD_TABLE_END             = (byte)0x74;
    public static final byte CMD_TABLE_CREATE          = (byte)0x75;
    public static final byte CMD_TABLE_DROP            = (byte)0x76;
    public static final byte CMD_TABLE_TRUNCATE        = (byte)0x77;
    public static final byte CMD_TABLE_CONFLICT_ROWS   = (byte)0x65;

    public static final byte CMD_ROW_INSERT            = (byte)0xe9;
    public static final byte CMD_ROW_DELETE            = (byte)0xea;
    public static final byte CMD_ROW_REPLACE           = (byte)0xeb;
    public static final byte CMD_ROW_REPLACE_COLUMNS   = (byte)0xec;

    public static final byte CMD_DATA_FORMAT           = (byte)0xef;
    public static final byte CMD_INFO_MESSAGE          = (byte)0xf0;

    public static final byte CMD_ERROR                 = (byte)0xf1;

    public static final byte CMD_NUMBER_COMMANDS       = (byte)0xf3;
    
    public static final byte CMD_END_PACKET            = (byte)0xf4;
    public static final byte CMD_SEND_NEXT_PACKET      = (byte)0xf5;

    /* 
     * Protocol errors
     */
    public static final String PERR_BADMAGIC            = "702";
    /**
     * Error codes are decimal strings rather than numbers, so compare them with equals, not ==.
     */
    public static final String PERR_BADVERSION          = "703";
    public static final String PERR_UNSUPP_STRUCTFMT    = "704";

    public static final String PERR_CANT_TBLOP_NOSTART  = "809";
}
