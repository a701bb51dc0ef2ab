package com.ibm.mobileservices.isync;

/**
 * This interface describes constants used in the MDSP Synchronization msgs
 */
public interface CSuProtocol
{
    /** used to identify the csu protocol */
    static final int PROTOCOL_MAGIC = 0xdeadbabe;
    /**
     * Version byte of the csu protocol; PERR_BADVERSION is the error string for a wrong version.
     */
    static final byte PROTOCOL_VERSION = 0;
    /** file system id for java csu module */
    static final byte FS_JAVA = 0x0A;
    /** file system id for palm csu module */
    static final byte FS_PALM = 0x01;

    /**
     * Header length in bytes. The int PROTOCOL_MAGIC alone takes 4 of these 6, so change this
     * together with the header layout.
     */
    static final short PROTOCOL_HEADER_SIZE = 6;

    /** various row flags */
    static final byte ROW_FROM_SERVLET = 0x01;
    /**
     * Row flags are distinct codes, not bit masks: ROW_UPDATED (0x03) equals ROW_FROM_SERVLET |
     * ROW_TARGET_NEW, so test them with == only.
     */
    static final byte ROW_TARGET_NEW = 0x02;
    static final byte ROW_UPDATED = 0x03;
    static final byte ROW_DELETED = 0x04;

    /** various commands that can be sent in the app protocol */
    static final byte CMD_DEVICE_ID = (byte) 0xdf;
    static final byte CMD_APPLICATION_START = (byte) 0xe0;
    /**
     * Some commands are ASCII letters ('e' 0x65 to 'y' 0x79) and the rest lie from 0xd0 to 0xf7,
     * so the two groups cannot collide. Every CMD_ value must stay unique, because a single byte
     * names the command.
     */
    static final byte CMD_APPLICATION_END = 'p';
    /** data is an integer */
    static final byte CMD_MSGID = (byte) 0xe1;
    /** data is a token signature */
    static final byte CMD_IDENTITY = (byte) 0xe2;
    /** a longint used to describe session header */
    static final byte CMD_SESSION_NUMBER = (byte) 0xe3;

    static final byte CMD_PROTOCOL_BEGIN = 'h';
    static final byte CMD_PROTOCOL_END = 'x';

    static final byte CMD_CONFIG_BEGIN = (byte) 0xd0;
    static final byte CMD_CONFIG_END = 'g';
    /** requested recapture of meta data, client is asked to synch */
    static final short CFG_RENEW = 0x0001;
    /** indicates a differential update to client */
    static final short CFG_DIFFERENTIAL = 0x0002;
    /** indicates the value is a message id */
    static final byte CFG_MESSAGE_ID = 0x01;
    /** the argument is a session id #*/
    static final byte CFG_SESSION = 0x02;

    static final byte CMD_SUBSCRIPTION_SET = (byte) 0xd1;
    /** indicates mode (short) */
    static final short SS_MODE = 0x0001;
    /** name of the SubSet: tab, subscription chosen name, etc */
    static final short SS_NAME = 0x0002;
    /** an id to go with the name */
    static final short SS_ID = 0x0004;
    /** message signature for authentication to opaque screen */
    static final short SS_SIGNATURE = 0x0008;
    /** Cmd to process to configure the SubSet information */
    static final short SS_CONFIG = 0x0010;
    /** configure only ( no tables coming in this message) */
    static final short SS_CONFIG_ONLY = 0x0020;

    static final byte CMD_SUBSCRIPTION = (byte) 0xd2;
    /** name of the subscription */
    static final short S_NAME = 0x0001;
    /** id of the subscription */
    static final short S_ID = 0x0002;
    /** name of the target Store (DB2 tab name, e.g.) */
    static final short S_TARGET = 0x0004;

    static final byte CMD_TABLE_DEF = (byte) 0xd3;
    /** name of the table */
    static final short TAB_NAME = 0x0001;
    /** table ID in metastore */
    static final short TAB_INFO = 0x0002;
    /** schema of the table */
    static final short TAB_SCHEMA = 0x0004;
    /** read-only table flag */
    static final short TAB_RO_TABLE = 0x0008;

    /** a column flag */
    static final byte COL_NULLABLE = 0x01;
    /** another column flag */
    static final byte COL_PK = 0x02;

    static final byte CMD_APP_REFRESH = 'r';
    static final byte CMD_APP_SYNCHRONIZE = 's';
    static final byte CMD_APP_RESUME = (byte) 0xe7;

    static final byte CMD_JSESSIONID = (byte) 0xf2;

    /** stores some client address info */
    static final byte CMD_SET_SOURCE_ADDRESS = (byte) 0xe4;

    static final byte CMD_WRITE_METASTORE = 'i';

    /** the string key of a param2db collection */
    static final byte CMD_PARAM_KEY = (byte) 0xe5;
    /** the string value of a param2db collection */
    static final byte CMD_PARAM_VALUE = (byte) 0xe6;

    static final byte CMD_SUBSET_START = (byte) 0xf6;
    static final byte CMD_CODE_PAGE = (byte) 0xf7;
    static final byte CMD_SUBSET_END = 'f';

    static final byte CMD_TABLE_START = (byte) 0xe8;

    static final byte CMD_TABLE_OPEN = 'y';
    static final byte CMD_TABLE_END = 't';
    static final byte CMD_TABLE_CREATE = 'u';
    static final byte CMD_TABLE_DROP = 'v';

    static final byte CMD_TABLE_TRUNCATE = 'w';

    static final byte CMD_TABLE_CONFLICT_ROWS = 'e';

    static final byte CMD_ROW_INSERT = (byte) 0xe9;
    static final byte CMD_ROW_DELETE = (byte) 0xea;
    static final byte CMD_ROW_REPLACE = (byte) 0xeb;
    static final byte CMD_ROW_REPLACE_COLUMNS = (byte) 0xec;

    static final byte CMD_DATA_FORMAT = (byte) 0xef;
    static final byte CMD_INFO_MESSAGE = (byte) 0xf0;
    static final byte CMD_ERROR = (byte) 0xf1;

    static final byte CMD_NUMBER_COMMANDS = (byte) 0xf3;
    static final byte CMD_END_PACKET = (byte) 0xf4;
    static final byte CMD_SEND_NEXT_PACKET = (byte) 0xf5;

    /* csu protocol error messages */
    /** bad magic number */
    static final String PERR_BADMAGIC = "702";
    /** bad proto version */
    static final String PERR_BADVERSION = "703";
    /** unsupported structure format */
    static final String PERR_UNSUPP_STRUCTFMT = "704";

    static final String PERR_CANT_TBLOP_NOSTART = "809";
  }
