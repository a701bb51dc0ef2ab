/*
 * Defines a flat set of named int constants in one interface, the first running from 0 and the
 * last, DSYMIGRATESUGGESTEDINDEXES_NO_INDEXES, holding 443, with HIGHEST_USED_INDEX repeating that
 * last value. Each name maps to one distinct number, so the numbers can serve as compact keys or
 * array slots in place of the names. There are no methods, no state and no call order; a class
 * either implements the interface to use the names unqualified or refers to them as
 * DSYStringPoolValues.NAME. Because every member is a compile-time constant, the Java compiler
 * copies the number into each class that uses it, so changing a value means recompiling those
 * classes as well.
 */
package com.ibm.mobileservices.admin;

/**
 * Members of an interface are implicitly public, static and final, so the explicit modifiers on
 * each line change nothing. Any class implementing this interface inherits all of the names, which
 * can shadow or clash with same-named fields of that class or its other interfaces.
 */
public interface DSYStringPoolValues
{
    /**
     * Numbering starts at zero, which makes each value usable directly as an array index. A table
     * with one slot per value needs HIGHEST_USED_INDEX + 1 entries, that is 443 + 1 = 444.
     */
    public static final int ACCESS_PRIVILEDGES = 0;
    public static final int ADAPTER = 1;
    public static final int ADAPTER_DELETE_PROGRESS_MSG = 2;
    public static final int ADAPTERS = 3;
    /**
     * Names ending in _DOTS are separate constants from their base names, with their own numbers.
     * For example ADD_DOTS is 4 while ADVANCED_DOTS is 14, and EDIT is 171 while EDIT_DOTS is 173,
     * so one cannot be computed from the other.
     */
    public static final int ADD_DOTS = 4;
    public static final int ADD_INDEX_COLUMN_LABEL = 5;
    public static final int ADD_INDEX_TITLE = 6;
    public static final int ADPTD_CREATE_INIT_PROGRESS_MSG = 7;
    public static final int ADPTD_CREATE_PROGRESS_MSG = 8;
    public static final int ADPTD_EDIT_INIT_PROGRESS_MSG = 9;
    public static final int ADPTD_TITLE_CREATE = 10;
    public static final int ADPTD_TITLE_EDIT = 11;
    public static final int ADPTD_UPDATE_PROGRESS_MSG = 12;
    public static final int ADV_PUT_SUBSCRIPTION = 13;
    public static final int ADVANCED_DOTS = 14;
    public static final int APPL_DELETE_APPL_PROGRESS_MSG = 15;
    public static final int APPLD_CREATE_INIT_PROGRESS_MSG = 16;
    public static final int APPLD_CREATE_PROGRESS_MSG = 17;
    public static final int APPLD_EDIT_INIT_PROGRESS_MSG = 18;
    public static final int APPLD_TITLE_CREATE = 19;
    public static final int APPLD_TITLE_EDIT = 20;
    public static final int APPLD_UPDATE_PROGRESS_MSG = 21;
    public static final int APPLDGP_INSTRUCTION_TEXT = 22;
    public static final int APPLDSP_INSTRUCTION_TEXT = 23;
    public static final int APPLICATION = 24;
    public static final int APPLICATIONS = 25;
    public static final int ASCENDING = 26;
    public static final int AUTHENTICATION = 27;
    public static final int AUTOKEY = 28;
    public static final int AVAILABLE_APPLICATIONS = 29;
    public static final int AVAILABLE_CLIENTS = 30;
    public static final int AVAILABLE_COLUMNS = 31;
    public static final int AVAILABLE_GROUPS = 32;
    /**
     * CLASS_NAME is 38 and CLASSNAME is 39. Despite the near-identical spelling they are two
     * different keys, and swapping one for the other changes which entry a caller gets.
     */
    public static final int AVAILABLE_SUBSCRIPTIONS = 33;
    public static final int BATCH_WINDOW = 34;
    public static final int BLOCK = 35;
    public static final int BLOCK_ENABLE = 36;
    public static final int BLOCK_SUBSCRIPTION_MSG = 37;
    public static final int CLASS_NAME = 38;
    public static final int CLASSNAME = 39;
    public static final int CLIENT = 40;
    public static final int CLIENT_DELETE_PROGRESS_MSG = 41;
    public static final int CLIENT_OVERRIDE = 42;
    public static final int CLIENTD_CREATE_INIT_PROGRESS_MSG = 43;
    public static final int CLIENTD_CREATE_PROGRESS_MSG = 44;
    public static final int CLIENTD_EDIT_INIT_PROGRESS_MSG = 45;
    public static final int CLIENTD_TITLE_CREATE = 46;
    public static final int CLIENTD_TITLE_EDIT = 47;
    public static final int CLIENTD_UPDATE_PROGRESS_MSG = 48;
    public static final int CLIENTDAP_INSTRUCTION_TEXT = 49;
    public static final int CLIENTDDFD_INSTRUCTION_TEXT = 50;
    public static final int CLIENTDDFP_INSTRUCTION_TEXT = 51;
    public static final int CLIENTS = 52;
    public static final int CODE = 53;
    public static final int COMM_ATTRIBUTES = 54;
    public static final int COMMAND = 55;
    /**
     * The CREATE_*_SUBSCRIPTION constants occupy 62 through 66 only because the names sort
     * together. The run happens to be consecutive, but nothing here declares it as a range, so any
     * loop or offset arithmetic over it would break if a name were inserted between them.
     */
    public static final int COMMONDFD_DUP_STATUS_MSG = 56;
    public static final int COMMONDFD_TITLE_CREATE = 57;
    public static final int COMMONDFD_TITLE_EDIT = 58;
    public static final int CONSTRAINT = 59;
    public static final int CONTROL_DATABASE = 60;
    public static final int CREATE = 61;
    public static final int CREATE_CUSTOM_SUBSCRIPTION = 62;
    public static final int CREATE_FILE_SUBSCRIPTION = 63;
    public static final int CREATE_JDBC_SUBSCRIPTION = 64;
    public static final int CREATE_TABLE_SUBSCRIPTION = 65;
    public static final int CREATE_UPLOAD_SUBSCRIPTION = 66;
    public static final int CUSTOM = 67;
    public static final int CUSTOM_LOGIC = 68;
    public static final int CUSTOM_SUBSCRIPTION = 69;
    /**
     * CUSTOM is 67, CUSTOM_LOGIC is 68, CUSTOM_SUBSCRIPTION is 69 and CUSTOM_SUBSCRIPTION_DOTS is
     * 70. Each related name still has its own value.
     */
    public static final int CUSTOM_SUBSCRIPTION_DOTS = 70;
    public static final int DATA_FILTER = 71;
    public static final int DATABASE_NAME = 72;
    public static final int DATABASE_REPLICATE_AFTER = 73;
    public static final int DATABASE_REPLICATE_BEFORE = 74;
    public static final int DATABASE_URL = 75;
    public static final int DB2E_INSTALLED_DEVICE_TYPES = 76;
    public static final int DB2ESS_PRODUCT_VERSION_BUILD = 77;
    public static final int DB2ESS_VERSION_BUILD = 78;
    public static final int DBSSD_INIT_PROGRESS_MSG = 79;
    public static final int DBSSD_MASTER_INSTRUCTION_TEXT = 80;
    public static final int DBSSD_MASTER_TITLE = 81;
    public static final int DBSSD_MIRROR_DPROPR_INSTRUCTION_TEXT = 82;
    public static final int DBSSD_MIRROR_DPROPR_TITLE = 83;
    public static final int DBSSD_MIRROR_JDBC_INSTRUCTION_TEXT = 84;
    public static final int DBSSD_MIRROR_JDBC_TITLE = 85;
    public static final int DEFAULT_VALUE = 86;
    public static final int DEFAULT_VALUE_DATAFILTER = 87;
    public static final int DEFINE_SUBSCRIPTION_DOTS = 88;
    public static final int DELETE = 89;
    public static final int DELETE_GROUP = 90;
    public static final int DELETE_NON_WPS_LDAP_GROUPS_MSG = 91;
    public static final int DELETE_NON_WPS_LDAP_GROUPS_TITLE = 92;
    public static final int DELETE_NON_WPS_LDAP_USERS_MSG = 93;
    public static final int DELETE_NON_WPS_LDAP_USERS_TITLE = 94;
    /**
     * The five DEVICE_STATUS_* names take 101 through 105 in alphabetical order (NO_DEVICE,
     * SYNC_COMPLETE, SYNC_IN_PROGRESS, SYNC_STARTING, UNKNOWN). Their numeric order therefore
     * follows their spelling, not any order of states.
     */
    public static final int DELETE_SUBSCRIPTION_FAILED_MSG = 95;
    public static final int DELETE_SUBSCRIPTION_FAILED_TITLE = 96;
    public static final int DELETE_USER = 97;
    public static final int DESCENDING = 98;
    public static final int DESCRIPTION = 99;
    public static final int DEVICE_ID = 100;
    public static final int DEVICE_STATUS_NO_DEVICE = 101;
    public static final int DEVICE_STATUS_SYNC_COMPLETE = 102;
    public static final int DEVICE_STATUS_SYNC_IN_PROGRESS = 103;
    public static final int DEVICE_STATUS_SYNC_STARTING = 104;
    public static final int DEVICE_STATUS_UNKNOWN = 105;
    public static final int DEVICE_TYPE = 106;
    /**
     * DEVICE_TYPE alone is 106, and the thirteen DEVICE_TYPE_* names run from DEVICE_TYPE_DB2J at
     * 107 to DEVICE_TYPE_WINDOWS at 119. For example, 119 - 107 + 1 = 13. Adding another device
     * type name in sorted position would shift every later value by one.
     */
    public static final int DEVICE_TYPE_DB2J = 107;
    public static final int DEVICE_TYPE_EMBEDDEDLINUX = 108;
    public static final int DEVICE_TYPE_EPOC = 109;
    public static final int DEVICE_TYPE_EPOC_UNICODE = 110;
    public static final int DEVICE_TYPE_LINUX = 111;
    public static final int DEVICE_TYPE_MIDP = 112;
    public static final int DEVICE_TYPE_NEUTRINO = 113;
    public static final int DEVICE_TYPE_PALM = 114;
    public static final int DEVICE_TYPE_PE = 115;
    public static final int DEVICE_TYPE_POCKETPC = 116;
    public static final int DEVICE_TYPE_WIN32_UNICODE = 117;
    public static final int DEVICE_TYPE_WINCE = 118;
    public static final int DEVICE_TYPE_WINDOWS = 119;
    public static final int DEVICES = 120;
    public static final int DISABLE = 121;
    public static final int DISABLED = 122;
    public static final int DISABLED_U = 123;
    public static final int DOTS_BUTTON = 124;
    public static final int DPROPR = 125;
    public static final int DPROPR_REPL_SOURCE_INSTRUCTIONS = 126;
    public static final int DPROPR_SUBSCRIPTION = 127;
    public static final int DPROPR_SUBSCRIPTION_DOTS = 128;
    public static final int DPSUBAD_ROWS_INSTRUCTION_TEXT = 129;
    public static final int DPSUBAD_WHERE_CLAUSE_TEXT_1 = 130;
    public static final int DPSUBAD_WHERE_CLAUSE_TEXT_2 = 131;
    public static final int DRIVER = 132;
    public static final int DSY_SHORT_TITLE_OPEN_MENUITEM = 133;
    public static final int DSY_TITLE = 134;
    public static final int DSY_TITLE_OPEN_MENUITEM = 135;
    /**
     * The DSY-prefixed names from 136 to 169 form sets of related entries such as _INSTRUCTIONS,
     * _FAILURE, _BLOCKED and _UNBLOCKED. Each entry has its own number, and the sets sit together
     * only because their names share a prefix.
     */
    public static final int DSYBLOCKSERVER_BLOCKED = 136;
    public static final int DSYBLOCKSERVER_FAILURE = 137;
    public static final int DSYBLOCKSERVER_INSTRUCTIONS = 138;
    public static final int DSYBLOCKSUBSCRIPTION_BLOCKED = 139;
    public static final int DSYBLOCKSUBSCRIPTION_FAILURE = 140;
    public static final int DSYBLOCKSUBSCRIPTION_INSTRUCTIONS = 141;
    public static final int DSYFILTER_INSTRUCTIONS = 142;
    public static final int DSYFILTER_OFF = 143;
    public static final int DSYFILTER_ON = 144;
    public static final int DSYRESET_DEVICE_RESET_COUNT = 145;
    public static final int DSYRESET_DEVICES_RESET_COUNT = 146;
    public static final int DSYRESET_INSTRUCTIONS = 147;
    public static final int DSYRESET_NO_DEVICEID_FOUND = 148;
    public static final int DSYRESET_NO_GROUP_FOUND = 149;
    public static final int DSYRESET_NO_USER_DEVICE_FOUND = 150;
    public static final int DSYRESET_NO_USER_FOUND = 151;
    public static final int DSYSETPROPERTY_INSTRUCTIONS = 152;
    public static final int DSYSETPROPERTY_NEW = 153;
    public static final int DSYSETPROPERTY_OLD = 154;
    public static final int DSYSYNCSTATUS_INSTRUCTIONS = 155;
    public static final int DSYTRACE_INSTRUCTIONS = 156;
    public static final int DSYTRACE_TRACEOFF = 157;
    public static final int DSYTRACE_TRACEOFFCONSOLE = 158;
    public static final int DSYTRACE_TRACEON = 159;
    public static final int DSYTRACE_TRACEONCONSOLE = 160;
    public static final int DSYUNBLOCKSERVER_FAILURE = 161;
    public static final int DSYUNBLOCKSERVER_INSTRUCTIONS = 162;
    public static final int DSYUNBLOCKSERVER_UNBLOCKED = 163;
    public static final int DSYUNBLOCKSUBSCRIPTION_FAILURE = 164;
    public static final int DSYUNBLOCKSUBSCRIPTION_INSTRUCTIONS = 165;
    public static final int DSYUNBLOCKSUBSCRIPTION_UNBLOCKED = 166;
    public static final int DSYUSEREXITSTEST_NOPARMS = 167;
    public static final int DSYUSEREXITSTEST_NOTFOUND = 168;
    public static final int DSYUSEREXITSTEST_VALIDMSGID = 169;
    public static final int DUPLICATE_TARGET_COLUMN_NAME_MSG = 170;
    public static final int EDIT = 171;
    public static final int EDIT_CUSTOM_LOGIC = 172;
    public static final int EDIT_DOTS = 173;
    /**
     * ENCRYPTION_LEVEL is 179, and the six level names run 180 to 185 in the order KEY16,
     * KEY16_CB, KEY8, KEY8_CB, NONE, NONE_CB. Each plain name is immediately followed by its _CB
     * partner, so a plain value plus one gives its _CB value here. That link comes only from
     * sorting, not from any rule stated in the code.
     */
    public static final int ENABLE = 174;
    public static final int ENABLE_SYNCHRONIZATION = 175;
    public static final int ENABLED = 176;
    public static final int ENCRYPT = 177;
    public static final int ENCRYPT_ON_DEVICE = 178;
    public static final int ENCRYPTION_LEVEL = 179;
    public static final int ENCRYPTION_LEVEL_KEY16 = 180;
    public static final int ENCRYPTION_LEVEL_KEY16_CB = 181;
    public static final int ENCRYPTION_LEVEL_KEY8 = 182;
    public static final int ENCRYPTION_LEVEL_KEY8_CB = 183;
    public static final int ENCRYPTION_LEVEL_NONE = 184;
    public static final int ENCRYPTION_LEVEL_NONE_CB = 185;
    public static final int ERROR = 186;
    /**
     * EXC_INVALID_LOOKUP_FILTER_COLUMN sits among the display names with 187, using the same
     * numbering as every other constant. No separate range is set aside for error entries.
     */
    public static final int EXC_INVALID_LOOKUP_FILTER_COLUMN = 187;
    public static final int FILE = 188;
    public static final int FILE_ATTRIBUTES = 189;
    public static final int FILE_SUBSCRIPTION = 190;
    public static final int FILE_SUBSCRIPTION_DOTS = 191;
    public static final int FILTER_DOTS = 192;
    public static final int FLUSH_SUBSCRIPTION_FROM_CACHE_MSG = 193;
    public static final int GLOBAL = 194;
    public static final int GROUP = 195;
    public static final int GROUP_DELETE_PROGRESS_MSG = 196;
    public static final int GROUPD_CREATE_INIT_PROGRESS_MSG = 197;
    public static final int GROUPD_CREATE_PROGRESS_MSG = 198;
    public static final int GROUPD_EDIT_INIT_PROGRESS_MSG = 199;
    public static final int GROUPD_TITLE_CREATE = 200;
    public static final int GROUPD_TITLE_EDIT = 201;
    public static final int GROUPD_UPDATE_PROGRESS_MSG = 202;
    public static final int GROUPDAP_INSTRUCTION_TEXT = 203;
    public static final int GROUPDAPPLP_INSTRUCTION_TEXT = 204;
    public static final int GROUPDCP_INSTRUCTION_TEXT = 205;
    public static final int GROUPDDFD_INSTRUCTION_TEXT = 206;
    public static final int GROUPDDFP_INSTRUCTION_TEXT = 207;
    public static final int GROUPS = 208;
    public static final int GROUPSSD_INIT_PROGRESS_MSG = 209;
    public static final int GROUPSSD_TITLE = 210;
    public static final int HOST = 211;
    public static final int HOSTPORT = 212;
    public static final int ID = 213;
    public static final int IDENTIFICATION = 214;
    public static final int INDEX_DUP_COLNAMES_MSG = 215;
    public static final int INDEX_DUP_STATUS_MSG = 216;
    public static final int INDEX_MAX_INDEXES_MSG = 217;
    public static final int INDEX_MAX_STATUS_MSG = 218;
    public static final int INDEX_NAME = 219;
    public static final int INPUT_QUEUE_NAME = 220;
    public static final int INSERT = 221;
    public static final int INVALID_INDEX_MSG = 222;
    public static final int IPADDRESS = 223;
    public static final int JDBC = 224;
    public static final int JDBC_SUBSCRIPTION = 225;
    public static final int JDBC_SUBSCRIPTION_DOTS = 226;
    public static final int JDBCDRIVERS = 227;
    public static final int JDBCDRIVERS_HELPER = 228;
    public static final int JOINFILTER = 229;
    public static final int LAUNCH_CUSTOMIZER = 230;
    /**
     * LOG is 236, and LOG_TYPE_ALL, LOG_TYPE_REPLICATION and LOG_TYPE_SYNC follow as 237, 238 and
     * 239. LOGGING and LOGS come after them as 240 and 241, because "LOG_" sorts before "LOGG" and
     * "LOGS".
     */
    public static final int LDAP_REFRESHING_GROUPS_MSG = 231;
    public static final int LDAP_REFRESHING_USERS_MSG = 232;
    public static final int LDAP_VALIDATE_USER_MSG = 233;
    public static final int LDAPLOGON_TITLE = 234;
    public static final int LIBNAME = 235;
    public static final int LOG = 236;
    public static final int LOG_TYPE_ALL = 237;
    public static final int LOG_TYPE_REPLICATION = 238;
    public static final int LOG_TYPE_SYNC = 239;
    public static final int LOGGING = 240;
    public static final int LOGS = 241;
    public static final int LOOKUP_FILTERING = 242;
    public static final int MASTER = 243;
    public static final int MASTER_SCHEMA = 244;
    public static final int MASTER_TABLE = 245;
    public static final int MIRROR = 246;
    /**
     * The NAV_* names fill 253 through 270, eighteen values in all, ending with NAV_RESET. NAV_ADD
     * (253) and NAV_ADD_DOTS (254) are adjacent but distinct, just like ADD_DOTS at 4 is distinct
     * from both.
     */
    public static final int MIRROR_DATABASE = 247;
    public static final int MIRROR_TABLE = 248;
    public static final int MIRROR_TABLESPACE = 249;
    public static final int MOVE_DOWN = 250;
    public static final int MOVE_UP = 251;
    public static final int NAME = 252;
    public static final int NAV_ADD = 253;
    public static final int NAV_ADD_DOTS = 254;
    public static final int NAV_ALTER_INDEX = 255;
    public static final int NAV_APPLY = 256;
    public static final int NAV_CANCEL = 257;
    public static final int NAV_CHANGE_DOTS = 258;
    public static final int NAV_CLOSE = 259;
    public static final int NAV_CREATE_DOTS = 260;
    public static final int NAV_CREATE_INDEX_TITLE = 261;
    public static final int NAV_DB2_MESSAGE = 262;
    public static final int NAV_HELP = 263;
    public static final int NAV_INDEXES = 264;
    public static final int NAV_INPUTS_APPLIED = 265;
    public static final int NAV_INPUTS_APPLY_FAILED = 266;
    public static final int NAV_INPUTS_APPLYING = 267;
    public static final int NAV_OK = 268;
    public static final int NAV_REMOVE = 269;
    public static final int NAV_RESET = 270;
    public static final int NO = 271;
    public static final int NO_DATAFILTER_MSG = 272;
    public static final int NO_PRIMARY_KEY_MSG = 273;
    public static final int NO_REPLICATE_MSG = 274;
    public static final int NO_SUBSCRIBE_MSG = 275;
    public static final int NO_SYNC_STATUS = 276;
    public static final int NONE = 277;
    /**
     * PASSWORD is 283 and PASSWORD2 is 284. Their numbers differ by one but nothing ties them
     * together. The same holds for USER_ID/USER_ID2 at 426/427 and
     * VERIFY_PASSWORD/VERIFY_PASSWORD2 at 430/431.
     */
    public static final int NOT_FOUND = 278;
    public static final int OTHER = 279;
    public static final int OTHER_PARAMETERS = 280;
    public static final int OVERRIDE_JOINFILTER = 281;
    public static final int PARAMETER_NAME = 282;
    public static final int PASSWORD = 283;
    public static final int PASSWORD2 = 284;
    /**
     * PUT_SUBSCRIPTION_DOTS at 291 is spelled differently from ADV_PUT_SUBSCRIPTION at 13. The two
     * are unrelated numbers despite the shared words.
     */
    public static final int PENDING_SYNC_MSG = 285;
    public static final int PENDING_SYNC_DELETE_MSG = 286;
    public static final int PENDING_SYNC_REPLICATE_FIRST_MSG = 287;
    public static final int POLICY_TYPE = 288;
    public static final int PORT = 289;
    public static final int PRIMARY_KEY = 290;
    public static final int PUT_SUBSCRIPTION_DOTS = 291;
    public static final int QSSUBTTD_INSTRUCTION_TEXT = 292;
    public static final int QUEUE_MANAGER_SUFFIX = 293;
    public static final int REFRESH = 294;
    public static final int REFRESH_WPS_LDAP_GROUPS = 295;
    public static final int REFRESH_WPS_LDAP_USERS = 296;
    public static final int REMOVE_DOTS = 297;
    public static final int REPLICATE = 298;
    public static final int REPLICATE_NOW = 299;
    public static final int REPLICATION_DISABLE = 300;
    public static final int REPLICATION_ENABLE = 301;
    public static final int REPLICATION_TABLE_MANAGER = 302;
    public static final int REQUEST_REPLICATION_MSG = 303;
    public static final int RESET = 304;
    public static final int RESET_USERS = 305;
    public static final int ROWS = 306;
    public static final int SECONDS = 307;
    public static final int SELECT = 308;
    public static final int SELECTED = 309;
    public static final int SELECTED_APPLICATIONS = 310;
    public static final int SELECTED_CLIENTS = 311;
    public static final int SELECTED_COLUMNS = 312;
    public static final int SELECTED_GROUPS = 313;
    public static final int SELECTED_SUBSCRIPTIONS = 314;
    public static final int SERVER = 315;
    public static final int SERVER_IP_PORT = 316;
    public static final int SERVER_STATUS_DEAD = 317;
    public static final int SERVER_STATUS_UNKNOWN = 318;
    public static final int SERVERID = 319;
    public static final int SERVERS = 320;
    public static final int SERVERS_IN_GROUP = 321;
    public static final int SIGNATURE = 322;
    public static final int SJACED_TITLE = 323;
    public static final int SJDATFD_INSTRUCTION_TEXT = 324;
    public static final int SJDATFD_TITLE = 325;
    public static final int SJSTD_ADD_INSTRUCTION_TEXT = 326;
    public static final int SJSTD_EDIT_INSTRUCTION_TEXT = 327;
    public static final int SJSTD_TITLE_ADD = 328;
    /**
     * The SSID_*, SUBCD_*, SUBDD_*, SUBFD_*, SUBJD_*, SUBPUTD_* and SUBTD_* groups between 335 and
     * 382 each hold titles and progress or instruction entries for one prefix. Their values are
     * still one flat sequence, not offsets from a per-group base.
     */
    public static final int SJSTD_TITLE_EDIT = 329;
    public static final int SJSTDP_EDIT_INSTRUCTION_TEXT = 330;
    public static final int SOURCE_COLUMNNAME = 331;
    public static final int SOURCE_DATABASE = 332;
    public static final int SOURCE_FILENAME = 333;
    public static final int SOURCE_TABLENAME = 334;
    public static final int SSID_CREATE_INIT_PROGRESS_MSG = 335;
    public static final int SSID_EDIT_INIT_PROGRESS_MSG = 336;
    public static final int SSID_TITLE_CREATE = 337;
    public static final int SSID_TITLE_EDIT = 338;
    public static final int START_MDAC_MSG = 339;
    public static final int STATUS = 340;
    public static final int STATUS_DEAD = 341;
    public static final int STATUS_FORMATTED_MSG = 342;
    public static final int SUBAPPLP_INSTRUCTION_TEXT = 343;
    /**
     * SUBCD_CREATE_PROGRESS_MSG gets 344, before SUBCD_CREATE_INIT_PROGRESS_MSG at 345. This is
     * one spot where value order departs from strict alphabetical order, so code must use the
     * names rather than assume sorted numbers.
     */
    public static final int SUBCD_CREATE_PROGRESS_MSG = 344;
    public static final int SUBCD_CREATE_INIT_PROGRESS_MSG = 345;
    public static final int SUBCD_EDIT_INIT_PROGRESS_MSG = 346;
    public static final int SUBCD_TITLE_CREATE = 347;
    public static final int SUBCD_TITLE_EDIT = 348;
    public static final int SUBCD_UPDATE_PROGRESS_MSG = 349;
    public static final int SUBDD_AVAILABLE_TABLES_PROGRESS_MSG = 350;
    public static final int SUBDD_CONNECTING_PROGRESS_MSG = 351;
    public static final int SUBDD_TITLE_ADD = 352;
    public static final int SUBDD_TITLE_EDIT = 353;
    public static final int SUBFD_CREATE_INIT_PROGRESS_MSG = 354;
    public static final int SUBFD_EDIT_INIT_PROGRESS_MSG = 355;
    public static final int SUBFD_TITLE_CREATE = 356;
    public static final int SUBFD_TITLE_EDIT = 357;
    public static final int SUBFDIP_SOURCE_FILE_NO_EXIST_STATUS_MSG = 358;
    public static final int SUBFDIP_TITLE_LOAD_FILE = 359;
    public static final int SUBJAD_TITLE = 360;
    public static final int SUBJD_CREATE_INIT_PROGRESS_MSG = 361;
    public static final int SUBJD_EDIT_INIT_PROGRESS_MSG = 362;
    public static final int SUBJD_MASTERP_INSTRUCTION_TEXT = 363;
    public static final int SUBJD_MIRRORP_INSTRUCTION_TEXT = 364;
    public static final int SUBJD_TITLE_CREATE = 365;
    public static final int SUBJD_TITLE_EDIT = 366;
    public static final int SUBPUTD_TITLE_CREATE = 367;
    public static final int SUBPUTD_TITLE_EDIT = 368;
    public static final int SUBPUTDD_TITLE_ADD = 369;
    public static final int SUBPUTDD_TITLE_EDIT = 370;
    public static final int SUBSCRIBE = 371;
    public static final int SUBSCRIPTION_NAME = 372;
    public static final int SUBSCRIPTIONS = 373;
    public static final int SUBTD_CREATE_PROGRESS_MSG = 374;
    public static final int SUBTD_TITLE_CREATE = 375;
    public static final int SUBTD_TITLE_EDIT = 376;
    public static final int SUBTD_UPDATE_PROGRESS_MSG = 377;
    public static final int SUBTDAP_INSTRUCTION_TEXT = 378;
    public static final int SUBTDIP_MIRROR_RESET_MSG = 379;
    public static final int SUBTTD_INSTRUCTION_TEXT = 380;
    public static final int SUBTTD_TITLE = 381;
    public static final int SUBTYPED_TITLE = 382;
    public static final int SUGGESTED_INDEXES_ADD_FAILED_MSG = 383;
    public static final int SUGGESTED_INDEXES_ADD_INSTRUCTIONS = 384;
    public static final int SUGGESTED_INDEXES_ADD_SUCCESSFUL_MSG = 385;
    public static final int SUGGESTED_INDEXES_CONFIRM_INSTRUCTIONS = 386;
    public static final int SUGGESTED_INDEXES_CONFIRM_TITLE = 387;
    /**
     * TABLE_REPLICATE (394) and its _AFTER/_BEFORE variants (395, 396) precede TABLE_SUBSCRIPTION
     * (397). The TABLE_SYNCIN group follows at 398 through 400, mirroring the
     * DATABASE_REPLICATE_AFTER/BEFORE pair at 73/74.
     */
    public static final int SYNC_STATUS = 388;
    public static final int SYNCGROUP = 389;
    public static final int SYNCHRONIZATION_ENABLE = 390;
    public static final int SYNCHRONIZE = 391;
    public static final int TABLE = 392;
    public static final int TABLE_ACTION_ITEM = 393;
    public static final int TABLE_REPLICATE = 394;
    public static final int TABLE_REPLICATE_AFTER = 395;
    public static final int TABLE_REPLICATE_BEFORE = 396;
    public static final int TABLE_SUBSCRIPTION = 397;
    public static final int TABLE_SYNCIN = 398;
    public static final int TABLE_SYNCIN_AFTER = 399;
    public static final int TABLE_SYNCIN_BEFORE = 400;
    public static final int TARGET_COLUMNNAME = 401;
    public static final int TARGET_COLUMNS = 402;
    public static final int TARGET_DATABASE = 403;
    public static final int TARGET_FILENAME = 404;
    public static final int TARGET_SCHEMA = 405;
    public static final int TARGET_TABLE = 406;
    public static final int TARGET_TABLE_ADDED = 407;
    public static final int TARGET_TABLENAME = 408;
    public static final int TEST_CONNECTION = 409;
    public static final int TESTING_CONNETION_MSG = 410;
    public static final int TIMESTAMP = 411;
    public static final int TIMING_DOTS = 412;
    public static final int TRIGGER_REPLICATION_ENGINE = 413;
    public static final int TYPE = 414;
    public static final int UNABLE_START_REPLICATION_MSG = 415;
    public static final int UNABLE_START_REPLICATION_TITLE = 416;
    public static final int UNBLOCK = 417;
    public static final int UNBLOCK_MIRROR_MSG = 418;
    public static final int UNBLOCK_SUBSCRIPTION_MSG = 419;
    public static final int UPDATE = 420;
    public static final int UPDATING_SUBSCRIPTION_MSG = 421;
    /**
     * USER_NAME is 428 and USERNAME is 429, another pair that differs only by an underscore. Each
     * is its own key, exactly as with CLASS_NAME and CLASSNAME.
     */
    public static final int UPLOAD = 422;
    public static final int URL = 423;
    public static final int USE_DB2_CONSTRAINTS = 424;
    public static final int USE_DB2_INDEXES = 425;
    public static final int USER_ID = 426;
    public static final int USER_ID2 = 427;
    public static final int USER_NAME = 428;
    public static final int USERNAME = 429;
    public static final int VERIFY_PASSWORD = 430;
    public static final int VERIFY_PASSWORD2 = 431;
    public static final int VERSION = 432;
    public static final int WARNING = 433;
    /**
     * YES at 434 is the last name in alphabetical sequence. Everything after it is numbered in
     * declaration order instead, so inserting a name alphabetically before YES would renumber
     * every later constant, including the ones below.
     */
    public static final int YES = 434;
    /**
     * From here on the names are not sorted: DPROPR_DROP, DPROPR_DELETE_NO_TABLES_FOUND,
     * DSYMIGRATESUGGESTEDINDEXES_MESSAGE, ASK_AGAIN and the rest take 435 upward in the order
     * written. Placing a new constant at the end with the next number leaves all existing values
     * unchanged.
     */
    public static final int DPROPR_DROP = 435;
    public static final int DPROPR_DELETE_NO_TABLES_FOUND = 436;
    public static final int DSYMIGRATESUGGESTEDINDEXES_MESSAGE = 437;
    public static final int DSYMIGRATESUGGESTEDINDEXES_TITLE = 438;
    public static final int ASK_AGAIN = 439;
    /**
     * CONTROL_TABLESPACE (440) and SOURCE_TABLESPACE (441) are far from MIRROR_TABLESPACE at 249,
     * because they sit in the unsorted tail. Related names can therefore lie anywhere in the
     * numbering.
     */
    public static final int CONTROL_TABLESPACE = 440;
    public static final int SOURCE_TABLESPACE = 441;
    public static final int SELECT_CONTROL_TABLESPACE = 442;
    /**
     * This is the largest value, 443, and the constant that HIGHEST_USED_INDEX points at. A new
     * constant placed after it would take 444 and would lie beyond HIGHEST_USED_INDEX unless the
     * alias below is also moved to name it.
     */
    public static final int DSYMIGRATESUGGESTEDINDEXES_NO_INDEXES = 443;
    /**
     * Defined by reference rather than as a literal, so it always equals
     * DSYMIGRATESUGGESTEDINDEXES_NO_INDEXES, which is 443 now. It is still a compile-time
     * constant, so classes using it keep the inlined 443 until recompiled. Sizing an array as
     * HIGHEST_USED_INDEX + 1 gives 444 slots, covering indexes 0 through 443.
     */
    public static final int HIGHEST_USED_INDEX = DSYMIGRATESUGGESTEDINDEXES_NO_INDEXES;
}
